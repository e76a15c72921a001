// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros.subst;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces values by numbers counted up from a start, the same value always by the same number.
 * The state (type, start, alpha, next number, pairs) is kept in a plain text file, a value a line.
 */
public abstract class Substitutor {

	private final BigInteger objStart;
	private final boolean blnAlpha;
	private BigInteger objNext;
	private final Map<String, String> objPairs = new LinkedHashMap<String, String>();

	Substitutor(BigInteger pobjStart, boolean pblnAlpha) {
		objStart = objNext = pobjStart;
		blnAlpha = pblnAlpha;
	}

	/** A known value gives its replacement, a new one the next number, 15 digits (276 as DE with alpha). */
	public String getReplacement(String pstrValue) {
		String strRepl = objPairs.get(pstrValue);
		if (strRepl == null) {
			strRepl = String.format("%015d", objNext);
			if (blnAlpha && strRepl.startsWith("276")) strRepl = "DE" + strRepl.substring(3);
			objNext = objNext.add(BigInteger.ONE);
			objPairs.put(pstrValue, strRepl);
		}
		return strRepl;
	}

	/** Lines: type, start, alpha, next number, then "value;replacement" a pair. */
	public void save(String pstrPath) throws IOException {
		List<String> astrLines = new ArrayList<String>();
		astrLines.add(getClass().getSimpleName());
		astrLines.add(objStart.toString());
		astrLines.add(String.valueOf(blnAlpha));
		astrLines.add(objNext.toString());
		for (Map.Entry<String, String> objPair : objPairs.entrySet()) astrLines.add(objPair.getKey() + ";" + objPair.getValue());
		Files.write(new File(pstrPath).toPath(), astrLines, Charset.defaultCharset());
	}

	public static boolean substitutorExists(String pstrPath) {
		return new File(pstrPath).length() > 0;
	}

	public static Substitutor load(String pstrPath) throws SubstitutorException {
		try {
			List<String> astrLines = Files.readAllLines(new File(pstrPath).toPath(), Charset.defaultCharset());
			String strType = astrLines.get(0);
			boolean blnAlpha = Boolean.parseBoolean(astrLines.get(2));
			Substitutor objSubst;
			if (strType.equals("BnrSubst")) objSubst = new BnrSubst(new BigDecimal(astrLines.get(1)), blnAlpha);
			else if (strType.equals("LomSubst")) objSubst = new LomSubst(new BigInteger(astrLines.get(1)), blnAlpha);
			else throw new SubstitutorException("Unbekannter Substitutor-Typ: " + strType);
			objSubst.objNext = new BigInteger(astrLines.get(3));
			for (String strLine : astrLines.subList(4, astrLines.size())) {
				int intPosi = strLine.lastIndexOf(';');
				objSubst.objPairs.put(strLine.substring(0, intPosi), strLine.substring(intPosi + 1));
			}
			return objSubst;
		} catch (SubstitutorException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SubstitutorException("Datei nicht lesbar: " + ex);
		}
	}

	public boolean equals(Object pobjOther) {
		return pobjOther != null && pobjOther.getClass() == getClass()
				&& objStart.equals(((Substitutor) pobjOther).objStart) && blnAlpha == ((Substitutor) pobjOther).blnAlpha;
	}

	public String toString() {
		return getClass().getSimpleName() + "(Start=" + objStart + ", Alpha=" + blnAlpha + ", Paare=" + objPairs.size() + ")";
	}
}
