/*
 * Builds banner markup for a component. Its size string and a script-bearing buffer go through the
 * BannerTemplate prepare stage and then stepOne to stepFive, each stage taking the previous
 * result, and the outcome is wrapped in the template prefixes and suffixes.
 */
package unnamed;

import android.content.Context;

final class ComponentFormatter {

	static String format(final AdComponent component, final Context context) {//NOSONAR
		final StringBuilder output = new StringBuilder();
		final StringBuilder source = new StringBuilder(component.getSize());
		final StringBuffer buffer = buildBuffer(source, context);
		
		final StringBuffer prepared = BannerTemplate.prepare(buffer, source);
		final StringBuffer stepOne = BannerTemplate.stepOne(prepared);
		final StringBuffer stepTwo = BannerTemplate.stepTwo(stepOne);
		final StringBuffer stepThree = BannerTemplate.stepThree(stepTwo);
		final StringBuffer stepFour = BannerTemplate.stepFour(stepThree);
		final StringBuffer result = BannerTemplate.stepFive(stepFour);

		// Each insert(0, …) prepends, so the final text is openTag, result, prefixBlock,
		// prefixInner, then the three suffixes appended below.
		output.insert(0, BannerTemplate.prefixInner)
			  .insert(0, BannerTemplate.prefixBlock)
			  .insert(0, result.toString())
			  .insert(0, BannerTemplate.openTag);

		output.append(BannerTemplate.suffixFirst)
			  .append(BannerTemplate.suffixMiddle)
			  .append(BannerTemplate.suffixLast);

		return output.toString();
	}
	
	private static StringBuffer buildBuffer(
			final StringBuilder source, final Context context) {
		final StringBuffer buffer = new StringBuffer(BannerTemplate.bufferHead + BannerTemplate.bufferTail);
		// Both snippets go in at offset 6, so the later insert lands before the earlier one and
		// openAdViewJsCode ends up ahead of computedSizeJsCode.
		buffer.insert(6, BannerTemplate.computedSizeJsCode);
		buffer.insert(6, BannerTemplate.openAdViewJsCode);
		return buffer;
	}
}
