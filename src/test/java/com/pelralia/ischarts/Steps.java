package com.pelralia.ischarts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does on the screens, shared by the tests of the home, portfolio-file, alert, trade
 * and page areas. Dialogs are found by their title, since the service's replies may bring up
 * dialogs of their own at any step.
 */
final class Steps {

	/**
	 * From the program's start through the first-start help to the home screen, with the empty
	 * portfolio's welcome dialog dismissed and the named portfolio file (if any) opened.
	 */
	static LookupActivity home(Host host, String portfolio) {
		host.start().findViewById(R.id.done_button).performClick();
		LookupActivity home = host.runUntil(LookupActivity.class);
		dialog("Welcome!").cancel();
		host.step();
		return portfolio == null ? home : open(host, home, portfolio);
	}

	/** Opens a portfolio file through the home screen's Portfolio button. */
	static LookupActivity open(Host host, LookupActivity home, String portfolio) {
		home.findViewById(R.id.portfolio_button).performClick();
		FileOpenActivity files = host.runUntil(FileOpenActivity.class);
		ListView list = (ListView) files.findViewById(R.id.fileListView);
		int row = row(list, portfolio);
		list.performItemClick(list.getChildAt(row), row, row);
		press(host, dialog("Success!"), AlertDialog.BUTTON_POSITIVE);
		host.runUntil(LookupActivity.class);
		return home;
	}

	/** The row of a list that shows the text (a file name may carry " (Current)"). */
	static int row(AbsListView list, String text) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i).toString().replace(" (Current)", "").equals(text)) return i;
		}
		throw new AssertionError(text + " is not listed");
	}

	/** Long-presses the row and picks the context-menu item with the title. */
	static void context(Host host, AbsListView list, int row, String title) {
		list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition()));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		shadowOf(menu).clickOnItem(row(items, title));
		host.step();
	}

	/** The showing dialog with the title (the latest one for null). */
	static AlertDialog dialog(String title) {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d instanceof AlertDialog && d.isShowing() && (title == null || title.contentEquals(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Looks the symbols up on the home screen, then opens the first one's daily chart and runs until
	 * it is drawn (statuses: the chart screen's).
	 */
	static ChartViewActivity chart(Host host, LookupActivity home, List<String> statuses, String... symbols) {
		Singleton s = Singleton.getInstance();
		for (String symbol : symbols) {
			((TextView) home.findViewById(R.id.stock_symbol)).setText(symbol);
			home.findViewById(R.id.go_button).performClick();
			host.runUntil(() -> s.get_stock_info(symbol) != null);
		}
		host.settle();
		statuses.clear();
		AdapterView<?> tiles = home.findViewById(s.m_view_mode == 0 ? R.id.listView1 : R.id.gridView1);
		tiles.performItemClick(null, 0, 0);
		ChartViewActivity chart = host.runUntil(ChartViewActivity.class);
		loaded(host, statuses);
		return chart;
	}

	/** Runs until the chart screen has been sent DONE (since the last call) and has drawn. */
	static void loaded(Host host, List<String> statuses) {
		host.runUntil(() -> statuses.contains("DONE"));
		host.settle();
		statuses.clear();
	}

	/** The statuses that the service sends on the action, as they arrive. */
	static List<String> statuses(String action) {
		List<String> statuses = new CopyOnWriteArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(intent.getStringExtra("status"));
			}
		}, new IntentFilter(action));
		return statuses;
	}

	/** Presses a dialog's button and lets the app react. */
	static void press(Host host, AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		host.step();
	}

	/** Installs an app that takes ACTION_SEND of the type (a mail or share app). */
	static void install_share_app(String type) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.mail";
		info.activityInfo.name = "com.example.mail.Compose";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
	}

	/** The one Intent that left the app since the last call (after one more round of the host's work). */
	static Intent left(Host host) {
		host.step();
		if (host.external.size() != 1) throw new AssertionError("left the app: " + host.external);
		return host.external.remove(0);
	}

	/** A file of the app's files dir (where portfolios live). */
	static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	static String read(String name) {
		try {
			return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static void write(String name, String text) {
		try {
			Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static Activity back(Host host, Activity screen) {
		screen.onBackPressed();
		host.step();
		return host.top();
	}
}
