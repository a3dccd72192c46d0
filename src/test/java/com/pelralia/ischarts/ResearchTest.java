package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Symbol search, news, fundamentals, options and the ready-made portfolios. */
@RunWith(RobolectricTestRunner.class)
public class ResearchTest {

	/** From the start to the home screen, with these symbols in the portfolio. */
	static LookupActivity home(Host host, String... symbols) {
		host.start().findViewById(R.id.done_button).performClick();
		LookupActivity home = host.runUntil(LookupActivity.class);
		for (String symbol : symbols) Singleton.getInstance().add_new_info(symbol, "");
		return home;
	}

	/** A long press on the symbol's row, then the context menu's item. */
	static void pick(LookupActivity home, String symbol, int item) {
		List<Singleton.StockInfo> list = Singleton.getInstance().stock_info_list;
		int position = 0;
		while (!list.get(position).m_symbol.equalsIgnoreCase(symbol)) position++;
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		home.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	static String text(View v) {
		List<String> out = new ArrayList<>();
		Host.texts(v, out);
		return String.join(" | ", out);
	}

	static String row(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list));
	}

	static String latest_message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** "Samples" fills the empty portfolio with the trending US symbols followed 1000 times or more. */
	@Test
	public void samplesFillTheEmptyPortfolio() {
		Host host = new Host(null);
		home(host);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Singleton s = Singleton.getInstance();
		host.runUntil(() -> !s.stock_info_list.isEmpty());
		List<String> symbols = new ArrayList<>();
		for (Singleton.StockInfo info : s.stock_info_list) symbols.add(info.m_symbol);
		assertEquals(List.of("KO", "MSFT", "AAPL"), symbols);
	}

	/** A company name lists its symbols, and a tap hands one to the home screen; an empty search is refused. */
	@Test
	public void searchFindsSymbolsByNameAndAddsOne() {
		Host host = new Host(null);
		LookupActivity home = home(host);
		home.findViewById(R.id.search_button).performClick();
		SearchActivity search = host.runUntil(SearchActivity.class);
		View go = search.findViewById(R.id.symbol_search_button);
		go.performClick();
		assertEquals("You entered an empty search string!", latest_message());
		((TextView) search.findViewById(R.id.symbol_search_field)).setText("micro");
		go.performClick();
		host.runUntil(go::isEnabled);
		ListView list = search.findViewById(R.id.listView_Symbol_Search);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("MSFT | Microsoft Corporation | Equity | NASDAQ", row(list, 0));
		list.performItemClick(null, 0, 0);
		host.runUntil(LookupActivity.class);
		assertEquals("MSFT", ((TextView) home.findViewById(R.id.stock_symbol)).getText().toString());
	}

	/** Currency results become FOREX pairs; a name found nowhere ends the search with a warning. */
	@Test
	public void searchMakesForexPairsAndWarnsWhenNothingIsFound() {
		Host host = new Host(null);
		home(host).findViewById(R.id.search_button).performClick();
		SearchActivity search = host.runUntil(SearchActivity.class);
		View go = search.findViewById(R.id.symbol_search_button);
		ListView list = search.findViewById(R.id.listView_Symbol_Search);
		((TextView) search.findViewById(R.id.symbol_search_field)).setText("usd");
		go.performClick();
		host.runUntil(go::isEnabled);
		assertEquals("EURUSD | EUR/USD | Currency | FOREX", row(list, 0));
		assertEquals("USDJPY | USD/JPY | Currency | FOREX", row(list, 1));
		((TextView) search.findViewById(R.id.symbol_search_field)).setText("zzyzx");
		go.performClick();
		host.runUntil(go::isEnabled);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("No symbol found for zzyzx!", ShadowToast.getTextOfLatestToast());
	}

	/** A symbol's fundamentals fill the list (fields without a value left out); a symbol without data ends in "Stopped!" over an empty list. */
	@Test
	public void fundamentalsFillTheListOrStop() {
		Host host = new Host(null);
		LookupActivity home = home(host, "aapl", "eurusd");
		pick(home, "aapl", 1);
		FundamentalsActivity fundamentals = host.runUntil(FundamentalsActivity.class);
		ListView list = fundamentals.findViewById(R.id.fundamentalsDataList);
		host.runUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("Average Volume | 52.4M", row(list, 0));
		assertEquals("Short Ratio | 1.05", row(list, 11));
		fundamentals.finish();
		host.runUntil(LookupActivity.class);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		pick(home, "eurusd", 1);
		host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals("Stopped!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("No fundamentals data for EURUSD!", latest_message());
		// the figures of the symbol before are not left behind it
		ListView failed = ((FundamentalsActivity) host.top()).findViewById(R.id.fundamentalsDataList);
		host.settle();
		assertEquals(0, failed.getChildCount());
	}

	/** A symbol's news screen lists its headlines; a refresh replaces the rows rather than adding to them. */
	@Test
	public void newsListsHeadlinesAndRefreshReplacesThem() {
		Host host = new Host(null);
		pick(home(host, "aapl"), "aapl", 2);
		DetailsActivity details = host.runUntil(DetailsActivity.class);
		LinearLayout rows = details.findViewById(R.id.news_list_section);
		View refresh = details.findViewById(R.id.refresh_news_button);
		host.runUntil(() -> refresh.getVisibility() == View.VISIBLE);
		assertEquals(2, rows.getChildCount());
		assertTrue(text(rows.getChildAt(0)).startsWith("Apple supplier orders rise ahead of launch"));
		refresh.performClick();
		host.runUntil(() -> refresh.getVisibility() == View.VISIBLE);
		assertEquals(2, rows.getChildCount());
	}

	/** Chinese symbols read Sina's news in GBK; a symbol without news ends with an empty list and no spinner. */
	@Test
	public void chineseNewsComeFromSinaAndNoNewsEndsTheSpinner() {
		Host host = new Host(null);
		LookupActivity home = home(host, "ko", "600519.ss");
		pick(home, "600519.ss", 2);
		DetailsActivity details = host.runUntil(DetailsActivity.class);
		LinearLayout rows = details.findViewById(R.id.news_list_section);
		host.runUntil(() -> details.findViewById(R.id.refresh_news_button).getVisibility() == View.VISIBLE);
		assertEquals(2, rows.getChildCount());
		assertTrue(text(rows.getChildAt(0)).startsWith("贵州茅台发布年度经营数据"));
		details.finish();
		host.runUntil(LookupActivity.class);
		pick(home, "ko", 2);
		View none = host.runUntil(() -> host.top() != details && host.top() instanceof DetailsActivity
				&& host.top().findViewById(R.id.refresh_news_button).getVisibility() == View.VISIBLE).findViewById(R.id.news_list_section);
		assertEquals(0, ((LinearLayout) none).getChildCount());
	}

	/** "Option chains" lists a US stock's expiry dates; an option or a non-US symbol is refused and not counted; the free opens run out. */
	@Test
	public void optionExpirationsForUsStocksOnly() {
		Host host = new Host(null);
		LookupActivity home = home(host, "aapl", "sbin.ns", "AAPL240119C00190000");
		Singleton s = Singleton.getInstance();
		pick(home, "AAPL240119C00190000", 7);
		assertEquals("AAPL240119C00190000 is already an option!", latest_message());
		pick(home, "sbin.ns", 7);
		assertEquals("Only US stocks are supported!", latest_message());
		pick(home, "aapl", 7);
		OptionExpirationsActivity expirations = host.runUntil(OptionExpirationsActivity.class);
		ListView list = expirations.findViewById(R.id.optionExpirationList);
		host.runUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(List.of("2024-01-19", "2024-02-16"), s.option_expiration_dates);
		assertEquals("Expirations for AAPL", ((TextView) expirations.findViewById(R.id.expirations_label)).getText().toString());
		assertEquals(1, s.m_options_usage_count);
		expirations.finish();
		host.runUntil(LookupActivity.class);
		s.m_options_usage_count = 4;
		pick(home, "aapl", 7);
		assertEquals("Requires Tradier Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** A tapped date opens its chain sorted by strike, the call before the put; a contract never traded shows a last of 0. */
	@Test
	public void optionChainOfADateSortedByStrike() {
		Host host = new Host(null);
		LookupActivity home = home(host, "aapl");
		pick(home, "aapl", 7);
		OptionExpirationsActivity expirations = host.runUntil(OptionExpirationsActivity.class);
		ListView dates = expirations.findViewById(R.id.optionExpirationList);
		host.runUntil(() -> dates.getAdapter().getCount() > 0);
		Singleton s = Singleton.getInstance();
		for (int d = 0; d < 2; d++) {
			String contract = d == 0 ? "AAPL2401" : "AAPL2402";
			dates.performItemClick(null, d, d);
			OptionChainsActivity chains = host.runUntil(OptionChainsActivity.class);
			ListView list = chains.findViewById(R.id.optionChainsList);
			host.runUntil(() -> list.getAdapter().getCount() > 0 && s.options_list.get(0).m_symbol.startsWith(contract));
			List<String> rows = new ArrayList<>();
			for (Singleton.OptionInfo o : s.options_list) rows.add(o.m_symbol + " " + o.m_last);
			if (d == 0) {
				assertEquals("Option chains for AAPL exp:2024-01-19", ((TextView) chains.findViewById(R.id.option_chains_label)).getText().toString());
				assertEquals(List.of("AAPL240119C00185000 7.05", "AAPL240119P00185000 0.62", "AAPL240119C00190000 3.4", "AAPL240119P00190000 2.15"), rows);
				assertTrue(row(list, 0).startsWith("CALL"));
			} else {
				assertEquals(List.of("AAPL240216C00200000 0.0", "AAPL240216P00200000 10.4"), rows);
			}
			chains.finish();
			host.runUntil(OptionExpirationsActivity.class);
		}
	}
}
