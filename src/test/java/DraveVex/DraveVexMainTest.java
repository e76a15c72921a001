/*
 * JUnit tests that run the batch program end to end through BatchRun in temporary folders. They
 * check exit codes, output files, the protocol and connect log, and the restart data written back
 * into the ini. They also test DraveVexParms lookup, placeholder replacement and in-place ini
 * writes directly.
 */
package DraveVex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DraveVexMainTest {

	/** A folder with IN files 1.csv..3.csv and run.ini: [Global] copying IN to out.csv (FilterArt 1), then the given lines. */
	private static BatchRun sobjIni(String... pastrLines) throws Exception {
		BatchRun r = new BatchRun();
		// Every set inherits FilterArt and OutFile from [Global]; OutAppend=1 makes consecutive
		// sets and runs collect in a single out.csv.
		List<String> l = new ArrayList<>(Arrays.asList("[Global]", "ProtoFile=@/p.txt", "FilterArt=1", "LogFile=@/log.txt", "OutFile=@/out.csv", "OutAppend=1"));
		l.addAll(Arrays.asList(pastrLines));
		r.write("run.ini", l.toArray(new String[0]));
		// Each IN file has headline A and one data line equal to its number, so the lines in
		// out.csv show which sets ran, in which order.
		for (int i = 1; i <= 3; i++) r.write(i + ".csv", "A", "" + i);
		return r;
	}

	@Test
	public void testImpressum() throws Exception {
		PrintStream objOut = System.out;
		ByteArrayOutputStream objBuf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(objBuf));
		try {
			// A missing ini file gives exit code 1 and the usage text on standard output.
			assertEquals(1, new BatchRun().run("fehlt.ini"));
		} finally {
			System.setOut(objOut);
		}
		assertTrue(objBuf.toString().contains("Aufruf:"));
	}

	@Test
	public void testOverrides() throws Exception {
		BatchRun r = sobjIni("[Set1]", "InFile=@/1.csv");
		// A "Set1/Key=value" override applies only to set 1 and is not written to the ini, so
		// out.csv is never created.
		assertEquals(0, r.run("run.ini", "Set1/OutFile=" + r.path("o.csv")));
		assertEquals(Arrays.asList("A", "1"), r.read("o.csv"));
		assertFalse(new File(r.path("out.csv")).exists());
		assertFalse(r.text("run.ini").contains("o.csv"));
		// An override without '=' gives exit code 2.
		assertEquals(2, r.run("run.ini", "ProtoLevel"));
	}

	@Test
	public void testLockFile() throws Exception {
		BatchRun r = sobjIni("LockFile=@/lock", "[Set1]", "InFile=@/1.csv");
		try (FileChannel objChannel = new RandomAccessFile(r.path("lock"), "rw").getChannel()) {
			// The test holds the lock while the run goes on; the run still returns 0, names the
			// lock file in the protocol and writes its output.
			objChannel.lock();
			assertEquals(0, r.run("run.ini"));
		}
		assertTrue(r.text("p.txt").contains("LOCKFILE [" + r.path("lock") + "]"));
		assertEquals(Arrays.asList("A", "1"), r.read("out.csv"));
	}

	@Test
	public void testProtocol() throws Exception {
		BatchRun r = sobjIni("ProtoLevel=0", "ProtoAppend=1", "ConnectLogFile=@/c.log", "[Set1]", "InFile=@/1.csv");
		r.write("p.txt", "alt");
		assertEquals(0, r.run("run.ini"));
		// With ProtoLevel=0 the appended protocol keeps only its earlier content.
		assertEquals("alt", r.text("p.txt"));
		assertTrue(r.text("c.log").contains("Start DraveVex"));
		assertEquals(0, r.run("run.ini"));
		// The second run appends to the connect log, which then contains a dashed separator line.
		assertTrue(r.text("c.log").contains("\n------"));
		assertEquals(0, r.run("run.ini", "ProtoLevel=3", "ProtoAppend=0"));
		String s = r.text("p.txt");
		// The protocol opens with the set heading and lists the set's values as Key=Value lines.
		assertTrue(s.startsWith("Bearbeite [Set-1] (#1 von 1)"));
		assertTrue(s.contains("\nInFile=" + r.path("1.csv") + "\n"));
		// After a run with ProtoAppend=0, the connect log holds no separator.
		assertFalse(r.text("c.log").contains("------"));
	}

	@Test
	public void testWrapAround() throws Exception {
		BatchRun r = sobjIni("StartSet=2", "WrapAround=1", "WriteRestart=0",
			"[Set1]", "InFile=@/1.csv", "[Set2]", "InFile=@/2.csv", "[Set3]", "InFile=@/3.csv");
		String strIni = r.text("run.ini");
		assertEquals(0, r.run("run.ini"));
		// StartSet=2 with WrapAround runs sets 2, 3, 1 and stops after three sets; WriteRestart=0
		// leaves the ini unchanged.
		assertEquals(Arrays.asList("A", "2", "3", "1"), r.read("out.csv"));
		String s = r.text("p.txt");
		assertTrue(s.contains("[Set-1] (#3 von 3)"));
		assertFalse(s.contains("#4"));
		assertEquals(strIni, r.text("run.ini"));
		// with restart data the next run starts again at set 2; without wrap-around at set 1
		assertEquals(0, r.run("run.ini", "WriteRestart=1"));
		// With WriteRestart=1 the run writes StartSet=2 back when it wraps around, and StartSet=1
		// when it does not.
		assertTrue(r.text("run.ini").contains("\nStartSet=2\n"));
		assertEquals(0, r.run("run.ini", "WriteRestart=1", "WrapAround=0"));
		assertTrue(r.text("run.ini").contains("\nStartSet=1\n"));
		// Three appended runs give 2, 3, 1 three times, with the headline A only once.
		assertEquals(Arrays.asList("A", "2", "3", "1", "2", "3", "1", "2", "3"), r.read("out.csv"));
	}

	@Test
	public void testInputAfterSuccess() throws Exception {
		BatchRun r = sobjIni("[Set1]", "InFile=@/1.csv", "InputAfterSuccess=1", "[Set2]", "InFile=@/2.csv",
			"InputAfterSuccess=2", "[Set3]", "InFile=@/3.csv", "InputAfterSuccess=3");
		assertEquals(0, r.run("run.ini"));
		// InputAfterSuccess 1 empties the IN file, 2 deletes it, and 3 renames it to "3.csv.0".
		assertEquals(Arrays.asList("A", "1", "2", "3"), r.read("out.csv"));
		assertEquals(0, new File(r.path("1.csv")).length());
		assertTrue(new File(r.path("1.csv")).exists());
		assertFalse(new File(r.path("2.csv")).exists());
		assertFalse(new File(r.path("3.csv")).exists());
		assertEquals(Arrays.asList("A", "3"), r.read("3.csv.0"));
		// a command set has no INFILE to delete: a system error, not success
		r.write("b.ini", "[Global]", "ProtoFile=@/p.txt", "Server=127.0.0.1", "Port=" + BatchRun.sintStartServer(),
			"Userid=276090000000001", "PIN=4711", "[Set1]", "Befehl=RS:TIER/LOM/1", "InputAfterSuccess=2");
		assertEquals(5, r.run("b.ini"));
	}

	@Test
	public void testParms() throws Exception {
		BatchRun r = new BatchRun();
		// The ini mixes the case of section and key names and contains a comment line, spaces
		// around a key and blank lines.
		r.write("p.ini", "[GLOBAL]", "blockmax=7", "Userid=G", "DataLinesSoFar=9", "", "[set1]", "; Kommentar",
			" INFILE = @/in.csv ", "Meldung=BEST", "Befehl=R:%meldung%/%Userid%;%BlockMax%;%x%;%", "Flt_Col_In=1,3", "",
			"[Set2]", "Userid=S", "DataLinesSoFar=4");
		DraveVexParms p = new DraveVexParms(r.path("p.ini"));
		// The shadow value replaces Meldung=BEST of [set1] in every lookup.
		p.setShadowValue("Set1", "meldung", "ZUGANG");
		p.voidReadGlobal();
		p.voidReadSet(1);
		assertEquals(2, p.intThisSetCount);
		assertEquals(7, p.intThisBlockMax);
		assertEquals("G", p.strThisUserid);
		assertNull(p.strThisSetUserid);
		assertEquals(0, p.intThisDataLinesSoFar);
		assertEquals(r.path("in.csv"), p.getFileNameIn());
		assertArrayEquals(new int[] {1, 3}, p.aintThisFlt_Col_In);
		// %meldung% gives ZUGANG from the shadow, %Userid% gives G from [Global] (strGetValue is
		// not limited to set-only keys), %BlockMax% gives 7, and the unknown %x% and the lone %
		// stay.
		assertEquals("R:ZUGANG/G;7;%x%;%", DraveVexHelpers.sstrReplaceConstants(p.strThisBefehl, p));
		p.voidReadSet(2);
		assertEquals("S:4", DraveVexHelpers.sstrReplaceConstants("%userid%:%DataLinesSoFar%", p));
		// written in place or at the end of the section, the override is not
		p.intThisDataLinesSoFar = 5;
		// DataLinesSoFar is added at the end of [set1], before its blank line, and replaced in
		// place in [Set2]; StartSet is added to [GLOBAL]. Meldung stays BEST, and DataLinesSoFar=9
		// in [GLOBAL] is untouched.
		p.voidWriteSet(1, false);
		p.voidWriteSet(2, false);
		p.intThisStartSet = 3;
		p.voidWriteGlobal(true);
		assertEquals(Arrays.asList("[GLOBAL]", "blockmax=7", "Userid=G", "DataLinesSoFar=9", "StartSet=3", "", "[set1]",
			"; Kommentar", " INFILE = " + r.path("in.csv") + " ", "Meldung=BEST", "Befehl=R:%meldung%/%Userid%;%BlockMax%;%x%;%",
			"Flt_Col_In=1,3", "DataLinesSoFar=5", "", "[Set2]", "Userid=S", "DataLinesSoFar=5"), r.read("p.ini"));
	}
}
