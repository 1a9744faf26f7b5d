/*
 * Drives the app's list screens under Robolectric against the stub server, checking rows, paging,
 * row actions, failure dialogs, reloads and how recycled views get rebound. An action item is
 * either read from the stub data file by item or built by list, and open passes it through
 * ActionHandle on a throwaway host activity. show then starts the requested screen while holding
 * the stub server's content lock, so the screen lays out before the server's first reply. rows,
 * cells and bar read or press the shown views, and opened reads the ActionItem that a tap passed
 * to the next screen. The paging tests also synchronize on StubServer.content() to hold a load in
 * flight.
 */
package cn.ralrotra.client703021;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.json.JSONObject;
import com.google.gson.JsonObject;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

public class ListTest extends AppTest {
	/** The action item at index i of column zid in the server's data. */
	static Model.ActionItem item(int zid, int i) throws Exception {
		// Reads and parses the stub server's data file on every call, with the path taken relative
		// to the directory the tests run in.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
		// Returns the first column whose ZID matches, so item(3, 0) is the first action of column
		// 3, the shop list the shop tests open.
		for (int c = 0; c < data.getJSONArray("columns").length(); c++)
			if (data.getJSONArray("columns").getJSONObject(c).getInt("ZID") == zid)
				return new Model.ActionItem(data.getJSONArray("columns").getJSONObject(c).getJSONArray("ActionItems").getJSONObject(i));
		// Reaching here means no column has this ZID, so the calling test fails at once instead of
		// receiving null.
		throw new AssertionError("no column " + zid);
	}

	/** An item that opens the server's list aid in the list screen of the given UIControl. */
	static Model.ActionItem list(int aid, int ui) {
		// Only ActionID, ActionType and UIControl are set, which is enough for ActionHandle to
		// pick the screen; for example, list(40, 4) opens list 40 in the full list screen.
		Model.ActionItem ai = new Model.ActionItem();
		ai.ActionID = aid;
		ai.ActionType = 1;
		ai.UIControl = ui;
		return ai;
	}

	/**
	 * Starts a screen. As on a phone, it is shown (its bottom bar laid out) before the server's first
	 * reply reaches it: Robolectric would otherwise run a quick reply before the first layout. The
	 * columns are loaded, as after the home screen, so that no screen asks the held server for them.
	 */
	static <T extends Activity> T show(Class<T> cls, Intent it) throws Exception {
		// Loaded only while still null, so later calls reuse the columns already kept in URLParam;
		// this runs before the lock below is taken.
		if (URLParam.ZIDInfos == null)
			URLParam.ZIDInfos = Content.ZIDList(RuntimeEnvironment.getApplication(), 0, 320, false).ZIDInfos;
		// While this lock is held the stub server's reply waits, so setup and the first layout
		// finish first; the reply is handled only after return releases the lock.
		synchronized (StubServer.content()) {
			// setup() takes the activity through create, start, resume and its first visible
			// layout.
			T a = Robolectric.buildActivity(cls, it).setup().get();
			// One idle frame lays out the bottom bar before the caller presses it.
			frame();
			return a;
		}
	}

	/** The screen the activity asked for last, started with the intent it built. */
	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each start request can be
		// followed only once.
		Intent it = shadowOf(from).getNextStartedActivity();
		// Fails with both class names when the tap started a different screen; if nothing was
		// started, the null intent fails here instead.
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return show(cls, it);
	}

	/** Opens the item through ActionHandle from a host screen. */
	static <T extends Activity> T open(Model.ActionItem ai, Class<T> cls) throws Exception {
		// A bare Activity is enough as a host; its recorded start request is what next follows.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The return value is ignored, because the started intent is read from the host's shadow.
		ActionHandle.GetOpenIntent(host, ai);
		return next(host, cls);
	}

	/**
	 * Consumes the next start request of from and returns the ActionItem extra it carried, which
	 * the tests compare by ActionID, SourceID or ActionParam.
	 */
	static Model.ActionItem opened(Activity from) {
		return (Model.ActionItem) shadowOf(from).getNextStartedActivity().getSerializableExtra("ActionItem");
	}

	/** Lets a frame pass, so that views are laid out. */
	static void frame() {
		// Advances the main looper's clock by 100 ms, running all work posted up to then,
		// including layout passes and delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static ListView rows(final Activity a, final int count) {
		final ListView lv = (ListView) a.findViewById(R.id.catalist);
		// The condition rejects the SimpleAdapter that a reloading list shows (see
		// aChildsResultCodeReloadsOrClosesTheList), so a count taken from the old rows cannot pass
		// early.
		waitFor(count + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && !(lv.getAdapter() instanceof SimpleAdapter));
		// The extra frame lays out the new rows, so that getChildAt can reach them.
		frame();
		return lv;
	}

	@Test
	public void plainListShowsRowsScrollsToTheNextPageAndOpensARow() throws Exception {
		// Column 1's first item is a plain list whose first page holds five rows.
		CListActivity l = open(item(1, 0), CListActivity.class);
		ListView lv = rows(l, 5);
		// Kept so that it can be compared with the list after Refresh, which must show exactly the
		// same page 1.
		String screen = texts(lv);
		assertTrue(screen, screen.contains("Town fair opens on Saturday\nMusic, food and games for all ages.\n2024-06-06\nDiscuss"));
		lv.getChildAt(0).performClick();
		Model.ActionItem read = opened(l);
		assertEquals("101", read.SourceID);
		// Row 3's action button comes from a freshly made view rather than a shown child, and its
		// chooser lists that row's actions followed by Cancel.
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.actionbtn).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Read, Call the town desk, Feedback, Stores, Cancel]", Arrays.toString(shadowOf(chooser).getItems()));

		// Selecting the last row of page 1 counts as reaching the end, after which a sixth row,
		// from page 2, is expected.
		lv.setSelection(4);
		frame();
		rows(l, 6);
		assertEquals("School concert", ((TextView) lv.getAdapter().getView(5, null, lv).findViewById(R.id.title)).getText().toString());

		// Refresh from the menu starts again at page 1
		bar(l, 4);
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks)).getChildAt(1).performClick();
		// Child 1 of the popup is Refresh, since the menu reads Feedback, Refresh, share, Home;
		// page 2 must be dropped, leaving the first five rows unchanged.
		assertEquals(screen, texts(rows(l, 5)));
	}

	@Test
	public void shopRowsOpenTheGoodsDetailPage() throws Exception {
		CListActivity l = open(item(3, 0), CListActivity.class);
		ListView lv = rows(l, 3);
		// The whole window is read because the header line sits outside the ListView.
		String screen = texts(l.getWindow().getDecorView());
		assertTrue(screen, screen.contains("This week's offers\n") && screen.contains("Canvas bag\n￥12.00"));
		lv.getChildAt(0).performClick();
		// The detail screen fills its fields after a server reply, hence the wait for a non-empty
		// title.
		final DetailPageActivity d = next(l, DetailPageActivity.class);
		waitFor("the goods", () -> ((TextView) d.findViewById(R.id.Itemtitle)).getText().length() > 0);
		screen = texts(d.getWindow().getDecorView());
		assertTrue(screen, screen.contains("Canvas bag\nSummer sale\n12.00\n15.00\n2.00\n38\n2024-06-30"));
		assertTrue(screen, screen.contains("anna\n2024-06-03\nGood bag, holds a lot.") && screen.contains("Market hall"));
		d.findViewById(R.id.goodsPicture).performClick();
		// Tapping the picture starts a viewer that is passed all three picture addresses.
		assertEquals(3, shadowOf(d).getNextStartedActivity().getStringArrayExtra("piclist").length);
		// Each control on the detail page opens its own item: the shop as ActionID 30, the remarks
		// as 11, the goods info as SourceID g1d, and Buy opens the payment list.
		d.findViewById(R.id.GotoShopButtom).performClick();
		assertEquals(30, opened(d).ActionID);
		d.findViewById(R.id.RemarklLayout).performClick();
		assertEquals(11, opened(d).ActionID);
		d.findViewById(R.id.goodsinfo).performClick();
		assertEquals("g1d", opened(d).SourceID);
		d.findViewById(R.id.buygoods).performClick();
		assertEquals(PaylistActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// The related-goods grid holds two goods; tapping entry 0's made view opens goods g2
		// through its ActionParam.
		AdapterView<?> related = (AdapterView<?>) d.findViewById(R.id.RelateGoodsGrid);
		assertEquals(2, related.getAdapter().getCount());
		related.getAdapter().getView(0, null, related).performClick();
		assertEquals("&GoodsID=g2", opened(d).ActionParam);
	}

	@Test
	public void fullListShowsWeiboAndThumbnailRowsAndSeeMoreAppends() throws Exception {
		// Column 4's second item opens the full list, whose page 1 has three rows, including a
		// user post row and a thumbnail row.
		CListFullActivity l = open(item(4, 1), CListFullActivity.class);
		ListView lv = rows(l, 3);
		String screen = texts(lv);
		assertTrue(screen, screen.contains("anna\n2024-06-06 10:20\nThe fair stage is going up!\n9\n4"));
		assertTrue(screen, screen.contains("Photo walk on Sunday\nMeet at the old mill at ten.\n2024-06-05"));
		// Selecting row 2 brings the last row into view, and tapping the last shown child appends
		// page 2, giving four rows.
		lv.setSelection(2);
		frame();
		lv.getChildAt(lv.getChildCount() - 1).performClick();
		rows(l, 4);
		// Row 1's small image opens the picture with its address as SourceID, while tapping the
		// row itself opens the item with SourceID 102.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.imgsmall).performClick();
		assertEquals("http://api.service.example/img/photo.png", shadowOf(l).getNextStartedActivity().getStringExtra("SourceID"));
		lv.getAdapter().getView(1, null, lv).performClick();
		assertEquals("102", opened(l).SourceID);
	}

	@Test
	public void gridShowsCellsAndItsLastCellLoadsTheNextPage() throws Exception {
		// The grid's page 1 ends with a MoreCItem cell, which stands for the next page.
		CListGridActivity g = open(item(2, 0), CListGridActivity.class);
		final AdapterView<?> grid = (AdapterView<?>) g.findViewById(R.id.gridcatalist);
		waitFor("the cells", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		// Tapping that cell loads page 2; the wait accepts four cells only once cell 3 is no
		// longer the MoreCItem.
		grid.getAdapter().getView(3, null, grid).performClick();
		waitFor("the next page", () -> grid.getAdapter().getCount() == 4 && !(grid.getAdapter().getItem(3) instanceof CListGridActivity.MoreCItem));
		grid.getAdapter().getView(3, null, grid).performClick();
		assertEquals("http://api.service.example/img/purple.png", opened(g).SourceID);
		// a child's reload starts again at page 1
		shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, 2, null);
		// Page 1 is recognised by its MoreCItem in cell 3, which the page-2 state lacked.
		waitFor("page 1", () -> grid.getAdapter().getCount() == 4 && grid.getAdapter().getItem(3) instanceof CListGridActivity.MoreCItem);
	}

	@Test
	public void imageTextGridShowsGoodsAndScrollingLoadsTheNextPage() throws Exception {
		CListGridImgTxtActivity g = open(item(3, 1), CListGridImgTxtActivity.class);
		final AbsListView grid = (AbsListView) g.findViewById(R.id.gridcdatalist);
		waitFor("the cells", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		String screen = texts(grid);
		assertTrue(screen, screen.contains("Canvas bag\n￥12.00\nIn stock"));
		// Calls the grid's scroll listener directly with first visible 1, one visible, 2 in total,
		// so the last cell (index 1 = 2 − 1) is in view, which asks for page 2.
		shadowOf(grid).getOnScrollListener().onScroll(grid, 1, 1, 2);
		waitFor("the next page", () -> grid.getAdapter().getCount() == 3);
		grid.getAdapter().getView(2, null, grid).performClick();
		assertEquals("&GoodsID=g3", opened(g).ActionParam);
		// a recycled cell bound to goods with no name, price or status shows none of the last goods'
		Model.TaobaoListItem bag = ((Model.CItem) grid.getAdapter().getItem(0)).cObject.taobao;
		// Blanks cell 0's goods object in place; the adapter binds from this same object, so the
		// next bind of cell 0 must show empty fields.
		bag.Name = bag.PromotionPrice = bag.Status = bag.OriginalPrice = "";
		// Passing the view made for position 2 as convertView for position 0 is the recycling
		// case, so any field the bind leaves unset would still show position 2's texts.
		screen = texts(grid.getAdapter().getView(0, grid.getAdapter().getView(2, null, grid), grid));
		assertFalse(screen, screen.contains("Wool scarf") || screen.contains("18.00") || screen.contains("Few left"));
		// a child's reload starts again at page 1
		shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, 2, null);
		// Canvas bag shows again because the reload fetches fresh items instead of reusing the
		// goods blanked above.
		waitFor("page 1", () -> grid.getAdapter().getCount() == 2 && cells(grid).contains("Canvas bag"));
	}

	@Test
	public void galleryShowsPicturesAndReachingTheLastLoadsTheNextPage() throws Exception {
		CListGalleryActivity g = open(item(2, 1), CListGalleryActivity.class);
		final AdapterView<?> gallery = (AdapterView<?>) g.findViewById(R.id.galleryimg);
		waitFor("the pictures", () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
		assertTrue(texts(gallery), texts(gallery).contains("Harbour\nBoats at rest"));
		// Selecting picture 1, the last of two, asks for the next page, giving three pictures.
		gallery.setSelection(1);
		waitFor("the next page", () -> gallery.getAdapter().getCount() == 3);
		// performItemClick with a null view and position and id 2 opens the third picture, whose
		// address comes back as SourceID.
		gallery.performItemClick(null, 2, 2);
		assertEquals("http://api.service.example/img/red.png", opened(g).SourceID);
		// a child's reload starts again at page 1
		shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, 2, null);
		waitFor("page 1", () -> gallery.getAdapter().getCount() == 2);

		// albums (sub-lists) page on too
		CListGalleryActivity albums = open(list(22, 2), CListGalleryActivity.class);
		// list(22, 2) opens list 22 in the gallery screen, which UIControl 2 selects.
		final AdapterView<?> shown = (AdapterView<?>) albums.findViewById(R.id.galleryimg);
		waitFor("both albums", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 2);
	}

	/** The texts of every cell an adapter view's adapter makes, shown or not. */
	static String cells(AdapterView<?> v) {
		// Each position's view is built anew with no convertView, so positions off screen are
		// included too, joined in position order.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.getAdapter().getCount(); i++)
			sb.append(texts(v.getAdapter().getView(i, null, v)));
		return sb.toString();
	}

	@Test
	public void seeMoreRetriedAfterAFailureShowsItsRowsAndTwoTapsAskForOnePage() throws Exception {
		// Reads the stub server's private data field so the test can edit list 40's JSON in place;
		// it adds a Fail property just before a page load and removes it before the retry.
		JsonObject timeline = ReflectionHelpers.<JsonObject>getField(StubServer.content(), "data").getAsJsonObject("lists").getAsJsonObject("40");
		// Runs once as the plain list (UIControl 0) and once as the full list (UIControl 4).
		for (int ui : new int[] { 0, 4 }) {
			Class<? extends Activity> cls = ui == 0 ? CListActivity.class : CListFullActivity.class;
			Activity l = open(list(40, ui), cls);
			ListView lv = rows(l, 3);
			// The latest dialog so far is kept so that the wait below can tell the failure's
			// dialog from an older one.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			timeline.addProperty("Fail", "The timeline is resting");
			// Row 2 is page 1's last row; tapping it asks for page 2, which fails while Fail is
			// set.
			lv.getAdapter().getView(2, null, lv).performClick();
			waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
			timeline.remove("Fail");
			// Item 0 of the failure dialog retries, and with Fail removed the page arrives as a
			// fourth row.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			rows(l, 4);

			// a child's reload starts again at page 1
			lv.getAdapter().getView(0, null, lv).performClick();
			// The row tap started a child for result, and answering with code 2 makes the list
			// reload, back to three rows.
			shadowOf(l).receiveResult(shadowOf(l).getNextStartedActivityForResult().intent, 2, null);
			rows(l, 3);

			// Both taps happen while the server lock is held, so the first load cannot finish;
			// loading reads true and CurrentPage is already 2, and the second tap must leave it at
			// 2.
			View more = lv.getAdapter().getView(2, null, lv);
			synchronized (StubServer.content()) {
				more.performClick();
				waitFor("the load", () -> ReflectionHelpers.<Boolean>getField(l, "loading"));
				more.performClick();
				assertEquals(2, (int) ReflectionHelpers.<Integer>getField(l, "CurrentPage"));
			}
			// Once the lock is released, the single page-2 load adds exactly one row.
			rows(l, 4);
		}
	}

	@Test
	public void aFailedLoadStillLetsEachListScreenReload() throws Exception {
		// UIControl 0 to 4: plain list, grid, gallery, image-text grid, full list
		Class<?>[] screens = { CListActivity.class, CListGridActivity.class, CListGalleryActivity.class, CListGridImgTxtActivity.class, CListFullActivity.class };
		// before starts as null, so the first round accepts any dialog with the expected title;
		// each later round needs a dialog newer than the previous round's.
		AlertDialog before = null;
		for (int ui = 0; ui < screens.length; ui++) {
			// list 32 fails with the offers-ended message in every screen, here tried across
			// UIControl 0 to 4.
			Activity l = open(list(32, ui), screens[ui].asSubclass(Activity.class));
			AlertDialog failed = failure(before);
			// Item 0 of the failure dialog opens the suggested list for result.
			shadowOf(failed).clickOnItem(0);
			// the suggested list asks this one to reload
			shadowOf(l).receiveResult(shadowOf(l).getNextStartedActivityForResult().intent, 2, null);
			// The reload fails again, and only a dialog newer than failed counts.
			before = failure(failed);
		}
	}

	/** The failed load's dialog, once one other than the given one shows. */
	static AlertDialog failure(AlertDialog before) {
		// Both parts are needed: a different dialog object and the offers-ended title, so neither
		// a stale dialog nor some other error can pass.
		waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& "Notice:Last week's offers have ended".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rowButtonsShowTwoActionsAndARecycledCatalogueRowsOneAction() throws Exception {
		for (int ui : new int[] { 0, 4 }) {
			Class<? extends Activity> cls = ui == 0 ? CListActivity.class : CListFullActivity.class;
			ListView lv = rows(open(list(40, ui), cls), 3);
			// Row 1's button is visible, and its chooser lists three actions plus Cancel.
			View walk = lv.getAdapter().getView(1, null, lv).findViewById(R.id.actionbtn);
			assertEquals(View.VISIBLE, walk.getVisibility());
			walk.performClick();
			assertEquals("[Read, Discuss, Feedback, Cancel]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
			// Sights has one action; Food, whose row is reused, has none
			ListView cv = rows(open(list(12, ui), cls), 2);
			// Sights (position 0) is bound into the view made for Food (position 1, which has no
			// actions), so the button must become visible again and read Open, the name of its one
			// action.
			TextView open = (TextView) cv.getAdapter().getView(0, cv.getAdapter().getView(1, null, cv), cv).findViewById(R.id.actionbtn);
			assertEquals(View.VISIBLE, open.getVisibility());
			assertEquals("Open", open.getText().toString());
		}
	}

	@Test
	public void shopAndPlainItemsRebindEachOthersRecycledViews() throws Exception {
		// the new list as big-icon shop list, gallery and image-text grid
		int[] ids = { R.id.catalist, R.id.galleryimg, R.id.gridcdatalist };
		Class<?>[] screens = { CListActivity.class, CListGalleryActivity.class, CListGridImgTxtActivity.class };
		// The three arrays line up by index; UIControl 5 is the big-icon shop list, shown by
		// CListActivity.
		int[] uis = { 5, 2, 3 };
		for (int k = 0; k < uis.length; k++) {
			// List 0 mixes shop goods (CType 1) and plain items (CType 0).
			Activity a = open(list(0, uis[k]), screens[k].asSubclass(Activity.class));
			AdapterView<?> v = (AdapterView<?>) a.findViewById(ids[k]);
			waitFor("the items", () -> v.getAdapter() != null && v.getAdapter().getCount() >= 10);
			Adapter ad = v.getAdapter();
			int shop = -1, plain = -1;
			// Walking down from the end leaves shop and plain at the lowest index of each kind.
			for (int i = ad.getCount() - 1; i >= 0; i--) {
				Model.CItem c = (Model.CItem) ad.getItem(i);
				if (c.cObject != null && c.cObject.CType == 1)
					shop = i;
				else if (c.cObject != null && c.cObject.CType == 0)
					plain = i;
			}
			String name = ((Model.CItem) ad.getItem(shop)).cObject.taobao.Name, title = ((Model.CItem) ad.getItem(plain)).Title;
			// Each kind is bound into a view made for the other kind, and must still show its own
			// name or title.
			assertTrue(texts(ad.getView(shop, ad.getView(plain, null, v), v)).contains(name));
			assertTrue(texts(ad.getView(plain, ad.getView(shop, null, v), v)).contains(title));
		}
	}

	/**
	 * Presses a bottom-bar slot through the GridView's item-click path with its laid-out child;
	 * here slot 1 is Back, slot 2 opens another list and slot 4 opens the menu popup.
	 */
	static void bar(Activity a, int slot) {
		GridView bar = (GridView) a.findViewById(R.id.BottomBar);
		bar.performItemClick(bar.getChildAt(slot), slot, slot);
	}

	@Test
	public void theMenusNewListShowsShopForumAndPlainRowsAndOnePageListsShowAll() throws Exception {
		// An intent carrying an empty ActionItem is started directly through show, not through
		// ActionHandle, and it opens the menu's new list.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CListActivity.class);
		it.putExtra("ActionItem", new Model.ActionItem());
		CListActivity l = show(CListActivity.class, it);
		// Eleven rows, one of which is See more, so this list has further pages.
		String all = cells(rows(l, 11));
		assertTrue(all, all.contains("Canvas bag\n￥12.00 yuan\nOriginal：15.00 yuan\nSold recently:\n38"));
		assertTrue(all, all.contains("Best place for breakfast?\nanna\n2024-06-05 08:10\n230\n12"));
		assertTrue(all, all.contains("See more"));
		// Column 7's list fits on one page, so all five of its rows show.
		assertEquals(5, rows(open(item(7, 0), CListActivity.class), 5).getCount());
	}

	@Test
	public void aColumnsTabGroupOpensItsDefaultTabFirstAndSwitchesTabs() throws Exception {
		final main m = Robolectric.buildActivity(main.class).setup().get();
		waitFor("the columns", () -> m.findViewById(R.id.catall).getVisibility() == View.VISIBLE);
		((GridView) m.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		// Robolectric can't answer the SDK-sandbox check of an embedded activity's start: leave it out
		FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		// The fake wraps the current flags and turns off only the sandbox flag; the finally block
		// puts the real object back for later tests.
		FakeFeatureFlagsImpl noSandbox = new FakeFeatureFlagsImpl(flags);
		noSandbox.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", noSandbox);
		try {
			// The tapped column has several items, so main starts the tab group.
			ContentActivityGroup g = next(m, ContentActivityGroup.class);
			GridView tabs = (GridView) g.findViewById(R.id.TopBar);
			assertEquals("Forum\nTimeline\n", texts(tabs));
			// Timeline, the default tab, comes up first, shown as a full list.
			assertTrue(g.getLocalActivityManager().getCurrentActivity() instanceof CListFullActivity);
			rows(g.getLocalActivityManager().getCurrentActivity(), 3);
			assertTrue(texts(g.container), texts(g.container).contains("The fair stage is going up!"));
			// the group's title, or the tab's own title line when it has no parent (so Robolectric embeds it)
			assertTrue((g.getTitle() + "\n" + texts(g.container)).contains("Community-Timeline"));
			// Tapping tab 0 switches the group's current activity to the Forum plain list.
			tabs.getChildAt(0).performClick();
			Activity forum = g.getLocalActivityManager().getCurrentActivity();
			assertTrue(forum instanceof CListActivity);
			rows(forum, 3);
			assertTrue(texts(g.container), texts(g.container).contains("Lost cat near the river\nli"));
		} finally {
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		}
	}

	@Test
	public void aCatalogueRowOpensItsChildListInPlaceAndBackReturns() throws Exception {
		// Column 5's first item is a catalogue of two rows: Sights, which has an Open button, and
		// Food.
		CListActivity l = open(item(5, 0), CListActivity.class);
		ListView lv = rows(l, 2);
		assertEquals("Sights\nOpen\nFood\n", texts(lv));
		// Tapping Sights swaps the adapter of this same ListView to a CItemAdapter, with no new
		// screen started.
		lv.getChildAt(0).performClick();
		waitFor("the child list", () -> lv.getAdapter() instanceof CListActivity.CItemAdapter);
		assertTrue(cells(lv), cells(lv).startsWith("Old mill"));
		frame();
		GridView bar = (GridView) l.findViewById(R.id.BottomBar);
		// Slot 1, Back, shows only while a child list is open; pressing it restores the catalogue
		// and hides the slot again.
		assertEquals(View.VISIBLE, bar.getChildAt(1).getVisibility());
		bar(l, 1);
		waitFor("the catalogue", () -> lv.getAdapter() instanceof CListActivity.LItemAdapter);
		assertEquals("Sights\nOpen\nFood\n", cells(lv));
		assertEquals(View.GONE, bar.getChildAt(1).getVisibility());

		// two levels down, Back shows the parent catalogue, and Back again the top
		lv.getChildAt(1).performClick();
		// Food is itself a catalogue holding Markets, so the adapter stays an LItemAdapter, now
		// with one row.
		waitFor("Food", () -> lv.getAdapter() instanceof CListActivity.LItemAdapter && cells(lv).equals("Markets\n"));
		frame();
		lv.getChildAt(0).performClick();
		waitFor("Markets", () -> lv.getAdapter() instanceof CListActivity.CItemAdapter);
		assertTrue(cells(lv), cells(lv).startsWith("Market hall"));
		// Back from Markets returns to Food, and Back stays visible because Food is not the top;
		// the second Back reaches the top.
		bar(l, 1);
		waitFor("Food again", () -> lv.getAdapter() instanceof CListActivity.LItemAdapter);
		assertEquals("Markets\n", cells(lv));
		frame();
		assertEquals(View.VISIBLE, bar.getChildAt(1).getVisibility());
		bar(l, 1);
		waitFor("the top", () -> lv.getAdapter() instanceof CListActivity.LItemAdapter && cells(lv).startsWith("Sights"));
	}

	@Test
	public void aFailedListLoadOffersItsSuggestionsRetryAndClose() throws Exception {
		CListActivity offers = open(item(3, 0), CListActivity.class);
		rows(offers, 3);
		// Slot 2 of the shop list's bar opens another list, and that list's load fails.
		bar(offers, 2);
		CListActivity l = next(offers, CListActivity.class);
		waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		// The title joins Notice: with the server's message, and the items are the suggested list,
		// then Retry and Close.
		assertEquals("Notice:Last week's offers have ended", shadowOf(failed).getTitle().toString());
		assertEquals("[This week's offers, Retry, Close]", Arrays.toString(shadowOf(failed).getItems()));
		// The message also stands as the failed list's only text.
		assertEquals("Last week's offers have ended\n", texts(l.findViewById(R.id.catalist)));
		shadowOf(failed).clickOnItem(0);
		// The suggestion opens ActionID 30, the same shop the detail page's shop button opens.
		assertEquals(30, opened(l).ActionID);
		shadowOf(failed).clickOnItem(1);
		// Retry loads again, and a newer dialog shows.
		waitFor("the retried load", () -> ShadowAlertDialog.getLatestAlertDialog() != failed);
	}

	@Test
	public void aListThatCannotBeReachedOffersRetry() throws Exception {
		// The server is stopped before the screen starts, so the very first load cannot connect.
		StubServer.stop();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActionHandle.GetOpenIntent(host, item(1, 0));
		CListActivity l = Robolectric.buildActivity(CListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		StubServer.start();
		// The positive button retries after the server is back, and page 1's five rows appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		rows(l, 5);
	}

	@Test
	public void aCachedLongListIsNotShownForAnotherWhenTheServerIsDown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// both keep their answers for a minute; addresses over 1000 characters are posted
		Model.ActionItem news = item(1, 0), forum = item(4, 0);
		for (Model.ActionItem ai : new Model.ActionItem[] { news, forum }) {
			ai.CacheTime = 60;
			ai.ActionParam += "&Note=" + "x".repeat(1000);
		}
		// Both items get CacheTime 60 and a 1000-character Note, so both are posted; the news
		// answer is kept, and then, with the server down, the forum list must not show it.
		rows(open(news, CListActivity.class), 5);
		StubServer.stop();
		CListActivity l = open(forum, CListActivity.class);
		waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Town fair is a news row (see the first test), so finding it here would mean the news
		// answer was served for the forum address.
		assertFalse(texts(l.findViewById(R.id.catalist)).contains("Town fair"));
	}

	@Test
	public void shareFromTheMenuSendsTheServersLinkWhichOpensTheList() throws Exception {
		CListActivity l = open(item(1, 0), CListActivity.class);
		rows(l, 5);
		bar(l, 4);
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		// Child 2 of the menu is share.
		assertEquals("Feedback\nRefresh\nshare\nHome\n", texts(menu));
		menu.getChildAt(2).performClick();
		waitFor("the chooser", () -> shadowOf(l).peekNextStartedActivity() != null);
		// The started activity is a chooser, which wraps the send intent in EXTRA_INTENT.
		Intent send = shadowOf(l).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.matches("Share with you: ：News http://share.host/a/\\d+"));
		// Parses the digits after the last slash (a text ending in /57 gives 57) and opens them
		// again, which must start ActionID 10.
		ActionHandle.GetShareActionItemDialog(l, Long.parseLong(text.substring(text.lastIndexOf('/') + 1)));
		waitFor("the shared list", () -> shadowOf(l).peekNextStartedActivity() != null);
		assertEquals(10, opened(l).ActionID);
	}

	@Test
	public void aChildsResultCodeReloadsOrClosesTheList() throws Exception {
		final CListActivity l = open(item(1, 0), CListActivity.class);
		ListView lv = rows(l, 5);
		lv.getChildAt(0).performClick();
		// The same result intent is used to deliver two result codes.
		Intent child = shadowOf(l).getNextStartedActivityForResult().intent;
		shadowOf(l).receiveResult(child, 2, null);
		// Result code 2 swaps in the SimpleAdapter at once, before page 1 comes back.
		assertTrue(lv.getAdapter() instanceof SimpleAdapter);
		rows(l, 5);
		// Result code 6 closes the list and passes result code 2 up to its caller.
		shadowOf(l).receiveResult(child, 6, null);
		assertEquals(2, shadowOf(l).getResultCode());
		assertTrue(l.isFinishing());
	}
}
