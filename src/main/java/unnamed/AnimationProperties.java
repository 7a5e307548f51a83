/*
 * Holds an animation duration in milliseconds and an AnimationType, both of which AnimationFactory
 * reads directly through package access. It can also pick one of the four sliding types at random.
 * Its static buildString passes a buffer built from the component's size through five
 * StringConstants transforms in a fixed order and returns the resulting text.
 */
package unnamed;

import android.content.Context;

public class AnimationProperties {
	
	public enum AnimationType {
		ANIMATION_VERTICAL_UP,
		ANIMATION_VERTICAL_DOWN,
		ANIMATION_HORIZONTAL_LEFT,
		ANIMATION_HORIZONTAL_RIGHT,
		ANIMATION_TOAST_DOWN,
		ANIMATION_TOAST_UP
	}
	
	// Animation duration
	/** in milliseconds */
	long duration;
	private long timestamp;
	AnimationType type;
	
	public static AnimationType randomType() {
		// Math.random()*4+1 lies in [1, 5), so the cast yields 1 to 4; only the four sliding types
		// can come out, never a toast type.
		return typeFromInt((int)(Math.random()*4 + 1));
	}
	
	private static AnimationType typeFromInt(Integer number) {
		// cover all cases
		if (number == null) {
			number = 0;
		}
		
		// Null, or any number outside 1 to 4, falls back to ANIMATION_VERTICAL_DOWN.
		AnimationType result = AnimationType.ANIMATION_VERTICAL_DOWN;
		switch (number) {
		case 1:
			result = AnimationType.ANIMATION_VERTICAL_UP;
			break;
		case 2:
			result = AnimationType.ANIMATION_HORIZONTAL_RIGHT;
			break;
		case 3:
			result = AnimationType.ANIMATION_HORIZONTAL_LEFT;
			break;
		case 4:
			result = AnimationType.ANIMATION_VERTICAL_DOWN;
			break;
		default:
			break;	
		};
		return result;
	}
	
	
	public AnimationProperties(long duration, AnimationType type) {
		super();
		this.duration = duration;
		this.type = type;
	}
	public final long getDuration() {
		return duration;
	}
	private void setDuration(long duration) {
		this.duration = duration;
	}
	public final AnimationType getType() {
		return type;
	}
	private void setType(AnimationType type) {
		this.type = type;
	}

	AnimationProperties() {
	}
	
	public static String buildString(AdComponent component, Context context) {
		StringBuffer buff = new StringBuffer(component.getSize());
		// Runs transformFive first, then the same four, three, one, two order used by
		// AnimationFactory.buildBuffer.
		StringBuffer buff2 = StringConstants.transformFive(buff);
		buff2 = StringConstants.transformFour(buff2);
		buff2 = StringConstants.transformThree(buff2);
		buff2 = StringConstants.transformOne(buff2);
		buff2 = StringConstants.transformTwo(buff2);
		return buff2.toString();
	}
}
