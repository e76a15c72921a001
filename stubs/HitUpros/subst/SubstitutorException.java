// Stand-in for the HitUpros library (HitUpros.jar cannot be had), written from its callers.
package HitUpros.subst;

/** A saved Substitutor file that cannot be read. */
public class SubstitutorException extends Exception {

	public SubstitutorException(String pstrText) {
		super(pstrText);
	}
}
