// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Base64 {

	/** The file's bytes in Base64, in one line. */
	public String encodeFile(String pstrPath) throws IOException {
		return java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(pstrPath)));
	}
}
