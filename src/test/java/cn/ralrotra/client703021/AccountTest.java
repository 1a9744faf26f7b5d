/*
 * Drives the app's account screens and its options menu end to end under Robolectric, against the
 * stub server that AppTest starts for each test. Each test resets main's static login state and
 * the "login" preferences first. It then builds main with start() and reaches other screens
 * through pick(), which clicks a menu entry, and open(), which checks the started class and builds
 * that screen. Fields are filled with type(). Each result a screen returns is handed back to its
 * opener by hand with receiveResult, and the outcome is checked both in the saved preferences and
 * in the server's account data.
 */
package cn.ralrotra.client703021;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import cn.ralrotra.client703021.api.Model.ActionItem;
import cn.ralrotra.client703021.api.URLParam;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import cn.ralrotra.client703021.api.User;
import stubserver.StubServer;

public class AccountTest extends AppTest {
	@Before
	public void reset() {
		// main keeps its login state in statics, which outlive one test
		main.loggedin = false;
		// URLParam.LoginStr is static too and logOutClearsTheSavedLogin reads it back as empty, so
		// each test starts with it cleared.
		URLParam.LoginStr = "";
		// the day's notice was already checked, so the first-start dialog is the latest one
		login().edit().putString("NotifyLastCheckDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
	}

	/**
	 * The "login" preferences file in private mode, where the tests read and write loginstr,
	 * username, password and NotifyLastCheckDate.
	 */
	static SharedPreferences login() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
	}

	/** Logs in as the server's seeded user and saves the login as the login screen does. */
	static void loggedInAsAnna() throws Exception {
		// A real request to the stub server. Only its token and the name are saved, not the
		// password. It must run before start() so that main finds the saved login when it is
		// created.
		String token = User.login(RuntimeEnvironment.getApplication(), "anna", "river42").LoginStr;
		login().edit().putString("loginstr", token).putString("username", "anna").commit();
	}

	static main start() {
		// setup() takes main through create, start and resume. The wait then lasts until catall is
		// shown, which happens once the home columns have arrived from the server in the
		// background.
		final main m = Robolectric.buildActivity(main.class).setup().get();
		waitFor("the columns", () -> m.findViewById(R.id.catall).getVisibility() == View.VISIBLE);
		return m;
	}

	static String menu(main m) {
		// Idling the main looper after opening lets the menu be built and prepared for the current
		// login state before it is read. The result lists each title followed by '|', e.g. "Log
		// in|Register|Quick register|".
		m.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(m).getOptionsMenu();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < menu.size(); i++)
			sb.append(menu.getItem(i).getTitle()).append('|');
		return sb.toString();
	}

	/** Picks a menu entry as a user would and returns the screen it starts. */
	static Intent pick(main m, String title) {
		// Called for its side effect: it rebuilds the options menu for the current login state,
		// and its string is discarded.
		menu(m);
		Menu menu = shadowOf(m).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title))
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
		// peek leaves the intent queued, so a caller that picks again must consume it first. It is
		// null when the entry starts no screen, as for About.
		return shadowOf(m).peekNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// A pick that started nothing makes i null and fails here. A wrong target class fails the
		// assertion before any screen is built.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void toast(String text) {
		// Waits rather than reads at once, because toasts that follow a server request appear only
		// after a background thread answers.
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void firstStartOffersThreeWaysAndQuickRegisterLogsIn() {
		main m = start();
		// With no saved login, the first start shows a dialog whose three buttons match the
		// logged-out menu.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.FirstStr), shadowOf(d).getMessage().toString());
		assertEquals("Log in", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Register", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Quick register", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Log in|Register|Quick register|", menu(m));

		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Quick register creates an account on the server in the background, so the test waits for
		// main's static flag.
		waitFor("the quick registration", () -> main.loggedin);
		String name = login().getString("username", ""), pass = login().getString("password", "");
		// The saved token must belong to the saved name on the server, and the saved password must
		// be that account's password.
		assertEquals(name, StubServer.content().accountOf(login().getString("loginstr", "")).name);
		assertEquals(pass, StubServer.content().account(name).password);
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The dialog uses full-width colons, so the expected text keeps them.
		assertTrue(shown, shown.contains("User name：" + name + "\nPassword：" + pass));
		assertTrue(menu(m), menu(m).startsWith("New list|Columns|"));
	}

	@Test
	public void logInWithAWrongThenTheRightPassword() {
		main m = start();
		Intent i = pick(m, "Log in");
		LoginActivity la = open(LoginActivity.class, i);
		type(la, R.id.username, "anna");
		type(la, R.id.password, "wrong");
		la.findViewById(R.id.login).performClick();
		toast("Wrong user name or password");
		assertFalse(la.isFinishing());
		// A refused login leaves no token saved and keeps the login screen open.
		assertEquals("", login().getString("loginstr", ""));

		type(la, R.id.password, "river42");
		la.findViewById(R.id.login).performClick();
		waitFor("the login", la::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(la).getResultCode());
		assertEquals("anna", StubServer.content().accountOf(login().getString("loginstr", "")).name);
		// main sees the login only when LoginActivity's RESULT_OK is delivered with the same
		// intent that started it.
		shadowOf(m).receiveResult(i, Activity.RESULT_OK, null);
		assertTrue(main.loggedin);
		assertTrue(menu(m), menu(m).contains("Account"));
	}

	@Test
	public void theLoggedInMenuOpensWhatItsEntriesName() throws Exception {
		loggedInAsAnna();
		final main m = start();
		assertEquals("New list|Columns|Scan|Binding notice|Notifications|Account|About|Check for update|", menu(m));
		// Each row is a menu title, the simple name of the screen it must start, and the ActionID
		// its ActionItem extra must carry, or null where none is checked.
		String[][] opens = { { "New list", "CListActivity", "0" }, { "Columns", "ZIDManage", "400" }, { "Scan", "CaptureActivity", null },
				{ "Binding notice", "CListActivity", "700" }, { "Notifications", "LocalSettingsActivity", null }, { "Account", "ManageAccountActivity", null } };
		for (String[] o : opens) {
			Intent i = pick(m, o[0]);
			// Consumes the intent that pick only peeked at, so the next pick returns its own
			// intent and not this one.
			shadowOf(m).getNextStartedActivity();
			assertTrue(o[0], i.getComponent().getClassName().endsWith("." + o[1]));
			if (o[2] != null)
				assertEquals(o[0], Integer.parseInt(o[2]), ((ActionItem) i.getSerializableExtra("ActionItem")).ActionID);
		}
		pick(m, "About");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(about).getMessage().toString().startsWith("Current version：1.0"));
		// The positive button shares the app. Its chooser is started asynchronously, hence the
		// wait.
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the share", () -> shadowOf(m).peekNextStartedActivity() != null);
		// The started intent is a chooser, and the share itself is the intent wrapped in its
		// EXTRA_INTENT.
		Intent share = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Client - shared from the client: http://share.example/m/s1.aspx", share.getStringExtra(Intent.EXTRA_TEXT));
		pick(m, "Check for update");
		// String.valueOf keeps the poll from failing on a latest dialog that has no message yet.
		waitFor("the update", () -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("New version：1.1"));
	}

	@Test
	public void theMenuOpenedWhileAReloadedHomeStillLoadsWaitsForIt() throws Exception {
		loggedInAsAnna();
		start();
		// the server is gone, so the reloaded home never gets its columns
		StubServer.stop();
		// A second main, built with RELOAD after the server has stopped, can never load its
		// columns.
		main m = Robolectric.buildActivity(main.class, new Intent(RuntimeEnvironment.getApplication(), main.class).putExtra("RELOAD", true)).setup().get();
		m.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the menu during that load leaves the splash showing.
		assertEquals(View.VISIBLE, m.findViewById(R.id.splash).getVisibility());
	}

	@Test
	public void theHideFlagsHideTheirEntries() throws Exception {
		for (String flag : new String[] { "HideNew", "HideDZ", "HideOption", "HideAccount" })
			StubServer.content().setHome(flag, new JsonPrimitive(true));
		// with no bottom bar, "more channels" moves into the menu
		StubServer.content().setHome("MenuActionItems", new JsonArray());
		loggedInAsAnna();
		main m = start();
		// With all four flags set, only the entries no flag covers remain, plus "More channels".
		assertEquals("More channels|Scan|Notifications|About|Check for update|", menu(m));
		assertEquals("http://api.service.example/page/more.html", pick(m, "More channels").getStringExtra("SourceID"));
	}

	@Test
	public void registerThenChangeThePasswordAndLogInWithIt() {
		main m = start();
		Intent i = pick(m, "Register");
		// Registration finishes within the click, so isFinishing is checked with no wait.
		RegActivity ra = open(RegActivity.class, i);
		type(ra, R.id.regname, "bob");
		type(ra, R.id.regpassword, "first1");
		type(ra, R.id.regmail, "bob@mail.example");
		ra.findViewById(R.id.reg).performClick();
		assertTrue(ra.isFinishing());
		assertEquals("bob@mail.example", StubServer.content().accountOf(login().getString("loginstr", "")).email);
		shadowOf(m).receiveResult(i, Activity.RESULT_OK, null);

		// the next request, changing the password, is made as the new user
		Intent toAccount = pick(m, "Account");
		ManageAccountActivity ma = open(ManageAccountActivity.class, toAccount);
		// Rows of the account list as these tests use them: 0 changes the name, 1 the password, 2
		// switches the account and 3 shows the user's info.
		shadowOf(ma.getListView()).performItemClick(1);
		ChangePasswordActivity cp = open(ChangePasswordActivity.class, shadowOf(ma).getNextStartedActivity());
		type(cp, R.id.oldpwd, "first1");
		type(cp, R.id.newpwd, "second2");
		cp.findViewById(R.id.mpwdconfirm).performClick();
		waitFor("the change", cp::isFinishing);
		toast("Password changed");
		assertEquals("second2", StubServer.content().account("bob").password);

		// change account: log in again with the new password
		shadowOf(ma.getListView()).performItemClick(2);
		Intent toLogin = shadowOf(ma).getNextStartedActivity();
		LoginActivity la = open(LoginActivity.class, toLogin);
		type(la, R.id.username, "bob");
		type(la, R.id.password, "second2");
		la.findViewById(R.id.login).performClick();
		waitFor("the login", la::isFinishing);
		// Results are passed up the chain: the login's RESULT_OK makes the account screen finish,
		// and its own result code then goes to main.
		shadowOf(ma).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertTrue(ma.isFinishing());
		shadowOf(m).receiveResult(toAccount, shadowOf(ma).getResultCode(), null);
		assertTrue(main.loggedin);
		// the passwords travelled in the requests' bodies, never in their addresses
		String uris = StubServer.content().uris().toString();
		assertFalse(uris, uris.contains("first1") || uris.contains("second2"));
	}

	@Test
	public void changeTheUserName() throws Exception {
		loggedInAsAnna();
		main m = start();
		ManageAccountActivity ma = open(ManageAccountActivity.class, pick(m, "Account"));
		shadowOf(ma.getListView()).performItemClick(0);
		ChangeUsernameActivity cn = open(ChangeUsernameActivity.class, shadowOf(ma).getNextStartedActivity());
		type(cn, R.id.cpwd, "river42");
		type(cn, R.id.newname, "annie");
		cn.findViewById(R.id.mnameconfirm).performClick();
		waitFor("the change", cn::isFinishing);
		toast("User name changed");
		// The new name must be saved locally and on the server's account for the same token.
		assertEquals("annie", login().getString("username", ""));
		assertEquals("annie", StubServer.content().accountOf(login().getString("loginstr", "")).name);
		// The password typed must not appear in any requested address.
		assertFalse(StubServer.content().uris().toString().contains("river42"));
	}

	@Test
	public void logOutClearsTheSavedLogin() throws Exception {
		loggedInAsAnna();
		main m = start();
		assertTrue(main.loggedin);
		Intent toAccount = pick(m, "Account");
		ManageAccountActivity ma = open(ManageAccountActivity.class, toAccount);
		shadowOf(ma.getListView()).performItemClick(3);
		Intent toInfo = shadowOf(ma).getNextStartedActivity();
		UserInfoActivity ui = open(UserInfoActivity.class, toInfo);
		assertTrue(texts(ui.getWindow().getDecorView()).contains("anna"));
		ui.findViewById(R.id.userlogout).performClick();
		// Logging out asks for confirmation. Idling afterwards runs the work the click posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ui.isFinishing());
		// A default of "x" tells an emptied value from a removed key: both keys must remain, set
		// to "".
		assertEquals("", login().getString("loginstr", "x"));
		assertEquals("", login().getString("username", "x"));
		assertEquals("", URLParam.LoginStr);

		shadowOf(ma).receiveResult(toInfo, shadowOf(ui).getResultCode(), null);
		shadowOf(m).receiveResult(toAccount, shadowOf(ma).getResultCode(), null);
		// Only after both results travel back does main drop its static login flag and show the
		// logged-out menu again.
		assertFalse(main.loggedin);
		assertEquals("Log in|Register|Quick register|", menu(m));
	}

	@Test
	public void columnsAddAndRemoveAndTheHomeScreenFollowsOnReturn() throws Exception {
		loggedInAsAnna();
		final main m = start();
		final GridView home = (GridView) m.findViewById(R.id.gridview);
		// Anna's home grid starts with seven cells.
		assertEquals(7, home.getAdapter().getCount());
		Intent i = pick(m, "Columns");
		final ZIDManage z = open(ZIDManage.class, i);
		final ListView list = (ListView) z.findViewById(R.id.catalist);
		// The list's adapter is replaced by an LItemAdapter only once the columns arrive.
		waitFor("the columns", () -> list.getAdapter() instanceof ZIDManage.LItemAdapter);
		assertEquals(6, list.getAdapter().getCount()); // five columns and "see more"
		View more = list.getAdapter().getView(5, null, list);
		assertEquals(m.getString(R.string.seemore), ((TextView) more.findViewById(R.id.title)).getText().toString());
		more.performClick();
		// "see more" loads a second page, which brings the list to eight rows.
		waitFor("the next page", () -> list.getAdapter().getCount() == 8);
		final View[] rows = new View[8];
		// the "see more" row is recycled for the next page's first column
		for (int r = 0; r < 8; r++)
			rows[r] = list.getAdapter().getView(r, r == 5 ? more : null, list);
		// Icons load in the background, so the test waits until every row's icon has a drawable.
		waitFor("the icons", () -> java.util.Arrays.stream(rows).allMatch(v -> ((ImageView) v.findViewById(R.id.listicon)).getDrawable() != null));
		assertEquals("News", ((TextView) rows[0].findViewById(R.id.title)).getText().toString());
		Button news = (Button) rows[0].findViewById(R.id.actionbtn), about = (Button) rows[7].findViewById(R.id.actionbtn);
		// The button reads "Remove" for a column the user has and "Add" for one they lack, and it
		// flips after each click.
		assertEquals("Remove", news.getText().toString());
		assertEquals("Add", about.getText().toString());
		about.performClick();
		assertEquals("Column added", ShadowToast.getTextOfLatestToast());
		news.performClick();
		assertEquals("Column removed", ShadowToast.getTextOfLatestToast());
		assertEquals("Remove", about.getText().toString());
		// The recycled "see more" view must be rebuilt as a normal column row, with its icon shown
		// and a Remove button last.
		assertEquals(View.VISIBLE, rows[5].findViewById(R.id.listicon).getVisibility());
		assertTrue(texts(rows[5]), texts(rows[5]).endsWith("\nRemove\n"));
		rows[5].findViewById(R.id.actionbtn).performClick();
		// The server's saved column list after one add and two removals.
		assertEquals("[2, 3, 4, 5, 7, 8]", StubServer.content().account("anna").zids.toString());

		// the bottom bar shows back and home; home brings main forward
		GridView bar = (GridView) z.findViewById(R.id.BottomBar);
		// Cell 2 of this screen's bar is hidden.
		assertEquals(View.GONE, bar.getChildAt(2).getVisibility());
		bar.performItemClick(bar.getChildAt(4), 4, 4);
		Intent home2 = shadowOf(z).getNextStartedActivity();
		assertEquals(main.class.getName(), home2.getComponent().getClassName());
		// Cell 4 starts main with REORDER_TO_FRONT, which brings the existing home forward instead
		// of stacking a new one.
		assertTrue((home2.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		// leaving by the bar's back cell hands main the changes
		bar.performItemClick(bar.getChildAt(0), 0, 0);
		assertTrue(z.isFinishing());
		shadowOf(m).receiveResult(i, shadowOf(z).getResultCode(), null);
		// Once the result arrives, main reloads its columns, so the grid's texts are read only
		// after catall shows again.
		waitFor("the new home screen", () -> m.findViewById(R.id.catall).getVisibility() == View.VISIBLE);
		String screen = texts(home);
		assertTrue(screen, screen.contains("About") && !screen.contains("News"));
	}
}
