// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/** The output columns of a filter: the first line of the pop file names them, ';'-separated. */
public class HitPopListe {

	private final Vector<String> aobjColumns;

	private HitPopListe(Vector<String> paobjColumns) {
		aobjColumns = paobjColumns;
	}

	public static HitPopListe fromPopFile(String pstrPopFile, HitPopListe pobjDefault) throws HitException {
		if (pstrPopFile == null) return pobjDefault;
		try (BufferedReader objReader = new BufferedReader(new FileReader(pstrPopFile))) {
			return new HitPopListe(new CsvTokenizer(objReader.readLine()).aobjGetStringVector());
		} catch (IOException e) {
			throw new HitException(3, "Kann Pop-Datei <" + pstrPopFile + "> nicht lesen: " + e);
		}
	}

	public Vector<String> aobjGetColumns() {
		return aobjColumns;
	}
}
