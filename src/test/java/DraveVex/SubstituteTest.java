/*
 * Checks the two number-substitution modes: each test writes a one-set run.ini with a FilterArt,
 * its start parameters and a substitution file, then runs it through BatchRun and reads out.csv.
 */
package DraveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SubstituteTest {

	private static BatchRun sobjSetup(String pstrArt, String pstrParms, String... pastrIn) throws Exception {
		BatchRun r = new BatchRun();
		r.write("run.ini", "[Global]", "ProtoFile=@/proto.txt", "[Set1]", "FilterArt=" + pstrArt, "Flt_Col_In=1",
				"FilterParms=" + pstrParms, "FilterFile=@/x.subst", "InFile=@/in.csv", "OutFile=@/out.csv", "LogFile=@/log.txt");
		r.write("in.csv", pastrIn);
		return r;
	}

	@Test
	public void testBnr() throws Exception {
		// Mode 90 gives each new value of column 1 the next number from the start, so A, B, A
		// become …100, …101, …100.
		BatchRun r = sobjSetup("90", "276090000000100", "BNR;X", "A;1", "B;2", "A;3");
		assertEquals(0, r.run("run.ini"));
		assertEquals(Arrays.asList("BNR;X", "276090000000100;1", "276090000000101;2", "276090000000100;3"), r.read("out.csv"));
		// second run: earlier pairs kept, numbering goes on
		r.write("in.csv", "BNR;X", "C;4", "A;5");
		assertEquals(0, r.run("run.ini"));
		assertEquals(Arrays.asList("BNR;X", "276090000000102;4", "276090000000100;5"), r.read("out.csv"));
		// missing start
		assertEquals(2, r.run("run.ini", "Set1/FilterParms=;1"));
		assertTrue(r.text("out.csv").contains("Start-BNR erforderlich"));
	}

	@Test
	public void testLom() throws Exception {
		// Mode 91 counts the same way (L1 gets 7, L2 gets 8) and keeps the quotes around a quoted
		// value.
		BatchRun r = sobjSetup("91", "276000000000007;1", "LOM;N", "L1;a", "\"L2\";b", "L1;c");
		assertEquals(0, r.run("run.ini"));
		assertEquals(Arrays.asList("LOM;N", "DE000000000007;a", "\"DE000000000008\";b", "DE000000000007;c"), r.read("out.csv"));
		// saved state made with alpha does not fit a start without alpha
		assertEquals(2, r.run("run.ini", "Set1/FilterParms=276000000000007"));
		assertTrue(r.text("out.csv").contains("passt nicht zum geladenen"));
	}
}
