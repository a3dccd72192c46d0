/*
 * Computes technical indicators and chart overlays bar by bar from the bar arrays held statically
 * in QDataContainer (the price list or the compressed list). Once the periods are set, reset and
 * init_arrays size the working queues, and scanRight is then called for each bar index in turn.
 * Each call updates running sums, Wilder and exponential averages and fixed-length shift queues,
 * and the getters read the latest values afterwards. Many fields are shared between indicators,
 * chosen by m_indicator_id and the overlay types in Singleton, so m_rsi_val, the byte counters and
 * the pDM, nDM, TR and DX arrays mean different things per indicator. The *_future_val and
 * *_future_price methods start from the last bar of QDataContainer.s_price_list and project an
 * indicator value for a given price, or a price for a given value.
 */
package com.pelralia.ischarts;

import java.nio.ByteBuffer;

// TODO: Sticking with double arrays for now in the interest of time instead of Queue<Double> or linked-lists. Optimize later if necessary.
class Indicator_Engine
{

    /**
     * Periods for up to seven price overlay slots, indexed by slot, where a period of 0 disables
     * the slot. In scanRight, slot 5 averages volume instead of close, slots 3 and 4 supply the
     * EMAs used by MACD and PPO, and slot 6 supplies the SMA used by Bollinger bandwidth.
     */
    public int []m_overlay_periods = {0,0,0,0,0,0,0};
    public int []m_overlay_offsets = {0,0,0,0,0,0,0};
    /**
     * Running sum of each slot's input over its window. Until a slot has seen a full period of
     * bars, it holds the sum of every value so far.
     */
    public double []m_totals = {0,0,0,0,0,0,0};
    /**
     * Previous EMA per slot. A negative value means no EMA has been established, and getOverlayVal
     * then returns the SMA from m_totals instead.
     */
    public double []m_prev_ema_array = {-1,-1,-1,-1,-1,-1,-1};
    /**
     * Latest EMA per slot. It is seeded with the SMA on the bar where the window first fills, and
     * -1 means it has not been seeded yet.
     */
    public double []m_ema_val_array = {-1,-1,-1,-1,-1,-1,-1};

    /**
     * Periods of up to two moving averages taken over this indicator's own output values rather
     * than prices; calculate_indicator_overlay uses them, and a period of 0 disables the average.
     */
    public int []m_indicator_overlay_periods = {0,0};
    public int []m_indicator_overlay_offsets = {0,0};
    /**
     * Number of filled entries in each array of m_indicator_overlay_arrays. It rises to the period
     * and then stays there as the queue shifts.
     */
    public int []m_indicator_overlay_index = {0,0};
    public double [][]m_indicator_overlay_arrays = {null,null};

    /**
     * The -99999 sentinel marks that the EMA over the indicator output has not yet been seeded
     * from the first full-window SMA.
     */
    public double []m_prev_indicator_ema_array = {-99999,-99999};
    public double []m_indicator_ema_val_array = {-1,-1};
    public double []m_indicator_sma_val_array = {-1,-1};

    /**
     * Main lookback length. It is the window for RSI, CCI, MFI, ROC, Aroon, ADX/ATR and the
     * sentiment sums, the longest Ultimate window, the MACD/PPO signal length, and the divisor in
     * getVolatility.
     */
    public int m_indicator_period = 14;

    /**
     * For RSI these are Wilder averages of gains and losses. DeMark reuses them for the highest
     * high of a buy setup and the lowest low of a sell setup, and Chaikin uses them for its fast
     * and slow EMAs.
     */
    private double m_average_ups = 0;
    private double m_average_downs = 0;
    /**
     * Values from before the latest update: RSI uses them to project future values, DeMark stores
     * the countdown's highest high and lowest low here, and Chaikin keeps the previous EMAs here.
     */
    private double m_prev_average_ups = 0;
    private double m_prev_average_downs = 0;

    /**
     * Shared output slot read by many getters. It holds RSI, CCI, MFI, ROC, Ultimate, Bollinger
     * bandwidth, stochastic %D, Chaikin or the DeMark stop-loss target, depending on
     * m_indicator_id; -1 means no value yet.
     */
    private double m_rsi_val = -1;
    /**
     * Index of the bar last passed to scanRight. Aroon, getSTDVal, getOverlayVal and
     * getProjectionChange measure from it.
     */
    private int m_curr_index = -1;
    /**
     * Sum of high minus low over every bar scanned since reset. It is never trimmed to a window.
     */
    public double m_total_range = 0;

    /**
     * Number of scanRight calls since reset. Each warm-up test compares it against a period.
     */
    private int m_counter = 0;

    /**
     * Wilder smoothing length and queue capacity for the ATR shared by Keltner bands and
     * SuperTrend.
     */
    public int m_keltner_ATR_period = 10;

    public int m_Tenkan_period = 9;
    public int m_Kijun_period = 26;
    public int m_SenkouB_period = 52;

    /**
     * Lookback for the Donchian lower band; the upper band uses the Donchian overlay slot's own
     * period.
     */
    public int m_donchian_period2 = 20;
    public double m_donchian_upper = -1;
    public double m_donchian_lower = -1;

    /**
     * Latest Ichimoku lines: conversion and base midpoints, and the close read m_Kijun_period bars
     * ahead of the current bar.
     */
    public double m_Tenkan_sen = 0;
    public double m_Kijun_sen = 0;
    public double m_Chikou_sen = 0;
    /**
     * Fill counts of the Senkou A and Senkou B queues. The spans become readable only once each
     * count reaches its queue capacity.
     */
    public int m_SenkouA_count = 0;
    public int m_SenkouB_count = 0;

    /**
     * Delay queues for the two Senkou spans, sized m_Kijun_period and m_SenkouB_period by
     * init_arrays, with the oldest value at index 0.
     */
    private double []m_SenkouA_array = null;
    private double []m_SenkouB_array = null;

    /**
     * m_macd_line holds the MACD or PPO line, or 3×ATR for DeMark. m_macd_total seeds the signal
     * line or holds the rolling sentiment and breakout sums. m_signal_line holds the signal line
     * or the OBV and ADL running totals.
     */
    private double m_macd_line = 0;
    private double m_macd_total = 0;
    private double m_signal_line = 0;
    private double m_prev_signal_line = 0;

    /**
     * DeMark setup and countdown counts, capped at 127 so the signed byte never wraps. Other
     * indicators borrow these bytes as queue fill counts and window lengths (see the shiftQueue
     * helpers), so such windows cannot exceed 127.
     */
    public byte m_buy_setup_count = 0;
    public byte m_buy_countdown_count = 0;

    private byte m_sell_setup_count = 0;
    private byte m_sell_countdown_count = 0;

    private byte m_current_buy_countdown = 0;
    private byte m_current_sell_countdown = 0;

    /**
     * Highest high of the last completed buy setup and lowest low of the last completed sell
     * setup. A countdown is cancelled if price breaks past them.
     */
    private double m_saved_setup_max = 0;
    private double m_saved_setup_min = 0;
    /**
     * DeMark perfection bit flags: 1 for a perfected buy setup, 2 for a perfected sell setup, and
     * 4 for a countdown perfected at bar 13.
     */
    private byte m_perfections = 0;

    /**
     * DeMark stores the bar index of the countdown's lowest low (min) and highest high (max) here.
     * Aroon stores the index of the window's low and high. -1 means none.
     */
    private int m_countdown_min_index = -1;
    private int m_countdown_max_index = -1;

    /**
     * Fill count of m_TR_array when it serves as the DeMark ATR queue.
     */
    private int m_array_index = 0;

    /**
     * Wilder smoothing length and queue capacity for the DeMark ATR. It is 150 bars here and is
     * not changed by reset.
     */
    private int m_ATR_lookback_period = 150;

    /**
     * Working queues reused per indicator. pDM holds +DM, CCI typical price, MFI money flow, %K,
     * or Chaikin fast seed values. nDM holds -DM, %D inputs or Chaikin slow seed values. TR holds
     * ATR or Ultimate true range. DX holds smoothed DX or Ultimate buying pressure.
     */
    private double []m_pDM_array = null;
    private double []m_nDM_array = null;
    private double []m_TR_array = null;
    private double []m_DX_array = null;

    /**
     * ATR queue for Keltner and SuperTrend, filled up to m_keltner_ATR_period entries counted by
     * m_keltner_TR_index.
     */
    private double []m_TR_array2 = null;
    private int m_keltner_TR_index = 0;

    /**
     * Parabolic SAR acceleration cap and step. The step also serves as SuperTrend's ATR
     * multiplier.
     */
    public float m_max_AF = 0.2f;
    public float m_inc_AF = 0.02f;
    /**
     * SuperTrend direction. reset does not change it, so it carries across resets.
     */
    public boolean supertrend_up = true;
    public boolean SAR_trend_up = true;
    /**
     * Field initializers run in declaration order, so this reads the already-set float step.
     * Widened to double, that step is not exactly 0.02.
     */
    public double m_SAR_AF = m_inc_AF;
    /**
     * For the SAR this is the extreme point, with -1 meaning not started. SuperTrend also stores
     * its final lower band in m_SAR_EP and its final upper band in m_SAR_AF between bars.
     */
    public double m_SAR_EP = -1;
    public double m_SAR = -1;
    public double m_prev_SAR = -1;
    public double m_mcginley = -1;
    public double m_supertrend = -1;

    /**
     * Selects which indicator branch runs. It is tested through the Singleton is_*_indicator_x
     * predicates.
     */
    public int m_indicator_id = 0;

    /**
     * The id is set before reset because init_arrays, which reset calls, chooses which arrays to
     * allocate by this id.
     */
    Indicator_Engine(int id) {

        m_indicator_id = id;
        reset();

    }

    /**
     * Clears running state and sets the overlay periods back to 0 before calling init_arrays. As a
     * result, no indicator-overlay arrays are allocated here; the periods must be set and
     * init_arrays called again for them.
     */
    public void reset() {

        m_total_range = 0;

        m_average_ups = 0;
        m_average_downs = 0;

        m_rsi_val = -1;
        m_curr_index = -1;
        m_counter = 0;

        m_macd_line = 0;
        m_macd_total = 0;
        m_signal_line = 0;
        m_prev_signal_line = 0;
        m_overlay_offsets = new int[] {0,0,0,0,0,0,0};
        m_overlay_periods = new int[] {0,0,0,0,0,0,0};
        m_totals = new double[] {0,0,0,0,0,0,0};
        m_prev_ema_array = new double[] {-1,-1,-1,-1,-1,-1,-1};
        m_ema_val_array = new double[] {-1,-1,-1,-1,-1,-1,-1};
        m_array_index = 0;

        m_indicator_overlay_offsets = new int[] {0,0};
        m_indicator_overlay_periods = new int[] {0,0};
        m_indicator_overlay_index = new int[] {0,0};
        m_prev_indicator_ema_array = new double[] {-99999,-99999};
        m_indicator_ema_val_array = new double[] {-1,-1};
        m_indicator_sma_val_array = new double[] {-1,-1};

        m_buy_setup_count = 0;
        m_buy_countdown_count = 0;
        m_sell_setup_count = 0;
        m_sell_countdown_count = 0;

        m_current_sell_countdown = 0;
        m_current_buy_countdown = 0;

        m_saved_setup_max = 0;
        m_saved_setup_min = 0;
        m_perfections = 0;

        // -1 means no countdown extreme and no Aroon index has been recorded.
        m_countdown_max_index = m_countdown_min_index = -1;

        m_max_AF = 0.2f;
        m_inc_AF = 0.02f;
        SAR_trend_up = true;
        m_SAR_AF = m_inc_AF;
        m_SAR_EP = -1;
        m_SAR = -1;
        m_prev_SAR = -1;
        m_supertrend = -1;
        m_mcginley = -1;

        m_keltner_TR_index = 0;

        // The Ichimoku periods go back to 9, 26 and 52, while m_indicator_period,
        // m_keltner_ATR_period and m_donchian_period2 keep their current values.
        m_Tenkan_period = 9;
        m_Kijun_period = 26;
        m_SenkouB_period = 52;

        m_Tenkan_sen = 0;
        m_Kijun_sen = 0;
        m_Chikou_sen = 0;
        m_SenkouA_count = 0;
        m_SenkouB_count = 0;

        init_arrays();

    }

    /**
     * Allocates zero-filled queues sized from the current periods. It must run after the periods
     * are set and before scanRight, because the shiftQueue helpers write into these arrays by
     * index.
     */
    public void init_arrays() {

        Singleton s = Singleton.getInstance();
        int ichimoku_index = -1;
        int keltner_index = -1;
        int supertrend_index = -1;

        // Finds which overlay slots hold Ichimoku, Keltner or SuperTrend types. If a type appears
        // in more than one slot, the last slot wins.
        for (int i = 0; i < m_overlay_periods.length; i++) {

            if (i < Singleton.m_overlay_types.length) {

                int overlay_type = Singleton.m_overlay_types[i];
                if (s.is_keltner_band(overlay_type))
                    keltner_index = i;
                if (s.is_SuperTrend(overlay_type))
                    supertrend_index = i;
                if (s.is_ichimoku_cloud(overlay_type) ||
                        s.is_full_ichimoku(overlay_type))
                    ichimoku_index = i;

            }

        }

        if (ichimoku_index >= 0) {

            m_SenkouA_array = new double[m_Kijun_period];
            m_SenkouB_array = new double[m_SenkouB_period];
            for (int i = 0; i < m_Kijun_period; i++)
                m_SenkouA_array[i] = 0;
            for (int i = 0; i < m_SenkouB_period; i++)
                m_SenkouB_array[i] = 0;

        }

        // Keltner and SuperTrend share one ATR queue, so either one present allocates it.
        if (keltner_index >= 0 || supertrend_index >= 0) {
            // TODO: Don't recreate m_TR_array2 if already exists and correct size.
            m_TR_array2 = new double[m_keltner_ATR_period];
            for (int i = 0; i < m_keltner_ATR_period; i++)
                m_TR_array2[i] = 0;
        }

        // Init Indicator MA-related arrays
        for (int i = 0; i < m_indicator_overlay_periods.length; i++) {

            // Each output average gets a queue exactly as long as its period. Disabled averages
            // (period 0) keep whatever array they had before.
            if (m_indicator_overlay_periods[i] > 0) {

                m_indicator_overlay_arrays[i] = new double[m_indicator_overlay_periods[i]];
                for (int j = 0; j < m_indicator_overlay_periods[i]; j++)
                    m_indicator_overlay_arrays[i][j] = 0;

            }

        }

        // ADX and ATR need all four queues of m_indicator_period entries: +DM, -DM, smoothed ATR
        // and smoothed DX.
        if (s.is_ADX_indicator_x(m_indicator_id) ||
                s.is_ATR_indicator_x(m_indicator_id)) {

            // TODO: Don't recreate m_pDM_array if already exists and is correct size.
            m_pDM_array = new double[m_indicator_period];
            for (int i = 0; i < m_indicator_period; i++)
                m_pDM_array[i] = 0;
            m_nDM_array = new double[m_indicator_period];
            for (int i = 0; i < m_indicator_period; i++)
                m_nDM_array[i] = 0;
            m_TR_array = new double[m_indicator_period];
            for (int i = 0; i < m_indicator_period; i++)
                m_TR_array[i] = 0;
            m_DX_array = new double[m_indicator_period];
            for (int i = 0; i < m_indicator_period; i++)
                m_DX_array[i] = 0;

        } else if (s.is_demark_indicator_x(m_indicator_id)) {
            // DeMark uses only the TR queue, sized by the 150-bar ATR lookback.
            m_TR_array = new double[m_ATR_lookback_period];
            for (int i = 0; i < m_ATR_lookback_period; i++)
                m_TR_array[i] = 0;
        } else if (s.is_slow_stochastic_indicator_x(m_indicator_id) ||
                s.is_fast_stochastic_indicator_x(m_indicator_id) ||
                s.is_full_stochastic_indicator_x(m_indicator_id) ||
                s.is_WilliamR_indicator_x(m_indicator_id) ||
                s.is_Chaikin_indicator_x(m_indicator_id)) {

            // For these indicators the K and D window lengths are read from m_buy_setup_count and
            // m_buy_countdown_count. Fast stochastic skips the K queue because it feeds raw %K
            // straight into the D queue.
            if (!s.is_fast_stochastic_indicator_x(m_indicator_id)) {
                // TODO: Don't recreate m_pDM_array if already exists and is correct size.
                m_pDM_array = new double[m_buy_setup_count];
                for (int i = 0; i < m_buy_setup_count; i++)
                    m_pDM_array[i] = 0;
            }
            // TODO: Don't recreate m_nDM_array if already exists or is correct size.
            m_nDM_array = new double[m_buy_countdown_count];
            for (int i = 0; i < m_buy_countdown_count; i++)
                m_nDM_array[i] = 0;
        } else if (s.is_Ultimate_indicator_x(m_indicator_id)) {

            // TODO: Don't recreate m_TR_array if already exists and is correct size.
            m_TR_array = new double[m_indicator_period];
            for (int i = 0; i < m_indicator_period; i++)
                m_TR_array[i] = 0;
            // TODO: Don't recreate m_DX_array if already exists and is correct size.
            m_DX_array = new double[m_indicator_period];
            for (int i = 0; i < m_indicator_period; i++)
                m_DX_array[i] = 0;

        } else if (s.is_MFI_indicator_x(m_indicator_id) ||
                s.is_CCI_indicator_x(m_indicator_id)) {
            // TODO: Don't recreate m_pDM_array if already exists and is correct size.
            m_pDM_array = new double[m_indicator_period];
            for (int i = 0; i < m_indicator_period; i++)
                m_pDM_array[i] = 0;

        }

    }

    /**
     * Maintains an SMA and an EMA over the indicator's own output values for each enabled output
     * average. It does anything only when m_indicator_id is 0.
     */
    public void calculate_indicator_overlay(double indicator_val) {

        if (m_indicator_id == 0) {

            for (int i = 0; i < m_indicator_overlay_periods.length; i++) {

                if (m_indicator_overlay_periods[i] > 0) {

                    // The value is queued first, so the SMA below already includes it.
                    shiftQueue_indicator_overlay(indicator_val, i);
                    // The averages start only once the queue holds a full period. For example,
                    // with period 3 the values 10, 20, 30 give an SMA of 20.
                    if (m_indicator_overlay_periods[i] == m_indicator_overlay_index[i]) {

                        double total = 0;
                        for (int j = 0; j < m_indicator_overlay_periods[i]; j++)
                            total += m_indicator_overlay_arrays[i][j];
                        m_indicator_sma_val_array[i] = total / m_indicator_overlay_periods[i];

                        // On the first full window the EMA is seeded with the SMA. In the example
                        // above it starts at 20.
                        if (m_prev_indicator_ema_array[i] == -99999) {

                            m_prev_indicator_ema_array[i] = m_indicator_sma_val_array[i];
                            m_indicator_ema_val_array[i] = m_prev_indicator_ema_array[i];

                        } else {

                            // The usual EMA weight 2/(N+1) is applied. For period 3 the weight is
                            // 0.5, so the next value 40 moves an EMA of 20 to 30.
                            double multiplier = 2.0 / (double) (m_indicator_overlay_periods[i] + 1);
                            m_indicator_ema_val_array[i] = ((indicator_val - m_prev_indicator_ema_array[i]) * multiplier) + m_prev_indicator_ema_array[i];
                            m_prev_indicator_ema_array[i] = m_indicator_ema_val_array[i];

                        }

                    }

                }

            }

        }

    }

    // maybe this function should take a data slice param so we can feed an RSI only a very
    // limited set of data to provide tick-by-tick analysis
    public void scanRight(int i, boolean use_compressed) {

        // Processes one bar at index i, either from the compressed list or from the price list.
        // Indexes such as i - period and i - 1 assume calls started at 0 and advance by one, with
        // m_counter equal to the number of earlier calls.
        Singleton s = Singleton.getInstance();
        QBarData bar = null;
        QBarData prev_bar = null;
        QBarData []last_bars = {null,null,null,null,null,null,null};
        // Recorded before any branch runs so that getters and getSTDVal measure from this bar.
        m_curr_index = i;

        if (use_compressed) {

            // If i is past the end of the list, bar stays null and most branches skip their work,
            // but m_counter still advances at the end.
            if (i < QDataContainer.s_compressed_list.length) {

                bar = QDataContainer.s_compressed_list[i];

                for (int j = 0; j < m_overlay_periods.length; j++) {

                    int overlay_period = m_overlay_periods[j];
                    // The bar that leaves each slot's window is looked up only once m_counter has
                    // reached the period. Before that, i - period would be negative.
                    if (overlay_period > 0 && m_counter >= overlay_period)
                        last_bars[j] = QDataContainer.s_compressed_list[i - overlay_period];

                }

            }

        } else {

            if (i < QDataContainer.s_price_list.length) {

                bar = QDataContainer.s_price_list[i];

                for (int j = 0; j < m_overlay_periods.length; j++) {

                    int overlay_period = m_overlay_periods[j];
                    if (overlay_period > 0 && m_counter >= overlay_period)
                        last_bars[j] = QDataContainer.s_price_list[i - overlay_period];

                }

            }

        }

        int donchian_index = -1;
        int SAR_index = -1;
        int keltner_index = -1;
        int ichimoku_index = -1;
        int supertrend_index = -1;

        // Records the slots holding special overlay types, then updates the moving average of
        // every enabled slot.
        for (int j = 0; j < m_overlay_periods.length; j++) {

            int overlay_type = -1;
            if (j < Singleton.m_overlay_types.length) {

                overlay_type = Singleton.m_overlay_types[j];
                if (s.is_parabolic_SAR(overlay_type))
                    SAR_index = j;
                if (s.is_keltner_band(overlay_type))
                    keltner_index = j;
                if (s.is_SuperTrend(overlay_type))
                    supertrend_index = j;
                if (s.is_ichimoku_cloud(overlay_type) ||
                        s.is_full_ichimoku(overlay_type))
                    ichimoku_index = j;
                if (s.is_donchian_channel(overlay_type))
                    donchian_index = j;

            }

            int overlay_period = m_overlay_periods[j];
            if (overlay_period > 0) {

                if (bar != null) { // If we have current data to operate on...

                    // McGinley Dynamic:
                    if (s.is_McGinley_Dynamic(overlay_type)) {

                        // The McGinley dynamic is seeded with the first close and then moves by (C
                        // - M) / (N × (C/M)^4). For example, with N = 10, M = 100 and C = 110 the
                        // divisor is 14.641, giving about 100.683.
                        if (m_mcginley < 0)
                            m_mcginley = bar.get_close();
                        else if (m_mcginley > 0)
                            m_mcginley += (bar.get_close() - m_mcginley) / (overlay_period * (Math.pow((bar.get_close() / m_mcginley), 4)));

                    } else {

                        // Plain SMA/EMA slots. Slot 5 averages volume instead of the close.
                        double last_day_val = 0;
                        double today_val = bar.get_close();
                        if (j == 5)
                            today_val = bar.get_volume();
                        // With period 3, the first value to leave the window does so on the fourth
                        // call (m_counter 3), when the close from three bars back is subtracted.
                        if (m_counter >= overlay_period) {

                            if (j == 5) {

                                last_day_val = last_bars[j].get_volume();

                            } else {

                                last_day_val = last_bars[j].get_close();

                            }

                        }

                        // Adding before subtracting keeps m_totals at exactly N values once the
                        // window is full. After indices 0, 1 and 2 with period 3, it holds three
                        // closes.
                        m_totals[j] += today_val;

                        if (m_counter >= overlay_period) {

                            // The latest EMA becomes the previous one only when both values are
                            // non-negative, that is, once an EMA has been established.
                            if (m_prev_ema_array[j] >= 0 && m_ema_val_array[j] >= 0)
                                m_prev_ema_array[j] = m_ema_val_array[j];

                            m_totals[j] -= last_day_val;
                            double sma_val = m_totals[j] / overlay_period;
                            // The first bar with a full window seeds the EMA with the SMA.
                            if (m_counter == overlay_period) {

                                m_ema_val_array[j] = sma_val;

                            } else if (m_prev_ema_array[j] > 0) {

                                // For N = 9 the weight is 0.2, so a close of 110 against a
                                // previous EMA of 100 gives 102.
                                double multiplier = 2.0 / (double) (overlay_period + 1);
                                m_ema_val_array[j] = ((today_val - m_prev_ema_array[j]) * multiplier) + m_prev_ema_array[j];
                            }

                        }

                    }

                }

            }

        }

        // The SAR needs the two bars before the current one, so it starts at i = 2.
        if (SAR_index >= 0 && i > 1) {

            QBarData two_earlier_bar = null;
            if (use_compressed) {

                if (i < (QDataContainer.s_compressed_list.length + 1)) {
                    prev_bar = QDataContainer.s_compressed_list[i - 1];
                    two_earlier_bar = QDataContainer.s_compressed_list[i - 2];
                }

            } else {
                if (i < (QDataContainer.s_price_list.length + 1)) {
                    prev_bar = QDataContainer.s_price_list[i - 1];
                    two_earlier_bar = QDataContainer.s_price_list[i - 2];
                }
            }

            if (bar != null && prev_bar != null && two_earlier_bar != null) {
                // A negative previous SAR means this is the first SAR bar. It is seeded from the
                // prior bar, with the SAR at its low in an uptrend and the extreme at its high.
                // For example, with SAR 100, EP 110 and AF 0.02 the next value is 100.2.
                if (SAR_trend_up) {

                    if (m_prev_SAR < 0) {
                        // initialize with prev_bar low since this is an uptrend
                        m_prev_SAR = prev_bar.get_low();
                        m_SAR_EP = prev_bar.get_high();
                        m_SAR_AF = m_inc_AF;
                    }

                    // uptrend
                    m_SAR = m_prev_SAR + (m_SAR_AF * (m_SAR_EP - m_prev_SAR));
                    // In an uptrend the SAR may not rise above the lows of the previous two bars.
                    m_SAR = Math.min(m_SAR, prev_bar.get_low());
                    m_SAR = Math.min(m_SAR, two_earlier_bar.get_low());

                    // If the current low pierces the SAR, the trend flips. The SAR jumps to the
                    // old extreme point, the extreme restarts at this low, and the acceleration
                    // factor goes back to the step.
                    if (m_SAR > bar.get_low()) { // Trend reverses!!!

                        SAR_trend_up = false;
                        m_SAR = m_SAR_EP;
                        m_SAR_EP = bar.get_low();
                        m_SAR_AF = m_inc_AF;

                    } else if (bar.get_high() > m_SAR_EP) {

                        // A new high moves the extreme and raises the acceleration by the step up
                        // to the cap. With 0.02 and 0.2 that is 0.02, 0.04, and so on, reaching
                        // 0.2 after nine increments.
                        m_SAR_EP = bar.get_high();
                        m_SAR_AF += (double) m_inc_AF;
                        if (m_SAR_AF > m_max_AF)
                            m_SAR_AF = m_max_AF;

                    }

                } else {

                    if (m_prev_SAR < 0) {
                        // initialize with the prev_bar high since this is a downtrend
                        m_prev_SAR = prev_bar.get_high();
                        m_SAR_EP = prev_bar.get_low();
                        m_SAR_AF = m_inc_AF;
                    }

                    // downtrend
                    m_SAR = m_prev_SAR - (m_SAR_AF * (m_prev_SAR - m_SAR_EP));
                    // In a downtrend the SAR may not fall below the highs of the previous two
                    // bars.
                    m_SAR = Math.max(m_SAR, prev_bar.get_high());
                    m_SAR = Math.max(m_SAR, two_earlier_bar.get_high());

                    if (m_SAR < bar.get_high()) { // Trend reverses!!!

                        SAR_trend_up = true;
                        m_SAR = m_SAR_EP;
                        m_SAR_EP = bar.get_high();
                        m_SAR_AF = m_inc_AF;

                    } else if (bar.get_low() < m_SAR_EP) {

                        m_SAR_EP = bar.get_low();
                        m_SAR_AF += (double) m_inc_AF;
                        if (m_SAR_AF > m_max_AF)
                            m_SAR_AF = m_max_AF;

                    }

                }

                // The value is saved so the next bar's formula starts from this SAR.
                m_prev_SAR = m_SAR;

            }

        }

        if (donchian_index >= 0) {

            // Both Donchian bands wait until i reaches the longer of their two lookbacks.
            int max_lookback_period = Math.max(m_donchian_period2, m_overlay_periods[donchian_index]);
            if (i >= max_lookback_period) {

                if (bar != null) { // If we have current data to operate on...

                    int data_selection = 0;
                    // get_min_val and get_max_val are given selection 2 when scanning compressed
                    // bars and 0 otherwise.
                    if (use_compressed)
                        data_selection = 2;

                    // The lower band spans m_donchian_period2 bars ending at i inclusive. With a
                    // lookback of 20 at i = 50, that is bars 31 through 50.
                    int begin_index = Math.max(0, i - m_donchian_period2 + 1);
                    m_donchian_lower = QDataContainer.get_min_val(begin_index, i, data_selection);

                    begin_index = Math.max(0, i - m_overlay_periods[donchian_index] + 1);
                    m_donchian_upper = QDataContainer.get_max_val(begin_index, i, data_selection);

                }

            }

        }

        if (ichimoku_index >= 0) {

            // The Ichimoku lines wait until i reaches the longest of the three lookbacks.
            int max_lookback_period = Math.max(m_Kijun_period, m_SenkouB_period);
            max_lookback_period = Math.max(max_lookback_period, m_Tenkan_period);
            int data_selection = 0;
            if (i >= max_lookback_period) {

                QBarData last_bar = null;
                if (use_compressed) {

                    // The Chikou value reads the close m_Kijun_period bars ahead of i. Near the
                    // end of the data no such bar exists, and it is set to 0.
                    if (i < (QDataContainer.s_compressed_list.length - m_Kijun_period))
                        last_bar = QDataContainer.s_compressed_list[m_Kijun_period + i];
                    data_selection = 2;

                } else {

                    if (i < (QDataContainer.s_price_list.length - m_Kijun_period))
                        last_bar = QDataContainer.s_price_list[m_Kijun_period + i];

                }

                if (last_bar != null)
                    m_Chikou_sen = last_bar.get_close();
                else
                    m_Chikou_sen = 0;

                if (bar != null) {

                    // Each Ichimoku line is the midpoint of the lowest and highest value over its
                    // lookback ending at i.
                    int begin_index = Math.max(0, i - m_Tenkan_period + 1);
                    double min_val = QDataContainer.get_min_val(begin_index, i, data_selection);
                    double max_val = QDataContainer.get_max_val(begin_index, i, data_selection);
                    m_Tenkan_sen = (min_val + max_val) / 2;

                    begin_index = Math.max(0, i - m_Kijun_period + 1);
                    min_val = QDataContainer.get_min_val(begin_index, i, data_selection);
                    max_val = QDataContainer.get_max_val(begin_index, i, data_selection);
                    m_Kijun_sen = (min_val + max_val) / 2;

                    begin_index = Math.max(0, i - m_SenkouB_period + 1);
                    min_val = QDataContainer.get_min_val(begin_index, i, data_selection);
                    max_val = QDataContainer.get_max_val(begin_index, i, data_selection);

                    double Senkou_span_B = (min_val + max_val) / 2;

                    // Senkou B is queued so that getSenkouB returns a value computed
                    // m_SenkouB_period - 1 bars earlier.
                    shiftQueue_SenkouB(Senkou_span_B);

                } else {

                    // A missing bar still pushes 0, which keeps the Senkou B queue advancing one
                    // entry per bar.
                    m_Kijun_sen = 0;
                    m_Tenkan_sen = 0;
                    shiftQueue_SenkouB(0);

                }

                // Senkou A is the average of the conversion and base lines, delayed through a
                // queue of m_Kijun_period entries.
                double Senkou_span_A = (m_Kijun_sen + m_Tenkan_sen)/2;
                shiftQueue_SenkouA(Senkou_span_A);

            }

        }

        // The ATR for Keltner and SuperTrend needs the previous close, so it starts at i = 2.
        if ((keltner_index >= 0 || supertrend_index >= 0) &&
                i > 1) {

            if (bar != null) { // If we have current data to operate on...

                if (use_compressed)
                    prev_bar = QDataContainer.s_compressed_list[i - 1];
                else
                    prev_bar = QDataContainer.s_price_list[i - 1];

                // True range is the largest of the bar's range and the gaps from the previous
                // close to the high and to the low. For example, high 12, low 10 and previous
                // close 9 give 3.
                double today_TR = Math.max((bar.get_high() - bar.get_low()), Math.abs(bar.get_high() - prev_bar.get_close()));
                today_TR = Math.max(today_TR, Math.abs(bar.get_low() - prev_bar.get_close()));

                double smoothing_const1 = 1.0/(double)m_keltner_ATR_period;
                double smoothing_const2 = (double)(m_keltner_ATR_period-1)/(double)m_keltner_ATR_period;
                double ATR;
                // Once the queue is full, Wilder smoothing is used: with period 10 the ATR is
                // TR/10 + previous ATR × 0.9. Before that, today's TR is averaged with the stored
                // values.
                if (m_keltner_TR_index == m_keltner_ATR_period) {
                    ATR = smoothing_const1*today_TR + (m_TR_array2[m_keltner_TR_index-1]*smoothing_const2);
                } else {
                    double total_val3 = today_TR;
                    for (int j = 0; j < m_keltner_TR_index; j++)
                        total_val3 += m_TR_array2[j];
                    ATR = total_val3/(double)(m_keltner_TR_index + 1);
                }

                // The queue stores smoothed ATR values, so the last entry is the previous ATR the
                // next bar smooths from.
                shiftQueue_TR2(ATR);

                if (supertrend_index >= 0) {

                    // The basic bands sit at the bar midpoint plus or minus m_inc_AF times ATR.
                    double BASIC_UPPERBAND = (bar.get_high() + bar.get_low()) / 2.0 + (m_inc_AF * ATR);
                    double BASIC_LOWERBAND = (bar.get_high() + bar.get_low()) / 2.0 - (m_inc_AF * ATR);

                    double FINAL_UPPERBAND = BASIC_UPPERBAND;
                    double FINAL_LOWERBAND = BASIC_LOWERBAND;

                    // An m_SAR_EP of -1 means no earlier bands exist, so the first bar reports the
                    // basic lower band.
                    if (m_SAR_EP > -1) {

                        // The previous final upper band, held in m_SAR_AF, is kept only when the
                        // new basic upper band is not below it and the previous close is below it.
                        // Otherwise the basic band is used.
                        if (BASIC_UPPERBAND < m_SAR_AF)
                            FINAL_UPPERBAND = BASIC_UPPERBAND;
                        else if (prev_bar.get_close() < m_SAR_AF)
                            FINAL_UPPERBAND = m_SAR_AF;

                        // The previous final lower band, held in m_SAR_EP, is kept only when the
                        // new basic lower band is not above it and the previous close is above it.
                        if (BASIC_LOWERBAND > m_SAR_EP)
                            FINAL_LOWERBAND = BASIC_LOWERBAND;
                        else if (prev_bar.get_close() > m_SAR_EP)
                            FINAL_LOWERBAND = m_SAR_EP;

                        // A close beyond a final band flips the direction. A close between the
                        // bands keeps the last direction.
                        if (bar.get_close() > FINAL_UPPERBAND)
                            supertrend_up = true;
                        else if (bar.get_close() < FINAL_LOWERBAND)
                            supertrend_up = false;

                        if (supertrend_up)
                            m_supertrend = FINAL_LOWERBAND;
                        else
                            m_supertrend = FINAL_UPPERBAND;

                    } else {

                        m_supertrend = BASIC_LOWERBAND;

                    }

                    // The final bands are kept in the SAR fields for the next bar's comparisons.
                    m_SAR_AF = FINAL_UPPERBAND;
                    m_SAR_EP = FINAL_LOWERBAND;

                }

            }

        }

        // The range total grows for every bar whatever the indicator. Only one of the following
        // branches runs, chosen by m_indicator_id.
        if (bar != null) { // If we have current data to operate on...

            m_total_range += bar.get_high() - bar.get_low();

            if (s.is_RSI_indicator_x(m_indicator_id)) {

                double curr_close = bar.get_close();

                double up_change = 0;
                double down_change = 0;

                // The first call has no previous close, so there is no change to record.
                if (m_counter > 0) { // since we need yesterday's data for anything useful

                    QBarData prev_bar1;
                    if (use_compressed)
                        prev_bar1 = QDataContainer.s_compressed_list[i - 1];
                    else
                        prev_bar1 = QDataContainer.s_price_list[i - 1];

                    double prev_close = prev_bar1.get_close();

                    if (curr_close > prev_close)
                        up_change = curr_close - prev_close;
                    else if (curr_close < prev_close)
                        down_change = prev_close - curr_close;

                    // The first N changes, on calls 1 through N, are summed for the initial
                    // averages.
                    if (m_counter <= m_indicator_period) {

                        m_average_ups += up_change;
                        m_average_downs += down_change;

                    }

                }

                // With N = 14 the 14 summed gains and losses become simple averages here. Later
                // bars use Wilder smoothing, (avg × 13 + change) / 14.
                if (m_counter == m_indicator_period) {

                    m_average_ups /= (double) m_indicator_period;
                    m_average_downs /= (double) m_indicator_period;

                } else if (m_counter > m_indicator_period) {

                    m_prev_average_ups = m_average_ups;
                    m_prev_average_downs = m_average_downs;

                    m_average_ups = ((m_average_ups * (m_indicator_period - 1)) + up_change) / (double) m_indicator_period;
                    m_average_downs = ((m_average_downs * (m_indicator_period - 1)) + down_change) / (double) m_indicator_period;

                }

                // With no losses the RSI is 100, or 50 when there were no gains either, which also
                // avoids dividing by zero.
                if (m_average_downs == 0) {

                    if (m_average_ups == 0)
                        m_rsi_val = 50;
                    else
                        m_rsi_val = 100;

                } else {

                    // For average gain 2 and average loss 1, RS is 2 and RSI is 100 - 100/3 ≈
                    // 66.7.
                    m_rsi_val = 100 - (100 / ((m_average_ups / m_average_downs) + 1));

                }

                calculate_indicator_overlay(m_rsi_val);

            } else if (s.is_CCI_indicator_x(m_indicator_id)) {

                if (bar != null) { // If we have current data to operate on...

                    // The typical price is the mean of close, low and high. It is queued so the
                    // CCI can average the last N values.
                    double TP = (bar.get_close() + bar.get_low() + bar.get_high()) / 3;
                    shiftQueue_pDM(TP);

                    if (m_counter >= m_indicator_period) {

                        double total_TP = 0;
                        for (int j = 0; j < m_indicator_period; j++)
                            total_TP += m_pDM_array[j];
                        double avg_TP = total_TP / m_indicator_period;

                        double total_diff = 0;
                        for (int j = 0; j < m_indicator_period; j++)
                            total_diff += Math.abs(avg_TP - m_pDM_array[j]);

                        double mean_deviation = total_diff / m_indicator_period;
                        // For TP 105, mean 100 and mean deviation 2, the CCI is 5 / 0.03 ≈ 166.7.
                        m_rsi_val = (TP - avg_TP) / (0.015 * mean_deviation);

                        calculate_indicator_overlay(m_rsi_val);

                    }

                }

            } else if (s.is_ROC_indicator_x(m_indicator_id)) {

                if (bar != null) { // If we have current data to operate on...

                    // The ROC compares with the close N bars earlier, which exists only once i
                    // reaches N.
                    if (i >= m_indicator_period) {

                        QBarData last_bar;
                        if (use_compressed)
                            last_bar = QDataContainer.s_compressed_list[i - m_indicator_period];
                        else
                            last_bar = QDataContainer.s_price_list[i - m_indicator_period];

                        // A non-positive old close is skipped to avoid dividing by it. For
                        // example, 110 against 100 gives 10.
                        if (last_bar != null && last_bar.get_close() > 0) {

                            m_rsi_val = ((bar.get_close() - last_bar.get_close()) * 100) / last_bar.get_close();
                            calculate_indicator_overlay(m_rsi_val);

                        }

                    }

                }

            } else if (s.is_MFI_indicator_x(m_indicator_id)) {

                QBarData prev_bar1 = null;
                if (i > 0) {

                    if (use_compressed)
                        prev_bar1 = QDataContainer.s_compressed_list[i - 1];
                    else
                        prev_bar1 = QDataContainer.s_price_list[i - 1];

                }

                if (prev_bar1 != null && bar != null) { // If we have yesterday's data to operate on...

                    double typical_price = (bar.get_close() + bar.get_low() + bar.get_high()) / 3;
                    double prev_typical_price = (prev_bar1.get_close() + prev_bar1.get_low() + prev_bar1.get_high()) / 3;
                    // Raw money flow is volume times typical price. It is stored negative when the
                    // typical price fell, and an unchanged typical price counts as positive.
                    double raw_money_flow = bar.get_volume() * typical_price;

                    if (typical_price < prev_typical_price)
                        raw_money_flow = -raw_money_flow;

                    shiftQueue_pDM(raw_money_flow);

                    if (m_counter >= m_indicator_period) {

                        double total_positive = 0;
                        double total_negative = 0;
                        for (int j = 0; j < m_indicator_period; j++) {

                            double raw_mf = m_pDM_array[j];
                            if (raw_mf > 0)
                                total_positive += raw_mf;
                            else
                                total_negative -= raw_mf;

                        }

                        // Negative flow near zero yields 100, or 50 when both sides are near zero,
                        // which avoids a division by zero.
                        if (total_negative < .0001) {

                            if (total_positive < .0001)
                                m_rsi_val = 50;
                            else
                                m_rsi_val = 100;

                        } else {

                            // For positive flow 300 and negative flow 100, the ratio is 3 and the
                            // MFI is 100 - 25 = 75.
                            m_rsi_val = 100 - (100 / (1 + (total_positive / total_negative)));

                        }

                        calculate_indicator_overlay(m_rsi_val);

                    }

                }

            } else if (s.is_OBV_indicator_x(m_indicator_id)) {

                QBarData prev_bar1 = null;
                if (i > 0) {

                    if (use_compressed)
                        prev_bar1 = QDataContainer.s_compressed_list[i - 1];
                    else
                        prev_bar1 = QDataContainer.s_price_list[i - 1];

                }

                // OBV accumulates in m_signal_line from reset. An unchanged close adds nothing.
                if (prev_bar1 != null && bar != null) {

                    // TODO: If price doesn't change cleanly, maybe due volume for entire day at open price.
                    if (bar.get_close() > prev_bar1.get_close())
                        m_signal_line += bar.get_volume();
                    else if (bar.get_close() < prev_bar1.get_close())
                        m_signal_line -= bar.get_volume();

                    calculate_indicator_overlay(m_signal_line);

                }

            } else if (!s.is_ADL_indicator_x(m_indicator_id) &&
                    !s.is_Chaikin_indicator_x(m_indicator_id)) {

                if (s.is_MACD_indicator_x(m_indicator_id) ||
                        s.is_MACD_Histogram_indicator_x(m_indicator_id)) {

                    // The MACD line is slot 3's EMA minus slot 4's EMA, so both slots must be
                    // enabled.
                    int overlay_period1 = m_overlay_periods[3];
                    int overlay_period2 = m_overlay_periods[4];
                    int max_overlay_period = Math.max(overlay_period2, overlay_period1);

                    if (m_counter >= max_overlay_period) { // First we need both EMAs

                        m_macd_line = m_ema_val_array[3] - m_ema_val_array[4];

                        // The signal is seeded from the first N MACD values. With a longer EMA of
                        // 26 and N = 9, values are summed on calls 26 through 34, and the average
                        // is taken on call 35.
                        if (m_counter < (m_indicator_period + max_overlay_period))
                            m_macd_total += m_macd_line;
                        if (m_counter == m_indicator_period + max_overlay_period) {

                            m_signal_line = m_macd_total/ m_indicator_period ;

                        } else if (m_counter > m_indicator_period + max_overlay_period) {

                            m_prev_signal_line = m_signal_line;
                            double multiplier = 2.0 / (double) (m_indicator_period + 1);
                            m_signal_line = ((m_macd_line - m_prev_signal_line) * multiplier) + m_prev_signal_line;

                        }

                    }

                } else if (s.is_Bollinger_Bandwidth_indicator_x(m_indicator_id)) {

                    // Bandwidth is computed from slot 6 as m_indicator_period × 200 × the window's
                    // standard deviation ÷ its SMA.
                    double sma_val = m_totals[6] / m_overlay_periods[6];
                    m_rsi_val = m_indicator_period * 200 * getSTDVal(6, use_compressed) / sma_val;

                } else if (s.is_PPO_indicator_x(m_indicator_id)) {

                    int overlay_period1 = m_overlay_periods[3];
                    int overlay_period2 = m_overlay_periods[4];
                    int max_overlay_period = Math.max(overlay_period2, overlay_period1);

                    if (m_counter >= max_overlay_period) {

                        // PPO expresses the EMA difference as a percent of slot 4's EMA. A
                        // non-positive EMA there is skipped to avoid dividing by it.
                        if (m_ema_val_array[4] > 0) {

                            m_macd_line = ((m_ema_val_array[3] - m_ema_val_array[4]) * 100) / m_ema_val_array[4];

                            if (m_counter < (m_indicator_period + max_overlay_period))
                                m_macd_total += m_macd_line;
                            if (m_counter == m_indicator_period + max_overlay_period) {

                                m_signal_line = m_macd_total / m_indicator_period;

                            } else if (m_counter > m_indicator_period + max_overlay_period) {

                                m_prev_signal_line = m_signal_line;
                                double multiplier = 2.0 / (double) (m_indicator_period + 1);
                                m_signal_line = ((m_macd_line - m_prev_signal_line) * multiplier) + m_prev_signal_line;

                            }

                        }

                    }

                } else if ((s.is_sentiment_indicator_x(m_indicator_id) ||
                        s.is_macro_sentiment_indicator_x(m_indicator_id)) &&
                        QDataContainer.s_raw_indicator_list != null &&
                        QDataContainer.s_raw_indicator_list.length > 0) {

                    // Sentiment keeps a rolling sum of indicators[0] over the last N entries of
                    // s_raw_indicator_list, indexed by the same i as the bars. It is skipped on
                    // intraday and weekly charts.
                    if (!s.is_intraday_chart() &&
                            !s.is_weekly_chart()) {

                        QIndicatorData i_data = QDataContainer.s_raw_indicator_list[i];
                        m_macd_total += i_data.indicators[0];

                        if (m_counter >= m_indicator_period) {

                            QIndicatorData last_data = QDataContainer.s_raw_indicator_list[i - m_indicator_period];
                            m_macd_total -= last_data.indicators[0];

                        }

                    }

                } else if (s.is_breakout_indicator_x(m_indicator_id) &&
                        QDataContainer.s_raw_indicator_list != null &&
                        QDataContainer.s_raw_indicator_list.length > 0) {

                    if (!s.is_intraday_chart() &&
                            !s.is_weekly_chart()) {

                        // TODO: Make sure that the array hasn't been trimmed or this will bomb
                        QIndicatorData i_data = QDataContainer.s_raw_indicator_list[i];

                        // Breakout keeps a rolling sum of the first two indicator values over N
                        // entries. get_SMA_breakout_difference divides it by N.
                        m_macd_total += (i_data.indicators[0] + i_data.indicators[1]);
                        if (m_counter >= m_indicator_period) {

                            QIndicatorData last_data = QDataContainer.s_raw_indicator_list[i - m_indicator_period];

                            m_macd_total -= (last_data.indicators[0] + last_data.indicators[1]);

                        }

                    }

                } else if (s.is_Aroon_indicator_x(m_indicator_id)) {

                    int data_selection = 0;
                    if (use_compressed)
                        data_selection = 2;

                    // Aroon records the indexes of the window's lowest and highest points over the
                    // last N bars. getAroonUp and getAroonDown turn them into percentages.
                    int begin_index = Math.max(0, i - m_indicator_period + 1);
                    m_countdown_min_index = QDataContainer.get_min_index(begin_index, i, data_selection);
                    m_countdown_max_index = QDataContainer.get_max_index(begin_index, i, data_selection);

                } else if (s.is_fast_stochastic_indicator_x(m_indicator_id) ||
                        s.is_full_stochastic_indicator_x(m_indicator_id) ||
                        s.is_slow_stochastic_indicator_x(m_indicator_id) ||
                        s.is_WilliamR_indicator_x(m_indicator_id)) {

                    if (i > 0 && bar != null) { // If we have current data to operate on

                        int data_selection = 0;
                        if (use_compressed)
                            data_selection = 2;

                        // The stochastic range covers the last N bars ending at i. The high is
                        // taken from the bar at max_index and the low from the bar at min_index.
                        int begin_index = Math.max(0, i - m_indicator_period + 1);
                        int min_index = QDataContainer.get_min_index(begin_index, i, data_selection);
                        int max_index = QDataContainer.get_max_index(begin_index, i, data_selection);

                        QBarData min_bar = null;
                        QBarData max_bar = null;
                        if (use_compressed) {

                            if (min_index >= 0)
                                min_bar = QDataContainer.s_compressed_list[min_index];
                            if (max_index >= 0)
                                max_bar = QDataContainer.s_compressed_list[max_index];

                        } else {

                            if (min_index >= 0)
                                min_bar = QDataContainer.s_price_list[min_index];
                            if (max_index >= 0)
                                max_bar = QDataContainer.s_price_list[max_index];

                        }

                        if (max_bar != null && min_bar != null) {

                            double max_val = max_bar.get_high();
                            double min_val = min_bar.get_low();
                            // K is a fraction from 0 to 1 rather than a percent. A flat range
                            // gives 1, and values below 0 are clamped. For example, close 15 in a
                            // 10 to 20 range gives 0.5.
                            double K = 1;
                            if ((max_val - min_val) > 0) {
                                K = (bar.get_close() - min_val) / (max_val - min_val);
                            }
                            K = Math.max(K, 0);

                            // TODO: Since this is SO similar to William %R, we could make a slot input of '%K' here,
                            //       and we could pre-scale by a factor of 100 for %K only
                            if (s.is_fast_stochastic_indicator_x(m_indicator_id)) {

                                shiftQueue_D(K); // XXX: The %K (aka K) value was deemed as a D value so that it can be pre-smoothed by moving average.
                                // XXX: This is NOT D, that is calculated just below as you can see. (<:-)
                                if (m_sell_countdown_count == m_buy_countdown_count) { // Since it will be equal
                                    // when the range is full

                                    double total = 0;
                                    for (int j = 0; j < m_buy_countdown_count; j++) {

                                        total += m_nDM_array[j];

                                    }

                                    m_rsi_val = (total / m_buy_countdown_count); // %D

                                }

                            } else {

                                // Slow, full and Williams queue raw K. When the K queue is full,
                                // its average goes to the D queue, and when that is full too, %D
                                // is the average of the averages.
                                shiftQueue_K(K); // %K
                                if (m_sell_setup_count == m_buy_setup_count) { // Since it will be equal when the range
                                    // is full

                                    double total = 0;
                                    for (int j = 0; j < m_buy_setup_count; j++) {

                                        total += m_pDM_array[j];

                                    }

                                    double D1 = (total / m_buy_setup_count); // average %K
                                    // Average %K is getting shifted after getting summed
                                    shiftQueue_D(D1);

                                    if (m_sell_countdown_count == m_buy_countdown_count) { // Since it will be equal
                                        // when the range is full

                                        total = 0;
                                        for (int j = 0; j < m_buy_countdown_count; j++) {

                                            total += m_nDM_array[j];

                                        }

                                        m_rsi_val = (total / m_buy_countdown_count); // %D (average %K)

                                    }

                                }

                            }

                        }

                    }

                } else if (s.is_ADX_indicator_x(m_indicator_id) ||
                        s.is_ATR_indicator_x(m_indicator_id)) {

                    if (i > 0 && bar != null) { // If we have current data to operate on...

                        QBarData prev_bar1;
                        if (use_compressed)
                            prev_bar1= QDataContainer.s_compressed_list[i - 1];
                        else
                            prev_bar1 = QDataContainer.s_price_list[i - 1];

                        // Directional movement: A is the rise in high and B the fall in low. Only
                        // the larger one counts, and both are zero when neither moved outward or
                        // when they are equal.
                        double today_p_DM = 0;
                        double today_n_DM = 0;
                        double A = bar.get_high() - prev_bar1.get_high();
                        double B = prev_bar1.get_low() - bar.get_low();

                        if (A < 0 && B < 0) {

                            today_n_DM = 0;
                            today_p_DM = 0;

                        } else {

                            if (A > B) {

                                today_p_DM = A;
                                today_n_DM = 0;

                            } else if (B > A) {

                                today_p_DM = 0;
                                today_n_DM = B;

                            }

                        }

                        // True range from the previous close, as for Keltner.
                        double today_TR = Math.max((bar.get_high() - bar.get_low()), Math.abs(bar.get_high() - prev_bar1.get_close()));
                        today_TR = Math.max(today_TR, Math.abs(bar.get_low() - prev_bar1.get_close()));

                        // Shift arrays containing one period of data
                        double p_DM;
                        double n_DM;
                        double ATR;

                        // Wilder constants. For N = 14 they are 1/14 and 13/14, so each smoothed
                        // value is today/14 + previous × 13/14.
                        double smoothing_const1 = 1.0 / m_indicator_period;
                        double smoothing_const2 = (double) (m_indicator_period - 1) / m_indicator_period;

                        // When the queues are full, the last stored smoothed entries are the
                        // previous values. The four queues fill together, so their counts match.
                        if (m_buy_setup_count == m_indicator_period) {

                            p_DM = smoothing_const1 * today_p_DM +
                                    m_pDM_array[m_buy_setup_count - 1] * smoothing_const2;
                            n_DM = smoothing_const1 * today_n_DM +
                                    m_nDM_array[m_buy_countdown_count - 1] * smoothing_const2;
                            ATR = smoothing_const1 * today_TR +
                                    m_TR_array[m_sell_setup_count - 1] * smoothing_const2;

                        } else {

                            // During warm-up, today's raw value is averaged with the smoothed
                            // values stored so far. With three stored entries, the sum is divided
                            // by 4.
                            double total_val1 = today_p_DM;
                            double total_val2 = today_n_DM;
                            double total_val3 = today_TR;
                            for (int j = 0; j < m_buy_setup_count; j++) {

                                total_val1 += m_pDM_array[j];
                                total_val2 += m_nDM_array[j];
                                total_val3 += m_TR_array[j];

                            }

                            p_DM = total_val1 / (m_buy_setup_count + 1);
                            n_DM = total_val2 / (m_buy_countdown_count + 1);
                            ATR = total_val3 / (m_sell_setup_count + 1);

                        }

                        shiftQueue_pDM(p_DM);
                        shiftQueue_nDM(n_DM);
                        shiftQueue_TR(ATR);

                        double p_DI = 0;
                        double n_DI = 0;
                        // The DI values stay fractions, and a near-zero ATR leaves both at 0 to
                        // avoid dividing by it.
                        if (ATR > .00001) {

                            p_DI = p_DM / ATR;
                            n_DI = n_DM / ATR;

                        }

                        // DX is |+DI - -DI| / (+DI + -DI), a fraction from 0 to 1. getADX scales
                        // it by 100.
                        double today_DX = Math.abs(p_DI - n_DI);
                        if (Math.abs(p_DI + n_DI) > .00001)
                            today_DX = today_DX / (p_DI + n_DI);

                        // The ADX line requires the last period of DX (or DI)
                        double DX;
                        // The DX values are smoothed the same way into the ADX line. Its queue
                        // fill is counted by m_sell_countdown_count.
                        if (m_sell_countdown_count == m_indicator_period) {

                            DX = smoothing_const1 * today_DX + m_DX_array[m_sell_countdown_count - 1] * smoothing_const2;

                        } else {

                            double total_val1 = today_DX;
                            for (int j = 0; j < m_sell_countdown_count; j++)
                                total_val1 += m_DX_array[j];

                            DX = total_val1 / (m_sell_countdown_count + 1);

                        }

                        shiftQueue_DX(DX);

                    }

                } else if (s.is_Ultimate_indicator_x(m_indicator_id)) {

                    if (i > 0 && bar != null) { // If we have current data to operate on...

                        QBarData prev_bar1 = null;
                        if (use_compressed)
                            prev_bar1 = QDataContainer.s_compressed_list[i - 1];
                        else
                            prev_bar1 = QDataContainer.s_price_list[i - 1];

                        if (prev_bar1 != null) {

                            // Buying pressure is the close minus the lower of the low and the
                            // previous close. True range here spans the higher of the high and the
                            // previous close down to the lower of the low and the previous close.
                            double today_BP = bar.get_close() - Math.min(bar.get_low(), prev_bar1.get_close());
                            double today_TR = Math.max(bar.get_high(), prev_bar1.get_close()) - Math.min(bar.get_low(), prev_bar1.get_close());

                            shiftQueue_TR(today_TR); // shift the TR history
                            shiftQueue_DX(today_BP); // shift the BP history

                            // The oscillator waits until the TR queue holds the longest window.
                            // The two shorter window lengths come from m_buy_setup_count and
                            // m_buy_countdown_count.
                            if (m_sell_setup_count == m_indicator_period) {

                                double total_TR1 = 0;
                                double total_BP1 = 0;
                                double total_TR2 = 0;
                                double total_BP2 = 0;
                                double total_TR3 = 0;
                                double total_BP3 = 0;

                                // The shorter windows are the tail of each queue. With a longest
                                // window of 28 and a short window of 7, entries 21 through 27 are
                                // summed.
                                int period1_begin = m_indicator_period - m_buy_setup_count;
                                int period2_begin = m_indicator_period - m_buy_countdown_count;

                                for (int j = 0; j < m_indicator_period; j++) {

                                    if (j >= period1_begin) {

                                        total_TR1 += m_TR_array[j];
                                        total_BP1 += m_DX_array[j];

                                    }
                                    if (j >= period2_begin) {

                                        total_TR2 += m_TR_array[j];
                                        total_BP2 += m_DX_array[j];

                                    }

                                    total_TR3 += m_TR_array[j];
                                    total_BP3 += m_DX_array[j];

                                }

                                double ATR1 = total_TR1 / m_buy_setup_count;
                                double ABP1 = total_BP1 / m_buy_setup_count;
                                double ATR2 = total_TR2 / m_buy_countdown_count;
                                double ABP2 = total_BP2 / m_buy_countdown_count;
                                double ATR3 = total_TR3 / m_indicator_period;
                                double ABP3 = total_BP3 / m_indicator_period;

                                if (ATR1 < .00001 ||
                                        ATR2 < .00001 ||
                                        ATR3 < .0001) {

                                    if (ABP1 < .00001 || ABP3 < .00001 || ABP3 < .00001)
                                        m_rsi_val = 50;
                                    else
                                        m_rsi_val = 100;

                                } else {

                                    // The three buying-pressure to true-range ratios are weighted
                                    // 4, 2 and 1, divided by 7 and scaled to 0–100.
                                    m_rsi_val = 100.0 * (4.0 * ABP1 / ATR1 + 2.0 * ABP2 / ATR2 + ABP3 / ATR3) / 7.0;

                                }

                                calculate_indicator_overlay(m_rsi_val);

                            }

                        }

                    }

                } else if (s.is_demark_indicator_x(m_indicator_id)) {

                    // DeMark needs the close four bars back and the previous bar, so it starts at
                    // i = 6.
                    if (i > 5 && bar != null) { // If we have current data to operate on...

                        QBarData prev_bar1 = null;
                        if (use_compressed)
                            prev_bar1 = QDataContainer.s_compressed_list[i - 1];
                        else
                            prev_bar1 = QDataContainer.s_price_list[i - 1];

                        double today_TR = Math.max((bar.get_high() - bar.get_low()), Math.abs(bar.get_high() - prev_bar1.get_close()));
                        today_TR = Math.max(today_TR, Math.abs(bar.get_low() - prev_bar1.get_close()));

                        double smoothing_const1 = 1.0/(double)m_ATR_lookback_period;
                        double smoothing_const2 = (double)(m_ATR_lookback_period-1)/(double)m_ATR_lookback_period;
                        double ATR;
                        // The ATR uses Wilder smoothing over the 150-bar lookback once the queue
                        // is full, and a running average before that.
                        if (m_array_index == m_ATR_lookback_period) {
                            ATR = smoothing_const1*today_TR + (m_TR_array[m_array_index-1]*smoothing_const2);
                        } else {
                            double total_val3 = today_TR;
                            for (int j = 0; j < m_array_index; j++)
                                total_val3 += m_TR_array[j];
                            ATR = total_val3/(double)(m_array_index + 1);
                        }

                        // After the ATR is queued, 3 × ATR is stored in m_macd_line, where
                        // getStoplossRange reads it.
                        shiftQueue_TR(ATR);

                        // TODO: Watchlist for this yet
                        m_macd_line = 3 * ATR;

                        QBarData four_earlier_bar;
                        QBarData two_earlier_bar;
                        QBarData one_earlier_bar = null;
                        QBarData two_later_bar = null;
                        QBarData one_later_bar = null;

                        if (use_compressed) {

                            four_earlier_bar = QDataContainer.s_compressed_list[i - 4];
                            two_earlier_bar = QDataContainer.s_compressed_list[i - 2];

                            // These are bars 8, 7 and 6 of a setup ending at i. A setup can only
                            // reach 9 at i ≥ 14 because counting starts at i = 6, so these bars
                            // are set by then.
                            if (i >= 9) {

                                one_earlier_bar = QDataContainer.s_compressed_list[i - 1];
                                two_later_bar = QDataContainer.s_compressed_list[i - 2];
                                one_later_bar = QDataContainer.s_compressed_list[i - 3];

                            }

                        } else {

                            four_earlier_bar = QDataContainer.s_price_list[i - 4];
                            two_earlier_bar = QDataContainer.s_price_list[i - 2];

                            if (i >= 9) {

                                one_earlier_bar = QDataContainer.s_price_list[i - 1];
                                two_later_bar = QDataContainer.s_price_list[i - 2];
                                one_later_bar = QDataContainer.s_price_list[i - 3];

                            }

                        }

                        // Buy setup: the close is below the close four bars earlier.
                        if (bar.get_close() < four_earlier_bar.get_close()) {

                            // A buy setup bar breaks any sell setup in progress and clears the
                            // sell-setup perfection bit.
                            m_sell_setup_count = 0;
                            m_perfections = (byte) (m_perfections & (~2)); //unset perfection 2 bit value
                            if (m_buy_setup_count < 127)
                                m_buy_setup_count++;

                            // The highest high of buy setup bars 1 through 9 is tracked for the
                            // cancellation check.
                            if (m_buy_setup_count == 1) {
                                m_average_ups = bar.get_high();
                            } else if (m_buy_setup_count <= 9) {
                                m_average_ups = Math.max(m_average_ups, bar.get_high());
                            }

                            // When the setup completes on bar 9, any running buy countdown
                            // restarts. Its lowest-low tracker is set high with 100000 and the
                            // stop-loss target is cleared.
                            if (m_buy_setup_count == 9) {

                                m_buy_countdown_count = 0; // reset the countdown counter
                                m_perfections = (byte) (m_perfections & (~4)); //unset perfection 3 bit value
                                m_prev_average_downs = 100000;
                                m_countdown_min_index = -1;
                                m_rsi_val = -1;

                                // The setup high is saved for cancellation. The perfection test
                                // compares the lows of bars 8 and 9 with the lower of bars 6 and
                                // 7.
                                m_saved_setup_max = m_average_ups;

                                // Perfected buy setup: the low of bar 8 or bar 9 is below the lows of bars 6 and 7.
                                double test_low = Math.min(two_later_bar.get_low(), one_later_bar.get_low());
                                if (bar.get_low() < test_low || one_earlier_bar.get_low() < test_low)
                                    m_perfections = (byte) (m_perfections | 1); // set 'perfection' bit value to #1

                            }

                        } else if (bar.get_close() > four_earlier_bar.get_close()) {

                            // Sell setup: the close is above the close four bars earlier.

                            m_buy_setup_count = 0;
                            m_perfections = (byte) (m_perfections & (~1)); //unset perfection 1 bit value
                            if (m_sell_setup_count < 127)
                                m_sell_setup_count++;

                            if (m_sell_setup_count == 1) {
                                // The lowest low since the sell setup began is tracked here for
                                // the cancellation check.
                                m_average_downs = bar.get_low();
                            } else if (m_buy_setup_count <= 9) {
                                m_average_downs = Math.min(m_average_downs, bar.get_low());
                            }

                            if (m_sell_setup_count == 9) {

                                // When the sell setup completes, the sell countdown restarts and
                                // its highest-high tracker is cleared to 0.
                                m_sell_countdown_count = 0;
                                m_perfections = (byte) (m_perfections & (~4)); //unset perfection 3 bit value
                                m_prev_average_ups = 0;
                                m_countdown_max_index = -1;
                                m_rsi_val = -1;

                                m_saved_setup_min = m_average_downs;

                                // Perfected sell setup: the high of bar 8 or bar 9 is above the highs of bars 6 and 7.
                                double test_high = Math.max(two_later_bar.get_high(), one_later_bar.get_high());
                                if (bar.get_high() > test_high || one_earlier_bar.get_high() > test_high)
                                    m_perfections = (byte) (m_perfections | 2); //set perfection 2 bit value

                            }

                        } else { // if equal then there needs to be a reset of everything

                            // A close equal to the close four bars back ends both setups and
                            // clears their perfection bits, but countdowns continue.
                            m_buy_setup_count = 0;
                            m_sell_setup_count = 0;
                            m_perfections = (byte) (m_perfections & (~3)); //unset perfection 1 and 2 bit values

                        }

                        // Buy countdown: the close is below the low of two bars earlier, after a completed buy setup.
                        if (bar.get_close() < two_earlier_bar.get_low() &&
                                (m_buy_setup_count >= 9 || m_buy_countdown_count > 0)) {// Need a buy setup to start a countdown
                            // Or countdown already started

                            if (m_buy_countdown_count < 127) // Make sure we don't overflow this byte, which may
                                // merit a 'return' value of 'invalid buy countdown'
                                m_buy_countdown_count++;

                            // The current countdown is non-zero only on bars that count.
                            // Non-counting bars reset it to 0 while the running count is kept.
                            m_current_buy_countdown = m_buy_countdown_count; // Store the current buy countdown only
                            // here

                            if (m_buy_countdown_count == 1) {
                                // The index and value of the countdown's lowest low are tracked.
                                // They feed the stop-loss target once the count reaches 13.
                                m_countdown_min_index = i;
                                m_prev_average_downs = bar.get_low();
                            } else if (m_prev_average_downs > bar.get_low()) {

                                m_countdown_min_index = i;
                                m_prev_average_downs = bar.get_low();

                            }

                        } else {

                            m_current_buy_countdown = 0;

                        }

                        // Sell countdown: the close is above the high of two bars earlier, after a completed sell setup.
                        if (bar.get_close() > two_earlier_bar.get_high() &&
                                (m_sell_setup_count >= 9 || m_sell_countdown_count > 0)) {// Need a sell setup to start a countdown
                            // Or countdown already started

                            if (m_sell_countdown_count < 127) // Make sure we don't overflow this byte, which may
                                // merit a 'return' value of 'invalid sell countdown'
                                m_sell_countdown_count++;

                            m_current_sell_countdown = m_sell_countdown_count; // Store the current sell countdown only
                            // here

                            if (m_sell_countdown_count == 1) {
                                // The index and value of the countdown's highest high are tracked
                                // for the sell target.
                                m_countdown_max_index = i;
                                m_prev_average_ups = bar.get_high();
                            } else if (m_prev_average_ups < bar.get_high()) {

                                m_countdown_max_index = i;
                                m_prev_average_ups = bar.get_high();

                            }

                        } else {

                            m_current_sell_countdown = 0;

                        }

                        // 5. Buy setup cancellation. The buy setup for this event is cancelled if the high of any bar during the countdown exceeds the highest intraday high of the setup.
                        if (m_buy_countdown_count > 0) {

                            // If any countdown bar trades above the setup's highest high, the buy
                            // countdown is cancelled and its tracking is cleared.
                            if (bar.get_high() > m_saved_setup_max) {

                                m_buy_countdown_count = 0; // reset the countdown counter
                                m_perfections = (byte) (m_perfections & (~4)); //unset perfection #3 bit value
                                m_prev_average_downs = 100000;
                                m_countdown_min_index = -1;
                                m_rsi_val = -1;

                            }

                        }

                        // 6. Sell setup cancellation. The sell setup for this event is cancelled if the low of any bar during the countdown is below the lowest intraday low of the setup.
                        if (m_sell_countdown_count > 0) {

                            // If any countdown bar trades below the setup's lowest low, the sell
                            // countdown is cancelled and its tracking is cleared.
                            if (bar.get_low() < m_saved_setup_min) {

                                m_sell_countdown_count = 0; // reset the countdown counter
                                m_perfections = (byte) (m_perfections & (~4)); //unset perfection #3 bit value
                                m_prev_average_ups = 0;
                                m_countdown_max_index = -1;
                                m_rsi_val = -1;

                            }

                        }

                        // Perfected buy countdown: at bar 13 the low is at or below the previous bar's close.
                        // TODO: Should the target price stay pegged to a certain bar field or should it be replaced to reflect
                        // the lowest low of ALL bars during countdown? The following is exclusive to buy countdown.
                        if (m_buy_countdown_count >= 13) {

                            // Only the bar that reaches 13 can set the countdown perfection bit,
                            // which requires a low at or below the previous close.
                            if (m_buy_countdown_count == 13) {

                                if (one_earlier_bar != null && bar.get_low() <= one_earlier_bar.get_close())
                                    m_perfections = (byte) (m_perfections | 4); // set 'perfection #3 bit' value

                            }

                            double true_high;
                            if (use_compressed) {

                                // The true high is the high of the lowest-low bar, or the close
                                // before it when that is higher.
                                true_high = QDataContainer.s_compressed_list[m_countdown_min_index].get_high();
                                if (m_countdown_min_index > 0)
                                    true_high = Math.max(true_high, QDataContainer.s_compressed_list[m_countdown_min_index - 1].get_close());

                            } else {

                                true_high = QDataContainer.s_price_list[m_countdown_min_index].get_high();
                                if (m_countdown_min_index > 0)
                                    true_high = Math.max(true_high, QDataContainer.s_price_list[m_countdown_min_index - 1].get_close());

                            }

                            // The buy target mirrors the true high below the lowest low. For
                            // example, a low of 90 and a true high of 95 give 85.
                            m_rsi_val = m_prev_average_downs - (true_high - m_prev_average_downs);

                        }

                        // Perfected sell countdown: at bar 13 the high is at or above the previous bar's close.
                        // TODO: Should the target price stay pegged to a certain bar field or should it be replaced to reflect
                        // the highest high of ALL bars during countdown? The following is exclusive to sell countdown.
                        if (m_sell_countdown_count >= 13) {

                            if (m_sell_countdown_count == 13) {

                                if (one_earlier_bar != null && bar.get_high() >= one_earlier_bar.get_close())
                                    m_perfections = (byte) (m_perfections | 4); // set 'perfection #3 bit' value

                            }

                            double true_low;
                            if (use_compressed) {

                                // The true low is the low of the highest-high bar, or the close
                                // before it when that is lower.
                                true_low = QDataContainer.s_compressed_list[m_countdown_max_index].get_low();
                                if (m_countdown_max_index > 0)
                                    true_low = Math.min(true_low, QDataContainer.s_compressed_list[m_countdown_max_index - 1].get_close());

                            } else {

                                true_low = QDataContainer.s_price_list[m_countdown_max_index].get_low();
                                if (m_countdown_max_index > 0)
                                    true_low = Math.min(true_low, QDataContainer.s_price_list[m_countdown_max_index - 1].get_close());

                            }

                            // The sell target mirrors the true low above the highest high. For
                            // example, a high of 110 and a true low of 104 give 116.
                            m_rsi_val = m_prev_average_ups + (m_prev_average_ups - true_low);

                        }

                    }

                }

            } else {
                // Accumulation/distribution line and Chaikin oscillator

                double MF = (bar.get_close() - bar.get_low()) - (bar.get_high() - bar.get_close());

                // The money-flow multiplier ((C−L)−(H−C))/(H−L) lies between −1 and 1. High 12,
                // low 10 and close 11.5 give 0.5. A near-zero range keeps only the sign.
                double day_range = (bar.get_high() - bar.get_low());
                if (day_range < .0001) {

                    if (MF > .0001)
                        MF = 1;
                    else if (MF < -.0001)
                        MF = -1;

                } else {

                    MF = MF / day_range;

                }
                // The accumulation/distribution line accumulates volume × multiplier in
                // m_signal_line from reset.
                m_signal_line += (bar.get_volume() * MF);

                if (s.is_ADL_indicator_x(m_indicator_id))
                    calculate_indicator_overlay(m_signal_line);

                if (s.is_Chaikin_indicator_x(m_indicator_id)) {

                    // Chaikin queues the ADL values until both EMA windows have filled. Their
                    // lengths come from m_buy_setup_count (fast) and m_buy_countdown_count (slow).
                    if (m_counter <= Math.max(m_buy_setup_count, m_buy_countdown_count)) {
                        shiftQueue_K(m_signal_line);
                        shiftQueue_D(m_signal_line);
                    }

                    double total = 0;
                    // On the call where m_counter equals the fast length, the fast EMA is seeded
                    // with the average of the queued values.
                    if (m_counter == m_buy_setup_count) {
                        for (int j = 0; j < m_buy_setup_count; j++) {
                            total += m_pDM_array[j];
                            m_average_ups = total / m_buy_setup_count;
                        }
                    }

                    total = 0;
                    if (m_counter == m_buy_countdown_count) {
                        for (int j = 0; j < m_buy_countdown_count; j++) {
                            total += m_nDM_array[j];
                            m_average_downs = total / m_buy_countdown_count;
                        }
                    }

                    // After seeding, each EMA steps from the previous bar's value with weight
                    // 2/(N+1). For example, N = 3 gives 0.5.
                    if (m_counter > m_buy_setup_count) {
                        double multiplier = 2.0 / (double) (m_buy_setup_count + 1);
                        m_average_ups = ((m_signal_line - m_prev_average_ups) * multiplier) + m_prev_average_ups;
                    }

                    if (m_counter > m_buy_countdown_count) {
                        double multiplier = 2.0 / (double) (m_buy_countdown_count + 1);
                        m_average_downs = ((m_signal_line - m_prev_average_downs) * multiplier) + m_prev_average_downs;
                    }

                    // Chaikin is the fast EMA minus the slow EMA. Both EMAs are saved as previous
                    // values for the next bar.
                    m_rsi_val = m_average_ups - m_average_downs;

                    calculate_indicator_overlay(m_rsi_val);

                    m_prev_average_ups = m_average_ups;
                    m_prev_average_downs = m_average_downs;
                }

            }

        }

        // The counter advances on every call, even when no bar was found, which keeps it in step
        // with i.
        m_counter++;

    }

    /**
     * The six count getters widen the byte counters to int. For non-DeMark indicators these bytes
     * hold queue counts and window lengths instead.
     */
    public int get_buy_setup_count() {

        return m_buy_setup_count;

    }

    public int get_sell_setup_count() {

        return m_sell_setup_count;

    }

    public int get_buy_countdown_count() {

        return m_buy_countdown_count;

    }

    public int get_sell_countdown_count() {

        return m_sell_countdown_count;

    }

    public int get_current_buy_countdown() {

        return m_current_buy_countdown;

    }

    public int get_current_sell_countdown() {

        return m_current_sell_countdown;

    }

    /**
     * Packs the DeMark counters and perfection flags into eight bytes and reads them back as one
     * double. ByteBuffer defaults to big-endian, so byte 0 (buy setup) is the most significant,
     * and a reader must unpack the raw bits in the same order.
     */
    public double packDeMarkInfo() {

        byte []bytes = new byte[8];
        bytes[0] = m_buy_setup_count;
        bytes[1] = m_sell_setup_count;
        bytes[2] = m_buy_countdown_count;
        bytes[3] = m_sell_countdown_count;
        bytes[4] = m_current_buy_countdown;
        bytes[5] = m_current_sell_countdown;
        bytes[6] = m_perfections;
        bytes[7] = 0;

        return ByteBuffer.wrap(bytes).getDouble();

    }

    /**
     * This is the mirrored target price set once a countdown reaches 13, or -1 after a setup
     * completes or a countdown is cancelled.
     */
    public double getCountdownStoploss() {

        return m_rsi_val;

    }

    /**
     * Returns 3 × ATR as stored by the DeMark branch. MACD and PPO store their line in this same
     * field.
     */
    public double getStoplossRange() {

        return m_macd_line;

    }

    public double getBollingerBandwidth() {

        return m_rsi_val;

    }

    /**
     * Collects the closes of the last period bars of the slot ending at m_curr_index, clamped to
     * the end of the list, and passes them to UTIL_STATS.getSTD. When fewer bars exist than the
     * period, the result is 0.
     */
    public double getSTDVal(int overlay_index, boolean use_compressed) {

        int period = m_overlay_periods[overlay_index];
        int end_index = m_curr_index;
        if (use_compressed) {

            if (end_index >= QDataContainer.s_compressed_list.length)
                end_index = QDataContainer.s_compressed_list.length - 1;

        } else {

            if (end_index >= QDataContainer.s_price_list.length)
                end_index = QDataContainer.s_price_list.length - 1;

        }

        int begin_index = end_index - period + 1;
        double ret_val = 0;

        if (begin_index >= 0) {

            double []data = new double[period];
            int index = 0;
            for (int i = begin_index; i <= end_index; i++) {

                QBarData bar = null;
                if (use_compressed) {

                    if (QDataContainer.s_compressed_list != null &&
                            i < QDataContainer.s_compressed_list.length)
                        bar = QDataContainer.s_compressed_list[i];

                } else {

                    if (QDataContainer.s_price_list != null &&
                            i < QDataContainer.s_price_list.length)
                        bar = QDataContainer.s_price_list[i];

                }

                // Indexes without a bar leave trailing zeros in data, because index only advances
                // for real bars.
                if (bar != null)
                    data[index++] = bar.get_close();

            }

            ret_val = UTIL_STATS.getSTD(data);

        }

        return ret_val;

    }

    /**
     * Divides the rolling sentiment sum by N. Until N values have been added, the sum holds fewer
     * entries.
     */
    public double get_SMA_sentiment() {

        return m_macd_total / m_indicator_period;

    }

    public double get_SMA_breakout_difference() {

        return m_macd_total / m_indicator_period;

    }

    public double getIndicatorOverlayVal(int i) {

        double ret_val = 0;
        // m_indicator_MA_index selects the SMA (1) or the EMA (2) of the indicator output for slot
        // i. Any other value yields 0.
        if (Singleton.m_indicator_MA_index[i] == 1)
            ret_val = m_indicator_sma_val_array[i];
        else if (Singleton.m_indicator_MA_index[i] == 2)
            ret_val = m_indicator_ema_val_array[i];

        return ret_val;

    }

    public double getOverlayVal(int i) {

        // The result is -0.1 until the slot has a value. SAR, McGinley and SuperTrend slots return
        // their own fields instead of a moving average.
        double ret_val = -.1;
        Singleton s = Singleton.getInstance();
        boolean val_set = false;

        if (i < Singleton.m_overlay_types.length) {

            int overlay_type = Singleton.m_overlay_types[i];
            if (s.is_parabolic_SAR(overlay_type)) {

                ret_val = m_SAR;
                val_set = true;

            } else if (s.is_McGinley_Dynamic(overlay_type)) {

                ret_val = m_mcginley;
                val_set = true;

            } else if (s.is_SuperTrend(overlay_type)) {

                ret_val = m_supertrend;
                val_set = true;

            }

        }

        if (!val_set) {

            // Without an established EMA the SMA is returned once enough bars exist. For example,
            // with period 3 that is from m_curr_index 2, when m_totals holds three values.
            if (m_prev_ema_array[i] < 0) {

                if (m_curr_index >= m_overlay_periods[i] - 1 && m_overlay_periods[i] > 0)
                    ret_val = m_totals[i] / m_overlay_periods[i];

            } else {

                ret_val = m_ema_val_array[i];

            }

        }
        return ret_val;

    }

    public double getMACDLine() {

        return m_macd_line;

    }

    public double getSignalLine() {

        return m_signal_line;

    }

    /**
     * The histogram is the MACD or PPO line minus its signal line. Both stay 0 until the warm-up
     * completes.
     */
    public double getMACDHistogram() {

        return (m_macd_line - m_signal_line);

    }

    /**
     * RSI, CCI, Chaikin, Ultimate, MFI and ROC all return the shared m_rsi_val, so the value means
     * whatever m_indicator_id computed.
     */
    public double getRSIVal() {

        return m_rsi_val;

    }

    public double getCCI() {

        return m_rsi_val;

    }

    public double getChaikin() {

        return m_rsi_val;

    }

    public double getUOVal() {

        return m_rsi_val;

    }

    public double getMFI() {

        return m_rsi_val;

    }

    public double getROC() {

        return m_rsi_val;

    }

    /**
     * Aroon Up is (N − bars since the window high) / N × 100. For example, with N = 25 and the
     * high 5 bars ago, it is 80.
     */
    public double getAroonUp() {

        int day_diff = m_curr_index - m_countdown_max_index;
        return (((double)m_indicator_period - (double)day_diff) / (double)m_indicator_period) * 100;

    }

    public double getAroonDown() {

        int day_diff = m_curr_index - m_countdown_min_index;
        return (((double)m_indicator_period - (double)day_diff) / (double)m_indicator_period) * 100;

    }

    /**
     * Returns the indicator value a given price would produce on the next bar. This is supported
     * for RSI, ROC, CCI and Williams on non-intraday charts, and -99999 is returned otherwise.
     */
    public double indicator_future_val(double price) {

        Singleton s = Singleton.getInstance();
        double ret_val = -99999;
        if (!s.is_intraday_chart()) {

            if (s.is_RSI_indicator_x(m_indicator_id)) {
                /* RSI */
                ret_val = RSI_future_val(price);

            } else if (s.is_ROC_indicator_x(m_indicator_id)) {

                ret_val = ROC_future_val(price);

            } else if (s.is_CCI_indicator_x(m_indicator_id)) {

                ret_val = CCI_future_val(price);

            } else if (s.is_WilliamR_indicator_x(m_indicator_id)) {

                ret_val = WilliamR_future_val(price);

            }

        }

        return ret_val;

    }

    public double ROC_future_val(double price) {

        // ROC_future_val compares with the last close of the price list rather than the close N
        // bars back. For example, 55 against 50 gives 10.
        int last_index = QDataContainer.s_price_list.length;
        double ret_val = -99999;
        if (last_index > 2) {

            QBarData bar = QDataContainer.s_price_list[last_index - 1];
            ret_val = 100.0 * (price - bar.get_close()) / bar.get_close();

        }

        return ret_val;

    }

    public double WilliamR_future_val(double price) {

        // Williams projection: the trial price takes part in the window extremes. The K average is
        // then rebuilt by dropping the oldest queued K, at index 0, and adding the new one.
        int i = QDataContainer.s_price_list.length;
        double ret_val = -99999;
        if (i > m_indicator_period) {

            int begin_index = Math.max(0, i - m_indicator_period);
            int min_index = QDataContainer.get_min_index(begin_index, i - 1, 0);
            int max_index = QDataContainer.get_max_index(begin_index, i - 1, 0);

            QBarData min_bar = null;
            QBarData max_bar = null;
            if (min_index >= 0)
                min_bar = QDataContainer.s_price_list[min_index];
            if (max_index >= 0)
                max_bar = QDataContainer.s_price_list[max_index];

            if (max_bar != null && min_bar != null) {

                double max_val = Math.max(price, max_bar.get_high());
                double min_val = Math.min(price, min_bar.get_low());
                double K = 1;
                if ((max_val - min_val) > 0) {
                    K = ((price - min_val) / (max_val - min_val));
                }
                K = Math.max(K, 0);


                double total = K;
                for (int j = 1; j < m_buy_setup_count; j++)
                    total += m_pDM_array[j];
                // The average K is mapped to −100 to 0. With one K entry of 0.25, the result is 25
                // − 100 = −75.
                ret_val = 100 * total / m_buy_setup_count - 100;

            }

        }

        return ret_val;

    }

    public double CCI_future_val(double price) {

        int last_index = QDataContainer.s_price_list.length;
        double ret_val = -99999;
        if (last_index > m_indicator_period) {

            // CCI projection: the trial price is used as the new typical price and replaces the
            // oldest queued value, at index 0.
            double TP = price;
            double total_TP = TP;
            for (int j = 1; j < m_indicator_period; j++)
                total_TP += m_pDM_array[j];
            double avg_TP = total_TP / m_indicator_period;

            double total_diff = Math.abs(avg_TP - TP);
            for (int j = 1; j < m_indicator_period; j++)
                total_diff += Math.abs(avg_TP - m_pDM_array[j]);

            double mean_deviation = total_diff / m_indicator_period;
            ret_val = (TP - avg_TP) / (0.015 * mean_deviation);

        }

        return ret_val;

    }

    public double RSI_future_val(double price) {

        double rsi_val = -1;
        double up_change = 0;
        double down_change = 0;
        int last_index = QDataContainer.s_price_list.length;

        // RSI projection applies one Wilder step to the averages saved before the latest update,
        // with the change measured from the last close in the price list.
        if (last_index > m_indicator_period) { // since we need yesterday's data for anything useful

            double prev_close =  QDataContainer.s_price_list[last_index - 1].get_close();
            if (price > prev_close)
                up_change = price - prev_close;
            else if (price < prev_close)
                down_change = prev_close - price;

            double average_ups = ((m_prev_average_ups * (m_indicator_period - 1)) + up_change) / (double) m_indicator_period;
            double average_downs = ((m_prev_average_downs * (m_indicator_period - 1)) + down_change) / (double) m_indicator_period;

            if (average_downs == 0) {

                if (average_ups == 0)
                    rsi_val = 50;
                else
                    rsi_val = 100;

            } else {

                rsi_val = 100 - (100 / (1 + (average_ups / average_downs)));

            }

        }

        return rsi_val;

    }

    /**
     * Inverse of indicator_future_val: returns the price that would produce a given indicator
     * value, with the same indicator support and the same -99999 result otherwise.
     */
    public double indicator_future_price(double indicator_val) {

        Singleton s = Singleton.getInstance();
        double ret_val = -99999;
        if (!s.is_intraday_chart()) {

            if (s.is_RSI_indicator_x(m_indicator_id)) {
                /* RSI */
                ret_val = RSI_future_price(indicator_val);

            } else if (s.is_ROC_indicator_x(m_indicator_id)) {

                ret_val = ROC_future_price(indicator_val);

            } else if (s.is_CCI_indicator_x(m_indicator_id)) {

                ret_val = CCI_future_price(indicator_val);

            } else if (s.is_WilliamR_indicator_x(m_indicator_id)) {

                ret_val = WilliamR_future_price(indicator_val);

            }

        }

        return ret_val;

    }

    // TODO: The solved values are inexact because some data is not saved such as up and down variables, etc. Solved price appears a bit high.
    public double WilliamR_future_price(double williamR_val) {

        // Williams inverse: scales the target R back to a total of K values, subtracts the queued
        // K values from index 1 onward, and maps the remaining K onto the current window range.
        int i = QDataContainer.s_price_list.length;
        double price = -1;
        if (i > m_indicator_period) {

            int begin_index = Math.max(0, i - m_indicator_period);
            int min_index = QDataContainer.get_min_index(begin_index, i - 1, 0);
            int max_index = QDataContainer.get_max_index(begin_index, i - 1, 0);

            QBarData min_bar = null;
            QBarData max_bar = null;
            if (min_index >= 0)
                min_bar = QDataContainer.s_price_list[min_index];
            if (max_index >= 0)
                max_bar = QDataContainer.s_price_list[max_index];

            if (max_bar != null && min_bar != null) {

                double max_val = max_bar.get_high();
                double min_val = min_bar.get_low();
                // For R = −50 with one K entry, K is 0.5, so the price is the midpoint of the
                // window low and high. A remaining K of 0 or below leaves the price at -1.
                double K = ((williamR_val + 100) * m_buy_setup_count / 100);

                double total = K;
                for (int j = 1; j < m_buy_setup_count; j++)
                    total -= m_pDM_array[j];
                K = total;
                if (K > 0)
                    price = K * (max_val - min_val) + min_val;

            }

        }

        return price;

    }

    public double CCI_future_price(double cci_val) {

        int last_index = QDataContainer.s_price_list.length;
        double price = -1;
        if (last_index > m_indicator_period) {

            // CCI inverse: uses the current window's mean and mean deviation, and solves price =
            // mean + 0.015 × deviation × target.
            double total_TP = 0;
            for (int j = 0; j < m_indicator_period; j++)
                total_TP += m_pDM_array[j];
            double avg_TP = total_TP / m_indicator_period;

            double total_diff = 0;
            for (int j = 0; j < m_indicator_period; j++)
                total_diff += Math.abs(avg_TP - m_pDM_array[j]);

            double mean_deviation = total_diff / m_indicator_period;
            price = avg_TP + 0.015 * mean_deviation * cci_val;

        }

        return price;

    }

    public double ROC_future_price(double roc_val) {

        int last_index = QDataContainer.s_price_list.length;
        double price = -1;
        // ROC inverse: the last close plus that close times target / 100. For example, 10 applied
        // to 50 gives 55.
        if (last_index > 2) {

            QBarData bar = QDataContainer.s_price_list[last_index - 1];
            price =  bar.get_close() * roc_val / 100.0 + bar.get_close();

        }

        return price;

    }

    public double RSI_future_price(double rsi_val) {

        double price = -1;
        double up_change = 0;
        double down_change = 0;

        int last_index = QDataContainer.s_price_list.length;
        if (last_index > m_indicator_period) { // since we need yesterday's data for anything useful

            // RSI inverse: the target RSI becomes a ratio RS = 100/(100 − RSI) − 1. For 70 that is
            // about 2.33.
            double prev_close =  QDataContainer.s_price_list[last_index - 1].get_close();

            // The new desired value of RSI...
            double RS = (100 / (100 - rsi_val)) - 1;
            double prev_ratio = (m_prev_average_ups / m_prev_average_downs);

            // solve for change in price...
            if (RS > prev_ratio) {

                // examine the upward change that is required
                up_change = (m_indicator_period - 1) * (m_prev_average_downs * RS - m_prev_average_ups);

            } else if (RS < prev_ratio) {

                // examine the downward change that is required
                down_change = -(m_prev_average_ups * (m_indicator_period - 1) - (m_prev_average_downs * (m_indicator_period - 1) * RS)) / RS;

            }

            price = prev_close + up_change + down_change;

        }

        return price;

    }

    /**
     * Uses the same algebra as RSI_future_price but starts from the current averages and returns
     * only the price change needed to reach target_rsi.
     */
    public double getProjectionChange(double target_rsi) {

        QBarData bar = QDataContainer.s_price_list[m_curr_index];
        double price = bar.get_close();
        double up_change = 0;
        double down_change = 0;

        // The new desired value of RSI...
        double RS = (100 / (100 - target_rsi)) - 1;
        double prev_ratio = (m_average_ups / m_average_downs);

        // solve for change in price...
        if (RS > prev_ratio) {

            // examine the upward change that is required
            up_change = (m_indicator_period - 1) * (m_average_downs * RS - m_average_ups);

        } else if (RS < prev_ratio) {

            // examine the downward change that is required
            down_change = -(m_average_ups * (m_indicator_period - 1) - (m_average_downs * (m_indicator_period - 1) * RS)) / RS;

        }

        return (up_change + down_change);

    }

    /**
     * The last smoothed DX entry, scaled from a fraction to 0–100. It is 0 before any ADX bar.
     */
    public double getADX() {

        double ret_val = 0;

        if (m_sell_countdown_count > 0)
            ret_val = 100.0 * m_DX_array[m_sell_countdown_count -1];

        return ret_val;

    }

    /**
     * The last smoothed ATR entry in the TR queue, counted by m_sell_setup_count.
     */
    public double getATR() {

        double ret_val = 0;

        if (m_sell_setup_count > 0)
            ret_val = m_TR_array[m_sell_setup_count -1];

        return ret_val;

    }

    public double getKeltnerATR() {

        double ret_val = 0;

        if (m_keltner_TR_index > 0)
            ret_val = m_TR_array2[m_keltner_TR_index -1];

        return ret_val;

    }

    public double getChikouSen() {

        return m_Chikou_sen;

    }

    public double getTenkanSen() {

        return m_Tenkan_sen;

    }

    public double getKijunSen() {

        return m_Kijun_sen;

    }

    /**
     * The oldest queued Senkou A value, returned only once the queue is full. It is 0 before that.
     */
    public double getSenkouA() {

        double ret_val = 0;
        if (m_SenkouA_count == m_Kijun_period)
            ret_val = m_SenkouA_array[0];

        return ret_val;

    }

    public double getSenkouB() {

        double ret_val = 0;
        if (m_SenkouB_count == m_SenkouB_period)
            ret_val = m_SenkouB_array[0];

        return ret_val;

    }

    /**
     * OBV and ADL both read the running total in m_signal_line.
     */
    public double getOBV() {

        return m_signal_line;

    }

    public double getADL() {

        return m_signal_line;

    }

    /**
     * +DI and −DI as percents: the last smoothed DM divided by the last smoothed ATR. Before an
     * ATR has been stored, the ATR index is −1.
     */
    public double get_pDI() {

        double ret_val = 0;
        if (m_buy_setup_count > 0)
            ret_val = 100.0 * m_pDM_array[m_buy_setup_count -1] / m_TR_array[m_sell_setup_count -1];

        return ret_val;

    }

    public double get_nDI() {

        double ret_val = 0;
        if (m_buy_countdown_count > 0)
            ret_val = 100.0 * m_nDM_array[m_buy_countdown_count -1] / m_TR_array[m_sell_setup_count -1];

        return ret_val;

    }

    /**
     * All shiftQueue helpers keep a fixed-capacity queue with the oldest value at index 0. When
     * the queue is full, they shift left by one, drop the oldest value and append; a push costs
     * O(capacity).
     */
    void shiftQueue_SenkouA(double val) {

        if (m_SenkouA_count == m_Kijun_period) {

            for (int i = 1; i < m_SenkouA_count; i++)
                m_SenkouA_array[i-1] = m_SenkouA_array[i];

            m_SenkouA_count--;

        }
        m_SenkouA_array[m_SenkouA_count++] = val;

    }

    void shiftQueue_SenkouB(double val) {

        if (m_SenkouB_count == m_SenkouB_period) {

            for (int i = 1; i < m_SenkouB_count; i++)
                m_SenkouB_array[i-1] = m_SenkouB_array[i];

            m_SenkouB_count--;

        }
        m_SenkouB_array[m_SenkouB_count++] = val;

    }

    /**
     * The K queue lives in m_pDM_array. It is filled up to m_buy_setup_count entries, counted by
     * m_sell_setup_count.
     */
    void shiftQueue_K(double val) {

        if (m_sell_setup_count == m_buy_setup_count) {

            for (int i = 1; i < m_sell_setup_count; i++)
                m_pDM_array[i-1] = m_pDM_array[i];

            m_sell_setup_count--;

        }
        m_pDM_array[m_sell_setup_count++] = val;

    }

    /**
     * The D queue lives in m_nDM_array. It is filled up to m_buy_countdown_count entries, counted
     * by m_sell_countdown_count.
     */
    void shiftQueue_D(double val) {

        if (m_sell_countdown_count == m_buy_countdown_count) {

            for (int i = 1; i < m_sell_countdown_count; i++)
                m_nDM_array[i-1] = m_nDM_array[i];

            m_sell_countdown_count--;

        }
        m_nDM_array[m_sell_countdown_count++] = val;

    }

    /**
     * Holds m_indicator_period entries of smoothed DX or Ultimate buying pressure, counted by
     * m_sell_countdown_count.
     */
    void shiftQueue_DX(double val) {

        if (m_sell_countdown_count == m_indicator_period) {

            for (int i = 1; i < m_sell_countdown_count; i++)
                m_DX_array[i-1] = m_DX_array[i];

            m_sell_countdown_count--;

        }
        m_DX_array[m_sell_countdown_count++] = val;

    }

    /**
     * Holds +DM, typical price or money flow up to m_indicator_period entries, counted by
     * m_buy_setup_count.
     */
    void shiftQueue_pDM(double val) {

        if (m_buy_setup_count == m_indicator_period) {

            for (int i = 1; i < m_buy_setup_count; i++)
                m_pDM_array[i-1] = m_pDM_array[i];

            m_buy_setup_count--;

        }
        m_pDM_array[m_buy_setup_count++] = val;

    }

    /**
     * Holds −DM up to m_indicator_period entries, counted by m_buy_countdown_count.
     */
    void shiftQueue_nDM(double val) {

        if (m_buy_countdown_count == m_indicator_period) {

            for (int i = 1; i < m_buy_countdown_count; i++)
                m_nDM_array[i-1] = m_nDM_array[i];

            m_buy_countdown_count--;

        }
        m_nDM_array[m_buy_countdown_count++] = val;

    }

    void shiftQueue_TR(double val) {

        Singleton s = Singleton.getInstance();
        // DeMark fills the TR array up to 150 entries counted by m_array_index. Other indicators
        // fill it up to m_indicator_period entries counted by m_sell_setup_count.
        if (s.is_demark_indicator_x(m_indicator_id)) {

            if (m_array_index == m_ATR_lookback_period) {

                for (int i = 1; i < m_array_index; i++)
                    m_TR_array[i - 1] = m_TR_array[i];

                m_array_index--;


            }
            m_TR_array[m_array_index++] = val;

        } else {

            if (m_sell_setup_count == m_indicator_period) {

                for (int i = 1; i < m_sell_setup_count; i++)
                    m_TR_array[i - 1] = m_TR_array[i];

                m_sell_setup_count--;

            }
            m_TR_array[m_sell_setup_count++] = val;

        }

    }

    void shiftQueue_TR2(double val) {

        Singleton s = Singleton.getInstance();
        if (m_keltner_TR_index == m_keltner_ATR_period) {

            for (int i = 1; i < m_keltner_TR_index; i++)
                m_TR_array2[i - 1] = m_TR_array2[i];

            m_keltner_TR_index--;

        }
        m_TR_array2[m_keltner_TR_index++] = val;

    }

    /**
     * Queues one indicator output value for output average id. The array must have been allocated
     * by init_arrays for a positive period.
     */
    void shiftQueue_indicator_overlay(double val, int id) {

        if (m_indicator_overlay_index[id] == m_indicator_overlay_periods[id]) {

            for (int i = 1; i < m_indicator_overlay_index[id]; i++)
                m_indicator_overlay_arrays[id][i-1] = m_indicator_overlay_arrays[id][i];

            m_indicator_overlay_index[id]--;

        }
        m_indicator_overlay_arrays[id][m_indicator_overlay_index[id]++] = val;

    }

    /**
     * The latest D-queue entry scaled to a percent. For fast stochastic that is raw %K; for slow
     * and full it is the averaged %K.
     */
    public double getfullK() {

        double ret_val = 0;

        if (m_sell_countdown_count > 0)
            ret_val = 100.0 * m_nDM_array[m_sell_countdown_count -1];

        return ret_val;

    }

    /**
     * %D scaled from a fraction to a percent. While m_rsi_val is still -1, this gives -100.
     */
    public double getfullD() {

        return 100.0 * m_rsi_val;

    }

    /**
     * Range summed over every bar since reset divided by m_indicator_period, so it grows with the
     * number of bars scanned.
     */
    public double getVolatility() {

        return (m_total_range/(double)m_indicator_period);

    }

    public double getSAR() {

        return m_SAR;

    }

    public double getDonchianUpper() {

        return m_donchian_upper;

    }

    public double getDonchianLower() {

        return m_donchian_lower;

    }

}
