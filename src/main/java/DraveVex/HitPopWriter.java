package DraveVex;

import HitUpros.CsvTokenizer;
import HitUpros.HitPopListe;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * A PrintWriter that writes lines in pieces: print adds a piece, println or printHeadline add the
 * last piece and write the line. With a pop list only its columns are written, in its order.
 */
public class HitPopWriter extends PrintWriter {

	private final HitPopListe objNeu;
	private final FileOutputStream objStream;
	private final boolean blnAppend;
	private final StringBuilder objLine=new StringBuilder();
	// position of each pop column in the last headline, -1 when the headline lacks it
	private int[] aintCols;

	public HitPopWriter(HitPopListe pobjNeu, FileOutputStream pobjOut, boolean pblnAppend, boolean pblnAutoFlush) {
		super(pobjOut, pblnAutoFlush);
		objNeu=pobjNeu;
		objStream=pobjOut;
		blnAppend=pblnAppend;
	}

	@Override
	public void print(String pstrPiece) {
		objLine.append(pstrPiece);
	}

	@Override
	public void println(String pstrPiece) {
		String strLine=strTakeLine(pstrPiece);
		if (aintCols!=null) {
			// keep the fields as read (quotes included), pick the pop columns
			Vector objFields=new CsvTokenizer(strLine, ';', CsvTokenizer.scachrTrenn_D_HK, false, false).aobjGetStringVector();
			StringBuilder objOut=new StringBuilder();
			for (int i=0;i<aintCols.length;i++) {
				if (i>0) objOut.append(';');
				if (aintCols[i]>=0 && aintCols[i]<objFields.size()) objOut.append(objFields.get(aintCols[i]));
			}
			strLine=objOut.toString();
		}
		voidWriteLine(strLine);
	}

	/**
	 * Writes the headline, or the pop list's column names; in append mode only into an empty file.
	 */
	public void printHeadline(String pstrPiece) throws IOException {
		String strHead=strTakeLine(pstrPiece);
		if (objNeu!=null) {
			Vector<String> objNames=objNeu.aobjGetColumns();
			Vector objHead=new CsvTokenizer(strHead).aobjGetStringVector();
			aintCols=new int[objNames.size()];
			for (int i=0;i<aintCols.length;i++) aintCols[i]=objHead.indexOf(objNames.get(i));
			strHead=String.join(";", objNames);
		}
		if (!blnAppend || objStream.getChannel().size()==0) voidWriteLine(strHead);
	}

	private String strTakeLine(String pstrPiece) {
		print(pstrPiece);
		String strLine=objLine.toString();
		objLine.setLength(0);
		return strLine;
	}

	private void voidWriteLine(String pstrLine) {
		super.write(pstrLine);
		super.println();
	}
}
