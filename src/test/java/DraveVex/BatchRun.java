package DraveVex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: a temporary folder with the ini and CSV files of one run; "@/" in written text
 * stands for that folder. Files are written and read in the platform charset like the program.
 */
class BatchRun {

	final File dir;

	BatchRun() throws IOException {
		dir = Files.createTempDirectory("dvx").toFile();
	}

	String path(String pstrName) {
		return new File(dir, pstrName).getPath();
	}

	void write(String pstrName, String... pastrLines) throws IOException {
		StringBuilder strb = new StringBuilder();
		for (String strLine : pastrLines) strb.append(strLine.replace("@/", dir.getPath() + File.separator)).append('\n');
		Files.write(new File(dir, pstrName).toPath(), strb.toString().getBytes(Charset.defaultCharset()));
	}

	List<String> read(String pstrName) throws IOException {
		File objFile = new File(dir, pstrName);
		return objFile.exists() ? Files.readAllLines(objFile.toPath(), Charset.defaultCharset()) : new ArrayList<String>();
	}

	String text(String pstrName) throws IOException {
		return String.join("\n", read(pstrName));
	}

	int run(String pstrIni, String... pastrOverrides) {
		List<String> astrArgs = new ArrayList<String>(Arrays.asList(pastrOverrides));
		astrArgs.add(0, path(pstrIni));
		return DraveVexMain.intDoBatch(astrArgs.toArray(new String[0]));
	}

	/** Starts a new in-process HIT server stand-in with its own empty tables; gives its port. */
	static int sintStartServer() throws IOException {
		HitServer.HitServer objServer = new HitServer.HitServer(0, "stubs/hit-users.csv");
		objServer.voidStart();
		return objServer.intGetPort();
	}
}
