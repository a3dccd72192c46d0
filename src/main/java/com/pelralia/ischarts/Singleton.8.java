package com.pelralia.ischarts;

import java.util.Random;

/**
 * Shared chart settings. The indicator and overlay slots are static and shared by every instance,
 * while the duration and app id are per instance.
 */
public class Singleton {

	/**
	 * One entry per indicator slot, so slot ids passed to the *_x methods must be 0 or 1. The
	 * values are interpreted through the is_*_indicator methods for the current m_app_id.
	 */
	public static int[]     m_indicator_index   = new int   [] {2,0};               // MACD, none
	/**
	 * Parallel to m_indicator_index: entry i holds the parameter text for slot i, and the two
	 * arrays must keep the same length.
	 */
	public static String[]  m_indicator_params  = new String[] {"14",""};
	/**
	 * Three overlay slots. Types 3 to 10 are decoded by the is_* overlay methods.
	 */
	public static int[]     m_overlay_types     = new int   [] {1,1,0};

	/**
	 * Values 0 to 5 are intraday bars (1, 5, 10, 15, 30 min, 1 hr). Values 8 to 15 are durations
	 * from 1 month to max, and 16 is a custom range.
	 */
	public int m_duration_index = 1;   // 1=5min, 6=1D, 7=1W

	public String m_AV_API_key = "";
	public String[] random_key_store = new String[]{"AV_API_KEY_PLACEHOLDER_1", "AV_API_KEY_PLACEHOLDER_2", "AV_API_KEY_PLACEHOLDER_3", "AV_API_KEY_PLACEHOLDER_4", "AV_API_KEY_PLACEHOLDER_5", "AV_API_KEY_PLACEHOLDER_6"};


    /**
     * Selects which indicator index layout the is_*_indicator methods apply.
     */
    public int m_app_id = 1;

	/**
	 * Maps a symbol and market pair to another ticker form. Exact pairs are checked first, then
	 * market suffix rules, then the leading-dot rule, and the first match wins. Both arguments
	 * must be non-null. For example ("DJI","INDEXDJX") gives "^DJI", ("RY","TSE") gives "RY.TO",
	 * and (".INX","XYZ") gives "^INX".
	 */
	public String degooglofy(String symbol_str, String market_str) {
		String ret_val = symbol_str;
		// Exceptions
		if (market_str.equals("INDEXDJX") && symbol_str.equals("DJI"))
			ret_val = "^DJI";
		else if (market_str.equals("INDEXHANGSENG") && symbol_str.equals("HSI"))
			ret_val = "^HSI";
		else if (market_str.equals("INDEXDJX") && symbol_str.equals("DJT"))
			ret_val = "^DJT";
		else if (market_str.equals("INDEXDJX") && symbol_str.equals("DJC"))
			ret_val = "^DJA";
		else if (market_str.equals("BCBA") && symbol_str.equals("IMV"))
			ret_val = "^MERV";
		else if (market_str.equals("INDEXCBOE") && symbol_str.equals("SPX"))
			ret_val = "^GSPC";

		else if (market_str.equals("INDEXBVMF") && symbol_str.equals("IBOV"))
			ret_val = "^BVSP";
		else if (market_str.equals("INDEXTSI") && symbol_str.equals("OSPTX"))
			ret_val = "^GSPTSE";
		else if (market_str.equals("INDEXNIKKEI") && (symbol_str.equals("N225") || symbol_str.equals("NI225")))
			ret_val = "^N225";
		else if (market_str.equals("INDEXNIKKEI") && (symbol_str.equals("N300") || symbol_str.equals("NI300")))
			ret_val = "^N300";
		else if (market_str.equals("INDEXASX") && symbol_str.equals("XAO"))
			ret_val = "^AORD";
		else if (market_str.equals("INDEXASX") && symbol_str.equals("XJO"))
			ret_val = "^AXJO";
		else if (market_str.equals("NZE") && symbol_str.equals("NZ50G"))
			ret_val = "^NZ50";
		else if (market_str.equals("INDEXFTSE") && symbol_str.equals("UKX"))
			ret_val = "^FTSE";
		else if (market_str.equals("INDEXDB") && symbol_str.equals("DAX"))
			ret_val = "^GDAXI";
		else if (market_str.equals("INDEXEURO") && symbol_str.equals("PX1"))
			ret_val = "^FCHI";
        else if (market_str.equals("INDEXBME") && symbol_str.equals("IB"))
            ret_val = "^IBEX";
		else if (market_str.equals("INDEXSP") && symbol_str.equals("SP100"))
			ret_val = "^OEX";
        else if (market_str.equals("INDEXEURO") && symbol_str.equals("AEX"))
            ret_val = "^AEX";
        else if (market_str.equals("INDEXSP") && symbol_str.equals("SP400"))
            ret_val = "^MID";
        else if (market_str.equals("INDEXSP") && symbol_str.equals("SP600"))
            ret_val = "^SML";
		else if (market_str.equals("INDEXEURO") && symbol_str.equals("BEL20"))
			ret_val = "^BFX";

        else if (market_str.equals("INDEXASX") && symbol_str.equals("XFJ"))
            ret_val = "^AXFJ";
		else if (market_str.equals("INDEXNYSEGIS") && symbol_str.equals("AMZ"))
			ret_val = "^AMZ";

		else if (market_str.equals("INDEXTSI") && symbol_str.equals("JX"))
			ret_val = "^SPCDNX";

		else if (market_str.equals("INDEXCBOE") && symbol_str.equals("TYX"))
			ret_val = "^TYX";
        else if (market_str.equals("INDEXCBOE") && symbol_str.equals("FVX"))
            ret_val = "^FVX";
		else if (market_str.equals("INDEXNYSEGIS") && symbol_str.equals("HUI"))
			ret_val = "^HUI";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("NDX"))
			ret_val = "^NDX";
		else if (market_str.equals("INDEXNYSEGIS") && symbol_str.equals("NYA"))
			ret_val = "^NYA";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("NBI"))
			ret_val = "^NBI";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("IXIC"))
			ret_val = "^IXIC";
		else if (market_str.equals("INDEXDJX") && symbol_str.equals("PSE"))
			ret_val = "^PSE";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("OMXSPI"))
			ret_val = "^OMXSPI";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("OMXS30"))
			ret_val = "^OMX";
		else if (market_str.equals("INDEXNYSEGIS") && symbol_str.equals("XMI"))
			ret_val = "^XMI";
		else if (market_str.equals("INDEXRUSSELL") && symbol_str.equals("RUT"))
			ret_val = "^RUT";
        else if (market_str.equals("INDEXRUSSELL") && symbol_str.equals("RUA"))
            ret_val = "^RUA";
		else if (market_str.equals("INDEXDB") && symbol_str.equals("TDXP"))
			ret_val = "^TECDAX";
		else if (market_str.equals("NYSEARCA") && symbol_str.equals("FEZ"))
			ret_val = "^STOXX50E";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("SOX"))
			ret_val = "^SOX";
		else if (market_str.equals("INDEXCBOE") && symbol_str.equals("VIX"))
			ret_val = "^VIX";
		else if (market_str.equals("TPE") && symbol_str.equals("TAIEX"))
			ret_val = "^TWII";
		else if (market_str.equals("INDEXCBOE") && symbol_str.equals("TNX"))     //Treasury Yield 10 Years
			ret_val = "^TNX";
		else if (market_str.equals("INDEXNYSEGIS") && symbol_str.equals("XAX"))
			ret_val = "^XAX";
		else if (market_str.contains("TSE") || market_str.contains("CVE"))
			ret_val += ".TO";
		else if (market_str.contains("LON"))
			ret_val += ".L";
        else if (market_str.contains("ASX"))
            ret_val += ".AX";
        else if (market_str.contains("NSE"))
            ret_val += ".NS";
		else if (symbol_str.substring(0,1).equals(".")) {                      // leading . : every . becomes ^
		    // Every dot is replaced, not just the first: ".A.B" gives "^A^B".
		    ret_val = symbol_str.replace(".", "^");
		}

		return ret_val;
	}

    /**
     * Same suffix and leading-dot rules as degooglofy, but with its own exact pairs. The NSE pairs
     * are tested before contains("NSE"), so NIFTY gives "^NSEI" and not "NIFTY.NS".
     */
    public String degooglofy_alternative(String symbol_str, String market_str) {
        String ret_val = symbol_str;
        // Exceptions

         if (market_str.equals("NSE") && symbol_str.equals("NIFTY"))
            ret_val = "^NSEI";
        else if (market_str.equals("NSE") && symbol_str.equals("BANKNIFTY"))
            ret_val = "^NSEBANK";
         else if (market_str.contains("TSE") || market_str.contains("CVE"))
            ret_val += ".TO";
        else if (market_str.contains("LON"))
            ret_val += ".L";
        else if (market_str.contains("ASX"))
            ret_val += ".AX";
        else if (market_str.contains("NSE"))
            ret_val += ".NS";
        else if (symbol_str.substring(0,1).equals(".")) {                      // leading . : every . becomes ^
            ret_val = symbol_str.replace(".", "^");
        }

        return ret_val;
    }

    public boolean is_custom_range() {
        return (m_duration_index == 16);                            // custom range
    }

    public boolean is_1min_bar() {
	    return(m_duration_index == 0);
    }
    public boolean is_5min_bar() { return (m_duration_index == 1); }
    public boolean is_10min_bar() {
        return (m_duration_index == 2 );
    }
    public boolean is_15min_bar() {
        return (m_duration_index == 3 );
    }

    public boolean is_30min_bar() {
        return (m_duration_index == 4 );
    }

    public boolean is_1hr_bar() {
        return (m_duration_index == 5);
    }

    public boolean is_1month_duration() {return (m_duration_index == 8);}
    public boolean is_3month_duration() {return (m_duration_index == 9);}
    public boolean is_6month_duration() {return (m_duration_index == 10);}
    public boolean is_1year_duration() {return (m_duration_index == 11);}
    public boolean is_2year_duration() {return (m_duration_index == 12);}
    public boolean is_3year_duration() {return (m_duration_index == 13);}
    public boolean is_5year_duration() {return (m_duration_index == 14);}
    public boolean is_max_duration() {return (m_duration_index == 15);}

    public boolean is_weekly_chart() {
        return (m_duration_index == 7);
	}
	public boolean is_weekly_chart(int duration_index) {
		return (duration_index == 7);
	}

	public boolean is_daily_chart() {
	    return(m_duration_index == 6);
	}

	/**
	 * Anything below 6 counts as intraday, including negative values.
	 */
	public boolean is_intraday_chart() {
		boolean is_intraday = true;
		if (m_duration_index >= 6)                                                       // 6 = 1D, 7= W
			is_intraday = false;
		return is_intraday;
	}
	public boolean is_intraday_chart(int duration_index) {
		boolean is_intraday = true;
		if (duration_index >= 6)
			is_intraday = false;
		return is_intraday;
	}

	/**
	 * id selects a slot in the static m_indicator_index, and the value stored there is what gets
	 * tested.
	 */
	public boolean is_RSI_indicator_x(int id) {
		return (is_RSI_indicator(m_indicator_index[id]));
	}
	public boolean is_RSI_indicator(int index) {
	  return (index == 1);
	}

	public boolean is_MACD_indicator_x(int id) {
		return (is_MACD_indicator(m_indicator_index[id]));
	}
	public boolean is_MACD_indicator(int index) {
	    return (index == 2);
	}

	// The indicator list order depends on the app id
	public boolean is_Aroon_indicator_x(int id) {
		return (is_Aroon_indicator(m_indicator_index[id]));
	}
	/**
	 * The indicator list order depends on m_app_id. Apps 5 and 6 sit one index lower than the
	 * default layout, and app 2 has none of these indicators. RSI (1) and MACD (2) keep the same
	 * index in every app.
	 */
	public boolean is_Aroon_indicator(int index) {
		if (m_app_id == 5 || m_app_id == 6)
            return(index == 3);
		else if (m_app_id == 2)
            return false;
		else
		    return (index == 4);

	}

    public boolean is_ADX_indicator_x(int id) {
        return (is_ADX_indicator(m_indicator_index[id]));
    }
    public boolean is_ADX_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 4);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 5);
    }

    public boolean is_full_stochastic_indicator_x(int id) {
        return (is_full_stochastic_indicator(m_indicator_index[id]));
    }
    public boolean is_fast_stochastic_indicator_x(int id) {
        return (is_fast_stochastic_indicator(m_indicator_index[id]));
    }
    public boolean is_slow_stochastic_indicator_x(int id) {
        return (is_slow_stochastic_indicator(m_indicator_index[id]));
    }
    public boolean is_full_stochastic_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 5);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 6);
    }

    public boolean is_slow_stochastic_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 6);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 7);
    }

    public boolean is_fast_stochastic_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 7);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 8);
    }

    public boolean is_ATR_indicator_x(int id) {
        return (is_ATR_indicator(m_indicator_index[id]));
    }
    public boolean is_ATR_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 8);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 9);
    }

    public boolean is_OBV_indicator_x(int id) {
        return (is_OBV_indicator(m_indicator_index[id]));
    }

    public boolean is_OBV_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 9);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 10);
    }

    public boolean is_ADL_indicator_x(int id) {
        return (is_ADL_indicator(m_indicator_index[id]));
    }
    public boolean is_ADL_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 10);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 11);
    }

    public boolean is_MFI_indicator_x(int id) {
        return (is_MFI_indicator(m_indicator_index[id]));
    }
    public boolean is_MFI_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 11);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 12);
    }

    public boolean is_Ultimate_indicator_x(int id) {
        return (is_Ultimate_indicator(m_indicator_index[id]));
    }
    public boolean is_Ultimate_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 12);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 13);
    }

    public boolean is_Chaikin_indicator_x(int id) {
        return (is_Chaikin_indicator(m_indicator_index[id]));
    }
    public boolean is_Chaikin_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 13);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 14);
    }

    public boolean is_CCI_indicator_x(int id) {
        return (is_CCI_indicator(m_indicator_index[id]));
    }
    /**
     * For app 2 this is the only shared indicator that is present, at index 6, after the
     * app-2-only entries sentiment (3), macro sentiment (4) and breakout (5).
     */
    public boolean is_CCI_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return (index == 14);
        else if (m_app_id == 2)
            return  (index == 6);
        else
            return (index == 15);



    }
    public boolean is_Price_Relative_indicator_x(int id) {
        return (is_Price_Relative_indicator(m_indicator_index[id]));
    }

    public boolean is_Price_Relative_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 15);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 16);
    }

    public boolean is_MACD_Histogram_indicator_x(int id) {
        return (is_MACD_Histogram_indicator(m_indicator_index[id]));
    }
    public boolean is_MACD_Histogram_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 16);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 17);
    }

    public boolean is_ROC_indicator_x(int id) {
        return (is_ROC_indicator(m_indicator_index[id]));
    }
    public boolean is_ROC_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 17);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 18);
    }

    public boolean is_WilliamR_indicator_x(int id) {
        return (is_WilliamR_indicator(m_indicator_index[id]));
    }
    public boolean is_WilliamR_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 18);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 19);
    }

    public boolean is_Bollinger_Bandwidth_indicator_x(int id) {
        return (is_Bollinger_Bandwidth_indicator(m_indicator_index[id]));
    }
    /**
     * In apps 5 and 6, PPO takes 19 and Bollinger Bandwidth 20, so these two are not in
     * declaration order. The default layout uses 20 and 21.
     */
    public boolean is_Bollinger_Bandwidth_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 20);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 21);
    }


    public boolean is_PPO_indicator_x(int id) {
        return (is_PPO_indicator(m_indicator_index[id]));
    }
    public boolean is_PPO_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 19);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 20);
    }

	public boolean is_sentiment_indicator_x(int id) {
		return (is_sentiment_indicator(m_indicator_index[id]));
	}
	public boolean is_sentiment_indicator(int index) {
		if (m_app_id == 2)
		    return (index == 3);
		else
		    return false;
	}

	public boolean is_demark_indicator_x(int id) {
		return (is_demark_indicator(m_indicator_index[id]));
	}
	public boolean is_demark_indicator(int index) {
		if (m_app_id == 1 || m_app_id == 4)
		    return (index == 3);
		else
		    return false;
	}
	/**
	 * Does nothing unless the app is 1 or 4, where demark is index 3. The params slot is cleared
	 * along with it.
	 */
	public void set_demark_indicator_x(int id) {
        if (m_app_id == 1 || m_app_id == 4) {
            m_indicator_index[id] = 3;
            m_indicator_params[id] = "";
        }
	}

	public boolean is_macro_sentiment_indicator_x(int id) {
		return (is_macro_sentiment_indicator(m_indicator_index[id]));
	}
	public boolean is_macro_sentiment_indicator(int index) {
		if (m_app_id == 2)
		    return (index == 4);
		else
			return false;
	}

	public boolean is_breakout_indicator_x(int id) {
		return (is_breakout_indicator(m_indicator_index[id]));
	}
	public boolean is_breakout_indicator(int index) {
		if (m_app_id == 2)
			return  (index == 5);
		else
			return false;
	}

	/**
	 * Overlays drawn with more than one line or band. McGinley (6) and SuperTrend (10) are single
	 * overlays and are not included.
	 */
	public boolean is_complex_overlay(int index) {
	    if(
	        is_bollinger_band(index) ||
            is_parabolic_SAR(index) ||
            is_keltner_band(index) ||
            is_ichimoku_cloud(index) ||
            is_full_ichimoku(index) ||
            is_donchian_channel(index)
                )
	        return true;
	    else
	        return false;
    }
    public boolean is_donchian_channel(int index) {
        return index == 9;
    }

    public boolean is_SuperTrend(int index) {
        return index == 10;
    }

	public boolean is_external_indicator_x(int id) {
		return (is_external_indicator(m_indicator_index[id]));
	}
	/**
	 * Whether an index counts as external depends on m_app_id. Price Relative only matches outside
	 * app 2, and the other three only match in app 2.
	 */
	public boolean is_external_indicator(int index) {
		if (
			(is_Price_Relative_indicator(index)) ||
			(is_breakout_indicator(index)) ||
			(is_sentiment_indicator(index)) ||
			(is_macro_sentiment_indicator(index))
			)
			return true;
		else
			return false;
	}

	public boolean is_bollinger_band(int index) {
		return index == 3;
	}
    public boolean is_keltner_band(int index) {
        return index == 4;
    }
    public boolean is_parabolic_SAR(int index) {
        return index == 5;
    }
    public boolean is_McGinley_Dynamic(int index) {
        return index == 6;
    }
    public boolean is_full_ichimoku(int index) {
        return (index == 8);
    }
    public boolean is_ichimoku_cloud(int index) {
        return (index == 7);
    }


	/**
	 * Matches either the cloud-only (7) or the full (8) Ichimoku overlay in any slot.
	 */
	public boolean has_ichimoku() {
	    boolean ret_val = false;
		for (int i = 0; i < m_overlay_types.length && !ret_val; i++) {
			int overlay_type = m_overlay_types[i];
            if (is_ichimoku_cloud(overlay_type) || is_full_ichimoku(overlay_type))
                ret_val = true;
		}
		return ret_val;
    }
    public boolean has_donchian() {
        boolean ret_val = false;
        // The loop stops once ret_val is true, so a later slot cannot overwrite a hit.
        for (int i = 0; i < m_overlay_types.length && !ret_val; i++) {
            int overlay_type = m_overlay_types[i];
            ret_val = is_donchian_channel(overlay_type);
        }
        return ret_val;
    }
    /**
     * Only the cloud-only overlay (7) counts here. The full Ichimoku overlay (8) does not.
     */
    public boolean has_ichimoku_cloud() {
	    boolean ret_val = false;
        for (int i = 0; i < m_overlay_types.length && !ret_val; i++) {
            int overlay_type = m_overlay_types[i];
            if (is_ichimoku_cloud(overlay_type))
                ret_val = true;
        }
        return ret_val;
    }
    /**
     * A non-empty m_AV_API_key always wins. Otherwise one of the stored keys is chosen, seeded
     * from the current millisecond, so calls within the same millisecond pick the same entry.
     */
    public String select_AV_API_key() {
        String ret_val = m_AV_API_key;
        // An empty string means no key was set by the user.
        if (ret_val.length() == 0) {                    // Random pick
            long curr_time = System.currentTimeMillis();
            Random r = new Random();
            r.setSeed(curr_time);
            // The bound is the store length, so the index is always valid. With six entries it is
            // 0 to 5.
            int selected_index = r.nextInt(random_key_store.length);
            ret_val = random_key_store[selected_index];
        }
        return ret_val;
    }

}
