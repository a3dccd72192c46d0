/*
 * Shows one screener hit as a chart image, with the symbol, the screen title, the detection date
 * and the company name taken from the launching intent and the shared Singleton. The image is a
 * file under the Singleton's external storage directory. When that file is missing, onResume
 * starts calculateService with a get_chart extra. update_report_progress then handles the statuses
 * GET_CHART (a spinner with retry), DONE (load and fade in the image) and FAIL (stop the service
 * and alert). A MessageReceiver built with this activity is registered in onResume, and onPause
 * unregisters it and saves the Singleton cache.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

public class ScreenerChartActivity extends Activity {

    /**
     * Filled from the launching intent in onCreate; m_chart_name is a file name joined to the
     * Singleton's external storage directory, and m_symbol may hold "--" where the shown symbol
     * has a dot.
     */
    String m_chart_name = "";
    String m_symbol = "";
    String m_detection_date = "";
    /**
     * Both default to -1 when the intent lacks the extra; m_screen_id is what findScreen is given
     * to get the screen title.
     */
    int m_screen_id = -1;
    int m_index = -1;
    /**
     * Created anew in each onResume and unregistered in onPause, so it is registered only while
     * the activity is in the foreground.
     */
    private MessageReceiver messageReceiver = null;
    /**
     * Kept so DONE and FAIL can dismiss the spinner and GET_CHART can avoid opening a second one.
     */
    private ProgressDialog progress_dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screener_chart);
        Intent intent = getIntent();
        m_chart_name = intent.getStringExtra("chart");
        m_symbol = intent.getStringExtra("symbol");
        m_detection_date = intent.getStringExtra("detection_date");
        m_screen_id = intent.getIntExtra("screen_id", -1);
        m_index = intent.getIntExtra("index", -1);
        Singleton.getInstance();

        Button realtime_button = (Button) findViewById(R.id.goto_realtime_button);
        realtime_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Singleton s = Singleton.getInstance();
                // Converts the stored form to the dotted symbol, e.g. "BRK--B" becomes "BRK.B";
                // saveCache runs before ChartViewActivity starts, so the chosen symbol is written
                // out first.
                String yahoo_symbol = m_symbol.replaceAll("--",".");
                s.m_chart_symbol = yahoo_symbol;
                s.saveCache();
                Intent intent = new Intent(ScreenerChartActivity.this, ChartViewActivity.class);
                startActivity(intent);
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                do_share();
            }
        });

    }

    /**
     * Reacts to a status string plus message: FAIL, DONE and GET_CHART are handled and any other
     * status is ignored.
     */
    public void update_report_progress(String status, String message) {

        if (status.equals("FAIL")) {
            if (progress_dialog != null)
                progress_dialog.dismiss();
            // Stops calculateService before reporting; the alert cannot be cancelled and its OK
            // button only closes it.
            stopService();
            String tmp_str = getResources().getString(R.string.general_str_stopped);
            String ok_str = getResources().getString(R.string.button_str_ok);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(tmp_str);
            alertDialogBuilder.setMessage(message).setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }).setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else if (status.equals("DONE")) {
            if (progress_dialog != null)
                progress_dialog.dismiss();
            Singleton s = Singleton.getInstance();
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(1000);
            fadeIn.setFillAfter(true);
            ImageView chart_img = (ImageView) findViewById(R.id.chart_img_sc);
            // Uses the same path that onResume checks; if the file does not exist the ImageView
            // keeps its current content and only the fade-in is applied.
            File imgFile = new File(s.m_external_storage_dir + File.separator + m_chart_name);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                chart_img.setImageBitmap(myBitmap);
            }
            chart_img.setAnimation(fadeIn);
            String tmp_str = getResources().getString(R.string.general_str_swipe_msg1);
            // The swipe hint shows only while m_usage_count is at most 5 and fewer than 3 hints
            // were counted; e.g. usage 4 and count 2 shows it and raises the count to 3, so later
            // charts skip it.
            if (s.m_usage_count <= 5 && s.m_chart_view_count < 3) {
                Toast.makeText(this, tmp_str, Toast.LENGTH_LONG).show();
                s.m_chart_view_count++;
            }
        } else if (status.equals("GET_CHART")) {
            // only open a new dialog when none is currently showing
            if (progress_dialog == null || !progress_dialog.isShowing()) {
                String tmp_str = getResources().getString(R.string.general_str_downloading_chart);
                String retry_str = getResources().getString(R.string.chart_view_str_retry);
                progress_dialog = new ProgressDialog(this);
                progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress_dialog.setTitle(tmp_str);
                progress_dialog.setCanceledOnTouchOutside(false);
                progress_dialog.setMessage(message);
                // Retry stops the running service, closes the spinner and starts calculateService
                // again with the same get_chart extra that onResume sends.
                progress_dialog.setButton(DialogInterface.BUTTON_NEUTRAL, retry_str, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopService();
                        progress_dialog.dismiss();
                        Intent intent = new Intent(ScreenerChartActivity.this, calculateService.class);
                        intent.putExtra("get_chart", m_chart_name);
                        startService(intent);
                    }
                });
                progress_dialog.show();
            }
        }
    }

    /**
     * Stops calculateService by class; onResume and the retry button start it with a get_chart
     * extra.
     */
    protected void stopService() {
        Intent intent = new Intent(this, calculateService.class);
        stopService(intent);
    }

    @Override
    protected void onPause() {
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(messageReceiver);
        Singleton s = Singleton.getInstance();
        s.saveCache();

        super.onPause();
    }

    @Override
    protected void onResume() {
        Singleton s = Singleton.getInstance();
        super.onResume();


        IntentFilter ifilter;
        ifilter = new IntentFilter();
        // Only broadcasts with action Take_Message4 reach this activity's receiver.
        ifilter.addAction("Take_Message4");
        messageReceiver = new MessageReceiver(this);
        registerReceiver(messageReceiver, ifilter);
        // loadCache runs before the checks below read the Singleton.
        s.loadCache(this);
        // A disabled state opens PaymentMenuActivity on top, but the rest of onResume still runs.
        if (s.is_disabled()) {
            Intent intent = new Intent(this, PaymentMenuActivity.class);
            startActivity(intent);
        }

        if (s.show_ad()) {
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }

        // Screen and result lists are read from their files only when the file exists and the
        // in-memory list is empty, so data already held is not loaded twice.
        File file = new File(s.m_current_screen_data_path);
        if (file.exists()) {
            if (s.screen_list.size() == 0) {
                s.load_screen_file(s.m_current_screen_data_path, this);
            }
        }
        file = new File(s.m_current_results_data_path);
        if (file.exists()) {
            if (s.results_list.size() == 0) {
                s.load_results_file(s.m_current_results_data_path, this);
            }
        }
        // The screen title is shown as "(title)" and the date as "on date" next to the upper-cased
        // dotted symbol.
        Singleton.ScreenInfo info = s.findScreen(m_screen_id);
        String yahoo_symbol = m_symbol.replaceAll("--",".");
        TextView symbol_label = (TextView) findViewById(R.id.stock_symbol_sc);
        symbol_label.setText(yahoo_symbol.toUpperCase());
        symbol_label = (TextView) findViewById(R.id.screener_name_sc);
        symbol_label.setText("(" + info.m_title + ")");

        symbol_label = (TextView) findViewById(R.id.detection_date_sc);
        symbol_label.setText(("on " + m_detection_date));

        TextView company_name_label = (TextView) findViewById(R.id.company_name_label2);
        // The label is skipped when findViewById returns null; a symbol with no stored info shows
        // N/A.
        if (company_name_label != null) {
            Singleton.StockSymbol stock_info = s.get_symbol_info(getApplicationContext(), m_symbol);
            if (stock_info != null) {
                company_name_label.setText(stock_info.m_company_name);
            } else {
                company_name_label.setText("N/A");
            }
        }

        File chart_file = new File(s.m_external_storage_dir + File.separator + m_chart_name);
        // A missing chart starts the download, and display waits for a DONE status; an existing
        // file is decoded and faded in at once, with the same hint rule as the DONE branch.
        if (!chart_file.exists()) {
            Intent intent = new Intent(this, calculateService.class);
            intent.putExtra("get_chart", m_chart_name);
            startService(intent);
        } else {
            {
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(1000);
                fadeIn.setFillAfter(true);
                ImageView chart_img = (ImageView) findViewById(R.id.chart_img_sc);
                Bitmap myBitmap = BitmapFactory.decodeFile(chart_file.getAbsolutePath());
                chart_img.setImageBitmap(myBitmap);
                chart_img.setAnimation(fadeIn);
                String tmp_str = getResources().getString(R.string.general_str_swipe_msg1);
                // This path allows the hint while fewer than 3 hints have been counted.
                if (s.m_usage_count <= 5 && s.m_chart_view_count < 3) {
                    Toast.makeText(this, tmp_str, Toast.LENGTH_LONG).show();
                    s.m_chart_view_count++;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog before the window goes away avoids a leaked-window error.
        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_screener_chart, menu);
        Singleton s = Singleton.getInstance();
        // Item 0 of the inflated menu is hidden and disabled, so this depends on the purchase
        // entry being first in R.menu.activity_screener_chart.
        if (s.hide_purchase_from_menu()) {
            menu.getItem(0).setEnabled(false);
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Singleton.getInstance();
        // Each handled item opens an activity; unmatched items still return true.
        switch (item.getItemId()) {
            case R.id.activate_license_menuitem: {
                Intent intent = new Intent(this, PaymentMenuActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.about_trendline_menuitem: {
                startActivity(new Intent(this, AboutTrendlinesActivity.class));
                return true;
            }
            case R.id.pelralia_menuitem: {
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            }
        }
        return true;
    }

    protected void do_share() {
        Singleton s = Singleton.getInstance();
        File chart_file = new File(s.m_external_storage_dir + File.separator + m_chart_name);
        if (chart_file.exists()) {
            Singleton.ScreenInfo info = s.findScreen(m_screen_id);
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + chart_file));
            if (s.m_amazon_app)
                emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\nThis is a screenshot from " + getResources().getText(R.string.app_name) + " App. " + "http://www.amazon.com/gp/mas/dl/android?p=" + getResources().getText(R.string.package_name));
            else
                emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\nThis is a screenshot from " + getResources().getText(R.string.app_name) + " App. " + "https://play.google.com/store/apps/details?id=" + getResources().getText(R.string.package_name));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, info.m_title + "pattern in \"" + m_symbol + "\"");
            // startActivity throws ActivityNotFoundException when nothing handles the intent, so
            // the send starts only when at least one activity resolves it; otherwise nothing
            // happens.
            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(emailIntent, 0);
            if (activities.size() > 0) {
                startActivity(emailIntent);
            }
        }
    }

}
