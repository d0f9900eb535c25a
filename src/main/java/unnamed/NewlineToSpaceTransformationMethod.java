package unnamed;

import android.text.method.ReplacementTransformationMethod;

/**
 * Transformation Method to replace \r\n with space "  " in TextView
 *
 */
public final class NewlineToSpaceTransformationMethod extends
		ReplacementTransformationMethod {

	/**
	 * @return The new line character array
	 */
	@Override
	protected final char[] getOriginal() {
		// Characters are replaced one by one, so "\r\n" becomes two spaces and a lone "\n" becomes
		// one. Both arrays must have the same length.
		return new char[] { '\r', '\n' };	//'\r\n'
	}

	/**
	 * @return The space characters array
	 */
	@Override
	protected final char[] getReplacement() {
		return new char[] {' ', ' ' };	// 2 spaces
	}

}
