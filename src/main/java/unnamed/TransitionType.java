package unnamed;

/**
 * Enumeration of AWebView transition types
 *
 */
public enum TransitionType {
    /**
     * Default transition type
     */
    DEFAULT("default"), 
    /**
     * Dissolve transition type
     */
    DISSOLVE("dissolve"), 
    /**
     * Fade transition type
     */
    FADE("fade"), 
    /**
     * Roll transition type
     */
    ROLL("roll"), 
    /**
     * Slide transition type
     */
    SLIDE("slide"), 
    /**
     * Zoom transition type
     */
    ZOOM("zoom"), 
    /**
     * None transition type
     */
    NONE("none");
	  
    /**
     * The lowercase name returned by getText and matched by fromString.
     */
    private String text;

    TransitionType(String text){
	    this.text = text;
    }
	
    /**
     * Returns String value of a specific transition type
     * @return the text of the transition type
     */
    public final String getText(){
	    return text;
    }
	
    /**
     * Returns a TransitionType representation of a provided string. 
     * Returns null if the provided string 
     * doesn't match with any of transition types.
     * @param text - String representation of a transition type.
     * @return the matching transition type, or null
     */
    public static TransitionType fromString(String text){
	    if (text != null){
		    for (TransitionType bc: TransitionType.values()){
			    // Matching ignores case, so "Fade" gives FADE. Null and unrecognised text return
			    // null, not DEFAULT, so callers must supply their own fallback.
			    if (text.equalsIgnoreCase(bc.text)){
				    return bc;
			    }
		    }
	    }
	    return null;
    }
}
