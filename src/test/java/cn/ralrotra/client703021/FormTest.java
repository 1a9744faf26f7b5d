/*
 * Exercises the forms that the server's action items describe, the file browser and sharing, all
 * against the stub server. item() reads an action item straight from the stub's data.json. open()
 * launches that item the way the app does from a throwaway host, and start() waits until the form
 * has finished loading. field() and type() reach inputs by the server's field ID, button() finds
 * buttons by their text, and reply() waits for the server's answer dialog. The stub records each
 * submission, and the tests compare its action id, fields and file bytes with what was entered.
 */
package cn.ralrotra.client703021;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.json.JSONObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.ContentServer.Submission;
import stubserver.StubServer;

public class FormTest extends AppTest {
	/** An action item as the server's data has it, e.g. item("columns", 6, "ActionItems", 1). */
	static Model.ActionItem item(Object... path) throws Exception {
		// Parses the whole data file on each call.
		JsonElement e = JsonParser.parseReader(new FileReader(new File(StubServer.dataDir(), "data.json")));
		for (Object p : path)
			e = p instanceof Integer ? e.getAsJsonArray().get((Integer) p) : e.getAsJsonObject().get((String) p);
		// The Gson tree is handed to the app's own JSONObject as text.
		return new Model.ActionItem(new JSONObject(e.toString()));
	}

	/** Opens the item's screen from a host screen as the app does, and waits until the form is built. */
	static ActionActivity open(Model.ActionItem ai) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// GetOpenIntent starts the form for a result from the host, and that queued intent then
		// builds the form. If nothing was started for a result, this fails with a
		// NullPointerException.
		ActionHandle.GetOpenIntent(host, ai);
		return start(shadowOf(host).getNextStartedActivityForResult().intent);
	}

	static ActionActivity start(Intent it) {
		final ActionActivity a = Robolectric.buildActivity(ActionActivity.class, it).setup().get();
		waitFor("the form", () -> a.IsLoadOver);
		return a;
	}

	static View field(ActionActivity a, String id) {
		// Returns the view of the first ParamItem whose show.ID matches, or null for an unknown
		// ID.
		for (ActionActivity.ParamItem p : a.items)
			if (p.show.ID.equals(id))
				return p.v;
		return null;
	}

	static void type(ActionActivity a, String id, String text) {
		((EditText) field(a, id)).setText(text);
	}

	/** The form's button with this text (the row of action items under the fields). */
	static Button button(ViewGroup v, String text) {
		for (int i = 0; i < v.getChildCount(); i++) {
			View c = v.getChildAt(i);
			if (c instanceof Button && ((Button) c).getText().toString().equals(text))
				return (Button) c;
			// A depth-first search in child order. The subtree is searched once to test for a
			// match and a second time to return it.
			if (c instanceof ViewGroup && button((ViewGroup) c, text) != null)
				return button((ViewGroup) c, text);
		}
		return null;
	}

	static AlertDialog reply(final String message) {
		// The latest dialog may be absent or lack a message while the request runs. The null check
		// and String.valueOf keep the poll from throwing until the exact text appears.
		waitFor("the reply " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static ActionActivity feedback() throws Exception {
		return open(item("columns", 6, "ActionItems", 1));
	}

	/** Whether a thread still runs one of the form's own runnables (its loading, a catalogue fetch). */
	static boolean formThreads() {
		// Looks in every live thread's stack for a run frame of a class nested in ActionActivity
		// (its name carries "$"), so the result is true while such a runnable is still running.
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				if (e.getClassName().startsWith(ActionActivity.class.getName() + "$") && e.getMethodName().equals("run"))
					return true;
		return false;
	}

	@Test
	public void aFilledFormReachesTheServerAndItsAnswerIsShown() throws Exception {
		ActionActivity a = feedback();
		// Waits for background loading to end, so the texts read next are the finished form.
		waitFor("the loading thread to end", () -> !formThreads());
		String screen = texts(a.getWindow().getDecorView());
		assertTrue(screen, screen.contains("Tell us what you think.") && screen.contains("Region") && screen.contains("Problem"));
		type(a, "name", "Ann Lee");
		type(a, "phone", "5550123");
		type(a, "code", "k&9");
		type(a, "content", "More benches, please");
		button(a.layout, "Submit").performClick();
		// The negative button closes the answer. Idling runs what follows the close, which for
		// this item ends the form.
		reply("Thank you, your feedback was received.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Submission s = StubServer.content().submissions().get(0);
		assertEquals(81, s.actionId);
		// The fields arrive in form order. The selects keep their first choices, and "k&9" arrives
		// with its ampersand intact.
		assertEquals("{name=Ann Lee, phone=5550123, code=k&9, content=More benches, please, region=1, city=11, topic=2}", s.fields.toString());
		assertNull(s.file);
		// the submit item's UIControl 1 goes back once the answer is closed
		assertTrue(a.isFinishing());
	}

	@Test
	public void checksRefuseWithTheirMessagesAndNothingIsSent() throws Exception {
		ActionActivity a = feedback();
		Button submit = button(a.layout, "Submit");
		type(a, "content", "Hello");
		submit.performClick();
		// The checks run in order, and each one stops the submit with its own toast: an empty
		// name, a name over 20 characters, then a phone that is not all digits.
		assertEquals("Name can not be empty", ShadowToast.getTextOfLatestToast());
		type(a, "name", "A name that is far too long for it");
		submit.performClick();
		assertEquals("Name is longer than 20 characters", ShadowToast.getTextOfLatestToast());
		type(a, "name", "Ann");
		type(a, "phone", "555-0123");
		submit.performClick();
		assertEquals("Phone must be digits only", ShadowToast.getTextOfLatestToast());
		// The wait and the idle give a request, had one been started, time to reach the server
		// before the test asserts that none did.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(StubServer.content().submissions().isEmpty());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aLinkedSelectGetsItsOptionsFromTheCatalog() throws Exception {
		ActionActivity a = feedback();
		final Spinner city = (Spinner) field(a, "city");
		// the catalogue is fetched away from the UI thread, which a phone would freeze meanwhile
		final List<URI> onMain = new ArrayList<URI>();
		final ProxySelector was = ProxySelector.getDefault();
		// URL connections ask the default ProxySelector for each address they open. Wrapping it
		// records each address asked for on the main thread and leaves the routing unchanged.
		ProxySelector.setDefault(new ProxySelector() {
			@Override public List<Proxy> select(URI u) {
				if (Looper.getMainLooper().isCurrentThread())
					onMain.add(u);
				return was.select(u);
			}
			@Override public void connectFailed(URI u, SocketAddress sa, IOException e) { was.connectFailed(u, sa, e); }
		});
		try {
			((Spinner) field(a, "region")).setSelection(1);
			// Choosing the second region makes the city select reload its options, which here are
			// two with "Bayview" first.
			waitFor("the southern cities", () -> "Bayview".equals(city.getAdapter().getItem(0)) && city.getAdapter().getCount() == 2);
		} finally {
			// The default is restored even on failure, so later tests use the plain selector.
			ProxySelector.setDefault(was);
		}
		assertEquals("[]", onMain.toString());
		// City row 1 is submitted as "22", next to region "2".
		city.setSelection(1);
		type(a, "name", "Ann");
		type(a, "content", "Hi");
		button(a.layout, "Submit").performClick();
		reply("Thank you, your feedback was received.");
		Submission s = StubServer.content().submissions().get(0);
		assertEquals("2", s.fields.get("region"));
		assertEquals("22", s.fields.get("city"));
	}

	@Test
	public void fileListBrowsesUpAndDownAndReturnsTheChosenPath() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "docs");
		dir.mkdirs();
		File doc = new File(dir, "plan.txt");
		Files.write(doc.toPath(), "plan".getBytes());
		// The form at forms "80", ActionItems 1, which has a file field.
		ActionActivity a = open(item("forms", "80", "ActionItems", 1));
		button(a.layout, a.getString(R.string.selectfile)).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		FileListActivity fl = Robolectric.buildActivity(FileListActivity.class, pick.intent).setup().get();
		ListView list = (ListView) fl.findViewById(R.id.catalist);
		// browsing starts at the root: walk down to the file's folder, one up and back
		String at = "";
		// Clicks every prefix of the folder's path in turn, e.g. for /a/b/docs it clicks "/a",
		// then "/a/b", then "/a/b/docs".
		for (String part : dir.getAbsolutePath().substring(1).split("/")) {
			at += "/" + part;
			row(list, at).performClick();
		}
		View up = list.getAdapter().getView(0, null, list);
		assertEquals("Up", ((TextView) up.findViewById(R.id.title)).getText().toString());
		up.performClick();
		// catacomment shows the folder being listed.
		assertEquals(dir.getParent(), ((TextView) fl.findViewById(R.id.catacomment)).getText().toString());
		row(list, dir.getPath()).performClick();
		row(list, doc.getPath()).performClick();
		// Choosing a file asks for confirmation. Its positive button finishes the browser with the
		// path.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fl.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fl).getResultCode());
		// The chosen path travels back as the result intent's action, not as its data.
		assertEquals(doc.getPath(), shadowOf(fl).getResultIntent().getAction());
	}

	@Test
	public void aFolderThatCannotBeListedShowsOnlyItsUpRow() throws Exception {
		FileListActivity fl = Robolectric.buildActivity(FileListActivity.class).setup().get();
		ListView list = (ListView) fl.findViewById(R.id.catalist);
		// Built with no intent, the browser lists a folder with more rows than just Up.
		assertTrue(list.getAdapter().getCount() > 1);
		GridView bar = (GridView) fl.findViewById(R.id.BottomBar);
		bar.performItemClick(bar.getChildAt(2), 2, 2); // the /sdcard button
		assertEquals("/sdcard", ((TextView) fl.findViewById(R.id.catacomment)).getText().toString());
		// /sdcard cannot be listed here, so its list holds only the Up row.
		assertEquals(1, list.getAdapter().getCount());
		View up = list.getAdapter().getView(0, null, list);
		assertEquals("Up", ((TextView) up.findViewById(R.id.title)).getText().toString());
		up.performClick();
		assertEquals("/", ((TextView) fl.findViewById(R.id.catacomment)).getText().toString());
	}

	/** The row of a child of the folder shown (row 0 is the folder itself, shown as "up"). */
	static View row(ListView list, String path) {
		// Starts at 1 to skip the Up row. The items are path strings compared whole, and an
		// AssertionError is thrown when none matches.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).equals(path))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no row for " + path);
	}

	@Test
	public void aPickedFileArrivesWholeInTheMultipartPost() throws Exception {
		byte[] bytes = new byte[3000];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 7);
		File doc = new File(Environment.getExternalStorageDirectory(), "report.bin");
		Files.write(doc.toPath(), bytes);
		// the feedback form opens the file form with its values in the item's ActionParam
		ActionActivity f = feedback();
		type(f, "name", "Ann");
		type(f, "content", "See file");
		button(f.layout, "Send a file").performClick();
		Intent next = shadowOf(f).getNextStartedActivityForResult().intent;
		Model.ActionItem ai = (Model.ActionItem) next.getSerializableExtra("ActionItem");
		assertEquals(84, ai.ActionID);
		// The feedback values are URL-encoded into ActionParam, with the space in "See file" as
		// '+' and the empty phone and code kept. startsWith allows more to follow.
		assertTrue(ai.ActionParam, ai.ActionParam.startsWith("&name=Ann&phone=&code=&content=See+file&region=1&city=11&topic=2"));
		ActionActivity a = start(next);
		type(a, "subject", "Town plan");
		// the app has no check for a file field: the server refuses, and the form stays
		button(a.layout, "Send").performClick();
		reply("Document is missing").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		button(a.layout, a.getString(R.string.selectfile)).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// Hands the form a path the way FileListActivity returns one, as the result intent's
		// action.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setAction(doc.getPath()));
		assertTrue(texts(a.layout), texts(a.layout).contains("Selected:report.bin,Tap to cancel"));
		button(a.layout, "Send").performClick();
		reply("Your file was received.");
		Submission s = StubServer.content().submissions().get(0);
		assertEquals(85, s.actionId);
		assertEquals("Town plan", s.fields.get("subject"));
		// The server sees the file under the field named "document", with its original file name
		// and every byte unchanged.
		assertEquals("document", s.fileField);
		assertEquals("report.bin", s.fileName);
		assertArrayEquals(bytes, s.file);
	}

	/** Robolectric has no media provider; for this app's old target SDK, starting the camera has it scan the output file. */
	public static class MediaScan extends ContentProvider {
		/**
		 * Answers any call by wrapping arg as a file Uri under EXTRA_STREAM. The other operations
		 * do nothing and return null or 0.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void aPhotoFromTheCameraOrTheGalleryIsPreviewedAndSent() throws Exception {
		byte[] png = Files.readAllBytes(new File(StubServer.dataDir(), "img/photo.png").toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScan under the media store's authority before the form is opened.
		Robolectric.buildContentProvider(MediaScan.class).create(MediaStore.AUTHORITY);
		ActionActivity a = feedback();
		button(a.layout, a.getString(R.string.uploadpic)).performClick();
		IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
		// The camera's output file is named by the form and must lie under external storage.
		File out = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(out.getPath(), out.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		Files.write(out.toPath(), png); // what the camera app leaves there
		// The camera's result has no data, so the form reads the file it named itself.
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, a.imgpre.getVisibility());
		assertNotNull(a.imgpre.getDrawable());
		// removing it brings the buttons back; the gallery's pick is previewed the same way
		button(a.layout, a.getString(R.string.cancelpic)).performClick();
		assertEquals(View.GONE, a.imgpre.getVisibility());
		button(a.layout, a.getString(R.string.selectpic)).performClick();
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
		Files.write(picked.toPath(), png);
		// A gallery pick arrives as the result's data Uri instead.
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(View.VISIBLE, a.imgpre.getVisibility());
		type(a, "name", "Ann");
		type(a, "content", "A photo");
		button(a.layout, "Submit").performClick();
		reply("Thank you, your feedback was received.");
		Submission s = StubServer.content().submissions().get(0);
		assertEquals("photo", s.fileField);
		assertEquals("zhuiclientimage.jpg", s.fileName);
		assertEquals("image/jpeg", s.fileType);
		// The PNG is sent as "zhuiclientimage.jpg" with type image/jpeg, and its first bytes FF D8
		// show it was re-encoded as a JPEG.
		assertTrue(s.file.length > 2 && s.file[0] == (byte) 0xFF && s.file[1] == (byte) 0xD8); // a JPEG
		assertEquals("Ann", s.fields.get("name"));
	}

	@Test
	public void anAddressTooLongForTheMessageIsSharedWithoutTheTitle() throws Exception {
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// "client" repeated 25 times adds 150 characters to the address.
		String url = "http://share.example/m/s1.aspx?from=" + "client".repeat(25);
		ActionHandle.GetShareSoftDialog(host, "Client", url);
		waitFor("the share", () -> shadowOf(host).peekNextStartedActivity() != null);
		Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is messagestring1 followed by the address, with no title, unlike the
		// shorter address in the About share.
		assertEquals(host.getString(R.string.messagestring1) + url, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theBarSendsWithTheFirstItemAndTheMenuClearsTheTexts() throws Exception {
		ActionActivity a = feedback();
		GridView bar = (GridView) a.findViewById(R.id.BottomBar);
		type(a, "name", "Ann");
		type(a, "content", "Hello");
		// Cell 4 opens a popup that lists the form's action items followed by Clear and Home.
		bar.performItemClick(bar.getChildAt(4), 4, 4);
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Submit\nSend a file\nClear\nHome\n", texts(menu));
		((ViewGroup) menu.findViewById(R.id.tracks)).getChildAt(2).performClick(); // "Clear"
		// Clearing asks for confirmation first. Idling then runs the clear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((EditText) field(a, "name")).getText().toString());
		// Cell 2 sends with the first item, Submit, so the now-empty name is refused.
		bar.performItemClick(bar.getChildAt(2), 2, 2);
		assertEquals("Name can not be empty", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAnswersNextItemOpensAndAResultCodeFromItIsFollowed() throws Exception {
		// The form at lists "700", LItems 0, ActionItems 0.
		final ActionActivity a = open(item("lists", "700", "LItems", 0, "ActionItems", 0));
		type(a, "mobile", "5550123");
		button(a.layout, "Bind").performClick();
		// The answer to Bind opens the next screen for a result, so the test waits for that start.
		waitFor("the notices", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CListActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("5550123", StubServer.content().submissions().get(0).fields.get("mobile"));
		// a screen opened from the form that closes with code 7 (home) brings the home screen forward
		shadowOf(a).receiveResult(next.intent, 7, null);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(main.class.getName(), home.getComponent().getClassName());
		// The flags must be exactly REORDER_TO_FRONT and nothing else.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());
	}
}
