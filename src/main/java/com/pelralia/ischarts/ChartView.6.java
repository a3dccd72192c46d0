package com.pelralia.ischarts;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import java.text.DecimalFormat;

public class ChartView  extends View {

	public static Context m_context = null;
	
	/**
	 * Per-window arrays sized two, so window_id must be 0 or 1.
	 */
	public static int[] m_num_indicator_lines = { 1, 1 };
	/**
	 * One paint per indicator line; a window has at most three lines before averages.
	 */
	public static Paint[] m_indicator_paints = { new Paint(), new Paint(), new Paint() };
	private Indicator_Engine[] indicator_engine = { null, null };
	private double m_logical_indicator_origin_y2 = 0.0;
	private double m_logical_indicator_extends_h2 = 0.0;
	public static Paint m_ruler_paint = new Paint();
	public int[] indicator_colors;
	public int vertical_ruler_color;
	
	public static Paint[] m_overlay_paints = { new Paint(), new Paint(), new Paint() };
	/**
	 * Paints 0 to 2 follow overlay slots; 3 and 4 serve Senkou A and B.
	 */
	public static Paint[] m_overlay_label_paints = { new Paint(), new Paint(), new Paint(), new Paint(), new Paint() };
	public static Paint m_dashed_paint = new Paint();
	public int[] overlay_colors;
	public int Tenkan_color, Kijun_color, Chikou_color, SenkouA_color, SenkouB_color;

	public static int m_start_index = -1; 
	public static int m_indicator_start_index = -1;
	public static int m_end_index = -1;
	/**
	 * Logical bars per compressed candle; 1 means uncompressed.
	 */
	public static int m_compression_ratio = 1;
	public final DecimalFormat DF0;
	public final DecimalFormat DF2;
	public String[] m_overlay_labels;
	public String[] m_indicator_label;
	public String[] m_indicator_warning_label;
	public String m_chart_warning_label;
	public double m_max_price, m_min_price;
	public int[] m_rsi_oversold_line, m_rsi_overbought_line;
	
   /**
    * Parses window parameters into its engine, fills QDataContainer.s_indicator_lists[window_id],
    * widens the price range from overlays, and builds labels. The engine for window_id must exist.
    */
   public void calculate_indicators_and_overlays( int window_id ) {

		Singleton singleton = Singleton.getInstance();
		// Reset comes before any parameter is applied, so nothing from the previous indicator
		// carries over.
		indicator_engine[ window_id ].reset();
		// These sentinels are widened as values arrive. An indicator branch that never touches
		// them (RSI, MFI, Ultimate, Aroon, DeMark) passes them to init_indicator_ticks unchanged,
		// with min 100000 above max -100000. The second pair only serves the breakout secondary
		// axis.
		double max_indicator_val = -100000.0, min_indicator_val = 100000.0;
		double max_indicator_val2 = -100000.0, min_indicator_val2 = 100000.0;
		QIndicatorData indicator_data;

		// Each branch sets the count. An unmatched indicator keeps 0 plus any moving-average
		// lines.
		m_num_indicator_lines[ window_id ] = 0;
		
		m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
		m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
		m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
		m_indicator_paints[ 1 ].setColor( indicator_colors[ 1 ]);
		m_indicator_paints[ 1 ].setStrokeWidth( 2.0f );
		m_indicator_paints[ 1 ].setStyle( Paint.Style.STROKE );
		
		m_indicator_paints[ 2 ].setColor( indicator_colors[ 2 ]);
		m_indicator_paints[ 2 ].setStrokeWidth( 2.0f );
		m_indicator_paints[ 2 ].setStyle( Paint.Style.STROKE );

		m_ruler_paint.setColor( vertical_ruler_color );
		m_ruler_paint.setStrokeWidth( 2.0f );
		
		// Bollinger and Keltner both write this one multiplier. With both overlays set, the slot
		// parsed last decides the width of both. It stays 2.0 when no valid second value is
		// supplied.
		float overlay_param2 = 2.0f;	

		if ( singleton.indicator_supports_MA_overlay( singleton.m_indicator_index[ window_id ] ) ) {
			// A missing or non-numeric entry, including one past the end of m_indicator_MA_params,
			// is caught and leaves that slot's period unchanged.
			for ( int ii=0; ii<indicator_engine[ window_id ].m_indicator_overlay_periods.length; ii++ ) {
				try {
					indicator_engine[ window_id ].m_indicator_overlay_periods[ ii ] = Integer.parseInt( singleton.m_indicator_MA_params[ ii ] );
				} catch ( Exception e ) {
					continue;
				}
			}
		}
		if ( ( singleton.is_RSI_indicator_x( window_id ) || singleton.is_ATR_indicator_x( window_id ) || singleton.is_MFI_indicator_x( window_id ) || singleton.is_CCI_indicator_x( window_id ) || singleton.is_ROC_indicator_x( window_id ) ) ) {
			String[] param_array; 
			int period = 0;
			m_num_indicator_lines[ window_id ] = 1;
			if ( singleton.is_RSI_indicator_x( window_id ) ) {
				// These are the default guide lines: 30/70 for RSI and -100/100 for CCI. They are
				// replaced only when the second and third values parse. "14" alone keeps the
				// defaults and still sets period 14.
				m_rsi_oversold_line[ window_id ] = 30;
				m_rsi_overbought_line[ window_id ] = 70;
			}else if ( singleton.is_CCI_indicator_x( window_id ) ) {
				m_rsi_oversold_line[ window_id ] = -100;
				m_rsi_overbought_line[ window_id ] = 100;				
			}
			param_array = singleton.m_indicator_params[ window_id ].split( "," );
			try {
				period = Integer.parseInt( param_array[ 0 ] );
				// limit period to 127 or less
				period = Math.min( 127, period );
				if ( singleton.is_RSI_indicator_x( window_id ) || singleton.is_CCI_indicator_x( window_id ) ) {
					m_rsi_oversold_line[ window_id ] = Integer.parseInt( param_array[ 1 ] );
					m_rsi_overbought_line[ window_id ] = Integer.parseInt( param_array[ 2 ] );
				}
			} catch ( Exception e ) {
			}
			indicator_engine[ window_id ].m_indicator_period = period;
		}else if ( singleton.is_OBV_indicator_x( window_id ) || singleton.is_ADL_indicator_x( window_id ) || singleton.is_Price_Relative_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 1;
		}else if ( singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 1;
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );			
			if ( param_array.length == 2 ) {
				try {
					// Bollinger bandwidth takes its band period from overlay slot 6 of the engine.
					// Any count other than two leaves the engine's reset values in place.
					indicator_engine[ window_id ].m_overlay_periods[ 6 ] = Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 1 ] );
				} catch ( Exception e ) {
				}
			}
		}else if ( singleton.is_Aroon_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 2;
			int period;
			try {
				period = Integer.parseInt( singleton.m_indicator_params[ window_id ] );
				indicator_engine[ window_id ].m_indicator_period = period;
			} catch ( Exception e ) {
			}
		}else if ( singleton.is_ADX_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 3;
			int period;
			// The ADX lines are ordered ADX, +DI, -DI, matching indicators 0 to 2 below. +DI takes
			// the green resource colour.
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ]);
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			m_indicator_paints[ 1 ].setColor( getResources().getColor( R.color.indicator_color_green ) );
			m_indicator_paints[ 1 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 1 ].setStyle( Paint.Style.STROKE );
			m_indicator_paints[ 2 ].setColor( indicator_colors[ 1 ]);
			m_indicator_paints[ 2 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 2 ].setStyle( Paint.Style.STROKE );
			try {
				period = Integer.parseInt( singleton.m_indicator_params[ window_id ] );
				indicator_engine[ window_id ].m_indicator_period = period;
			} catch ( Exception e ) {
			}
		}else if ( singleton.is_full_stochastic_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 2;
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			m_indicator_paints[ 1 ].setColor( indicator_colors[ 1 ] );
			m_indicator_paints[ 1 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 1 ].setStyle( Paint.Style.STROKE );
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 3 ) {
				// invalid parameters
				alert( "Error! Invalid Stochastic parameters: " + singleton.m_indicator_params[ window_id ] );
			}else {
				try {
					indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 0 ] );
					// The byte cast wraps values above 127, so 200 is stored as -56.
					indicator_engine[ window_id ].m_buy_setup_count = (byte)Integer.parseInt( param_array[ 1 ] );
					indicator_engine[ window_id ].m_buy_countdown_count = (byte)Integer.parseInt( param_array[ 2 ] );
				} catch ( Exception e ) {
				}				
			}	
		}else if ( singleton.is_slow_stochastic_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 2;
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			m_indicator_paints[ 1 ].setColor( indicator_colors[ 1 ] );
			m_indicator_paints[ 1 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 1 ].setStyle( Paint.Style.STROKE );
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 2 ) {
				// invalid parameters
				alert( "Error! Invalid Stochastic parameters: " + singleton.m_indicator_params[ window_id ] );
			}else {
				try {
					indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 0 ] );
					// The slow variant fixes the first smoothing value at 3. The fast variant
					// below uses -1 in the same field.
					indicator_engine[ window_id ].m_buy_setup_count = (byte)3;
					indicator_engine[ window_id ].m_buy_countdown_count = (byte)Integer.parseInt( param_array[ 1 ] );
				} catch ( Exception e ) {
				}				
			}	
		}else if ( singleton.is_fast_stochastic_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 2;
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			m_indicator_paints[ 1 ].setColor( indicator_colors[ 1 ] );
			m_indicator_paints[ 1 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 1 ].setStyle( Paint.Style.STROKE );
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 2 ) {
				// invalid parameters
				alert( "Error! Invalid Fast Stochastic parameters: " + singleton.m_indicator_params[ window_id ] );
			}else {
				try {
					indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_buy_setup_count = (byte)-1;
					indicator_engine[ window_id ].m_buy_countdown_count = (byte)Integer.parseInt( param_array[ 1 ] );
				} catch ( Exception e ) {
				}				
			}	
		}else if ( singleton.is_WilliamR_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 1;
			int period;
			try {
				period = Integer.parseInt( singleton.m_indicator_params[ window_id ] );
				period = Math.min( 127, period );
				indicator_engine[ window_id ].m_indicator_period = period;
			} catch ( Exception e ) {
			}
			// These are set to 3 whatever the parameter text holds.
			indicator_engine[ window_id ].m_buy_setup_count = (byte)3;
			indicator_engine[ window_id ].m_buy_countdown_count = (byte)3;			
		}else if ( singleton.is_Chaikin_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 1;
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 2 ) {
				// invalid parameters
				alert( "Error! Invalid Chaikin parameters: " + singleton.m_indicator_params[ window_id ] );
			}else {
				try {
					indicator_engine[ window_id ].m_buy_setup_count = (byte)Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_buy_countdown_count = (byte)Integer.parseInt( param_array[ 1 ] );
				} catch ( Exception e ) {
				}				
			}
		}else if ( singleton.is_Ultimate_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 1;
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 3 ) {
				// invalid parameters
				alert( "Error! Invalid Ultimate parameters: " + singleton.m_indicator_params[ window_id ] );
			}
			// Parsing runs even after the count alert. With fewer than three values the index
			// error is caught before any field changes. The third value is the period; the first
			// two go to the byte fields.
			try {
				indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 2 ] );
				indicator_engine[ window_id ].m_buy_setup_count = (byte)Integer.parseInt( param_array[ 0 ] );
				indicator_engine[ window_id ].m_buy_countdown_count = (byte)Integer.parseInt( param_array[ 1 ] );
			} catch ( Exception e ) {
			}
		}else if ( singleton.is_PPO_indicator_x( window_id ) || singleton.is_MACD_indicator_x( window_id ) || singleton.is_MACD_Histogram_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 3;
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 3 ) {
				// invalid parameters
				alert( "Error! Invalid MACD / PPO parameters: " + singleton.m_indicator_params[ window_id ] );
			}else {
				try {
					// Slots 3 and 4 hold the two EMA periods, and their seeds are cleared so each
					// pass starts fresh. If a later value fails, the earlier slots keep what was
					// already written.
					indicator_engine[ window_id ].m_overlay_periods[ 3 ] = Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_prev_ema_array[ 3 ] = 0.0;
					indicator_engine[ window_id ].m_overlay_periods[ 4 ] = Integer.parseInt( param_array[ 1 ] );
					indicator_engine[ window_id ].m_prev_ema_array[ 4 ] = 0.0;
					indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 2 ] );
				} catch ( Exception e ) {
				}
			}
		}else if ( ( singleton.is_sentiment_indicator_x( window_id ) || singleton.is_macro_sentiment_indicator_x( window_id ) ) && QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0 ) {
			m_num_indicator_lines[ window_id ] = 2;
			try {
				indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( singleton.m_indicator_params[ window_id ] );
			} catch ( Exception e ) {
			}
		}else if ( singleton.is_breakout_indicator_x( window_id ) && QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0 ) {
			m_num_indicator_lines[ window_id ] = 3;
			try {
				indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( singleton.m_indicator_params[ window_id ] );
			} catch ( Exception e ) {
			}
		}else if ( singleton.is_demark_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 2;
		}
		// Only window 0 counts its indicator moving averages as extra lines, one per positive
		// entry.
		for ( int ii=0; ii<singleton.m_indicator_MA_index.length; ii++ ) {
			if ( singleton.m_indicator_MA_index[ ii ] > 0 && window_id == 0 ) {
				m_num_indicator_lines[ window_id ]++;
			}
		}
		for ( int ii=0; ii<singleton.m_overlay_types.length; ii++ ) {
			int period = 0;
			String[] param_array; 						
			switch ( singleton.m_overlay_types[ ii ] ) {
			case 1:
			case 6:
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				try {
					period = Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_overlay_periods[ ii ] = period;
				} catch ( Exception e ) {
				}
				// The paints are static and shared. A slot that held a dashed Bollinger or Keltner
				// line must have its dash cleared when reused.
				m_overlay_paints[ ii ].setPathEffect( null );
				if ( param_array.length > 1 ) {
					try {
						int offset = Integer.parseInt( param_array[ 1 ] );
						indicator_engine[ window_id ].m_overlay_offsets[ ii ] = offset;
					} catch ( Exception e ) {
					}				
				}
				break;
			case 2:
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				indicator_engine[ window_id ].m_prev_ema_array[ ii ] = 0.0;
				try {
					period = Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_overlay_periods[ ii ] = period;
				} catch ( Exception e ) {
				}
				m_overlay_paints[ ii ].setPathEffect( null );
				if ( param_array.length > 1 ) {
					try {
						int offset = Integer.parseInt( param_array[ 1 ] );
						indicator_engine[ window_id ].m_overlay_offsets[ ii ] = offset;
					} catch ( Exception e ) {
					}				
				}
				break;
			case 3:
				// Bollinger bands: period, no. of std amounts
				m_overlay_paints[ ii ].setStyle( Paint.Style.STROKE );
				m_overlay_paints[ ii ].setPathEffect( new DashPathEffect(new float[] { 5, 5 }, 0) );
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 2 ) {
					alert( "Error! Invalid Bollinger band parameters: " + singleton.m_overlay_params[ ii ] );					
				}else {				
					// These parses are not inside a try. A non-numeric Bollinger value throws
					// NumberFormatException out of this method, and nothing below runs for either
					// window.
					indicator_engine[ window_id ].m_overlay_periods[ ii ] = Integer.parseInt( param_array[ 0 ] );
					overlay_param2 = Float.parseFloat( param_array[ 1 ] );
				}
				break;
			case 4:
				// Keltner bands: period, ATR multiplier, ATR period
				m_overlay_paints[ ii ].setStyle( Paint.Style.STROKE );
				m_overlay_paints[ ii ].setPathEffect( new DashPathEffect(new float[] { 5, 5 }, 0) );
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 3 ) {
					alert( "Error! Invalid Keltner band parameters: " + singleton.m_overlay_params[ ii ] );					
				}else {				
					try {
						indicator_engine[ window_id ].m_overlay_periods[ ii ] = Integer.parseInt( param_array[ 0 ] );
						overlay_param2 = Float.parseFloat( param_array[ 1 ] );
						indicator_engine[ window_id ].m_keltner_ATR_period = Integer.parseInt( param_array[ 2 ] );
					} catch ( Exception e ) {
					}
				}
				break;
			case 5:
				// Parabolic SAR: AF1, AF2				
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 2 ) {
					alert( "Error! Invalid Parabolic SAR parameters: " + singleton.m_overlay_params[ ii ] );					
				}else {				
					// Not inside a try: a non-numeric SAR step or maximum throws out of this
					// method.
					indicator_engine[ window_id ].m_inc_AF = Float.parseFloat( param_array[ 0 ] );
					indicator_engine[ window_id ].m_max_AF = Float.parseFloat( param_array[ 1 ] );
				}
				break;
			case 7:
			case 8:
				// Ichimoku: Tenkan, Kijun and Senkou B periods
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 3 ) {
					alert( "Error! Invalid Ichimoku parameters: " + singleton.m_overlay_params[ ii ] );
				}
				// Parsing runs even after the count alert. With fewer than three values the index
				// error is caught and the "(2)" alert fires. Any period below 2 rejects all three,
				// leaving the engine's previous periods in place.
				try {
					int period1, period2, period3;
					period1 = Integer.parseInt( param_array[ 0 ] );
					period2 = Integer.parseInt( param_array[ 1 ] );
					period3 = Integer.parseInt( param_array[ 2 ] );
					if ( period1 < 2 || period2 < 2 || period3 < 2 ) {
						alert( "Error! Invalid Ichimoku parameters: " + singleton.m_overlay_params[ ii ] );
					}else {
						indicator_engine[ window_id ].m_Tenkan_period = period1;
						indicator_engine[ window_id ].m_Kijun_period = period2;
						indicator_engine[ window_id ].m_SenkouB_period = period3;
					}
				} catch ( Exception e ) {
					alert( "Error! Invalid Ichimoku parameters (2): " + singleton.m_overlay_params[ ii ] );
				}
				break;
			case 9:
				// Donchian Channel
				m_overlay_paints[ ii ].setStyle( Paint.Style.STROKE );
				m_overlay_paints[ ii ].setPathEffect( null );
				// The dashed paint takes the Donchian colour of this slot; a later Donchian slot
				// overrides an earlier one.
				m_dashed_paint.setColor( overlay_colors[ ii ] );
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 2 ) {
					alert( "Error! Invalid Donchian band parameters: " + singleton.m_overlay_params[ ii ] + ", index: " + ii );					
				}else {				
					try {
						indicator_engine[ window_id ].m_overlay_periods[ ii ] = Integer.parseInt( param_array[ 0 ] );
						indicator_engine[ window_id ].m_donchian_period2 = Integer.parseInt( param_array[ 1 ] );
					} catch ( Exception e ) {
					}
				}				
				break;
			case 10:
				// SuperTrend: ATR_period, Multiplier
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 2 ) {
					alert( "Error! Invalid SuperTrend parameters: " + singleton.m_overlay_params[ ii ] );					
				}else {				
					// SuperTrend reuses the Keltner ATR period and the SAR step field. A
					// SuperTrend placed together with a Keltner or SAR overlay therefore
					// overwrites their values, and the slot parsed last wins. These parses are not
					// inside a try either.
					indicator_engine[ window_id ].m_keltner_ATR_period = Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_inc_AF = Float.parseFloat( param_array[ 1 ] );
				}
				break;					
			}
		}
		// With Ichimoku on, the overlay_colors field itself is replaced by the three line colours.
		// The loop below indexes these colours and the three overlay paints by slot, so
		// m_overlay_types must have at most three entries here. Label paints 3 and 4 are reserved
		// for Senkou A and B.
		if ( singleton.has_ichimoku() ) {
			// overlays for Ichimoku:
			overlay_colors = new int[] { Tenkan_color, Kijun_color, Chikou_color };
			// The label size scales the dimension by the user size over the default. A 30 px
			// dimension with size 12 against default 10 gives 36 px, and the int cast drops any
			// fraction.
			int price_label_size = (int)( (float)getResources().getDimensionPixelSize( R.dimen.price_label_size ) * singleton.m_price_label_font_size / singleton.m_default_price_label_font_size );			      	
			for ( int ii=0; ii<singleton.m_overlay_types.length; ii++ ) {
				m_overlay_paints[ ii ].setColor( overlay_colors[ ii ] );
				m_overlay_label_paints[ ii ].setColor( adjustAlpha( overlay_colors[ ii ], 255.0f ) );
				m_overlay_label_paints[ ii ].setTextSize( price_label_size );
			}
			m_overlay_label_paints[ 3 ].setColor( adjustAlpha( SenkouA_color, 255.0f ) );
			m_overlay_label_paints[ 3 ].setTextSize( price_label_size );
			m_overlay_label_paints[ 4 ].setColor( adjustAlpha( SenkouB_color, 255.0f ) );
			m_overlay_label_paints[ 4 ].setTextSize( price_label_size );
		}
		// This runs only after every period, offset and multiplier above has been stored.
		indicator_engine[ window_id ].init_arrays();
		// Slot 5 is reserved for the volume moving average and is read back into overlays[5] for
		// every entry.
		indicator_engine[ window_id ].m_overlay_periods[ 5 ] = singleton.m_volume_MA_period;

        // Cumulative series such as OBV and ADL are unbounded, so the first visible value seeds
        // min and max directly instead of competing with the sentinels. That first sample
        // contributes only indicators[0]; its two averages start counting from the next sample.
        boolean first_one = true;
        double ratio = 0.0;
        double breakout, breakdown;
        int overlay_index;
        int total_index;
        double overlay_val, val2, std_val, upper_band, lower_band, atr_val;
        
        // Daily charts get one entry per logical index, from m_indicator_start_index to
        // m_end_index inclusive. Entry i is stored at i minus m_indicator_start_index. For
        // example, start 100 and end 349 give 250 entries, and index 120 lands at 20. Indices
        // before m_start_index are warm-up bars: they are computed and stored but kept out of the
        // axis ranges. The allocation needs m_indicator_start_index to be no more than m_end_index
        // + 1.
        if ( !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
			// daily chart: one entry per logical index from m_indicator_start_index to m_end_index
	        QDataContainer.s_indicator_lists[ window_id ] = new QIndicatorData[ m_end_index - m_indicator_start_index + 1 ];
			if ( QDataContainer.s_price_list != null ) {
				for ( total_index=m_indicator_start_index; total_index<=m_end_index; total_index++ ) {
					indicator_data = new QIndicatorData();
					// The engine must be stepped to this index before any getter is read. Indices
					// are visited in ascending order.
					indicator_engine[ window_id ].scanRight( total_index, false );
					if ( singleton.is_RSI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getRSIVal();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
					}else if ( singleton.is_MFI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getMFI();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );	
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );	
					}else if ( singleton.is_ROC_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getROC();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						// Only bars from m_start_index onward shape the indicator axis. Warm-up
						// bars are stored but ignored here.
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );								

							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );								
						}
					}else if ( singleton.is_CCI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getCCI();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );								

							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );								
						}
					}else if ( singleton.is_Ultimate_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getUOVal();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
					}else if ( singleton.is_ATR_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getATR();
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
						}
					}else if ( singleton.is_OBV_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getOBV();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						if ( total_index >= m_start_index ) {
							if ( first_one ) {
								max_indicator_val = min_indicator_val = indicator_data.indicators[ 0 ];
								first_one = false;
							}else {
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );
							}
						}
					}else if ( singleton.is_ADL_indicator_x( window_id ) || singleton.is_Chaikin_indicator_x( window_id ) || singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getADL();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						if ( singleton.is_Chaikin_indicator_x( window_id ) ) {
							indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getChaikin();
						}else if ( singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
							indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getBollingerBandwidth();
						}
						if ( total_index >= m_start_index ) {
							if ( first_one ) {
								max_indicator_val = min_indicator_val = indicator_data.indicators[ 0 ];
								first_one = false;
							}else {
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );
							}
						}
					}else if ( singleton.is_Aroon_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getAroonUp();					
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getAroonDown();	
					}else if ( singleton.is_ADX_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getADX();					
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].get_pDI();					
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].get_nDI();
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );								

							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );								
						}
					}else if ( singleton.is_full_stochastic_indicator_x( window_id ) || singleton.is_slow_stochastic_indicator_x( window_id ) || singleton.is_fast_stochastic_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getfullK();					
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getfullD();		
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );	

							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );			
						}
					}else if ( singleton.is_WilliamR_indicator_x( window_id ) ) {
						// Williams %R is the full %K shifted down by 100. %K of 80 becomes -20, so
						// the axis is fixed at -100 to 0 on every pass.
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getfullK() - 100.0;
						max_indicator_val = 0.0;
						min_indicator_val = -100.0;
					}else if ( singleton.is_PPO_indicator_x( window_id ) || singleton.is_MACD_indicator_x( window_id ) || singleton.is_MACD_Histogram_indicator_x( window_id ) ) {
						val2 = indicator_engine[ window_id ].getMACDLine();
						double val3 = indicator_engine[ window_id ].getSignalLine();
						// This is the histogram, MACD minus signal. The histogram chart ranges on
						// this value alone, while MACD and PPO also include both lines.
						double val4 = val2 - val3;
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, val4 );					
							min_indicator_val = Math.min( min_indicator_val, val4 );											
							if ( singleton.is_MACD_indicator_x( window_id ) || singleton.is_PPO_indicator_x( window_id ) ) {
								max_indicator_val = Math.max( max_indicator_val, val2 );					
								max_indicator_val = Math.max( max_indicator_val, val3 );
								min_indicator_val = Math.min( min_indicator_val, val2 );										
								min_indicator_val = Math.min( min_indicator_val, val3 );
							}
						}
						indicator_data.indicators[ 0 ] = val2;
						indicator_data.indicators[ 1 ] = val3;
						indicator_data.indicators[ 2 ] = val4;
					}else if ( singleton.is_Price_Relative_indicator_x( window_id ) && QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0 ) {
						if ( total_index < QDataContainer.s_raw_indicator_list.length ) {
							// The fresh object is dropped and the shared raw entry is stored
							// instead. Any later write to its overlays or indicators slots changes
							// QDataContainer.s_raw_indicator_list itself. The raw list is indexed
							// by the logical index, not the offset. Indices past its end keep an
							// empty entry.
							indicator_data = QDataContainer.s_raw_indicator_list[ total_index ];
							ratio = indicator_data.indicators[ 0 ];
							if ( total_index >= m_start_index ) {
								max_indicator_val = Math.max( max_indicator_val, ratio );
								min_indicator_val = Math.min( min_indicator_val, ratio );
							}
						}
					}else if ( ( singleton.is_sentiment_indicator_x( window_id ) || singleton.is_macro_sentiment_indicator_x( window_id ) ) && QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0 ) {
						if ( total_index < QDataContainer.s_raw_indicator_list.length ) {
							indicator_data = QDataContainer.s_raw_indicator_list[ total_index ];
							// raw sentiment score comes with the data, its moving average from the engine
							val2 = indicator_data.indicators[ 0 ];
							double val3 = indicator_engine[ window_id ].get_SMA_sentiment();
							// The moving average is written into slot 1 of the shared raw entry,
							// so the raw list carries it from now on.
							indicator_data.indicators[ 1 ] = val3;
							if ( total_index >= m_start_index ) {
								max_indicator_val = Math.max( Math.max( max_indicator_val, val2 ), val3 );
								min_indicator_val = Math.min( Math.min( min_indicator_val, val2 ), val3 );
							}
						}
					}else if ( singleton.is_breakout_indicator_x( window_id ) && QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0 ) {
						if ( total_index < QDataContainer.s_raw_indicator_list.length ) {
							indicator_data = QDataContainer.s_raw_indicator_list[ total_index ];
							
							breakout = indicator_data.indicators[ 0 ];
							breakdown = indicator_data.indicators[ 1 ];
							double val3 = indicator_engine[ window_id ].get_SMA_breakout_difference();
							// Slot 2 of the shared raw entry receives the moving-average
							// difference. The secondary range below takes every entry, warm-up
							// bars included.
							indicator_data.indicators[ 2 ] = val3;
							max_indicator_val2 = Math.max( max_indicator_val2, val3 );
							min_indicator_val2 = Math.min( min_indicator_val2, val3 );						
							if ( total_index >= m_start_index ) {
								max_indicator_val = Math.max( Math.max( max_indicator_val, breakout ), breakdown );
								min_indicator_val = Math.min( Math.min( min_indicator_val, breakout ), breakdown );						
							}
						}
					}else if ( singleton.is_demark_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].packDeMarkInfo();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getCountdownStoploss();		
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getStoplossRange();
					}
					val2 = indicator_engine[ window_id ].getOverlayVal( 5 );
					indicator_data.overlays[ 5 ] = val2;
					if ( singleton.has_ichimoku() ) {
						for ( int ii=0; ii<5; ii++ ) {
							switch ( ii ) {
							case 0:
								// Tenkan-sen
								val2 = indicator_engine[ window_id ].getTenkanSen();
								break;
							case 1:
								// Kijun-sen
								val2 = indicator_engine[ window_id ].getKijunSen();
								break;
							case 2:
								// Chikou-sen
								val2 = indicator_engine[ window_id ].getChikouSen();
								break;
							case 3:
								// Senkou span A
								val2 = indicator_engine[ window_id ].getSenkouA();
								break;
							case 4:
								// Senkou span B
								val2 = indicator_engine[ window_id ].getSenkouB();
								break;
							}
							indicator_data.overlays[ ii ] = val2;
							// Warm-up bars store their Ichimoku values but never move the price
							// range.
							if ( total_index < m_start_index ) {
								continue;
							}											
							if ( compressed_index_to_begin_logical_index( total_index ) >= m_start_index ) {										
								// Zero or negative values never lower m_min_price, so empty
								// readings cannot drag the price axis down to zero. m_max_price
								// and m_min_price are only widened here and must already hold the
								// price range on entry.
								if ( val2 > m_max_price ) m_max_price = val2;
								if ( val2 < m_min_price && val2 > 0.0 ) m_min_price = val2;
							}
						}
					}else {
						for ( overlay_index=0; overlay_index<singleton.m_overlay_types.length; overlay_index++ ) {
							// A type of 0 or less marks an empty overlay slot.
							if ( singleton.m_overlay_types[ overlay_index ] <= 0 ) {
								continue;
							}
							overlay_val = indicator_engine[ window_id ].getOverlayVal( overlay_index );
							if ( total_index >= m_start_index ) {
								if ( overlay_val > m_max_price ) m_max_price = overlay_val;
								if ( overlay_val < m_min_price && overlay_val > 0.0 ) m_min_price = overlay_val;										
							}
							indicator_data.overlays[ overlay_index ] = overlay_val;
							if ( singleton.is_bollinger_band( singleton.m_overlay_types[ overlay_index ] ) ) {									
								std_val = indicator_engine[ window_id ].getSTDVal( overlay_index, false );
								upper_band = overlay_val + overlay_param2 * std_val;
								lower_band = overlay_val - overlay_param2 * std_val;
								// Slot 3 holds only the half-width (multiplier times deviation),
								// not a band price. The label code rebuilds the bands as the
								// centre minus and plus this value. With centre 50, deviation 1.5
								// and multiplier 2 it stores 3, and the label reads 47-53. Slot 3
								// is one cell shared by Bollinger, Keltner and Donchian, so with
								// several of them set the slot written last wins.
								indicator_data.overlays[ 3 ] = overlay_param2 * std_val;
								if ( total_index >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}else if ( singleton.is_donchian_channel( singleton.m_overlay_types[ overlay_index ] ) ) {
								upper_band = indicator_engine[ window_id ].getDonchianUpper();			
								lower_band = indicator_engine[ window_id ].getDonchianLower();
								// midline of the two lines
								val2 = ( upper_band + lower_band ) / 2.0;
								// upper band in the overlay's slot, lower band in slot 3
								indicator_data.overlays[ overlay_index ] = upper_band;
								indicator_data.overlays[ 3 ] = lower_band;
								if ( total_index >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}else if ( singleton.is_keltner_band( singleton.m_overlay_types[ overlay_index ] ) ) {										
								atr_val = indicator_engine[ window_id ].getKeltnerATR();
								upper_band = overlay_val + overlay_param2 * atr_val;
								lower_band = overlay_val - overlay_param2 * atr_val;
								// As with Bollinger, slot 3 keeps only the multiplier times the
								// ATR. For example, ATR 0.8 at multiplier 2 stores 1.6.
								indicator_data.overlays[ 3 ] = overlay_param2 * atr_val;
								if ( total_index >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}						
						}
					}
					// Stored at the offset from m_indicator_start_index, as described above.
					QDataContainer.s_indicator_lists[ window_id ][ total_index - m_indicator_start_index ] = indicator_data;
				}
			}else {

				// The list was already allocated, so it stays full of null entries when prices are
				// absent.
				Toast toast = Toast.makeText( m_context , "Error: s_price_list not initialized. cannot calculate indicators!", Toast.LENGTH_LONG );
				toast.setGravity( Gravity.CENTER, 0, 0 );
				toast.show();
			}
		}else {
			if ( QDataContainer.s_compressed_list != null ) {
				// intraday / weekly chart: one entry per compressed candle
				int num_compressed_pairs = (int)Math.ceil( (double)( m_end_index - m_indicator_start_index + 1 ) / m_compression_ratio );
		        QDataContainer.s_indicator_lists[ window_id ] = new QIndicatorData[ num_compressed_pairs ];
				// In this branch the oscillator ranges take every compressed entry, warm-up
				// candles included, and the engine is scanned in compressed mode.
				for ( total_index=0; total_index<num_compressed_pairs; total_index++ ) {
					indicator_engine[ window_id ].scanRight( total_index, true );
					indicator_data = new QIndicatorData();
					if ( singleton.is_RSI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getRSIVal();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
					}else if ( singleton.is_MFI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getMFI();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );	
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );	
					}else if ( singleton.is_ROC_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getROC();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );								
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );
					}else if ( singleton.is_CCI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getCCI();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );								

						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );								
					}else if ( singleton.is_Ultimate_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getUOVal();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
					}else if ( singleton.is_ATR_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getATR();
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
					}else if ( singleton.is_OBV_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getOBV();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						if ( first_one ) {
							max_indicator_val = min_indicator_val = indicator_data.indicators[ 0 ];
							first_one = false;
						}else {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );
						}
					}else if ( singleton.is_ADL_indicator_x( window_id ) || singleton.is_Chaikin_indicator_x( window_id ) || singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getADL();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						if ( singleton.is_Chaikin_indicator_x( window_id ) ) {
							indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getChaikin();
						}else if ( singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
							indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getBollingerBandwidth();
						}
						if ( first_one ) {
							max_indicator_val = min_indicator_val = indicator_data.indicators[ 0 ];
							first_one = false;
						}else {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );
						}
					}else if ( singleton.is_Aroon_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getAroonUp();					
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getAroonDown();	
					}else if ( singleton.is_ADX_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getADX();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].get_pDI();
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].get_nDI();
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );								

						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );								
					}else if ( singleton.is_full_stochastic_indicator_x( window_id ) || singleton.is_slow_stochastic_indicator_x( window_id ) || singleton.is_fast_stochastic_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getfullK();					
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getfullD();		
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );	

						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );			
					}else if ( singleton.is_WilliamR_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getfullK() - 100.0;
						max_indicator_val = 0.0;
						min_indicator_val = -100.0;
					}else if ( singleton.is_PPO_indicator_x( window_id ) || singleton.is_MACD_indicator_x( window_id ) || singleton.is_MACD_Histogram_indicator_x( window_id ) ) {
						val2 = indicator_engine[ window_id ].getMACDLine();
						double val3 = indicator_engine[ window_id ].getSignalLine();
						double val4 = val2 - val3;
						max_indicator_val = Math.max( max_indicator_val, val4 );					
						min_indicator_val = Math.min( min_indicator_val, val4 );										
						if ( singleton.is_MACD_indicator_x( window_id ) || singleton.is_PPO_indicator_x( window_id ) ) {
							max_indicator_val = Math.max( max_indicator_val, val2 );					
							max_indicator_val = Math.max( max_indicator_val, val3 );
							min_indicator_val = Math.min( min_indicator_val, val2 );										
							min_indicator_val = Math.min( min_indicator_val, val3 );
						}
						indicator_data.indicators[ 0 ] = val2;
						indicator_data.indicators[ 1 ] = val3;
						indicator_data.indicators[ 2 ] = val4;
					}else if ( singleton.is_demark_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].packDeMarkInfo();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getCountdownStoploss();		
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getStoplossRange();
					}
					val2 = indicator_engine[ window_id ].getOverlayVal( 5 );
					indicator_data.overlays[ 5 ] = val2;
					if ( singleton.has_ichimoku() ) {
						for ( int ii=0; ii<5; ii++ ) {
							switch ( ii ) {
							case 0:
								// Tenkan-sen
								val2 = indicator_engine[ window_id ].getTenkanSen();
								break;
							case 1:
								// Kijun-sen
								val2 = indicator_engine[ window_id ].getKijunSen();
								break;
							case 2:
								// Chikou-sen
								val2 = indicator_engine[ window_id ].getChikouSen();
								break;
							case 3:
								// Senkou span A
								val2 = indicator_engine[ window_id ].getSenkouA();
								break;
							case 4:
								// Senkou span B
								val2 = indicator_engine[ window_id ].getSenkouB();
								break;
							}
							indicator_data.overlays[ ii ] = val2;
							if ( compressed_index_to_begin_logical_index( total_index ) >= m_start_index ) {										
								if ( val2 > m_max_price ) m_max_price = val2;
								if ( val2 < m_min_price && val2 > 0.0 ) m_min_price = val2;
							}
						}
					}else {
						for ( int ii=0; ii<singleton.m_overlay_types.length; ii++ ) {
							if ( singleton.m_overlay_types[ ii ] <= 0 ) {
								continue;
							}
							overlay_val = indicator_engine[ window_id ].getOverlayVal( ii );
							if ( compressed_index_to_begin_logical_index( total_index ) >= m_start_index ) {										
								if ( overlay_val > m_max_price ) m_max_price = overlay_val;
								if ( overlay_val < m_min_price && overlay_val > 0.0 ) m_min_price = overlay_val;
							}
							indicator_data.overlays[ ii ] = overlay_val;
							if ( singleton.is_bollinger_band( singleton.m_overlay_types[ ii ] ) ) {									
								std_val = indicator_engine[ window_id ].getSTDVal( ii, true );
								upper_band = overlay_val + overlay_param2 * std_val;
								lower_band = overlay_val - overlay_param2 * std_val;
								indicator_data.overlays[ 3 ] = overlay_param2 * std_val;
								if ( total_index >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}else if ( singleton.is_donchian_channel( singleton.m_overlay_types[ ii ] ) ) {
								upper_band = indicator_engine[ window_id ].getDonchianUpper();			
								lower_band = indicator_engine[ window_id ].getDonchianLower();
								// midline of the two lines
								val2 = ( upper_band + lower_band ) / 2.0;
								// upper band in the overlay's slot, lower band in slot 3
								indicator_data.overlays[ ii ] = upper_band;
								indicator_data.overlays[ 3 ] = lower_band;
								if ( total_index >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}else if ( singleton.is_keltner_band( singleton.m_overlay_types[ ii ] ) ) {										
								atr_val = indicator_engine[ window_id ].getKeltnerATR();
								upper_band = overlay_val + overlay_param2 * atr_val;
								lower_band = overlay_val - overlay_param2 * atr_val;
								indicator_data.overlays[ 3 ] = overlay_param2 * atr_val;
								if ( total_index >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}						
						}
					}
					QDataContainer.s_indicator_lists[ window_id ][ total_index ] = indicator_data;
				}
			}else {
				Toast toast = Toast.makeText( m_context , "Error: s_compressed_list not initialized. cannot calculate indicators!", Toast.LENGTH_LONG );
				toast.setGravity( Gravity.CENTER, 0, 0 );
				toast.show();
			}
		}
		
		// put together the indicator label
		init_indicator_ticks( window_id, min_indicator_val, max_indicator_val );
		// For example, a breakout difference from -2 to 3 gives origin -2 and height 5.
		if ( singleton.is_breakout_indicator_x( window_id ) ) {
			m_logical_indicator_origin_y2 = min_indicator_val2;
			m_logical_indicator_extends_h2 = ( max_indicator_val2 - min_indicator_val2 );
		}
		if ( QDataContainer.s_indicator_lists[ window_id ] != null ) {
			// The labels use the newest entry, so the list must not be empty.
			int last_index = QDataContainer.s_indicator_lists[ window_id ].length - 1;
			QIndicatorData last_data = QDataContainer.s_indicator_lists[ window_id ][ last_index ];
			m_indicator_warning_label[ window_id ] = "";
			if ( singleton.is_RSI_indicator_x( window_id ) || singleton.is_Ultimate_indicator_x( window_id ) || singleton.is_ATR_indicator_x( window_id ) || singleton.is_OBV_indicator_x( window_id ) || 
					singleton.is_Chaikin_indicator_x( window_id ) || singleton.is_ADL_indicator_x( window_id ) || singleton.is_CCI_indicator_x( window_id ) || singleton.is_MFI_indicator_x( window_id ) || singleton.is_ROC_indicator_x( window_id ) || singleton.is_WilliamR_indicator_x( window_id ) || 
					singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") " + format_number( last_data.indicators[ 0 ], 5 );
			}else if ( singleton.is_Aroon_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") Up:" + format_number( last_data.indicators[ 0 ], 5 ) + ", Down:" + format_number( last_data.indicators[ 1 ], 5 );
			}else if ( singleton.is_ADX_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") " + format_number( last_data.indicators[ 0 ], 5 ) + ", +DI:" + format_number( last_data.indicators[ 1 ], 5 ) + ", -DI:" + format_number( last_data.indicators[ 2 ], 5 );
			}else if ( singleton.is_full_stochastic_indicator_x( window_id ) || singleton.is_slow_stochastic_indicator_x( window_id )  || singleton.is_fast_stochastic_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") %K=" + format_number( last_data.indicators[ 0 ], 5 ) + ", %D=" + format_number( last_data.indicators[ 1 ], 5 );	
			}else if ( singleton.is_MACD_indicator_x( window_id ) || singleton.is_MACD_Histogram_indicator_x( window_id ) || singleton.is_PPO_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") = (" + format_number( last_data.indicators[ 0 ], 5 ) + ", " + format_number( last_data.indicators[ 1 ], 5 ) + ", " + format_number( last_data.indicators[ 2 ], 5 ) + ")";
			}else if ( singleton.is_sentiment_indicator_x( window_id ) || singleton.is_macro_sentiment_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") = (" + format_number( last_data.indicators[ 0 ], 5 ) + ", " + format_number( last_data.indicators[ 1 ], 5 ) + ")";		
				if ( !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
					m_indicator_warning_label[ window_id ] = "";
				}else {
					m_indicator_warning_label[ window_id ] = "News Sentiment Indicator is best displayed in daily chart!";
				}
			}else if ( singleton.is_Price_Relative_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") " + format_number( last_data.indicators[ 0 ], 5 );
				if ( !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
					m_indicator_warning_label[ window_id ] = "";
				}else {
					m_indicator_warning_label[ window_id ] = "Price Relative Indicator can only be displayed in daily chart!";
				}				
			}else if ( singleton.is_breakout_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = "Breakout: " + DF0.format( last_data.indicators[ 0 ] ) + ", Breakdown: " + DF0.format( last_data.indicators[ 1 ] ) + ", MA.Diff: " + DF2.format( last_data.indicators[ 2 ] );
				if ( !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
					m_indicator_warning_label[ window_id ] = "";
				}else {
					m_indicator_warning_label[ window_id ] = "Breakout Ratio Indicator is best displayed in daily chart!";
				}				
			}else if ( singleton.is_demark_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = "";
				if ( singleton.demark_enabled() ) {
					// The DeMark warning appears only on daily charts compressed to more than one
					// bar per candle.
					if ( !singleton.is_intraday_chart() && !singleton.is_weekly_chart() && m_compression_ratio > 1 ) {
						m_indicator_warning_label[ window_id ] = "DeMark Indicator can only be displayed in 1 candle per day on EOD charts. Pinch zoom to reduce time span.";
					}else {
						m_indicator_warning_label[ window_id ] = "";
					}
				}else {
					m_indicator_warning_label[ window_id ] = "DeMark Indicator requires TD Package subscription. Please see payment menu for details.";
				}
			}
			// The averages are read from indicators[ii + 1], the same slots that hold the second
			// and third lines of some indicators. Labels "o1" and "o2" follow the slot number.
			for ( int ii=0; ii<singleton.m_indicator_MA_index.length; ii++ ) {
				if ( singleton.m_indicator_MA_index[ ii ] > 0 ) {
					m_indicator_label[ window_id ] += " o" + ( ii + 1 ) + ":" + singleton.format_number( last_data.indicators[ ii + 1 ], 5, false );
				}
			}
			m_chart_warning_label = "";
			int SAR_index = -1;
			int supertrend_index = -1;
			if ( singleton.has_ichimoku() ) {
				if ( singleton.ichimoku_enabled() ) {
					// Ichimoku labels are read from the second-to-last entry, so the list needs at
					// least two entries here.
					last_index = QDataContainer.s_indicator_lists[ window_id ].length - 2;
					last_data = QDataContainer.s_indicator_lists[ window_id ][ last_index ];
					m_overlay_labels[ 0 ] = "Tenkan-sen: " + singleton.format_number( last_data.overlays[ 0 ], 5, false );
					m_overlay_labels[ 1 ] = "Kijun-sen: " + singleton.format_number( last_data.overlays[ 1 ], 5, false );
					m_overlay_labels[ 2 ] = "Chikou-sen: " + singleton.format_number( last_data.overlays[ 2 ], 5, false );
					m_overlay_labels[ 3 ] = "Senkou-A: " + singleton.format_number( last_data.overlays[ 3 ], 5, false );
					m_overlay_labels[ 4 ] = "Senkou-B: " + singleton.format_number( last_data.overlays[ 4 ], 5, false );
				}else {
					m_chart_warning_label = "Ichimoku requires Trendlines, Screeners, or TD pack subscription.";
				}
			}else {
				for ( int ii=0; ii<singleton.m_overlay_types.length; ii++ ) {					
					if ( singleton.m_overlay_types[ ii ] <= 0 ) {
						continue;
					}
					if ( singleton.is_parabolic_SAR( singleton.m_overlay_types[ ii ] ) ) {
						SAR_index = ii;
						m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + singleton.format_number( last_data.overlays[ ii ], 5, false );
					}else if ( singleton.is_SuperTrend( singleton.m_overlay_types[ ii ] ) ) {
						supertrend_index = ii;
						m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + singleton.format_number( last_data.overlays[ ii ], 5, false );					
					}else if ( singleton.is_bollinger_band( singleton.m_overlay_types[ ii ] ) ) {
						// show the lower and upper price points
						m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + format_number( last_data.overlays[ ii ] - last_data.overlays[ 3 ], 5 ) + "-" + format_number( last_data.overlays[ ii ] + last_data.overlays[ 3 ], 5 );
					}else if ( singleton.is_keltner_band( singleton.m_overlay_types[ ii ] ) ) {
						m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + singleton.format_number( last_data.overlays[ ii ] - last_data.overlays[ 3 ], 5, false ) + "-" + singleton.format_number( last_data.overlays[ ii ] + last_data.overlays[ 3 ], 5, false );
					}else if ( singleton.is_donchian_channel( singleton.m_overlay_types[ ii ] ) ) {
						m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") upper: " + singleton.format_number( last_data.overlays[ ii ], 5, false ) + ", lower:" + singleton.format_number( last_data.overlays[ 3 ], 5, false );										
					}else {
						// shifted moving averages show the value at their offset
						int shift;
						shift = indicator_engine[ window_id ].m_overlay_offsets[ ii ];
						shift = last_index - shift;
						if ( shift != last_index && shift >= 0 && shift < QDataContainer.s_indicator_lists[ window_id ].length ) {
							QIndicatorData last_data2 = QDataContainer.s_indicator_lists[ window_id ][ shift ];
							m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + format_number( last_data2.overlays[ ii ], 5 );
						}else {
							m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + format_number( last_data.overlays[ ii ], 5 );
						}
					}
				}
				if ( SAR_index >= 0 ) {
					// Only daily charts with more than one bar per candle trigger this.
					if ( m_compression_ratio > 1 && !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
						m_chart_warning_label = "Parabolic SAR only be displayed in 1 candle / day chart. Please adjust time frame!";
					}
				}
				// This is checked after the SAR warning and replaces it when both overlays are
				// present.
				if ( supertrend_index >= 0 ) {
					if ( m_compression_ratio > 1 && !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
						m_chart_warning_label = "SuperTrend can only be displayed in 1 candle / day chart. Please adjust time frame!";
					}
				}
			}
		}
	}
}
