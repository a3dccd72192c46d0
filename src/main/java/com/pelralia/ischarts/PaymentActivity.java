/*
 * Looks up the package index passed by PaymentMenuActivity and closes at once when it is missing
 * or out of range. Otherwise it lists the package's durations with prices from m_stripe_prices or
 * m_prices, as use_stripe chooses. The buy button starts the billing helper's purchase flow for
 * the package's monthly SKU, and a failed flow shows an alert. Statuses on Take_Message6 are
 * received only between onResume and onPause; update_progress turns them into a spinner or a
 * closing alert.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelralia.googlebilling.util.IabHelper;
import com.pelralia.googlebilling.util.IabResult;
import com.pelralia.googlebilling.util.Purchase;

/**
 * Shows the package chosen on PaymentMenuActivity ("package_index" into Singleton.m_price_list)
 * with its durations and prices, and hands the purchase to the in-app billing helper. Nothing here
 * changes the licence state: that comes only from the service's licence replies.
 */
public class PaymentActivity extends Activity {

	private MessageReceiver messageReceiver = new MessageReceiver(this);
	private ProgressDialog progress_dialog = null;
	IabHelper mHelper = null;
	Singleton.PriceInfo m_price_info = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		Singleton s = Singleton.getInstance();
		// The cache is loaded first so that m_price_list is filled before the index is checked
		// against it.
		s.loadCache(this);
		// A missing extra gives -1, which the range check rejects along with any index past the
		// end of the list.
		int index = getIntent().getIntExtra("package_index", -1);
		if (index < 0 || index >= s.m_price_list.size())
		{
			finish();
			return;
		}
		m_price_info = s.m_price_list.get(index);

		float[] prices = s.use_stripe() ? m_price_info.m_stripe_prices : m_price_info.m_prices;
		String info = m_price_info.m_description + "\n";
		// The loop stops at the shorter array: with three durations and two prices, only the first
		// two durations are listed.
		for (int i = 0; i < m_price_info.m_duration_extensions.length && i < prices.length; i++)
		{
			info += "\n" + m_price_info.m_duration_extensions[i] + " month(s): $" + s.DF2.format(prices[i]);
		}
		((TextView) findViewById(R.id.payment_title_label)).setText(m_price_info.m_package_name);
		((TextView) findViewById(R.id.info_label)).setText(info);

		mHelper = new IabHelper(this, getResources().getString(R.string.google_IAB_id));
		findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				mHelper.launchPurchaseFlow(PaymentActivity.this, m_price_info.m_sku_monthly, 10001, mPurchaseFinishedListener);
			}
		});
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// mHelper is null after onDestroy, so a result arriving later is dropped.
			if (mHelper == null) return;
			if (result.isFailure())
			{
				alert(getResources().getString(R.string.general_str_payment_failed), result.toString());
			}
		}
	};

	/**
	 * Service statuses on "Take_Message6", spelled as PaymentMenuActivity spells them.
	 */
	public void update_progress(String status, String message)
	{
		if ("PROCESS_PAYMENT".equals(status) || "RETRIEVING_KEY".equals(status) || "VERIFYING_KEY".equals(status))
		{
			progress_dialog = new ProgressDialog(this);
			progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress_dialog.setTitle(getResources().getString(R.string.general_str_retrieving_license_key));
			progress_dialog.setMessage(message);
			progress_dialog.setCanceledOnTouchOutside(false);
			progress_dialog.show();
			return;
		}
		// Any status that is not a progress status dismisses the spinner first; statuses not named
		// below do nothing more.
		if (progress_dialog != null)
			progress_dialog.dismiss();
		if ("DONE".equals(status))
		{
			alert(getResources().getString(R.string.general_str_license_key), message);
		}
		else if ("FAIL".equals(status) || "EXCEED".equals(status) || "EXPIRED".equals(status) || "DISABLED".equals(status))
		{
			// Refusals also end the service, so its worker runs no further requests.
			stopService(new Intent(this, calculateService.class));
			alert(getResources().getString(R.string.general_str_payment_failed), message);
		}
	}

	void alert(String title, String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(title);
		bld.setMessage(message);
		bld.setNeutralButton(getResources().getString(R.string.button_str_ok), null);
		bld.create().show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("Take_Message6");
		registerReceiver(messageReceiver, ifilter);
	}

	@Override
	protected void onPause()
	{
		// Unregistering here pairs with the registration in onResume, so the receiver is
		// registered once for each time the screen is in the foreground.
		unregisterReceiver(messageReceiver);
		Singleton.getInstance().saveCache();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// mHelper stays null when onCreate finished early, so this check also covers that case.
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
	}
}
