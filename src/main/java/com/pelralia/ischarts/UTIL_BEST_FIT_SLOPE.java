/*
 * Fits least-squares lines to price bars taken from QDataContainer.s_working_list, with bar
 * indices as x and bar prices as y. The slope is covariance over the variance of x, and the
 * intercept is mean y minus slope times mean x. get_chi then scores the fit. The type constants
 * pick which price each bar supplies as y.
 */
package com.pelralia.ischarts;

import java.util.Iterator;
import java.util.Vector;

class UTIL_BEST_FIT_SLOPE
{
	public final static int TYPE_BOTTOM    = 0;
	public final static int TYPE_TOP       = 1;
	public final static int TYPE_MIDPOINT  = 2;
	public final static int TYPE_TRI_POINT = 3;
	
    /**
     * Slope over the inclusive index range, where each bar gives two points at the same x: its low
     * and its high. A range of fewer than two bars returns 0.
     */
    public static double get_slope(int start_index, int end_index)
    {
    	double ret_val = 0;
    	
    	if (end_index - start_index >= 1)
    	{
    		// each bar contributes two points: its low and its high
    		double [] x_array = new double [(end_index - start_index + 1)*2];
        	double [] y_array = new double [(end_index - start_index + 1)*2];
        	
        	int index = 0, i;
    		for (i=start_index; i<=end_index; i++)
    		{
                QBarData bar = QDataContainer.s_working_list[i];
                
            	x_array[index] = i;
            	x_array[index+1] = i;
            	
                y_array[index] = bar.get_low();
                y_array[index+1] = bar.get_high();
                
    			index += 2;
    		}
    		
    	    // For bars 0 and 1 with lows 10 and 12 and highs 11 and 13, x is {0,0,1,1} and y is
    	    // {10,11,12,13}, so the variance is 0.25 and the covariance is 6.25 - 0.5*11.5 = 0.5,
    	    // giving a slope of 2.
    	    double variance = UTIL_STATS.getVariance(x_array);
    	    double cov_xy   = UTIL_STATS.getCovariance(x_array, y_array);
    	    ret_val = cov_xy/variance;
    	}
    	
        return ret_val;
    }
    
    /**
     * The vector holds Integer bar indices. If every index is the same, the variance of x is 0 and
     * the division yields NaN or infinity.
     */
    public static double get_slope(Vector index_vec, int type)
    { 
        double[] x_array = new double [index_vec.size()];
        double[] y_array = new double [index_vec.size()];
        
        int i = 0, index;
        
        Iterator index_iter = index_vec.iterator();
        while (index_iter.hasNext())
        {
        	index = (Integer) index_iter.next();
            QBarData bar = QDataContainer.s_working_list[index];
            
            x_array[i] = index;
            
            // A type other than the four constants leaves y at 0 for that bar.
            if (type == TYPE_BOTTOM)
            {
            	y_array[i] = bar.get_low();
            }
            else if (type == TYPE_TOP)
            {
            	y_array[i] = bar.get_high();
            }
            else if (type == TYPE_TRI_POINT)
            {
            	y_array[i] = (bar.get_high() + bar.get_low() + bar.get_close())/3.0;
            }
            else if (type == TYPE_MIDPOINT)
            {
            	y_array[i] = (bar.get_high() + bar.get_low())/2.0;
            }
                        
            i++;
        }
        
	    double variance = UTIL_STATS.getVariance(x_array);
	    double cov_xy   = UTIL_STATS.getCovariance(x_array, y_array);
        
        return (cov_xy/variance);
    }
    
    /**
     * Rebuilds the same x and y arrays as get_slope, so the slope passed in should come from the
     * same vector and type for the line to pass through the means.
     */
    public static double get_intercept(Vector index_vec, int type, double slope)
    {
        double[] x_array = new double [index_vec.size()];
        double[] y_array = new double [index_vec.size()];
        
        int i = 0, index;
        
        Iterator index_iter = index_vec.iterator();
        while (index_iter.hasNext())
        {
        	index = (Integer) index_iter.next();
            QBarData bar = QDataContainer.s_working_list[index];
            
            x_array[i] = index;
            
            if (type == TYPE_BOTTOM)
            {
            	y_array[i] = bar.get_low();
            }
            else if (type == TYPE_TOP)
            {
            	y_array[i] = bar.get_high();
            }
            else if (type == TYPE_TRI_POINT)
            {
            	y_array[i] = (bar.get_high() + bar.get_low() + bar.get_close())/3.0;
            }
            else if (type == TYPE_MIDPOINT)
            {
            	y_array[i] = (bar.get_high() + bar.get_low())/2.0;
            }            
            i++;
        }
        
        double y_bar_avg = UTIL_STATS.getMean(y_array);
        double x_bar_avg = UTIL_STATS.getMean(x_array);
        
        return (y_bar_avg - (x_bar_avg*slope));
    }
    
    /**
     * Returns the root mean square of each point's deviation from the line, taken relative to the
     * projected value rather than in price units.
     */
    public static double get_chi(Vector index_vec, int type, double slope, double intercept)
    {
    	double ret_val = 0;
    	int count = 0;
    	    	
    	double y = 0;
    	
    	Iterator index_iter = index_vec.iterator(); 
    	while (index_iter.hasNext())
    	{
    		int index = (Integer) index_iter.next();
            QBarData bar = QDataContainer.s_working_list[index];
	        
            if (type == TYPE_BOTTOM)
            {
            	y = bar.get_low();
            }
            else if (type == TYPE_TOP)
            {
            	y = bar.get_high();
            }
            else if (type == TYPE_TRI_POINT)
            {
            	y = (bar.get_high() + bar.get_low() + bar.get_close())/3.0;
            }
            else if (type == TYPE_MIDPOINT)
            {
            	y = (bar.get_high() + bar.get_low())/2.0;
            }
            
    		double projected_val = (double)index*slope + intercept;
    		// For example, a projected value of 100 with an actual price of 98 gives 0.02, which
    		// adds 0.0004 to the sum.
    		double perc_diff = (projected_val - y)/projected_val;
    		ret_val += perc_diff*perc_diff;
    		
    		count++;
    	}
    	    	
    	// With an empty vector, count is 0 and the result is NaN.
    	return Math.sqrt(ret_val/count);
    }
}
