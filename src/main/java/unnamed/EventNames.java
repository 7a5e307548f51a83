/*
 * Names the change and shake events as private string constants and keeps a bridge reference and
 * an enabled switch, on by default; neither constructor sets any field, so the bridge starts null.
 */
package unnamed;

/**
 * The Class EventNames.
 *
 */
public class EventNames{
private static String orientationChangeEvent = "orientationChange";
private static String sizeChangeEvent = "sizeChange";
private static String networkChangeEvent = "networkChange";
private static String headingChangeEvent = "headingChange";
private static String keyboardChangeEvent = "keyboardChange";
private static String locationChangeEvent = "locationChange";
private static String screenChangeEvent = "screenChange";
private static String stateChangeEvent = "stateChange";
private static String tiltChangeEvent = "tiltChange";
private static String shakeEvent = "shake";

private OrmmaBridge bridge;
private static boolean enabled = true;

private EventNames(OrmmaBridge bridge){
}

public EventNames(){
}

}
