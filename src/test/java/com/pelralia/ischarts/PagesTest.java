package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pages that show text and links: a news article, About, About Trendlines, About DeMark, and the support mail links. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();

	/** Taps a link and returns the Intent that left the app. */
	Intent tap(Activity screen, int link) {
		screen.findViewById(link).performClick();
		host.step();
		return Steps.left(host);
	}

	/** Fills the news list as the service's reply does (through the app's RSS parser) and reports it done. */
	LinearLayout news(DetailsActivity details) {
		return news(details, "<item><title>Apple opens a new campus</title><link>https://news.example/aapl/campus</link><description>Cupertino</description><pubDate>Tue, 01 Sep 2026 14:00:00 GMT</pubDate></item>"
				+ "<item><title>Apple briefs</title><link>see site</link><description>Short notes</description><pubDate>Tue, 01 Sep 2026 15:00:00 GMT</pubDate></item>");
	}

	/** The same with the feed's items. */
	LinearLayout news(DetailsActivity details, String items) {
		host.settle();
		s.news_list.clear();
		s.parse_yahoo_news_rss(details, "<rss><channel>" + items + "</channel></rss>");
		details.update_report_progress("DONE_NEWS", "");
		return (LinearLayout) details.findViewById(R.id.news_list_section);
	}

	/** A headline opens its article in the in-app browser, whose Share mails the link; a headline without a valid link opens the default site. */
	@Test
	public void newsArticle() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		Steps.context(host, (GridView) home.findViewById(R.id.gridView1), 0, "RSS News Feed");
		DetailsActivity details = host.runUntil(DetailsActivity.class);
		news(details).getChildAt(1).performClick();
		NewsWebViewActivity page = host.runUntil(NewsWebViewActivity.class);
		assertEquals("http://www.chartapp.example", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		Steps.back(host, page);
		host.runUntil(DetailsActivity.class);
		news(details).getChildAt(0).performClick();
		page = host.runUntil(NewsWebViewActivity.class);
		assertEquals("https://news.example/aapl/campus", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		Steps.install_share_app("message/rfc822");
		shadowOf(page).clickMenuItem(R.id.share_menuitem);
		host.step();
		Intent mail = Steps.left(host).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("News link: https://news.example/aapl/campus\n"));
		assertEquals("News link from ischarts", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** A headline that comes without a title is listed with its description, before the titled one. */
	@Test
	public void newsItemWithoutTitle() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		Steps.context(host, (GridView) home.findViewById(R.id.gridView1), 0, "RSS News Feed");
		LinearLayout rows = news(host.runUntil(DetailsActivity.class),
				"<item><link>https://news.example/aapl/wrap</link><description>Market wrap</description><pubDate>Tue, 01 Sep 2026 13:00:00 GMT</pubDate></item>"
				+ "<item><title>Apple briefs</title><link>see site</link><description>Short notes</description><pubDate>Tue, 01 Sep 2026 15:00:00 GMT</pubDate></item>");
		assertEquals(2, rows.getChildCount());
		assertTrue(((TextView) rows.getChildAt(0)).getText().toString().contains("Market wrap"));
	}

	/** Settings' "learn more" on the DeMark indicator opens its page, whose links open the vendor's site and whose Subscribe opens the payment menu. */
	@Test
	public void aboutDeMark() {
		LookupActivity home = Steps.home(host, null);
		home.findViewById(R.id.settings_button).performClick();
		SettingsActivity settings = host.runUntil(SettingsActivity.class);
		((Spinner) settings.findViewById(R.id.indicator_combo)).setSelection(3);
		host.step();
		settings.findViewById(R.id.learn_more_link).performClick();
		AboutDeMarkActivity demark = host.runUntil(AboutDeMarkActivity.class);
		assertEquals("http://www.chartvendor.example", tap(demark, R.id.url_link4).getDataString());
		assertEquals("http://www.chartvendor.example", tap(demark, R.id.url_pelralia).getDataString());
		demark.findViewById(R.id.subscribe_demark_button).performClick();
		Steps.back(host, host.runUntil(PaymentMenuActivity.class));
		shadowOf(demark).clickMenuItem(R.id.activate_license_menuitem);
		host.runUntil(PaymentMenuActivity.class);
	}

	/** About links to the vendor's site and mails support with the device id; About Trendlines leads to the payment menu, whose links and Settings' mail link work too. */
	@Test
	public void aboutAndSupport() {
		LookupActivity home = Steps.home(host, null);
		shadowOf(home).clickMenuItem(R.id.pelralia_menuitem);
		AboutActivity about = host.runUntil(AboutActivity.class);
		assertEquals("http://www.chartvendor.example", tap(about, R.id.url_link2).getDataString());
		assertEquals("mailto:admin@acmecharts.example?subject=ischarts (5f1c2a9e7b3d4c60)", tap(about, R.id.email_link2).getDataString());
		Steps.back(host, about);
		shadowOf(home).clickMenuItem(R.id.about_trendline_menuitem);
		AboutTrendlinesActivity trendlines = host.runUntil(AboutTrendlinesActivity.class);
		trendlines.findViewById(R.id.subscribe_link).performClick();
		PaymentMenuActivity pay = host.runUntil(PaymentMenuActivity.class);
		assertEquals("mailto:admin@acmecharts.example?subject=ischarts (5f1c2a9e7b3d4c60)", tap(pay, R.id.email_link).getDataString());
		assertEquals("http://www.acmecharts.example", tap(pay, R.id.url_link).getDataString());
		assertEquals("http://www.acmecharts.example/apps.html#fees_table", tap(pay, R.id.pelralia_subscription_link).getDataString());
		Steps.back(host, Steps.back(host, pay));
		host.runUntil(LookupActivity.class);
		home.findViewById(R.id.settings_button).performClick();
		SettingsActivity settings = host.runUntil(SettingsActivity.class);
		assertEquals("mailto:support@developer.example?subject=ischarts (5f1c2a9e7b3d4c60)", tap(settings, R.id.email_link_settings).getDataString());
	}
}
