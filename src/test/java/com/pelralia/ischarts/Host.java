package com.pelralia.ischarts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import stubs.DataServer;

/**
 * Does the host's part that Robolectric leaves out: each service start or stop that the app
 * records is handed to calculateService, each recorded activity start is launched on a back stack
 * (the screen below pauses, a finished screen is destroyed and the one below resumes), and the main
 * looper is idled so that the service's broadcasts reach the screens. Intents that leave the app
 * (browser, mail, share) are kept in {@link #external}. Nothing of the app's own work is done here.
 */
class Host {
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final List<Intent> external = new ArrayList<>();
	ServiceController<calculateService> service = null;
	private int start_id = 0;
	private final PrintStream log;

	/** The host of the test before: its service's worker would go on changing the app's state. */
	private static Host last = null;

	Host(PrintStream log) {
		this.log = log;
		if (last != null) {
			last.stop_timers();
			last.stop_service();
		}
		last = this;
		try {
			System.setProperty("ischarts.server", DataServer.shared().base());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		fresh_process();
		// A device has an id of its own; Robolectric's has none.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e7b3d4c60");
	}

	/**
	 * The app's static state as a new process has it. Robolectric runs every test in one process, so
	 * the first Host keeps the pristine values and each later one puts them back.
	 */
	private static Map<Field, Object> pristine = null;

	private static void fresh_process() {
		try {
			Class<?>[] classes = {Singleton.class, QDataContainer.class, QLinesContainer.class, ChartView.class,
					IRLActivity.class, BubbleView.class, Candlestick_Engine.class};
			boolean first = pristine == null;
			if (first) pristine = new HashMap<>();
			for (Class<?> c : classes) {
				for (Field f : c.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive() && Modifier.isFinal(f.getModifiers())) continue;
					f.setAccessible(true);
					if (first) pristine.put(f, copy(f.get(null)));
					else restore(f, null, pristine.get(f));
				}
			}
			// the one Singleton instance: its fields as a new instance has them
			Constructor<Singleton> k = Singleton.class.getDeclaredConstructor();
			k.setAccessible(true);
			Singleton fresh = k.newInstance();
			for (Field f : Singleton.class.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) continue;
				f.setAccessible(true);
				restore(f, Singleton.getInstance(), f.get(fresh));
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object copy(Object v) {
		if (v instanceof Collection) return new ArrayList((Collection) v);
		if (v instanceof Map) return new HashMap((Map) v);
		if (v != null && v.getClass().isArray()) return cloneArray(v);
		return v;
	}

	private static Object cloneArray(Object v) {
		int n = java.lang.reflect.Array.getLength(v);
		Object c = java.lang.reflect.Array.newInstance(v.getClass().getComponentType(), n);
		System.arraycopy(v, 0, c, 0, n);
		return c;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void restore(Field f, Object owner, Object v) throws IllegalAccessException {
		Object now = f.get(owner);
		if (now instanceof Collection && now != v) {
			((Collection) now).clear();
			((Collection) now).addAll((Collection) v);
		} else if (now instanceof Map && now != v) {
			((Map) now).clear();
			((Map) now).putAll((Map) v);
		} else if (!Modifier.isFinal(f.getModifiers())) {
			f.set(owner, v != null && v.getClass().isArray() ? cloneArray(v) : v);
		}
	}

	/**
	 * A home screen that the test before left resumed keeps its auto-refresh timer, whose refreshes
	 * would stop and restart this test's service at any moment; the end of its process would end it.
	 * (Pausing that screen would not do: its callbacks reach this test's app.)
	 */
	private void stop_timers() {
		for (ActivityController<? extends Activity> c : stack)
			if (c.get() instanceof LookupActivity) ((LookupActivity) c.get()).stop_timer();
	}

	/** Stops the service as the system does, and waits until its worker has left the request at hand. */
	private void stop_service() {
		if (service == null) return;
		try {
			Field f = calculateService.class.getDeclaredField("m_worker");
			f.setAccessible(true);
			Thread worker = (Thread) f.get(service.get());
			service.destroy();
			service = null;
			worker.join(20000);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the program as its launcher does, and runs until the splash is gone. */
	Activity start() {
		launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		return runUntil(() -> !(top() instanceof MainActivity));
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** One round of the host's work; true when something happened. */
	boolean step() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		boolean busy = false;
		for (Intent i; (i = app.getNextStoppedService()) != null; busy = true) {
			if (service != null) {
				service.destroy();
				service = null;
			}
		}
		for (Intent i; (i = app.getNextStartedService()) != null; busy = true) {
			if (service == null) {
				service = Robolectric.buildService(calculateService.class, i).create();
			}
			service.withIntent(i).startCommand(0, ++start_id);
		}
		for (Intent i; (i = app.getNextStartedActivity()) != null; busy = true) {
			if (i.getComponent() == null) {
				external.add(i);
			} else {
				launch(i);
			}
		}
		for (int k = stack.size() - 1; k >= 0; k--) {
			ActivityController<? extends Activity> c = stack.get(k);
			if (c.get().isFinishing()) {
				boolean was_top = k == stack.size() - 1;
				if (was_top) c.pause();
				c.stop().destroy();
				stack.remove(k);
				if (was_top && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
					print(top());
				}
				busy = true;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return busy;
	}

	/** Steps until the condition holds (the service works on its own thread); fails after 20 s. */
	Activity runUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			step();
			if (done.getAsBoolean()) return top();
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + top());
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Steps until the screen of the given class is on top. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T runUntil(Class<T> screen) {
		return (T) runUntil(() -> screen.isInstance(top()));
	}

	/** Steps until nothing more happens for a while. */
	Activity settle() {
		long quiet_since = System.currentTimeMillis();
		while (System.currentTimeMillis() - quiet_since < 300) {
			if (step()) quiet_since = System.currentTimeMillis();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return top();
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent) {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		c.setup();
		print(c.get());
	}

	/** The screen's name and the texts it shows. */
	void print(Activity a) {
		if (log == null || a == null) return;
		List<String> texts = new ArrayList<>();
		texts(a.getWindow().getDecorView(), texts);
		log.println("== " + a.getClass().getSimpleName() + ": " + String.join(" | ", texts));
	}

	static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (t.length() > 0) out.add(t.replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
		}
	}
}
