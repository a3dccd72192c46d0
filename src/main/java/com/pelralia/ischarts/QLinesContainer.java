/*
 * Keeps the trendlines (QLineData in m_lines_vector) and chart annotations (AnnotateView in
 * m_annotates) for the current symbol, all in static fields shared by every caller. It saves them
 * to and loads them from a "<symbol>.ovl" file made of "||"-separated rows, shifting stored bar
 * indices to match the current price list. generate_lines walks the bars of
 * QDataContainer.s_working_list one at a time. For each bar, update_standby_lines restyles, keeps
 * or drops existing lines by numeric style code, and two UTIL_TRENDLINE3 engines add new lines.
 * update_stats_variables then picks a tracker line and derives its height, separation, buy and
 * exit values. s_working_list must hold bars before generate_lines, write_file or any tracker
 * calculation runs, and read_file replaces it with the EOD price list.
 */
package com.pelralia.ischarts;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Every data member except m_updated is static, so all instances see one shared set of lines,
 * annotations and tracker values; the instance getters and setters below only read or write those
 * statics.
 */
class QLinesContainer 
{
	
	// --------------------------------------------------------------------------------------
	//
	//    Properties
	//
	// --------------------------------------------------------------------------------------
	
	// Misc flags
	public static  boolean m_have_candlestick_pattern_objects = false;
	/**
	 * The only per-instance field; it is written by set_update and read by get_update_status, and
	 * reset leaves it alone.
	 */
	public 				boolean m_updated = false;

	
	// Breakout Filter properties
	public static  boolean m_filter_breakout = false;
	/**
	 * Breakout filter settings are written by set_filter_criteria; reset puts back exactly these
	 * start values.
	 */
	public static    int   m_breakout_min_days = 0;
	public static    int   m_breakout_max_days = 30;
	public static double   m_breakout_perc = 10;
	/**
	 * Cleared while the line vector is being rebuilt, removed from or loaded, and set true again
	 * afterwards; read_file sets it true only when at least one line was loaded.
	 */
	public static boolean m_initialized = false;
	
	// Candle line touch filter properties
	public static boolean       m_filter_line_touch = false;
	/**
	 * reset does not restore this field or m_filter_line_touch, so set_filter_criteria values
	 * survive a reset.
	 */
	public static    int  m_filter_direction = 2;
	
	// Exit envelope ratios (fraction of the tracker's max height)
	private static double 		s_default_envolope1_ratio 				= 0.23;
	/**
	 * Multiplied by the tracker's maximum height in get_envolope1_width when no potential timeout
	 * applies, e.g. a height of 10 gives an envelope of 2.3.
	 */
	private static double        m_envolope1_ratio 						= s_default_envolope1_ratio;
	private static int           m_waiting_days 						= 5;
	/**
	 * Fraction of the open price of the tracker's penetration bar that calc_tracker_buy_limit adds
	 * beyond the projected line, e.g. an open of 50 gives 6.5.
	 */
	private static double        m_forced_entry_percentage 				= 0.13;
	/**
	 * Compared with m_curr_index minus the stored last separation index, and only while the
	 * current bar is still separated from the tracker.
	 */
	private static int           m_potential_timeout_duration 			= 9;  // after the lapse of at least this amount of time...
	/**
	 * Compared with the percentage height as 0.30 * 100 = 30, because get_max_perc_height returns
	 * percent and not a fraction.
	 */
	private static double        m_potential_timeout_perc 				= 0.30; // ...if % of height penetration has touched at least this much...  
	/**
	 * The wider ratio that replaces m_envolope1_ratio once either timeout condition holds, e.g. a
	 * height of 10 gives 3.3 instead of 2.3.
	 */
	private static double        m_envolope2_ratio 						= 0.33;


	// Tracker Control Properties
	static  int m_last_seperation_index_top 	= -1;
	static  double 	m_max_height_top 				= -1;
	static  double 	m_max_perc_height_top 			= -1;
	static  double 	m_buy_limit_top 					= -1;
	static  double 	m_exit_limit_top 				= -1;

	static  int m_last_seperation_index_bottom 		= -1;
	static  double 	m_max_height_bottom 				= -1;
	static  double 	m_max_perc_height_bottom 			= -1;
	static  double 	m_buy_limit_bottom 				= -1;
	static  double 	m_exit_limit_bottom 				= -1;
	/**
	 * Set by calc_close_line_exists_status when any line carries style code 13 after the last bar
	 * is processed.
	 */
	static  boolean	m_top_close_line_exists 			= false;
	static  boolean	m_bottom_close_line_exists 			= false;

	
	
    // Noise and Smooth Price Envolope Reactence Filter
	private static double        m_envolope8_factor = 0.1;	
	private static double        m_min_envolope8_ratio = 0.02;
	private static double        m_max_envolope8_ratio = 0.3;
	
	/**
	 * Separation window: avg amplitude * 0.05, clamped to between 1% and 5% of the bar's open.
	 * With an open of 100, an amplitude of 200 gives 10, which is cut to 5.
	 */
	private static double        m_envolope9_factor    = 0.05;	
	private static double        m_min_envolope9_ratio = 0.01;
	private static double        m_max_envolope9_ratio = 0.05;
		
	
	/**
	 * When true, update_standby_lines prints every line it drops because of its style code.
	 */
	static boolean s_print_debug = false;

	// --------------------------------------------------------------------------------------
	//
	//    Data Members (Public)
	//
	// --------------------------------------------------------------------------------------
	
	public static int m_curr_index = -1;
	/**
	 * List order matters: the highlight navigation walks by index, draw_annotates paints in this
	 * order, and add_unique_annotate can insert at the front.
	 */
	public static   ArrayList<AnnotateView> m_annotates = new ArrayList<AnnotateView>();
	/**
	 * Raw Vector whose elements are cast to QLineData; the filtering methods rebuild it by
	 * cloning, clearing and re-adding, so surviving lines keep their relative order.
	 */
	public static Vector m_lines_vector = new Vector();	
	
	/**
	 * Last pivot index reported by each engine, used so that an engine's lines are added only when
	 * its pivot changes; reset and remove_generated_lines set both back to -1.
	 */
	private static int m_last_bottom_index = -1;
	private static int m_last_top_index = -1;
	/**
	 * Both values are updated bar by bar in update_standby_lines and persist between
	 * generate_lines calls; only reset zeroes them.
	 */
	private static double m_historic_high = 0;
	private static double m_volatility = 0.00;
	
	/**
	 * The bar at m_curr_index, set by generate_lines; calc_closest_line and get_furthest_tracker
	 * read its high, low and close, so they need generate_lines to have run first.
	 */
	public static QBarData m_today_bar = null;
	/**
	 * The annotation that currently carries the FOCUSED flag; it is changed only by the two shift
	 * methods.
	 */
	public static AnnotateView m_selected_highlight_object = null;

	// --------------------------------------------------------------------------------------
	//
	//    Methods
	//
	// --------------------------------------------------------------------------------------
	public static AnnotateView shift_previous_highlight_object()
	{
		// The scan starts one past the current selection, or at 0 when nothing is selected, and
		// moves toward higher indices. If the selected object is no longer in the list, indexOf
		// returns -1 and the scan starts at 0. When no highlight is found, null is returned and
		// the selection stays as it was.
		int before_index = 0;
		AnnotateView selected_object = null;

		// First determine index locaton of current selected object
		if (m_selected_highlight_object != null)
			before_index = m_annotates.indexOf(m_selected_highlight_object) + 1;

		// Search forward for the next candlestick pattern object
		boolean found = false;
		// The found flag ends the loop at the first STYLE_HIGHLIGHT or STYLE_HIGHLIGHT2 entry, so
		// annotations of other types are stepped over.
		for (int i = before_index; (i < m_annotates.size()) && (!found); i++)
		{
			AnnotateView search_annotate = m_annotates.get(i);

			if ((search_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT) ||
					(search_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT2))
			{
				// Only one object carries FOCUSED at a time, so the old selection's flag is cleared
				// before the new one is set.
				if (m_selected_highlight_object != null)
					m_selected_highlight_object.clear_flag(AnnotateView.FOCUSED);

				m_selected_highlight_object = search_annotate;
				m_selected_highlight_object.set_flag(AnnotateView.FOCUSED);

				found = true;
				selected_object = m_selected_highlight_object;
			}
		}

		return selected_object;
	}

	/**
	 * Scans from one before the current selection toward index 0 and focuses the first highlight
	 * it meets. With nothing selected the start is 0, so only the first element is examined. If
	 * the selection is missing from the list, indexOf gives -1, the start becomes -2, the loop
	 * never runs, and null is returned.
	 */
	public static AnnotateView shift_next_highlight_object()
	{
		int after_index = 0;
		AnnotateView selected_object = null;

		// First determine index locaton of current selected object
		if (m_selected_highlight_object != null)
			after_index = m_annotates.indexOf(m_selected_highlight_object) - 1;

		// Search backward for the previous candlestick pattern object
		boolean found = false;
		for (int i = after_index; (i >= 0) && (!found); i--)
		{
			AnnotateView search_annotate = m_annotates.get(i);

			if ((search_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT) ||
					(search_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT2))
			{
				// FOCUSED is moved rather than added, so at most one object reached through these
				// methods holds it.
				if (m_selected_highlight_object != null)
					m_selected_highlight_object.clear_flag(AnnotateView.FOCUSED);

				m_selected_highlight_object = search_annotate;
				m_selected_highlight_object.set_flag(AnnotateView.FOCUSED);

				found = true;
				selected_object = m_selected_highlight_object;
			}
		}
		return selected_object;
	}

	/**
	 * Appends with no duplicate check. The highlight flag is raised here and is lowered only by
	 * the clear_* methods or reset.
	 */
	public static void add_annotate(AnnotateView new_annotate)
	{
		if ((new_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT) ||
			(new_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT2))
		{
			m_have_candlestick_pattern_objects = true;		
		}
		m_annotates.add(new_annotate);
	}
	/**
	 * Returns true only when no existing annotation is equal by equals() and the new one was
	 * inserted: at index 0 when reverse is set, otherwise at the end. The highlight flag is raised
	 * even when a duplicate stops the insert.
	 */
	public static boolean add_unique_annotate(AnnotateView new_annotate, boolean reverse)
	{
		boolean have_equivalent = false;
		boolean added = false;

		if ((new_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT) ||
			(new_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT2))
		{
			m_have_candlestick_pattern_objects = true;		
		}
		
		int i = 0;
		// Linear scan that stops at the first equal annotation, so its cost grows with the list
		// size.
		while ((i < m_annotates.size()) && (!have_equivalent))
		{
			AnnotateView curr_annotate = m_annotates.get(i);
			have_equivalent = new_annotate.equals(curr_annotate);
			i++;
		}

		if (have_equivalent == false)
		{
				if (reverse)
					m_annotates.add(0, new_annotate);
				else
					m_annotates.add(new_annotate);
			
			added  = true;

		}

		return added;
	} 
	
	/**
	 * Lets every annotation recompute its extents, for example after the visible index range
	 * changes.
	 */
	public static void recalculate_annotate_extends() 
	{
		for (int i = 0; i < m_annotates.size(); i++)
		{
			AnnotateView curr_obj = m_annotates.get(i);
			curr_obj.recalculate_extends();
		}
	}

	
	public static void clear_annotates_by_type(int type) 
	{
		// Copy, clear and refill, so the kept annotations stay in their original order.
		ArrayList<AnnotateView> temp_array = new ArrayList<AnnotateView>(m_annotates);
		m_annotates.clear();
	
		// The flag is cleared only when a highlight type is being removed, and is then raised
		// again if any highlight of the other highlight type survives. For non-highlight types the
		// flag is left as it was.
		if (type == AnnotateView.STYLE_HIGHLIGHT ||
			type == AnnotateView.STYLE_HIGHLIGHT2)
			m_have_candlestick_pattern_objects = false;
			

		for (int i = 0; i < temp_array.size(); i++)
		{
			AnnotateView curr_annotate = temp_array.get(i);
			if (curr_annotate.m_type != type)
			{
				if (curr_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT ||
					curr_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT2)
					m_have_candlestick_pattern_objects = true;
				m_annotates.add(curr_annotate);
			}
		}
		
	}
	/**
	 * Painted in list order, so later annotations are drawn over earlier ones.
	 */
	public static void draw_annotates(Canvas dc)
	{
		for (int i = 0; i < m_annotates.size(); i++)
		{
			AnnotateView curr_annotate = m_annotates.get(i);
			curr_annotate.draw(dc);
		}
	}

	/**
	 * Removes every annotation whose test_flag(flag_mask) is true and recomputes the highlight
	 * flag from the survivors alone.
	 */
	public static void clear_annotates(int flag_mask) 
	{
		ArrayList<AnnotateView> temp_array = new ArrayList<AnnotateView>(m_annotates);
		m_annotates.clear();
		m_have_candlestick_pattern_objects = false;
		for (int i = 0; i < temp_array.size(); i++)
		{
			AnnotateView curr_annotate = temp_array.get(i);
			if (!curr_annotate.test_flag(flag_mask))
			{
				if (curr_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT ||
					curr_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT2)
					m_have_candlestick_pattern_objects = true;				
				m_annotates.add(curr_annotate);
			}
		}
		
	}

	/**
	 * The inverse of clear_annotates: only annotations with test_flag(flag_mask) true are kept,
	 * and the highlight flag is recomputed from them.
	 */
	public static void clear_annotates_except(int flag_mask) 
	{
		ArrayList<AnnotateView> temp_array = new ArrayList<AnnotateView>(m_annotates);
		m_annotates.clear();
		m_have_candlestick_pattern_objects = false;
		for (int i = 0; i < temp_array.size(); i++)
		{
			AnnotateView curr_annotate = temp_array.get(i);
			if (curr_annotate.test_flag(flag_mask))
			{
				if (curr_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT ||
					curr_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT2)
					m_have_candlestick_pattern_objects = true;				
				m_annotates.add(curr_annotate);
			}
		}
		
	}
	
	/**
	 * With check_duplicates set, the scan stops at the first equal line and the new one is
	 * skipped. Every caller in this class passes false, so they append unconditionally.
	 */
	public static void add_standby_line(QLineData new_line, boolean check_duplicates, String reason) 
	{
		boolean added = false;
		
		if (check_duplicates)
		{
			Iterator lines_iter = m_lines_vector.iterator();
			while (lines_iter.hasNext() && !added)
			{
				QLineData curr_line = (QLineData)lines_iter.next();
				added = curr_line.equals(new_line);
			}
		}
		
		if (!added)
		{
			m_lines_vector.add(new_line);
		}

	}
	
	/**
	 * Returns breakout settings, envelope parameters, tracker statistics, pivots, volatility and
	 * historic high to their start values and empties both collections.
	 */
	public static void reset(String id) 
	{
		m_have_candlestick_pattern_objects = false;
		m_initialized = false;
		m_filter_breakout = false;
		m_breakout_min_days = 0;
		m_breakout_max_days = 30;
		m_breakout_perc = 10;
		m_historic_high = 0.00;
		m_volatility = 0.00;
		m_today_bar = null;
		m_curr_index = -1;
		m_last_bottom_index = -1;
		m_last_top_index = -1;
		m_lines_vector.clear();
		m_annotates.clear();
		m_envolope1_ratio 						= s_default_envolope1_ratio;
		m_waiting_days 						= 5;
		m_forced_entry_percentage 				= 0.13;
		m_potential_timeout_duration 			= 9;  // after the lapse of at least this amount of time...
		m_potential_timeout_perc 				= 0.30; // ...if % of height penetration has touched at least this much...  
		m_envolope2_ratio 						= 0.33;

		// Tracker Control Properties
		m_last_seperation_index_top 			= -1;
		m_max_height_top 						= -1;
		m_max_perc_height_top 				= -1;
		m_buy_limit_top 						= -1;
		m_exit_limit_top 						= -1;

		m_last_seperation_index_bottom 		= -1;
		m_max_height_bottom 					= -1;
		m_max_perc_height_bottom 				= -1;
		m_buy_limit_bottom 					= -1;
		m_exit_limit_bottom 					= -1;
		m_bottom_close_line_exists			= false;
		m_top_close_line_exists				= false;		
}
	
	/**
	 * Drops every line whose test_flag(4) is true, and any null entries, then sets m_initialized
	 * even if the vector ends up empty.
	 */
	public static void remove_selected_lines() 
	{
		m_initialized = false;
		Vector temp_vector = (Vector)m_lines_vector.clone();
		m_lines_vector.clear();
		
		for (Iterator lines_iter = temp_vector.iterator(); lines_iter.hasNext();)
		{
			QLineData curr_line = (QLineData)lines_iter.next();
			if (curr_line != null)
			{
				if (!curr_line.test_flag(4))
					m_lines_vector.add(curr_line);
			}
		}

		m_initialized = true;

	}


	/**
	 * Keeps only lines with style code 15; every other style code, including those given to engine
	 * lines during generation, is removed.
	 */
	public static void remove_generated_lines() 
	{
		m_initialized = false;
		// the pivots that the removed lines came from are forgotten with them, so that the next
		// generate_lines finds them again
		m_last_bottom_index = -1;
		m_last_top_index = -1;
		Vector temp_vector = (Vector)m_lines_vector.clone();
		m_lines_vector.clear();
		
		for (Iterator lines_iter = temp_vector.iterator(); lines_iter.hasNext();)
		{
			QLineData curr_line = (QLineData)lines_iter.next();
			if (curr_line != null)
			{
				if (curr_line.m_style_code == 15)
					m_lines_vector.add(curr_line);
			}
		}

		
		m_initialized = true;
	}

	/**
	 * The complement of remove_generated_lines: lines with style code 15 are removed and all
	 * others are kept.
	 */
	public static void remove_user_lines() 
	{
		m_initialized = false;
		Vector temp_vector = (Vector)m_lines_vector.clone();
		m_lines_vector.clear();
		
		for (Iterator lines_iter = temp_vector.iterator(); lines_iter.hasNext();)
		{
			QLineData curr_line = (QLineData)lines_iter.next();
			if (curr_line != null)
			{
				if (curr_line.m_style_code != 15)
					m_lines_vector.add(curr_line);
			}
		}

		
		m_initialized = true;

	}

	/**
	 * Returns false when the header names another symbol or when a format-0 file name has no
	 * extension. Reading stops at the first line after a header check fails. Lines already added
	 * before an exception stay in the collections.
	 */
	public static boolean read_file(File import_file, Context context) 
	{
		BufferedReader input=null;
		String curr_line="";

		// Index shift between the stored file and the current price list
		int origin_index=0;
		m_initialized = false;
		boolean correct_file = true;

		// Symbol name as used in the overlay file names
		Singleton singleton = Singleton.getInstance();
		String filename = singleton.m_current_symbol;
		// Matches the naming used by save_file and load_file: "abc.de" becomes "abc--de".
		filename = filename.replaceAll("\\.", "--");
		filename = filename.toLowerCase();
		int format_type=0;
		
		// With no EOD data nothing is read, correct_file keeps its initial true, and true is
		// returned.
		if (QDataContainer.s_eod_initialized == false)
		{
			if (singleton.m_debug_on)
				Toast.makeText(context, "Invalid position reached. Cannot read stored trendlines in intraday mode!", Toast.LENGTH_LONG).show();			
		}
		else
		{

			// Index realignment and the bars that later calculations read both come from the EOD
			// price list, so the working list is pointed at it before parsing.
			QDataContainer.s_working_list = QDataContainer.s_price_list;
			
			try {
				input = new BufferedReader(new FileReader(import_file));
				int counter=0;
				while (((curr_line = input.readLine()) !=null) && (correct_file))
				{
					String delims = "\\|\\|";
					String[] curr_tokens = curr_line.split(delims);

					// A line without a "||" separator is skipped but still counted. If the first
					// line is such a line, the header checks never run and format 0 is assumed.
					if (curr_tokens.length > 1)
					{
						if (counter == 0)
						{
							// write_file always emits this header, so saved files are read back as
							// format 0. The symbol is then checked against the file name up to its
							// first dot, e.g. "abc--de.ovl" gives "abc--de".
							if (curr_tokens[0].equals("today_bar"))
							{
								format_type=0;
								
								String filename_with_ext=import_file.getName();
								String[] tokens = filename_with_ext.split("\\.");
								
								if (tokens.length > 1)
								{
									correct_file = filename.equals(tokens[0]);
								}
								else
								{
									correct_file = false;
								}
							}
							else
							{
								// Format 1 files start with the symbol itself in the first field
								// instead of the "today_bar" tag.
								format_type=1;
								correct_file = curr_tokens[0].equals(filename);
							}

							// Re-align stored indices with the current price list using the saved date
							if (correct_file && curr_tokens.length > 2)
							{
								int today_index = Integer.parseInt(curr_tokens[1]);
								Date today_date = QDateParser.get_date_from_string(curr_tokens[2], "-");
								int new_today_index = 0;
								boolean today_found = false;
								// Searches from the newest bar backward, so the latest bar on the
								// saved date is used.
								for (int i = QDataContainer.s_working_list.length - 1; (i >= 0) && (!today_found); i--)
								{
									QBarData search_bar = QDataContainer.s_working_list[i];
									if (QDateParser.date_difference(new Date(search_bar.get_time_val()), today_date) == 0)
									{
										today_found = true;
										new_today_index = i;
									}
								}
								if (today_found)
									origin_index = new_today_index - today_index;
							}
						}
						else if (curr_tokens[0].equals("ll"))
						{
							// Fields are slope, intercept, percent slope, flags, style code and
							// penetration index, followed by any number of point indices.
							if (curr_tokens.length >= 7)
							{
								double slope = Double.parseDouble(curr_tokens[1]);
								double intercept = Double.parseDouble(curr_tokens[2]);
								double percslope = Double.parseDouble(curr_tokens[3]);
								int flags = 0;
								int line_style_code = 0;
								int penetrate_index = 0;
								if (format_type == 0)
								{
									flags = Integer.parseInt(curr_tokens[4]);
									line_style_code = Integer.parseInt(curr_tokens[5]);
									penetrate_index = Integer.parseInt(curr_tokens[6]);								
								}
								else
								{
									// In format 1 the flags field is reduced to 1 when it equals 1
									// and to 0 for any other value.
									if (Integer.parseInt(curr_tokens[4]) == 1)
										flags = 1;
									line_style_code = Integer.parseInt(curr_tokens[5]);
									penetrate_index = Integer.parseInt(curr_tokens[6]);								
								}								

								QLineData l = new QLineData(slope, intercept, percslope, line_style_code, flags);

								l.set_penetrate_index(penetrate_index);
								
								if (curr_tokens.length > 7)
								{
									for (int i = 7; i < curr_tokens.length; i++)
									{
										l.addPoint(Integer.parseInt(curr_tokens[i]));
									}
								}
								
								// The offset is applied after the points are attached, so
								// origin_index is applied to the line only once, through
								// offset_index.
								l.offset_index(origin_index);

								add_standby_line(l, false, "");
							
							}
							else
							{
								if (singleton.m_debug_on)
									Toast.makeText(context, "Invalid line: " + curr_line, Toast.LENGTH_LONG).show();								
							}
						}
						else if (curr_tokens[0].equals("annotate"))
						{
							// Fields are type, flags, left index, right index, low price, high
							// price and optional text; both indices get origin_index added, and
							// the prices are narrowed to float.
							if (curr_tokens.length >= 7)
							{
								int type = Integer.parseInt(curr_tokens[1]);
								int flags = Integer.parseInt(curr_tokens[2]);
								int l_index = Integer.parseInt(curr_tokens[3]);
								int r_index = Integer.parseInt(curr_tokens[4]);
								double low_price = Double.parseDouble(curr_tokens[5]);
								double high_price = Double.parseDouble(curr_tokens[6]);

								AnnotateView new_annotate = new AnnotateView(context, type, flags);
								
								new_annotate.m_left_index = l_index + origin_index;
								new_annotate.m_right_index = r_index + origin_index;
								new_annotate.m_low_price = (float)low_price;
								new_annotate.m_high_price = (float)high_price;

								if (curr_tokens.length >= 8)
									new_annotate.m_text = curr_tokens[7];								

								if ((new_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT) ||
									(new_annotate.m_type == AnnotateView.STYLE_HIGHLIGHT2))
								{
									m_have_candlestick_pattern_objects = true;		
								}
								// Added directly, without the equality check that
								// add_unique_annotate performs.
								m_annotates.add(new_annotate);
							}
							else
							{
								if (singleton.m_debug_on)
									Toast.makeText(context, "Invalid line: " + curr_line, Toast.LENGTH_LONG).show();								
							}							

						}
						else
						{
							if (singleton.m_debug_on)
								Toast.makeText(context, "Unparsable line: " + curr_line, Toast.LENGTH_LONG).show();								
						}

					}
					
					counter++;
				}
				input.close();
			}
			
			catch (Exception e)
			{
				// An unparsable number or an I/O error ends the whole read. correct_file keeps its
				// value, so the method can still return true with only part of the file loaded.
				if (input != null)
				{
					try {
						input.close();
					}
					catch (IOException ce)
					{
					}
				}
				if (singleton.m_debug_on)
					Toast.makeText(context, "File loading error: " + e, Toast.LENGTH_LONG).show();								
			}

		}		
		
		// Loaded annotations alone do not set m_initialized; at least one line is needed.
		if (m_lines_vector.size() > 0)
		{
			m_initialized = true;
		}
		return correct_file;
	}

	public static boolean save_file(Context context) 
	{
		boolean success = false;
		Singleton singleton = Singleton.getInstance();
		
		// When Singleton flag 32768 is set, nothing is written and false is returned.
		if (!Singleton.test_flag(32768))
		{
			String filename = singleton.m_current_symbol;
			filename = filename.replaceAll("\\.", "--");
			filename = filename.toLowerCase();
			filename += ".ovl";
			filename = singleton.m_public_storage_dir + File.separator + filename;
			
			File file_name = new File(filename);

			// An existing file is rewritten even when both collections are empty, which leaves it
			// holding only the header row.
			if ((file_name != null) && ((file_name.exists()) || ((m_lines_vector != null && m_lines_vector.size() > 0) || (m_annotates != null && m_annotates.size() > 0))))
			{
				success = write_file(file_name, context);
			}
		}
		return success;

	}
	
	/**
	 * The collections are cleared only when the file exists; otherwise the current lines and
	 * annotations stay and false is returned.
	 */
	public static boolean load_file(Context context) 
	{
		Singleton singleton = Singleton.getInstance();
		boolean success = false;

		String filename = singleton.m_current_symbol;
		filename = filename.replaceAll("\\.", "--");
		filename = filename.toLowerCase();
		filename += ".ovl";
		filename = singleton.m_public_storage_dir + File.separator + filename;
		
		File import_file = new File(filename);

		if (import_file.isFile())
		{
			m_annotates.clear();
			m_lines_vector.clear();
			success = read_file(import_file, context);
		}

		return success;
	
	}
	
	public static boolean write_file(File output_file, Context context) 
	{
		boolean success = false;
		BufferedWriter output=null;

		// Needs a non-empty working list, because the header records that list's last index and
		// date for read_file to realign against.
		if ((QDataContainer.s_working_list != null && QDataContainer.s_working_list.length > 0) && ((m_lines_vector != null || m_annotates != null)))
		{
			// **************
			// Save today's bar index and date
			// **************
			int index = QDataContainer.s_working_list.length -1;
			QBarData bar_data = QDataContainer.s_working_list[index];
			// The header layout is today_bar||<last index>||<date of last bar>, the same three
			// fields read_file parses.
			String output_str_new = "today_bar||" + index + "||" + QDateParser.date_to_format_string(new Date(bar_data.get_time_val()), "-") + "\n"; 
			
			// **************
			// Process normal lines
			// **************
			if (m_lines_vector != null && m_lines_vector.size() > 0)
			{
				for (Iterator lines_iter = m_lines_vector.iterator(); lines_iter.hasNext();)
				{
					QLineData curr_line = (QLineData)lines_iter.next();
					if (curr_line != null)
					{
						output_str_new += curr_line.get_format_string() + "\n";
					}
				}
			}

			// **************
			// Process flagged annotates
			// **************
			if (m_annotates != null && m_annotates.size() > 0)
			{
				for (Iterator lines_iter = m_annotates.iterator(); lines_iter.hasNext();)
				{
					AnnotateView curr_line = (AnnotateView)lines_iter.next();
					// Only annotations whose test_flag(4) is true are saved, whereas every
					// non-null line is saved.
					if (curr_line != null && curr_line.test_flag(4))
					{
						output_str_new += curr_line.get_format_string() + "\n";
					}
				}
			}

			Singleton.getInstance();
			output=null;
			
			try {
	          // FileWriter truncates the file, so the whole overlay is replaced on each save.
	          output = new BufferedWriter(new FileWriter(output_file));
	          output.write(output_str_new);
	          // Success is set once the write call returns; a later failure in close shows a
	          // message but leaves success true.
	          success = true;
	          
			}
			catch (Exception e)
			{
				if (context != null)
					Toast.makeText(context, "File save error (QLinesContainer): " + e, Toast.LENGTH_LONG).show();   
			}
			finally
			{
			  if (output != null) {
			    try {
			    	output.close();
			    }
			    catch (IOException e)
			    {
					if (context != null)
						Toast.makeText(context, "File save error (QLinesContainer): " + e, Toast.LENGTH_LONG).show();   
			    }
			  }
			}
	
		}
		return success;
		
	}

	/**
	 * status_index must be a valid index into s_working_list. The vector is not cleared first, so
	 * lines already present are carried through every bar again. Fresh engines are built on each
	 * call, while the stored pivot indices persist.
	 */
	public static void generate_lines(int status_index) 
	{
		m_initialized = false;
		m_curr_index = status_index;
		m_today_bar = QDataContainer.s_working_list[status_index];

		UTIL_TRENDLINE3 top_engine = new UTIL_TRENDLINE3(true);
		UTIL_TRENDLINE3 bottom_engine = new UTIL_TRENDLINE3(false);
		top_engine.set_min_duration(50);
		bottom_engine.set_min_duration(50);
		top_engine.set_disregard_direction(true);
		bottom_engine.set_disregard_direction(true);

		// Existing lines are updated before the engines scan bar i, so lines added at bar i are
		// first restyled at bar i + 1.
		for (int i = 1; i <= status_index; i++)
		{
			update_standby_lines(i);
			Vector new_lines = new Vector();
			int last_index;

			// Add the top engine's lines whenever a new pivot has been found
			if (top_engine.scanRight(i))
			{
				// The top engine's pivot is compared with m_last_bottom_index, and the bottom
				// engine's pivot with m_last_top_index. All of the engine's current lines are
				// appended, with style code 0, only when the pivot is not -1 and differs from the
				// stored one.
				last_index = top_engine.get_last_bottom_index();
				if (last_index != -1 && last_index != m_last_bottom_index)
				{
					for (Iterator lines_iter = top_engine.m_trend_line_vector.iterator(); lines_iter.hasNext();)
					{
						QLineData curr_line_data = (QLineData)lines_iter.next();
						curr_line_data.set_style_code(0);
						add_standby_line(curr_line_data, false, "new_line_adder");
					}
				}
				// Updated whenever scanRight returns true, even when the new value is -1.
				m_last_bottom_index = last_index;
			}

			new_lines.clear();

			// Same for the bottom engine
			if (bottom_engine.scanRight(i))
			{
				last_index = bottom_engine.get_last_bottom_index();
				if (last_index != -1 && last_index != m_last_top_index)
				{
					for (Iterator lines_iter = bottom_engine.m_trend_line_vector.iterator(); lines_iter.hasNext();)
					{
						QLineData curr_line_data = (QLineData)lines_iter.next();
						curr_line_data.set_style_code(0);
						add_standby_line(curr_line_data, false, "new_line_adder");
					}
				}
				m_last_top_index = last_index;
			}
		}

		// The statistics are computed once, for the final bar status_index, after all lines have
		// been processed.
		update_stats_variables();
		m_initialized = true;
	}

	
	/**
	 * Instance accessors for static fields, so a value set through one instance is seen by all of
	 * them.
	 */
	public void set_last_bottom_index(int last_bottom_index) 
	{
		m_last_bottom_index=last_bottom_index;
		
	}
	public int get_last_bottom_index() 
	{
		return m_last_bottom_index;
		
	}
	public void set_last_top_index(int last_top_index) 
	{
		m_last_top_index=last_top_index;
		
	}
	public int get_last_top_index() 
	{
		return m_last_top_index;
		
	}
	public void set_volatility(double value) 
	{
		m_volatility = value;
		
	}
	public double get_volatility() 
	{
		return m_volatility;
		
	}

	public void set_historic_high(double historic_high) 
	{
		m_historic_high=historic_high;
		
	}
	public double get_historic_high() 
	{
		return m_historic_high;
		
	}

	/**
	 * Needs i >= 1 because it reads bar i - 1, and for i > 100 it also reads bar i - 101. The
	 * order is: update the running statistics, then pass every line through the style rules.
	 */
	private static void update_standby_lines(int i) 
	{
		Singleton.getInstance();
		QBarData today_bar = QDataContainer.s_working_list[i];
		QBarData prev_bar = QDataContainer.s_working_list[i - 1];
		
		// Update historic high and volatility
		if (today_bar.get_high() > m_historic_high)
			m_historic_high = today_bar.get_high();
		
		if (i == 0)
		{
			m_volatility = Math.abs(today_bar.get_high() - today_bar.get_low());
		}
		else
		{
			// The per-bar range is the larger of the close-to-close gap and the high-low span.
			double gap1 = Math.abs(today_bar.get_close() - prev_bar.get_close());
			double gap2 = Math.abs(today_bar.get_high() - today_bar.get_low());
			double range = Math.max(gap1, gap2);
			
			// Rolling mean over the last 100 ranges. With volatility 2, a new range of 3 and a
			// dropped range of 1, the result is (200 + 3 - 1) / 100 = 2.02.
			if (i > 100)
			{
				// Rolling 100 bar average: add today's range, drop the oldest one
				double total = m_volatility * 100;
				total += range;
				int dropped_index = i - 100;
				QBarData dropped_bar = QDataContainer.s_working_list[dropped_index];
				QBarData prev_dropped_bar = QDataContainer.s_working_list[dropped_index - 1];
				double gap1a = Math.abs(dropped_bar.get_close() - prev_dropped_bar.get_close());
				double gap2a = Math.abs(dropped_bar.get_high() - dropped_bar.get_low());
				double rangea = Math.max(gap1a, gap2a);
				
				total -= rangea;
				
				// Clamped because repeated add and subtract steps on doubles can drift slightly
				// below zero.
				if (total < 0.00)
					total = 0.00;
				
				m_volatility = total / 100;
			}
			else if (i <= 100)
			{
				// Cumulative mean while at most 100 ranges exist: at i = 1 the volatility equals
				// that range, and at i = 2 it is the mean of the first two.
				double total = m_volatility * (i - 1);
				total += range;
				
				m_volatility = total / i;
			}
		}
		
		// Every line that survives is re-added at the end of the rebuilt vector, so order is kept;
		// lines styled 9, 6 or 5 are never re-added and so vanish on the next bar.
		Vector temp_vector = (Vector)m_lines_vector.clone();
		m_lines_vector.clear();
		
		for (Iterator lines_iter = temp_vector.iterator(); lines_iter.hasNext();)
		{
			QLineData curr_line_data = (QLineData)lines_iter.next();
			// The line's projected price at bar i.
			double y_value = (curr_line_data.getSlope() * i) + curr_line_data.getIntercept();
			
			// Drop lines that are already purpled or recovered
			if ((curr_line_data.get_style_code() == 9) ||
					(curr_line_data.get_style_code() == 6) ||
							(curr_line_data.get_style_code() == 5))
			{
				if (s_print_debug)
				{
					System.out.println("Removed because style code is purple (" + i + "): " + curr_line_data);
				}
				
				continue;
				
			}

			boolean line_processed = false;

			// Penetrated line: check whether price came back to the line
			if (curr_line_data.get_penetrate_index() != -1)
			{
				if (recovery_condition_met(curr_line_data, i))
				{
					curr_line_data.set_style_code(5);
					add_standby_line(curr_line_data, false, "line recover, or double penetration"); 
					line_processed = true;
				}
			}
			// Add new penetrations if conditions have been met
			else if (is_negative_insign(curr_line_data, i)) 
			{
				curr_line_data.set_penetrate_index(i);

				if (qualify_for_tracking(curr_line_data, i))
				{
					// Code 7 marks the designated tracker, which keeps its code; any other
					// penetrating line becomes a code 8 candidate.
					if (curr_line_data.get_style_code() != 7)
						curr_line_data.set_style_code(8);

					add_standby_line(curr_line_data, false, "updated_standby <0");
					line_processed = true;
				}

			}
			else if (touching_noise_envolope(curr_line_data, i) && qualify_for_tracking(curr_line_data, i))
			{
				curr_line_data.set_style_code(13);
				add_standby_line(curr_line_data, false, "updated_standby <0");
				line_processed = true;
			}

			if (!line_processed)
			{
				// Line projected at or below zero gets purpled
				if (y_value <= 0.00)
				{
					curr_line_data.set_style_code(9);
					add_standby_line(curr_line_data, false, "updated_standby <0");
				}
				// Line penetrated for more than 50 bars gets purpled
				else if ((curr_line_data.get_penetrate_index() != -1) && (i - curr_line_data.get_penetrate_index() > 50))
				{
					curr_line_data.set_style_code(6);
					add_standby_line(curr_line_data, false, "updated_standby penetrated and time passed for 50 days");
				}
				// Otherwise carry on the line
				else
				{
					// Trackers (7 and 8) keep their codes; any other code, such as 0, 13 or 14, is
					// replaced by 10.
					if (curr_line_data.get_style_code() != 7 && curr_line_data.get_style_code() != 8)
						curr_line_data.set_style_code(10);

					add_standby_line(curr_line_data, false, "updated_standby <0");
				}
			}
		}
		
		
	}
	

	
	
	/**
	 * Order matters. get_designated_tracker can promote a code 8 line to 7 on the first call, so
	 * later steps pick the same line. calc_tracker_exit_limit reads the separation index, height
	 * and percentage height stored by steps 2 to 4.
	 */
	public static void update_stats_variables() 
	{
		// First calculate the closest match for both top and bottom trendlines
		calc_closest_line(true);
		// calc_closest_line runs twice and marks its pick with code 14 each time.
		calc_closest_line(false);

		// ******
		// 1
		// ******
		// Flag whether any line is near the current bar
		calc_close_line_exists_status(true);		
		calc_close_line_exists_status(false);
		
		// ******
		// 2
		// ******
		// Then calculate the tracker stats from the main tracker (if available)
		// or the furthest tracker
		calc_tracker_last_seperation_index(true);		
		calc_tracker_last_seperation_index(false);
		
		// ******
		// 3
		// ******		
		calc_tracker_max_height(true);		
		calc_tracker_max_height(false);
		
		// ******
		// 4
		// ******		
		calc_tracker_max_height_perc(true);		
		calc_tracker_max_height_perc(false);
		
		// ******
		// 5
		// ******		
		calc_tracker_buy_limit(true);		
		calc_tracker_buy_limit(false);
		
		// ******
		// 6
		// ******		
		calc_tracker_exit_limit(true);		
		calc_tracker_exit_limit(false);
		
	}
	 

	public double get_tracker_max_height_perc(boolean top) {
		if (top)
			return m_max_perc_height_top;
		else 
			return m_max_perc_height_bottom;
		
	}
	public int get_tracker_last_seperation_index(boolean top) {
		if (top)
			return m_last_seperation_index_top;
		else 
			return m_last_seperation_index_bottom;
		
	}
	public double get_tracker_buy_limit(boolean top) {
		if (top)
			return m_buy_limit_top;
		else 
			return m_buy_limit_bottom;
		
	}
	public double get_tracker_exit_limit(boolean top) {
		if (top)
			return m_exit_limit_top;
		else 
			return m_exit_limit_bottom;
		
	}
	
	
	/**
	 * Tracker choice is shared by the calc_tracker_* methods: the designated tracker if one
	 * exists, else the code 8 line farthest from the close; without either, -1 is stored and
	 * returned.
	 */
	public static double calc_tracker_max_height(boolean top) 
	{
		double max_height= -1;
		QLineData tracked_line_data = get_designated_tracker(top);
		if (tracked_line_data == null)
			tracked_line_data = get_furthest_tracker(top);
		if (tracked_line_data != null)
			max_height = get_max_height(tracked_line_data);

		if (top)			
			m_max_height_top = max_height;
		else 
			m_max_height_bottom = max_height;

		return max_height;
	}
	public void set_top_close_line_exists(boolean value) {
		m_top_close_line_exists = value;
	}
	public void set_bottom_close_line_exists(boolean value) {
		m_bottom_close_line_exists = value;
	}
	public boolean top_close_line_exists() {
		return m_top_close_line_exists;
	}
	public boolean bottom_close_line_exists() {
		return m_bottom_close_line_exists;
	}
	public void set_tracker_max_height_perc_top(double max_perc_height) {
		m_max_perc_height_top = max_perc_height;
		
	}
	public void set_tracker_max_height_perc_bottom(double max_perc_height) {
		m_max_perc_height_bottom = max_perc_height;
		
	}
	/**
	 * Looks at every line and stops at the first one with code 13. The loop does not read top, so
	 * both calls store the same result.
	 */
	public static void calc_close_line_exists_status(boolean top) 
	{
		boolean exists = false;
		
		for (Iterator lines_iter = m_lines_vector.iterator(); lines_iter.hasNext() && !exists;)
		{
			QLineData check_line_data = (QLineData)lines_iter.next();
				exists  = (check_line_data.get_style_code() == 13);
			
		}

		if (top)
			m_top_close_line_exists  = exists;
		else 
			m_bottom_close_line_exists  = exists;
	}


	/**
	 * Percentage height relative to the open of the penetration bar, or -1 when no tracker exists.
	 */
	public static double calc_tracker_max_height_perc(boolean top) 
	{
		double max_perc_height= -1;
		QLineData tracked_line_data = get_designated_tracker(top);
		if (tracked_line_data == null)
			tracked_line_data = get_furthest_tracker(top);
		if (tracked_line_data != null)
			max_perc_height = get_max_perc_height(tracked_line_data);

		if (top)			
			m_max_perc_height_top = max_perc_height;
		else 
			m_max_perc_height_bottom = max_perc_height;

		return max_perc_height;
		
	}
	

	public  void set_tracker_buy_limit_top(double buy_limit) 
	{
		m_buy_limit_top = buy_limit;
		
	}
	public  void set_tracker_buy_limit_bottom(double buy_limit) 
	{
		m_buy_limit_bottom = buy_limit;
		
	}
	
	
	/**
	 * The projected line value at the next bar, m_curr_index + 1, pushed outward by
	 * m_forced_entry_percentage of the penetration bar's open. With slope -0.1, intercept 60 and
	 * m_curr_index 99, the projection is 50; an open of 40 adds 5.2, giving 55.2 for a top-based
	 * line.
	 */
	public static double calc_tracker_buy_limit(boolean top) 
	{
		double buy_limit = -1;
		QLineData tracked_line_data = get_designated_tracker(top);
		if (tracked_line_data == null)
			tracked_line_data = get_furthest_tracker(top);
		if (tracked_line_data != null)
		{
			double y_value = (tracked_line_data.getSlope() * (m_curr_index + 1)) + tracked_line_data.getIntercept();
			Singleton.getInstance();

			QBarData bar_data = QDataContainer.s_working_list[tracked_line_data.get_penetrate_index()];
			double height_val = m_forced_entry_percentage * bar_data.get_open();
			buy_limit = y_value;

			if (tracked_line_data.is_top_based())
				buy_limit += height_val;
			else 
				buy_limit -= height_val;
		}

		if (top)			
			m_buy_limit_top = buy_limit;
		else 
			m_buy_limit_bottom = buy_limit;

		return buy_limit;

	}
	
	public  void set_tracker_exit_limit_top(double exit_limit) 
	{
		m_exit_limit_top = exit_limit;
		
	}
	public  void set_tracker_exit_limit_bottom(double exit_limit) 
	{
		m_exit_limit_bottom = exit_limit;
		
	}	

	/**
	 * The projected value at the next bar, pushed outward by the envelope 1 width; that width is 0
	 * while the stored separation index is -1, so the limit then equals the projection.
	 */
	public static double calc_tracker_exit_limit(boolean top) 
	{
		double exit_limit = -1;
		QLineData tracked_line_data = get_designated_tracker(top);
		if (tracked_line_data == null)
			tracked_line_data = get_furthest_tracker(top);
		if (tracked_line_data != null)
		{
			
			double y_value = (tracked_line_data.getSlope() * (m_curr_index + 1)) + tracked_line_data.getIntercept();


			exit_limit = y_value;

			if (tracked_line_data.is_top_based())
				exit_limit += get_envolope1_width(tracked_line_data);
			else 
				exit_limit -= get_envolope1_width(tracked_line_data);
		}
		
		if (top)			
			m_exit_limit_top = exit_limit;
		else 
			m_exit_limit_bottom = exit_limit;

		return exit_limit;
		
	}

	
	
	public  void set_tracker_last_seperation_index_top(int separation_index) 
	{
		m_last_seperation_index_top = separation_index;
		
	}
	public  void set_tracker_last_seperation_index_bottom(int separation_index) 
	{
		m_last_seperation_index_bottom = separation_index;
		
	}
	
	/**
	 * Uses the same tracker selection as the other calc_tracker_* methods and stores the result
	 * per side.
	 */
	public static int calc_tracker_last_seperation_index(boolean top) 
	{
		int last_seperation_index = -1;
		QLineData tracked_line_data = get_designated_tracker(top);
		if (tracked_line_data == null)
			tracked_line_data = get_furthest_tracker(top);
		if (tracked_line_data != null)
			last_seperation_index = get_last_seperation_index(tracked_line_data);

		if (top)			
			m_last_seperation_index_top = last_seperation_index;
		else 
			m_last_seperation_index_bottom = last_seperation_index;

		return last_seperation_index;

	}
	
	
	/**
	 * Walks from the penetration bar to m_curr_index and records the bar where each separated
	 * stretch begins. If price is separated at bars 105 to 107, not at 108, and separated again
	 * from 112, the result is 112; with no separation it stays -1.
	 */
	public static int get_last_seperation_index(QLineData tracker_line) 
	{
		int last_separation_index=-1;
		int starting_index = tracker_line.get_penetrate_index();

		if (starting_index != -1)
		{
			int curr_separation_index=-1;
			for (int i = starting_index; i <= m_curr_index; i++)
			{
				// if currently not in a separation state, then go until a separation condition
				// is met. IF the condition is met, then enter a separation state and register the index
				if ((curr_separation_index == -1) && (is_seperated_from_tracker(tracker_line, i)))
				{
					curr_separation_index = i;
					last_separation_index = i;
				}

				// otherwise if in a currenlty active seperation state, then check for the inverse of the
				// seperation condition. When that occurs, then "deregister" the seperation state (AND keeping
				// last index
				else if ((curr_separation_index != -1) && (!is_seperated_from_tracker(tracker_line, i)))
				{
					curr_separation_index = -1;
				}

			}
		}

		return last_separation_index;
	}


	/**
	 * 100 * max height / open of the penetration bar, e.g. 6 / 40 gives 15. An unpenetrated line
	 * returns -1.
	 */
	public static double get_max_perc_height(QLineData tracker_line) 
	{
		double perc_height = -1;
		int starting_index = tracker_line.get_penetrate_index();
		if (starting_index != -1)
		{
			double max_height_diff = get_max_height(tracker_line);
			Singleton.getInstance();
			QBarData compound_bar = QDataContainer.s_working_list[starting_index];
			perc_height = 100 * max_height_diff / compound_bar.get_open();
		}
		
		return perc_height;
		
	}
	
	
	/**
	 * Starts at 0 once penetrated, so a tracker whose bars never go beyond it returns 0; only an
	 * unpenetrated line returns -1.
	 */
	public static double get_max_height(QLineData tracker_line) 
	{
		double max_height_diff = -1;
		int starting_index = tracker_line.get_penetrate_index();
		if (starting_index != -1)
		{
			max_height_diff = 0;
			for (int i = starting_index; i <= m_curr_index; i++)
			{
				double height_diff_high = get_max_tracker_height(tracker_line, i);
				if (max_height_diff < height_diff_high)
					max_height_diff = height_diff_high;					
			}
		}
		
		return max_height_diff;

	}

	
	/**
	 * Positive when the bar extends beyond the line on its breakout side: the high above a
	 * top-based line, or the low below a bottom-based one.
	 */
	private static double get_max_tracker_height(QLineData tracker, int index) 
	{
		double height_diff_high=0;
		
		QBarData curr_bar = QDataContainer.s_working_list[index];
		double y_value = (tracker.getSlope() * index) + tracker.getIntercept();

		if (tracker.is_top_based())
		{
			height_diff_high = curr_bar.get_high() - y_value;
		}
		else 
		{
			height_diff_high = y_value - curr_bar.get_low();
		}

		return height_diff_high;
		
	}
	
	
	/**
	 * Considers only unpenetrated lines and keeps the one with the smallest signed distance at
	 * m_curr_index. The start value means a distance of 100000 or more is never chosen. The pick
	 * gets code 14, which update_standby_lines turns into 10 on the next bar.
	 */
	public static void calc_closest_line(boolean top) 
	{
		QLineData closest_line = null;
		double curr_closest_distance=100000;
		for (Iterator lines_iter = m_lines_vector.iterator(); lines_iter.hasNext();)
		{
			QLineData curr_line_data = (QLineData)lines_iter.next();
			
			// Only lines that have not been penetrated are considered
			if (curr_line_data.get_penetrate_index() == -1)
			{
				// calculate closest distance
				double distance = 0;
				double y_value = (curr_line_data.getSlope() * m_curr_index) + curr_line_data.getIntercept();

				if (top)
				{
					distance = y_value - m_today_bar.get_high();
				}
				else 
				{
					distance = -y_value + m_today_bar.get_low();						
				}
				if (distance < curr_closest_distance)
				{
					curr_closest_distance = distance;
					closest_line = curr_line_data;
				}
			}
			
		}
		
		if (closest_line != null)
			closest_line.set_style_code(14);

	}
	
	/**
	 * Returns the first code 14 line in vector order, or null when none has one.
	 */
	public QLineData get_closest_line(boolean top) 
	{
		QLineData ret_val = null;

		for (Iterator lines_iter = m_lines_vector.iterator(); lines_iter.hasNext() && ret_val == null;)
		{
			QLineData curr_line_data = (QLineData)lines_iter.next();
			
			if (curr_line_data.get_style_code() == 14)
				ret_val = curr_line_data;
		}
		
		return ret_val;
		
	}

	/**
	 * Returns the first code 7 line. Failing that, exactly one code 8 line is promoted to 7 and
	 * returned; with two or more, null is returned and callers fall back to get_furthest_tracker.
	 * The scan stops once a second code 8 line is seen, so a code 7 line after that point is not
	 * reached.
	 */
	public static QLineData get_designated_tracker(boolean top) 
	{
		QLineData ret_val = null;
		QLineData main_tracker = null;
		int penetrated_lines_count = 0;
		
		for (Iterator lines_iter = m_lines_vector.iterator(); lines_iter.hasNext() && ret_val == null && penetrated_lines_count <= 1;)
		{
			QLineData curr_line_data = (QLineData)lines_iter.next();
			
			if (curr_line_data.get_style_code() == 7)
			{
				ret_val = curr_line_data;
			}
			else if (curr_line_data.get_style_code() == 8)
			{
				main_tracker = curr_line_data;
				penetrated_lines_count++;
			}

		}

		// No main tracker assigned yet, so go into the lines and only one(!) penetrated line will actually be valid
		if ((ret_val == null) && (penetrated_lines_count == 1))
		{
			ret_val = main_tracker;
			ret_val.set_style_code(7);
		}

		return ret_val;
		
	}
	
	
	/**
	 * Among code 8 lines, picks the one whose projection at m_curr_index is farthest from today's
	 * close. The strict comparison keeps the earlier line on ties and never picks a line exactly
	 * at the close.
	 */
	public static QLineData get_furthest_tracker(boolean top) 
	{
		QLineData furthest_tracker = null;
		double furthest_distance = 0;
		
		for (Iterator lines_iter = m_lines_vector.iterator(); lines_iter.hasNext();)
		{
			QLineData curr_line_data = (QLineData)lines_iter.next();
			
			if (curr_line_data.get_style_code() == 8)
			{
				double y_value = (curr_line_data.getSlope() * m_curr_index) + curr_line_data.getIntercept();
				double distance_from_close = Math.abs(y_value - m_today_bar.get_close());
				if (distance_from_close > furthest_distance)
				{
					furthest_tracker = curr_line_data;
					furthest_distance = distance_from_close;
				}
			}
		}
		
		return furthest_tracker;
	}


	// --------------------------------------------------------------------------------------
	//
	//    Private
	//
	// --------------------------------------------------------------------------------------

	private static boolean recovery_condition_met(QLineData plot_line, int i)
	{
		// With the envelope fixed at 0, recovery means the bar touches the line again: a top-based
		// line's low at or below it, or a bottom-based line's high at or above it.
		boolean ret_bool = false;
		
		QBarData today_bar = QDataContainer.s_working_list[i];

		double projected_value0 = (plot_line.getSlope() * i) + plot_line.getIntercept();
		double projected_envolope1 = 0;
		boolean is_top_based = plot_line.is_top_based();

		if (is_top_based)
			ret_bool = (today_bar.get_low() <= (projected_value0 + projected_envolope1));
		else 
			ret_bool = today_bar.get_high() >= (projected_value0 - projected_envolope1);

		return ret_bool;

	}

	/**
	 * Reads the stats stored for the side given by tracker.is_top_based. Example: height 10, 20%
	 * and 4 bars separated gives 10 * 0.23 = 2.3; a height of 35% or 9 or more bars since
	 * separation gives 10 * 0.33 = 3.3. When the current bar is not separated, only the percentage
	 * can trigger the timeout.
	 */
	private static double get_envolope1_width(QLineData tracker) 
	{
		double ret_val = 0;

		int latest_sep_index=0;
		double max_height_diff=0;
		double max_perc_height=0;


		if (tracker.is_top_based())
		{
			latest_sep_index = m_last_seperation_index_top;
			max_height_diff = m_max_height_top;
			max_perc_height = m_max_perc_height_top;
		}
		else
		{
			latest_sep_index = m_last_seperation_index_bottom;
			max_height_diff = m_max_height_bottom;
			max_perc_height = m_max_perc_height_bottom;
		}

		boolean is_potential_timeout = false;
		boolean is_potential_perc = false;

		if (max_perc_height >= (m_potential_timeout_perc * 100))
			is_potential_perc = true;
		int time_since_seperation=0;
		if (is_seperated_from_tracker(tracker, m_curr_index))
			time_since_seperation = m_curr_index - latest_sep_index;

		if ((time_since_seperation >= m_potential_timeout_duration) || (is_potential_perc == true))
			is_potential_timeout = true;

		// No separation yet, so no envolope width
		if (latest_sep_index == -1)
			ret_val = 0;

		// Potential timeout uses the wider envolope ratio
		else if (is_potential_timeout)
		{
			if (max_height_diff > 0)
			{
				QBarData compound_bar = QDataContainer.s_working_list[tracker.get_penetrate_index()]; 
				ret_val = max_height_diff * m_envolope2_ratio;
			}
		}
		else if (max_height_diff > 0)
		{
			ret_val = max_height_diff * m_envolope1_ratio;
		}

		return ret_val;

	}

	/**
	 * With a line at 100 and a window of 3, a bar whose high or low falls strictly inside 97 to
	 * 103 touches. A top-based line also counts a high above 103, and a bottom-based one a low
	 * below 97.
	 */
	private static boolean touching_noise_envolope(QLineData line_data, int i)
	{
		boolean ret_val=false;

		QBarData curr_bar = QDataContainer.s_working_list[i];
		double price_base = line_data.getSlope() * i + line_data.getIntercept();
		double window_size = get_envolope8_width(curr_bar, line_data);
		double envolope_upper = price_base + window_size;
		double envolope_lower = price_base - window_size;

		if ((curr_bar.get_high() > envolope_lower && curr_bar.get_high() < envolope_upper) ||
		    (curr_bar.get_low() > envolope_lower && curr_bar.get_low() < envolope_upper))
			ret_val = true;

		// Crossing beyond the envolope on the line's side also counts
		boolean reverse = line_data.is_top_based();
		if (reverse && curr_bar.get_high() > price_base + window_size)
			ret_val = true;
		else if (!reverse && curr_bar.get_low() < price_base - window_size)
			ret_val = true;

		return ret_val;
	}
	
	/**
	 * True when the bar breaks beyond the window on the line's breakout side. If the same bar also
	 * breaks the other side, the close must be beyond the line and the breakout-side excursion
	 * must be larger. Example with a top-based line at 100 and a window of 2: high 106, low 96,
	 * close 101 gives heights 6 against 4, so the result is true.
	 */
	private static boolean is_negative_insign(QLineData plot_line, int i)
	{
		boolean ret_bool = false;

		ret_bool = is_negative_outbound(plot_line, i);

		if (ret_bool)
		{
			ret_bool = is_positive_outbound(plot_line, i);
			if (ret_bool)
			{
				QBarData today_bar = QDataContainer.s_working_list[i];
				double projected_value = (plot_line.getSlope() * i) + plot_line.getIntercept();
				double top_height = today_bar.get_high() - projected_value; 
				double bottom_height = projected_value - today_bar.get_low(); 

				boolean is_top_based = plot_line.is_top_based();

				if (is_top_based)
					ret_bool = ((today_bar.get_close() > projected_value) && (top_height > bottom_height));
				else 
					ret_bool = ((today_bar.get_close() < projected_value) && (bottom_height > top_height));
			}
			else
				ret_bool = true;
			
		}

		return ret_bool;

	}
	/**
	 * Mirror of is_negative_insign with the two sides swapped: the bar must break the opposite
	 * side, and a bar that breaks both sides needs the close and the larger excursion on that
	 * opposite side.
	 */
	private boolean is_positive_insign(QLineData plot_line, int i)
	{
		boolean ret_bool = false;

		ret_bool = is_positive_outbound(plot_line, i);

		if (ret_bool)
		{
			ret_bool = is_negative_outbound(plot_line, i);
			if (ret_bool)
			{
				QBarData today_bar = QDataContainer.s_working_list[i];
				double projected_value = (plot_line.getSlope() * i) + plot_line.getIntercept();
				double top_height = today_bar.get_high() - projected_value; 
				double bottom_height = projected_value - today_bar.get_low(); 

				boolean is_top_based = plot_line.is_top_based();

				if (is_top_based)
					ret_bool = ((today_bar.get_close() < projected_value) && (bottom_height > top_height));
				else 
					ret_bool = ((today_bar.get_close() > projected_value) && (top_height > bottom_height));
			}
			else
				ret_bool = true;
		}

		return ret_bool;
	}

	/**
	 * Breakout beyond the envelope 8 window on the line's own side: the high above line + window
	 * for top-based lines, the low below line - window for bottom-based ones.
	 */
	private static boolean is_negative_outbound(QLineData plot_line, int i)
	{
		boolean ret_bool = false;
		QBarData today_bar = QDataContainer.s_working_list[i];

		double projected_value = (plot_line.getSlope() * i) + plot_line.getIntercept();
		double window_size = get_envolope8_width(today_bar, plot_line);
		boolean is_top_based = plot_line.is_top_based();

		if (is_top_based)
			ret_bool = (today_bar.get_high() > (projected_value + window_size));
		else 
			ret_bool = (today_bar.get_low() < (projected_value - window_size));

		return ret_bool;
	}

	/**
	 * The opposite test: the low below line - window for top-based lines, the high above line +
	 * window for bottom-based ones.
	 */
	private static boolean is_positive_outbound(QLineData plot_line, int i)
	{
		boolean ret_bool = false;
		QBarData today_bar = QDataContainer.s_working_list[i];

		double projected_value = (plot_line.getSlope() * i) + plot_line.getIntercept();
		double window_size = get_envolope8_width(today_bar, plot_line);
		boolean is_top_based = plot_line.is_top_based();

		if (is_top_based)
			ret_bool = (today_bar.get_low() < (projected_value - window_size));
		else 
			ret_bool = (today_bar.get_high() > (projected_value + window_size));

		return ret_bool;
	}

	/**
	 * A top-based line needs a slope of 0 or less, and a bottom-based line a slope of 0 or more.
	 * It must also have a length over 80 and an absolute percent slope of at most 0.60. A flat
	 * line passes the slope test on both sides.
	 */
	private static boolean qualify_for_tracking(QLineData line, int i)
	{
		boolean ret_val = true;

		QBarData curr_bar = QDataContainer.s_working_list[i];
		if (line.is_top_based() && line.getSlope() > 0)
			ret_val = false;
		if (line.is_top_based() == false && line.getSlope() < 0)
			ret_val = false;

		if (ret_val)
			ret_val = line.getLength() > 80;
		
		if (ret_val)
		{
			ret_val = Math.abs(line.getPercSlope()) <= 0.60 && Math.abs(line.getPercSlope()) >= 0;
		}

		return ret_val;
	}
	
	/**
	 * Separated means the whole bar lies beyond the line by more than the envelope 9 window: for a
	 * top-based line at 100 with a window of 1, the low must exceed 101.
	 */
	private static boolean is_seperated_from_tracker(QLineData line_data, int i)
	{
		boolean seperated = false;

		QBarData curr_bar = QDataContainer.s_working_list[i];

		double window_size = get_envolope9_width(curr_bar, line_data);
		double tracker_high = (line_data.getSlope() * i) + line_data.getIntercept();
		boolean is_top_based = line_data.is_top_based();

		if (is_top_based)
			seperated = curr_bar.get_low() > (tracker_high + window_size);
		else 
			seperated = curr_bar.get_high() < (tracker_high - window_size);

		return seperated;
	}

	private static double get_envolope8_width(QBarData bar_data, QLineData line_data)
	{
		double min_envolope8_width = bar_data.get_open() * m_min_envolope8_ratio;
		double max_envolope8_width = bar_data.get_open() * m_max_envolope8_ratio;

		// The floor is applied first and the cap second, so the cap decides whenever the two would
		// conflict.
		double envolope_width = Math.max(min_envolope8_width, line_data.m_average_amplitude * m_envolope8_factor);
		return Math.min(max_envolope8_width, envolope_width);

	}

	private static double get_envolope9_width(QBarData bar_data, QLineData line_data)
	{
		double min_envolope9_width = bar_data.get_open() * m_min_envolope9_ratio;
		double max_envolope9_width = bar_data.get_open() * m_max_envolope9_ratio;

		double envolope_width = Math.max(min_envolope9_width, line_data.m_average_amplitude * m_envolope9_factor);
		return Math.min(max_envolope9_width, envolope_width);
		

	}

	/**
	 * An instance method that sets the static filter fields, so the criteria apply to every user
	 * of the class.
	 */
	public   void set_filter_criteria(boolean filter_breakout, int breakout_min_days,
			int breakout_max_days, double breakout_perc, boolean filter_line_touch, int filter_direction) 
	{
		m_filter_breakout = filter_breakout;

		m_breakout_min_days = breakout_min_days; 
		m_breakout_max_days = breakout_max_days; 
		m_breakout_perc = breakout_perc;
		m_filter_line_touch = filter_line_touch;
		m_filter_direction = filter_direction;

	}

	public QBarData get_today_bar() 
	{
		return m_today_bar;
	}
	
	public void set_today_bar(QBarData value) 
	{
		m_today_bar = value;
	}
	public int get_curr_index() 
	{
		return m_curr_index;
	}
	
	/**
	 * Only this flag lives per instance; nothing else in the class reads it.
	 */
	public void set_update(boolean updated) 
	{
		m_updated = updated;
	}
	
	public boolean get_update_status() 
	{
		return m_updated;
	}
	

}
