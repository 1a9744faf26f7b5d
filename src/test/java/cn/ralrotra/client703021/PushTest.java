/*
 * Tests the app's two ways of learning of new items: a check service woken by a repeating alarm,
 * and a push service that talks UDP to a stub server. Before each test, a full-day time window is
 * written into the default preferences. Each test then drives services and screens through
 * Robolectric controllers and polls with waitFor until background work shows up in notifications,
 * preferences or the stub server's records. Each push service a test creates goes through push()
 * so that destroyPushes ends it after the test. lookOver follows a notification through AlarmAlert
 * and main to the screen that opens the pushed item.
 */
package cn.ralrotra.client703021;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.push.TuisongService;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubserver.StubServer;

public class PushTest extends AppTest {
	Application app;
	SharedPreferences prefs;
	NotificationManager nm;
	/**
	 * JUnit makes a new instance for each test, so this list holds only the current test's push
	 * services.
	 */
	final List<ServiceController<TuisongService>> pushes = new ArrayList<ServiceController<TuisongService>>();

	@Before
	public void allDay() {
		app = RuntimeEnvironment.getApplication();
		// This is the file name PreferenceManager uses for the package's default preferences, so
		// code reading those defaults sees what is written here.
		prefs = app.getSharedPreferences("cn.ralrotra.client703021_preferences", 0);
		// The window runs from 0 to 24, so any hour on the test's clock falls inside it.
		prefs.edit().putString("starttime", "0").putString("endtime", "24").commit();
		nm = app.getSystemService(NotificationManager.class);
	}

	/** Keeps a push service to destroy after the test, so that its heartbeat reaches no later test's server. */
	ServiceController<TuisongService> push(ServiceController<TuisongService> s) {
		pushes.add(s);
		return s;
	}

	@After
	public void destroyPushes() {
		for (ServiceController<TuisongService> s : pushes)
			s.destroy();
	}

	@Test
	public void eachNewCheckWithANewItemIsNotifiedAndLookOverOpensThatItem() throws Exception {
		// With lastID at 1, the server's item 2 counts as new, and the check must move lastID to
		// 2.
		prefs.edit().putString("lastID", "1").commit();
		// on Wi-Fi; API 14+ phones always report background data as allowed
		ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		cm.setBackgroundDataSetting(true);
		// The service is only created, never started, so the alarm read below must come from its
		// creation.
		Robolectric.buildService(CheckNewService.class).create();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(CheckNewService.interval, alarm.getIntervalMs());
		// fireAlarm delivers the alarm's intent at once instead of waiting out the interval; the
		// check finishes asynchronously, hence the waitFor.
		alarms.fireAlarm(alarm);
		waitFor("the notification", () -> shadowOf(nm).getNotification(CheckAlarmReceiver.NOTIFY_ID) != null);
		assertEquals("2", prefs.getString("lastID", ""));

		Intent opened = lookOver(shadowOf(nm).getNotification(CheckAlarmReceiver.NOTIFY_ID), "New photos from the town fair", ContentActivityGroup.class);
		assertEquals(2, ((Model.ZIDInfo) opened.getSerializableExtra("zidinfo")).ActionItems.size());

		// a second check, while the first notification is up, brings the next item
		StubServer.content().addPush(JsonParser.parseString("{\"ID\": 3, \"NewContent\": \"Bags on sale\", \"ZhuiType\": 1, \"ZhuiID\": 1}").getAsJsonObject());
		// The same repeating alarm is fired again for the second check.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Both conditions are needed because the second notification reuses NOTIFY_ID, so a
		// non-null notification alone could still be the first one.
		waitFor("the second notification", () -> "3".equals(prefs.getString("lastID", "")) && "Bags on sale".equals(
				String.valueOf(shadowOf(shadowOf(nm).getNotification(CheckAlarmReceiver.NOTIFY_ID)).getContentText())));
		assertEquals("g1", lookOver(shadowOf(nm).getNotification(CheckAlarmReceiver.NOTIFY_ID), "Bags on sale", DetailPageActivity.class).getStringExtra("SourceID"));
	}

	/** Opens AlarmAlert from the notification, chooses "look over", and returns main's opening of the pushed item. */
	static Intent lookOver(Notification n, String message, final Class<?> item) {
		// The intent saved in the notification's contentIntent builds AlarmAlert as a tap on the
		// notification would.
		AlarmAlert alert = Robolectric.buildActivity(AlarmAlert.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets work posted by the button's click handler finish before its
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		final main m = Robolectric.buildActivity(main.class, shadowOf(alert).getNextStartedActivity()).setup().get();
		// The one-element array lets the lambda hand its intent out of waitFor.
		final Intent[] opened = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so intents for other screens are
		// used up and skipped until one names the wanted class.
		waitFor("the pushed item", () -> (opened[0] = shadowOf(m).getNextStartedActivity()) != null
				&& opened[0].getComponent().getClassName().equals(item.getName()));
		return opened[0];
	}

	@Test
	public void aQueuedPushArrivesAsTheBroadcastAndBootReceiversNotification() {
		push(Robolectric.buildService(TuisongService.class).create());
		// Queuing waits for both a TSID and the stub server hearing from that ID, so the server
		// knows where to send the push.
		waitFor("the login", () -> TuisongService.TSID != null && StubServer.push().heardFrom(TuisongService.TSID));
		final long id = StubServer.push().queuePush(TuisongService.TSID, "{\"NewContent\":\"Bags on sale\",\"ZhuiType\":1,\"ZhuiID\":1}");
		waitFor("the notification", () -> shadowOf(nm).getNotification(R.string.app_name) != null);
		// The first broadcast sent during the test must be the push.
		Intent push = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("android.cn.zhui.push1", push.getAction());
		assertEquals(id, push.getLongExtra("NewLastID", 0));
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals("Bags on sale", shadowOf(n).getContentText().toString());
		// The push also counts as delivered only once the client's acknowledgement reaches the
		// server.
		waitFor("the acknowledgement", () -> StubServer.push().delivered(TuisongService.TSID).contains(id));
		assertEquals("g1", lookOver(n, "Bags on sale", DetailPageActivity.class).getStringExtra("SourceID"));
	}

	@Test
	public void eachCreateAndStartOfThePushServiceKeepsOneConnectionAlive() throws Exception {
		// one socket and heartbeat per create and start, also for a service created again after a destroy
		for (int i = 1; i <= 2; i++) {
			final int n = i;
			// Each round both creates and starts the service, covering both entry points on a
			// single instance.
			ServiceController<TuisongService> s = push(Robolectric.buildService(TuisongService.class).create().startCommand(0, 1));
			waitFor("the heartbeat", () -> StubServer.push().keepalives().size() >= n);
			// After the half-second pause the count must still be exactly n, so a second socket or
			// heartbeat from the same service would fail the assert.
			Thread.sleep(500);
			assertEquals(n, StubServer.push().keepalives().size());
			// Destroying before the next round makes the service built in round 2 open its own
			// connection, which lifts the count from 1 to 2.
			s.destroy();
		}
	}

	@Test
	public void aLoginReplyFromAnotherSenderRedirectsNothing() throws Exception {
		push(Robolectric.buildService(TuisongService.class).create());
		// The heartbeat gives the stub server the client's address, and keepalives().get(0) below
		// sends to that address.
		waitFor("the heartbeat", () -> !StubServer.push().keepalives().isEmpty());
		// Port 0 binds any free port on loopback, and try-with-resources closes it after the test.
		try (DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// a login reply whose redirect names the other sender itself
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeByte(2);
			d.writeShort(1);
			d.writeShort(TuisongService.MSG_SYS_TOUCH);
			d.writeShort(0);
			d.write(new byte[32]);
			d.writeInt(0);
			// The length 14 matches the fourteen bytes written on the next line.
			d.writeShort(14);
			// The last two bytes carry the other socket's port, high byte first.
			d.write(new byte[] { 1, 127, 0, 0, 1, 0, 0, 1, 127, 0, 0, 1, (byte) (other.getLocalPort() >> 8), (byte) other.getLocalPort() });
			// This packet comes from a socket that is not the server's. The push queued next must
			// still reach the client and be acknowledged at the stub server.
			other.send(new DatagramPacket(b.toByteArray(), b.size(), StubServer.push().keepalives().get(0)));
			final long id = StubServer.push().queuePush(TuisongService.TSID, "{\"NewContent\":\"Bags on sale\",\"ZhuiType\":1,\"ZhuiID\":1}");
			waitFor("the acknowledgement at the server", () -> StubServer.push().delivered(TuisongService.TSID).contains(id));
		}
	}

	@Test
	public void bootStartsTheCheckServiceOnlyWhenLoggedIn() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With no login stored, the boot broadcast must start no service.
		assertNull(shadowOf(app).getNextStartedService());
		// Any non-empty loginstr makes the next boot count as logged in.
		app.getSharedPreferences("login", 0).edit().putString("loginstr", "token").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.PUSH_SERVICE_HTTP, shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loggingInOnTheLoginScreenStartsTheCheckService() {
		// Clearing main's static loggedin flag makes main offer the "Log in" choice.
		main.loggedin = false;
		main m = AccountTest.start();
		Intent i = AccountTest.pick(m, "Log in");
		LoginActivity la = AccountTest.open(LoginActivity.class, i);
		AccountTest.type(la, R.id.username, "anna");
		AccountTest.type(la, R.id.password, "river42");
		la.findViewById(R.id.login).performClick();
		waitFor("the login", la::isFinishing);
		// This hands main the OK result as if LoginActivity had returned it for the request
		// intent.
		shadowOf(m).receiveResult(i, android.app.Activity.RESULT_OK, null);
		// peekNextStartedService leaves the intent in place, so the next line can still take it
		// with getNextStartedService.
		waitFor("the check service", () -> shadowOf(m).peekNextStartedService() != null);
		assertEquals(main.PUSH_SERVICE_HTTP, shadowOf(m).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aNewCheckIntervalStartsNoCheckServiceWhileBackgroundNotificationIsOff() {
		prefs.edit().putBoolean("bgnotification", false).commit();
		LocalSettingsActivity s = Robolectric.buildActivity(LocalSettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Position 2 is the interval entry, as the assertion on "interval" shows.
		s.getListView().performItemClick(null, 2, 2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The first choice in the interval dialog stores "300000".
		d.getListView().performItemClick(null, 0, 0);
		// on a phone the pick closes the dialog by a posted dismissal, which has no window to run in here
		d.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("300000", prefs.getString("interval", ""));
		// With bgnotification off, the new interval must not start any service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void switchingBackgroundNotificationOffStopsTheCheckServiceAndAStartLeavesItOff() throws Exception {
		LocalSettingsActivity s = Robolectric.buildActivity(LocalSettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking position 0 stops CheckNewService and turns bgnotification off, as the next two
		// asserts check.
		s.getListView().performItemClick(null, 0, 0);
		assertEquals(CheckNewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs.getBoolean("bgnotification", true));

		AccountTest.loggedInAsAnna();
		main m = AccountTest.start();
		// Starting main must not turn the setting back on.
		assertFalse(prefs.getBoolean("bgnotification", true));
		Intent check = shadowOf(m).getNextStartedService();
		assertEquals(CheckNewService.class.getName(), check.getComponent().getClassName());
		// main still starts CheckNewService, but when that service is created from main's intent
		// it must schedule no alarm.
		Robolectric.buildService(CheckNewService.class, check).create();
		assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
	}
}
