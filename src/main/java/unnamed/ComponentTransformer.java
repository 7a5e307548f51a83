/*
 * Runs a component's size string alone through BannerTemplate stepOne to stepFive, each stage
 * taking the previous result, and returns the final text unwrapped. A null size throws
 * NullPointerException when the StringBuffer is built.
 */
package unnamed;

import android.content.Context;

final class ComponentTransformer {

	static String transform(final AdComponent component, final Context context) {//NOSONAR
		final StringBuffer buffer = new StringBuffer(component.getSize());

		final StringBuffer stepOne = BannerTemplate.stepOne(buffer);
		final StringBuffer stepTwo = BannerTemplate.stepTwo(stepOne);
		final StringBuffer stepThree = BannerTemplate.stepThree(stepTwo);
		final StringBuffer stepFour = BannerTemplate.stepFour(stepThree);
		final StringBuffer stepFive = BannerTemplate.stepFive(stepFour);
		return stepFive.toString();
	}
}
