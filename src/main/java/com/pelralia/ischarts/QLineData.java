package com.pelralia.ischarts;

import java.util.Iterator;
import java.util.Vector;

/*
 * Class representing overlays of trend lines, etc. This data representation will
 * go through the calculations for slope on the line and display it as a real
 * line on the proper chart.
 */
class QLineData {

    public double m_slope = 0.0;
    public double m_intercept = 0.0;
    public int m_style_code = 0;
    public int m_flags = 0;
    public int m_penetrate_index = -1;
    public double m_tail_length = 0.0;
    public double m_head_length = 0.0;
    public double m_tail_amp = 0.0;
    public double m_head_amp = 0.0;
    public double m_average_amplitude;
    public Vector m_point_vec;
    // Bits for m_flags representing style
    public static final int INTRADAY_LINE = 2;
    /**
     * These are distinct bits, so flags combine with | and test independently.
     */
    public static final int TOP_BASED = 1;
    public static final int SELECTED = 4;
    // Set the style by color and linestyle and thickness. High byte is categories
    // of styles. But the first byte is the style number for lines
    public static final int STYLE_LINE_PLAIN_BLACK = 0;
    public static final int STYLE_LINE_PLAIN_WHITE = 1;
    public static final int STYLE_LINE_DASH_WHITE = 2;
    public static final int STYLE_LINE_DOT_WHITE = 3;
    public static final int STYLE_LINE_THICK_BLACK = 4;
    public static final int STYLE_LINE_PLAIN_BLUE = 5;
    public static final int STYLE_LINE_PLAIN_RED = 6;
    public static final int STYLE_LINE_PLAIN_GREEN = 7;
    public static final int STYLE_LINE_PLAIN_YELLOW = 8;
    public static final int STYLE_LINE_PLAIN_PURPLE = 9;
    public static final int STYLE_LINE_PLAIN_GRAY = 10;
    public static final int STYLE_LINE_PLAIN_ORANGE = 11;
    public static final int STYLE_LINE_PLAIN_CYAN = 12;
    public static final int STYLE_LINE_PLAIN_ORANGE2 = 13;
    public static final int STYLE_LINE_PLAIN_ORANGE3 = 14;
    public static final int STYLE_LINE_THICK_BLUE = 15;

    // Set the style for rectangles, etc.
    public static final int STYLE_FIBONACCI = 101;

    // Default ctr, leaves the point list unset
    QLineData() {
    }

    /**
     * Constructor with slope, intercept and average
     * amplitude of the parent overlay.
     */
    QLineData(double slope, double intercept, double aa, int overlay_style, int flags) {
        m_average_amplitude = aa;
        m_slope = slope;
        m_intercept = intercept;
        m_style_code = overlay_style;

        // Adds the top based flag, selected flag, etc. This 
        // is used by graphics to display the line properly
        m_flags = flags;

        // Start with an empty point list
        m_point_vec = new Vector();
    }// end construct by line info

    public void set_flag(int mask) {
        m_flags |= mask;
    }

    public void clear_flag(int mask) {
        m_flags &= ~mask;
    }

    public boolean test_flag(int mask) {
        // True only when every bit in mask is set; a mask of 0 is always true.
        return (m_flags & mask) == mask;
    }

    /**
     * Old constructor versino with boolean topbased ta end, now reimplemented.
     */
    QLineData(double slope, double intercept, double aa, int overlay_style, boolean top_based) {
        // false maps to no flags at all, not just to TOP_BASED being cleared.
        this(slope, intercept, aa, overlay_style, top_based ? TOP_BASED : 0);
    }// end construct by line info

    /**
     * Method which compares this trendline with another to determine if they
     * are the same or not. This overloads rather than overrides equals(Object).
     *
     * @need make more advanced to compare one or more of the points?
     */
    public boolean equals(QLineData line_data) {
        // Only slope and intercept are compared, by exact double equality. Points, style, flags
        // and penetration index are not compared.
        return (m_slope == line_data.getSlope()) && (m_intercept == line_data.getIntercept());
    }// end identical

    /**
     * Ads a point to the list
     */
    public void addPoint(int index) {
        Integer int_obj = new Integer(index);
        m_point_vec.add(int_obj);  // this could be an index
    }// end add point

    /**
    Method which determines if a hit test was on this line
     */
    public boolean hitTest(int x, float y, float envolope) {
        boolean ret_val = false;

        // get the y value based on the slope and intercept
        float target_y = (float) (m_slope * x + m_intercept);

        // test two y values to see if they are close enough
        float diff = Math.abs(y - target_y);

        // within the given hit envolope
        if (diff < envolope) {
            ret_val = true;
        }
        return ret_val;
    }// end hitTest

    /**
     * Getter for slope
     */
    public double getSlope() {
        return m_slope;
    }// end getSlope

    /**
     * Getter for intercept
     */
    public double getIntercept() {
        return m_intercept;
    }// end getIntercept

    /**
     * Getter for average amplitude
     */
    public double getAverageAmplitude() {
        return m_average_amplitude;
    }// getAverageAmplitude

    /**
     * Getter for style code
     */
    public int get_style_code() {
        return m_style_code;
    }// getStyleCode

    /**
     * setter for style code
     */
    public void set_style_code(int code) {
        m_style_code = code;

    }// setStyleCode

    /**
     * Return the index (in the bar data list) of the last point on this
     * line, which is the last element in the vector, or -1 if there is none.
     */
    public int get_last_index() {
        int ret_val = -1;

        if (m_point_vec != null && m_point_vec.size() > 0) {
            Integer int_obj2 = (Integer) m_point_vec.get(m_point_vec.size() - 1);
            ret_val = int_obj2;
        }

        return ret_val;
    }// get_last_index

    /**
     * method which returns the number of points on this line.
     */
    public int getSize() {
        // Throws on a line built by the default constructor, which leaves m_point_vec null.
        // get_first_index and get_last_index return -1 in that case instead.
        return m_point_vec.size();
    }// getSize

    /**
     * Return the index (in the bar data list) of the first instance on this list
     */
    public int get_first_index() {
        int ret_val = -1;

        if (m_point_vec != null && m_point_vec.size() > 0) {
            Integer int_obj2 = (Integer) m_point_vec.get(0);
            ret_val = int_obj2;
        }

        return ret_val;

    }// get_first_index

    /**
     * Return the index (in the bar data list) where price penetrated the line.
     */
    public int get_penetrate_index() {
        return m_penetrate_index;
    }// get_penetrate_index

    public void set_penetrate_index(int pen_index) {
        m_penetrate_index = pen_index;
    }// set_penetrate_index

    /**
     * Get length of the line
     */
    public int getLength() {
        // Assumes the first stored index is not below the last, as getAverageVolume also does:
        // points 12, 9, 5 give 12 - 5 + 1 = 8.
        return get_first_index() - get_last_index() + 1;
    }// getLength

    /**
     * The slope as a percentage
     */
    public double getPercSlope() {
        // This will be the last index of the trend not the first index
        int last_index = get_last_index();
        double ret_val = 0.0;
        // Since this doesnt have access to the container or container list
        // we must make a sanity check for the last index against the shared
        // working list
        if (last_index >= 0 && last_index < QDataContainer.s_working_list.length) {
            QBarData bar = QDataContainer.s_working_list[last_index];
            // Slope per bar as a percentage of the close at the last index: slope 0.5 against a
            // close of 25 gives 2.0. A zero close gives Infinity or NaN.
            ret_val = (getSlope() * 100.0) / (bar.get_close());
        }// is in bounds
        else {
            System.out.println("Error warning!!!!! last index out of range: " + last_index + "Symbol: " + QDataContainer.s_symbol);
        }

        return ret_val;
    }// getPercSlope

    /**
     * Determine the average volume across this channel
     */
    public double getAverageVolume() {
        double cumm_volume = 0.0;

        // Walks from the last index up to the first, so every index between them must lie inside
        // s_working_list.
        for (int i = get_last_index(); i <= get_first_index(); ++i) {
            QBarData bar = QDataContainer.s_working_list[i];
            cumm_volume += bar.get_volume();
        }

        return cumm_volume / getLength();
    }// getAverageVolume

    /*
     * Get stringrep for this data
     */
    @Override
    public String toString() {
        // make line info

        String ret_val = "QLineData " + String.valueOf(m_slope);
        ret_val += "," + String.valueOf(m_intercept);
        ret_val += "," + String.valueOf(m_average_amplitude);

        return ret_val + ", flags: " + m_flags;
    }// end toString()

    public boolean is_top_based() {
        return test_flag(TOP_BASED);
    }// end is_top_based

    /**
     * Return a format string for the user
     */
    public String get_format_string() {


        // Fields follow the "ll" tag in this order: slope, intercept, average amplitude, flags,
        // style code, penetration index, then every point index in stored order.
        String ret_val = "ll||" + String.valueOf(m_slope);
        ret_val += "||" + String.valueOf(m_intercept);
        ret_val += "||" + String.valueOf(m_average_amplitude);

        ret_val += "||" + m_flags;
        ret_val += "||" + String.valueOf(m_style_code);
        ret_val += "||" + String.valueOf(m_penetrate_index);

        if (m_point_vec != null && m_point_vec.size() > 0) {
            Iterator pt_iter = m_point_vec.iterator();

            while (pt_iter.hasNext()) {
                Integer int_obj = (Integer) pt_iter.next();
                ret_val += "||" + String.valueOf(int_obj.intValue());
            }// end whileloop on vector                
        }// end if iterating on points

        return ret_val;
    }// end get_format_string

    /*
     * Offset the indices by the specified amount. A negative counts back in 
     * time, a positive moves forward in time. This is just so if the scale
     * is expanded or compressed, the watermark diagonals (for example) will
     * adjust automatically to stay with the proper data values.
     */
    public void offset_index(int offset) {
        // With slope 2 and intercept 10, bar 5 sits at 20. After offset 3 it is bar 8, and the new
        // intercept 4 gives 2*8+4 = 20. The intercept shifts even when there are no points.
        if (m_point_vec != null && m_point_vec.size() > 0) {
            // Backup the array
            Vector temp_vec = (Vector) (m_point_vec.clone());

            // Clear the original array
            m_point_vec.clear();

            // Iterating the copy is needed because addPoint appends to m_point_vec. Walking the
            // live vector while adding would throw ConcurrentModificationException.
            Iterator pt_iter = temp_vec.iterator();

            while (pt_iter.hasNext()) {
                Integer int_obj = (Integer) pt_iter.next();
                int index = int_obj.intValue() + offset;
                addPoint(index);
            }// end whileloop on vector                            
        }// end if iterating on points

        // The slope is not changed; the intercept is shifted so the line
        // stays on the same bars after the indices move.
        m_intercept -= m_slope * offset;
    }// end offset_index
}// end QLineData
