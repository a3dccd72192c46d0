package com.pelralia.ischarts;

/**
 * This class contains open, closing, and high, low for the bar. An array of these will
 * become the bar charts. An array of these will be the underlying stock data, and
 * it may be aggregated over a period of days, weeks or months.
 */
class QBarData {
    // the time the bar occured, in epoch timestamp format. That is, it is the 
    // elapsed milliseconds since Jan 1 1970.
    protected long m_time_val = 0L;
    // If this bar data represents an aggregate of several bars, this second
    // time value will hold the second time value which represents the range
    // of the aggregation.
    protected long m_time_val2 = 0L;
    /**
     * The open for the day
     */
    protected double m_open = 0.0;
    /**
     * The close for the day
     */
    protected double m_close = 0.0;
    /**
     * The high for the day
     */
    protected double m_high = 0.0;
    /**
     * The low for the day
     */
    protected double m_low = 1000000;
    /**
     * The volume for the day
     */
    protected double m_volume = 0.0;

    QBarData() {
        reset();
    } // end default constructor

    QBarData(long time_val, long time_val2, double open_val, double close_val, double low_val, double high_val, double volume_val) {
        m_time_val = time_val;
        m_time_val2 = time_val2;
        m_open = open_val;
        m_close = close_val;
        m_low = low_val;
        m_high = high_val;
        m_volume = volume_val;
    } // end construct with hlc values

    /**
     * This validate method determines if the object itself is in an
     * internally consistent and valid state. For QBarData, this means that
     * the high is greater or equal to the low, and that the open and close are
     * both between the high and the low.
     * @return True if this object is valid.
     */
    public boolean validate_self() {
        // Comparisons with NaN are false, so any NaN field makes the bar invalid.
        boolean is_valid = m_low <= m_high;
        is_valid = is_valid && (m_high >= m_open);
        is_valid = is_valid && (m_high >= m_close);
        is_valid = is_valid && (m_low <= m_close);
        is_valid = is_valid && (m_low <= m_open);
        return is_valid;
    } // end validate_self

    /**
     * Method called when we want numerical value for time the data
     * occurred.
     * @return The time value as epoch time
     */
    public long get_time_val() {
        return m_time_val;
    } // end get_time_val

    /**
     * Method called when we want second numerical value for time the data
     * occurred. If this bar represents an aggregate of several bars, this
     * will hold the end of the aggregated range.
     * @return The time value as epoch time
     */
    public long get_time_val2() {
        return m_time_val2;
    } // end get_time_val2

    /**
     * Method called when we want numerical value for open
     * @return The Open value for the current bar.
     */
    public double get_open() {
        return m_open;
    } // end get_open

    /**
     * Method called when we want numerical value for close
     * @return The Close value for the current bar.
     */
    public double get_close() {
        return m_close;
    } // end get_close

    /**
     * Method called when we want to get high
     * @return The High.
     */
    public double get_high() {
        return m_high;
    } // end get_high

    /**
     * Method called when we want to get low
     * @return The Low.
     */
    public double get_low() {
        return m_low;
    } // end get_low

    /**
     * Method called when we want to get midpoint (halfway in the range) of
     * the bar.
     * 
     * @return The Mid.
     */
    public double get_midpoint() {
        // Low 10 and high 14 give 12; open and close play no part.
        return (m_low + m_high) / 2.0;
    } // end get_mid

    /**
     * Method called when we want to get volume
     * @return The Volume.
     */
    public double get_volume() {
        return m_volume;
    } // end get_volume    

    /**
     * Sets the time, open, close, low, high and volume back to initial values. Note
     * that this does not reset the second time value.
     */
    private void reset() {
        m_time_val = 0L;
        m_open = 0.0;
        m_close = 0.0;
        m_low = 1000000;
        m_high = 0.0;
        m_volume = 0.0;
    } // end reset

    /*
     * Merge one bar into an existing bar. Typically this bar will be one of hundreds
     * of similar bars. This operation takes the high of highs, the low of lows,
     * and sums the volume. It uses the latest bar's closing value.
     */
    public void merge(QBarData bar) {
        // If the close is 0 (not set), this is a virgin object
        if (m_close == 0.0) {
            // A bar whose real close is 0.0 is also treated as empty, so the next merge overwrites
            // it entirely, open included.
            copy(bar);
        } // end if this object is virgin
        else {
            if (m_low > bar.get_low()) {
                m_low = bar.get_low();
            } // end if found new low

            if (m_high < bar.get_high()) {
                m_high = bar.get_high();
            } // end if found new high

            // Widen the time range to cover both bars
            m_time_val = Math.min(m_time_val, bar.get_time_val());
            // Merging a bar spanning 100..200 into one spanning 50..150 gives 50..200.
            m_time_val2 = Math.max(m_time_val2, bar.get_time_val2());

            m_volume += bar.get_volume();
            // Open keeps the first merged bar's value and close takes the latest, so bars must be
            // merged oldest first for the aggregate to read as one period.
            m_close = bar.m_close;
        } // end if this object already has some aggregated values
    } // end merge

    /**
     * Merging in a single data item. This just updates the close and
     * high and low.
     */
    public void merge(double data) {
        // After reset, low starts at 1000000 and high at 0.0, so the first value sets both;
        // merge(5.0) then merge(7.0) gives low 5, high 7, close 7. Open and volume are left alone.
        if (m_low > data) {
            m_low = data;
        } // end if found new low

        if (m_high < data) {
            m_high = data;
        } // end if found new high

        m_close = data;
    } // end merge

    /*
     * Copy one bar into an existing bar. Typically this bar will be one of hundreds
     * of similar bars.
     */
    public void copy(QBarData bar) {
        // The second time value is copied too, unlike reset, which leaves it.
        m_time_val = bar.get_time_val();
        m_time_val2 = bar.get_time_val2();
        m_open = bar.get_open();
        m_close = bar.get_close();
        m_low = bar.get_low();
        m_high = bar.get_high();
        m_volume = bar.get_volume();
    } // end copy

    @Override
    public String toString() {
        String date_str = QDateParser.date_to_string(m_time_val, "-");
        // Fields come in open, close, low, high, volume order, and the date uses the
        // day-month-name-year form from QDateParser.
        String ret_val = date_str + ", " + m_open + ", " + m_close + ", " + m_low + ", " + m_high + ", " + m_volume;
        return ret_val;
    } // end toString

    public void print() {
        System.out.println("QBar (" + m_time_val + ", " + m_open + ", " + m_close + ", " + m_low + ", " + m_high + ", " + m_volume + ")");
    } // end print

    public void set_all(double value) {
        // Volume and both time values are left unchanged.
        m_low = value;
        m_high = value;
        m_close = value;
        m_open = value;
    } // end set_all

    public String get_format_string() {
        // output data as date,open,close,low,high,volume
        String date_str = QDateParser.date_to_string(m_time_val, "-");
        String ret_val = date_str + "||" + m_open + "||" + m_close + "||" + m_low + "||" + m_high + "||" + m_volume;

        return ret_val;
    } // end get_format_string
} // end QBarData
