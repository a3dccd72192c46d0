package com.pelralia.ischarts;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Does the data work that the screens ask for. Each started Intent carries one request key; the
 * work runs in order on one worker thread (it has a Looper, since some Singleton helpers show
 * Toasts), and each result goes back as a broadcast on the action of the screen that asked, with
 * "status" and "message" always set. stopService ends the worker: a request that is cut short sends
 * nothing more.
 */
public class calculateService extends Service {

	private HandlerThread m_worker = null;
	private Handler m_handler = null;
	/** Set when the service is stopped; the running request checks it between steps. */
	volatile boolean m_cancelled = false;

	@Override
	public void onCreate()
	{
		super.onCreate();
		m_worker = new HandlerThread("calculateService");
		m_worker.start();
		m_handler = new Handler(m_worker.getLooper());
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			m_handler.post(new Runnable() {
				public void run()
				{
					if (!m_cancelled)
						handle_request(intent);
				}
			});
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		m_cancelled = true;
		m_worker.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Dispatches on the request key that the Intent holds (some values are legitimately 0 or false).
	 */
	void handle_request(Intent intent)
	{
		if (intent.hasExtra("init_loading"))
		{
			init_loading();
		}
		else if (intent.hasExtra("symbol"))
		{
			symbol(intent.getStringExtra("symbol"));
		}
		else if (intent.hasExtra("symbol_list"))
		{
			symbol_list(intent.getStringExtra("symbol_list"));
		}
		else if (intent.hasExtra("quote_and_chart"))
		{
			quote_and_chart(intent.getStringExtra("quote_and_chart"), intent.getBooleanExtra("force_update", false));
		}
		else if (intent.hasExtra("update_market_data_source"))
		{
			update_market_data_source(intent.getIntExtra("update_market_data_source", 0));
		}
	}

	/**
	 * Broadcasts a status on the given action; a cancelled request sends nothing.
	 */
	void reply(String action, String status, String message)
	{
		reply(action, status, message, false);
	}

	/**
	 * As above; turn_online (read by ChartViewActivity on FAIL) makes the screen offer to leave
	 * offline mode.
	 */
	void reply(String action, String status, String message, boolean turn_online)
	{
		if (m_cancelled)
			return;
		Intent i = new Intent(action);
		i.setPackage(getPackageName());
		i.putExtra("status", status);
		i.putExtra("message", message == null ? "" : message);
		i.putExtra("turn_online", turn_online);
		sendBroadcast(i);
	}

	/**
	 * The splash screen's request: loads the Singleton state (cache, portfolio, symbols), copies the
	 * sample portfolios, counts this use and saves.
	 */
	void init_loading()
	{
		final String action = "Take_Message13";
		reply(action, "LOADING", "");
		Singleton s = Singleton.getInstance();
		s.loadCache(this);
		s.copy_preloaded_portfolios(this);
		s.read_symbol_info(this, false);
		s.increment_usage();
		s.saveCache();
		reply(action, "DONE", "");
	}

	/**
	 * The licence check that the data requests pass: check_in refuses a disabled device with
	 * FORCE_PAY (RENEW when a subscription lapsed), which the screen answers with its pay dialog.
	 */
	boolean licensed(String action)
	{
		Singleton s = Singleton.getInstance();
		String status = s.check_in(this, "quote");
		if (status.equals("FORCE_PAY") || status.equals("RENEW"))
		{
			reply(action, status, getString(s.m_renew ? R.string.general_str_renew_msg : R.string.general_str_disabled_please_buy));
			return false;
		}
		return true;
	}

	/**
	 * Tradier is asked with the user's token while it is valid, else with a sandbox token picked
	 * now from the downloaded list. True for the sandbox.
	 */
	boolean use_tradier_sandbox()
	{
		Singleton s = Singleton.getInstance();
		boolean sandbox = !s.has_valid_tradier_access_token(null);
		if (sandbox)
			s.select_sandbox_tokens(this);
		return sandbox;
	}

	/**
	 * Gets a symbol's quote through the provider that the settings choose: Alpha Vantage for all but
	 * US stocks, IEX when it is the chosen source and the licence allows it, else Tradier. The quote
	 * helpers add a missing symbol to the portfolio; that entry stays only if keep_new is set and
	 * the quote came. With for_eod the day's values go to QDataContainer.s_day_*.
	 */
	boolean update_quote(String symbol, boolean for_eod, boolean keep_new)
	{
		Singleton s = Singleton.getInstance();
		boolean listed = s.findInList(symbol) >= 0;
		boolean ok;
		if (!s.is_US_symbol(symbol))
		{
			ok = s.update_quote_AlphaVantage(symbol, for_eod);
		}
		else if (Singleton.m_market_data_source == 2 && s.allow_IEX_data())
		{
			ok = s.update_quote_IEX(symbol, for_eod);
		}
		else
		{
			use_tradier_sandbox();
			ok = s.update_tradier_quote(symbol, for_eod);
		}
		if (!listed && !(ok && keep_new) && s.findInList(symbol) >= 0)
			s.stock_info_list.remove(s.findInList(symbol));
		return ok;
	}

	/**
	 * The home screen's lookup of one symbol (typed, so trimmed here): its quote, on a new tile if
	 * the symbol is not in the portfolio yet. No quote is NOT_FOUND.
	 */
	void symbol(String input)
	{
		final String action = "Take_Message";
		String symbol = input.trim();
		reply(action, "GETTING_QUOTE", "Getting quote for " + symbol.toUpperCase() + "...");
		if (!licensed(action))
			return;
		reply(action, update_quote(symbol, false, true) ? "DONE" : "NOT_FOUND", symbol);
	}

	/**
	 * The home screen's refresh of the portfolio's quotes ("AAPL,MSFT", or "" for an empty
	 * portfolio). Symbols without a quote are named in a WARNING1.
	 */
	void symbol_list(String list)
	{
		final String action = "Take_Message";
		Singleton s = Singleton.getInstance();
		reply(action, "GETTING_QUOTE", "Updating quotes...");
		if (!licensed(action))
			return;
		String failed = "";
		for (String symbol : list.split(","))
		{
			if (m_cancelled)
				return;
			if (symbol.length() > 0 && !update_quote(symbol, false, false))
				failed += " " + symbol;
		}
		s.m_refresh_count++;
		if (failed.length() == 0)
			reply(action, "DONE", "");
		else
			reply(action, "WARNING1", "Could not get quotes for:" + failed);
	}

	/**
	 * The chart screen's request: the symbol's EOD history or its intraday bars, by the chart's
	 * timeframe, with the day's quote, and for EOD the trendlines saved for the symbol.
	 */
	void quote_and_chart(String symbol, boolean force_update)
	{
		final String action = "Take_Message2";
		Singleton s = Singleton.getInstance();
		reply(action, "UPDATING_CHART", "Getting data for " + symbol.toUpperCase() + "...");
		if (!licensed(action))
			return;
		if (s.m_save_trendlines)
		{
			// leaving an EOD chart for intraday: its lines are saved before the data changes
			QLinesContainer.save_file(this);
			s.m_save_trendlines = false;
			reply(action, "DONE_SAVE_TRENDLINES", "");
		}
		else if (!s.is_intraday_chart() && QDataContainer.s_eod_initialized && QDataContainer.s_intraday_list == null)
		{
			// an EOD chart on screen (an EOD load leaves no intraday list) is replaced: its lines
			// are saved as ChartViewActivity.onPause saves them, and read back below
			QDataContainer.s_working_list = QDataContainer.s_price_list;
			QLinesContainer.save_file(this);
		}
		if (!symbol.equalsIgnoreCase(s.m_current_symbol))
		{
			s.m_current_symbol = symbol;
			QDataContainer.reset();
			s.m_intraday_timestamp = 0;
		}
		String error = s.is_intraday_chart() ? load_intraday(symbol) : load_eod(symbol, force_update);
		if (m_cancelled)
			return;
		if (error != null)
		{
			reply(action, "FAIL", error, Singleton.test_flag(2));
			return;
		}
		if (!s.is_intraday_chart())
		{
			QDataContainer.s_intraday_list = null;
			QLinesContainer.reset("calculateService");
			QLinesContainer.load_file(this);
		}
		reply(action, "DONE", "");
	}

	/**
	 * Loads a symbol's EOD history into QDataContainer.s_price_list, kept in the cache file
	 * <m_external_storage_dir>/<internal symbol>.dat. It is downloaded in full (Alpha Vantage's
	 * daily CSV) when forced, missing or more than 3 days old, else read from the cache; the day's
	 * quote then patches the last bar. Offline (display flag 2) only the cache is read. Returns
	 * null, or the reason it failed.
	 */
	String load_eod(String symbol, boolean force_update)
	{
		Singleton s = Singleton.getInstance();
		File file = new File(s.m_external_storage_dir, s.get_internal_symbol(symbol) + ".dat");
		if (Singleton.test_flag(2))
		{
			if (!file.isFile())
				return "No stored data for " + symbol.toUpperCase() + " in Offline Mode!\nDo you want to switch to Online Mode? Be sure to have internet connection first!";
			QDataContainer.read_binary_data(file);
			return null;
		}
		boolean download = force_update || !file.isFile() || s.need_force_update(symbol.toUpperCase());
		if (download)
		{
			String csv = s.get_http_response(null, "https://www.alphavantage.co/query?function=TIME_SERIES_DAILY&symbol="
					+ s.AV_fy(symbol) + "&outputsize=full&apikey=" + s.select_AV_API_key() + "&datatype=csv");
			// the header alone (an unknown symbol) or nothing: the data on screen stays
			if (csv.trim().split("\n").length < 2)
				return file.isFile() ? offline_offer(symbol) : "Could not get data for " + symbol.toUpperCase() + "! Please check the symbol and your internet connection.";
			QDataContainer.parse_AV_daily(csv);
			s.update_force_update_map(symbol.toUpperCase(), System.currentTimeMillis());
		}
		else
		{
			QDataContainer.read_binary_data(file);
		}
		boolean quote = update_quote(symbol, true, false);
		if (!quote && !download)
			return offline_offer(symbol);
		QDataContainer.write_binary_data(file, false, quote);
		QDataContainer.read_binary_data(file);
		return null;
	}

	/** A FAIL message with "Try Offline", which makes the chart screen offer offline mode. */
	String offline_offer(String symbol)
	{
		return "Could not update " + symbol.toUpperCase() + "! Check your internet connection, or Try Offline Mode to chart the stored data.";
	}

	/**
	 * Loads a symbol's intraday bars into QDataContainer.s_intraday_list from Tradier's time and
	 * sales: 1-minute bars for the 1-minute chart, else 5-minute bars that the chart groups, over
	 * the days the settings give the bar size, up to the day of the last trade. Returns null, or
	 * the reason it failed.
	 */
	String load_intraday(String symbol)
	{
		Singleton s = Singleton.getInstance();
		if (Singleton.test_flag(2))
			return "Cannot update intraday chart in Offline Mode!\nDo you want to switch to Online Mode? Be sure to have internet connection first!";
		// 1min, 5min, 10min, 15min, 30min and 1 hour bars; the 15min chart takes the 10min days
		int[] days = {s.m_1_min_duration, s.m_5_min_duration, s.m_10_min_duration, s.m_10_min_duration, s.m_30_min_duration, s.m_1_hr_duration};
		int minutes = s.is_1min_bar() ? 1 : 5;
		update_quote(symbol, true, false);
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
		if (QDataContainer.s_day_time > 0)
			start.setTimeInMillis(QDataContainer.s_day_time);
		start.add(Calendar.DATE, 1 - days[s.m_duration_index]);
		boolean sandbox = use_tradier_sandbox();
		String[] headers = {"Accept:application/json", "Authorization:Bearer " + (sandbox ? Singleton.m_selected_sandbox_token : Singleton.m_tradier_access_token)};
		String url = (sandbox ? "https://sandbox.tradier.com" : "https://api.tradier.com") + "/v1/markets/timesales?symbol=" + s.tradierify(symbol)
				+ "&interval=" + minutes + "min&start=" + String.format(Locale.US, "%tF", start) + "%2000:00";
		QDataContainer.s_intraday_initialized = false;
		QDataContainer.parse_tradier_intraday_data(s.get_http_response_advanced(url, headers), symbol, minutes * 60);
		if (!QDataContainer.s_intraday_initialized)
			return "Could not get intraday data for " + symbol.toUpperCase() + "!";
		return null;
	}

	/**
	 * Settings' "update market data" (and a command typed on the home screen): sets the source,
	 * downloads the sandbox-token list again and picks a token. Nothing waits for an answer.
	 */
	void update_market_data_source(int source)
	{
		Singleton s = Singleton.getInstance();
		Singleton.m_market_data_source = source;
		s.download_sandbox_tokens();
		s.select_sandbox_tokens(this);
		s.saveCache();
	}
}
