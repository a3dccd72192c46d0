/*
 * Robolectric tests that open Set Alert from the home screen's context menu, fill it in, confirm
 * its dialogs and then check the shared Singleton's stock list and the files that were written.
 * Each test starts from Steps.home with the sample portfolio; set_alert and prices are the steps
 * reused within a test. The Singleton carries values across screens, so each check reads it only
 * after the host has run back to LookupActivity.
 */
package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Set Alert (SetAlertActivity): price alerts and the intraday scan alert. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
	/**
	 * AppStart passes System.out here to print each screen; these tests pass null.
	 */
	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();

	SetAlertActivity set_alert(LookupActivity home) {
		// Item 0 of the grid is the first portfolio symbol, AAPL as the "Alert set" message shows.
		Steps.context(host, (GridView) home.findViewById(R.id.gridView1), 0, "Set Alert");
		return host.runUntil(SetAlertActivity.class);
	}

	/**
	 * An empty string leaves that price unset, as the second half of priceAlert relies on.
	 */
	void prices(SetAlertActivity alert, String high, String low) {
		((EditText) alert.findViewById(R.id.high_price_field)).setText(high);
		((EditText) alert.findViewById(R.id.low_price_field)).setText(low);
		alert.findViewById(R.id.done_button).performClick();
	}

	/** The high and low prices go to the symbol and, on leaving, to the portfolio file; prices that aren't numbers are refused. */
	@Test
	public void priceAlert() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		SetAlertActivity alert = set_alert(home);
		prices(alert, "high", "");
		// "high" is not a number, so the screen refuses it and, once the dialog is dismissed,
		// stays on top.
		Steps.press(host, Steps.dialog("Invalid input"), AlertDialog.BUTTON_POSITIVE);
		assertSame(alert, host.top());
		prices(alert, "250", "150.5");
		AlertDialog done = Steps.dialog("Alert set");
		assertEquals("Alert set for AAPL!", shadowOf(done).getMessage().toString());
		Steps.press(host, done, AlertDialog.BUTTON_POSITIVE);
		host.runUntil(LookupActivity.class);
		assertEquals(250, s.stock_info_list.get(0).m_alert_high_price, 0);
		assertEquals(150.5, s.stock_info_list.get(0).m_alert_low_price, 0);
		// The AAPL line holds ||-separated fields, with the low 150.5 written before the high
		// 250.0; (?s).* lets the other symbols' lines follow.
		assertTrue(Steps.read("Sample_US_Stocks.ptf").matches("aapl\\|\\|[-0-9.E]+\\|\\|[-0-9.E]+\\|\\|150\\.5\\|\\|250\\.0\\|\\|[0-9]+\n(?s).*"));
		// reopened, the high price cleared and a new low entered: the high price stays
		prices(set_alert(home), "", "160");
		Steps.press(host, Steps.dialog("Alert set"), AlertDialog.BUTTON_POSITIVE);
		host.runUntil(LookupActivity.class);
		assertEquals(250, s.stock_info_list.get(0).m_alert_high_price, 0);
		assertEquals(160, s.stock_info_list.get(0).m_alert_low_price, 0);
	}

	/** The scan alert needs the TD package (a trial user gets the subscribe link); with it the criterion and bar are saved, and "None" deletes the entry. */
	@Test
	public void scanAlert() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		SetAlertActivity alert = set_alert(home);
		assertFalse(alert.findViewById(R.id.scan_criteria_combo).isEnabled());
		alert.findViewById(R.id.alert_subscribe_button).performClick();
		Steps.back(host, host.runUntil(PaymentMenuActivity.class));
		alert.findViewById(R.id.cancel_button).performClick();
		host.runUntil(LookupActivity.class);
		// 36 is full (4) plus TR/TD (32), the package bits listed in ChartTest; it is saved so the
		// reopened screen reads it.
		s.m_activated_flags = 36;
		s.saveCache();
		alert = set_alert(home);
		assertEquals(View.GONE, alert.findViewById(R.id.alert_subscribe_button).getVisibility());
		((Spinner) alert.findViewById(R.id.scan_criteria_combo)).setSelection(1);
		((Spinner) alert.findViewById(R.id.scan_duration_combo)).setSelection(2);
		alert.findViewById(R.id.done_button).performClick();
		Steps.press(host, Steps.dialog("Alert set"), AlertDialog.BUTTON_POSITIVE);
		host.runUntil(LookupActivity.class);
		// The duration choice 2 comes before the criterion choice 1 in the saved line.
		assertEquals("AAPL||2||1||0||0||0||0\n", Steps.read("scan_list.dat"));
		alert = set_alert(home);
		Spinner criteria = (Spinner) alert.findViewById(R.id.scan_criteria_combo);
		assertEquals(1, criteria.getSelectedItemPosition());
		criteria.setSelection(0);
		alert.findViewById(R.id.done_button).performClick();
		Steps.press(host, Steps.dialog("Alert set"), AlertDialog.BUTTON_POSITIVE);
		host.runUntil(LookupActivity.class);
		// Criterion 0 removes the symbol's entry, leaving the file empty.
		assertEquals("", Steps.read("scan_list.dat"));
	}
}
