/*
 * Tests the map, map card, shake, payment and web-app screens against the stub server, each
 * reached from the home screen or from an intent built here. home waits for the columns to load,
 * follow starts whatever screen an activity asked for last, and message reads the latest dialog's
 * message. Payment tests turn on Robolectric's real service binding and may give the payment
 * service a signing key; unpaid clears both after every test so that neither carries into the
 * next.
 */
package cn.ralrotra.client703021;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.json.JSONObject;
import com.alipay.android.app.AlixPayService;
import com.baidu.mapapi.MapView;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

public class MapShakePayTest extends AppTest {
	@After
	public void unpaid() {
		AlixPayService.setPaidSigningKey(null);
		System.clearProperty("robolectric.bindRealServices");
	}

	static main home() {
		final main m = Robolectric.buildActivity(main.class).setup().get();
		waitFor("the columns", () -> m.findViewById(R.id.catall).getVisibility() == View.VISIBLE);
		return m;
	}

	/** Starts the screen that the activity asked for last. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * A down and an up at the same point, both at time 0, which the map handles as a tap.
	 */
	static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theMapShowsOneMarkerPerPlaceAndTheSecondTapOpensTheCard() {
		main m = home();
		((GridView) m.findViewById(R.id.gridview)).performItemClick(null, 5, 5); // Stores
		final CListMapActivity map = follow(m, CListMapActivity.class);
		// overitem is set once the markers exist.
		waitFor("the markers", () -> map.overitem != null);
		// Expected places, each checked against its marker's point within a tolerance of 1 in the
		// E6 units the point reports.
		int[][] places = { { 39909000, 116397000 }, { 39915000, 116401000 }, { 39902000, 116390000 } };
		assertEquals(places.length, map.overitem.size());
		for (int i = 0; i < places.length; i++) {
			assertEquals(places[i][0], map.overitem.createItem(i).getPoint().getLatitudeE6(), 1);
			assertEquals(places[i][1], map.overitem.createItem(i).getPoint().getLongitudeE6(), 1);
		}
		// the map is centred on the first place, whose marker stands just above the middle
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f - 10;
		// The first tap on the marker shows its popup and starts nothing.
		tap(view, x, y);
		assertEquals(View.VISIBLE, map.mPopView.getVisibility());
		assertEquals("Market hall", ((TextView) map.mPopView.findViewById(R.id.title)).getText().toString());
		assertNull(shadowOf(map).peekNextStartedActivity());

		// A second tap on the same marker starts the card screen.
		tap(view, x, y);
		MapCardActivity card = follow(map, MapCardActivity.class);
		// Idling runs the card's posted work, so its fields are filled.
		shadowOf(Looper.getMainLooper()).idle();
		String screen = texts(card.getWindow().getDecorView());
		assertTrue(screen, screen.contains("Market hall\nBus 5 to Market Square\n1 Market Square\n5550101"));
		// The phone row starts a dial screen for the number as a tel: URI, without calling it.
		card.findViewById(R.id.layout_phone).performClick();
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550101", dial.getDataString());
	}

	@Test
	public void aCardPictureCutOffMidDownloadIsFetchedAgainWhole() throws Exception {
		// The stub is told to cut its next picture answer short, so the card must fetch it again.
		StubServer.content().cutNextImage();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MapCardActivity.class);
		it.putExtra("mapitem", new Model.MapListItem(new JSONObject("{\"Title\":\"Market hall\",\"Picture\":\"http://api.service.example/img/orange.png\"}")));
		final MapCardActivity card = Robolectric.buildActivity(MapCardActivity.class, it).setup().get();
		// The one-slot array lets the lambda hand out the file listing it found.
		final File[][] cached = new File[1][];
		// The wait ends once the cache directory holds a file whose name starts with
		// ZHUI_IMGCACHE_.
		waitFor("the picture", () -> (cached[0] = card.getCacheDir().listFiles((d, n) -> n.startsWith("ZHUI_IMGCACHE_"))).length > 0);
		// one whole picture, not the cut piece with the whole one after it
		assertEquals(0, new String(Files.readAllBytes(cached[0][0].toPath()), StandardCharsets.ISO_8859_1).lastIndexOf("\u0089PNG"));
	}

	static CShakeActivity shakeScreen() {
		main m = home();
		// Opens every home-column item that has ActionType 1 and UIControl 11.
		for (Model.ZIDInfo z : m.zidlist.ZIDInfos)
			for (Model.ActionItem ai : z.ActionItems)
				if (ai.ActionType == 1 && ai.UIControl == 11)
					ActionHandle.GetOpenIntent(m, ai);
		return follow(m, CShakeActivity.class);
	}

	/**
	 * Sends one reading with the given x value and 9.8 on z, then idles 200 ms; a reading at 0
	 * followed by one at 20 makes a shake.
	 */
	static void accelerate(CShakeActivity s, Sensor sensor, float x) {
		SensorManager sm = (SensorManager) s.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, 0, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void aShakeShowsTheGoodsCardWhoseButtonOpensTheItem() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before the screen starts, so the screen can find it.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		final CShakeActivity s = shakeScreen();
		accelerate(s, accelerometer, 0);
		accelerate(s, accelerometer, 20);
		assertEquals(View.VISIBLE, s.findViewById(R.id.shakelayout2).getVisibility());
		// Reaches the screen's sound manager's private SoundPool to check that the shake sound
		// played.
		Object pool = ReflectionHelpers.getField(ReflectionHelpers.getField(s, "mSoundManager"), "mSoundPool");
		assertTrue(shadowOf((SoundPool) pool).wasResourcePlayed(R.raw.shake));
		final TextView name = (TextView) s.findViewById(R.id.goodsname);
		waitFor("the goods card", () -> name.getText().length() > 0);
		// The card may show any of three goods, so each name and price pair is tried.
		String[][] goods = { { "Canvas bag", "12.00" }, { "Honey jar", "8.50" }, { "Wool scarf", "18.00" } };
		boolean found = false;
		for (String[] g : goods)
			found |= g[0].equals(name.getText().toString())
					&& ("￥" + g[1]).equals(((TextView) s.findViewById(R.id.goodsprice)).getText().toString());
		assertTrue(name.getText().toString(), found);
		assertEquals(View.VISIBLE, s.findViewById(R.id.light).getVisibility());

		// The card's button must open the goods detail screen.
		s.findViewById(R.id.shanke_button).performClick();
		follow(s, DetailPageActivity.class);
	}

	@Test
	public void aFailedLoadAfterTappingTheShakeCellShowsItsMessageAndTheNextShakeLoadsAgain() throws Exception {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		final CShakeActivity s = shakeScreen();
		// The server stops after the screen is open, so only the load triggered by the tap fails.
		StubServer.stop();
		GridView bar = (GridView) s.findViewById(R.id.BottomBar);
		bar.performItemClick(bar.getChildAt(4), 4, 4);
		final String wrong = s.getString(R.string.messagestring8);
		waitFor("the message", () -> wrong.equals(message()));

		StubServer.start();
		// With the server back, a new shake loads a card again.
		accelerate(s, accelerometer, 0);
		accelerate(s, accelerometer, 20);
		final TextView name = (TextView) s.findViewById(R.id.goodsname);
		waitFor("the goods card", () -> name.getText().length() > 0);
	}

	/** The home menu's payment item, opened through ActionHandle, with its first method chosen. */
	static PaylistActivity pay() {
		// Real service binding lets the payment list bind the payment service.
		System.setProperty("robolectric.bindRealServices", "true");
		main m = home();
		// Menu items of ActionType 15 open the payment list.
		for (Model.ActionItem ai : m.zidlist.MenuActionItems)
			if (ai.ActionType == 15)
				ActionHandle.GetOpenIntent(m, ai);
		PaylistActivity p = follow(m, PaylistActivity.class);
		((ListView) p.findViewById(R.id.paylist)).getChildAt(0).performClick();
		return p;
	}

	@Test
	public void thePaymentServiceAnswersUnpaidWithItsMessage() {
		final PaylistActivity p = pay();
		// With no signing key set, the service answers unpaid; the screen stays open and the
		// server holds one order.
		final String cancelled = p.getString(R.string.alpay_error_6001);
		waitFor("the answer", () -> cancelled.equals(message()));
		assertFalse(p.isFinishing());
		assertEquals(1, StubServer.content().orders().size());
	}

	static KeyPair keys() throws Exception {
		// Each call makes a fresh 1024-bit RSA pair.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	@Test
	public void aPaidAnswerWithItsSignatureReturnsTheUIControl() throws Exception {
		KeyPair keys = keys();
		// The server gets the public half, Base64-encoded, and the service signs with the matching
		// private half, so the payment list finishes with result code 1.
		StubServer.content().setPayKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		AlixPayService.setPaidSigningKey(keys.getPrivate());
		final PaylistActivity p = pay();
		waitFor("the result", p::isFinishing);
		assertEquals(1, shadowOf(p).getResultCode());
	}

	@Test
	public void aPaidAnswerSignedWithAnotherKeyIsRefused() throws Exception {
		// Each call to keys() makes a different pair, so the signature cannot match the server's
		// key.
		StubServer.content().setPayKey(Base64.getEncoder().encodeToString(keys().getPublic().getEncoded()));
		AlixPayService.setPaidSigningKey(keys().getPrivate());
		final PaylistActivity p = pay();
		final String bad = p.getString(R.string.check_sign_failed);
		waitFor("the refusal", () -> bad.equals(message()));
		assertFalse(p.isFinishing());
	}

	@Test
	public void webMode2OpensTheShippedPageWhoseLinksReachTheirScreens() throws Exception {
		// In web mode, main starts PhoneGap by itself.
		StubServer.content().setWebApp(true);
		final main m = Robolectric.buildActivity(main.class).setup().get();
		waitFor("the web app", () -> shadowOf(m).peekNextStartedActivity() != null);
		PhoneGap pg = follow(m, PhoneGap.class);
		assertTrue((pg.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, pg.getRequestedOrientation());
		WebView web = (WebView) ((ViewGroup) pg.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());

		String page;
		try (InputStream in = pg.getAssets().open("www/index.html")) {
			// The \A delimiter makes next() return the whole asset at once.
			page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		Matcher stores = Pattern.compile("href=\"([^\"]+)\">Stores<").matcher(page);
		assertTrue(page, stores.find());
		// true means the page's Stores link was handled by the app, which starts the map list.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, stores.group(1)));
		waitFor("the stores", () -> shadowOf(pg).peekNextStartedActivity() != null);
		assertEquals(CListMapActivity.class.getName(), shadowOf(pg).getNextStartedActivity().getComponent().getClassName());

		// With history, Back goes back inside the web view; without it, Back shows the warning
		// dialog.
		shadowOf(web).setCanGoBack(true);
		pg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		pg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(pg.getString(R.string.warnstring5), message());
	}
}
