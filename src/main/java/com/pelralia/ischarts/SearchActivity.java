/*
 * Lets the user type a symbol query, runs it in calculateService, lists the matches and returns
 * the picked symbol through the Singleton's m_found_symbol before finishing. The go button starts
 * the service with a search_symbol extra, and update_report_progress turns status strings into
 * progress, button and list updates, toasts or dialogs. The adapter and its getView both read
 * Singleton.search_result_list, so a refresh needs only notifyDataSetChanged. A MessageReceiver
 * given this activity is registered for Take_Message12 in onResume, and onPause unregisters it and
 * saves the Singleton cache.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SearchActivity extends Activity {
    /**
     * Created once with the activity and reused for each register and unregister pair across
     * onResume and onPause.
     */
    private MessageReceiver messageReceiver = new MessageReceiver(this);
    boolean m_loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Singleton.getInstance();

        final ImageButton go_button = (ImageButton) findViewById(R.id.symbol_search_button);
        go_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView symbol_search_field = (TextView) findViewById(R.id.symbol_search_field);
                if (symbol_search_field != null) {
                    String input_str = symbol_search_field.getText().toString();
                    // An empty query opens a non-cancellable alert whose OK button moves focus
                    // back to the field; no service is started.
                    if (input_str.length() == 0) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchActivity.this);
                        alertDialogBuilder.setTitle("Invalid input");
                        alertDialogBuilder.setMessage("You entered an empty search string!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                symbol_search_field.requestFocus();
                            }
                        }).setCancelable(false);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        // The go button stays disabled until update_quote_progress(false) runs for
                        // a finishing status.
                        go_button.setEnabled(false);
                        Intent intent = new Intent(SearchActivity.this, calculateService.class);
                        intent.putExtra("search_symbol", symbol_search_field.getText().toString());
                        startService(intent);
                    }
                }
            }
        });

        final ImageView stop_button = (ImageView) findViewById(R.id.stop_search_button);
        stop_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is stopped and the spinner and buttons are restored here directly,
                // without waiting for a status message; a centred toast confirms the stop.
                stopService();
                stop_button.setVisibility(View.GONE);
                ProgressBar search_progress_bar = (ProgressBar) findViewById(R.id.search_progress_bar);
                search_progress_bar.setVisibility(View.GONE);
                ImageView symbol_search_button = (ImageView) findViewById(R.id.symbol_search_button);
                symbol_search_button.setVisibility(View.VISIBLE);
                Toast toast = Toast.makeText(getApplicationContext(), "Symbol Search Stopped!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * FAIL, STOP_DONE, DONE_SEARCH and WARNING1 end the progress display, and the last three also
     * refresh the list; WARNING and SEARCHING_SYMBOL only toast, with SEARCHING_SYMBOL turning
     * progress on; FORCE_PAY and RENEW ask for payment; other statuses are ignored.
     */
    public void update_report_progress(String status, String message) {
        if (status.equals("FAIL")) {
            // FAIL leaves the list as it was and shows the message in an alert that only OK can
            // close.
            stopService();
            update_quote_progress(false);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Stopped!");
            alertDialogBuilder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }).setCancelable(false);
            AlertDialog alertDialog;
            alertDialog = alertDialogBuilder.create(); // show it
            alertDialog.show();
        } else if (status.equals("STOP_DONE")) {
            update_quote_progress(false);
            invalidate_collection();
        } else if (status.equals("DONE_SEARCH")) {
            update_quote_progress(false);
            invalidate_collection();
        } else if (status.equals("WARNING")) {
            // WARNING leaves progress as it is, so the search still shows as running while the
            // message is displayed.
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (status.equals("WARNING1")) {
            update_quote_progress(false);
            invalidate_collection();
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (status.equals("SEARCHING_SYMBOL")) {
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            update_quote_progress(true);
        } else if (status.equals("FORCE_PAY") || status.equals("RENEW")) {
            {
                // The payment prompt cannot be cancelled; OK opens PaymentMenuActivity and this
                // activity stays beneath it.
                String ok_str = getResources().getString(R.string.button_str_ok);
                String please_pay_str = getResources().getString(R.string.button_str_please_pay);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(please_pay_str);
                alertDialogBuilder.setMessage(message).setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(SearchActivity.this, PaymentMenuActivity.class);
                        startActivity(intent);
                    }
                }).setCancelable(false);

                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it

                alertDialog.show();
            }
        }

    }

    protected void stopService() {
        Intent intent = new Intent(this, calculateService.class);
        stopService(intent);
    }

    @Override
    protected void onPause() {
        // Pairs with registerReceiver in onResume; unregistering without a prior registration
        // throws IllegalArgumentException.
        unregisterReceiver(messageReceiver);
        Singleton s = Singleton.getInstance();
        s.saveCache();
        super.onPause();
    }

    @Override
    protected void onResume() {
        final Singleton s = Singleton.getInstance();
        super.onResume();
        // The cache is loaded before show_ad and the list setup read the Singleton.
        s.loadCache(this);
        long l = System.currentTimeMillis() / 1000L;

        if (s.show_ad()) {
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }

        IntentFilter ifilter;
        ifilter = new IntentFilter();
        ifilter.addAction("Take_Message12");
        registerReceiver(messageReceiver, ifilter);

        ListView listview = (ListView) findViewById(R.id.listView_Symbol_Search);
        // The adapter is rebuilt on each resume over s.search_result_list; ArrayAdapter keeps that
        // list object, so in-place changes appear after notifyDataSetChanged in
        // invalidate_collection.
        ResultInfoAdaptor custom_adapter = new ResultInfoAdaptor(this, R.layout.search_result_layout, s.search_result_list);
        listview.setAdapter(custom_adapter);
        listview.setTextFilterEnabled(true);
        registerForContextMenu(listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row stops any running search, stores the symbol and closes the screen;
                // text from the first "=X" on is dropped, e.g. "EURUSD=X" becomes "EURUSD", and a
                // symbol without it is kept whole.
                stopService();
                s.m_found_symbol = s.search_result_list.get(position).m_symbol;
                int forex_index = s.m_found_symbol.indexOf("=X");
                if (forex_index != -1) {
                    s.m_found_symbol = s.m_found_symbol.substring(0, forex_index);
                }
                finish();
            }
        });

    }

    /**
     * Switches between searching (spinner and stop button shown, go disabled) and idle (both
     * hidden, go enabled); the go button's visibility is not changed here.
     */
    public void update_quote_progress(boolean in_progress) {
        if (in_progress) {
            ProgressBar search_progress_bar = (ProgressBar) findViewById(R.id.search_progress_bar);
            search_progress_bar.setVisibility(View.VISIBLE);
            ImageButton go_button = (ImageButton) findViewById(R.id.symbol_search_button);
            go_button.setEnabled(false);
            final ImageView stop_button = (ImageView) findViewById(R.id.stop_search_button);
            stop_button.setVisibility(View.VISIBLE);

        } else {
            ProgressBar search_progress_bar = (ProgressBar) findViewById(R.id.search_progress_bar);
            search_progress_bar.setVisibility(View.GONE);
            ImageButton go_button = (ImageButton) findViewById(R.id.symbol_search_button);
            go_button.setEnabled(true);
            final ImageView stop_button = (ImageView) findViewById(R.id.stop_search_button);
            stop_button.setVisibility(View.GONE);
        }
    }

    /**
     * onStart, onStop and onDestroy only forward to the superclass.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_search, menu);
        Singleton s = Singleton.getInstance();
        // Item 1 is hidden, so this relies on the purchase entry being the second item of
        // R.menu.activity_search.
        if (s.hide_purchase_from_menu()) {
            menu.getItem(1).setEnabled(false);
            menu.getItem(1).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Singleton.getInstance();
        int id = item.getItemId();
        // Both handled items stop calculateService before opening their activity; every item,
        // handled or not, returns true.
        switch (id) {
            case R.id.activate_license_menuitem:
                stopService();
                Intent intent = new Intent(this, PaymentMenuActivity.class);
                startActivity(intent);
                break;
            case R.id.pelralia_menuitem:
                stopService();
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Makes the list visible and tells its adapter that the shared result list changed; the cast
     * holds because onResume sets a ResultInfoAdaptor, an ArrayAdapter and so a BaseAdapter.
     */
    public void invalidate_collection() {
        ListView listview = (ListView) findViewById(R.id.listView_Symbol_Search);
        listview.setVisibility(View.VISIBLE);
        BaseAdapter adapter = (BaseAdapter) listview.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over StockSymbol rows that fills the four text views of search_result_layout.
     */
    public class ResultInfoAdaptor extends ArrayAdapter<Singleton.StockSymbol> {
        private int viewResourceId;
        public ResultInfoAdaptor(Context context, int textViewResourceId, ArrayList<Singleton.StockSymbol> history_items) {
            super(context, textViewResourceId, history_items);
            viewResourceId = textViewResourceId;
        }

        /**
         * Rows are read from s.search_result_list by position, not through getItem; when the
         * position is past its end or the layout id is not search_result_layout, convertView is
         * returned untouched.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            Singleton s = Singleton.getInstance();
            if (s.search_result_list.size() > position) {
                Singleton.StockSymbol symbol = s.search_result_list.get(position);
                if (viewResourceId == R.layout.search_result_layout) {
                    // A recycled row view is reused; otherwise the layout is inflated without a
                    // parent.
                    if (v == null) {
                        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(viewResourceId, null);
                    }
                    Singleton.StockSymbol result_info = s.search_result_list.get(position);
                    if (result_info != null) {
                        TextView symbol_label = (TextView) v.findViewById(R.id.result_symbol);
                        if (symbol_label != null) {
                            symbol_label.setText(result_info.m_symbol);
                            // Longer symbols get smaller text: more than 10 characters gets 10dip,
                            // 9 to 10 gets 12dip, 7 to 8 gets 14dip, and anything shorter gets
                            // 16dip; e.g. "ABCDEFGHI" has 9 characters and gets 12dip.
                            if (result_info.m_symbol.length() > 10) {
                                symbol_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                            } else if (result_info.m_symbol.length() > 8) {
                                symbol_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            } else if (result_info.m_symbol.length() > 6) {
                                symbol_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            } else {
                                symbol_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            }
                        }

                        // Each label is set only when the inflated row contains it.
                        TextView name_label = (TextView) v.findViewById(R.id.result_company_name);
                        if (name_label != null) {
                            name_label.setText(result_info.m_company_name);
                        }

                        TextView type_label = (TextView) v.findViewById(R.id.result_type);
                        if (type_label != null) {
                            type_label.setText(result_info.m_type);
                        }

                        TextView ex_label = (TextView) v.findViewById(R.id.result_exchange);
                        if (ex_label != null) {
                            ex_label.setText(result_info.m_exchange);
                        }
                    }
                }
            }
            return v;
        }
    }

}
