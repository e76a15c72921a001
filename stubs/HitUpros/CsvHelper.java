// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CsvHelper {

	private static final Pattern sobjField = Pattern.compile("\\{(\\d+)\\}");

	/** Each {n} (n >= 1) of the template becomes field n of the line, unquoted; empty past the end. */
	public static String sstrCookWithIterator(String pstrTemplate, String pstrLine) {
		Vector<String> aobjFields = new CsvTokenizer(pstrLine).aobjGetStringVector();
		Matcher objMatcher = sobjField.matcher(pstrTemplate);
		StringBuffer strb = new StringBuffer();
		while (objMatcher.find()) {
			int intField = Integer.parseInt(objMatcher.group(1));
			String strValue = intField >= 1 && intField <= aobjFields.size() ? aobjFields.get(intField - 1) : "";
			objMatcher.appendReplacement(strb, Matcher.quoteReplacement(strValue));
		}
		objMatcher.appendTail(strb);
		return strb.toString();
	}
}
