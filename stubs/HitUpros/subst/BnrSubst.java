// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros.subst;

import java.math.BigDecimal;

/** Replaces BNRs (FilterArt 90). */
public class BnrSubst extends Substitutor {

	public BnrSubst(BigDecimal pobjStart, boolean pblnAlpha) {
		super(pobjStart.toBigIntegerExact(), pblnAlpha);
	}
}
