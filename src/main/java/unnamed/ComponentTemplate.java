/*
 * Builds banner markup without the prepare and stepOne stages. Only the script buffer goes through
 * stepTwo to stepFive, and the component's size string is placed unprocessed between the prefixes
 * and the suffixes.
 */
package unnamed;

import android.content.Context;

final class ComponentTemplate {
	static String buildTemplate(final AdComponent component, final Context context) { //NOSONAR
		final StringBuilder source = new StringBuilder(component.getSize());
		final StringBuffer result = buildBuffer(context);

		// Prepending onto the size string gives openTag, processed buffer, prefixBlock,
		// prefixInner, size, then the appended suffixes.
		source.insert(0, BannerTemplate.prefixInner)
			  .insert(0, BannerTemplate.prefixBlock)
			  .insert(0, result.toString())
			  .insert(0, BannerTemplate.openTag);

		source.append(BannerTemplate.suffixFirst)
			  .append(BannerTemplate.suffixMiddle)
			  .append(BannerTemplate.suffixLast);

		return source.toString();
	}
	
	private static StringBuffer buildBuffer(final Context context) {
		final StringBuffer buffer = new StringBuffer(BannerTemplate.bufferHead + BannerTemplate.bufferTail);
		buffer.insert(6, BannerTemplate.computedSizeJsCode);
		buffer.insert(6, BannerTemplate.openAdViewJsCode);
		// The stage results are not kept here, and the same buffer object is handed to each stage
		// in turn.
		BannerTemplate.stepTwo(buffer);
		BannerTemplate.stepThree(buffer);
		BannerTemplate.stepFour(buffer);
		return BannerTemplate.stepFive(buffer);
	}
}
