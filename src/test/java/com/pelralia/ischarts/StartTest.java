package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The splash waits for the service's init_loading, then first start opens Help, whose Done leads home. */
	@Test
	public void firstStartGoesThroughHelpToHome() {
		Host host = new Host(null);
		HelpActivity help = (HelpActivity) host.start();
		assertTrue(help.m_first_time);
		assertEquals(1, Singleton.getInstance().m_usage_count);
		help.findViewById(R.id.done_button).performClick();
		host.runUntil(LookupActivity.class);
	}
}
