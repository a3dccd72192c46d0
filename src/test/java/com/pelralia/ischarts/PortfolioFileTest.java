package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The portfolio manager (FileOpenActivity), "Save portfolio as" (FileSaveActivity) and the automatic save. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioFileTest {
	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();

	FileOpenActivity files(LookupActivity home) {
		home.findViewById(R.id.portfolio_button).performClick();
		return host.runUntil(FileOpenActivity.class);
	}

	ListView list(FileOpenActivity files) {
		return (ListView) files.findViewById(R.id.fileListView);
	}

	/** Long-presses a file, picks the action and answers its name prompt. */
	void on_file(FileOpenActivity files, String file, String action, String name) {
		Steps.context(host, list(files), Steps.row(list(files), file), action);
		if (name != null) answer(name);
	}

	void answer(String name) {
		AlertDialog prompt = Steps.dialog(null);
		((EditText) prompt.findViewById(R.id.prompt_text_field)).setText(name);
		Steps.press(host, prompt, AlertDialog.BUTTON_POSITIVE);
	}

	/** A tapped .ptf is loaded; OK makes it the current portfolio and home shows and re-quotes it. */
	@Test
	public void openPortfolio() {
		LookupActivity home = Steps.home(host, "Sample_ETFs.ptf");
		assertEquals("Sample_ETFs.ptf", s.m_curr_portfolio);
		assertEquals("(Sample_ETFs)", home.getTitle().toString());
		assertEquals("SPY,QQQ,DIA,IWM,GLD", shadowOf(home.getApplication()).peekNextStartedService().getStringExtra("symbol_list"));
		assertTrue(Steps.read("cache_ischarts.dat").contains("curr_portfolio||Sample_ETFs.ptf\n"));
	}

	/** Back on the success dialog leaves it up; its OK then opens the file without writing the new list over the old one. */
	@Test
	public void openPortfolioOnlyByOk() {
		LookupActivity home = Steps.home(host, "Sample_ETFs.ptf");
		String etfs = Steps.read("Sample_ETFs.ptf");
		FileOpenActivity files = files(home);
		int row = Steps.row(list(files), "Sample_US_Stocks.ptf");
		list(files).performItemClick(null, row, row);
		AlertDialog ok = Steps.dialog("Success!");
		ok.onBackPressed();
		host.step();
		assertTrue(ok.isShowing());
		Steps.press(host, ok, AlertDialog.BUTTON_POSITIVE);
		host.runUntil(LookupActivity.class);
		assertEquals("Sample_US_Stocks.ptf", s.m_curr_portfolio);
		assertEquals(etfs, Steps.read("Sample_ETFs.ptf"));
	}

	/** New Portfolio writes <name>.ptf holding "<empty>" and lists it; a blank name is refused. */
	@Test
	public void createPortfolio() {
		FileOpenActivity files = files(Steps.home(host, "Sample_ETFs.ptf"));
		files.findViewById(R.id.add_portfolio_button).performClick();
		answer("  ");
		assertEquals("Portfolio name cannot be empty!", shadowOf(Steps.dialog("Error!")).getMessage().toString());
		files.findViewById(R.id.add_portfolio_button).performClick();
		answer("watch");
		assertEquals("<empty>", Steps.read("watch.ptf"));
		Steps.row(list(files), "watch.ptf");
	}

	/** A confirmed Delete removes the file from disk and list; the current portfolio can't be deleted. */
	@Test
	public void deletePortfolio() {
		FileOpenActivity files = files(Steps.home(host, "Sample_ETFs.ptf"));
		on_file(files, "Sample_ETFs.ptf", "Delete", null);
		assertEquals("Cannot remove currently selected portfolio!", shadowOf(Steps.dialog("Error")).getMessage().toString());
		assertTrue(Steps.file("Sample_ETFs.ptf").isFile());
		on_file(files, "Sample_Forex.ptf", "Delete", null);
		Steps.press(host, Steps.dialog("Remove \"Sample_Forex.ptf\""), AlertDialog.BUTTON_POSITIVE);
		assertFalse(Steps.file("Sample_Forex.ptf").exists());
		assertEquals(3, list(files).getAdapter().getCount());
	}

	/** Duplicate copies a file to <name>.ptf, leaves an existing target untouched and refuses a blank name. */
	@Test
	public void duplicatePortfolio() {
		FileOpenActivity files = files(Steps.home(host, "Sample_ETFs.ptf"));
		on_file(files, "Sample_US_Stocks.ptf", "Duplicate", "");
		assertEquals("Portfolio name cannot be empty!", shadowOf(Steps.dialog("Error!")).getMessage().toString());
		on_file(files, "Sample_US_Stocks.ptf", "Duplicate", "stocks");
		assertEquals(Steps.read("Sample_US_Stocks.ptf"), Steps.read("stocks.ptf"));
		Steps.row(list(files), "stocks.ptf");
		String forex = Steps.read("Sample_Forex.ptf");
		on_file(files, "Sample_US_Stocks.ptf", "Duplicate", "Sample_Forex");
		assertEquals(forex, Steps.read("Sample_Forex.ptf"));
	}

	/** A .csv put in the folder can't be opened, but converts to a .ptf that opens with its symbols. */
	@Test
	public void importCsv() {
		LookupActivity home = Steps.home(host, "Sample_ETFs.ptf");
		Steps.write("picks.csv", "tsla, nvda\namd\n");
		FileOpenActivity files = files(home);
		int csv = Steps.row(list(files), "picks.csv");
		list(files).performItemClick(null, csv, csv);
		assertTrue(shadowOf(Steps.dialog("Error!")).getMessage().toString().startsWith("Only .ptf files can be loaded"));
		on_file(files, "picks.csv", "Convert to .ptf", " ");
		assertEquals("File name cannot be empty!", shadowOf(Steps.dialog("Error!")).getMessage().toString());
		on_file(files, "picks.csv", "Convert to .ptf", "picks");
		int ptf = Steps.row(list(files), "picks.ptf");
		list(files).performItemClick(null, ptf, ptf);
		Steps.press(host, Steps.dialog("Success!"), AlertDialog.BUTTON_POSITIVE);
		host.runUntil(LookupActivity.class);
		assertEquals("picks.ptf", s.m_curr_portfolio);
		assertEquals("TSLA", s.stock_info_list.get(0).m_symbol);
		assertEquals("NVDA", s.stock_info_list.get(1).m_symbol);
		assertEquals("AMD", s.stock_info_list.get(2).m_symbol);
	}

	/** A .ptf converts to <name>.csv with its symbols on one line; an existing .csv is not overwritten. */
	@Test
	public void exportCsv() {
		FileOpenActivity files = files(Steps.home(host, "Sample_US_Stocks.ptf"));
		on_file(files, "Sample_ETFs.ptf", "Convert to .csv", "etfs");
		assertEquals("spy,qqq,dia,iwm,gld", Steps.read("etfs.csv"));
		Steps.row(list(files), "etfs.csv");
		on_file(files, "Sample_Forex.ptf", "Convert to .csv", "etfs");
		assertEquals("Count not convert \"Sample_Forex.ptf\" to .csv file!", shadowOf(Steps.dialog("Error!")).getMessage().toString());
		assertEquals("spy,qqq,dia,iwm,gld", Steps.read("etfs.csv"));
	}

	/** Share / Export sends the file's URI to a share app; with none installed nothing is sent. */
	@Test
	public void sharePortfolio() {
		FileOpenActivity files = files(Steps.home(host, "Sample_US_Stocks.ptf"));
		on_file(files, "Sample_ETFs.ptf", "Share / Export", null);
		assertTrue(host.external.isEmpty());
		Steps.install_share_app("text/plain");
		on_file(files, "Sample_ETFs.ptf", "Share / Export", null);
		Intent share = Steps.left(host);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.parse("file://" + Steps.file("Sample_ETFs.ptf").getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Portfolio exported from Interactive Stock Charts", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** Restore Samples brings back a deleted sample file and leaves an edited one as it is. */
	@Test
	public void restoreSamples() {
		FileOpenActivity files = files(Steps.home(host, "Sample_US_Stocks.ptf"));
		assertTrue(Steps.file("Sample_Forex.ptf").delete());
		Steps.write("Sample_ETFs.ptf", "spy||0.0||0.0||0.0||0.0||0\n");
		shadowOf(files).clickMenuItem(R.id.restore_samples_menuitem);
		assertTrue(Steps.read("Sample_Forex.ptf").startsWith("eurusd||"));
		Steps.row(list(files), "Sample_Forex.ptf");
		assertEquals("spy||0.0||0.0||0.0||0.0||0\n", Steps.read("Sample_ETFs.ptf"));
	}

	/** Leaving a screen saves the list to the current file in the full format; an empty portfolio stays "<empty>". */
	@Test
	public void saveOnLeaving() {
		Steps.write("old.ptf", "xom||51.5||0.4\n");
		Steps.write("blank.ptf", "<empty>");
		LookupActivity home = Steps.home(host, "old.ptf");
		home.findViewById(R.id.help_button).performClick();
		Steps.back(host, host.runUntil(HelpActivity.class));
		assertTrue(Steps.read("old.ptf"), Steps.read("old.ptf").matches("xom\\|\\|[-0-9.E]+\\|\\|[-0-9.E]+\\|\\|0\\.0\\|\\|0\\.0\\|\\|0\n"));
		Steps.open(host, home, "blank.ptf");
		home.findViewById(R.id.help_button).performClick();
		host.runUntil(HelpActivity.class);
		assertEquals("<empty>", Steps.read("blank.ptf"));
	}

	/** "Save Portfolio As" writes the list to <name>.ptf, which becomes current; blank names are refused and an existing file asks first. */
	@Test
	public void savePortfolioAs() {
		LookupActivity home = Steps.home(host, "Sample_ETFs.ptf");
		shadowOf(home).clickMenuItem(R.id.file_save_menuitem);
		FileSaveActivity save = host.runUntil(FileSaveActivity.class);
		EditText name = (EditText) save.findViewById(R.id.portfolio_name_field);
		assertEquals("Sample_ETFs", name.getText().toString());
		save.findViewById(R.id.save_button).performClick();
		Steps.press(host, Steps.dialog("File already exists!"), AlertDialog.BUTTON_NEGATIVE);
		name.setText("");
		save.findViewById(R.id.save_button).performClick();
		assertEquals("Please enter a valid portfolio name.", shadowOf(Steps.dialog("Error!")).getMessage().toString());
		name.setText("funds");
		save.findViewById(R.id.save_button).performClick();
		host.runUntil(LookupActivity.class);
		assertEquals("(funds)", home.getTitle().toString());
		assertEquals("spy,qqq,dia,iwm,gld", Steps.read("funds.ptf").replaceAll("\\|\\|.*\n", ",").replaceAll(",$", ""));
		assertEquals("funds.ptf", s.m_curr_portfolio);
		assertEquals(5, s.stock_info_list.size());
	}
}
