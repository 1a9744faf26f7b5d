/*
 * Tests the reading screens: articles and their link schemes, page history, picture dialogs and
 * viewers, a goods album, server refusals and the web-mode home page. open() starts an item
 * through ActionHandle as a list would and builds the screen it picked. page() waits for the HTML
 * the screen loads into its WebView and then fires the page-finished callback. tap() hands a link
 * to the screen's WebViewClient and confirms any dialog that appears. Images named in the HTML are
 * fetched from their URLs and decoded, so their real sizes can be checked. Item ids are altered in
 * some tests to ask the server for pages it refuses.
 */
package cn.ralrotra.client703021;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.json.JSONObject;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

public class ReadingTest extends AppTest {
	// items as the server's lists carry them
	static final String NEWS_101 = "{\"ActionID\":100,\"ActionType\":2,\"ActionName\":\"Read\",\"ZID\":1,\"SourceID\":\"101\",\"UIControl\":0}";
	static final String OFFER_G1 = "{\"ActionID\":101,\"ActionType\":2,\"ActionName\":\"Details\",\"ZID\":3,\"SourceID\":\"g1\",\"ActionParam\":\"&GoodsID=g1\",\"UIControl\":2}";

	@Before
	public void allowCookieSync() {
		// on a phone, making a WebView allows CookieSyncManager.getInstance(); Robolectric's WebView does not
		CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
	}

	/** Opens an item the way a list does, and the screen ActionHandle picks for it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<T> cls, String item) throws Exception {
		// The bare activity is only a starting screen whose started intents are read afterwards.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		// The opened intent is taken from the started activities, not from the call's return
		// value.
		ActionHandle.GetOpenIntent(list, new Model.ActionItem(new JSONObject(item)));
		Intent it = opened(list);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	static Intent opened(Activity from) {
		final Intent[] it = new Intent[1];
		// waitFor is used because the screen may be started after a background step, not during
		// the call.
		waitFor("a screen to open", () -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
		return it[0];
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.contentwebview);
	}

	/** Waits for the page the screen loaded into its WebView to contain the text, and returns it. */
	static String page(Activity a, final String text) {
		final ShadowWebView w = shadowOf(web(a));
		// The wait is for a page that contains the text, so an earlier load without the text does
		// not end it.
		waitFor("a page with " + text, () -> w.getLastLoadDataWithBaseURL() != null && w.getLastLoadDataWithBaseURL().data.contains(text));
		// Robolectric's WebView runs no page, so the finish callback is called by hand to let the
		// screen react as it would after a real load.
		w.getWebViewClient().onPageFinished(web(a), "about:blank");
		return w.getLastLoadDataWithBaseURL().data;
	}

	/** Taps a link of the page: the WebView asks the screen's client first; a confirm dialog is confirmed. */
	static boolean tap(Activity a, String href) {
		// Clearing the dialog record makes getLatestAlertDialog below return only a dialog raised
		// by this tap.
		ShadowAlertDialog.reset();
		// The return value is true when the screen handles the link itself instead of leaving it
		// to the WebView.
		boolean handled = shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), href);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != null)
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return handled;
	}

	/** The page's "zhuievent" bridge offers page scripts only its marked method. */
	static void bridgeMarked(Activity a) throws Exception {
		Object bridge = shadowOf(web(a)).getJavascriptInterface("zhuievent");
		// From API 17 on, only methods annotated @JavascriptInterface are callable from page
		// scripts.
		assertTrue(bridge.getClass().getMethod("webevent", int.class).isAnnotationPresent(JavascriptInterface.class));
	}

	static Bitmap fetch(String url) throws Exception {
		// Inside HTML attributes, & appears as &amp;, so it is turned back before the URL is
		// opened.
		try (InputStream in = new URL(url.replace("&amp;", "&")).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	static String src(String html) {
		// Only the first double-quoted img src is taken; on no match the whole HTML becomes the
		// failure message.
		Matcher m = Pattern.compile("<img src=\"([^\"]*)\"").matcher(html);
		assertTrue(html, m.find());
		return m.group(1);
	}

	static Bitmap shown(ImageView v) {
		// The result is null when nothing is shown yet or the drawable is not a bitmap.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	static void bar(Activity a, int pos) {
		GridView g = (GridView) a.findViewById(R.id.BottomBar);
		g.performItemClick(g.getChildAt(pos), pos, pos);
		// Idling runs whatever the bar's click handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void articleShowsItsTitleSourceTextImageAndLinks() throws Exception {
		ContentShowActivity a = open(ContentShowActivity.class, NEWS_101);
		String html = page(a, "Town fair opens on Saturday");
		assertEquals("Town fair opens on Saturday", ((TextView) a.findViewById(android.R.id.title)).getText().toString());
		assertTrue(html, html.contains(">2024-06-06<") && html.contains(">Source:Town desk &amp; radio<"));
		assertTrue(html, html.contains("<strong>The&nbsp;town&nbsp;fair&nbsp;opens"));
		// the text is plain text: its angle brackets are shown
		assertTrue(html, html.contains("follow&nbsp;the&nbsp;&lt;Town&nbsp;fair&gt;&nbsp;signs."));
		bridgeMarked(a);
		assertTrue(html, html.contains("<a href=\"link:102\">Read&nbsp;the&nbsp;full&nbsp;programme</a>"));
		assertTrue(html, html.contains("<a href=\"img:http://api.service.example/img/photo.png\"><img src="));
		Bitmap img = fetch(src(html));
		// fetch decodes the image actually served, so this checks the served width, not an
		// attribute in the tag.
		assertEquals(a.getResources().getDisplayMetrics().widthPixels - 40, img.getWidth());
		// the page's action on the bar, and the QuickAction menu: the action, options, share and home
		assertEquals(View.VISIBLE, ((GridView) a.findViewById(R.id.BottomBar)).getChildAt(2).getVisibility());
		// The four entries are the page's action, options, share and home, so index 2 in the popup
		// below is share.
		assertEquals(4, a.quickAction.ItemCount);
		assertEquals("Feedback", a.quickAction.getActionItem(0).getTitle());
		bar(a, 4);
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		menu.getChildAt(2).performClick();
		// The started intent wraps the share intent in EXTRA_INTENT, as Intent.createChooser does.
		Intent share = (Intent) opened(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Town fair opens on Saturday http://share.host/a/"));
	}

	@Test
	public void linksOfEachSchemeOpenTheirScreens() throws Exception {
		ContentShowActivity a = open(ContentShowActivity.class, NEWS_101);
		String html = page(a, "Town fair opens on Saturday");

		assertTrue(tap(a, "img:http://api.service.example/img/photo.png"));
		Intent it = opened(a);
		assertEquals(ImageViewerActivity.class.getName(), it.getComponent().getClassName());
		// The viewer receives the picture URL as SourceID.
		assertEquals("http://api.service.example/img/photo.png", it.getStringExtra("SourceID"));

		assertTrue(html.contains("href=\"video:http://api.service.example/files/fair.mp4\""));
		tap(a, "video:http://api.service.example/files/fair.mp4");
		ActivityController<MediaPlayerActivity> pc = Robolectric.buildActivity(MediaPlayerActivity.class, opened(a)).setup();
		MediaPlayerActivity player = pc.get();
		VideoView video = (VideoView) player.findViewById(R.id.videoView);
		assertEquals("http://api.service.example/files/fair.mp4", shadowOf(video).getVideoURIString());
		// ShadowMediaPlayer needs media info registered for a data source before prepare: here a
		// 65000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadowOf(video).getVideoURIString()), new ShadowMediaPlayer.MediaInfo(65000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(shadowOf(video).getVideoURIString());
		mp.prepare();
		// The thread snapshot taken before onPrepared lets the player's timer be found as a new
		// thread.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		shadowOf(video).getOnPreparedListener().onPrepared(mp);
		assertEquals(View.GONE, player.findViewById(R.id.image).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.timeText).getVisibility());
		// leaving the player ends its timer
		Set<Thread> timer = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("pool-")).collect(Collectors.toSet());
		assertFalse(timer.isEmpty());
		pc.pause().stop().destroy();
		// All timer threads must die after pause, stop and destroy, or the wait fails.
		waitFor("the timer to end", () -> timer.stream().noneMatch(Thread::isAlive));

		assertTrue(html.contains("href=\"innerurl:http://api.service.example/page/hours.html\""));
		tap(a, "innerurl:http://api.service.example/page/hours.html");
		WebActivity inner = Robolectric.buildActivity(WebActivity.class, opened(a)).setup().get();
		assertEquals("http://api.service.example/page/hours.html", shadowOf(web(inner)).getLastLoadedUrl());
		bridgeMarked(inner);

		// actionitem: by id (the server's item for it) and by JSON
		assertTrue(html.contains("href=\"actionitem:1\""));
		tap(a, "actionitem:1");
		it = opened(a);
		assertEquals(DetailPageActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("g1", it.getStringExtra("SourceID"));
		// %7B is a URL-encoded '{', so this finds the actionitem link that carries a JSON item.
		Matcher json = Pattern.compile("href=\"(actionitem:%7B[^\"]*)\"").matcher(html);
		assertTrue(json.find());
		tap(a, json.group(1));
		it = opened(a);
		assertEquals(ContentShowActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("900", it.getStringExtra("SourceID"));

		// actionitems: a column of several items opens them as tabs
		assertTrue(html.contains("href=\"actionitems:3\""));
		tap(a, "actionitems:3");
		it = opened(a);
		assertEquals(ContentActivityGroup.class.getName(), it.getComponent().getClassName());
		// actionitems:3 opens a tab group holding the column's three items.
		assertEquals(3, ((Model.ZIDInfo) it.getSerializableExtra("zidinfo")).ActionItems.size());
	}

	@Test
	public void backAndForwardThroughThePageHistory() throws Exception {
		ContentShowActivity a = open(ContentShowActivity.class, NEWS_101);
		page(a, "Town fair opens on Saturday");
		// link:102 is handled by the screen, which loads the programme page in place.
		assertTrue(tap(a, "link:102"));
		page(a, "Fair programme");
		// the inline page is a web page the server passes on: the menu offers the original.
		// The load thread leaves the WebView to the UI thread: the page shows once the main looper runs.
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "link:http://api.service.example/page/hours.html");
		// The wait is up to 1000 rounds of 20 ms (20 s) for the load thread to set OrgTitle, which
		// marks that the page has been fetched.
		for (int i = 0; i < 1000 && !"hours.html".equals(a.OrgTitle); i++)
			Thread.sleep(20);
		// Right after the fetch, the WebView still lacks the new page because the main looper has
		// not yet run.
		assertFalse(shadowOf(web(a)).getLastLoadDataWithBaseURL().data.contains("Town office"));
		page(a, "Town office: 9 to 5");
		// The page's own URL is the base URL, so relative links in it resolve against that page.
		assertEquals("http://api.service.example/page/hours.html", shadowOf(web(a)).getLastLoadDataWithBaseURL().baseUrl);
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		((org.robolectric.fakes.RoboMenuItem) menu.findItem(0)).click();
		assertEquals("http://api.service.example/page/hours.html", shadowOf(a).getNextStartedActivity().getDataString());

		// History is article, programme, hours: back goes to the programme, back again to the
		// article, and forward (bar 3) returns to the programme.
		bar(a, 1);
		page(a, "Fair programme");
		bar(a, 1);
		page(a, "Town fair opens on Saturday");
		bar(a, 3);
		page(a, "Fair programme");
	}

	@Test
	public void imageDialogAndViewerShowThePicture() throws Exception {
		// as the timeline opens a post's picture
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		Intent it = new Intent(list, ImageViewDialogActivity.class).putExtra("SourceID", "http://api.service.example/img/photo.png");
		final ImageViewDialogActivity d = Robolectric.buildActivity(ImageViewDialogActivity.class, it).setup().get();
		final ImageView small = (ImageView) d.findViewById(R.id.image_dialog);
		// The picture is capped at two thirds of the display width: on a 480-pixel display the
		// limit is 480 * 2 / 3 = 320.
		final int limit = d.getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		waitFor("the picture", () -> shown(small) != null && shown(small).getWidth() == limit);

		d.findViewById(R.id.enter).performClick();
		ImageViewerActivity v = Robolectric.buildActivity(ImageViewerActivity.class, opened(d)).setup().get();
		// Opening the viewer finishes the dialog screen.
		assertTrue(d.isFinishing());
		WebView w = (WebView) v.findViewById(R.id.webimagecontent);
		Bitmap org = fetch(src(shadowOf(w).getLastLoadDataWithBaseURL().data));
		// The viewer shows the source picture at its own 120-pixel width.
		assertEquals(120, org.getWidth());
		assertTrue(w.getSettings().getBuiltInZoomControls());
	}

	@Test
	public void albumShowsThePicturesOfAGoodsPage() throws Exception {
		final DetailPageActivity goods = open(DetailPageActivity.class, OFFER_G1);
		waitFor("the goods", () -> goods.findViewById(R.id.goodsPicture).hasOnClickListeners());
		goods.findViewById(R.id.goodsPicture).performClick();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, opened(goods)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView number = (TextView) album.findViewById(R.id.number);
		assertEquals("1/3", number.getText().toString());
		Gallery gallery = (Gallery) album.findViewById(R.id.bigpic);
		final ImageView first = (ImageView) gallery.getChildAt(0).findViewById(R.id.albumpic_b);
		// The wait expects the first picture at 320 dip converted to pixels for this display.
		final int size = cn.ralrotra.client703021.api.Func.dip2px(album, 320);
		waitFor("the first picture", () -> shown(first) != null && shown(first).getWidth() == size);
		// Gallery positions start at 0, so selecting 2 shows "3/3".
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", number.getText().toString());
		// a picture list with an empty path shows an empty frame for it
		Intent gap = new Intent(goods, AlbumActivity.class).putExtra("piclist", new String[] { "", "http://api.service.example/img/green.png" });
		album = Robolectric.buildActivity(AlbumActivity.class, gap).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/2", ((TextView) album.findViewById(R.id.number)).getText().toString());
		assertNotNull(((Gallery) album.findViewById(R.id.bigpic)).getChildAt(0));
	}

	@Test
	public void aRefusedPageShowsTheServerMessageAndRetryAsksAgain() throws Exception {
		ContentShowActivity a = open(ContentShowActivity.class, NEWS_101.replace("101", "199"));
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title is the prompt string, a colon and the server's message.
		assertEquals(a.getString(R.string.prompt) + ":This page does not exist", shadowOf(d).getTitle().toString());
		assertEquals("This page does not exist", ((TextView) a.findViewById(android.R.id.title)).getText().toString());
		assertEquals(a.getString(R.string.retry), shadowOf(d).getItems()[0].toString());
		shadowOf(d).clickOnItem(0);
		// The wait ends when a new dialog instance appears, which shows that the retry got its own
		// answer.
		waitFor("the second answer", () -> ShadowAlertDialog.getLatestAlertDialog() != d);
	}

	@Test
	public void aRefusedGoodsPageShowsTheServerMessageWithoutItsProgress() throws Exception {
		final DetailPageActivity goods = open(DetailPageActivity.class, OFFER_G1.replace("g1", "g9"));
		waitFor("the refusal", () -> "This page does not exist".equals(String.valueOf(goods.getTitle())));
		assertEquals(goods.getString(R.string.prompt) + ":This page does not exist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Every progress dialog must be closed once the refusal is shown.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void webModeHomeBrowsesWithItsBar() throws Exception {
		// as main opens the home page of a server in web mode 1
		Model.WebModeInfo mode = new Model.WebModeInfo();
		mode.WebMode = 1;
		mode.URI = "http://api.service.example/page/more.html";
		mode.ShowToolBar = true;
		Intent it = new Intent(RuntimeEnvironment.getApplication(), HtmlModeActivity.class).putExtra("WebModeInfo", mode);
		HtmlModeActivity h = Robolectric.buildActivity(HtmlModeActivity.class, it).setup().get();
		ShadowWebView w = shadowOf(web(h));
		assertEquals(mode.URI, w.getLastLoadedUrl());
		bridgeMarked(h);
		w.getWebViewClient().onPageFinished(web(h), mode.URI);
		// Once the page finishes, the list header is hidden in web mode.
		assertEquals(View.GONE, h.findViewById(R.id.listHeader).getVisibility());
		// a web link is left to the WebView, an app link is the app's
		assertFalse(w.getWebViewClient().shouldOverrideUrlLoading(web(h), "http://api.service.example/page/hours.html"));
		// The shadow WebView adds nothing to its history when it loads, so the two entries are
		// pushed by hand.
		w.pushEntryToHistory(mode.URI);
		w.pushEntryToHistory("http://api.service.example/page/hours.html");
		bar(h, 1);
		assertEquals(mode.URI, web(h).getUrl());
		bar(h, 3);
		assertEquals("http://api.service.example/page/hours.html", web(h).getUrl());
		bar(h, 4);
		// Bar position 4 reloads the page.
		assertEquals(1, w.getReloadInvocations());
		assertTrue(tap(h, "img:http://api.service.example/img/green.png"));
		assertEquals(ImageViewerActivity.class.getName(), opened(h).getComponent().getClassName());
		// back with nothing to go back to asks before leaving
		web(h).goBack();
		ShadowAlertDialog.reset();
		h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(h.getString(R.string.warnstring5), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
