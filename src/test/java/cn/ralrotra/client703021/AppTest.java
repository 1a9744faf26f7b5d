package cn.ralrotra.client703021;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import stubserver.StubServer;

/** Runs each test against a fresh in-process replacement server, as the phone would reach it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void startServer() throws Exception {
		// a phone's touch screen keeps its windows in touch mode, so no list row is selected by itself
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		StubServer.start();
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	/** Lets the main looper run while the app's background threads work, until the condition holds. */
	static void waitFor(String what, BooleanSupplier done) {
		// Gives up after 20 seconds and fails with the name of what was awaited.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs the tasks that background threads posted to the main thread, such as their
			// results.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				// Sleeps briefly so the background threads can get on between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The texts of the visible TextViews under a view, joined by newlines. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Both INVISIBLE and GONE views are left out, together with everything under them.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
