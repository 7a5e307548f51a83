/*
 * Defines the abstract, serializable shape of one ad response component as a set of property
 * getters and setters, plus a factory that picks the concrete subclass from a type tag.
 * BaseComponent supplies the storage for these properties. Callers create a blank component with
 * ofType and then fill it through the setters. The nested Keys and Actions classes hold private
 * string constants for keys and action names.
 */
package unnamed;

import java.io.Serializable;

/**
 * Container for serving ad response components.
 * 
 */
public abstract class AdComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Format identifiers
     */
    private static String standardType = "standard";
    private static String interstitialType = "interstitial";

    /**
     * These fields are private, so they can be read only inside AdComponent and its nested
     * classes.
     */
    public static final class Keys {
        private static String mraidKey = "mraid";
        private static String htmlKey = "html";
        private static String htmltagsKey = "htmltags";
        private static String vendorKey = "vendor";
    }

    /**
     * Action identifiers
     */
    public static final class Actions {
        private static String installApp = "install_app";
        private static String openUrl = "open_url";
        private static String playVideo = "play_video";
        private static String playAudio = "play_audio";
        private static String openMap = "open_map";
        private static String makeCall = "make_call";
        private static String sendMail = "send_mail";
        private static String sendSms = "send_sms";
        private static String storePicture = "store_picture";
        private static String createEvent = "create_event";
    }

    public abstract String getLabel();

    public abstract void setLabel(String label);

    public abstract String getSource();

    public abstract void setSource(String source);

    public abstract String getTarget();

    public abstract void setTarget(String target);

    public abstract String getFormat();

    public abstract void setFormat(String format);

    public abstract Long getTimestamp();

    public abstract void setTimestamp(Long timestamp);

    public abstract String getPosition();

    public abstract void setPosition(String position);

    public abstract String getSize();

    public abstract void setSize(String size);

    public abstract String getColor();

    public abstract void setColor(String color);

    public abstract int getDuration();

    public abstract void setDuration(int duration);

    public abstract String getStyle();

    public abstract void setStyle(String style);

    public abstract String getScript();

    public abstract void setScript(String script);

    public abstract Boolean getVisible();

    public abstract void setVisible(Boolean visible);

    public abstract String getHandler();

    public abstract void setHandler(String handler);

    public abstract String getCallback();

    public abstract void setCallback(String callback);

    /**
     * Creates an empty component for the given component type.
     * 
     * @param componentType one of the {@link ComponentTypes} tags
     * @return the new component
     * @throws UnknownComponentException if the type is not recognized
     */
    public static AdComponent ofType(final String componentType)
            throws UnknownComponentException {
        // Each tag is compared with equals called on the argument, so a null type throws
        // NullPointerException rather than UnknownComponentException. Matching is case-sensitive:
        // "div" yields a DivComponent, while "DIV" falls through to the exception.
        if (componentType.equals(ComponentTypes.divTag))
            return new DivComponent();
        if (componentType.equals(ComponentTypes.htmlTag))
            return new HtmlComponent();
        if (componentType.equals(ComponentTypes.scriptTag))
            return new ScriptComponent();
        if (componentType.equals(ComponentTypes.urlTag))
            return new UrlComponent();
        // UnknownComponentException extends Throwable directly, so callers must declare or catch
        // it. It carries the rejected tag, for example "video".
        throw new UnknownComponentException(componentType);
    }

}
