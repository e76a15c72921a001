// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers:
// the client side of the HIT server stand-in (stubs/HitServer, the protocol is described there).
package HitUpros;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One connection to the HIT server. Each answer is a list of tagged lines: "E <text>" error,
 * "N <text>" note, "H <csv headline>", "R <row>".
 */
public class HitConnection {

	private final Socket objSocket;
	private final BufferedReader objIn;
	private final PrintWriter objOut;

	public HitConnection(String pstrHost, int pintPort) throws HitException {
		try {
			objSocket = new Socket(pstrHost, pintPort);
			objIn = new BufferedReader(new InputStreamReader(objSocket.getInputStream(), StandardCharsets.UTF_8));
			objOut = new PrintWriter(new OutputStreamWriter(objSocket.getOutputStream(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new HitException(4, "Keine Verbindung zum HIT-Server " + pstrHost + ":" + pintPort + ": " + e);
		}
	}

	public List<String> aobjLogon(String pstrUserid, String pstrPin, String pstrMBN, String pstrMandant, int pintMeldeweg, int pintCsvOut) throws HitException {
		String strRequest = "LOGON";
		for (Object obj : new Object[] {pstrUserid, pstrPin, pstrMBN, pstrMandant, pintMeldeweg, pintCsvOut}) {
			strRequest += "\t" + (obj == null ? "" : obj);
		}
		return aobjRequest(strRequest, 1).get(0);
	}

	/** Sends the entries (header, values, ...) in one request; gives each entry's answer. */
	public List<List<String>> aobjSend(List<String[]> paobjEntries) throws HitException {
		StringBuilder strb = new StringBuilder("SEND " + paobjEntries.size());
		for (String[] astrEntry : paobjEntries) strb.append('\n').append(astrEntry[0]).append('\n').append(astrEntry[1]);
		return aobjRequest(strb.toString(), paobjEntries.size());
	}

	public void voidLogoff() throws HitException {
		aobjRequest("LOGOFF", 1);
	}

	public void voidClose() {
		try {
			objSocket.close();
		} catch (IOException e) {
			// closed anyway
		}
	}

	private List<List<String>> aobjRequest(String pstrRequest, int pintAnswers) throws HitException {
		List<List<String>> aobjAnswers = new ArrayList<List<String>>();
		try {
			objOut.print(pstrRequest + "\n");
			objOut.flush();
			if (objOut.checkError()) throw new IOException("Senden gescheitert");
			while (aobjAnswers.size() < pintAnswers) {
				List<String> aobjAnswer = new ArrayList<String>();
				String strLine;
				while (!".".equals(strLine = objIn.readLine())) {
					if (strLine == null) throw new IOException("Verbindung vom Server beendet");
					aobjAnswer.add(strLine);
				}
				aobjAnswers.add(aobjAnswer);
			}
		} catch (IOException e) {
			throw new HitException(4, "Verbindung zum HIT-Server verloren: " + e.getMessage());
		}
		return aobjAnswers;
	}
}
