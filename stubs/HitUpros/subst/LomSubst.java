// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros.subst;

import java.math.BigInteger;

/** Replaces LOMs (FilterArt 91). */
public class LomSubst extends Substitutor {

	public LomSubst(BigInteger pobjStart, boolean pblnAlpha) {
		super(pobjStart, pblnAlpha);
	}
}
