/*
 * Turns an AnimationProperties into a configured Android Animation whose offsets are sized from a
 * Dimension. createAnimation picks a horizontal or vertical translation, or for the toast types a
 * translation or a fade, then applies the item's duration and keeps the end state. Translation
 * offsets scale by the stored width or height, and the package-private no-argument constructor
 * leaves that dimension null. The two static helpers build text by prepending and appending
 * StringConstants pieces around a buffer that StringConstants transforms in a fixed order.
 */
package unnamed;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.mad.ad.Dimension;

/**
 * Builds appropriate animation 
 */
public class AnimationFactory {
	
	
	private static int DIRECTION_BACKWARD = -1;
	private static int DIRECTION_NONE = 0;
	private static int DIRECTION_BACKWARD_ALT = -1;
	private static int DIRECTION_FORWARD = 1;
	
	private Dimension dimension;

	public AnimationFactory(Dimension dimension) {
		super();
		this.dimension = dimension;
	}

	
	/**
	 * Offsets run from moveType*direction*height to one height further in the same direction; with
	 * height 100 and direction 1, moveType -1 gives -100 to 0 and moveType 0 gives 0 to 100.
	 */
	private Animation verticalTranslation(int moveType, int direction) {
		float from = moveType * direction * dimension.getHeigth();
		float to = from + direction * dimension.getHeigth();
		
		return new TranslateAnimation(0, 0, from, to); 
	}
	
	/**
	 * Same arithmetic as verticalTranslation, applied on the X axis, with both Y offsets fixed at
	 * 0.
	 */
	private Animation horizontalTranslation(int moveType, int direction) {
		float from = moveType * direction * dimension.getWidth();
		float to = from + direction * dimension.getWidth();
		
		return new TranslateAnimation(from, to, 0, 0); 
	}
	
	private static Animation fadeAnimation() {
		return new AlphaAnimation(1.0f, 0);
	}
	
	/**
	 * Returns null when the type is null, or when a toast type gets a moveType other than -1 or 0,
	 * because no branch then assigns an animation.
	 */
	public final Animation createAnimation(AnimationProperties item, int moveType) {
		Animation animation = null;
		if (item.type == AnimationProperties.AnimationType.ANIMATION_HORIZONTAL_LEFT) {
			animation = horizontalTranslation(moveType, DIRECTION_BACKWARD);
		} 
		if (item.type == AnimationProperties.AnimationType.ANIMATION_HORIZONTAL_RIGHT) {
			animation = horizontalTranslation(moveType, DIRECTION_FORWARD);
		}
		if (item.type == AnimationProperties.AnimationType.ANIMATION_VERTICAL_UP) {
			animation = verticalTranslation(moveType, DIRECTION_BACKWARD);
		} 
		if (item.type == AnimationProperties.AnimationType.ANIMATION_VERTICAL_DOWN) {
			animation = verticalTranslation(moveType, DIRECTION_FORWARD);
		} 
		if (item.type == AnimationProperties.AnimationType.ANIMATION_TOAST_DOWN) {
			animation = applyToastDown(moveType, animation);
		}
		if (item.type == AnimationProperties.AnimationType.ANIMATION_TOAST_UP) {
			animation = applyToastUp(moveType, animation);
		}
		if (animation == null) {
			return null;
		}
		// Keeps the view at the final offset or alpha after the animation ends instead of snapping
		// back.
		animation.setFillAfter(true);
		animation.setDuration(item.duration);
		return animation;
	}
	
	private Animation applyToastDown(int moveType, Animation animation) {
		switch (moveType) {
		case -1:
			animation = verticalTranslation(moveType, DIRECTION_FORWARD);
			break;
		case 0:
			animation = fadeAnimation();
			break;
		default:
			break;
		}
		return animation;
	}
	
	private Animation applyToastUp(int moveType, Animation animation) {
		switch (moveType) {
		case -1:
			animation = verticalTranslation(moveType, DIRECTION_BACKWARD);
			break;
		case 0:
			animation = fadeAnimation();
			break;
		default:
			break;
		}
		return animation;
	}

	AnimationFactory() {
	}
	
	public static String buildString(AdComponent component, Context context) {
		StringBuilder buff = new StringBuilder(component.getSize());
		StringBuffer innerBuff = buildBuffer(context);
		// Each insert at 0 prepends, so the result reads prefixC, the inner buffer, prefixB,
		// prefixA, then the builder's initial content, followed by suffixA, suffixB and suffixC.
		buff.insert(0, StringConstants.prefixA)
		.insert(0, StringConstants.prefixB)
		.insert(0, innerBuff.toString())
		.insert(0, StringConstants.prefixC);
		buff.append(StringConstants.suffixA).append(StringConstants.suffixB).append(StringConstants.suffixC);
		return buff.toString();
	}
	
	public static StringBuffer buildBuffer(Context context) {
		StringBuffer buff = new StringBuffer(StringConstants.partA + StringConstants.partB);
		// Both inserts go at index 6, so insertA lands before insertB right after the first six
		// characters; partA plus partB must be at least six characters long or insert throws.
		buff.insert(6, StringConstants.insertB).insert(6, StringConstants.insertA);
		// The transforms run in the order four, three, one, two, the same order
		// AnimationProperties.buildString uses after its extra transformFive step.
		StringConstants.transformFour(buff);
		StringConstants.transformThree(buff);
		StringConstants.transformOne(buff);
		return StringConstants.transformTwo(buff);
		
	}
	
}
