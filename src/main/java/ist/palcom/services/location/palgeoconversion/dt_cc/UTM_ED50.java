package ist.palcom.services.location.palgeoconversion.dt_cc;

/**
 * Universal Transverse Mercator on the International 1924 (Hayford) ellipsoid of ED50. It takes
 * ED50 coordinates, as DATUM_ED50 gives them.
 */
public class UTM_ED50 extends UTM {

	public UTM_ED50() {
		// Only the ellipsoid changes. Zone rules and projection come from UTM.
		super(DATUM_ED50.A, DATUM_ED50.F);
	}
}
