package com.pelralia.ischarts;

import android.app.Service;
import android.content.Intent;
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
}
