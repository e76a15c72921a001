// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Name, time stamp and size of a file that a BLOB column names. */
public class HitHelperFile {

	private final File objFile;

	public HitHelperFile(String pstrPath) throws FileNotFoundException {
		objFile = new File(pstrPath);
		if (!objFile.isFile()) throw new FileNotFoundException(pstrPath);
	}

	public String strGetNAME() {
		return objFile.getName();
	}

	public String strGetTS() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(objFile.lastModified()));
	}

	public long lngGetSIZE() {
		return objFile.length();
	}
}
