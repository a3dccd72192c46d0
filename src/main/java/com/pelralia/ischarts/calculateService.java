package com.pelralia.ischarts;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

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
