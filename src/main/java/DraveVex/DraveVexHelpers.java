package DraveVex;

/**
 * Hilfsfunktionen des Batch-Programms.
 */
public class DraveVexHelpers {

	/**
	 * Ersetzt jedes %Key% durch den Wert des Parameters Key im aktuellen Set, z.B. %Userid%.
	 * Unknown names and a lone '%' stay; null gives null.
	 */
	public static String sstrReplaceConstants(String pstrText, DraveVexParms pobjParms) {
		if (pstrText == null) return null;
		StringBuilder strb = new StringBuilder();
		int i = 0, j;
		while ((j = pstrText.indexOf('%', i)) >= 0) {
			int k = pstrText.indexOf('%', j + 1);
			String v = k < 0 ? null : pobjParms.strGetValue(pstrText.substring(j + 1, k));
			if (v == null) { // keep this '%'; the next one may open a known name
				strb.append(pstrText, i, j + 1);
				i = j + 1;
			} else {
				strb.append(pstrText, i, j).append(v);
				i = k + 1;
			}
		}
		return strb.append(pstrText, i, pstrText.length()).toString();
	}
}
