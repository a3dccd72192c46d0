package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.DataServer;

/** Trading through Tradier's web pages: stocks from the home screen, option contracts from the option chain. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();
	static final String ORDER = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=";

	/**
	 * Without a token Buy asks to connect (Yes opens the OAuth page with the device id), and the
	 * next refresh gets the token; with it Buy/Sell open the order page for 100 shares; a non-US
	 * symbol is refused.
	 */
	@Test
	public void tradeStock() throws IOException {
		Queue<String> requests = DataServer.shared().requests;
		List<String> statuses = Steps.statuses("Take_Message");
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		host.runUntil(() -> statuses.contains("WARNING1"));  // the portfolio's quotes (some symbols have no data)
		GridView tiles = (GridView) home.findViewById(R.id.gridView1);
		Steps.context(host, tiles, 0, "Buy");
		Steps.press(host, Steps.dialog("Requires Tradier Connection"), AlertDialog.BUTTON_POSITIVE);
		Uri oauth = Steps.left(host).getData();
		assertEquals("api.tradier.com", oauth.getHost());
		assertEquals("/v1/oauth/authorize", oauth.getPath());
		assertEquals("5f1c2a9e7b3d4c60", oauth.getQueryParameter("state"));
		assertTrue(Singleton.m_tradier_access_token_pending_update);
		// back from the sign-in, the refresh fetches the access token and quotes with it
		statuses.clear();
		requests.clear();
		home.findViewById(R.id.refreshButton).performClick();
		host.runUntil(() -> statuses.contains("WARNING1"));
		assertFalse(Singleton.m_tradier_access_token_pending_update);
		assertTrue(s.has_valid_tradier_access_token(null));
		assertTrue(requests.contains("www.quote-backend.example/get_tradier_auth_code.php?state=5f1c2a9e7b3d4c60"));
		assertTrue(requests.stream().anyMatch(r -> r.startsWith("api.tradier.com/v1/markets/quotes?symbols=AAPL")));
		shadowOf(home).clickMenuItem(R.id.connect_tradier_menuitem);
		Steps.dialog("Connected!").cancel();
		Steps.context(host, tiles, 0, "Buy");
		assertEquals(ORDER + "AAPL&quantity=100&side=buy&type=market&duration=day", Steps.left(host).getDataString());
		Steps.context(host, tiles, 1, "Sell");
		assertEquals(ORDER + "MSFT&quantity=100&side=sell&type=market&duration=day", Steps.left(host).getDataString());
		Steps.open(host, home, "Sample_Forex.ptf");
		Steps.context(host, tiles, 0, "Buy");
		assertEquals("Only US stocks are supported!", shadowOf(Steps.dialog("Invalid symbol")).getMessage().toString());
		assertTrue(host.external.isEmpty());
	}

	/** A contract of the option chain is bought or sold on the order page (10 contracts) or added to the portfolio. */
	@Test
	public void tradeOption() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		Steps.context(host, (GridView) home.findViewById(R.id.gridView1), 0, "Option chains");
		OptionExpirationsActivity dates = host.runUntil(OptionExpirationsActivity.class);
		// the expiration dates and the chain as the service's replies fill them
		ListView list = (ListView) dates.findViewById(R.id.optionExpirationList);
		host.runUntil(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 1, 1);
		OptionChainsActivity chain = host.runUntil(OptionChainsActivity.class);
		ListView rows = (ListView) chain.findViewById(R.id.optionChainsList);
		host.runUntil(() -> rows.getAdapter().getCount() > 0 && s.options_list.get(0).m_symbol.startsWith("AAPL2402"));
		rows.performItemClick(null, 0, 0);
		Steps.press(host, Steps.dialog("Please choose!"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ORDER + "AAPL240216C00200000&quantity=10&side=buy&type=market&duration=day", Steps.left(host).getDataString());
		Steps.context(host, rows, 1, "Sell");
		assertEquals(ORDER + "AAPL240216P00200000&quantity=10&side=sell&type=market&duration=day", Steps.left(host).getDataString());
		rows.performItemClick(null, 0, 0);
		Steps.press(host, Steps.dialog("Please choose!"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("AAPL240216C00200000 added to portfolio!", ShadowToast.getTextOfLatestToast());
		Steps.back(host, Steps.back(host, chain));
		host.runUntil(LookupActivity.class);
		assertEquals("AAPL240216C00200000", s.stock_info_list.get(0).m_symbol);
	}
}
