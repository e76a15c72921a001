// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros;

public class HitSimpleDTS {

	/** A duration as H:mm:ss, with ,SSS when pblnMillis is true. */
	public static String sstrFormatMilliDifferenz(long plngMillis, boolean pblnMillis) {
		long lngSeconds = plngMillis / 1000;
		String str = String.format("%d:%02d:%02d", lngSeconds / 3600, lngSeconds / 60 % 60, lngSeconds % 60);
		return pblnMillis ? str + String.format(",%03d", plngMillis % 1000) : str;
	}
}
