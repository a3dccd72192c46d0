package com.pelralia.ischarts;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
	}

	/**
	 * Broadcasts a status on the given action; a cancelled request sends nothing.
	 */
	void reply(String action, String status, String message)
	{
		if (m_cancelled)
			return;
		Intent i = new Intent(action);
		i.setPackage(getPackageName());
		i.putExtra("status", status);
		i.putExtra("message", message == null ? "" : message);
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
	 * The screener menu's request: the screens of the day at the given offset (0 = the newest day;
	 * a version that is not full sees nothing newer than get_newest_offset()). The day's file,
	 * <date>.scn, is downloaded unless it is there already and force_refresh is not set. The
	 * offset served is kept in m_days_offset, so that the menu's older/newer buttons step from it.
	 */
	void screen(int offset, boolean force_refresh)
	{
		final String action = "Take_Message3";
		reply(action, "CONNECTING", "");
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
}
