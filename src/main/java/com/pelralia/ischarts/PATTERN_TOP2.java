/*
 * Detects a peak bar, or a trough bar when reverse is set, inside a sliding window of m_duration
 * bars that ends at the scanned index of QDataContainer.s_working_list. scanRight is called bar by
 * bar. It finds the window's extreme bar away from both edges and measures the swing to the
 * opposite extreme on each side. It accepts that bar only when the larger swing divided by the
 * smaller is at most m_trigger_ratio. m_top_index and m_prev_top_index carry state between calls,
 * and reset clears both.
 */
package com.pelralia.ischarts;

class PATTERN_TOP2 {

    double m_trigger_ratio;    // a 1 , b .5 , ratio = a / b;
    /**
     * When true, the scan looks for a trough in the lows and measures against the highs on each
     * side; otherwise it looks for a peak.
     */
    boolean m_reverse;
    int m_duration;
    /**
     * Index of the accepted peak or trough, or -1 when there is none.
     */
    int m_top_index;

    /**
     * Value of m_top_index after the previous scanRight call; it is used only to report a change.
     */
    int m_prev_top_index;


    PATTERN_TOP2(int duration, double trigger_ratio, boolean reverse) {
        m_trigger_ratio = trigger_ratio;
        m_reverse = reverse;
        m_duration = duration;
        m_prev_top_index = -1;
        m_top_index = -1;
    }

    public void set_reverse(boolean status) {
        m_reverse = status;
    }

    /**
     * Call this before a new pass; otherwise the first call compares against indexes left over
     * from an earlier pass.
     */
    public void reset() {
        m_top_index = -1;
        m_prev_top_index = -1;
    }

    public  int get_top_index() {
        return m_top_index;
    }

    /**
     * Returns true when the accepted index differs from the previous call's, including a switch to
     * or from -1. Until current_index exceeds m_duration no scan runs, and m_top_index keeps its
     * old value.
     */
    public boolean scanRight(int current_index) {
        boolean top_index_changed = false;

        if (current_index > m_duration) {

            // With current_index 30 and m_duration 20, the window starts at 11.
            int begin_index = (current_index - m_duration) + 1;

            boolean skip = false;

            // If the accepted bar is still inside the window and beyond the current bar's low or
            // high, it is kept without a rescan, so no change is reported.
            if (m_reverse) {
                // check current low is higher than previous bottom,
                // if yes skip scan for bottom
                if (m_top_index != -1 && m_top_index < current_index && m_top_index >= begin_index) {
                    double low1 = QDataContainer.s_working_list[m_top_index].get_low();
                    double low2 = QDataContainer.s_working_list[current_index].get_low();
                    if (low1 < low2) {
                        skip = true;
                    }
                }
            }
            else {
                // check previous top is still higher than current index,
                // if yes skip scan for top
                if (m_top_index != -1 && m_top_index < current_index && m_top_index >= begin_index) {
                    double high1 = QDataContainer.s_working_list[m_top_index].get_high();
                    double high2 = QDataContainer.s_working_list[current_index].get_high();
                    if (high1 > high2) {
                        skip = true;
                    }
                }
            }


            if (skip == false) {
                if (m_reverse) {
                    int min_index = QDataContainer.get_min_working_index(begin_index, current_index);

                    // An extreme at either window edge has no bars on one side to measure a swing
                    // from, so it is rejected.
                    if (min_index != begin_index && min_index != current_index) {
                        int left_max_index = QDataContainer.get_max_working_index(begin_index, min_index);
                        int right_max_index = QDataContainer.get_max_working_index(min_index, current_index);

                        double left_max_val = QDataContainer.s_working_list[left_max_index].get_high();
                        double right_max_val = QDataContainer.s_working_list[right_max_index].get_high();
                        double low_val = QDataContainer.s_working_list[min_index].get_low();

                        double large_diff;
                        double small_diff;

                        // The side with the higher high gives the large swing, so the ratio is at
                        // least 1 when both swings are positive.
                        if (left_max_val > right_max_val) {
                            large_diff = left_max_val - low_val;
                            small_diff = right_max_val - low_val;
                        }
                        else {
                            large_diff = right_max_val - low_val;
                            small_diff = left_max_val - low_val;
                        }

                        // With low 5 and side highs 9 and 7, the ratio is 4 / 2 = 2, which passes
                        // when m_trigger_ratio is 2 or more. A zero small swing gives an infinite
                        // or NaN ratio, which fails the test and clears m_top_index.
                        double ratio = large_diff / small_diff;
                        if (ratio <= m_trigger_ratio) {
                            m_top_index = min_index;
                        } else
                            m_top_index = -1;
                    } else
                        m_top_index = -1;
                }
                else {
                    int max_index = QDataContainer.get_max_working_index(begin_index, current_index);

                    if (max_index != begin_index && max_index != current_index) {
                        int left_min_index = QDataContainer.get_min_working_index(begin_index, max_index);
                        int right_min_index = QDataContainer.get_min_working_index(max_index, current_index);

                        double left_min_val = QDataContainer.s_working_list[left_min_index].get_low();
                        double right_min_val = QDataContainer.s_working_list[right_min_index].get_low();
                        double high_val = QDataContainer.s_working_list[max_index].get_high();

                        double large_diff;
                        double small_diff;

                        // This mirrors the trough case: with high 10, left low 6 and right low 8,
                        // large_diff is 4, small_diff is 2 and the ratio is 2.
                        if (left_min_val < right_min_val) {
                            large_diff = high_val - left_min_val;
                            small_diff = high_val - right_min_val;
                        }
                        else {
                            large_diff = high_val - right_min_val;
                            small_diff = high_val - left_min_val;
                        }

                        double ratio = large_diff / small_diff;
                        if (ratio <= m_trigger_ratio) {
                            m_top_index = max_index;
                        } else
                            m_top_index = -1;
                    } else
                        m_top_index = -1;
                }
            }
        }

        // top index changed?
        if (m_top_index != m_prev_top_index ) {
            top_index_changed = true;
        }

        // update prev_top_index
        m_prev_top_index = m_top_index;
        return  top_index_changed;
    }
}
