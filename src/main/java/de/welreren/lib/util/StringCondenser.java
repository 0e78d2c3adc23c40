package de.welreren.lib.util;

/**
 * Helpers that shorten a string to a given length by putting "..." in place of the removed
 * characters.
 */
public class StringCondenser {

    /**
     * Cuts off the end of the string and inserts "..."
     * @param string: Input string
     * @param length: Desired length of the output string
     */
	public static String cutOffEnd(final String string, final int length) {
		// When cut, the result is exactly length characters, for example ("abcdefghij", 6) gives
		// "abc...". Length must be at least 3, or substring gets a negative end.
		if (string.length() > length)
			return string.substring(0, length - 3) + "...";
		else
			return string;
	}
	/**
	 * Cuts off the front of the string and inserts "..."
     * @param string: Input string
     * @param length: Desired length of the output string
	 */
	public static String cutOffFront(final String string, final int length) {
		if (string.length() > length) {
			// Keeps the last length - 3 characters, for example ("abcdefghij", 6) gives "...hij".
			return "..." + string.substring(string.length() - length + 3);
		}
		else
			return string;
	}
	/**
	 * Cuts out the middle part of the string and inserts "..."
     * @param string: Input string
     * @param length: Desired length of the output string
	 */
	public static String cutOutMiddle(final String string, final int length) {
		if (string.length() > length) {
			// For an odd remainder the extra character goes to the front, for example length 8
			// gives backRange 2 and offset 1, so "abcdefghij" becomes "abc...ij".
			final int backRange 	= (length - 3) / 2;
			final int offset		= (length - 3) % 2;
			return string.substring(0, backRange + offset) + "..." + 
			       string.substring(string.length() - backRange, string.length());
		}
		else
			return string;
	}
    /**
     * Cuts out a part of the directory to dense folders and file names (insterts "..."). File name is kept
     * unless it alone is longer than the desired length.
     * @param path: String containing the directory
     * @param fileName: String containing the filename
     * @param length: Desired length of the output string
     * @param seperator: char put between the shortened directory and the file name
     */
	public static String denseFileName( final String path , final String fileName , 
                                        final int length , final char seperator) {
		// Path and file name are joined with no separator here, so path should end with one.
		final String output = path + fileName;
		if (output.length() > length) {
			// The file name is kept whole unless it exceeds length - 4. Below that, at least three
			// characters remain for the shortened path and one for the separator.
			if (fileName.length() > length - 4)
				return StringCondenser.cutOutMiddle(fileName, length);
			else {
				// Example: path "/home/user/docs/", file "a.txt" and length 15 give freeLength 9,
				// so the result is "/home/..." plus the separator plus "a.txt", which is 15
				// characters.
				final int freeLength = length - fileName.length() - 1;
				return StringCondenser.cutOffEnd(path, freeLength) + seperator + fileName;
			}
		}
		else
			return output;
	}
}
