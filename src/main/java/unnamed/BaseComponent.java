/*
 * Stores every component property in a private field and implements each abstract accessor as a
 * plain read or write. Because of this, the concrete component types add nothing but their own
 * serial version. No setter validates its argument, and each getter returns what the matching
 * setter last stored.
 */
package unnamed;

import java.io.Serializable;

/**
 * Intermediate component class holding the component properties.
 * 
 */
abstract class BaseComponent extends AdComponent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label, source, target, format, position, size, color;
	/**
	 * The timestamp is boxed, so it stays null until set; unboxing an unset timestamp to a long
	 * throws NullPointerException.
	 */
	private Long timestamp;
	/**
	 * The duration is a primitive, so an unset duration reads as 0 rather than null.
	 */
	private int duration;
	private String style, script, handler, callback;
	/**
	 * The visibility is a boxed Boolean, so null means it was never set, which is distinct from
	 * false.
	 */
	private Boolean visible;
	
	/**
	 * The four concrete types that AdComponent.ofType instantiates reach this constructor through
	 * their implicit super() call.
	 */
	public BaseComponent() {
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public String getTarget() {
		return target;
	}

	@Override
	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public String getFormat() {
		return format;
	}

	@Override
	public void setFormat(String format) {
		this.format = format;
	}

	@Override
	public Long getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String getPosition() {
		return position;
	}

	@Override
	public void setPosition(String position) {
		this.position = position;
	}

	@Override
	public String getSize() {
		return size;
	}

	@Override
	public void setSize(String size) {
		this.size = size;
	}

	@Override
	public String getColor() {
		return color;
	}

	@Override
	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public String getStyle() {
		return style;
	}

	@Override
	public void setStyle(String style) {
		this.style = style;
	}

	@Override
	public String getScript() {
		return script;
	}

	@Override
	public void setScript(String script) {
		this.script = script;
	}

	@Override
	public Boolean getVisible() {
		return visible;
	}

	@Override
	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	@Override
	public String getHandler() {
		return handler;
	}

	@Override
	public void setHandler(String handler) {
		this.handler = handler;
	}

	@Override
	public String getCallback() {
		return callback;
	}

	@Override
	public void setCallback(String callback) {
		this.callback = callback;
	}
}
