// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros;

/**
 * Answers the program's version check: this stand-in plays the library of version 49.
 */
public class HitPlausi {

	public static int sintGetPlausiNrForConst(int pintConst) {
		return pintConst == 19629 ? 32767 : 0;
	}
}
