// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Splits one CSV line at the separator; a quoted field may hold the separator and doubled quotes.
 * A null line has no tokens, "a;;b" has 3 and "a;" has 2.
 */
public class CsvTokenizer {

	public static final char[] scachrTrenn_D_HK = {'"'};

	private final Vector<String> aobjRaw = new Vector<String>();
	private final char[] achrQuotes;
	private final boolean blnTrim;
	private final boolean blnUnquote;
	private int intNext = 0;

	public CsvTokenizer(String pstrLine) {
		this(pstrLine, ';', scachrTrenn_D_HK, false, true);
	}

	public CsvTokenizer(String pstrLine, char pchrSep, char[] pachrQuotes, boolean pblnTrim, boolean pblnUnquote) {
		achrQuotes = pachrQuotes;
		blnTrim = pblnTrim;
		blnUnquote = pblnUnquote;
		if (pstrLine == null) return;
		char chrOpen = 0; // the quote char of an open quote, 0 outside quotes
		int intStart = 0;
		for (int i = 0; i < pstrLine.length(); i++) {
			char chr = pstrLine.charAt(i);
			if (chrOpen != 0) {
				if (chr == chrOpen) chrOpen = 0; // a doubled quote closes and opens again
			} else if (blnIsQuote(chr)) {
				chrOpen = chr;
			} else if (chr == pchrSep) {
				aobjRaw.add(pstrLine.substring(intStart, i));
				intStart = i + 1;
			}
		}
		aobjRaw.add(pstrLine.substring(intStart));
	}

	private boolean blnIsQuote(char pchr) {
		for (char chr : achrQuotes) {
			if (chr == pchr) return true;
		}
		return false;
	}

	public boolean boolHasMoreTokens() {
		return intNext < aobjRaw.size();
	}

	public String strNextToken() {
		return strNextToken(blnUnquote);
	}

	public String strNextToken(boolean pblnUnquote) {
		if (!boolHasMoreTokens()) throw new NoSuchElementException();
		return strCook(aobjRaw.get(intNext++), pblnUnquote);
	}

	private String strCook(String pstrRaw, boolean pblnUnquote) {
		String strToken = blnTrim ? pstrRaw.trim() : pstrRaw;
		if (pblnUnquote && strToken.length() >= 2 && blnIsQuote(strToken.charAt(0))) {
			strToken = strStripEscape(strToken, strToken.charAt(0), true);
		}
		return strToken;
	}

	/** Drops the enclosing quotes and undoubles inner ones. */
	public String strStripEscape(String pstrField, char pchrQuote, boolean pblnUndouble) {
		String strQuote = String.valueOf(pchrQuote);
		String strField = pstrField;
		if (strField.length() >= 2 && strField.startsWith(strQuote) && strField.endsWith(strQuote)) {
			strField = strField.substring(1, strField.length() - 1);
		}
		return pblnUndouble ? strField.replace(strQuote + strQuote, strQuote) : strField;
	}

	public Vector<String> aobjGetStringVector() {
		Vector<String> aobjTokens = new Vector<String>();
		for (String strRaw : aobjRaw) aobjTokens.add(strCook(strRaw, blnUnquote));
		return aobjTokens;
	}

	public int intCountTokens() {
		return aobjRaw.size();
	}
}
