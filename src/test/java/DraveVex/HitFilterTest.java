/*
 * Drives the batch program's local filter modes end to end: each test writes an IN file and a
 * filter file through BatchRun, runs a run.ini whose single set picks a mode by FilterArt, and
 * then checks the exit code and the written files. Files are compared as one string, their lines
 * joined with "|", so one assertEquals covers a whole file.
 */
package DraveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The local filters, run through intDoBatch. */
public class HitFilterTest {

	private final BatchRun r;

	public HitFilterTest() throws IOException {
		r = new BatchRun();
	}

	private int run(String... pastrSet) throws IOException {
		List<String> l = new ArrayList<String>(Arrays.asList("[Global]", "ProtoFile=@/proto.txt", "[Set1]", "Flt_Col_In=1", "Flt_Col_Flt=1",
				"InFile=@/in.csv", "FilterFile=@/flt.csv", "OutFile=@/out.csv", "LogFile=@/log.txt", "GoodFile=@/good.csv", "BadFile=@/bad.csv"));
		l.addAll(Arrays.asList(pastrSet));
		r.write("run.ini", l.toArray(new String[0]));
		return r.run("run.ini");
	}

	private String f(String pstrName) throws IOException {
		return String.join("|", r.read(pstrName));
	}

	@Test
	public void filterByKey() throws IOException {
		r.write("in.csv", "K;V", "1;a", "2;b", "2;c", "4;d");
		r.write("flt.csv", "K;W", "2;x", "3;y", "4;z");
		// FilterArt=2 keeps the IN lines whose key is in the filter file: keys 1,2,2,4 against
		// 2,3,4 give 2;b and 4;d, while the second key-2 line goes to bad.csv with the unmatched
		// 1;a.
		assertEquals(0, run("FilterArt=2"));
		assertEquals("K;V|2;b|4;d", f("out.csv"));
		assertEquals("2;b|4;d", f("good.csv"));
		assertEquals("1;a|2;c", f("bad.csv"));
		run("FilterArt=2", "FilterDistinct=1");
		assertEquals("1;a", f("bad.csv"));
		// Expected out.csv for modes 3 to 7: the matched filter lines, the unmatched IN lines, IN
		// merged with the unmatched filter lines, the same with filter lines replacing matched IN
		// lines, and the lines with no partner on either side.
		String[] astrExp = {"K;W|2;x|4;z", "K;V|1;a|2;c", "K;V|1;a|2;b|2;c|3;y|4;d", "K;W|1;a|2;x|2;c|3;y|4;z", "K;V|1;a|2;c|3;y"};
		for (int i = 3; i <= 7; i++) {
			assertEquals(0, run("FilterArt=" + i));
			assertEquals(astrExp[i - 3], f("out.csv"));
		}
		assertEquals("2;b|4;d", f("bad.csv"));
		r.write("in.csv", "K;V", "9;a", "10;b");
		r.write("flt.csv", "K;W", "10;x");
		assertEquals(0, run("FilterArt=2", "FilterNumeric=1"));
		assertEquals("K;V|10;b", f("out.csv"));
		// Without FilterNumeric the keys compare as text, where "10" comes before "9", so IN
		// counts as unsorted and the run ends with 3.
		assertEquals(3, run("FilterArt=2"));
		assertTrue(r.text("proto.txt").contains("Sortierung in In-Datei"));
		// copying IN alone drops the filter lines, also those after the end of IN
		r.write("in.csv", "K;V", "1;a", "2;b");
		r.write("flt.csv", "K;W", "0;x", "2;y", "3;z");
		assertEquals(0, run("FilterArt=1"));
		assertEquals("K;V|1;a|2;b", f("out.csv"));
		assertEquals(0, run("FilterArt=21"));
		assertEquals("K;V|1;a|2;b", f("out.csv"));
	}

	@Test
	public void joins() throws IOException {
		r.write("in.csv", "K;V", "1;a", "2;b");
		r.write("flt.csv", "K;W", "2;x", "3;y");
		String[] astrExp = {"2;b;2;x", "1;a;;|2;b;2;x", "2;b;2;x|;;3;y", "1;a;;|2;b;2;x|;;3;y"};
		for (int i = 8; i <= 11; i++) {
			// Modes 8 to 11 are inner, left, right and full joins: the two headlines are put side
			// by side and a missing partner becomes two empty fields, as in 1;a;; for key 1.
			assertEquals(0, run("FilterArt=" + i));
			assertEquals("K;V;K;W|" + astrExp[i - 8], f("out.csv"));
		}
		assertEquals("2;b", f("good.csv"));
		assertEquals("1;a", f("bad.csv"));
	}

	@Test
	public void grouping() throws IOException {
		r.write("in.csv", "G;N;T", "a;10;x", "a;9;y", "b;7;z");
		r.write("flt.csv", "Spalte;Funktion", "G;FIRST", "N;SUM", "N;MIN", "N;MAX", "T;FIRST", "T;LAST", "T;COUNT");
		// FilterArt=12 groups by column 1: group a gives SUM 10+9=19, MIN 9, MAX 10, FIRST x, LAST
		// y, COUNT 2, and FIRST and LAST keep the plain column name in the headline.
		assertEquals(0, run("FilterArt=12"));
		assertEquals("G;SUM(N);MIN(N);MAX(N);T;T;COUNT(T)|a;19;9;10;x;y;2|b;7;7;7;z;z;1", f("out.csv"));
		r.write("flt.csv", "Spalte;Funktion", "T;SUM");
		assertEquals(3, run("FilterArt=12"));
		r.write("flt.csv", "Spalte;Funktion", "X;FIRST");
		assertEquals(3, run("FilterArt=12"));
		assertTrue(r.text("proto.txt").contains("Spalte <X> fehlt in der Kopfzeile der In-Datei <" + r.path("in.csv")));
		r.write("in.csv");
		assertEquals(0, run("FilterArt=12"));
		assertEquals("", f("out.csv"));
	}

	@Test
	public void sort() throws IOException {
		r.write("in.csv", "K;V", "3;c", "10;d", "1;a", "3;b");
		r.write("flt.csv", "K;W", "3;x", "1;y");
		assertEquals(0, run("FilterArt=20", "FilterNumeric=1"));
		assertEquals("K;V|1;a|3;c|3;b|10;d", f("out.csv"));
		run("FilterArt=20", "FilterNumeric=1", "FilterDistinct=1");
		assertEquals("K;V|1;a|3;c|10;d", f("out.csv"));
		assertTrue(r.text("proto.txt").contains(" 3 Rows"));
		// Mode 22 rewrites both files sorted as text (1, 10, 3, 3) and keeps the IN lines that
		// meet a filter line; only the first key-3 line gets one.
		assertEquals(0, run("FilterArt=22"));
		assertEquals("K;V|1;a|3;c", f("out.csv"));
		assertEquals("K;V|1;a|10;d|3;c|3;b", f("in.csv"));
		assertEquals("K;W|1;y|3;x", f("flt.csv"));
		assertEquals(0, run("FilterArt=28"));
		assertEquals("K;V;K;W|1;a;1;y|3;c;3;x|3;b;3;x", f("out.csv"));
	}

	@Test
	public void popList() throws IOException {
		r.write("in.csv", "K;V", "1;a", "2;b");
		r.write("flt.csv", "K;W");
		r.write("pop.csv", "V;X;K");
		run("FilterArt=1", "PopFile=@/pop.csv", "OutAppend=1");
		assertEquals(0, run("FilterArt=1", "PopFile=@/pop.csv", "OutAppend=1"));
		assertEquals("V;X;K|a;;1|b;;2|a;;1|b;;2", f("out.csv"));
		r.write("flt.csv", "K;W", "2;x");
		r.write("pop.csv", "W;V");
		run("FilterArt=8", "PopFile=@/pop.csv");
		assertEquals("W;V|x;b", f("out.csv"));
	}
}
