package com.pelralia.ischarts;

/**
 * Axis scale on "nice" numbers (1, 2 or 5 times a power of ten) for the price, indicator and
 * volume ticks: niceMin <= min, niceMax >= max, and the range between them holds about maxTicks
 * ticks of tickSpacing.
 */
class NiceScale
{
	public double niceMin;
	public double niceMax;
	public double tickSpacing;

	NiceScale(double min, double max, int maxTicks)
	{
		// Callers pass min > max when there are no bars: take the pair the other way round.
		if (min > max)
		{
			double tmp = min;
			min = max;
			max = tmp;
		}
		double range = nice(max - min, false);
		// A flat series has no range: scale it on its own size, or on 1 around zero.
		if (range <= 0)
		{
			range = nice(Math.abs(max) > 0 ? Math.abs(max) : 1, false);
		}
		tickSpacing = nice(range / Math.max(1, maxTicks - 1), true);
		niceMin = Math.floor(min / tickSpacing) * tickSpacing;
		niceMax = Math.ceil(max / tickSpacing) * tickSpacing;
		if (niceMax <= niceMin)
		{
			niceMax = niceMin + tickSpacing;
		}
	}

	/**
	 * The nice number near x: rounded to the nearest one when round is set, else the next one up.
	 */
	static double nice(double x, boolean round)
	{
		if (x <= 0 || Double.isNaN(x) || Double.isInfinite(x))
		{
			return 0;
		}
		double exponent = Math.floor(Math.log10(x));
		double fraction = x / Math.pow(10, exponent);
		double nice_fraction;

		if (round)
		{
			if (fraction < 1.5)      nice_fraction = 1;
			else if (fraction < 3)   nice_fraction = 2;
			else if (fraction < 7)   nice_fraction = 5;
			else                     nice_fraction = 10;
		}
		else
		{
			if (fraction <= 1)       nice_fraction = 1;
			else if (fraction <= 2)  nice_fraction = 2;
			else if (fraction <= 5)  nice_fraction = 5;
			else                     nice_fraction = 10;
		}
		return nice_fraction * Math.pow(10, exponent);
	}
}
