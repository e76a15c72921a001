// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros;

import java.io.File;

public class HitHelpers {

	/** Length of the file, -1 for null or a missing file. */
	public static int sintTestFile(String pstrFile) {
		if (pstrFile == null) return -1;
		File objFile = new File(pstrFile);
		return objFile.isFile() ? (int) objFile.length() : -1;
	}

	public static boolean sblnEquals(String pstrA, String pstrB) {
		return pstrA == null ? pstrB == null : pstrA.equals(pstrB);
	}

	public static boolean sblnIsEmpty(String pstr) {
		return pstr == null || pstr.isEmpty();
	}

	/** {1,3} gives "1,3". */
	public static String sstrToString(int[] paint) {
		StringBuilder strb = new StringBuilder();
		for (int i = 0; i < paint.length; i++) {
			if (i > 0) strb.append(',');
			strb.append(paint[i]);
		}
		return strb.toString();
	}

	/** Each char of s found at index i of from becomes to's char i, or is dropped when to is shorter. */
	public static String sstrTranslate(String pstr, String pstrFrom, String pstrTo) {
		StringBuilder strb = new StringBuilder();
		for (char chr : pstr.toCharArray()) {
			int i = pstrFrom.indexOf(chr);
			if (i < 0) strb.append(chr);
			else if (i < pstrTo.length()) strb.append(pstrTo.charAt(i));
		}
		return strb.toString();
	}

	/** Wraps the text in double quotes, doubling inner ones. */
	public static String sstrEnquoteWithDHK(String pstr) {
		return '"' + pstr.replace("\"", "\"\"") + '"';
	}
}
