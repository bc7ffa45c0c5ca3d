package com.peldenix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenix.base.LoadingDialog;
import com.peldenix.base.PayController;
import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.TxChildSelect;
import com.peldenix.txipay.TxEntrance;
import com.tenpay.android.service.TenpayServiceHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import merchant.Merchant;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import paygate.AlixPayService;
import paygate.PayServer;

/** Hosts the app as a merchant call does, against the stand-in pay server; each test starts from the app's initial static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayAppTest {
	protected static PayServer server;
	/**
	 * Holds every non-final static field of the STATEFUL classes. It is taken once, before the
	 * first test.
	 */
	private static final Map<Field, Object> initialState = new HashMap<>();
	private static final Class<?>[] STATEFUL = { TxPaySdk.class, PayController.class, TxEntrance.class, TxChildSelect.class, LoadingDialog.class,
			TenpayServiceHelper.class, AlixPayService.class };

	protected Application app;

	/** Thrown instead of ending the JVM when the app calls System.exit. */
	public static final class ExitCalled extends SecurityException {
		public final int status;
		ExitCalled(int status) { super("exit " + status); this.status = status; }
	}

	private static final class ExitTrap extends SecurityManager {
		volatile boolean armed;
		@Override public void checkPermission(Permission permission) {}
		@Override public void checkExit(int status) { if (armed) throw new ExitCalled(status); }
	}
	private static final ExitTrap exitTrap = new ExitTrap();

	@Before
	public final void startHost() throws Exception {
		// The server and the snapshot are created once and shared by all tests in the JVM.
		if (server == null) {
			server = new PayServer();
			server.start("");
			System.setProperty("txipay.server", server.url());
			server.addMerchant(Merchant.MCH_ID, Merchant.APP_ID, Merchant.MCH_KEY, Merchant.APP_KEY, "100,10,11,12,13");
			for (Class<?> c : STATEFUL)
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						Object v = f.get(null);
						// Arrays are cloned so in-test changes to their elements do not reach the
						// snapshot. The clone is shallow, so objects inside are still shared.
						initialState.put(f, v instanceof Object[] ? ((Object[]) v).clone() : v);
					}
		}
		for (Map.Entry<Field, Object> e : initialState.entrySet())
			e.getKey().set(null, e.getValue() instanceof Object[] ? ((Object[]) e.getValue()).clone() : e.getValue());
		// Set after the restore, which would otherwise put the snapshot value back.
		setStatic(PayController.class, "retryDelaySeconds", 0);
		// checkPermission is empty, so the manager blocks nothing except System.exit, and that
		// only while armed.
		System.setSecurityManager(exitTrap);
		exitTrap.armed = true;
		app = RuntimeEnvironment.getApplication();
		Merchant.reportTask(app);
	}

	@After
	public final void stopTrap() {
		// Disarmed so exits outside a test, such as JVM shutdown, go ahead.
		exitTrap.armed = false;
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Starts TxEntrance with a signed merchant order of the given pay type (0: the user chooses). */
	protected TxEntrance startOrder(String orderId, int payType, int price) {
		// payType 0 lets the user choose.
		Intent intent = Merchant.order(app, orderId, "金币", 1, price, payType, "备注", 0);
		return Robolectric.buildActivity(TxEntrance.class, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (the app's threads post to it). */
	protected static void await(BooleanSupplier condition) {
		// A 20-second limit. The failure message carries the current dialog text.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idle runs the tasks already posted. The sleep below gives the app's other threads
			// time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in time; dialog: " + dialogText());
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Waits until the latest dialog shows text containing the given part. */
	protected static void awaitDialog(String part) {
		await(() -> dialogText().contains(part));
	}

	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// "" when there is no dialog or the latest one is not showing.
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** Clicks the latest dialog's button with that text. */
	protected static void clickDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		click(d.getWindow().getDecorView(), text);
	}

	/** Clicks the visible view with that text, as a user taps it. */
	protected static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view '" + text + "' in: " + texts(root), v);
		v.performClick();
		// Idled after the click so the handlers the click posted have run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static View find(View root, String text) {
		// Invisible subtrees are skipped, so a hidden view with the same text is never found.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		// The whole text must match exactly. The first match in depth-first order wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The visible texts under a view, in order, separated by '|'. */
	protected static String texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return String.join("|", out);
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	protected static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Waits until the app asks for an activity (its threads may ask later). */
	protected void awaitStart() {
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
	}

	/** Starts the activity the app asked for next, checking its class, as the system would. */
	protected <T extends Activity> T next(Class<T> type) {
		awaitStart();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		// Compares full class names.
		if (!type.getName().equals(intent.getComponent().getClassName()))
			fail("started " + intent.getComponent() + ", expected " + type.getName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs an action that must end the app; returns the merchant callback Intent it sent before exit. */
	protected Intent exitWithResult(Runnable action) {
		try {
			action.run();
			// await(() -> false) never returns normally. It fails after 20 seconds if the app has
			// not exited.
			await(() -> false);
		} catch (ExitCalled e) {
			Intent intent;
			// Drains the started intents and returns the first TxPayerCallback. The others are
			// dropped.
			while ((intent = shadowOf(app).getNextStartedActivity()) != null)
				if ("com.peldenix.txipay.TxPayerCallback".equals(intent.getComponent().getClassName()))
					return intent;
			fail("exit without a merchant callback");
		}
		return null;
	}
}
