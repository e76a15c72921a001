package DraveVex;

import HitUpros.CsvTokenizer;
import HitUpros.HitConnection;
import HitUpros.HitException;
import HitUpros.HitHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The transfer of one set to the HIT server: reads INFILE line by line, sends entries (one or a
 * block), and writes the answers into OUT (rows), LOG (messages), GOOD and BAD (the lines as read).
 */
public class ReadOperator {

	private final DraveVexParms objParms;
	private HitConnection objConnection = null;
	private BufferedReader objIn = null;
	private PrintWriter objOut = null, objLog = null, objGood = null, objBad = null;
	private String strHeadline;   // current headline of INFILE, as read
	private String strLine;       // current line, as read
	private String strInputLine;  // current line without its star columns
	private String strOutHead, strGoodHead, strBadHead; // last headline written into each file
	// queued entries: header, values, line for GOOD/BAD, its headline, rowkey
	private final List<String[]> aobjQueue = new ArrayList<String[]>();
	private int intRowCount;
	private long lngSkipped, lngDupHeads, lngNewHeads, lngGood, lngBad, lngLog;

	public ReadOperator(DraveVexParms pobjParms) {
		objParms = pobjParms;
	}

	public void voidResetCounter() {
		intRowCount = 0;
		lngSkipped = lngDupHeads = lngNewHeads = lngGood = lngBad = lngLog = 0;
	}

	public void voidOpenReaderAndWriter() throws HitException {
		voidCloseReaderAndWriter();
		strHeadline = strOutHead = strGoodHead = strBadHead = null;
		String strIn = objParms.getFileNameIn();
		try {
			if (objParms.strThisBefehl == null) {
				if (HitHelpers.sintTestFile(strIn) < 0) throw new IOException("Datei fehlt");
				objIn = new BufferedReader(new FileReader(strIn));
			}
		} catch (IOException e) {
			throw new HitException(3, "INFILE <" + strIn + "> kann nicht gelesen werden: " + e.getMessage());
		}
		objOut = objOpen(objParms.getFileNameOut(), objParms.intThisOutAppend);
		objLog = objOpen(objParms.getFileNameLog(), objParms.intThisLogAppend);
		objGood = objOpen(objParms.getFileNameGood(), objParms.intThisGoodAppend);
		objBad = objOpen(objParms.getFileNameBad(), objParms.intThisBadAppend);
	}

	private static PrintWriter objOpen(String pstrFile, int pintAppend) throws HitException {
		try {
			return pstrFile == null ? null : new PrintWriter(new FileOutputStream(pstrFile, pintAppend == 1));
		} catch (IOException e) {
			throw new HitException(3, "Datei <" + pstrFile + "> kann nicht geschrieben werden: " + e.getMessage());
		}
	}

	public void voidCloseReaderAndWriter() {
		try {
			if (objIn != null) objIn.close();
		} catch (IOException e) {
			// nothing left to read
		}
		for (PrintWriter obj : new PrintWriter[] {objOut, objLog, objGood, objBad}) {
			if (obj != null) obj.close();
		}
		objIn = null;
		objOut = objLog = objGood = objBad = null;
	}

	private static void svoidConnectLog(String pstrText) {
		DraveVexMain.svoidConnectLog(String.format("%1$td.%1$tm.%1$tY %1$tT ", new Date()) + pstrText);
	}

	public void voidConnect(boolean pblnFirst) throws HitException {
		svoidConnectLog((pblnFirst ? "Connect " : "Reconnect ") + objParms.strThisServer + ":" + objParms.intThisPort);
		objConnection = new HitConnection(objParms.strThisServer, objParms.intThisPort);
	}

	/** Logs on with the current values; gives the server's notes or null. */
	public String strLogon() throws HitException {
		svoidConnectLog("Logon " + objParms.strThisUserid);
		String strNotes = null, strErrors = null;
		for (String strAnswer : objConnection.aobjLogon(objParms.strThisUserid, objParms.strGetPIN(), objParms.strThisMBN,
				objParms.strThisMandant, objParms.intThisMeldeweg, objParms.intThisCsvOut)) {
			String strText = strAnswer.substring(2);
			if (strAnswer.charAt(0) == 'E') {
				strErrors = strErrors == null ? strText : strErrors + "\r\n" + strText;
			} else if (strAnswer.charAt(0) == 'N') {
				strNotes = strNotes == null ? strText : strNotes + "\r\n" + strText;
			}
		}
		if (strErrors != null) throw new HitException(4, "Logon von " + objParms.strThisUserid + " abgelehnt: " + strErrors);
		return strNotes;
	}

	public void voidLogoff() throws HitException {
		svoidConnectLog("Logoff");
		if (objConnection != null) objConnection.voidLogoff();
	}

	public void voidDisconnect() {
		if (objConnection == null) return;
		svoidConnectLog("Disconnect");
		objConnection.voidClose();
		objConnection = null;
	}

	/** Reads the next line of INFILE, before the first one the headline; false at the end. */
	public boolean blnReadLine(boolean pblnSkip, boolean pblnHeadline) throws HitException {
		try {
			if (pblnHeadline && strHeadline == null) {
				if ((strHeadline = objIn.readLine()) == null) return false;
				intRowCount++;
			}
			strLine = objIn.readLine();
		} catch (IOException e) {
			throw new HitException(3, "Lesefehler in INFILE <" + objParms.getFileNameIn() + ">: " + e.getMessage());
		}
		if (strLine == null) return false;
		intRowCount++;
		strInputLine = strStripStars(strLine, !pblnSkip);
		return true;
	}

	/** Drops the star columns (Aktion=*, Meldung=*) of a line; with pblnSet they become the current Aktion/Meldung. */
	private String strStripStars(String pstrLine, boolean pblnSet) {
		if (!objParms.blnThisAktionStern && !objParms.blnThisMeldungStern) return pstrLine;
		CsvTokenizer objToki = new CsvTokenizer(pstrLine);
		if (objParms.blnThisAktionStern) {
			String str = objToki.boolHasMoreTokens() ? objToki.strNextToken() : null;
			if (pblnSet) objParms.strThisAktion = str;
		}
		if (objParms.blnThisMeldungStern) {
			String str = objToki.boolHasMoreTokens() ? objToki.strNextToken() : null;
			if (pblnSet) objParms.strThisMeldung = str;
		}
		StringBuilder strb = new StringBuilder();
		while (objToki.boolHasMoreTokens()) strb.append(';').append(objToki.strNextToken(false));
		return strb.length() == 0 ? "" : strb.substring(1);
	}

	public String strGetInputLine() {
		return strInputLine;
	}

	public String strGetInputRowkey() {
		return "" + intRowCount;
	}

	public void voidSkipRow() {
		lngSkipped++;
	}

	/** A copy of the headline is a duplicate; with TestDoppelteHeader 2 a line led by the headline's first field becomes the new headline. */
	public boolean blnAktInputLineIsHeader() {
		if (strLine.equals(strHeadline)) {
			lngDupHeads++;
			return true;
		}
		if (objParms.intThisTestDoppelteHeader >= 2
				&& new CsvTokenizer(strLine).strNextToken().equals(new CsvTokenizer(strHeadline).strNextToken())) {
			strHeadline = strLine;
			lngNewHeads++;
			return true;
		}
		return false;
	}

	public void voidTransferLine(int pintArt, String pstrSource, String pstrLine, String pstrOriginal, String pstrRowkey) throws HitException {
		voidTransferBlockQueue(pstrSource, pstrLine, pstrOriginal, pstrRowkey);
		voidTransferBlockFlush();
	}

	/** Queues one entry; GOOD and BAD later get the line as read (star columns included), not pstrOriginal. */
	public void voidTransferBlockQueue(String pstrSource, String pstrLine, String pstrOriginal, String pstrRowkey) {
		String strColumns = objParms.strThisHeaderTemplate != null && objParms.intThisTemplateArt != 1
				? objParms.strThisHeaderTemplate : strStripStars(strHeadline, false);
		String strHeader = pstrSource != null ? pstrSource : objParms.strThisAktion + ":" + objParms.strThisMeldung + "/" + strColumns;
		aobjQueue.add(new String[] {strHeader, pstrLine, strLine, strHeadline, pstrRowkey});
	}

	/** Sends "<Aktion>:<Meldung>/<cols>/<values>" as one entry. */
	public void voidTransferBefehl(String pstrBefehl) throws HitException {
		int intSlash = pstrBefehl.indexOf('/');
		int intSplit = intSlash < 0 ? -1 : pstrBefehl.indexOf('/', intSlash + 1);
		String strHeader = intSplit < 0 ? pstrBefehl : pstrBefehl.substring(0, intSplit);
		String strValues = intSplit < 0 ? "" : pstrBefehl.substring(intSplit + 1);
		aobjQueue.add(new String[] {strHeader, strValues, strValues, strHeader.substring(intSlash + 1), "1"});
		voidTransferBlockFlush();
	}

	/** Sends the queue in one request and handles the answers in order. */
	public void voidTransferBlockFlush() throws HitException {
		if (aobjQueue.isEmpty()) return;
		if (objConnection == null) throw new HitException(4, "Keine Verbindung zum HIT-Server");
		List<String[]> aobjEntries = new ArrayList<String[]>(aobjQueue);
		aobjQueue.clear();
		List<List<String>> aobjAnswers = objConnection.aobjSend(aobjEntries);
		for (int i = 0; i < aobjEntries.size(); i++) {
			String[] astrEntry = aobjEntries.get(i);
			boolean blnError = false, blnLog = false;
			for (String strAnswer : aobjAnswers.get(i)) {
				char chrTag = strAnswer.charAt(0);
				String strText = strAnswer.substring(2);
				if (chrTag == 'E' || chrTag == 'N') {
					blnError |= chrTag == 'E';
					if (objLog != null) objLog.println("Zeile " + astrEntry[4] + ": " + strText);
					blnLog = objLog != null;
				} else if (objOut != null && (chrTag == 'R' || !strText.equals(strOutHead))) {
					objOut.println(strText);
					if (chrTag == 'H') strOutHead = strText;
				}
			}
			if (blnLog) lngLog++;
			if (blnError) {
				lngBad++;
				strBadHead = strWrite(objBad, strBadHead, astrEntry);
			} else {
				lngGood++;
				strGoodHead = strWrite(objGood, strGoodHead, astrEntry);
			}
		}
	}

	/** Writes the entry's line, its headline first when it differs from the last one written; gives that headline. */
	private static String strWrite(PrintWriter pobjWriter, String pstrLastHead, String[] pastrEntry) {
		if (pobjWriter == null) return pstrLastHead;
		if (!pastrEntry[3].equals(pstrLastHead)) pobjWriter.println(pastrEntry[3]);
		pobjWriter.println(pastrEntry[2]);
		return pastrEntry[3];
	}

	public int intGetRowCount() {
		return intRowCount;
	}

	public long lngGetSkippedRow() {
		return lngSkipped;
	}

	public long lngGetDupHeads() {
		return lngDupHeads;
	}

	public long lngGetNewHeads() {
		return lngNewHeads;
	}

	public long lngGetGoodCount() {
		return lngGood;
	}

	public long lngGetBadCount() {
		return lngBad;
	}

	public long lngGetLogCount() {
		return lngLog;
	}
}
