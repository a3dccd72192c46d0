/*
 * Population statistics over double arrays that divide by n rather than n - 1; an empty array
 * makes the division 0/0 and the result NaN.
 */
package com.pelralia.ischarts;

class UTIL_STATS
{
	public static double getMean(double[] input_data)
	{
		int    length     = input_data.length;
		double ret_val    = 0;
		double accumulate = 0;
		int    i;
		
		for (i=0; i<length; i++)
		{
			accumulate += input_data[i];
		}
		
		ret_val = accumulate/length;
		return ret_val;
	}
	
	/**
	 * Computed as the mean of squares minus the square of the mean, so {1,2,3} gives 14/3 - 4 =
	 * 0.667.
	 */
	public static double getVariance(double[] input_data)
	{
		double mean_val = getMean(input_data);
		int length = input_data.length;
		double ret_val = 0;
		double accumulate = 0;
		int i;		
		
		for (i=0; i<length; i++)
		{
			accumulate += input_data[i]*input_data[i];
		}
		
		ret_val = accumulate/length;
		return ret_val - mean_val*mean_val;
	}
	
	/**
	 * Averages the pairwise products and subtracts the product of the means; for unequal lengths
	 * the products are summed over the shorter length, while each mean still uses its whole array.
	 */
	public static double getCovariance(double[] input_data1, double[] input_data2)
	{
		double mean_val1 = getMean(input_data1);
		double mean_val2 = getMean(input_data2);
		
		int length = input_data1.length;
		int length2 = input_data2.length;
		
		double variance = 0;
		double accumulate = 0;
		int i;
		
		if (length != length2) length = Math.min(length, length2);

		for (i=0; i<length; i++)
		{
			accumulate += input_data1[i]*input_data2[i];
		}
		
		variance = accumulate/length;
		return variance - mean_val1*mean_val2;
	}
	
	/**
	 * Uses a second pass over squared deviations from the mean, then takes the square root of
	 * their average.
	 */
	public static double getSTD(double[] input_data)
	{
		double mean_val = getMean(input_data);
		int length = input_data.length;
		double ret_val = 0;
		double accumulate = 0;
		int i;		
		
		for (i=0; i<length; i++)
		{
			accumulate += (input_data[i] - mean_val)*(input_data[i] - mean_val);
		}
		
		ret_val = accumulate/length;
		
		return Math.sqrt(ret_val);
	}
}
