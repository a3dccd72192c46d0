package com.pelralia.ischarts;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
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

	/** The screener server: the day index, each day's screens and each screen's hits. */
	static final String SCREENS_URL = "http://www.stockscreens.example/screens/";
	/** The screener's chart images, named as the screen view's share links name them. */
	static final String CHARTS_URL = "http://www.stockscreens.example/images/";
	/** The daily news sentiment, one file per day. */
	static final String SENTIMENT_URL = "http://www.marketmood.example/sentiment/";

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
		else if (intent.hasExtra("search_symbol"))
		{
			search_symbol(intent.getStringExtra("search_symbol"));
		}
		else if (intent.hasExtra("news"))
		{
			news(intent.getStringExtra("news"));
		}
		else if (intent.hasExtra("fundamentals"))
		{
			fundamentals(intent.getStringExtra("fundamentals"));
		}
		else if (intent.hasExtra("option_expirations"))
		{
			option_expirations(intent.getStringExtra("option_expirations"));
		}
		else if (intent.hasExtra("option_chains"))
		{
			option_chains(intent.getStringExtra("option_chains"), intent.getStringExtra("expiry_date"));
		}
		else if (intent.hasExtra("top_trending"))
		{
			top_trending(intent.getStringExtra("receiver"));
		}
		else if (intent.hasExtra("screen"))
		{
			screen(intent.getIntExtra("screen", 0), intent.getBooleanExtra("force_refresh", false));
		}
		else if (intent.hasExtra("screen_results"))
		{
			screen_results(intent.getIntExtra("screen_results", -1), intent.getBooleanExtra("force_refresh", false));
		}
		else if (intent.hasExtra("daily_sentiment"))
		{
			daily_sentiment(intent.getStringExtra("receiver"), intent.getBooleanExtra("force_refresh", false));
		}
		else if (intent.hasExtra("get_chart"))
		{
			get_chart(intent.getStringExtra("get_chart"));
		}
		else if (intent.hasExtra("init_IRL_Summary"))
		{
			init_IRL_Summary(intent.getBooleanExtra("force_refresh", false));
		}
		else if (intent.hasExtra("validate_license"))
		{
			validate_license(intent.getStringExtra("validate_license"));
		}
		else if (intent.hasExtra("show_license"))
		{
			show_license();
		}
		else if (intent.hasExtra("sync_google_subscription"))
		{
			sync_google_subscription(intent.getIntExtra("sync_google_subscription", -1));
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
		else if (intent.hasExtra("generate_trendlines"))
		{
			generate_trendlines();
		}
		else if (intent.hasExtra("realtime_streaming"))
		{
			realtime_streaming(intent.getStringExtra("realtime_streaming"), intent.getIntExtra("interval", 1));
		}
		else if (intent.hasExtra("bulk_caching"))
		{
			bulk_caching();
		}
		else if (intent.hasExtra("intraday_scan"))
		{
			intraday_scan();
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
	 * Runs a step on the main thread, where the screens' list adapters read: the lists they hold
	 * change there, just before the status that redraws them (FAIL redraws nothing, so a failed
	 * request leaves them as they were).
	 */
	void on_main(Runnable step)
	{
		new Handler(Looper.getMainLooper()).post(step);
	}

	/**
	 * The search screen's request: the web lookup, and the local dictionary when that finds nothing.
	 */
	void search_symbol(String query)
	{
		final String action = "Take_Message12";
		reply(action, "SEARCHING_SYMBOL", "Searching for " + query + "...");
		if (!licensed(action))
			return;
		Singleton s = Singleton.getInstance();
		s.search_symbol(this, query, true);
		if (s.search_result_list.isEmpty())
			reply(action, "WARNING1", "No symbol found for " + query + "!");
		else
			reply(action, "DONE_SEARCH", "");
	}

	/**
	 * The news screen's request: Chinese symbols read Sina's news (GBK), all others the RSS headlines.
	 */
	void news(final String symbol)
	{
		final String action = "Take_Message7";
		final Singleton s = Singleton.getInstance();
		final boolean chinese = s.is_chinese_symbol(symbol);
		final String response;
		if (chinese)
		{
			response = s.get_http_response_chinese(this, "http://cl.sina.com.cn/sinanews_data.js?symbol=" + s.to_sina_symbol(symbol));
		}
		else
		{
			response = s.get_http_response(this, "http://finance.yahoo.com/rss/headline?s=" + symbol);
		}
		on_main(new Runnable() {
			public void run()
			{
				s.news_list.clear();
				if (chinese)
					s.parse_sina_news(calculateService.this, response);
				else
					s.parse_yahoo_news_rss(calculateService.this, response);
				if (response.length() == 0)
					reply(action, "FAIL", "Could not get the news for " + symbol + ". Please check your internet connection.");
				else
					reply(action, "DONE_NEWS", "");
			}
		});
	}

	/**
	 * The fundamentals screen's request (its symbol may be null); an empty reply means no data.
	 */
	void fundamentals(final String symbol)
	{
		final String action = "Take_Message15";
		reply(action, "GETTING_FUNDAMENTALS", "");
		final Singleton s = Singleton.getInstance();
		final String response = symbol == null ? "" : s.get_http_response(this, "https://www.chartdata.example/fundamentals.php?symbol=" + symbol.toUpperCase()).trim();
		on_main(new Runnable() {
			public void run()
			{
				s.current_fundamentals_data.clear();
				if (response.length() == 0)
				{
					reply(action, "FAIL", "No fundamentals data for " + symbol + "!");
					return;
				}
				s.parse_fundamentals(calculateService.this, response);
				reply(action, "DONE_FUNDAMENTALS", "");
			}
		});
	}

	/**
	 * A Tradier markets request as update_tradier_quote makes it: with the user's token on the live
	 * API, else with a sandbox token on the sandbox.
	 */
	String tradier_response(String path_and_query)
	{
		Singleton s = Singleton.getInstance();
		boolean sandbox = use_tradier_sandbox();
		String[] header_data = {"Accept:application/json", "Authorization:Bearer " + (sandbox ? Singleton.m_selected_sandbox_token : Singleton.m_tradier_access_token)};
		return s.get_http_response_advanced((sandbox ? "https://sandbox.tradier.com" : "https://api.tradier.com") + "/v1/markets/" + path_and_query, header_data);
	}

	/**
	 * The expirations screen's request: the symbol's option expiry dates (none for a symbol
	 * without options).
	 */
	void option_expirations(final String symbol)
	{
		final String action = "Take_Message10";
		reply(action, "GETTING_EXPIRATIONS", "");
		final String response = tradier_response("options/expirations?symbol=" + symbol);
		on_main(new Runnable() {
			public void run()
			{
				Singleton s = Singleton.getInstance();
				try
				{
					JSONObject expirations = new JSONObject(response).optJSONObject("expirations");
					JSONArray dates = expirations == null ? new JSONArray() : expirations.getJSONArray("date");
					s.option_expiration_dates.clear();
					for (int i = 0; i < dates.length(); i++)
						s.option_expiration_dates.add(dates.getString(i));
					reply(action, "DONE_EXPIRATIONS", "");
				}
				catch (Exception e)
				{
					reply(action, "FAIL", "Could not get the option expirations for " + symbol + "!");
				}
			}
		});
	}

	/**
	 * The chains screen's request: the symbol's calls and puts for one expiry date.
	 */
	void option_chains(final String symbol, String expiry_date)
	{
		final String action = "Take_Message11";
		reply(action, "GETTING_CHAINS", "");
		final String response = tradier_response("options/chains?symbol=" + symbol + "&expiration=" + expiry_date);
		on_main(new Runnable() {
			public void run()
			{
				Singleton s = Singleton.getInstance();
				try
				{
					JSONObject options = new JSONObject(response).optJSONObject("options");
					JSONArray list = options == null ? new JSONArray() : options.getJSONArray("option");
					s.options_list.clear();
					for (int i = 0; i < list.length(); i++)
					{
						JSONObject o = list.getJSONObject(i);
						s.add_option_info(o.getString("symbol"), o.getDouble("strike"), o.optDouble("last", 0), o.optDouble("bid", 0), o.optDouble("ask", 0), o.optInt("open_interest"), o.getString("option_type"));
					}
					reply(action, "DONE_CHAINS", "");
				}
				catch (Exception e)
				{
					reply(action, "FAIL", "Could not get the option chains for " + symbol + "!");
				}
			}
		});
	}

	/**
	 * The empty portfolio's "Samples" and "Top Trending": downloads the symbols' access counts to
	 * top_trending.dat, which the home screen reads.
	 */
	void top_trending(String receiver)
	{
		reply(receiver, "TOP_TRENDING", "Getting the most followed symbols...");
		Singleton s = Singleton.getInstance();
		String result = s.download_file("https://www.chartdata.example/top_trending.dat", s.m_external_storage_dir + File.separator + "top_trending.dat");
		if (result.startsWith("OK"))
			reply(receiver, "DONE_TOPTRENDING", "");
		else
			reply(receiver, "FAIL", "Could not get the top trending list. Please check your internet connection.");
	}

	/**
	 * The screener menu's request: the screens of the day at the given offset (0 = the newest day;
	 * a version that is not full sees nothing newer than get_newest_offset()). The day's file,
	 * <date>.scn, is downloaded unless it is there already and force_refresh is not set. The
	 * offset served is kept in m_days_offset, so that the menu's older/newer buttons step from it.
	 */
	void screen(int offset, boolean force_refresh)
	{
		final String action = "Take_Message3";
		reply(action, "CONNECTING", "");
		if (!licensed(action))
			return;
		Singleton s = Singleton.getInstance();
		List<String> days = new ArrayList<String>();
		for (String line : s.get_http_response(this, SCREENS_URL + "days.txt").split("\n"))
		{
			if (line.trim().length() > 0)
				days.add(line.trim());
		}
		if (days.size() == 0)
		{
			reply(action, "FAIL", "Could not reach the screener server. Please check your internet connection.");
			return;
		}
		offset = Math.max(offset, s.get_newest_offset());
		if (offset >= days.size())
		{
			s.m_days_offset = Math.max(days.size() - 1, s.get_newest_offset());
			reply(action, "FAIL", "End reached! There are no screens older than " + days.get(days.size() - 1) + ".");
			return;
		}
		String date = days.get(offset);
		String path = s.m_public_storage_dir + File.separator + date + ".scn";
		if ((force_refresh || !new File(path).isFile()) && !s.download_file(SCREENS_URL + date + ".scn", path).startsWith("OK"))
		{
			reply(action, "FAIL", "Failed to download the screens of " + date + ".");
			return;
		}
		if (m_cancelled)
			return;
		s.load_screen_file(path, this);
		s.m_days_offset = offset;
		reply(action, "DONE", "");
	}

	/**
	 * The screening day on show: the name of the screen file up to its first ".", as the screens
	 * read it.
	 */
	static String screen_date(Singleton s)
	{
		File file = new File(s.m_current_screen_data_path);
		return file.isFile() ? file.getName().split("\\.")[0] : "";
	}

	/**
	 * A screen's hits on the day on show, saved as <date>_<id>.scr (the path the screen view
	 * checks) and loaded into results_list. A file less than 4 hours old is reused unless
	 * force_refresh is set.
	 */
	void screen_results(int screen_id, boolean force_refresh)
	{
		final String action = "Take_Message8";
		reply(action, "CONNECTING", "");
		if (!licensed(action))
			return;
		Singleton s = Singleton.getInstance();
		String name = screen_date(s) + "_" + screen_id + ".scr";
		String path = s.m_public_storage_dir + File.separator + name;
		File file = new File(path);
		if ((force_refresh || !file.isFile() || System.currentTimeMillis() - file.lastModified() > (long) 1000 * 60 * 60 * 4)
				&& !s.download_file(SCREENS_URL + name, path).startsWith("OK"))
		{
			reply(action, "FAIL", "Failed to download the screen results. Please check your internet connection.");
			return;
		}
		if (m_cancelled)
			return;
		s.load_results_file(path, this);
		reply(action, "DONE", "");
	}

	/**
	 * The news-sentiment screens' request: the sentiment of the day on show, saved as <date>.sen
	 * (downloaded unless there already and force_refresh is not set) and loaded into
	 * sentiment_list; the screen sorts and picks from it.
	 */
	void daily_sentiment(String action, boolean force_refresh)
	{
		if (action == null)
			action = "Take_Message8";
		reply(action, "SENTIMENT", "Getting the daily news sentiment...");
		if (!licensed(action))
			return;
		Singleton s = Singleton.getInstance();
		String date = screen_date(s);
		String path = s.m_public_storage_dir + File.separator + date + ".sen";
		if ((force_refresh || !new File(path).isFile()) && !s.download_file(SENTIMENT_URL + date + ".csv", path).startsWith("OK"))
		{
			reply(action, "FAIL", "Failed to download the news sentiment of " + date + ".");
			return;
		}
		if (m_cancelled)
			return;
		s.load_sentiment_file(path, this);
		reply(action, "DONE_SENTIMENT", "");
	}

	/**
	 * A screener hit's chart image, "<date>_<id>_<SYMBOL>.png" with the symbol in its "--" form,
	 * saved under that name; the server names it with "." as the share links do.
	 */
	void get_chart(String name)
	{
		final String action = "Take_Message4";
		reply(action, "GET_CHART", getString(R.string.general_str_downloading_chart));
		Singleton s = Singleton.getInstance();
		if (!s.download_file(CHARTS_URL + name.replaceAll("--", "."), s.m_external_storage_dir + File.separator + name).startsWith("OK"))
		{
			reply(action, "FAIL", "Failed to download the chart. Please check your internet connection.");
			return;
		}
		reply(action, "DONE", "");
	}

	/** The actions of the screens that answer the check-in's prompts as well as its pay demands. */
	static final List<String> PROMPTED = Arrays.asList("Take_Message2", "Take_Message3", "Take_Message8");

	/**
	 * The licence check that the data requests pass. The status is the first word of check_in's
	 * answer: a disabled device is refused with FORCE_PAY (RENEW when a subscription lapsed), which
	 * every screen answers with its pay dialog. The check-in server's prompts go only to the screens
	 * that answer them: ASK_PAY, ASK_REVIEW and UPDATE let the request go on (the screen may stop it),
	 * FORCE_UPDATE ends it.
	 */
	boolean licensed(String action)
	{
		Singleton s = Singleton.getInstance();
		String status = s.check_in(this, "quote").split("\\|")[0];
		if (status.equals("FORCE_PAY") || status.equals("RENEW"))
		{
			reply(action, status, getString(s.m_renew ? R.string.general_str_renew_msg : R.string.general_str_disabled_please_buy));
			return false;
		}
		if (!PROMPTED.contains(action))
			return true;
		if (status.equals("ASK_PAY") || status.equals("ASK_REVIEW"))
			reply(action, status, getString(R.string.general_str_ask_pay_msg));
		else if (status.equals("UPDATE") || status.equals("FORCE_UPDATE"))
			reply(action, status, getString(R.string.general_str_ask_update_msg));
		return !status.equals("FORCE_UPDATE");
	}

	/**
	 * Tradier is asked with the user's token while it is valid, else with a sandbox token picked
	 * now from the downloaded list. True for the sandbox. A connection that the user started
	 * (m_tradier_access_token_pending_update) gets its token first.
	 */
	boolean use_tradier_sandbox()
	{
		Singleton s = Singleton.getInstance();
		s.update_tradier_access_token(this);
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
	boolean update_quote(final String symbol, boolean for_eod, boolean keep_new)
	{
		final Singleton s = Singleton.getInstance();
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
		if (!listed && !(ok && keep_new))
		{
			// the home screen's list adapter reads the list: it shrinks there, before the status
			on_main(new Runnable() {
				public void run()
				{
					if (s.findInList(symbol) >= 0)
						s.stock_info_list.remove(s.findInList(symbol));
				}
			});
		}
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
		// the cache keeps the market's own bars: Heikin-Ashi candles (display flag 4194304) are made
		// from them here, not read, written back and made again
		boolean heikin_ashi = Singleton.test_flag(Singleton.HEIKIN_ASHI_BAR_CHART) && !s.is_intraday_chart();
		if (heikin_ashi)
			Singleton.clear_flag(Singleton.HEIKIN_ASHI_BAR_CHART);
		String error = s.is_intraday_chart() ? load_intraday(symbol, s.m_duration_index) : load_eod(symbol, force_update);
		if (heikin_ashi)
		{
			Singleton.set_flag(Singleton.HEIKIN_ASHI_BAR_CHART);
			if (error == null)
				QDataContainer.s_price_list = QDataContainer.heikin_ashi_transform(QDataContainer.s_price_list);
		}
		if (m_cancelled)
			return;
		if (error != null)
		{
			reply(action, "FAIL", error, Singleton.test_flag(Singleton.OFFLINE_MODE));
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
	 * <m_external_storage_dir>/<internal symbol>.dat. It is downloaded in full (the data server's
	 * file of the same name) when forced, missing or more than 3 days old; the day's
	 * quote then patches the last bar. Offline (display flag 2) only the cache is read. Returns
	 * null, or the reason it failed.
	 */
	String load_eod(String symbol, boolean force_update)
	{
		Singleton s = Singleton.getInstance();
		File file = new File(s.m_external_storage_dir, s.get_internal_symbol(symbol) + ".dat");
		if (Singleton.test_flag(Singleton.OFFLINE_MODE))
		{
			if (!file.isFile())
				return "No stored data for " + symbol.toUpperCase() + " in Offline Mode!\nDo you want to switch to Online Mode? Be sure to have internet connection first!";
			QDataContainer.read_binary_data(file);
			return null;
		}
		boolean download = force_update || !file.isFile() || s.need_force_update(symbol.toUpperCase());
		if (download)
		{
			// the vendor's daily history comes in the cache file's own layout; for an unknown symbol
			// there is none, and the data on screen stays
			if (!s.download_file("https://www.chartdata.example/binary_data/" + file.getName(), file.getPath()).startsWith("OK"))
				return file.isFile() ? offline_offer(symbol) : "Could not get data for " + symbol.toUpperCase() + "! Please check the symbol and your internet connection.";
			s.update_force_update_map(symbol.toUpperCase(), System.currentTimeMillis());
		}
		QDataContainer.read_binary_data(file);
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
	 * sales: 1-minute bars for the 1-minute bar size (duration_index 0, as m_duration_index counts
	 * them), else 5-minute bars that the chart groups, over the days the settings give the bar
	 * size, up to the day of the last trade. Returns null, or the reason it failed.
	 */
	String load_intraday(String symbol, int duration_index)
	{
		Singleton s = Singleton.getInstance();
		if (Singleton.test_flag(Singleton.OFFLINE_MODE))
			return "Cannot update intraday chart in Offline Mode!\nDo you want to switch to Online Mode? Be sure to have internet connection first!";
		// 1min, 5min, 10min, 15min, 30min and 1 hour bars; the 15min chart takes the 10min days
		int[] days = {s.m_1_min_duration, s.m_5_min_duration, s.m_10_min_duration, s.m_10_min_duration, s.m_30_min_duration, s.m_1_hr_duration};
		int minutes = duration_index == 0 ? 1 : 5;
		update_quote(symbol, true, false);
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
		if (QDataContainer.s_day_time > 0)
			start.setTimeInMillis(QDataContainer.s_day_time);
		start.add(Calendar.DATE, 1 - days[duration_index]);
		String response = tradier_response("timesales?symbol=" + s.tradierify(symbol) + "&interval=" + minutes + "min&start="
				+ String.format(Locale.US, "%tF", start) + "%2000:00");
		QDataContainer.s_intraday_initialized = false;
		QDataContainer.parse_tradier_intraday_data(response, symbol, minutes * 60);
		if (!QDataContainer.s_intraday_initialized)
			return "Could not get intraday data for " + symbol.toUpperCase() + "!";
		return null;
	}

	/**
	 * The chart screen's "Generate Trendlines" (also sent by the chart itself after a daily chart
	 * without lines loads): the trendline engines run over the daily history on screen, their lines
	 * take the place of the lines generated before, and all are saved in the symbol's line file,
	 * which the next load of the chart reads.
	 */
	void generate_trendlines()
	{
		final String action = "Take_Message2";
		Singleton s = Singleton.getInstance();
		reply(action, "GENERATING_TRENDLINES", "Generating trendlines for " + s.m_current_symbol.toUpperCase() + "...");
		// the data loaded decides, not the timeframe list: the run that a daily chart's load
		// started still has the daily bars when the user has just picked an intraday timeframe
		// (its load comes next), and a FAIL here would stop the service and that load with it
		if (QDataContainer.s_intraday_list != null || !QDataContainer.s_eod_initialized)
		{
			reply(action, "FAIL", "Trendlines can only be generated on a daily chart!");
			return;
		}
		QDataContainer.s_working_list = QDataContainer.s_price_list;
		QLinesContainer.remove_generated_lines();
		QLinesContainer.generate_lines(QDataContainer.s_working_list.length - 1);
		QLinesContainer.save_file(this);
		reply(action, "DONE_TRENDLINES", "");
	}

	/**
	 * The chart screen's streaming (intraday charts only): on a thread of its own, so that the
	 * requests behind it go on, the symbol's IEX quote stream is polled every interval minutes (the
	 * chart's timer interval for its bar size). Each poll reads the stream's first quote event,
	 * "data: [{...}]", into m_streaming_response_str and sends STREAMING_UPDATED, until the chart
	 * raises m_streaming_cancelled or the service is stopped.
	 */
	void realtime_streaming(String symbol, final int interval)
	{
		final String action = "Take_Message2";
		final Singleton s = Singleton.getInstance();
		final String url = Singleton.server_url("https://cloud-sse.iexapis.com/stable/stocksUS?symbols=" + s.IEX_fy(symbol) + "&token=" + s.decode_string(Singleton.m_IEX_encoded_str1));
		new Thread(new Runnable() {
			public void run()
			{
				while (!s.m_streaming_cancelled && !m_cancelled)
				{
					String event = null;
					HttpURLConnection url_conn = null;
					try
					{
						url_conn = (HttpURLConnection) new URL(url).openConnection();
						s.m_streaming_url_conn = url_conn;
						BufferedReader reader = new BufferedReader(new InputStreamReader(url_conn.getInputStream(), "UTF-8"));
						for (String line; event == null && (line = reader.readLine()) != null; )
						{
							if (line.startsWith("data:") && line.indexOf('[') >= 0)
								event = line;
						}
					}
					catch (IOException e)
					{
						// no quote this time; the next poll tries again
					}
					finally
					{
						if (url_conn != null)
							url_conn.disconnect();
					}
					if (event != null && !s.m_streaming_cancelled)
					{
						s.m_streaming_response_str = event;
						reply(action, "STREAMING_UPDATED", "");
					}
					for (long waited = 0; waited < interval * 60000L && !s.m_streaming_cancelled && !m_cancelled; waited += 200)
						SystemClock.sleep(200);
				}
				reply(action, "DONE_STREAMING", "");
			}
		}, "realtime_streaming").start();
	}

	/**
	 * The home screen's bulk caching, for going offline: the EOD history of each portfolio symbol
	 * is cached as the chart caches it, downloaded again in full for the first s_bulk_limit symbols
	 * and for the rest patched with the day's quote (downloaded only when missing or old).
	 * stock_index is the symbol in work, which the progress bar shows; m_bulk_timestamp starts the
	 * two hours before the next run.
	 */
	void bulk_caching()
	{
		final String action = "Take_Message";
		Singleton s = Singleton.getInstance();
		s.m_bulk_timestamp = System.currentTimeMillis();
		s.stock_index = 0;
		reply(action, "BULK_CACHING", "Caching the charts of the portfolio...");
		if (!licensed(action))
			return;
		String failed = "";
		int count = s.stock_info_list.size();
		for (int i = 0; i < count && i < s.stock_info_list.size(); i++)
		{
			if (m_cancelled)
				return;
			String symbol = s.stock_info_list.get(i).m_symbol.toUpperCase();
			s.stock_index = i;
			reply(action, "IN_PROGRESS_BULK", "Caching " + symbol + " (" + (i + 1) + " of " + count + ")...");
			if (load_eod(symbol, i < Singleton.s_bulk_limit) != null)
				failed += " " + symbol;
		}
		// the chart loads its symbol afresh: the data here is the last symbol's
		QDataContainer.reset();
		reply(action, "DONE_BULK", failed.length() == 0 ? "All " + count + " charts are stored for offline use."
				: "Charts are stored for offline use, but none could be had for:" + failed);
	}

	/** Bars of the 1min, 5min, 10min, 15min, 30min and 1 hour sizes per bar that load_intraday loads. */
	static final int[] SCAN_BAR_RATIO = {1, 1, 2, 3, 6, 12};

	/**
	 * The home screen's intraday scan: for each entry of scan_map, the symbol's intraday bars of
	 * the entry's size (grouped from the newest bar, as the chart groups them) run through the TR/TD
	 * indicator of Indicator_Engine, and the entry's alert is set as the tiles show it: 1 (green)
	 * when its buy criterion is complete on the last bar, -1 (red) when its sell criterion is, else
	 * 0. Criteria 1 and 2 are the buy and sell reversal (setup count 9 or more), 3 and 4 the buy and
	 * sell exhaustion (countdown 13 or more). The alerts are saved with the scan list.
	 */
	void intraday_scan()
	{
		final String action = "Take_Message";
		Singleton s = Singleton.getInstance();
		reply(action, "SCAN_START", "Scanning " + s.scan_map.size() + " symbols...");
		if (!licensed(action))
			return;
		// the engine reads the indicator of its slot: slot 0 is TR/TD for the scan
		int indicator_index = Singleton.m_indicator_index[0];
		String indicator_params = Singleton.m_indicator_params[0];
		s.set_demark_indicator_x(0);
		String failed = "";
		for (Singleton.ScanInfo scan_info : new ArrayList<Singleton.ScanInfo>(s.scan_map.values()))
		{
			if (m_cancelled)
				break;
			reply(action, "SCAN_PROGRESS", "Scanning " + scan_info.m_symbol + "...");
			scan_info.m_alert = 0;
			if (load_intraday(scan_info.m_symbol, scan_info.m_tick_duration) != null)
			{
				failed += " " + scan_info.m_symbol;
				continue;
			}
			int ratio = SCAN_BAR_RATIO[scan_info.m_tick_duration];
			int last = QDataContainer.s_intraday_list.length - 1;
			int count = (last + ratio) / ratio;
			QDataContainer.s_compressed_list = new QBarData[count];
			for (int k = 0; k < count; k++)
			{
				int begin = Math.max(0, last - (k + 1) * ratio + 1);
				QDataContainer.s_compressed_list[count - 1 - k] = QDataContainer.get_compressed_bar_intraday(0, begin, last - k * ratio - begin + 1, last);
			}
			Indicator_Engine engine = new Indicator_Engine(0);
			for (int k = 0; k < count; k++)
				engine.scanRight(k, true);
			boolean[] complete = {false, engine.get_buy_setup_count() >= 9, engine.get_sell_setup_count() >= 9,
					engine.get_buy_countdown_count() >= 13, engine.get_sell_countdown_count() >= 13};
			if (scan_info.m_criteria > 0 && scan_info.m_criteria < complete.length && complete[scan_info.m_criteria])
				scan_info.m_alert = scan_info.m_criteria % 2 == 1 ? 1 : -1;
		}
		Singleton.m_indicator_index[0] = indicator_index;
		Singleton.m_indicator_params[0] = indicator_params;
		// the chart loads its symbol afresh: the data here is the last scanned symbol's
		QDataContainer.reset();
		if (m_cancelled)
			return;
		s.save_scan_file();
		if (failed.length() > 0)
			reply(action, "WARNING", "Could not get intraday data for:" + failed);
		reply(action, "DONE_SCAN", "");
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

	/**
	 * The reliability summary's request. load_irl_summary answers 2 when the file is less than a
	 * day old: for an update (force_refresh) that is "nothing new", a FAIL.
	 */
	void init_IRL_Summary(boolean force_refresh)
	{
		final String action = "Take_Message14";
		reply(action, "LOADING", "");
		int ret = Singleton.getInstance().load_irl_summary(force_refresh);
		reply(action, (force_refresh && ret == 2) ? "FAIL" : "DONE", "");
	}

	/**
	 * Asks the maker's licence server, the check-in server, for op. Its reply is
	 * "STATUS|...|activated_flags|..." as handle_checkin reads it: a "SUCCESS" reply is handed to
	 * handle_checkin, which takes the licence state from it. Returns the reply, "" when there is none.
	 */
	String licence_server(String op, String params)
	{
		Singleton s = Singleton.getInstance();
		String response_str = s.get_http_response(null, "http://www.charts-vendor.example/get_data.php?ver=" + s.m_license_type + "&did=android|" + s.m_android_id + "&op=" + op + params).trim();
		if (response_str.startsWith("SUCCESS"))
		{
			s.handle_checkin(response_str, this, op);
		}
		return response_str;
	}

	/**
	 * The status a refusal gets on the payment screen: the server's own word where the screen knows
	 * it, else fail_status.
	 */
	static String refusal(String response_str, String fail_status)
	{
		String word = response_str.split("\\|")[0];
		if (word.equals("EXCEED") || word.equals("EXPIRED") || word.equals("DISABLED"))
			return word;
		return fail_status;
	}

	/**
	 * A licence key typed on the payment screen. Each refused key uses up one of m_num_attempts;
	 * the last one starts the two-hour lock-out that PaymentMenuActivity reads from
	 * m_last_attempt_timestamp.
	 */
	void validate_license(String key)
	{
		final String action = "Take_Message9";
		Singleton s = Singleton.getInstance();
		reply(action, "VERIFYING_KEY", "Verifying license key...");
		String response_str = licence_server("validate_license", "&key=" + Uri.encode(key.trim()));
		if (response_str.startsWith("SUCCESS"))
		{
			s.m_num_attempts = 4;
			s.saveCache();
			reply(action, "DONE", "License key is valid. The program is activated.");
			return;
		}
		s.m_num_attempts--;
		if (s.m_num_attempts <= 0)
		{
			s.m_num_attempts = 4;
			s.m_last_attempt_timestamp = System.currentTimeMillis();
		}
		s.saveCache();
		reply(action, refusal(response_str, "FAIL"), "Invalid license key!");
	}

	/** Retrieves this device's licence key from the licence server. */
	void show_license()
	{
		final String action = "Take_Message9";
		reply(action, "RETRIEVING_KEY", "Retrieving license key...");
		String response_str = licence_server("show_license", "");
		if (response_str.startsWith("SUCCESS"))
		{
			Singleton.getInstance().saveCache();
			reply(action, "DONE", response_str.substring(response_str.indexOf('|') + 1));
			return;
		}
		reply(action, refusal(response_str, "FAIL"), "No license key found for this device!");
	}

	/** Links the Google Play subscription of m_price_list's price_index with the licence server. */
	void sync_google_subscription(int price_index)
	{
		final String action = "Take_Message9";
		Singleton s = Singleton.getInstance();
		reply(action, "SYNCING_PELRALIA", "Syncing subscription...");
		String response_str = "";
		if (price_index >= 0 && price_index < s.m_price_list.size())
		{
			Singleton.PriceInfo price_info = s.m_price_list.get(price_index);
			response_str = licence_server("sync_google_subscription", "&a=" + price_info.m_package_flag + "&sku=" + price_info.m_sku_monthly);
		}
		if (response_str.startsWith("SUCCESS"))
		{
			s.saveCache();
			reply(action, "SYNC_DONE", "Subscription synced.");
			return;
		}
		reply(action, "SYNC_FAILED", "The subscription could not be synced!");
	}
}
