package DraveVex;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Sorts a file with a headline by key columns; in and out may be the same file.
 */
public class HitSortFile {

	/**
	 * Stable sort of the data lines by HitFilter.sstrGetCol, compared with HitFilter.sintCompare.
	 * With distinct a line whose key equals the previous kept line's is dropped. Returns the
	 * number of data lines written.
	 */
	public static int sintSortFile(String pstrIn, String pstrOut, int[] pintaCols, int pintNumeric, boolean pblnDistinct) throws Exception {
		List<String[]> objRows=new ArrayList<String[]>();
		String strHead;
		try (BufferedReader objIn=new BufferedReader(new FileReader(pstrIn))) {
			strHead=objIn.readLine();
			String strLine;
			// each row is kept with its key: {key, line}
			while ((strLine=objIn.readLine())!=null) objRows.add(new String[] {HitFilter.sstrGetCol(strLine, pintaCols), strLine});
		}
		objRows.sort((a, b) -> HitFilter.sintCompare(a[0], b[0], pintNumeric));
		int intCount=0;
		try (PrintWriter objOut=new PrintWriter(new FileOutputStream(pstrOut))) {
			if (strHead!=null) objOut.println(strHead);
			String strLast=null;
			for (String[] astrRow : objRows) {
				if (pblnDistinct && intCount>0 && HitFilter.sintCompare(strLast, astrRow[0], pintNumeric)==0) continue;
				objOut.println(astrRow[1]);
				strLast=astrRow[0];
				intCount++;
			}
		}
		return intCount;
	}
}
