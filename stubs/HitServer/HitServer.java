// Stand-in for the HIT central database server (it cannot be had), written from the callers of
// HitUpros.HitConnection: a small in-memory server for tests and local runs.
package HitServer;

import HitUpros.CsvTokenizer;
import HitUpros.HitHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Protocol (UTF-8 lines): "LOGON" + tab-separated userid, pin, mbn, mandant, meldeweg, csvout;
 * "SEND <n>" followed by n pairs of lines (header, values); "LOGOFF". Each answer (one per entry)
 * is lines tagged "E " error, "N " note, "H " CSV headline, "R " row, ended by a line ".".
 */
public class HitServer {

	private final ServerSocket objServer;
	private final Map<String, String> objUsers = new HashMap<String, String>();
	// one table per Meldung: its columns and its rows
	private final Map<String, List<String>> objColumns = new HashMap<String, List<String>>();
	private final Map<String, List<List<String>>> objRows = new HashMap<String, List<List<String>>>();

	public HitServer(int pintPort, String pstrUsersFile) throws IOException {
		for (String strLine : Files.readAllLines(Paths.get(pstrUsersFile), StandardCharsets.UTF_8)) {
			String[] astr = strLine.trim().split(";");
			if (astr.length == 2) objUsers.put(astr[0], astr[1]);
		}
		objServer = new ServerSocket(pintPort, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int intGetPort() {
		return objServer.getLocalPort();
	}

	public void voidStart() {
		Thread objThread = new Thread(this::voidAccept);
		objThread.setDaemon(true);
		objThread.start();
	}

	public static void main(String[] args) throws IOException {
		HitServer objServer = new HitServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("HIT-Server (Ersatz) auf 127.0.0.1:" + objServer.intGetPort());
		objServer.voidAccept();
	}

	private void voidAccept() {
		try {
			while (true) {
				Socket objSocket = objServer.accept();
				Thread objThread = new Thread(() -> voidServe(objSocket));
				objThread.setDaemon(true);
				objThread.start();
			}
		} catch (IOException e) {
			// server socket closed
		}
	}

	/** One connection: its logon (user line, CsvOut) lives here. */
	private void voidServe(Socket pobjSocket) {
		String strUser = null;
		int intCsvOut = 1;
		try (Socket objSocket = pobjSocket;
				BufferedReader objIn = new BufferedReader(new InputStreamReader(objSocket.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter objOut = new PrintWriter(new OutputStreamWriter(objSocket.getOutputStream(), StandardCharsets.UTF_8))) {
			String strLine;
			while ((strLine = objIn.readLine()) != null) {
				if (strLine.startsWith("LOGON")) {
					String[] astr = strLine.split("\t", -1);
					strUser = null;
					if (astr.length == 7 && astr[2].equals(objUsers.get(astr[1]))) {
						strUser = astr[1];
						intCsvOut = Integer.parseInt(astr[6]);
						objOut.println("N Angemeldet: " + strUser + ", MBN " + astr[3] + ", Mandant " + astr[4] + ", Meldeweg " + astr[5]);
					} else {
						objOut.println("E Anmeldung abgelehnt: Benutzerkennung oder PIN falsch");
					}
				} else if (strLine.startsWith("SEND ")) {
					int intCount = Integer.parseInt(strLine.substring(5).trim());
					for (int i = 0; i < intCount; i++) {
						String strHeader = objIn.readLine();
						String strValues = objIn.readLine();
						if (strUser == null) {
							objOut.println("E Nicht angemeldet");
						} else {
							synchronized (this) {
								voidEntry(objOut, strHeader, strValues, intCsvOut);
							}
						}
						if (i < intCount - 1) objOut.println(".");
					}
				} else if (strLine.equals("LOGOFF")) {
					strUser = null;
				} else {
					objOut.println("E Unbekannte Anfrage");
				}
				objOut.println(".");
				objOut.flush();
			}
		} catch (IOException e) {
			// connection lost: its thread ends
		}
	}

	/** Runs one entry "<Aktion>:<Meldung>/<col>;<col>..." with its values and writes its answer. */
	private void voidEntry(PrintWriter pobjOut, String pstrHeader, String pstrValues, int pintCsvOut) {
		int intColon = pstrHeader.indexOf(':');
		int intSlash = pstrHeader.indexOf('/');
		if (intColon < 1 || intSlash < intColon) {
			pobjOut.println("E Ungültiger Befehlskopf <" + pstrHeader + ">");
			return;
		}
		char chrAktion = Character.toUpperCase(pstrHeader.charAt(0));
		String strTable = pstrHeader.substring(intColon + 1, intSlash).trim();
		List<String> aobjCols = new ArrayList<String>();
		for (String strCol : pstrHeader.substring(intSlash + 1).split(";", -1)) aobjCols.add(strCol.trim());
		List<String> aobjValues = new CsvTokenizer(pstrValues).aobjGetStringVector();
		if ("IRX".indexOf(chrAktion) < 0) {
			pobjOut.println("E Unbekannte Aktion <" + pstrHeader.substring(0, intColon) + ">");
			return;
		}
		if (aobjValues.size() != aobjCols.size()) {
			pobjOut.println("E Anzahl der Werte (" + aobjValues.size() + ") ungleich Anzahl der Spalten (" + aobjCols.size() + ")");
			return;
		}
		List<String> aobjTableCols = objColumns.get(strTable);
		List<List<String>> aobjTableRows = objRows.get(strTable);
		if (chrAktion == 'I') {
			if (aobjTableCols == null) {
				objColumns.put(strTable, aobjTableCols = aobjCols);
				objRows.put(strTable, aobjTableRows = new ArrayList<List<String>>());
			}
			if (!aobjTableCols.equals(aobjCols)) {
				pobjOut.println("E Spalten " + aobjCols + " passen nicht zur Tabelle " + strTable + " " + aobjTableCols);
			} else if (aobjTableRows.contains(aobjValues)) {
				pobjOut.println("E Datensatz bereits vorhanden in Tabelle " + strTable);
			} else {
				aobjTableRows.add(aobjValues);
			}
			return;
		}
		// R and X: rows equal on every non-empty value
		int[] aintPos = new int[aobjCols.size()];
		for (int i = 0; i < aintPos.length; i++) {
			aintPos[i] = aobjTableCols == null ? -1 : aobjTableCols.indexOf(aobjCols.get(i));
			if (aintPos[i] < 0) {
				pobjOut.println("E Spalte " + aobjCols.get(i) + " fehlt in Tabelle " + strTable);
				return;
			}
		}
		List<List<String>> aobjFound = new ArrayList<List<String>>();
		for (List<String> aobjRow : aobjTableRows) {
			boolean blnMatch = true;
			for (int i = 0; i < aintPos.length; i++) {
				if (!aobjValues.get(i).isEmpty() && !aobjValues.get(i).equals(aobjRow.get(aintPos[i]))) blnMatch = false;
			}
			if (blnMatch) aobjFound.add(aobjRow);
		}
		if (chrAktion == 'X') {
			if (aobjFound.isEmpty()) {
				pobjOut.println("E Keine passenden Datensätze zum Löschen in Tabelle " + strTable);
			} else {
				aobjTableRows.removeAll(aobjFound);
				pobjOut.println("N " + aobjFound.size() + " Datensätze gelöscht");
			}
			return;
		}
		pobjOut.println("N " + aobjFound.size() + " Datensätze gefunden");
		if (pintCsvOut == 1 && !aobjFound.isEmpty()) pobjOut.println("H " + String.join(";", aobjTableCols));
		for (List<String> aobjRow : aobjFound) {
			StringBuilder strb = new StringBuilder();
			for (int i = 0; i < aobjRow.size(); i++) {
				String strValue = aobjRow.get(i);
				if (i > 0) strb.append(';');
				if (pintCsvOut == 1) {
					strb.append(strValue.indexOf(';') >= 0 || strValue.indexOf('"') >= 0 ? HitHelpers.sstrEnquoteWithDHK(strValue) : strValue);
				} else {
					strb.append(aobjTableCols.get(i)).append('=').append(strValue);
				}
			}
			pobjOut.println("R " + strb);
		}
	}
}
