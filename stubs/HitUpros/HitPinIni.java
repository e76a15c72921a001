// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros;

/** The PIN as the ini file holds it. */
public class HitPinIni {

	private final String strPin;

	public HitPinIni(String pstrPin) {
		strPin = pstrPin;
	}

	public String toString() {
		return strPin;
	}
}
