package ist.palcom.services.location.palgeoconversion.dt_cc;

/**
 * Transverse Mercator projection of an ellipsoid, by the Krueger series in the third flattening n
 * (terms to n^4, which keeps it to the millimetre within a UTM zone). Angles are in radians.
 */
class TransverseMercator {
	private double k0, falseEasting, falseNorthing, lon0, e, scaledArc, origin;
	private double[] alpha;

	TransverseMercator(double a, double f, double lat0, double lon0, double k0,
			double falseEasting, double falseNorthing) {
		// n is the third flattening. The series below is in its powers up to n^4.
		double n = f / (2 - f), n2 = n * n, n3 = n2 * n, n4 = n3 * n;
		this.k0 = k0;
		this.falseEasting = falseEasting;
		this.falseNorthing = falseNorthing;
		this.lon0 = lon0;
		e = Math.sqrt(f * (2 - f));
		// the radius of the rectifying sphere
		scaledArc = k0 * a / (1 + n) * (1 + n2 / 4 + n4 / 64);
		// alpha[j - 1] is the coefficient of the j-th harmonic in project.
		alpha = new double[] {
				n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180,
				13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440,
				61 * n3 / 240 - 103 * n4 / 140,
				49561 * n4 / 161280 };
		// Must stay the last step, since project reads alpha, e and scaledArc. origin is still 0
		// during this call, so afterwards project(lat0, lon0) gives a northing of exactly
		// falseNorthing.
		origin = project(lat0, lon0)[1] - falseNorthing;
	}

	static double atanh(double x) {
		// Only finite for |x| < 1. At x = 1 the log becomes infinite.
		return 0.5 * Math.log((1 + x) / (1 - x));
	}

	/**
	 * Returns {easting, northing} in metres.
	 */
	double[] project(double lat, double lon) {
		double dlon = lon - lon0;
		// tangent of the conformal latitude
		double t = Math.sinh(atanh(Math.sin(lat)) - e * atanh(e * Math.sin(lat)));
		double xi1 = Math.atan2(t, Math.cos(dlon));
		// eta1 grows without bound as dlon nears 90 degrees, so points far from lon0 do not
		// project.
		double eta1 = atanh(Math.sin(dlon) / Math.sqrt(1 + t * t));
		double xi = xi1, eta = eta1;
		for (int j = 1; j <= alpha.length; j++) {
			xi += alpha[j - 1] * Math.sin(2 * j * xi1) * Math.cosh(2 * j * eta1);
			eta += alpha[j - 1] * Math.cos(2 * j * xi1) * Math.sinh(2 * j * eta1);
		}
		return new double[] {
				falseEasting + scaledArc * eta,
				falseNorthing + scaledArc * xi - origin };
	}
}
