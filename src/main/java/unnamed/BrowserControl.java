package unnamed;

/**
 * Enumeration of Ormma AWebView browser controls
 *
 */
public enum BrowserControl {
    /**
     * No controls
     */
    NONE("none"),
    /**
     * Only close button
     */
    CLOSE("close"),
    /**
     * Browser line with backward button
     */
    BACK("back"),
    /**
     * Browser line with forward button
     */
    FORWARD("forward"),
    /**
     * Browser line with refresh button
     */
    REFRESH("refresh");
	  
    /**
     * The lowercase name returned by getText and matched by fromString.
     */
    private String text;
	  
    BrowserControl(String text){
	    this.text = text;
    }
	
    /**
     * Returns String value of a specific browser control
     * @return the text of the browser control
     */
    public final String getText(){
	    return text;
    }
	
    /**
     * Returns a BrowserControl representation of a provided string. 
     * Returns null if the provided string 
     * doesn't match with any of BrowserControl types.
     * @param text - String representation of a BrowserControl value.
     * @return the matching browser control, or null
     */
    public static BrowserControl fromString(String text){
	    if (text != null){
		    for (BrowserControl bc: BrowserControl.values()){
			    // Matching ignores case, so "Back" gives BACK. Null and unknown text both return
			    // null, which callers must check.
			    if (text.equalsIgnoreCase(bc.text)){
				    return bc;
			    }
		    }
	    }
	    return null;
    }
}
