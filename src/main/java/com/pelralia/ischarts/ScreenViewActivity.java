/*
 * Shows the results of one stock screen as a table and refreshes them through calculateService.
 * onCreate reads the screen id and wires the share, export and refresh buttons. onResume registers
 * messageReceiver, reloads the Singleton cache, and either redraws from a results file under four
 * hours old or asks the service to recompute. update_report_progress reacts to status strings by
 * showing dialogs, toggling the progress bar, stop and refresh controls, or rebuilding the table.
 * All data (results_list, sentiment_list, file paths) lives in the Singleton, which onPause saves
 * again.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own row click listener, so every result row built in update_screen_table
 * sends its click to onClick below.
 */
public class ScreenViewActivity extends Activity implements OnClickListener {
    /**
     * Formats numeric cells with at most three fraction digits and no trailing zeros. For example,
     * "12.34567" shows as "12.346" and "3.0" shows as "3".
     */
    public final DecimalFormat DF3 = new DecimalFormat("#.###");
    /**
     * Stays -1 until onCreate reads the intent extra. update_screen_results treats ids below 200
     * as calculated screens and ids from 200 up as sentiment screens, and DONE_SENTIMENT picks its
     * sort and filter rules from ids 201 to 207.
     */
    int m_screen_id = -1;
    /**
     * Receives broadcasts with action Take_Message8 only between onResume and onPause, where it is
     * registered and unregistered.
     */
    private MessageReceiver messageReceiver = new MessageReceiver(this);
    /**
     * Created only by the SENTIMENT status. It stays null until then, so every dismiss or
     * setMessage call first checks for null.
     */
    private ProgressDialog progress_dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_view);

        Intent intent = getIntent();
        // Without the extra the id is -1, findScreen is then expected to fail, and onResume
        // finishes the activity.
        m_screen_id = intent.getIntExtra("screen_id", -1);

        ImageView shareButton = (ImageView) findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                do_share();
            }
        });

        ImageView exportButton = (ImageView) findViewById(R.id.export_list_button);
        exportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScreenViewActivity.this);
                alertDialogBuilder.setTitle("Export results to tiles view?");
                // Exporting replaces the tiles portfolio (stock_info_list), so the choice is
                // confirmed first. The dialog is non-cancelable, so only Yes or No closes it.
                alertDialogBuilder.setMessage("Exporting screening results to tiles view will replace your current tiles view portfolio.\nDo you want to continue?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final Singleton s = Singleton.getInstance();

                        // Collects the symbols of rows that pass match_market, the same filter the
                        // table uses, so the export matches what is on screen. The 100 is only the
                        // starting capacity, not a limit.
                        final ArrayList<String> results_list = new ArrayList<String>(100);
                        for (int i = 0; i < s.results_list.size(); ++i) {
                            String[] str_array = s.results_list.get(i).split("\\|\\|");
                            String symbol = str_array[0];
                            // The symbol is field 0 of a "||"-separated row. "--" becomes "." and
                            // the result is lowercased, so "ABC--D" is exported as "abc.d".
                            if (s.match_market(symbol)) {
                                String yahoo_symbol_name = symbol.replaceAll("--", "\\.").toLowerCase();
                                results_list.add(yahoo_symbol_name);
                            }
                        }

                        // Lists longer than 100 symbols are not exported as they are. The user
                        // either sorts and truncates them or cancels.
                        if (results_list.size() > 100) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScreenViewActivity.this);
                            alertDialogBuilder.setTitle("Results too long!");
                            alertDialogBuilder.setMessage("The result list is longer than 100 stocks. This tends to hang portfolio view. \nDo you want to sort the results by stock sentiment and export the top 200?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    s.stock_info_list.clear();
                                    for (int i = 0; i < results_list.size(); ++i) {
                                        // Entries here already hold just a lowercased symbol with
                                        // no "||", so the split returns the whole string as field
                                        // 0.
                                        String[] str_array = results_list.get(i).split("\\|\\|");
                                        String symbol = str_array[0];
                                        s.add_new_info(symbol, "");
                                    }
                                    // Sorts the freshly filled stock_info_list with key 4, then
                                    // keeps only its first 100 entries. Copying the subList into a
                                    // new ArrayList detaches the result from the larger list it
                                    // came from.
                                    s.sort_stock_list(4);
                                    if (s.stock_info_list.size() > 100) {
                                        s.stock_info_list = new ArrayList<>(s.stock_info_list.subList(0, 100));
                                    }
                                    // Sets the invalidate flag before LookupActivity starts.
                                    // finish() then removes this screen from the back stack.
                                    s.m_need_to_invalidate = true;
                                    Intent intent = new Intent(ScreenViewActivity.this, LookupActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).setCancelable(false);

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else {
                            // With 100 symbols or fewer, the portfolio is replaced as it is, in
                            // result order, with no sorting.
                            s.stock_info_list.clear();
                            for (int i = 0; i < results_list.size(); ++i) {
                                String[] str_array = results_list.get(i).split("\\|\\|");
                                String symbol = str_array[0];
                                s.add_new_info(symbol, "");
                            }
                            s.m_need_to_invalidate = true;
                            Intent intent = new Intent(ScreenViewActivity.this, LookupActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setCancelable(false);

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        ImageView screenerButton = (ImageView) findViewById(R.id.refresh_results_button);
        screenerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh button passes true so that calculateService receives force_refresh,
                // unlike the automatic refresh in onResume, which passes false.
                update_screen_results(true);
            }
        });
    }

    private void update_screen_table() {
        TextView screen_label = (TextView) findViewById(R.id.screen_name_field1);
        final Singleton s = Singleton.getInstance();
        // findScreen can return null. In that case the title stays unchanged and the table is not
        // built.
        Singleton.ScreenInfo screen_info = s.findScreen(m_screen_id);
        if (null != screen_label && screen_info != null) {
            screen_label.setText(screen_info.m_title);
        }

        String date_str = "";
        // The date label is the data file name up to its first dot, so "latest.txt" gives
        // "latest". If no such file exists, the label is empty.
        File file = new File(s.m_current_screen_data_path);
        if (null != file && file.isFile()) {
            String[] str_array3 = file.getName().split("\\.");
            date_str = str_array3[0];
        }
        TextView date_label = (TextView) findViewById(R.id.screen_date_field2);
        date_label.setText(date_str);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Converts the screen width to dp to decide how many columns fit. With 1080 px at density
        // 2.75, the width is about 392.7 dp, which gives 3 columns at 120 dp each, or 9 columns at
        // 40 dp each when m_app_id is 2.
        float density = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;

        int max_cols = (int) (dpWidth / 120.0f);
        if (s.m_app_id == 2) {
            max_cols = (int) (dpWidth / 40.0f);
        }

        if (screen_info != null) {
            TableLayout content_table = (TableLayout) findViewById(R.id.screen_table);
            // Clears the old rows first, so redrawing after each DONE or DONE_SENTIMENT does not
            // append duplicate rows.
            content_table.removeAllViews();

            // Column 0 holds the symbol and never shrinks. Columns 1 to 5 may shrink when the row
            // is too wide for the screen.
            content_table.setColumnShrinkable(0, false);
            content_table.setColumnShrinkable(1, true);
            content_table.setColumnShrinkable(2, true);
            content_table.setColumnShrinkable(3, true);
            content_table.setColumnShrinkable(4, true);
            content_table.setColumnShrinkable(5, true);

            // create header
            String header = screen_info.m_header;
            // The header uses the same "||" separator as result rows, so header column i lines up
            // with field i of each row.
            String[] str_array = header.split("\\|\\|");

            TableRow tr = new TableRow(this);
            tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tr.setBackgroundColor(Color.parseColor("#aaaaaa"));

            // Stops at whichever is smaller, the number of header fields or max_cols. Data rows
            // below use the same cap, so they align with the header.
            for (int i = 0; i < str_array.length && i < max_cols; ++i) {
                TextView t1 = new TextView(this);
                t1.setText(str_array[i]);
                TableRow.LayoutParams layout_param = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layout_param.setMargins(2, 1, 2, 1);

                t1.setLayoutParams(layout_param);

                t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                t1.setTypeface(null, Typeface.BOLD);
                t1.setTextColor(Color.parseColor("#1111cc"));
                t1.setBackgroundColor(Color.parseColor("#aaaaaa"));
                tr.addView(t1);
            }
            content_table.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // create rows
            for (int i = 0; i < s.results_list.size(); ++i) {
                // Every entry of results_list is split, but only entries that pass match_market
                // become rows.
                String[] str_array1 = s.results_list.get(i).split("\\|\\|");
                String symbol = str_array1[0];

                if (s.match_market(symbol)) {
                    tr = new TableRow(this);
                    tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    tr.setBackgroundResource(R.drawable.tablerow_selection);

                    for (int j = 0; j < str_array1.length && j < max_cols; ++j) {
                        TextView t1 = new TextView(this);
                        String display_text = str_array1[j];

                        // Field 0 is the symbol, shown with "--" turned into "." (for example
                        // "ABC--D" becomes "ABC.D"). Every other field is shown through DF3 if it
                        // parses as a double.
                        if (j == 0) {
                            display_text = display_text.replaceAll("--", ".");
                        } else {
                            // Text that does not parse as a number throws. The exception is
                            // swallowed, so that cell keeps its raw text.
                            try {
                                double num_val = Double.parseDouble(display_text);
                                display_text = DF3.format(num_val);
                            } catch (Exception ex) {
                                // do nothing
                            }
                        }

                        t1.setText(display_text);
                        TableRow.LayoutParams layout_param = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        layout_param.setMargins(2, 1, 2, 1);

                        t1.setLayoutParams(layout_param);

                        t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        t1.setTextColor(Color.parseColor("#004499"));
                        t1.setBackgroundColor(Color.parseColor("#eeeeee"));
                        tr.addView(t1);
                    }

                    // The tag is the index into s.results_list, not the row's position in the
                    // table. Because filtered-out entries leave gaps, onClick must use this tag to
                    // find the right entry.
                    tr.setTag(i);
                    tr.setOnClickListener(this);
                    content_table.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }

            // Fades the rebuilt table in over one second. setFillAfter keeps it at full opacity
            // once the animation ends.
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(1000);
            fadeIn.setFillAfter(true);
            content_table.setAnimation(fadeIn);
        }
    }

    @Override
    public void onClick(View v) {
        // Halts any running calculation and resets the progress controls before acting on the
        // tapped row.
        stopService();

        // Turns the row tag set in update_screen_table back into an index into results_list.
        // Clearing results_list between drawing and tapping would make this index invalid.
        int i = Integer.parseInt(v.getTag().toString());

        final Singleton s = Singleton.getInstance();

        String[] str_array1 = s.results_list.get(i).split("\\|\\|");
        final String symbol_str = str_array1[0];

        // only open charts for screens that have them
        if (s.screen_has_charts(m_screen_id)) {
            String date_str = "";
            File file = new File(s.m_current_screen_data_path);
            if (null != file && file.isFile()) {
                String[] str_array3 = file.getName().split("\\.");
                date_str = str_array3[0];
            }
            // The chart file name joins the data date, screen id and raw symbol, which still
            // contains "--". Date "latest", screen 12 and symbol "ABC--D" give
            // "latest_12_ABC--D.png".
            String chart_name = date_str + "_" + m_screen_id + "_" + symbol_str + ".png";

            // ScreenerChartActivity receives the chart file name together with the index, symbol,
            // date and screen id that were used to build it.
            Intent intent = new Intent(this, ScreenerChartActivity.class);
            intent.putExtra("chart", chart_name);
            intent.putExtra("index", i);
            intent.putExtra("symbol", symbol_str);
            intent.putExtra("detection_date", date_str);
            intent.putExtra("screen_id", m_screen_id);

            startActivity(intent);
        } else {
            // Screens without charts offer a choice instead. Add puts the symbol into the
            // portfolio list, and Chart opens the general chart view.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Choose Action");
            alertDialogBuilder.setMessage("Do you want to add symbol to portfolio or open chart view?").setPositiveButton("Add", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Singleton s = Singleton.getInstance();

                    // Adds the raw symbol, still containing "--", through add_new_info with an
                    // empty second argument, which is how the export path also calls it.
                    s.add_new_info(symbol_str, "");
                }
            }).setNegativeButton("Chart", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Singleton s = Singleton.getInstance();
                    // Converts the symbol the same way the export does, stores it as
                    // m_chart_symbol, and saves the cache before ChartViewActivity starts.
                    String yahoo_symbol_name = symbol_str.replaceAll("--", "\\.").toLowerCase();
                    s.m_chart_symbol = yahoo_symbol_name;
                    s.saveCache();
                    Intent intent = new Intent(ScreenViewActivity.this, ChartViewActivity.class);
                    startActivity(intent);

                }
            }).setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Handles status updates from the background work. Each status string either ends the run with
     * a dialog, updates the progress UI, or rebuilds the results. An unknown status is ignored,
     * and a null status would throw at the first equals call.
     */
    public void update_report_progress(String status, String message) {
        // On FAIL, the progress dialog is dismissed and the service stopped before the message is
        // shown in a stopped dialog with a single OK button.
        if (status.equals("FAIL")) {
            if (null != progress_dialog) {
                progress_dialog.dismiss();
            }

            stopService();

            String ok_str = getResources().getString(R.string.button_str_ok);
            String stopped_str = getResources().getString(R.string.general_str_stopped);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(stopped_str);
            alertDialogBuilder.setMessage(message).setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }).setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (status.equals("ASK_PAY")) {
            if (null != progress_dialog) {
                progress_dialog.dismiss();
            }

            stopService();

            String support_str = getResources().getString(R.string.button_str_please_support);
            String buy_str = getResources().getString(R.string.button_str_buy);
            String not_now_str = getResources().getString(R.string.button_str_not_now);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(support_str);
            alertDialogBuilder.setMessage(message).setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Singleton.getInstance();
                    Intent intent = new Intent(ScreenViewActivity.this, PaymentMenuActivity.class);
                    startActivity(intent);
                }
            }).setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Button purchaseButton = (Button) findViewById(R.id.purchase_button);
                    purchaseButton.setVisibility(View.VISIBLE);
                    TextView purchase_text = (TextView) findViewById(R.id.purchase_text);
                    purchase_text.setVisibility(View.VISIBLE);
                    purchaseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Singleton.getInstance();
                            Intent intent = new Intent(ScreenViewActivity.this, PaymentMenuActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }).setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (status.equals("ASK_REVIEW")) {
            stopService();

            getResources().getString(R.string.button_str_ok);
            String support_str = getResources().getString(R.string.button_str_please_support);
            String buy_str = getResources().getString(R.string.button_str_buy);
            String not_now_str = getResources().getString(R.string.button_str_not_now);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(support_str);
            alertDialogBuilder.setMessage(message).setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Singleton.getInstance();
                    Intent intent = new Intent(ScreenViewActivity.this, PaymentMenuActivity.class);
                    startActivity(intent);
                }
            }).setNeutralButton("Rate", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Builds a market URI from the package_name string resource to open the app's
                    // store listing. The startActivity call has no check for an app that can
                    // handle it.
                    final Uri marketUri = Uri.parse("market://details?id=" + getResources().getText(R.string.package_name));

                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

                    startActivity(marketIntent);
                }
            }).setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Button purchaseButton = (Button) findViewById(R.id.purchase_button);
                    purchaseButton.setVisibility(View.VISIBLE);
                    TextView purchase_text = (TextView) findViewById(R.id.purchase_text);
                    purchase_text.setVisibility(View.VISIBLE);
                    purchaseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Singleton.getInstance();
                            Intent intent = new Intent(ScreenViewActivity.this, PaymentMenuActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }).setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (status.equals("UPDATE")) {
            if (null != progress_dialog) {
                progress_dialog.dismiss();
            }

            stopService();

            String ok_str = getResources().getString(R.string.button_str_ok);
            String update_str = getResources().getString(R.string.button_str_please_update);
            String not_now_str = getResources().getString(R.string.button_str_not_now);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(update_str);
            alertDialogBuilder.setMessage(message).setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    final Uri marketUri = Uri.parse("market://details?id=" + getResources().getText(R.string.package_name));

                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

                    startActivity(marketIntent);
                }
            }).setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }).setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (status.equals("WARNING")) {
            final Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (status.equals("FORCE_UPDATE")) {
            stopService();

            String ok_str = getResources().getString(R.string.button_str_ok);
            String update_str = getResources().getString(R.string.button_str_please_update);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(update_str);
            alertDialogBuilder.setMessage(message).setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    final Uri marketUri = Uri.parse("market://details?id=" + getResources().getText(R.string.package_name));

                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

                    startActivity(marketIntent);
                }
            }).setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (status.equals("FORCE_PAY") || status.equals("RENEW")) {
            if (null != progress_dialog) {
                progress_dialog.dismiss();
            }

            stopService();

            String ok_str = getResources().getString(R.string.button_str_ok);
            String pay_str = getResources().getString(R.string.button_str_please_pay);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(pay_str);
            alertDialogBuilder.setMessage(message).setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(ScreenViewActivity.this, PaymentMenuActivity.class);
                    startActivity(intent);
                }
            }).setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (status.equals("DISABLE")) {
            if (null != progress_dialog) {
                progress_dialog.dismiss();
            }

            stopService();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Disabled!");
            alertDialogBuilder.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    final Singleton s = Singleton.getInstance();
                    final Uri data = Uri.parse("mailto:support@stockscreens.example?subject=" + getResources().getText(R.string.app_name) + " (" + s.m_android_id + ")");
                    final Intent email_intent = new Intent(Intent.ACTION_VIEW);
                    email_intent.setData(data);
                    startActivity(email_intent);
                }
            }).setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (status.equals("IN_PROGRESS")) {
            if (null != progress_dialog) {
                progress_dialog.setMessage(message);
            }
        } else if (status.equals("DONE")) {
            if (null != progress_dialog) {
                progress_dialog.dismiss();
            }

            final Singleton s = Singleton.getInstance();
            String date_str = "";
            File file = new File(s.m_current_screen_data_path);
            if (null != file && file.isFile()) {
                String[] str_array3 = file.getName().split("\\.");
                date_str = str_array3[0];
            }
            TextView date_field = (TextView) findViewById(R.id.screen_date_field2);
            if (date_field != null)
                date_field.setText(date_str);

            ProgressBar quote_progress_bar = (ProgressBar) findViewById(R.id.screenResults_progress_bar);
            quote_progress_bar.setVisibility(View.GONE);

            ImageView refresh_button = (ImageView) findViewById(R.id.refresh_results_button);
            refresh_button.setVisibility(View.VISIBLE);

            ImageButton stop_button = (ImageButton) findViewById(R.id.screenResults_stopButton);
            stop_button.setVisibility(View.GONE);

            update_screen_table();
        } else if (status.equals("CONNECTING")) {
            ProgressBar quote_progress_bar = (ProgressBar) findViewById(R.id.screenResults_progress_bar);
            quote_progress_bar.setVisibility(View.VISIBLE);

            ImageView refresh_button = (ImageView) findViewById(R.id.refresh_results_button);
            refresh_button.setVisibility(View.GONE);

            ImageButton stop_button = (ImageButton) findViewById(R.id.screenResults_stopButton);
            stop_button.setVisibility(View.VISIBLE);
        } else if (status.equals("DONE_SENTIMENT")) {
            if (null != progress_dialog) {
                progress_dialog.dismiss();
            }

            final Singleton s = Singleton.getInstance();
            // Maps screen ids to sort keys: 201 and 205 use key 0, 202 and 206 use 1, 203 uses 2,
            // and 204 and 207 use 3. Ids 201 to 204 read the sorted list from the top, and 205 to
            // 207 read it from the bottom.
            switch (m_screen_id) {
                case 201:
                case 205:
                    s.sort_sentiment_list(0);
                    break;
                case 202:
                case 206:
                    s.sort_sentiment_list(1);
                    break;
                case 203:
                    s.sort_sentiment_list(2);
                    break;
                case 204:
                case 207:
                    s.sort_sentiment_list(3);
                    break;
                default:
                    // ERROR: something went wrong
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("ERROR");
                    alertDialogBuilder.setMessage("Impossible position reached: screen_id out of range: " + m_screen_id).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).setCancelable(false);

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    break;
            }

            // Cleared before refilling, so every screen id shows only this run's rows.
            s.results_list.clear();
            int list_count = 0;
            // Reads from the start of the sorted list and stops after m_sentiment_count accepted
            // entries. Skipped entries do not count, so filtering can push later entries into the
            // list.
            if (m_screen_id >= 201 && m_screen_id <= 204) {
                for (int i = 0; i < s.sentiment_list.size() && list_count < s.m_sentiment_count; ++i) {
                    Singleton.NewsSentimentInfo info = s.sentiment_list.get(i);

                    // Every sentiment screen drops macro index symbols and entries whose m_flow is
                    // zero or negative.
                    boolean filter_pass = (!s.is_macro_index_symbol(info.m_symbol) && info.m_flow > 0);

                    // Screen 201 also requires positive m_sentiment, and 204 requires positive
                    // m_sent_ma5. Screens 202 and 203 add no further condition.
                    if (filter_pass && (m_screen_id == 201 || m_screen_id == 204)) {
                        filter_pass = (m_screen_id == 201 && info.m_sentiment > 0) ||
                                (m_screen_id == 204 && info.m_sent_ma5 > 0);
                    }

                    if (filter_pass) {
                        // Rows are built in the same "||" format that update_screen_table splits.
                        // For example, "XYZ||0.5||1.2||0.3" is symbol, sentiment, z-score and
                        // 5-period average.
                        String result_str = info.m_symbol + "||" + info.m_sentiment + "||" + info.m_zscore + "||" + info.m_sent_ma5;
                        s.results_list.add(result_str);
                        ++list_count;
                    }
                }
            } else if (m_screen_id >= 205) {
                // Reads from the end of the sorted list for ids 205 and up. Screen 205 also
                // requires negative sentiment, and 207 requires a negative average.
                for (int i = s.sentiment_list.size() - 1; i >= 0 && list_count < s.m_sentiment_count; --i) {
                    Singleton.NewsSentimentInfo info = s.sentiment_list.get(i);

                    boolean filter_pass = (!s.is_macro_index_symbol(info.m_symbol) && info.m_flow > 0);

                    if (filter_pass && (m_screen_id == 205 || m_screen_id == 207)) {
                        filter_pass = (m_screen_id == 205 && info.m_sentiment < 0) ||
                                (m_screen_id == 207 && info.m_sent_ma5 < 0);
                    }

                    if (filter_pass) {
                        String result_str = info.m_symbol + "||" + info.m_sentiment + "||" + info.m_zscore + "||" + info.m_sent_ma5;
                        s.results_list.add(result_str);
                        ++list_count;
                    }
                }
            }

            ProgressBar quote_progress_bar = (ProgressBar) findViewById(R.id.screenResults_progress_bar);
            quote_progress_bar.setVisibility(View.GONE);

            ImageView refresh_button = (ImageView) findViewById(R.id.refresh_results_button);
            refresh_button.setVisibility(View.VISIBLE);

            ImageButton stop_button = (ImageButton) findViewById(R.id.screenResults_stopButton);
            stop_button.setVisibility(View.GONE);

            update_screen_table();
        } else if (status.equals("SENTIMENT")) {
            // Opens a spinner dialog only when none is showing, so repeated SENTIMENT messages do
            // not stack dialogs.
            if (null == progress_dialog || !progress_dialog.isShowing()) {
                String retry_str = getResources().getString(R.string.button_str_cancel);

                progress_dialog = new ProgressDialog(this);
                progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress_dialog.setTitle("Getting sentiment data");
                progress_dialog.setMessage(message);
                progress_dialog.setCanceledOnTouchOutside(false);
                // The neutral button shows the cancel string resource. It stops calculateService
                // and dismisses the dialog, which is why touches outside the dialog are disabled.
                progress_dialog.setButton(Dialog.BUTTON_NEUTRAL, retry_str, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopService();
                        progress_dialog.dismiss();
                    }
                });
                progress_dialog.show();
            }
        }
    }

    /**
     * Stops calculateService and returns the toolbar to its idle state, with the stop button and
     * progress bar hidden and refresh shown.
     */
    protected void stopService() {
        Intent intent = new Intent(this, calculateService.class);
        // Calls the platform's Context.stopService(Intent) overload, not this no-argument method.
        stopService(intent);

        ImageButton stop_button = (ImageButton) findViewById(R.id.screenResults_stopButton);
        stop_button.setVisibility(View.GONE);

        ProgressBar quote_progress_bar = (ProgressBar) findViewById(R.id.screenResults_progress_bar);
        quote_progress_bar.setVisibility(View.GONE);

        ImageView refresh_button = (ImageView) findViewById(R.id.refresh_results_button);
        refresh_button.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        Singleton s = Singleton.getInstance();
        // Register messageReceiver to receive messages.
        IntentFilter ifilter = new IntentFilter();
        // Registered before super.onResume and the cache load, so status broadcasts sent from
        // there on are received. onPause must unregister this same receiver.
        ifilter.addAction("Take_Message8");
        registerReceiver(messageReceiver, ifilter);

        super.onResume();

        // Reloads the shared Singleton state each time the activity resumes, before checking
        // payment, ads and the screen.
        s.loadCache(this);

        // A disabled state opens PaymentMenuActivity, but the rest of onResume still runs behind
        // it.
        if (s.is_disabled()) {
            Intent intent = new Intent(this, PaymentMenuActivity.class);
            startActivity(intent);
        }

        // Loads a banner ad only when show_ad returns true. Otherwise the AdView is hidden
        // entirely.
        if (s.show_ad()) {
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // remove ad
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }

        // A screen id that findScreen does not know ends the activity instead of showing an empty
        // table.
        if (s.findScreen(m_screen_id) == null) {
            finish();
        } else {
            Singleton.ScreenInfo screen_info = s.findScreen(m_screen_id);
            if (screen_info == null) {
                finish();
            } else {
                String date_str = "";
                File file = new File(s.m_current_screen_data_path);
                if (null != file && file.isFile()) {
                    String[] str_array3 = file.getName().split("\\.");
                    date_str = str_array3[0];
                }

                // Expected results file for this screen: the storage directory plus date,
                // underscore, screen id and ".scr". Date "latest" and screen 12 give
                // "latest_12.scr".
                String result_path = s.m_public_storage_dir + File.separator + date_str + "_" + m_screen_id + ".scr";
                long result_file_time = 0;
                // The file's age is read only when the current results path matches this screen's
                // expected path. Otherwise result_file_time stays 0, the age is huge, and a
                // refresh follows.
                if (result_path.equals(s.m_current_results_data_path)) {
                    File result_file = new File(s.m_current_results_data_path);
                    if (null != result_file && result_file.isFile()) {
                        result_file_time = result_file.lastModified();
                    }
                }

                long curr_time = System.currentTimeMillis();
                // Results older than 14,400,000 ms (4 hours) are recomputed. Casting 1000 to long
                // keeps the multiplication in long arithmetic.
                if (curr_time - result_file_time > (long) 1000 * 60 * 60 * 4) { // 4 hours in milliseconds
                    update_screen_results(false);
                } else {
                    // Fresh results are read from m_current_results_data_path, but only when the
                    // data file exists. Without it, the service is asked to recompute instead.
                    if (null != file && file.isFile()) {
                        s.load_results_file(s.m_current_results_data_path, this);
                        TextView date_field = (TextView) findViewById(R.id.screen_date_field2);
                        date_field.setText(date_str);

                        update_screen_table();
                    } else {
                        update_screen_results(false);
                    }
                }
            }
        }
    }

    /**
     * Starts calculateService for this screen. force_refresh is true from the refresh button and
     * false from onResume.
     */
    protected void update_screen_results(boolean force_refresh) {
        Singleton s = Singleton.getInstance();

        // Ids below 200 send the screen id as screen_results. All other ids ask for daily
        // sentiment data.
        if (m_screen_id < 200) {
            Intent intent = new Intent(this, calculateService.class);
            intent.putExtra("screen_results", m_screen_id);
            intent.putExtra("force_refresh", force_refresh);
            startService(intent);
        } else {
            Intent intent = new Intent(this, calculateService.class);
            intent.putExtra("daily_sentiment", true);
            // Names the broadcast action Take_Message8, which matches the filter registered in
            // onResume, so the results come back to this activity.
            intent.putExtra("receiver", "Take_Message8");
            intent.putExtra("force_refresh", force_refresh);
            startService(intent);
        }

        // Records when a refresh was last requested, whether or not the service succeeds.
        s.m_screener_timestamp = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver registered in onResume. Android throws if a receiver that is
        // not registered is unregistered, so the two calls must stay paired.
        unregisterReceiver(messageReceiver);

        Singleton s = Singleton.getInstance();
        // Saves the Singleton state on every pause, so another activity reads current values.
        s.saveCache();

        super.onPause();
    }

    /**
     * Loads cache.txt from the app's internal files directory, but only when that file exists, so
     * a first run starts empty.
     */
    void loadCache() {
        Singleton s = Singleton.getInstance();
        File cache_file = new File(getFilesDir(), "cache.txt");

        // if there is a cache file, load it
        if (cache_file.isFile()) {
            s.loadCache(cache_file, getApplicationContext());
        }
    }

    /**
     * Writes the Singleton state to the same cache.txt that loadCache reads.
     */
    protected void saveCache() {
        Singleton s = Singleton.getInstance();
        File cache_file = new File(getFilesDir(), "cache.txt");

        s.saveCache(cache_file, getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_screen_view, menu);
        Singleton s = Singleton.getInstance();

        // Hides and disables the first item of the inflated menu, so this depends on the item
        // order in the menu resource.
        if (s.hide_purchase_from_menu()) {
            menu.getItem(0).setEnabled(false);
            menu.getItem(0).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Singleton.getInstance();
        // Handle item selection
        switch (item.getItemId()) {
            // Each item either shares the results or opens an information or payment screen.
            // Returning true marks every selection as handled, even for ids not listed.
            case R.id.share_menuitem:
                do_share();
                break;
            case R.id.about_trendline_menuitem:
                startActivity(new Intent(this, AboutTrendlinesActivity.class));
                break;
            case R.id.activate_license_menuitem:
                Intent intent = new Intent(this, PaymentMenuActivity.class);
                startActivity(intent);
                break;
            case R.id.pelralia_menuitem:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }

        return true;
    }

    /**
     * Shares the current results as plain text. There is one line per entry with the symbol, the
     * company name if found, and a chart URL for screens that have charts.
     */
    protected void do_share() {
        Singleton s = Singleton.getInstance();
        Singleton.ScreenInfo screen_info = s.findScreen(m_screen_id);

        if (screen_info != null) {
            // email
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setType("text/plain");

            String date_str = "";
            File file = new File(s.m_current_screen_data_path);
            if (null != file && file.isFile()) {
                String[] str_array3 = file.getName().split("\\.");
                date_str = str_array3[0];
            }

            // The body starts with the screen title and data date, and says the lines that follow
            // are comma-separated.
            String body_text = "List of stocks qualifying \"" + screen_info.m_title + "\" on " + date_str + "\n" +
                    "The following CSV (comma separated format) can by copy and pasted into Excel for further analysis.\n\n";
            for (int i = 0; i < s.results_list.size(); ++i) {
                String[] str_array = s.results_list.get(i).split("\\|\\|");

                // Unlike the table, this loop lists every entry of results_list without applying
                // match_market.
                String symbol_name = str_array[0].replaceAll("--", ".");
                // The company name stays empty when get_symbol_info returns null, so the line ends
                // up as "ABC.D, ".
                Singleton.StockSymbol symbol_info = s.get_symbol_info(getApplicationContext(), symbol_name);
                String company_name = "";
                if (null != symbol_info) {
                    company_name = symbol_info.m_company_name;
                }

                body_text += symbol_name + ", " + company_name;

                // The chart link uses the same date_id_symbol.png naming as onClick, but with the
                // dotted symbol, not the "--" form.
                if (s.screen_has_charts(m_screen_id)) {
                    String chart_name = "http://www.stockscreens.example/images/" +
                            date_str +
                            "_" + m_screen_id +
                            "_" + symbol_name + ".png";

                    body_text += ", " + chart_name;
                }
                body_text += "\n";
            }
            body_text += "\n\nFor more screeners, visit http://www.stockscreens.example";
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body_text);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Screen of \"" + screen_info.m_title + "\"");
            PackageManager pm = getPackageManager();
            // Starts the chooser only if some app can handle ACTION_SEND for text/plain. Otherwise
            // nothing happens, which avoids ActivityNotFoundException.
            List<ResolveInfo> activities = pm.queryIntentActivities(emailIntent, 0);
            if (activities.size() > 0) {
                startActivity(emailIntent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing progress dialog before destruction, because a dialog that outlives
        // its activity leaks its window.
        if (null != progress_dialog && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
        }

        super.onDestroy();
    }
}
