// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros;

/**
 * An error with a number; DraveVexMain passes the number on as the exit code.
 */
public class HitException extends Exception {

	private final int intNumber;

	public HitException(String pstrText) {
		this(2, pstrText);
	}

	public HitException(int pintNumber, String pstrText) {
		super(pstrText);
		intNumber = pintNumber;
	}

	public int intToNumber() {
		return intNumber;
	}

	public String toString() {
		return "HitException " + intNumber + ": " + getMessage();
	}
}
