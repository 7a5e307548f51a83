/*
 * Gathers twenty string constants and eleven static buffer steps in a class that cannot be
 * instantiated. Every step returns the same buffer object it receives, with its content unchanged,
 * so chaining the steps in any order gives back the input buffer.
 */
package unnamed;

/**
 * Holds the hidden template pieces and the steps that decode them. The pieces are left empty and
 * each step returns its argument; banners load their markup as it came.
 */
final class StringConstants {

	static final String prefixA = "";
	static final String prefixB = "";
	static final String prefixC = "";
	static final String suffixA = "";
	static final String suffixB = "";
	static final String suffixC = "";
	static final String partA = "";
	static final String partB = "";
	static final String insertA = "";
	static final String insertB = "";
	static final String WRAP_START = "";
	static final String WRAP_URL_END = "";
	static final String WRAP_MIDDLE = "";
	static final String WRAP_CONTENT = "";
	static final String WRAP_CONTENT_END = "";
	static final String WRAP_FINISH = "";
	static final String SCHEME_HOST = "";
	static final String PATH_PREFIX = "";
	static final String QUERY_MARKER = "";
	static final String QUERY_PREFIX = "";

	/**
	 * Private constructor; the class is used only through its static members.
	 */
	private StringConstants() {
	}

	/**
	 * All steps share one contract: the returned reference is the argument itself, with no change
	 * to its content. For example, finalizeUrl(normalize(transformOne(b))) returns b.
	 */
	static StringBuffer transformOne(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer transformTwo(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer transformThree(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer transformFour(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer transformFive(StringBuffer buffer) {
		return buffer;
	}

	/**
	 * Returns the first argument as it is, like every other step here.
	 */
	static StringBuffer appendQuery(StringBuffer buffer, StringBuilder inner) {
		return buffer;
	}

	static StringBuffer replaceKeys(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer replaceValues(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer replaceTokens(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer normalize(StringBuffer buffer) {
		return buffer;
	}

	static StringBuffer finalizeUrl(StringBuffer buffer) {
		return buffer;
	}
}
