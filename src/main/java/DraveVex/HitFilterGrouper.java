package DraveVex;

import HitUpros.CsvTokenizer;
import HitUpros.HitException;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Vector;

/**
 * FilterArt 12: aggregates the lines of a group. The filter file has a headline, then one line
 * per output column: "<IN column name>;<function>", function FIRST, LAST, COUNT, SUM, MIN or MAX.
 */
public class HitFilterGrouper {

	private final String strInFile;
	private final Vector<String> objFns=new Vector<String>();
	private final Vector<Integer> objCols=new Vector<Integer>();
	private final Vector<String> objHead=new Vector<String>();
	private String[] astrVal;
	private int intRows=0;

	public HitFilterGrouper(BufferedReader pobjFilter, String pstrInFile, String pstrInHeadline) throws HitException, IOException {
		strInFile=pstrInFile;
		// an empty IN file has no headline and no groups
		if (pstrInHeadline==null) return;
		Vector objIn=new CsvTokenizer(pstrInHeadline).aobjGetStringVector();
		String strLine;
		pobjFilter.readLine(); // headline of the filter file
		while ((strLine=pobjFilter.readLine())!=null) {
			CsvTokenizer objTok=new CsvTokenizer(strLine);
			String strName=objTok.strNextToken();
			String strFn=objTok.boolHasMoreTokens()?objTok.strNextToken():"";
			int intCol=objIn.indexOf(strName);
			if (intCol<0) throw new HitException(3, "Fehler: Spalte <"+strName+"> fehlt in der Kopfzeile der In-Datei <"+strInFile+">");
			if (!" FIRST LAST COUNT SUM MIN MAX ".contains(" "+strFn+" ")) throw new HitException(3, "Fehler: Funktion <"+strFn+"> für Spalte <"+strName+"> unbekannt (In-Datei <"+strInFile+">)");
			objFns.add(strFn);
			objCols.add(intCol);
			objHead.add(strFn.equals("FIRST")||strFn.equals("LAST")?strName:strFn+"("+strName+")");
		}
		astrVal=new String[objFns.size()];
	}

	public String strGetHeadline() {
		return String.join(";", objHead);
	}

	/**
	 * Starts a new group with the line, or adds the line to the current group.
	 */
	public void voidProcessLine(boolean pblnNewGroup, String pstrLine) throws HitException {
		if (pblnNewGroup) intRows=0;
		intRows++;
		Vector objLine=new CsvTokenizer(pstrLine).aobjGetStringVector();
		for (int i=0;i<astrVal.length;i++) {
			int intCol=objCols.get(i);
			String strVal=intCol<objLine.size()?(String) objLine.get(intCol):"";
			String strAgg=astrVal[i];
			switch (objFns.get(i)) {
				case "FIRST": if (intRows==1) strAgg=strVal; break;
				case "LAST":  strAgg=strVal; break;
				case "COUNT": strAgg=String.valueOf(intRows); break;
				case "MIN":   if (intRows==1 || HitFilter.sintCompare(strVal, strAgg, 1)<0) strAgg=strVal; break;
				case "MAX":   if (intRows==1 || HitFilter.sintCompare(strVal, strAgg, 1)>0) strAgg=strVal; break;
				default: // SUM
					try {
						BigDecimal objVal=new BigDecimal(strVal);
						strAgg=(intRows==1?objVal:new BigDecimal(strAgg).add(objVal)).toPlainString();
					} catch (NumberFormatException ex) {
						throw new HitException(3, "Fehler: "+objHead.get(i)+": <"+strVal+"> ist keine Zahl (In-Datei <"+strInFile+">)");
					}
			}
			astrVal[i]=strAgg;
		}
	}

	public int intGetRowCount() {
		return intRows;
	}

	public String strGetResult() {
		return String.join(";", astrVal);
	}
}
