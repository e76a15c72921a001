/*
 * Runs the batch program's transfer sets against a local server and checks what comes back: the
 * files the sets write, log lines carrying the server's messages, the protocol and the connection
 * log. The server keeps its tables in memory, so a read set sees what earlier sets inserted, and a
 * second run of the same run.ini finds the rows of the first.
 */
package DraveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The transfer to the HIT server stand-in, run through intDoBatch. */
public class TransferTest {

	private final BatchRun r;

	public TransferTest() throws IOException {
		r = new BatchRun();
	}

	/** Writes run.ini for a new server; the sets read in.csv and append to log.txt unless they say otherwise. */
	private int run(String... pastrSets) throws IOException {
		List<String> l = new ArrayList<String>(Arrays.asList("[Global]", "ProtoFile=@/proto.txt", "ConnectLogFile=@/conn.txt",
				"Server=127.0.0.1", "Port=" + BatchRun.sintStartServer(), "Userid=276090000000001", "PIN=4711", "MBN=276090000000009",
				"Mandant=7", "FilterArt=0", "InFile=@/in.csv", "LogFile=@/log.txt", "LogAppend=1"));
		l.addAll(Arrays.asList(pastrSets));
		r.write("run.ini", l.toArray(new String[0]));
		return r.run("run.ini");
	}

	private String f(String pstrName) throws IOException {
		return String.join("|", r.read(pstrName));
	}

	/** Asserts that the file (runs of blanks made one) holds each part. */
	private void has(String pstrName, String... pastrParts) throws IOException {
		// Runs of blanks are collapsed so that a protocol label and its count match whatever
		// spacing the protocol uses.
		String str = r.text(pstrName).replaceAll(" +", " ");
		for (String strPart : pastrParts) assertTrue(strPart + " in " + str, str.contains(strPart));
	}

	@Test
	public void transferLineByLine() throws IOException {
		r.write("in.csv", "LOM;NAME", "1;a", "2;b", "1;a");
		r.write("r.csv", "LOM;NAME", ";");
		r.write("x.csv", "LOM", "1", "3");
		assertEquals(0, run("[Set1]", "Aktion=IS", "Meldung=TIER", "GoodFile=@/good.csv", "BadFile=@/bad.csv", "[Set2]", "Aktion=RS",
				"Meldung=TIER", "InFile=@/r.csv", "OutFile=@/out.csv", "[Set3]", "Aktion=XS", "Meldung=TIER", "InFile=@/x.csv"));
		assertEquals("LOM;NAME|1;a|2;b", f("good.csv"));
		assertEquals("LOM;NAME|1;a", f("bad.csv"));
		assertEquals("LOM;NAME|1;a|2;b", f("out.csv"));
		assertEquals("Zeile 4: Datensatz bereits vorhanden in Tabelle TIER|Zeile 2: 2 Datensätze gefunden"
				+ "|Zeile 2: 1 Datensätze gelöscht|Zeile 3: Keine passenden Datensätze zum Löschen in Tabelle TIER", f("log.txt"));
		has("proto.txt", "Angemeldet: 276090000000001, MBN 276090000000009, Mandant 7, Meldeweg 0", "(inklusive Überschriftszeile) : 4",
				"(GOOD) : 2", "(BAD) : 1", "LOG-Datei : 1");
	}

	@Test
	public void blockTransfer() throws IOException {
		r.write("in.csv", "LOM;NAME", "1;a", "2;b", "3;c", "4;d", "1;a");
		r.write("r.csv", "NAME", "");
		assertEquals(0, run("[Set1]", "Aktion=IB", "Meldung=TIER", "BlockMax=2", "BadFile=@/bad.csv", "[Set2]", "Aktion=RB",
				"Meldung=TIER", "InFile=@/r.csv", "OutFile=@/out.csv"));
		assertEquals("LOM;NAME|1;a", f("bad.csv"));
		assertEquals("Zeile 6: Datensatz bereits vorhanden in Tabelle TIER|Zeile 2: 4 Datensätze gefunden", f("log.txt"));
		assertEquals("LOM;NAME|1;a|2;b|3;c|4;d", f("out.csv"));
	}

	@Test
	public void befehlWithConstants() throws IOException {
		// ReplaceConstants=1 turns %Userid% in the Befehl into the global Userid. Set3, which
		// lacks it, searches for the literal text and finds 0 rows.
		assertEquals(0, run("[Set1]", "Befehl=IS:TIER/LOM;NAME/1;%Userid%", "ReplaceConstants=1", "[Set2]",
				"Befehl=RS:TIER/NAME/%Userid%", "ReplaceConstants=1", "OutFile=@/out.csv", "GoodFile=@/good.csv",
				"[Set3]", "Befehl=RS:TIER/NAME/%Userid%"));
		assertEquals("LOM;NAME|1;276090000000001", f("out.csv"));
		assertEquals("NAME|276090000000001", f("good.csv"));
		assertEquals("Zeile 1: 1 Datensätze gefunden|Zeile 1: 0 Datensätze gefunden", f("log.txt"));
	}

	@Test
	public void templatesAndConstantsInLines() throws IOException {
		r.write("in.csv", "TAB;X;Y", "TIER;1;a", "TIER;2;b");
		r.write("c.csv", "LOM;NAME", "3;%MBN%");
		r.write("r.csv", "X;LOM", "z;");
		// Set1 builds each entry from templates, with {1} giving the table and {2};{3} the values.
		// Set2 replaces %MBN% inside data lines. Set3 takes LOM from field 2, which is empty, so
		// all three rows are found.
		assertEquals(0, run("[Set1]", "Aktion=IS", "TemplateArt=1", "HeaderTemplate=IS:{1}/LOM;NAME", "InputTemplate={2};{3}",
				"[Set2]", "Aktion=IS", "Meldung=TIER", "InFile=@/c.csv", "ReplaceConstants=3",
				"[Set3]", "Aktion=RS", "Meldung=TIER", "InFile=@/r.csv", "HeaderTemplate=LOM", "InputTemplate={2}", "OutFile=@/out.csv"));
		assertEquals("LOM;NAME|1;a|2;b|3;276090000000009", f("out.csv"));
		assertEquals("Zeile 2: 3 Datensätze gefunden", f("log.txt"));
	}

	@Test
	public void blobColumns() throws IOException {
		r.write("blob.txt", "Hallo");
		// SIZE gives 6 because the written file holds five letters and a line end. CONTENT(...)
		// and a bare path after the marker both store the file as Base64.
		r.write("in.csv", "N;S;C;P", "#BLOB#NAME(@/blob.txt);#BLOB#SIZE(@/blob.txt);#BLOB#CONTENT(@/blob.txt);#BLOB#@/blob.txt");
		r.write("r.csv", "N", "");
		assertEquals(0, run("[Set1]", "Aktion=IS", "Meldung=DOK", "BlobMarker=#BLOB#", "[Set2]", "Aktion=RS", "Meldung=DOK", "InFile=@/r.csv",
				"OutFile=@/out.csv"));
		assertEquals("N;S;C;P|blob.txt;6;SGFsbG8K;SGFsbG8K", f("out.csv"));
	}

	@Test
	public void duplicateAndNewHeadlines() throws IOException {
		r.write("in.csv", "LOM;NAME", "1;a", "LOM;NAME", "2;b");
		r.write("r.csv", "LOM;NAME", "1;", "LOM", "2", "LOM");
		// Mode 1 drops the repeated LOM;NAME headline inside the data. Mode 2 also accepts a
		// changed headline (LOM) and reads the lines that follow under it.
		assertEquals(0, run("[Set1]", "Aktion=IS", "Meldung=TIER", "TestDoppelteHeader=1", "GoodFile=@/good.csv", "[Set2]",
				"Aktion=RS", "Meldung=TIER", "InFile=@/r.csv", "TestDoppelteHeader=2", "GoodFile=@/good2.csv", "OutFile=@/out.csv"));
		assertEquals("LOM;NAME|1;a|2;b", f("good.csv"));
		assertEquals("LOM;NAME|1;|LOM|2", f("good2.csv"));
		assertEquals("LOM;NAME|1;a|2;b", f("out.csv"));
		has("proto.txt", "doppelten Überschriften : 1", "neuen Überschriften : 1");
	}

	@Test
	public void starColumns() throws IOException {
		r.write("in.csv", "AKTION;MELDUNG;LOM;NAME", "IS;TIER;1;a", "IS;HUND;1;a", "RS;TIER;;", "Q;TIER;1;a");
		// With * the action and the table come from each line's AKTION and MELDUNG columns, which
		// are not sent as data. The line with action Q fails the set with 3 and is left out of
		// good.csv.
		assertEquals(3, run("[Set1]", "Aktion=*", "Meldung=*", "GoodFile=@/good.csv", "OutFile=@/out.csv"));
		assertEquals("AKTION;MELDUNG;LOM;NAME|IS;TIER;1;a|IS;HUND;1;a|RS;TIER;;", f("good.csv"));
		assertEquals("LOM;NAME|1;a", f("out.csv"));
		has("proto.txt", "Falsche Befehls-Aktion <Q> in Zeile:4");
	}

	@Test
	public void setsWithOwnLogon() throws IOException {
		r.write("in.csv", "LOM;NAME", "1;a", "2;b", "3;c");
		r.write("r.csv", "LOM", "");
		// MaxActPerConnection=1 makes Set1 reconnect, and Set2 logs on with its own Userid and PIN
		// instead of the global ones.
		String[] astrSets = {"[Set1]", "Aktion=IS", "Meldung=TIER", "MaxActPerConnection=1", "[Set2]", "Aktion=RS", "Meldung=TIER",
				"InFile=@/r.csv", "OutFile=@/out.csv", "Userid=276090000000002", "PIN=0815"};
		assertEquals(0, run(astrSets));
		assertEquals("LOM;NAME|1;a|2;b|3;c", f("out.csv"));
		has("proto.txt", "Angemeldet: 276090000000001", "Angemeldet: 276090000000002");
		has("conn.txt", "Connect 127.0.0.1", "Reconnect 127.0.0.1", "Logon 276090000000002", "Logoff", "Disconnect");
		assertEquals(4, r.run("run.ini", "Set2/PIN=9999"));
		has("proto.txt", "HitException 4: Logon von 276090000000002 abgelehnt");
	}

	@Test
	public void restartAfterReadError() throws IOException {
		r.write("in.csv", "LOM;NAME", "1;a", "2;b");
		r.write("in2.csv", "AKTION;LOM;NAME", "IS;3;c", "Q;4;d", "IS;5;e");
		r.write("r.csv", "LOM", "");
		// The Q line stops Set2 after one data line, and run.ini is rewritten so that the next run
		// starts there.
		assertEquals(3, run("[Set1]", "Aktion=IS", "Meldung=TIER", "[Set2]", "Aktion=*", "Meldung=TIER", "InFile=@/in2.csv",
				"[Set3]", "Aktion=RS", "Meldung=TIER", "InFile=@/r.csv", "OutFile=@/out.csv"));
		has("run.ini", "StartSet=2", "DataLinesSoFar=1");
		r.write("in2.csv", "AKTION;LOM;NAME", "IS;3;c", "IS;4;d", "IS;5;e");
		// The rerun skips Set1 and the one Set2 line already sent, so no row is inserted twice.
		// The server still holds the rows inserted by the first run.
		assertEquals(0, r.run("run.ini"));
		assertEquals("LOM;NAME|1;a|2;b|3;c|4;d|5;e", f("out.csv"));
		has("proto.txt", "übergangener Zeilen : 1");
		has("run.ini", "StartSet=1");
		assertFalse(r.text("run.ini").contains("DataLinesSoFar=1"));
	}
}
