/*
 * Tests the home screen, main, under Robolectric against the stub server: its column grid, bottom
 * bar and notice dialog, the tab group that a column with several items opens, and the retry
 * dialog shown when the server is down. Each test starts main through start() and waits until the
 * catall view is visible, which it takes as the columns being loaded.
 */
package cn.ralrotra.client703021;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stubserver.StubServer;

public class MainTest extends AppTest {
	static main start() {
		return Robolectric.buildActivity(main.class).setup().get();
	}

	@Test
	public void homeShowsTheColumnsTheBarAndTheNotice() {
		final main m = start();
		final GridView grid = (GridView) m.findViewById(R.id.gridview);
		waitFor("the columns", () -> m.findViewById(R.id.catall).getVisibility() == View.VISIBLE);
		// Seven cells in the column grid.
		assertEquals(7, grid.getAdapter().getCount());
		String screen = texts(m.getWindow().getDecorView());
		assertTrue(screen, screen.contains("News") && screen.contains("Stores"));
		assertTrue(screen, screen.contains("Member card") && screen.contains("More channels"));
		assertEquals(View.GONE, m.findViewById(R.id.splash).getVisibility());

		// The day's notice is the latest dialog shown.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome to the town app. Pick your columns under Columns in the menu.", shadowOf(notice).getMessage().toString());
	}

	@Test
	public void aColumnWithSeveralItemsOpensTheTabGroup() {
		final main m = start();
		final GridView grid = (GridView) m.findViewById(R.id.gridview);
		waitFor("the columns", () -> m.findViewById(R.id.catall).getVisibility() == View.VISIBLE);
		// Position 1 is a column with several items.
		grid.performItemClick(null, 1, 1);
		assertEquals(ContentActivityGroup.class.getName(),
				shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverDownShowsRetryWithItsMessageAndRetryLoads() throws Exception {
		// the day's notice was already checked, so the start goes straight to the column list
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
				.putString("NotifyLastCheckDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
		// Stopped before main starts, so the first column request fails.
		StubServer.stop();
		final main m = start();
		final String error = m.getString(R.string.errorstring4);
		waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		StubServer.start();
		// The positive button retries once the server is back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the columns", () -> m.findViewById(R.id.catall).getVisibility() == View.VISIBLE);
	}
}
