/*
 * Groups string pieces and decoding steps as static members of a class that cannot be
 * instantiated. Each step returns the very buffer object it receives, with its content unchanged,
 * so any chain of steps gives back the input buffer. For example, stepFive(stepOne(b)) returns b
 * itself.
 */
package unnamed;

/**
 * Holds the hidden banner template pieces and the steps that decode them. The pieces are left
 * empty and each step returns its argument; banners load their markup as it came.
 */
final class BannerTemplate {

	static final String openTag = "";
	static final String prefixBlock = "";
	static final String prefixInner = "";
	static final String suffixFirst = "";
	static final String suffixMiddle = "";
	static final String suffixLast = "";
	static final String bufferHead = "";
	static final String bufferTail = "";
	static final String computedSizeJsCode = "";
	static final String openAdViewJsCode = "";

	/**
	 * Private constructor; the class is used only through its static members.
	 */
	private BannerTemplate() {
	}

	static StringBuffer prepare(StringBuffer buffer, StringBuilder source) {
		return buffer;
	}

	static StringBuffer stepOne(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer stepTwo(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer stepThree(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer stepFour(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer stepFive(StringBuffer buffer) {
		return buffer;
	}
}
