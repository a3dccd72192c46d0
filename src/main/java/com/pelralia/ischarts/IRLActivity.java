/*
 * Runs an indicator backtest screen: the user picks an indicator rule, a direction, a hold length
 * and a scan length, and each scanned bar whose indicator value passes the rule opens a simulated
 * trade that closes a fixed number of bars later. The calculate handler validates the form into
 * Singleton's m_lab_* fields and, after an access check and a chart-indicator check, calls
 * do_backtest(). do_backtest() builds compressed bars for intraday or weekly charts, feeds every
 * bar to an Indicator_Engine and calls backtest_helper() for each scanned bar. backtest_helper()
 * tests the rule with do_compare() or a cross test against prev_val and passes hits to
 * calculate_stats(), which adds to static totals and appends to m_trades. The totals, the engine
 * and the trade list are static, so they outlive the activity instance, and each run resets them
 * first.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Lifecycle hooks bracket the form. onResume() loads the Singleton cache, rebuilds the spinners
 * and restores the saved settings through loadFields(). onPause() saves the cache again.
 */
public class IRLActivity extends Activity {

    /**
     * Spinner entries. A position here is the m_lab_indicator_index that backtest_helper()
     * switches on and that get_indicator_id(), is_operator_enabled() and every get_default_*
     * helper map, so inserting or reordering entries shifts all of those switches.
     */
    public static final String[] indicator_strs = { "TR Buy Reversal Count",
            "TR Sell Reversal Count", "RSI", "RSI Cross Over", "RSI Cross Down", "MFI", "MFI Cross Over", "MFI Cross Down", "CCI", "CCI Cross Over", "CCI Cross Down" };
    /**
     * Operator spinner entries, indexed by m_lab_operator_index. Positions 0 to 5 match the cases
     * of do_compare(); position 6, N/A, has no case there, so a level rule using it never matches.
     */
    public String[] operator_strs = { "==", "<", "<=", ">", ">=", "!=", "N/A" };
    /**
     * Earliest bar index at which a new trade may open. calculate_stats() pushes it
     * min_trade_separation bars past each entry, and every backtest_helper() branch requires
     * next_available_index <= i.
     */
    public static int next_available_index = 0;
    /**
     * Running totals as fractions, so 0.05 means five percent. Gains and losses are summed as
     * positive magnitudes, total_perc_return keeps the signed sum, and the last three values are
     * derived in do_backtest() after the scan.
     */
    public static double total_perc_gain = 0.0, total_perc_loss = 0.0,
            total_perc_return = 0.0, avg_perc_return = 0.0, profit_factor = 0.0, profit_probability = 0.0;
    /**
     * Trade counts. A trade with exactly zero change lands in losing_trades, because
     * calculate_stats() counts only strictly positive changes as wins.
     */
    public static int winning_trades = 0, losing_trades = 0;
    /**
     * Double.MIN_VALUE is used as a "no previous value" marker for the cross cases. It is the
     * smallest positive double, not the most negative one. reset_results() restores it, so
     * during a backtest the first bar never counts as a cross.
     */
    public static double prev_val = Double.MIN_VALUE;
    /**
     * Engine of the latest backtest. Each do_backtest() call rebuilds it, and backtest_helper()
     * reads the current bar's values from it.
     */
    public static Indicator_Engine indicator_engine = null;

    private ProgressDialog progress_dialog = null;
    /**
     * Bars that must pass after an entry before the next trade may open; on intraday and weekly
     * charts these are compressed bars. With 10, an entry at bar 50 blocks bars 51 through 59.
     */
    public static int min_trade_separation = 10; // default trade separation
    /**
     * Trades of the latest run in scan order, cleared at the start of do_backtest(). The list is
     * static, so the highlight button still sees it after the activity is recreated, as long as
     * the process lives.
     */
    public static ArrayList<TradeInfo> m_trades = new ArrayList<TradeInfo>();

    /**
     * True while loadFields() writes saved settings into the widgets, so the indicator spinner's
     * listener does not replace them with defaults.
     */
    boolean m_loading = false;

    // Internal class
    public class TradeInfo {
        public int buy_index = 0, sell_index = 0;
        public double perc_return = 0.0;
        /**
         * Indicator reading at entry, already formatted as text for the trade table.
         */
        public String indicator_value = "";

        TradeInfo(int b, int s, double perc, String indicator_val) {
            buy_index = b;
            sell_index = s;
            perc_return = perc;
            indicator_value = indicator_val;
        }
    }

    /**
     * Clears the accumulators, next_available_index and the cross state before a run. The caller
     * clears m_trades separately. profit_probability is not touched here; do_backtest() zeroes it
     * before recomputing it.
     */
    public static void reset_results() {
        total_perc_gain = 0.0;
        total_perc_loss = 0.0;
        total_perc_return = 0.0;
        avg_perc_return = 0.0;
        profit_factor = 0.0;
        winning_trades = 0;
        losing_trades = 0;
        next_available_index = 0;
        prev_val = Double.MIN_VALUE;
    }

    /**
     * Records a trade entered at bar i and exited hold-duration bars later, using closes from the
     * same list the scan walked. Example: hold 5, entry close 100 at i = 40 and close 104 at bar
     * 45 give +0.04; on a short this becomes -0.04 and counts as a loss. If bar 45 lies past the
     * end of the list, no trade is stored, but next_available_index has already moved.
     */
    public void calculate_stats(int i, String indicator_value) {
        // No new trade before min_trade_separation bars have passed
        next_available_index = min_trade_separation + i;
        Singleton s = Singleton.getInstance();
        // Exit bar index. Near the newest bars it can run past the end of the list, in which case
        // the bounds checks below leave sell_bar null.
        int sell_index = i + s.m_lab_hold_duration;
        QBarData bar = null;
        QBarData sell_bar = null;
        // On intraday and weekly charts this reads the compressed list, the same index space
        // do_backtest() scanned in. Other charts read the daily price list directly. If no list is
        // loaded, both bars stay null and nothing is recorded.
        if ((s.is_intraday_chart() || s.is_weekly_chart()) && QDataContainer.s_compressed_list != null) {
            bar = QDataContainer.s_compressed_list[i];
            if( sell_index < QDataContainer.s_compressed_list.length ) {
            	// make sure we don't set sell bar index beyond end of list
            	sell_bar = QDataContainer.s_compressed_list[sell_index];
            }
        } else if (QDataContainer.s_price_list != null) {
            bar = QDataContainer.s_price_list[i];
        	if( sell_index < QDataContainer.s_price_list.length ) {
        		sell_bar = QDataContainer.s_price_list[sell_index];
        	}
        }
        if (sell_bar != null) {
            double perc_change = (sell_bar.get_close() - bar.get_close())
                    / bar.get_close();
            // Index 1 of the long/short spinner is Short, so the sign flips and a falling price
            // becomes a gain.
            if (s.m_lab_long_short_index == 1)
                perc_change = -perc_change; // shorts
            total_perc_return += perc_change;
            // Only a strictly positive change counts as a win. A flat trade goes to the loss
            // branch and adds zero to total_perc_loss.
            if (perc_change > 0) {
                total_perc_gain += perc_change;
                ++winning_trades;
            } else {
                // Stored as a positive magnitude, so profit_factor is simply gain divided by loss.
                total_perc_loss += -perc_change;
                ++losing_trades;
            }
            TradeInfo trade_info = new TradeInfo(i, sell_index, perc_change,
                    indicator_value);
            m_trades.add(trade_info);
        }
    }

    /**
     * Clears annotations of style STYLE_HIGHLIGHT2, then adds one persistent band per trade. Each
     * band runs from the entry bar to the entry bar plus the hold duration currently in Singleton.
     * If there is at least one trade, it then saves the lines file and closes the screen.
     */
    public void highlight_in_chart() {
        Singleton s = Singleton.getInstance();
        QLinesContainer.clear_annotates_by_type(AnnotateView.STYLE_HIGHLIGHT2);
        Iterator<TradeInfo> iter = m_trades.iterator();
        while (iter.hasNext()) {
            TradeInfo info = iter.next();
            AnnotateView highlight_area = new AnnotateView(this, AnnotateView.STYLE_HIGHLIGHT2, AnnotateView.PERSISTENT);
            highlight_area.m_left_index = info.buy_index;
            highlight_area.m_right_index = info.buy_index
                    + s.m_lab_hold_duration;
            QLinesContainer.add_unique_annotate(highlight_area, true);
        }
        // With no trades, nothing is saved and the activity stays open.
        if (m_trades.size() > 0) {
            QLinesContainer.save_file(null);
            this.finish();
        }
    }

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irl);
        // Declared final so the anonymous handlers below can use it. All handlers share this one
        // Singleton instance.
        final Singleton s = Singleton.getInstance();

        // Calculate handler. It copies the three spinner positions into Singleton, then parses
        // scan duration, compare value and hold duration, clearing valid_settings on any failure.
        // Only when every field is valid does it check access and the chart's primary indicator
        // before running do_backtest(). Values that parse are written to Singleton even when
        // another field fails.
        Button calculateButton = (Button) findViewById(R.id.IRL_calculate_button);
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Spinner indicator_combo = (Spinner) findViewById(R.id.IRL_indicator_combo);
                Spinner long_short_combo = (Spinner) findViewById(R.id.IRL_long_short_combo);
                Spinner operator_combo = (Spinner) findViewById(R.id.IRL_operator_combo);
                EditText hold_duration_field = (EditText) findViewById(R.id.IRL_hold_duration_field);
                EditText scan_duration_field = (EditText) findViewById(R.id.IRL_scan_duration_field);
                EditText compare_value_field = (EditText) findViewById(R.id.IRL_compare_value_field);
                EditText indicator_params_field = (EditText) findViewById(R.id.IRL_indicator_params_field);
                // extract settings
                s.m_lab_indicator_index = indicator_combo
                        .getSelectedItemPosition();
                s.m_lab_long_short_index = long_short_combo
                        .getSelectedItemPosition();
                s.m_lab_operator_index = operator_combo
                        .getSelectedItemPosition();

                // valid_scan_duration separates an in-range number from a parse failure or an
                // out-of-range value. Both of those clear valid_settings and reach the same alert
                // below.
                boolean valid_settings = true;
                boolean valid_scan_duration = false;
                int scan_duration = -1;
                try {
                    // The accepted range is [min(200, max), max]. Example: a 500-bar daily list
                    // with RSI 14 gives max 500 - 28 = 472, so 200 to 472 is accepted; with max
                    // 150 the range becomes 150 to 150.
                    int max_duration = get_max_duration();
                    int min_duration = Math.min(200, max_duration);
                    scan_duration = Integer.parseInt(scan_duration_field
                            .getText().toString());
                    if (scan_duration >= min_duration
                            && scan_duration <= max_duration) {
                        valid_scan_duration = true;
                    } else {
                        scan_duration = -1;
                        valid_settings = false;
                    }
                } catch (Exception e) {
                    // Non-numeric text lands here. valid_scan_duration stays false, so the
                    // out-of-range alert below still fires.
                    valid_settings = false;
                }
                if (valid_scan_duration) {
                    // Only long term subscriptions may scan past 1000 days
                    if (scan_duration > 1000 && !s.test_activated_flag(16)) {
                        alert("Only long term (6 or 12 months) Master Trader subscriptions are allowed to scan past 1000 days!");
                        // A value above 1000 is clamped, not rejected. valid_settings stays true,
                        // so the backtest still runs, using 1000.
                        s.m_lab_scan_duration = 1000;
                        scan_duration_field.setText("1000");
                        scan_duration_field.requestFocus();
                    } else {
                        s.m_lab_scan_duration = scan_duration;
                    }
                } else {
                    valid_settings = false;
                    alert("Illegal input in Scan duration out of range!");
                    scan_duration_field.requestFocus();
                }
                // The params text is stored as typed. It is compared with the chart's slot-0
                // params below, and do_backtest() parses the params from
                // Singleton.m_indicator_params[0].
                s.m_lab_indicator_params = indicator_params_field.getText()
                        .toString();

                try {
                    // A bad compare value clears valid_settings without its own alert or focus
                    // change.
                    s.m_lab_compare_value = Double
                            .parseDouble(compare_value_field.getText()
                                    .toString());
                } catch (Exception e) {
                    valid_settings = false;
                }

                try {
                    // If parsing fails, m_lab_hold_duration keeps its previous value while the
                    // alert is shown.
                    s.m_lab_hold_duration = Integer
                            .parseInt(hold_duration_field.getText().toString());
                } catch (Exception e) {
                    valid_settings = false;
                    alert("Illegal input in Hold duration!");
                    hold_duration_field.requestFocus();
                }

                // When several fields are invalid, the scan-duration alert and the hold-duration
                // alert each open a separate dialog.
                if (valid_settings) {
                    // Access gate: an m_activated_flags value below 60 shows the purchase prompt
                    // instead of running.
                    if (s.m_activated_flags >= 60) {
                        // Only do backtest if indicator type matches chart
                        // view's primary indicator
                        if (Singleton.m_indicator_index[0] == get_indicator_id(s.m_lab_indicator_index)
                                && (Singleton.m_indicator_params[0].isEmpty() || Singleton.m_indicator_params[0]
                                        .equals(s.m_lab_indicator_params))) {
                            do_backtest();
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    IRLActivity.this);
                            alertDialogBuilder.setTitle("Change chart indicator?");
                            alertDialogBuilder
                                    .setMessage(
                                            "Primary indicator in chart view should be set to the backtest indicator. Do you want to auto-set now?")
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    // Yes writes the lab indicator and params into chart
                                                    // slot 0 before running, so do_backtest(), which
                                                    // reads slot 0, uses the settings the user typed.
                                                    Singleton.m_indicator_index[0] = get_indicator_id(s.m_lab_indicator_index);
                                                    Singleton.m_indicator_params[0] = s.m_lab_indicator_params;

                                                    do_backtest();
                                                }
                                            })
                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                // No leaves the chart indicator untouched and runs
                                                // nothing.
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                }
                                            }).setCancelable(false);
                            AlertDialog alertDialog = alertDialogBuilder
                                    .create();
                            alertDialog.show();
                        }
                    } else {
                        // subscription needed
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                IRLActivity.this);
                        // Purchase prompt. The buy button opens PaymentMenuActivity; the other
                        // button only closes the dialog, which cannot be cancelled by tapping
                        // outside.
                        String buy_str = getResources().getString(
                                R.string.button_str_buy);
                        String support_str = getResources().getString(
                                R.string.button_str_please_support);
                        String not_now_str = getResources().getString(
                                R.string.button_str_not_now);
                        alertDialogBuilder.setTitle(support_str);
                        alertDialogBuilder
                                .setMessage(
                                        "You need Master Trader Package subscription! Please support!")
                                .setPositiveButton(buy_str,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                Singleton.getInstance();
                                                Intent intent = new Intent(
                                                        IRLActivity.this,
                                                        PaymentMenuActivity.class);
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton(not_now_str,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                            }
                                        }).setCancelable(false);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            }
        });

        // The summary button opens IRLSummaryActivity behind the same access gate and purchase
        // prompt as the calculate button.
        Button summaryButton = (Button) findViewById(R.id.IRL_EOD_Summary_button);
        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (s.m_activated_flags >= 60) {
                    startActivity(new Intent(IRLActivity.this,
                            IRLSummaryActivity.class));
                } else {
                    // subscription needed
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            IRLActivity.this);
                    String buy_str = getResources().getString(
                            R.string.button_str_buy);
                    String support_str = getResources().getString(
                            R.string.button_str_please_support);
                    String not_now_str = getResources().getString(
                            R.string.button_str_not_now);
                    alertDialogBuilder.setTitle(support_str);
                    alertDialogBuilder
                            .setMessage(
                                    "You need Master Trader Package subscription! Please support!")
                            .setPositiveButton(buy_str,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            Singleton.getInstance();
                                            Intent intent = new Intent(
                                                    IRLActivity.this,
                                                    PaymentMenuActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(not_now_str,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                        }
                                    }).setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
        // Highlighting needs a previous run in this process, because it reads the static m_trades.
        Button highlight_button = (Button) findViewById(R.id.IRL_highlight_button);
        highlight_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (m_trades.size() > 0) {
                    highlight_in_chart();
                } else {
                    alert("Error! There are no simulated trades. Click on Simulate button first!");
                }
            }
        });

        // The help icon and the help menu item open the same help page in a browser through
        // ACTION_VIEW.
        ImageView help_button = (ImageView) findViewById(R.id.IRL_help_button);
        help_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri
                        .parse("http://www.charting-app.example/about_irl.html#help");
                Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(openBrowser);
            }
        });
        

    } // end of onCreate()

    /**
     * Runs one backtest from the settings in Singleton and shows the results. scan_start_index
     * marks where trades may begin and indicator_start_index where the engine starts warming up,
     * both in raw list units. On intraday or weekly charts, each chart bar spans
     * m_compression_ratio raw bars. The steps run in order: reset, build the compressed list,
     * configure the engine, call init_arrays(), and only then scan.
     */
    public void do_backtest( )
    {
        // calculate backtest stats for a given filter
        Singleton s = Singleton.getInstance();
        // The saved scan length can exceed what the current data supports. For example, 1000 saved
        // with only 472 available gives 472.
        int scan_duration = Math.min(get_max_duration(), s.m_lab_scan_duration);
        // Warm-up length in chart bars, twice the indicator period. indicator_duration is
        // therefore the total number of bars the engine sees.
        int indicator_start_offset = get_indicator_start_offset();
        int indicator_duration = scan_duration + indicator_start_offset;
        int end_index = 0;
        // Weekly charts take the price-list branch, so end_index is the last raw daily bar there;
        // intraday charts use the last raw intraday bar. With no list loaded, end_index stays 0.
        if ((s.is_intraday_chart()) && QDataContainer.s_intraday_list != null) {
            end_index = QDataContainer.s_intraday_list.length - 1;
        } else if (QDataContainer.s_price_list != null) {
            end_index = QDataContainer.s_price_list.length - 1;
        }

        int scan_start_index;
        if( s.is_intraday_chart() || s.is_weekly_chart() ) {
        	scan_start_index = end_index - ChartView.m_compression_ratio * scan_duration;
        } else {
            scan_start_index = end_index - scan_duration;
        }
        if( scan_start_index < 0 ) {
        	// should not happen
        	alert("Error! How can scan_start_index be less than 0? " + scan_start_index);
        }

        // Worked example for an intraday chart with ratio 5: 1000 raw bars, scan 100 and offset 28
        // give end 999, scan_start 999 - 500 = 499, indicator_start 499 - 140 + 1 = 360 and
        // min_index 356.
        int indicator_start_index = scan_start_index - ChartView.m_compression_ratio * indicator_start_offset + 1;
        // min_index lets the loop below go up to one segment past indicator_start_index. That way
        // a partial oldest segment is still built when the segment steps do not land on
        // indicator_start_index exactly.
        int min_index = indicator_start_index - ChartView.m_compression_ratio + 1 ;

        // Both resets must happen before scanning. Otherwise totals, next_available_index,
        // prev_val and trades from the last run would carry into this one.
        m_trades.clear();
        reset_results();
        int i = 0;
        // Build the compressed bar list in one pass, from the end of the
        // data backwards, one ChartView.m_compression_ratio segment per bar
        if ( s.is_intraday_chart() || s.is_weekly_chart() ) {
            int index = 0;
            QBarData bar, new_bar;
            bar = null;
            // Sized to indicator_duration, one slot per chart bar the engine will see, warm-up
            // included. The array is filled from the end, so slot 0 holds the oldest bar and slot
            // indicator_duration - 1 the newest.
            QDataContainer.s_compressed_list = new QBarData[indicator_duration];
        	// Each i is the first raw index of a segment of ratio bars, and the first segment is
        	// the last ratio bars of the data. In the example above, i runs 995, 990, ..., 360:
        	// 128 segments, matching indicator_duration = 100 + 28.
        	for (i = end_index - ChartView.m_compression_ratio + 1; i >= min_index ; i -= ChartView.m_compression_ratio) {
        		int index_offset = 0;
        		// A segment that starts below indicator_start_index is cut: i moves up to
        		// indicator_start_index and the length shrinks by index_offset. Example: ratio 5,
        		// indicator_start 362 and i = 358 give offset 4 and a one-bar segment at 362. The
        		// moved i also ends the loop, because i - ratio then falls below min_index.
        		if( i < indicator_start_index ) {
        			// don't go below indicator_start_index
        			index_offset = indicator_start_index - i;
        			i = indicator_start_index;
        		}
                // Intraday charts draw from the raw intraday list when it reaches index i. Weekly
                // charts, or an intraday list that is too short, use the daily price list.
                if ( s.is_intraday_chart() && QDataContainer.s_intraday_list != null
                        && QDataContainer.s_intraday_list.length > i) {
                    new_bar = QDataContainer.get_compressed_bar_intraday(0, i,
                    		ChartView.m_compression_ratio - index_offset,
                            QDataContainer.s_intraday_list.length - 1);
                } else if (QDataContainer.s_price_list != null) {
                    new_bar = QDataContainer.get_compressed_bar(0, i,
                    		ChartView.m_compression_ratio - index_offset,
                            QDataContainer.s_price_list.length - 1);
                } else {
                    new_bar = null;
                }
                bar = new_bar;
                // index counts the segments built so far, newest first, so indicator_duration -
                // index - 1 walks the array from the back.
                QDataContainer.s_compressed_list[indicator_duration - index
                        - 1] = bar;
                ++index;
            }

        }
        // Slot 0 is the chart's primary indicator. The engine's parameters come from Singleton
        // slot 0, which the calculate handler requires to match the lab settings.
        int k_indicator_index = 0;
        indicator_engine = new Indicator_Engine(k_indicator_index);

        // Setup indicator by indicators
        // DeMark's Buy/Sell setup count doesn't depend on parameters
        if ( s.is_RSI_indicator_x ( k_indicator_index ) || s.is_ATR_indicator_x ( k_indicator_index ) ||
                     s.is_CCI_indicator_x ( k_indicator_index ) || s.is_MFI_indicator_x ( k_indicator_index ) || 
                     s.is_ROC_indicator_x ( k_indicator_index ) )  {
            // The period defaults to 14 and is capped at 127. For example, params "200" give 127,
            // and empty or non-numeric text keeps 14.
            int rsi_period = 14;
            String param_array[] = Singleton.m_indicator_params[k_indicator_index]
                    .split(",");
            try {
                final int max_rsi_period = 127;
                rsi_period = Math.min(max_rsi_period,
                        Integer.parseInt(param_array[0]));
            } catch (Exception e) {
            }

            indicator_engine.m_indicator_period = rsi_period;
        } else if ( s.is_Ultimate_indicator_x ( k_indicator_index ) ) {
            // Ultimate Oscillator
            String param_array[] = Singleton.m_indicator_params[k_indicator_index]
                    .split(",");
            // A wrong count only raises an alert; parsing still runs. The period is parsed first,
            // so a missing third value or a bad number leaves every field after the failing one
            // unassigned.
            if (param_array.length != 3) {
                alert("Error! Invalid Ultimate parameters: "
                        + Singleton.m_indicator_params[k_indicator_index]);
            }

            try {
                indicator_engine.m_indicator_period = Integer
                        .parseInt(param_array[2]);
                // The first two values are narrowed to byte, so anything above 127 wraps; for
                // example, 200 becomes -56.
                indicator_engine.m_buy_setup_count = (byte) Integer.parseInt(param_array[0]);
                indicator_engine.m_buy_countdown_count = (byte) Integer
                        .parseInt(param_array[1]);
            } catch (Exception e) {
            }
        } else if ( s.is_MACD_indicator_x ( k_indicator_index ) || s.is_MACD_Histogram_indicator_x ( k_indicator_index
                ) || s.is_PPO_indicator_x ( k_indicator_index ) ) {
            String param_array[] = Singleton.m_indicator_params[k_indicator_index]
                    .split(",");
            // MACD only uses index 3 & index 4 to register the 2 EMA periods
            if (param_array.length != 3) {
                alert("Error! Invalid MACD parameters: "
                        + Singleton.m_indicator_params[k_indicator_index]);
            } else {
                // With exactly three values, the first two go into overlay slots 3 and 4, each
                // with its previous EMA reset to 0, and the third becomes m_indicator_period. A
                // parse failure partway keeps the assignments made before it.
                try {
                    indicator_engine.m_overlay_periods[3] = Integer
                            .parseInt(param_array[0]);
                    indicator_engine.m_prev_ema_array[3] = 0.0;
                    indicator_engine.m_overlay_periods[4] = Integer
                            .parseInt(param_array[1]);
                    indicator_engine.m_prev_ema_array[4] = 0.0;
                    indicator_engine.m_indicator_period = Integer
                            .parseInt(param_array[2]);
                } catch (Exception e) {
                }
            }
        }
        // Called after every period above is assigned and before the first scanRight().
        indicator_engine.init_arrays();

        // Compressed scan. i indexes s_compressed_list from oldest to newest, and the first
        // indicator_start_offset bars only feed the engine. For example, 128 bars with offset 28
        // test bars 28 to 127, which are the 100 scanned bars.
        if ((s.is_intraday_chart() || s.is_weekly_chart()) && QDataContainer.s_compressed_list != null) {
            for (i = 0; i < indicator_duration; ++i) {
                indicator_engine.scanRight( i, true);
                if (i >= indicator_start_offset) {
                    backtest_helper(i);
                }
            }
        } else if (QDataContainer.s_price_list != null) {
            // Daily scan over raw indices. The engine runs from indicator_start_index to the last
            // bar, and trades are tested only from scan_start_index on. With a compression ratio
            // of 1, 500 bars, scan 300 and RSI 14, this gives end 499, scan_start 199 and
            // indicator_start 172.
            for (i = indicator_start_index; i <= end_index; ++i) {
                indicator_engine.scanRight( i, false );
                if( i >= scan_start_index ) {
                    backtest_helper(i);
                }
            }
        }

        // Fills the trade table from m_trades. The table does not depend on the summary values
        // computed below.
        update_trade_table();

        profit_factor = 0.0;
        profit_probability = 0.0;

        // Losses below 1e-6 count as none. No gains and no losses give 50% and factor 1; gains
        // only give 100% and Float.MAX_VALUE, displayed as Infinite. Otherwise, gains 0.12 and
        // losses 0.04 give 0.12 * 100 / 0.16 = 75% and factor 3. The percentage weights trades by
        // the size of their move, not by the number of winners.
        if (total_perc_loss < 0.000001) {
            if (total_perc_gain < 0.000001) {
                profit_probability = 50.0;
                profit_factor = 1.0;
            } else {
                profit_probability = 100.0;
                profit_factor = Float.MAX_VALUE;
            }
        } else {
            profit_probability = total_perc_gain * 100.0
                    / (total_perc_gain + total_perc_loss);
            profit_factor = total_perc_gain / total_perc_loss;
        }
        String pf_string = s.DF4.format(profit_factor);
        // Exact equality works because profit_factor was assigned this same constant, widened to
        // double.
        if (profit_factor == Float.MAX_VALUE) {
            pf_string = "Infinite";
        }
        TextView profit_factor_label = (TextView) findViewById(R.id.IRL_profit_factor_label);
        profit_factor_label.setText(pf_string);

        TextView probability_label = (TextView) findViewById(R.id.IRL_probability_label);
        probability_label.setText(s.DF3.format(profit_probability) + "%");

        TextView winning_trades_label = (TextView) findViewById(R.id.IRL_winning_trades_label);
        TextView losing_trades_label = (TextView) findViewById(R.id.IRL_losing_trades_label);

        winning_trades_label.setText("" + winning_trades);
        losing_trades_label.setText("" + losing_trades);
        avg_perc_return = 0.0;
        // Average return per trade in percent. A total of 0.08 over 4 trades gives 100 * 0.08 / 4
        // = 2.0; with no trades it stays 0.
        int total_num_trades = winning_trades + losing_trades;
        if (total_num_trades > 0) {
            avg_perc_return = 100.0 * total_perc_return
                    / (double) total_num_trades;
        }
        TextView avg_return_label = (TextView) findViewById(R.id.IRL_avg_return_label);
        avg_return_label.setText(s.DF3.format(avg_perc_return));
        // Scroll summary view down
        final TableLayout tableview = (TableLayout) findViewById(R.id.IRL_Summary_table);
        final ScrollView sv = (ScrollView) findViewById(R.id.IRL_scrollView);
        sv.scrollTo(0, tableview.getTop());
    }
    /**
     * Tests an indicator value against s.m_lab_compare_value with the operator at
     * m_lab_operator_index. == compares exactly, while != treats values within 1e-5 as equal.
     * Index 6 (N/A), or any other index without a case, returns false. Example: a count of 9
     * against 10 with >= gives false; a count of 10 gives true.
     */
    public boolean do_compare( double indicator_val )
    {
        Singleton s = Singleton.getInstance();
        boolean ret_val = false;
        double filter_value = s.m_lab_compare_value;
        switch( s.m_lab_operator_index )
        {
        case 0 : // ==
                if( indicator_val == filter_value ) ret_val = true;
                break;

        case 1 : // <
                if( indicator_val < filter_value ) ret_val = true;
                break;

        case 2 :  // <=
                if( indicator_val <= filter_value ) ret_val = true;
                break;

        case 3 : // >
                if( indicator_val > filter_value ) ret_val = true;
                break;

        case 4 : // >=
                if( indicator_val >= filter_value ) ret_val = true;
                break;

        case 5 :  // !=
                if( Math.abs( indicator_val - filter_value ) > 1e-5 ) ret_val = true;
                break;

        }
        return ret_val;
    }
    /**
     * Tests bar i against the lab rule after the engine has taken that bar in, and records a trade
     * through calculate_stats() on a hit. Every branch first requires next_available_index <= i.
     * The cross branches compare with the value stored by the previous call and update prev_val
     * even when the separation blocks a trade, so a crossing inside a blocked window is dropped,
     * not delayed.
     */
    public void backtest_helper( int i )
    {
        Singleton s = Singleton.getInstance();
        double indicator_val;

        switch( s.m_lab_indicator_index )
        {
        case 0 :
            // TR Buy Reversal Count
            {
                // putDouble writes the packed double's 8 bytes in ByteBuffer's default big-endian
                // order, so b[0] is its most significant byte, read here as the buy setup count.
                byte b[] = new byte[Double.SIZE/Byte.SIZE];
                double packed_info = indicator_engine.packDeMarkInfo( );
                ByteBuffer bb = ByteBuffer.wrap(b);
                bb.putDouble( packed_info );

                byte buy_setup_count = b[0];
                byte sell_setup_count = b[1];
                byte trend_reversal = b[2];
                byte buy_setup_complete = b[3];
                byte sell_setup_complete = b[4];
                byte perfect_buy_setup = b[5];
                byte perfect_sell_setup = b[6];
                // The raw byte count goes both to do_compare() and into the table text.
                if( next_available_index <= i &&
                    do_compare( buy_setup_count ) )
                {
                    calculate_stats( i, "" + buy_setup_count );
                }
            }
            break;

        // Same unpacking as case 0, but the value tested is the byte read as sell_setup_count,
        // b[1].
        case 1 : 
            {
                byte b[] = new byte[Double.SIZE/Byte.SIZE];
                double packed_info = indicator_engine.packDeMarkInfo( );
                ByteBuffer bb = ByteBuffer.wrap(b);
                bb.putDouble( packed_info );

                byte buy_setup_count = b[0];
                byte sell_setup_count = b[1];
                byte trend_reversal = b[2];
                byte buy_setup_complete = b[3];
                byte sell_setup_complete = b[4];
                byte perfect_buy_setup = b[5];
                byte perfect_sell_setup = b[6];
                if( next_available_index <= i &&
                    do_compare( sell_setup_count ) )
                {
                    calculate_stats( i, "" + sell_setup_count  );
                }
            }
            break;

        case 2 :
            // Level rule: the current RSI reading against the compare value with the chosen
            // operator. For example, <= 30 fires on 28.4, and then no entry opens before i +
            // min_trade_separation.
            indicator_val = indicator_engine.getRSIVal();
            if( next_available_index <= i &&
					do_compare( indicator_val ) )
            {
            	calculate_stats( i, s.DF2.format(indicator_val) );
            }
            break;

        case 3 :
            // Fires when RSI moves from below the compare value to at or above it between
            // consecutive calls. With compare 30, 28.5 then 31.2 fires; 30.0 then 31.2 does not,
            // because the earlier value must be strictly below. The operator spinner plays no part
            // here.
            indicator_val = indicator_engine.getRSIVal();
            if( next_available_index <= i &&
                     prev_val != Double.MIN_VALUE && 
                     prev_val < s.m_lab_compare_value &&
                     indicator_val >= s.m_lab_compare_value )
            {
                calculate_stats( i, s.DF2.format(indicator_val) );
            }
            // Updated on every call, hit or not, so the next call compares against this bar.
            prev_val = indicator_val;
            break;

        case 4 :
            // Mirror of case 3: the previous value must be strictly above and the current one at
            // or below. With compare 70, 72.1 then 69.8 fires.
            indicator_val = indicator_engine.getRSIVal();
            if( next_available_index <= i &&
                     prev_val != Double.MIN_VALUE && 
                     prev_val > s.m_lab_compare_value &&
                     indicator_val <= s.m_lab_compare_value )
            {
                calculate_stats( i, s.DF2.format(indicator_val) );
            }
            prev_val = indicator_val;
            break;

        case 5 : // MFI compare
        case 8 : // CCI compare
            // Level rule for entries 5 and 8, tested through do_compare() in the same way as case
            // 2.
            indicator_val = indicator_engine.getMFI();
            if( next_available_index <= i &&
					do_compare( indicator_val ) )
            {
            	calculate_stats( i, s.DF2.format(indicator_val) );
            }
            break;

        case 6 : // MFI cross over
        case 9 : // CCI cross over
            // Cross-over for entries 6 and 9, the same two-value test as case 3 applied to the
            // value read here.
            indicator_val = indicator_engine.getMFI();
            if( next_available_index <= i &&
                     prev_val != Double.MIN_VALUE && 
                     prev_val < s.m_lab_compare_value &&
                     indicator_val >= s.m_lab_compare_value )
            {
                calculate_stats( i, s.DF2.format(indicator_val) );
            }
            prev_val = indicator_val;
            break;
        case 7 :  // MFI cross down
        case 10 : // CCI cross down
            // Cross-down for entries 7 and 10, the same test as case 4. An index above 10 matches
            // no case and records nothing.
            indicator_val = indicator_engine.getMFI();
            if( next_available_index <= i &&
                     prev_val != Double.MIN_VALUE && 
                     prev_val > s.m_lab_compare_value &&
                     indicator_val <= s.m_lab_compare_value )
            {
                calculate_stats( i, s.DF2.format(indicator_val) );
            }
            prev_val = indicator_val;
            break;
        }
    }


    /**
     * Rebuilds the trade table from m_trades. It removes all rows, adds a bold header, then adds
     * one row per trade with the return, entry time and indicator value. Column 0 may shrink and
     * column 1 may not, so the time column keeps its full width.
     */
    public void update_trade_table( )
    {
        Singleton s = Singleton.getInstance();
    	TableLayout content_table = (TableLayout)this.findViewById(R.id.IRL_trade_table );
    	content_table.removeAllViews();
    	content_table.setColumnShrinkable( 0, true );
    	content_table.setColumnShrinkable( 1, false );
    	TableRow title_row = new TableRow( this );
    	title_row.setLayoutParams( new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	title_row.setBackgroundColor(Color.parseColor("#aaaaaa") );

        TextView t1 = new TextView(this);
        t1.setText("%Return");
        TableRow.LayoutParams layout_param = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        layout_param.setMargins(2, 1, 2, 1);
        layout_param.gravity = Gravity.CENTER;
        t1.setLayoutParams(layout_param  );
        t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        t1.setTypeface(null, Typeface.BOLD);
        t1.setTextColor(Color.parseColor("#1111cc") );
        t1.setBackgroundColor(Color.parseColor("#aaaaaa") );
        title_row.addView(t1);

        TextView t2 = new TextView(this);
        t2.setText("Time");
        layout_param = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        layout_param.setMargins(10, 1, 10, 1);
        layout_param.gravity = Gravity.CENTER;
        t2.setLayoutParams(layout_param  );
        t2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        t2.setTypeface(null, Typeface.BOLD);
        t2.setTextColor(Color.parseColor("#1111cc") );
        t2.setBackgroundColor(Color.parseColor("#aaaaaa") );
        title_row.addView(t2);

        TextView t3 = new TextView(this);
        t3.setText("Indicator Val.");
        TableRow.LayoutParams layout_param1 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        layout_param1.setMargins(10, 1, 2, 1);
        layout_param1.gravity = Gravity.CENTER;
        t3.setLayoutParams(layout_param1  );
        t3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        t3.setTypeface(null, Typeface.BOLD);
        t3.setTextColor(Color.parseColor("#1111cc") );
        t3.setBackgroundColor(Color.parseColor("#aaaaaa") );
        title_row.addView(t3);
    	content_table.addView( title_row, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );

        // Daily and weekly rows show the date only. On intraday charts the pattern switches to
        // month, day and time of day.
        String format_type_str = "yyyy/MM/dd";
        Iterator<TradeInfo> iter = m_trades.iterator();

        // Do table rows first
        while( iter.hasNext( ) )
        {
            String time_str;
            TradeInfo info = iter.next( );
            if( s.is_intraday_chart() )
            {
                format_type_str = "MM/dd HH:mm";
            }
            
            QBarData bar = null;
            // The lookup uses the same list choice as calculate_stats(), so buy_index resolves to
            // the entry bar. If the list is missing or too short, the row shows the raw index
            // instead of a time.
            if( (s.is_intraday_chart() || s.is_weekly_chart()) && QDataContainer.s_compressed_list != null )
            {
            	if( info.buy_index < QDataContainer.s_compressed_list.length ) {
            		bar = QDataContainer.s_compressed_list[info.buy_index];
            	}
            }
            else if ( QDataContainer.s_price_list != null )
            {
            	if( info.buy_index < QDataContainer.s_price_list.length ) {
            		bar = QDataContainer.s_price_list[info.buy_index];
            	}
            }
        	time_str = "" + info.buy_index;

            if( bar != null )
            {
                Calendar.getInstance();
                // A new SimpleDateFormat per row, using the device's default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat(format_type_str);
                time_str = sdf.format(bar.get_time_val());
            }
            TableRow tr2 = new TableRow( this );
            tr2.setLayoutParams( new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tr2.setBackgroundResource (R.drawable.tablerow_selection);
            TextView t2_1 = new TextView(this);
            // perc_return is a fraction, so it is scaled by 100 before DF3 formatting and the
            // percent sign.
            t2_1.setText( s.DF3.format(info.perc_return*100.0) + "%" );
            TableRow.LayoutParams layout_param2 = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
            layout_param2.gravity = Gravity.CENTER;
            layout_param2.setMargins(2, 1, 5, 1);
            t2_1.setLayoutParams(layout_param2);
            t2_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            t2_1.setTypeface(null, Typeface.BOLD);
            t2_1.setTextColor(Color.parseColor("#dddddd") );
            t2_1.setBackgroundColor(Color.parseColor("#000000") );
            tr2.addView(t2_1);
            TextView t2_2 = new TextView(this);
            t2_2.setText( time_str );
            layout_param2 = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
            layout_param2.setMargins(10, 1, 2, 1);
            t2_2.setLayoutParams(layout_param2);
            t2_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            t2_2.setTypeface(null, Typeface.BOLD);
            t2_2.setTextColor(Color.parseColor("#dddddd") );
            t2_2.setBackgroundColor(Color.parseColor("#000000") );
            tr2.addView(t2_2);
            TextView t2_3 = new TextView(this);
            t2_3.setText( info.indicator_value );
            TableRow.LayoutParams layout_param3 = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
            layout_param3.setMargins(10, 1, 2, 1);
            layout_param3.gravity = Gravity.CENTER;
            t2_3.setLayoutParams(layout_param3);
            t2_3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            t2_3.setTypeface(null, Typeface.BOLD);
            t2_3.setTextColor(Color.parseColor("#dddddd") );
            t2_3.setBackgroundColor(Color.parseColor("#000000") );
            tr2.addView(t2_3);
            content_table.addView( tr2, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
        }
        // some animation
        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        // A one-second fade-in that keeps its final, fully opaque state.
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);
        content_table.setAnimation(fadeIn);                
    }


    /**
     * Stops calculateService. This no-argument method overloads Context.stopService(Intent), which
     * is what the inner call resolves to, so it does not call itself.
     */
    protected void stopService() {
        Intent intent = new Intent(this, calculateService.class);
        stopService(intent);
    }

    @Override
    protected void onPause() {
        // Saves the Singleton cache before the activity pauses; onResume() loads it back.
        final Singleton s = Singleton.getInstance();
        s.saveCache();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloads the cache first. Then it shows a blocking dialog when disabled, or a prompt in
        // reduced mode, sets up the ad, rebuilds the three spinner adapters and restores the saved
        // settings.
        final Singleton s = Singleton.getInstance();
        s.loadCache(this);
        // Disabled state: the only button opens PaymentMenuActivity and the dialog cannot be
        // cancelled. The renew flag swaps in the renewal message.
        if( s.is_disabled() ) {
            String msg_str = getResources().getString(R.string.general_str_disabled_please_buy);
            if( s.m_renew ) {
                msg_str = getResources().getString(R.string.general_str_renew_msg);
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IRLActivity.this);
            alertDialogBuilder.setTitle("Disabled!");
            alertDialogBuilder
                    .setMessage( msg_str )
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    Intent intent = new Intent(
                                            IRLActivity.this,
                                            PaymentMenuActivity.class);
                                    startActivity(intent);
                                }
                            })
                    .setCancelable(false);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();


        } else {
            // Reduced mode without the full version: OK opens the payment screen and Cancel only
            // closes the dialog.
            if( !s.is_full_version() && s.m_reduced_functions ) {
                String tmp_str = getResources().getString(R.string.general_str_screen_menu_msg2);
                String ok_str = getResources().getString(R.string.button_str_ok);
                String stopped_str = getResources().getString(R.string.general_str_stopped);
                String cancel_str = getResources().getString(R.string.button_str_cancel);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IRLActivity.this);
                alertDialogBuilder.setTitle(stopped_str);
                alertDialogBuilder
                        .setMessage(tmp_str)
                        .setPositiveButton(ok_str,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        Intent intent = new Intent(
                                                IRLActivity.this,
                                                PaymentMenuActivity.class);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(cancel_str,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                    }
                                })
                        .setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }

        super.onResume();
        // The ad loads only when show_ad() is true; otherwise the ad view is set to GONE and takes
        // no space.
        if ( s.show_ad() ) {
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility (View.GONE);
        }

        // The adapter order fixes the meaning of m_lab_long_short_index, 0 Long and 1 Short, which
        // calculate_stats() relies on.
        Spinner long_short_combo = (Spinner) findViewById(R.id.IRL_long_short_combo);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, new String[] { "Long",
                        "Short" });
        adapter1.setDropDownViewResource(R.layout.my_spinner_item);
        long_short_combo.setAdapter(adapter1);

        final Spinner operator_combo = (Spinner) findViewById(R.id.IRL_operator_combo);
        adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, operator_strs);
        adapter1.setDropDownViewResource(R.layout.my_spinner_item);
        operator_combo.setAdapter(adapter1);

        final Spinner indicator_combo = (Spinner) findViewById(R.id.IRL_indicator_combo);
        adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, indicator_strs);
        adapter1.setDropDownViewResource(R.layout.my_spinner_item);
        indicator_combo.setAdapter(adapter1);
        // set default values based on indicator_combo selection
        indicator_combo.post(new Runnable() {
            public void run() {
                // Attaching the listener inside a posted Runnable defers it until onResume(),
                // including loadFields(), has returned.
                indicator_combo
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                    View view, int pos, long id) {
                                // Outside loading, picking an indicator stores it and resets
                                // params, compare value, direction and operator to that entry's
                                // defaults, replacing what the user typed. Example: RSI Cross Down
                                // (4) gives params "14", compare 70.0, Short, and the operator set
                                // to == and disabled.
                                if( !m_loading ) {
                                    Singleton s = Singleton.getInstance();
                                    s.m_lab_indicator_index = pos;

                                    // Setup combo selection here and setup fields
                                    EditText indicator_params_field = (EditText) findViewById(R.id.IRL_indicator_params_field);
                                    indicator_params_field
                                            .setText( get_default_indicator_params(pos));

                                    EditText compare_value_field = (EditText) findViewById(R.id.IRL_compare_value_field);
                                    compare_value_field
                                            .setText("" + get_default_compare_value(pos));

                                    Spinner long_short_combo = (Spinner) findViewById(R.id.IRL_long_short_combo);
                                    long_short_combo
                                            .setSelection(get_default_long_short_index(pos));

                                    Spinner operator_combo = (Spinner) findViewById(R.id.IRL_operator_combo);
                                    if( is_operator_enabled( pos ) ) {
                                        operator_combo.setEnabled(true);
                                        operator_combo
                                                .setSelection(get_default_operator_index(pos));
                                    } else {
                                        // Cross entries still get their default operator selected
                                        // before the spinner is disabled, so m_lab_operator_index
                                        // becomes 0 for them; backtest_helper() does not read it
                                        // in those cases.
                                        operator_combo
                                                .setSelection(get_default_operator_index(pos));
                                        operator_combo.setEnabled(false);
                                    }
                                }


                            }

                            @Override
                            public void onNothingSelected(
                                    AdapterView<?> arg0) {
                            }
                        });
            }
        });

        // Runs last, after the adapters exist, so the setSelection() calls have entries to select.
        loadFields();

    }

    /**
     * Copies the saved m_lab_* settings into the widgets with m_loading set, and shows the
     * accepted scan range. Example: max 472 shows "(200 - 472)"; max 150 shows "(150 - 150)".
     */
    protected void loadFields() {
        m_loading = true;
        Singleton s = Singleton.getInstance();
        Spinner indicator_combo = (Spinner) findViewById(R.id.IRL_indicator_combo);
        indicator_combo.setSelection(s.m_lab_indicator_index);
        EditText indicator_params_field = (EditText) findViewById(R.id.IRL_indicator_params_field);
        indicator_params_field.setText(s.m_lab_indicator_params);
        EditText hold_duration_field = (EditText) findViewById(R.id.IRL_hold_duration_field);
        hold_duration_field.setText("" + s.m_lab_hold_duration);
        EditText scan_duration_field = (EditText) findViewById(R.id.IRL_scan_duration_field);
        scan_duration_field.setText("" + s.m_lab_scan_duration);
        EditText compare_value_field = (EditText) findViewById(R.id.IRL_compare_value_field);
        compare_value_field.setText("" + s.m_lab_compare_value);
        Spinner long_short_combo = (Spinner) findViewById(R.id.IRL_long_short_combo);
        long_short_combo.setSelection(s.m_lab_long_short_index);
        Spinner operator_combo = (Spinner) findViewById(R.id.IRL_operator_combo);
        operator_combo.setSelection(s.m_lab_operator_index);
        int max_duration = get_max_duration();
        int min_duration = Math.min(200, max_duration);
        TextView scan_range_label = (TextView) findViewById(R.id.IRL_scan_range_label);
        scan_range_label.setText("(" + min_duration + " - " + max_duration
                + ")");

        m_loading = false;
    }

    /**
     * Returns the warm-up bars needed before trades are tested: twice the governing period of
     * chart slot 0. RSI-family period 14 gives 28, and the capped period 127 gives 254. Ultimate
     * uses twice its third value and the MACD family twice its first. Any other indicator, such as
     * the setup counts, keeps 14, and a parse failure keeps the current value.
     */
    public int get_indicator_start_offset( )
    {
        Singleton s = Singleton.getInstance();
        int k_indicator_index = 0;
        int offset = 14;
        if ( s.is_RSI_indicator_x ( k_indicator_index ) || s.is_ATR_indicator_x ( k_indicator_index ) ||
                s.is_CCI_indicator_x ( k_indicator_index ) || s.is_MFI_indicator_x ( k_indicator_index ) ||
                s.is_ROC_indicator_x ( k_indicator_index ) )  {
            int rsi_period = 14;
            String param_array[] = Singleton.m_indicator_params[k_indicator_index]
                    .split(",");
            try {
                final int max_rsi_period = 127;
                rsi_period = Math.min(max_rsi_period,
                        Integer.parseInt(param_array[0]));
            } catch (Exception e) {
            }
            // For example, period 20 gives 40 warm-up bars.
            offset = rsi_period * 2;
        } else if ( s.is_Ultimate_indicator_x ( k_indicator_index ) ) {
            // Ultimate period == period 3
            String param_array[] = Singleton.m_indicator_params[k_indicator_index]
                    .split(",");
            if (param_array.length != 3) {
                alert("Error! Invalid Ultimate parameters: "
                        + Singleton.m_indicator_params[k_indicator_index]);
            }

            try {
                // For example, params "7,14,28" give 56.
                offset = 2 * Integer.parseInt(param_array[2]);
            } catch (Exception e) {
            }
        } else if ( s.is_MACD_indicator_x ( k_indicator_index )
                || s.is_MACD_Histogram_indicator_x ( k_indicator_index )
                || s.is_PPO_indicator_x ( k_indicator_index ) )
        {
            String param_array[] = Singleton.m_indicator_params[k_indicator_index]
                    .split(",");
            if (param_array.length != 3) {
                alert("Error! Invalid MACD parameters: "
                        + Singleton.m_indicator_params[k_indicator_index]);
            } else {
            	try {
	                // offset from the first period parameter
            		offset = 2 * Integer.parseInt(param_array[0]);
            	} catch (Exception e) {
            	}
            }
        }

        return offset;
    }
    /**
     * Chart bars available for trades: on intraday and weekly charts, raw bars are divided by the
     * compression ratio, with integer division dropping a partial segment. The warm-up is then
     * subtracted and the result floored at 0. Example: 1000 intraday bars at ratio 5 with offset
     * 28 give 200 - 28 = 172; a 500-bar daily list gives 472; no data gives 0.
     */
    public int get_max_duration()
    {
    	Singleton s = Singleton.getInstance();
        int max_duration = 0;
        int offset = get_indicator_start_offset( );
        if ( s.is_intraday_chart() && QDataContainer.s_intraday_list != null) {
            max_duration = (QDataContainer.s_intraday_list.length)/ChartView.m_compression_ratio - offset;
        } else if (QDataContainer.s_price_list != null) {
        	if( s.is_weekly_chart() ) {
            	max_duration = (QDataContainer.s_price_list.length)/ChartView.m_compression_ratio - offset;
        	} else {
            	max_duration = QDataContainer.s_price_list.length - offset;
        	}
        }
        return Math.max(0, max_duration);
    }

    /**
     * Maps a lab entry to the chart indicator id that the calculate handler compares with
     * Singleton.m_indicator_index[0] and writes there on Yes. Each group of entries shares one id,
     * and unknown entries map to 1, like the RSI entries.
     */
    public int get_indicator_id(int index) {
        int ret_val = 1;

        switch (index) {
        case 0:
        case 1:
            ret_val = 3;
            break;

        case 2:
        case 3:
        case 4:
        default:
            ret_val = 1;
            break;

        case 5:
        case 6:
        case 7:
            ret_val = 12;
            break;
        case 8:
        case 9:
        case 10:
            ret_val = 15;
            break;
        }
        return ret_val;
    }

    /**
     * Default params text per entry: empty for the two setup counts, "20" for the last three
     * entries, and "14" for the rest and for unknown indices.
     */
    public String get_default_indicator_params(int index) {
        String ret_val = "14";
        switch (index) {
        case 0:
        case 1:
            ret_val = "";
            break;

        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        default:
                ret_val = "14";
            break;

        case 8:
        case 9:
        case 10:
            ret_val = "20";
            break;
        }

        return ret_val;
    }

    /**
     * Only the level rules, entries 0, 1, 2, 5 and 8, take a user-chosen operator. Cross entries
     * and unknown indices disable the spinner.
     */
    public boolean is_operator_enabled(int index) {
        boolean ret_val = false;
        switch (index) {
        default:
            ret_val = false;
            break;

        case 0:
        case 1:
        case 2:
        case 5:
        case 8:
            ret_val = true;
            break;
        case 3:
        case 4:
        case 6:
        case 7:
        case 9:
        case 10:
            ret_val = false;
            break;
        }

        return ret_val;
    }

    /**
     * Default compare value per entry: for example, 30 for the RSI level and cross-over rules and
     * 70 for RSI cross-down. Unknown indices give 0.
     */
    public double get_default_compare_value(int index) {
        double ret_val = 0.0;

        switch (index) {
        case 0:
        case 1: // count
            ret_val = 10;
            break;

        case 2:
        case 3: // RSI
            ret_val = 30.0;
            break;

        case 4:
            ret_val = 70.0;
            break;

        case 5:
        case 6: // MFI
            ret_val = 20;
            break;

        case 7:
            ret_val = 80;
            break;
        case 8:
        case 9:
            ret_val = -200;
            break;
        case 10:
            ret_val = 200;
            break;
        default:
            break;

        }
        return ret_val;
    }

    /**
     * Default operator spinner position: 4 (>=) for the counts, 2 (<=) for the level rules, and 0
     * (==) for the cross entries, where the spinner is disabled. Unknown indices give 0.
     */
    public int get_default_operator_index(int index) {
        int ret_val = 0;

        switch (index) {
        case 0:
        case 1: // count
            ret_val = 4; // >=
            break;
        case 2: // RSI
            ret_val = 2; // <=
            break;

        case 3: // >, Crossover
            ret_val = 0; // ==
            break;

        case 4: // <, cross-down
            ret_val = 0; // ==
            break;

        case 5: // MFI... 1-state
            ret_val = 2; // <=
            break;
        case 6: // MFI: >, crossover
            ret_val = 0; // ==
            break;

        case 7: // MFI: <, crossdown
            ret_val = 0; // ==
            break;

        case 8: // CCI 1-state
            ret_val = 2; // <=
            break;
        case 9: // CCI: >, crossover
            ret_val = 0; // ==
            break;

        case 10: // CCI: <, crossdown
            ret_val = 0; // ==
            break;

        }
        return ret_val;
    }

    /**
     * Default direction, 0 Long or 1 Short. The sell count and the cross-down entries default to
     * Short; everything else, unknown indices included, defaults to Long.
     */
    public int get_default_long_short_index(int index) {
        int ret_val = 0;

        switch (index) {
        case 0: // TR buy Count  -> Long
            ret_val = 0;
            break;
        case 1: // TR sell Count  -> Short
            ret_val = 1;
            break;
        case 2: // RSI  -> Long
            ret_val = 0;
            break;

        case 3: // >, Crossover  -> Long
            ret_val = 0;
            break;

        case 4: // <, cross-down
            ret_val = 1; // Short
            break;

        case 5: // MFI... 1-state  Long
            ret_val = 0;
            break;
        case 6: // MFI: >, crossover Long
            ret_val = 0;
            break;

        case 7: // MFI: <, crossdown  Short
            ret_val = 1;
            break;
        case 8: // CCI 1-state  Long
            ret_val = 0;
            break;
        case 9: // CCI: >, crossover  Long
            ret_val = 0;
            break;

        case 10: // CCI: <, crossdown  Short
            ret_val = 1;
            break;

        }
        return ret_val;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog if it is still showing before the activity is destroyed.
        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        getMenuInflater().inflate(R.menu.activity_irl, menu);
        Singleton s = Singleton.getInstance();
        // Item 0 of the inflated menu is hidden and disabled when hide_purchase_from_menu() is
        // true.
        if( s.hide_purchase_from_menu() ) {
            menu.getItem(0).setEnabled(false);
            menu.getItem(0).setVisible(false);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Singleton.getInstance();

        // Only the help item has an action, and every selection returns true, so each one counts
        // as handled.
        int id = item.getItemId();
        if (id == R.id.help_menuitem) {
            Uri uri = Uri
                    .parse("http://www.charting-app.example/about_irl.html#help");
            Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(openBrowser);
        } 
        return true;
    }

    /**
     * Shows a message with an OK button that only dismisses it. Several calls in one handler open
     * several separate dialogs.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

}
