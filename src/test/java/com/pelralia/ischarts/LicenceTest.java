package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelralia.googlebilling.util.PaidHelper;

import java.io.IOException;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.DataServer;

/**
 * The licence and payment screens against the licence server, which always refuses, and the billing
 * stand-in, which owns nothing: each ends in its refusal and the trial state stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	Host host = new Host(null);
	Singleton s = Singleton.getInstance();

	/** From the start to the payment screen, as the home screen's menu opens it. */
	PaymentMenuActivity payment_menu() {
		host.start().findViewById(R.id.done_button).performClick();
		LookupActivity home = host.runUntil(LookupActivity.class);
		shadowOf(home).clickMenuItem(R.id.activate_license_menuitem);
		return host.runUntil(PaymentMenuActivity.class);
	}

	AlertDialog dialog = null;

	String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** Waits for a showing alert with the given title. */
	void alert(String title) {
		host.runUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof AlertDialog && title.equals(shadowOf((AlertDialog) d).getTitle().toString()))
					dialog = (AlertDialog) d;
			return dialog != null;
		});
	}

	void ok() {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog = null;
		host.step();
	}

	/** A refused key is counted; an empty field is caught first; the fourth refusal locks entry for two hours. */
	@Test
	public void refusedKeysLockEntryOut() {
		PaymentMenuActivity pm = payment_menu();
		pm.findViewById(R.id.validate_key).performClick();
		alert("Licence not entered!");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		ok();

		((EditText) pm.findViewById(R.id.licence_key_field)).setText("ABCD-1234-EFGH");
		for (int attempt = 1; attempt <= 4; attempt++) {
			pm.findViewById(R.id.validate_key).performClick();
			alert(RuntimeEnvironment.getApplication().getString(R.string.general_str_not_activated));
			assertEquals("Invalid license key!", shadowOf(dialog).getMessage().toString());
			ok();
		}
		assertEquals(2, s.m_activated_flags);
		assertTrue(System.currentTimeMillis() - s.m_last_attempt_timestamp < 60000);

		pm.findViewById(R.id.validate_key).performClick();
		assertEquals("Locked out!", title());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
	}

	/** Retrieving a lost key from the licence server ends in its refusal, as the check-in at start-up did. */
	@Test
	public void retrieveKeyIsRefused() {
		PaymentMenuActivity pm = payment_menu();
		assertTrue(s.m_last_checkin_timestamp > 0);
		assertEquals(false, s.m_pending_checkin);
		pm.findViewById(R.id.retrieve_key).performClick();
		alert(RuntimeEnvironment.getApplication().getString(R.string.general_str_not_activated));
		assertEquals(2, s.m_activated_flags);
	}

	/** With nothing owned there is nothing to sync; an owned subscription is refused by the licence server. */
	@Test
	public void syncOwnsNothingOrIsRefused() {
		PaymentMenuActivity pm = payment_menu();
		pm.findViewById(R.id.sync_google).performClick();
		alert("Not subscribed!");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		pm.mHelper = new PaidHelper(pm, s.m_price_list.get(1).m_sku_yearly);
		pm.findViewById(R.id.sync_google).performClick();
		alert("Sync. Failed!");
		assertEquals(2, s.m_activated_flags);
	}

	/** A package row opens its payment screen, and the purchase ends unpaid. */
	@Test
	public void choosingAPackageEndsUnpaid() {
		PaymentMenuActivity pm = payment_menu();
		TableLayout table = pm.findViewById(R.id.payment_menu_table);
		table.getChildAt(2).performClick();   // row 0 is the header
		PaymentActivity pay = host.runUntil(PaymentActivity.class);
		assertEquals(s.m_price_list.get(1).m_package_name, ((TextView) pay.findViewById(R.id.payment_title_label)).getText().toString());
		pay.findViewById(R.id.buy_button).performClick();
		alert(RuntimeEnvironment.getApplication().getString(R.string.general_str_payment_failed));
		assertEquals(2, s.m_activated_flags);
	}

	/** Past the usage limit the next start disables the app, and the home screen leads to payment. */
	@Test
	public void disabledAppLeadsToPayment() {
		host.start().findViewById(R.id.done_button).performClick();
		host.runUntil(LookupActivity.class);
		s.m_usage_count = s.m_usage_limit_disable;
		s.saveCache();
		host.start();   // the user starts the app again
		alert("Disabled!");
		assertEquals(0, s.m_activated_flags);
		ok();
		host.runUntil(PaymentMenuActivity.class);
	}

	/**
	 * A disabled device gets no screens and no search results: the screener menu and the
	 * search answer the service's refusal with "Please Pay", and nothing is fetched.
	 */
	@Test
	public void disabledDeviceIsAskedToPayForScreensAndSearch() throws IOException {
		host.start().findViewById(R.id.done_button).performClick();
		LookupActivity home = host.runUntil(LookupActivity.class);
		s.m_activated_flags = 0;
		s.saveCache();
		Queue<String> requests = DataServer.shared().requests;
		requests.clear();
		String please_pay = home.getString(R.string.button_str_please_pay), disabled = home.getString(R.string.general_str_disabled_please_buy);
		home.findViewById(R.id.screener_button).performClick();
		ScreenerMenuActivity menu = host.runUntil(ScreenerMenuActivity.class);
		alert(please_pay);
		assertEquals(disabled, shadowOf(dialog).getMessage().toString());
		dialog = null;
		menu.finish();
		host.runUntil(LookupActivity.class);
		home.findViewById(R.id.search_button).performClick();
		SearchActivity search = host.runUntil(SearchActivity.class);
		((TextView) search.findViewById(R.id.symbol_search_field)).setText("micro");
		search.findViewById(R.id.symbol_search_button).performClick();
		alert(please_pay);
		assertEquals(disabled, shadowOf(dialog).getMessage().toString());
		assertEquals(0, s.search_result_list.size());
		assertTrue(requests.toString(), requests.stream().noneMatch(r -> r.startsWith("www.stockscreens.example") || r.startsWith("s.yimg.com")));
	}

	/** The activation help screen shows its text and reports an invalid key. */
	@Test
	public void activationHelpShowsTextAndRefusal() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivateLicense.class);
		intent.putExtra("info_text", "Send your device id to activate.");
		ActivateLicense al = org.robolectric.Robolectric.buildActivity(ActivateLicense.class, intent).setup().get();
		assertEquals("Send your device id to activate.", ((TextView) al.findViewById(R.id.info_text)).getText().toString());
		Intent status = new Intent("Take_Message5").putExtra("status", "INVALID").putExtra("message", "Invalid license key!");
		RuntimeEnvironment.getApplication().sendBroadcast(status);
		host.step();
		assertEquals("Stopped!", title());
	}
}
