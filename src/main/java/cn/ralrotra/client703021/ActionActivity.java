/*
 * Shows a form described by the server for one action item, collects the user's input and submits
 * it with an optional image or file attachment. onCreate builds the bottom bar and the
 * quick-action menu, then starts loadContent on a worker thread. That thread fetches the form
 * through Action.Show and posts back to the UI thread, which builds one card per field with
 * createView, wires linked dropdowns in createAttachAction and adds one button per server action.
 * Each field's view is kept as a ParamItem in items, which onSaveInstanceState, createAttachAction
 * and DoAction all walk. Activity results that arrive before IsLoadOver is set are held in the
 * pending fields and replayed after the form exists, because ActivityResult touches buttons that
 * createView creates.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client703021.api.Action;
import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.FormFile;
import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.Model.ActionItem;
import cn.ralrotra.client703021.api.Model.ApiFormShow;
import cn.ralrotra.client703021.api.Model.ApiSelectItem;
import cn.ralrotra.client703021.api.Model.ApiSelectLists;
import cn.ralrotra.client703021.api.Model.StatusInfo;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.component.quickaction.QuickAction;
import cn.ralrotra.client703021.component.quickaction.QuickAction.OnActionItemClickListener;
import cn.ralrotra.client703021.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionActivity extends Activity {

	/**
	 * Read from the "ActionItem" intent extra; its ZID, ActionID, SourceID and ActionParam are
	 * passed to both Action.Show and Action.Catalog.
	 */
	Model.ActionItem ai;
	GridView gridview;
	LinearLayout layout;
	/**
	 * Assigned by the worker thread in loadContent and null until Action.Show returns, so the
	 * click handlers that read lists.ApiFormShows assume a successful load.
	 */
	Model.ApiFormShowList lists;
	ProgressDialog progressDialog;
	/**
	 * Kept so createView, which runs later from loadContent, can restore each field's value by its
	 * show.ID key.
	 */
	Bundle savedInstanceState;
	/**
	 * One entry per created field, in form order: EditText for TEXTBOX, PASSWORD and TEXTAREA,
	 * Spinner for SELECT and RADIO, and a null view for FILE, which DoAction reads as the
	 * attachment field.
	 */
	ArrayList<ParamItem> items = new ArrayList<ParamItem>();

	/**
	 * Points at the JPEG copy that ActivityResult writes into app-private storage; the cancel
	 * button sets it back to null, and DoAction attaches it only when it is non-null.
	 */
	Uri mImageCaptureUri = null;
	/**
	 * These button fields hold one set each, so they refer to the buttons of the most recently
	 * created FILE or TEXTBOX field.
	 */
	Button camerabtn = null;
	Button picselbtn = null;
	Button cameracancelbtn = null;
	Button fileselbtn = null;
	Button filecancelbtn = null;
	/**
	 * File chosen through FileListActivity; when both this and mImageCaptureUri are set, DoAction
	 * builds the file's FormFile second and it replaces the image one.
	 */
	Uri mFileUri = null;
	Button otherSelBtn = null;
	ImageView imgpre = null;
	/**
	 * False from onCreate until the form is built or an error dialog is posted; onActivityResult
	 * checks it to decide whether to defer a result.
	 */
	Boolean IsLoadOver = false;

	/**
	 * When true, titles go to getParent() instead of this activity, and the Close entry of
	 * GetActionDialog does not finish the activity.
	 */
	boolean innerGroup = false;// 组内Activity模式
	String innerBasicTitle = "";
	/**
	 * Title from lists.Title; onResume reuses it to rebuild the parent title.
	 */
	String OrgTitle = "";
	QuickAction quickAction;
	/**
	 * Replaced by lists.ActionItems after loading; its indexes match the first quick-action
	 * entries because both are filled in the same loop.
	 */
	ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
	/**
	 * Five maps, each holding a bitmap and empty text, whose order gives the bottom grid positions
	 * 0 to 4 that onItemClick switches on.
	 */
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();

	/**
	 * Request codes passed to startActivityForResult and matched in ActivityResult; as switch
	 * labels they cannot equal ActionHandle.ACTIVITY_RETURNCODE, or that switch would not compile.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_IMGFILE = 2;
	private static final int PICK_FROM_FILE = 3;

	/**
	 * Starts analytics, restores static login state if needed, builds the bottom grid and the
	 * quick-action menu, then shows a progress dialog and starts loadContent on a new thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getString(R.string.AnalyticsType).equals("2"))
        {
			MobileProbe.onCreate(this);
        }
	    MobileProbe.onCreate(this);  
		try{
        	// Static state shared through URLParam is refilled only when ZIDInfos is null:
        	// ZIDInfos comes from Content.ZIDList and LoginStr from the "login" preferences. Any
        	// exception is swallowed so the form still loads.
        	if (URLParam.ZIDInfos==null)
        	{
        		URLParam.ZIDInfos=Content.ZIDList(this, 0, Func.GetScreenWidth(this), false).ZIDInfos;
        	    URLParam.LoginStr = getSharedPreferences("login",MODE_PRIVATE).getString("loginstr", "");
        	}
        }catch(Exception err){}
		
		this.savedInstanceState = savedInstanceState;
		// requestFeature has to be called before setContentView; Android rejects window features
		// requested after content is added.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.action);

		// The intent must carry extras, because the following lines read innerMode, innerGroup and
		// innerBasicTitle from getExtras() without a null check.
		ai = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");
		// 是否存在于TABGROUP中
		if (getIntent().getExtras().getBoolean("innerMode")) {
			findViewById(R.id.footerList).setVisibility(View.GONE);
		}
		innerGroup = getIntent().getExtras().getBoolean("innerGroup");
		innerBasicTitle = getIntent().getExtras().getString("innerBasicTitle");

		layout = (LinearLayout) findViewById(R.id.actionll);
		gridview = (GridView) findViewById(R.id.BottomBar);
		quickAction = new QuickAction(this);

		// Five columns so that the five entries of btnImageItem fit on one row.
		gridview.setNumColumns(5);
		gridview.setColumnWidth(40);
		btnImageItem.clear();
		HashMap<String, Object> map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_back)).getBitmap());
		map.put("ItemText", "");
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_browserback)).getBitmap());
		map.put("ItemText", "");
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage",
				((BitmapDrawable) getResources().getDrawable(R.drawable.icon32x32)).getBitmap());
		map.put("ItemText", "");
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_browserforward)).getBitmap());
		map.put("ItemText", "");
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_more)).getBitmap());
		map.put("ItemText", "");
		SimpleAdapter adapter = new SimpleAdapter(this, btnImageItem,
				R.layout.bottom_griditem_img, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(adapter);

		// The listener runs as each child is added; once the fifth child exists, children 1 to 4
		// are hidden. Only child 4 is made visible again, by loadContent, in this class.
		gridview.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			public void onChildViewRemoved(View parent, View child) {
			}

			public void onChildViewAdded(View parent, View child) {
				// hide every button except "back" until the content has loaded
				if (gridview.getChildCount() == 5) {
					gridview.getChildAt(1).setVisibility(View.GONE);
					gridview.getChildAt(2).setVisibility(View.GONE);
					gridview.getChildAt(3).setVisibility(View.GONE);
					gridview.getChildAt(4).setVisibility(View.GONE);
				}
			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Position 0 finishes the activity, 2 runs the first server action with the
				// current form, and 4 either opens the quick-action menu or brings main to the
				// front. Positions 1 and 3 do nothing.
				if (position == 0)
					ActionActivity.this.finish();
				else if (position == 1) {
				} else if (position == 2) {
					if (WActionItems.size() > 0) {
						ArrayList<ApiFormShow> itemlists = lists.ApiFormShows;
						DoAction(parent.getContext(), WActionItems.get(0), itemlists);
					}
				} else if (position == 3) {
				} else if (position == 4) {
					// ItemCount is 1 exactly when loadContent added only the backhome entry, which
					// is also when it sets the home icon on this button.
					if (quickAction.ItemCount > 1)
						quickAction.show(v);
					else {
						Intent WIntent = new Intent(ActionActivity.this,main.class);
						WIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(WIntent);
					}
				}
			}
		});
		quickAction
				.setOnActionItemClickListener(new OnActionItemClickListener() {
					// Positions below WActionItems.size() are server actions in the order they
					// were added; higher positions are the fixed entries identified by tag,
					// "refresh" (added only when actions exist) and "backhome".
					public void onItemClick(int pos) {
						if (WActionItems.size() > pos) {
							Model.ActionItem WActionItem = WActionItems.get(pos);
							DoAction(ActionActivity.this, WActionItem,
									lists.ApiFormShows);
						} else {
							String Tag = quickAction.getActionItem(pos).getTag();
							if (Tag.equals("backhome")) {
								Intent intent = new Intent(ActionActivity.this,main.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else if (Tag.equals("option")) {
								openOptionsMenu();
							} else if (Tag.equals("refresh")) {
								// After confirmation every EditText field is blanked; spinner
								// choices, the chosen image and the chosen file are left
								// unchanged.
								new AlertDialog.Builder(ActionActivity.this)
								.setIcon(R.drawable.icon32x32)
								.setTitle(R.string.ensure)
								.setMessage(R.string.warnstring1)
									.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, 	int whichButton) {
											for (ParamItem item : items)
											{
												if (item.v instanceof EditText)
												{
													EditText et = (EditText)item.v;
													et.setText("");
												}
											}
									}
								})
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
							}
						}
					}
				});
		// loadContent dismisses this dialog on both its success and error paths; IsLoadOver is
		// reset before the worker starts so early results are deferred.
		progressDialog = ProgressDialog.show(ActionActivity.this, "",getString(R.string.loadingstring1), true);
		IsLoadOver = false;
		new Thread(loadContent).start();
	}

	/**
	 * Builds a list dialog for a failed status: one entry per status.ActionItems, then Retry
	 * unless NoRetry is set, and Close last. With 2 action items and NoRetry false there are 4
	 * entries: 0 and 1 are actions, 2 is Retry, 3 is Close; with NoRetry true there are 3 and
	 * index 2 is Close.
	 */
	public void GetActionDialog(final Context context, final StatusInfo status) {
		int itemcount = status.ActionItems.size() + 1;
		if (!status.NoRetry)
			itemcount = itemcount + 1;
		final CharSequence[] items = new CharSequence[itemcount];
		for (int i = 0; i < status.ActionItems.size(); i++)
			items[i] = status.ActionItems.get(i).ActionName;

		if (!status.NoRetry)
			items[items.length - 2] = ActionActivity.this
					.getString(R.string.retry);
		items[items.length - 1] = ActionActivity.this
				.getString(R.string.close);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(ActionActivity.this.getString(R.string.prompt)
				+ status.ReturnCode);
		builder.setIcon(R.drawable.icon32x32);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Index ActionItems.size() means Retry only when NoRetry is false; otherwise that
				// same index is Close and falls through to the last branch.
				if (item < status.ActionItems.size()) {
					ActionHandle
							.GetOpenIntent(ActionActivity.this,
									status.ActionItems.get(item));
				} else if (item == status.ActionItems.size() && !status.NoRetry)
					new Thread(loadContent).start();
				else if (item == items.length - 1 && !innerGroup)
					ActionActivity.this.finish();
			}
		});
		// Any exception while creating or showing the dialog is ignored.
		try {
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception err) {

		}
	}

	/**
	 * Runs on a worker thread. Looper.prepare lets code on this thread create a Handler or Toast;
	 * Looper.loop then blocks the thread until the form has been built on the UI thread, which
	 * quits the looper, so the IsLoadOver assignment after it is reached and the thread ends.
	 */
	private Runnable loadContent = new Runnable() {
		public void run() {
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			try {
				// Action.Show runs here on the worker thread, so it does not block the UI.
				lists = Action.Show(ActionActivity.this, ai.ZID, ai.ActionID,
						ai.SourceID, ai.ActionParam, ai, false);
				progressDialog.dismiss();
				// A failed status posts GetActionDialog and returns before Looper.loop, so this
				// thread ends immediately.
				if (!lists.Status.Status) {
					final StatusInfo status = lists.Status;
					updateHandler.post(new Runnable() {
						public void run() {
							GetActionDialog(ActionActivity.this, status);
							IsLoadOver = true;
						}
					});
					return;
				}
			} catch (final Exception e) {
				progressDialog.dismiss();
				updateHandler.post(new Runnable() {
					public void run() {
						new AlertDialog.Builder(ActionActivity.this)
								.setIcon(R.drawable.icon32x32)
								.setTitle(R.string.prompt)
								.setMessage(e.getMessage())
								.setPositiveButton(R.string.retry,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												new Thread(loadContent).start();
											}
										})
								.setNegativeButton(R.string.close,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												ActionActivity.this.finish();
											}
										}).show();
						IsLoadOver = true;
					}
				});
				return;
			}
			// All view work is posted to updateHandler, which runs on the UI thread; this thread
			// then waits in Looper.loop until the posted code quits it.
			updateHandler.post(new Runnable() {
				public void run() {
					int Count = lists.ApiFormShows.size();
					for (int i = 0; i < Count; i++) {
						// Each field is built in its own try, so a field that fails is skipped
						// while the rest still render.
						try {
							createView(layout, lists.ApiFormShows.get(i), i);
						} catch (Exception err) {
						}
					}
					// Must run after every createView call, because it looks up linked fields in
					// items by ID.
					createAttachAction();
					OrgTitle = lists.Title;
					
					TextView tv = ((TextView) findViewById(R.id.catatitle));
					tv.setVisibility(View.VISIBLE);
					// A title of 6 characters or fewer goes into the window or parent title and
					// the catatitle view is hidden; a longer one is shown in catatitle. For
					// example, innerBasicTitle "Shop" and title "Login" give the parent title
					// "Shop-Login". If the parent cannot be reached, the title falls back to
					// catatitle.
					if (innerGroup) {
						try {
							if (OrgTitle.length() <= 6) {
								tv.setVisibility(View.GONE);
								ActionActivity.this
								.getParent().setTitle(Html.fromHtml(innerBasicTitle+"-"+OrgTitle));
							} else {
								tv.setText(Html.fromHtml(OrgTitle));
								ActionActivity.this
								.getParent().setTitle(Html.fromHtml(innerBasicTitle));
							}
						} catch (Exception e) {
							tv.setText(Html.fromHtml(OrgTitle));
						}
					} else {
						if (OrgTitle.length() <= 6) {
							ActionActivity.this.setTitle(Html.fromHtml(OrgTitle));
							tv.setVisibility(View.GONE);
						} else {
							tv.setText(Html.fromHtml(OrgTitle));
							ActionActivity.this.setTitle(Html.fromHtml(""));
						}
					}
					// lists.Comment must be non-null; an empty comment hides both the title layer
					// and the comment view.
					if (lists.Comment.equals(""))
						findViewById(R.id.catalogtitlelayer).setVisibility(
								View.GONE);
					else
						findViewById(R.id.catalogtitlelayer).setVisibility(
								View.VISIBLE);

					if (lists.Comment.equals(""))
						findViewById(R.id.catacomment)
								.setVisibility(View.GONE);
					else {
						findViewById(R.id.catacomment).setVisibility(
								View.VISIBLE);
						((TextView) findViewById(R.id.catacomment))
								.setText(lists.Comment);
					}
					// ll is one horizontal row holding a button per server action. removeView
					// followed by addView inside the loop keeps the row as the last child of
					// layout, and removing it before it was ever added does nothing.
					final LinearLayout ll = new LinearLayout(
							ActionActivity.this);
					ll.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT));
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.setGravity(Gravity.RIGHT | Gravity.TOP);
					// The menu is cleared and rebuilt from the new lists each time this runs.
					quickAction.clearActionItem();
					WActionItems = lists.ActionItems;
					if (lists.ActionItems != null
							&& lists.ActionItems.size() > 0) {
						for (int i = 0; i < lists.ActionItems.size(); i++) {
							Drawable icon = getResources().getDrawable(
									ActionICON.GetICONRes(
											ActionActivity.this,
											lists.ActionItems.get(i).ZID,
											lists.ActionItems.get(i).ActionID,
											lists.ActionItems.get(i).ActionName));
							QuickActionItem action = new QuickActionItem();
							action.setTitle(lists.ActionItems.get(i).ActionName);
							action.setIcon(icon);
							action.setIconURL(lists.ActionItems.get(i).IMG);
							quickAction.addActionItem(action);

							Button b = new Button(ActionActivity.this);
							b.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.fm_button));
							b.setTextColor(Color.BLACK);
							b.setText(lists.ActionItems.get(i).ActionName);
							// Final copies are captured so each button runs its own action against
							// the form definition loaded here.
							final ActionItem action1 = lists.ActionItems
									.get(i);
							final ArrayList<ApiFormShow> itemlists = lists.ApiFormShows;
							b.setOnClickListener(new Button.OnClickListener() {
								public void onClick(View v) {
									DoAction(v.getContext(), action1, itemlists);
								}
							});
							ll.addView(b, new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							layout.removeView(ll);
							layout.addView(ll, new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
						}
						// The "refresh" (clear fields) entry is added only when at least one
						// server action exists.
						QuickActionItem action = new QuickActionItem();
						action.setTitle(ActionActivity.this
								.getString(R.string.emptied));
						action.setTag("refresh");
						action.setIcon(getResources().getDrawable(
								R.drawable.button_icon_clear));
						quickAction.addActionItem(action);
					}
					QuickActionItem action = new QuickActionItem();
					action.setTitle(ActionActivity.this
							.getString(R.string.backhome));
					action.setTag("backhome");
					action.setIcon(getResources().getDrawable(
							R.drawable.button_icon_home));
					quickAction.addActionItem(action);
					// One entry means only backhome exists, so the grid button shows the home icon
					// and a tap goes straight to main.
					if (quickAction.ItemCount == 1)
						((ImageView) gridview.getChildAt(4).findViewById(
								R.id.ItemImage)).setImageDrawable(getResources()
								.getDrawable(R.drawable.button_icon_home));
					else
						((ImageView) gridview.getChildAt(4).findViewById(
								R.id.ItemImage)).setImageDrawable(getResources()
								.getDrawable(R.drawable.button_icon_more));
					gridview.getChildAt(4).setVisibility(View.VISIBLE);
					IsLoadOver = true;
					// Replays a result that onActivityResult deferred; both run on the UI thread,
					// so the flag and the pending fields are read and written on one thread.
					if (hasPendingResult)
					{
						ActionActivity.this.ActivityResult(pendingRequestCode, pendingResultCode, pendingData);
						hasPendingResult = false;
					}
					// Ends Looper.loop on the worker thread so that thread can finish.
					looper.quit();
				}
			});
			// Blocks this worker thread until the posted runnable calls looper.quit.
			Looper.loop();
			IsLoadOver = true;
		}
	};

	/**
	 * Created while the activity is constructed on the UI thread, so everything posted to it runs
	 * there.
	 */
	Handler updateHandler = new Handler();

	/**
	 * Builds one padded card containing the field's description label plus an input chosen by
	 * show.Type, then appends it to viewgroup with 5-pixel top and bottom margins. TEXTBOX,
	 * PASSWORD and TEXTAREA add an EditText, FILE adds picker buttons, and SELECT or RADIO add a
	 * Spinner; any other type gets only the label. index is the field's position in
	 * lists.ApiFormShows, which DoAction reads back through ParamItem.ItemIndex.
	 */
	private void createView(LinearLayout viewgroup, ApiFormShow show, int index)
			throws Exception {
		LinearLayout card = new LinearLayout(ActionActivity.this);
		card.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		card.setOrientation(LinearLayout.VERTICAL);
		card.setPadding(5, 5, 5, 5);
		Drawable bg = getResources().getDrawable(R.drawable.content_bg);
		card.setBackgroundDrawable(bg);

		TextView label = new TextView(ActionActivity.this);
		label.setText(show.Description);
		label.setPadding(0, 0, 0, 10);
		label.setTextAppearance(getApplicationContext(),R.style.ZhuiSectionHeader);
		card.addView(label, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (show.Type.equals("TEXTBOX")){
			final EditText et = new EditText(ActionActivity.this);
			items.add(new ParamItem(show, et, index));
			et.setHint(show.Hint);
			et.setMaxLines(3);
			et.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					return false;
				}
			});
			// InputType 1 creates an image chooser button whose result comes back as
			// PICK_FROM_IMGFILE, the same path as the FILE image picker.
			if (show.InputType==1) {
				otherSelBtn=new Button(ActionActivity.this);
				otherSelBtn.setText(R.string.selectcontacts);
				otherSelBtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
				        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				        i.setType("image/*");
				        Intent wrapperIntent = Intent.createChooser(i, null);
				        ActionActivity.this.startActivityForResult(wrapperIntent, PICK_FROM_IMGFILE);
				}});
			} else if (show.InputType==2) {
				
			} else if (show.InputType==3) {
				
			}
			// show.DefaultValue must be non-null. The default is applied first, and a saved value
			// under show.ID then overrides it after a restart.
			if (!show.DefaultValue.equals(""))
				et.setText(show.DefaultValue);
			if (savedInstanceState != null)
				et.setText(savedInstanceState.getString(show.ID));
			card.addView(et, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else if (show.Type.equals("PASSWORD")){
			final EditText et = new EditText(ActionActivity.this);
			items.add(new ParamItem(show, et, index));
			et.setHint(show.Hint);
			et.setMaxLines(1);
			et.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					return false;
				}
			});
            // The transformation only masks what is displayed; getText still returns the plain
            // text that DoAction sends.
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
			if (!show.DefaultValue.equals(""))
				et.setText(show.DefaultValue);
			if (savedInstanceState != null)
				et.setText(savedInstanceState.getString(show.ID));
			card.addView(et, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else if (show.Type.equals("TEXTAREA")) {
			final EditText et = new EditText(ActionActivity.this);
			et.setHint(show.Hint);
			et.setGravity(Gravity.TOP);
			et.setMaxLines(3);
			et.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					return false;
				}
			});
			items.add(new ParamItem(show, et, index));
			// Weight 1.0 lets the text area take any spare height in the card.
			card.addView(et, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
			if (!show.DefaultValue.equals(""))
				et.setText(show.DefaultValue);
			if (savedInstanceState != null)
				et.setText(savedInstanceState.getString(show.ID));

		} 
		else if (show.Type.equals("FILE")) {
			// A null view marks this as the attachment field; DoAction uses its ID as the form
			// field name of the uploaded file.
			items.add(new ParamItem(show, null, index));
			LinearLayout ll = new LinearLayout(ActionActivity.this);
			// InputType 0 picks any file through FileListActivity, and 1 takes or picks an image
			// with a preview; other values leave the row empty.
			if (show.InputType==0) {
				fileselbtn = new Button(ActionActivity.this);
				filecancelbtn = new Button(ActionActivity.this);
				fileselbtn.setText(R.string.selectfile);
				filecancelbtn.setText(R.string.unselectfile);
				filecancelbtn.setVisibility(View.GONE);
				// Clearing mFileUri means DoAction attaches no file; the select button is shown
				// again.
				filecancelbtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						mFileUri = null;
						fileselbtn.setVisibility(View.VISIBLE);
						filecancelbtn.setVisibility(View.GONE);
					}
				});
				fileselbtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
				        Intent i = new Intent(v.getContext(),FileListActivity.class);
				        ActionActivity.this.startActivityForResult(i, PICK_FROM_FILE);
				}});
				ll.addView(fileselbtn, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
				ll.addView(filecancelbtn, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
			} else if (show.InputType==1) {
				camerabtn = new Button(ActionActivity.this);
				picselbtn = new Button(ActionActivity.this);
				cameracancelbtn = new Button(ActionActivity.this);
				imgpre = new ImageView(ActionActivity.this);
				camerabtn.setText(R.string.uploadpic);
				picselbtn.setText(R.string.selectpic);
				cameracancelbtn.setText(R.string.cancelpic);
				cameracancelbtn.setVisibility(View.GONE);
				imgpre.setVisibility(View.GONE);
				// Clearing mImageCaptureUri means DoAction attaches no image; the preview is
				// hidden and both pick buttons return.
				cameracancelbtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						mImageCaptureUri = null;
						camerabtn.setVisibility(View.VISIBLE);
						picselbtn.setVisibility(View.VISIBLE);
						imgpre.setVisibility(View.GONE);
						cameracancelbtn.setVisibility(View.GONE);
					}
				});
				camerabtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// The camera is used only when external storage is mounted; otherwise a
						// dialog shows the storage state string.
						String state = Environment.getExternalStorageState();
						if (Environment.MEDIA_MOUNTED.equals(state)) {
							// onActivityResult rebuilds the same path to find the photo.
							String path = Environment.getExternalStorageDirectory().getPath() + File.separatorChar+"Android/data/" + getPackageName() + "/files/camera.jpg";
							// The directories and an empty file are created first, so the Uri
							// handed to the camera as EXTRA_OUTPUT points at an existing file.
							File file = new File(path);
							try {
								if (!file.exists()) {
									file.getParentFile().mkdirs();
									file.createNewFile();
								}
							} catch (IOException e) {
								LogPrint.e("ZhuiDebug", "Could not create file.", e);
								}
							LogPrint.d("ZhuiDebug", path);
							Uri imageUri = Uri.fromFile(file);
							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(i, PICK_FROM_CAMERA);
						} else {
							new AlertDialog.Builder(ActionActivity.this).setMessage(ActionActivity.this.getString(R.string.warnstring2)	+ state).setCancelable(true).create().show();
						}
					}
				});
				picselbtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
				        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				        i.setType("image/*");
				        Intent wrapperIntent = Intent.createChooser(i, null);
				        ActionActivity.this.startActivityForResult(wrapperIntent, PICK_FROM_IMGFILE);
				}});
				// The preview is fixed at 50 by 50 pixels and shares the row with the buttons by
				// weight.
				ll.addView(imgpre, new LinearLayout.LayoutParams(50,50,1.0f));
				ll.addView(camerabtn, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
				ll.addView(picselbtn, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
				ll.addView(cameracancelbtn, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));

				}
			card.addView(ll, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
			
		} else if (show.Type.equals("SELECT") || show.Type.equals("RADIO")) {
			// SELECT and RADIO both become a Spinner. pitem.list holds the options in the same
			// order as the displayed texts, so a selected position maps back to its SelectValue.
			Spinner sp = new Spinner(ActionActivity.this);
			ParamItem pitem = new ParamItem(show, sp, index);
			pitem.list = new ArrayList<Model.ApiSelectItem>();
			items.add(pitem);
			card.addView(sp, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int total = show.SItems.size();
			String DefaultValue = show.DefaultValue;
			int defaultindex = 0;

			ArrayList<String> selectitem = new ArrayList<String>();
			// defaultindex ends at the last option whose SelectValue equals DefaultValue, or stays
			// 0 if none match. For values a, b, c with default "b", index 1 is selected.
			for (int i = 0; i < total; i++) {
				ApiSelectItem item = show.SItems.get(i);
				if (item.SelectValue.equals(DefaultValue))
					defaultindex = i;
				pitem.list.add(item);
				selectitem.add(item.SelectText);
			}
			ArrayAdapter< String > adapter= new ArrayAdapter< String >( ActionActivity.this, R.layout.simplespinner, selectitem.toArray(new String[0]));
			sp.setAdapter(adapter); 
			sp.setSelection(defaultindex);
			// A saved position overrides the default; Bundle.getInt returns 0 when the key is
			// missing.
			if (savedInstanceState != null)
				sp.setSelection(savedInstanceState.getInt(show.ID));
		}

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.setMargins(0, 5, 0, 5);
		viewgroup.addView(card, lp1);
	}

	/**
	 * For each field with a non-empty AttachCataID, finds the linked field by ID; if the source is
	 * a Spinner, every selection starts a thread that calls Action.Catalog with the linked
	 * CatalogID and the selected SelectValue. A successful reply refills the linked spinner on the
	 * UI thread, while a failed status or an exception shows a toast.
	 */
	private void createAttachAction() {
        for (final ParamItem item : items)
        {
        	if (!item.show.AttachCataID.equals(""))
        	{
        		final ParamItem linked = findItem(item.show.AttachCataID);
        		if (item.v instanceof Spinner)
        		{
        			Spinner sp = (Spinner)item.v;
        			sp.setOnItemSelectedListener(new OnItemSelectedListener() { 
        				public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) { 
	        			new Thread() { public void run() {
	        			try{
	        				final ApiSelectLists list;
							// This fetch runs on a worker thread; the linked spinner is refilled
							// on the UI thread.
							list = Action.Catalog(ActionActivity.this, ai.ZID, ai.ActionID, linked.show.CatalogID, item.list.get(position).SelectValue, ai.SourceID, ai.ActionParam, ai, false);
	        				if (!list.Status.Status)
	        				{
	    						final String s = list.Status.ReturnCode;
	    						updateHandler.post(new Runnable(){
	    		        	       public void run() {
	    		        	    	   Toast.makeText(ActionActivity.this, s, Toast.LENGTH_LONG).show();  
	    		        	       }});
	        				}
	        				else
	        				{
	        					updateHandler.post(new Runnable(){ public void run() {
	        					if (linked.v instanceof Spinner)
	        					{
		        					Spinner sp = (Spinner)linked.v;
		        					int total = list.ApiSelectItems.size();
		        					// linked.list is rebuilt in the same order as the new adapter,
		        					// so DoAction's position lookup on the linked spinner stays
		        					// aligned.
		        					linked.list.clear();

		        					ArrayList<String> selectitem = new ArrayList<String>();
		        					for (int i = 0; i < total; i++) {
		        						linked.list.add(list.ApiSelectItems.get(i));
		        						selectitem.add(list.ApiSelectItems.get(i).SelectText);
		        					}
		        					ArrayAdapter< String > adapter= new ArrayAdapter< String >( ActionActivity.this, R.layout.simplespinner, selectitem.toArray(new String[0]));
		        					adapter.setDropDownViewResource(R.layout.simplespinner);
		        					sp.setAdapter(adapter); 
	        					}
	        					}});
	        				}
	        			}catch(final Exception err){
    						updateHandler.post(new Runnable(){
    		        	       public void run() {
    		        	    	   Toast.makeText(ActionActivity.this, err.getMessage(), Toast.LENGTH_LONG).show();  
    		        	       }});
	        			}
	        			}}.start();
        				}
        				public void onNothingSelected(AdapterView<?> parent) { 
        				} 
        			});  
        		}
        	}
        }
	}
	
	/**
	 * Linear search over items by show.ID; returns the first match, or null when no field has that
	 * ID.
	 */
	private ParamItem findItem(String ID)
	{
		for (ParamItem item : items)
		{
			if (item.show.ID.equals(ID))
				return item;
		}
		return null;
	}
	
	/**
	 * Saves each EditText's text as a string and each Spinner's position as an int under show.ID,
	 * the keys createView reads back. Two fields with the same ID would overwrite each other, and
	 * the chosen image or file is not saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (ParamItem item : items) {
			if (item.v instanceof EditText) {
				outState.putString(item.show.ID, ((EditText) item.v).getText()
						.toString());
			} else if (item.v instanceof Spinner) {
				outState.putInt(item.show.ID, ((Spinner) item.v)
						.getSelectedItemPosition());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	/**
	 * Only one result can be held; a second result arriving before loading finishes replaces the
	 * first.
	 */
	private int pendingRequestCode=0;
	private int pendingResultCode=0;
	private Intent pendingData=null;
	private Boolean hasPendingResult=false;
	
	/**
	 * Cancelled results are dropped. Others are stored while IsLoadOver is false, for loadContent
	 * to replay, and are handled at once after loading.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (resultCode != RESULT_CANCELED) {
			if (!IsLoadOver)
			{
				pendingRequestCode=requestCode;
				pendingResultCode=resultCode;
				pendingData=data;
				hasPendingResult=true;
			}
			else
			{
				hasPendingResult=false;
				ActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Handles a result once the form exists. fpath is unique per call through the millisecond
	 * timestamp and names a file in app-private storage.
	 */
	protected void ActivityResult(final int requestCode, final int resultCode,
			final Intent data)
	{
		String fpath="ZHUI_T_IMAGE_"+String.valueOf(System.currentTimeMillis())+".png";
		switch (requestCode) {
		// Results from actions opened through ActionHandle: BACK finishes, BACKRELOAD finishes
		// with a RELOAD result for the caller, BACKMAIN brings main forward, and BACKMAINRELOAD
		// restarts main with CLEAR_TOP, which removes activities above it, and a RELOAD extra.
		case ActionHandle.ACTIVITY_RETURNCODE:
			switch (resultCode) {
			case ActionHandle.ActionResultType.BACK:
				this.finish();
				break;
			case ActionHandle.ActionResultType.BACKRELOAD:
				this.setResult(ActionHandle.ActionResultType.RELOAD);
				this.finish();
				break;
			case ActionHandle.ActionResultType.BACKMAIN:
				Intent WIntent = new Intent(ActionActivity.this,main.class);
				WIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(WIntent);
				break;
			case ActionHandle.ActionResultType.BACKMAINRELOAD:
				Intent WIntent2 = new Intent(ActionActivity.this,main.class);
				WIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				WIntent2.putExtra("RELOAD", true);
				startActivity(WIntent2);
				break;
			}
			break;
		case PICK_FROM_CAMERA:// 如果是直接从相机获取拍照
			Uri photoUri=null;
			try{
				 // The photo is read back from the same external path that camerabtn passed as
				 // EXTRA_OUTPUT; the result intent is not used.
				 String path = Environment.getExternalStorageDirectory().getPath() + File.separatorChar+"Android/data/" + getPackageName() + "/files/camera.jpg";
				 photoUri=Uri.fromFile(new File(path));
			} catch(Exception err){
			     Toast.makeText(this, err.getMessage(), Toast.LENGTH_LONG).show();
				err.printStackTrace();
			}
	        if (photoUri!=null)
	        {
	            picselbtn.setVisibility(View.GONE);
	            camerabtn.setVisibility(View.GONE);
	        
			ContentResolver cr = this.getContentResolver();
			try {
				// The read is capped at 3,500,000 bytes; a larger photo throws
				// BufferOverflowException, which the catch below turns into a toast. The cancel
				// button and preview are shown afterwards in either case, so the user can reset.
				byte[] buffer=getBytesFromInputStream(cr.openInputStream(Uri.parse(photoUri.toString())),3500000);//3.5M
				BitmapFactory.Options bfo=new BitmapFactory.Options();
				// With the read capped at 3,500,000 bytes, buffer.length is below 8*1024*1024, so
				// the second branch sets inSampleSize 2 and the bitmap is decoded at half its
				// width and height.
				if (buffer.length>8*1024*1024) bfo.inSampleSize = 3;
				else if (buffer.length<8*1024*1024) bfo.inSampleSize = 2;
				else if (buffer.length<4*1024*1024) bfo.inSampleSize = 1;
				Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,bfo);
				
				imgpre.setImageBitmap(bitmap);
				try {
			    	// The decoded bitmap is written again as JPEG at quality 90 into app-private
			    	// storage; mImageCaptureUri points at that copy, which DoAction decodes and
			    	// compresses once more.
			    	FileOutputStream out = openFileOutput(fpath,MODE_PRIVATE);
			    	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			    	out.close();
			    	mImageCaptureUri = Uri.fromFile(this.getFileStreamPath(fpath));
			    } catch (Exception e2) {
			         Toast.makeText(this, e2.getMessage(),Toast.LENGTH_LONG).show();
			    }


			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			cameracancelbtn.setVisibility(View.VISIBLE);
			imgpre.setVisibility(View.VISIBLE);
	        }
			break;
		case PICK_FROM_IMGFILE:// 如果是直接从相册获取
			ContentResolver cr = this.getContentResolver();
			try {
				// data.getData() is the chosen image; a null intent or Uri throws and is reported
				// by the toast in the catch.
				byte[] buffer=getBytesFromInputStream(cr.openInputStream(Uri.parse(data.getData().toString())),3500000);
				BitmapFactory.Options bfo=new BitmapFactory.Options();
				if (buffer.length>8*1024*1024) bfo.inSampleSize = 3;
				else if (buffer.length<8*1024*1024) bfo.inSampleSize = 2;
				else if (buffer.length<4*1024*1024) bfo.inSampleSize = 1;

				Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,bfo);

				picselbtn.setVisibility(View.GONE);
				camerabtn.setVisibility(View.GONE);
				imgpre.setImageBitmap(bitmap);
				imgpre.setVisibility(View.VISIBLE);
				cameracancelbtn.setVisibility(View.VISIBLE);
				
				try {
			    	FileOutputStream out = openFileOutput(fpath,MODE_PRIVATE);
			    	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			    	out.close();
			    	mImageCaptureUri = Uri.fromFile(this.getFileStreamPath(fpath));
			    } catch (Exception e2) {
			         Toast.makeText(this, e2.getMessage(),Toast.LENGTH_LONG).show();
			    }

			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			break;
		case PICK_FROM_FILE:// 如果是文件选择
			try{
	    		// FileListActivity returns the chosen path in the result intent's action string.
	    		final String path = data.getAction();
	    		File file=new File(path);
	    		mFileUri = Uri.fromFile(file);
	    		fileselbtn.setVisibility(View.GONE);
	    		filecancelbtn.setVisibility(View.VISIBLE);
	    		filecancelbtn.setText(ActionActivity.this.getString(R.string.selected)+":"+file.getName()+","+ActionActivity.this.getString(R.string.clickcancel));
	    	}catch(Exception err) {
	     		Toast.makeText(this, err.getMessage(), Toast.LENGTH_LONG).show();
	    	}
			break;
		}
	}

	 /**
	  * Reads the stream to its end into a buffer of bufsiz bytes and returns exactly the bytes
	  * read. More than bufsiz bytes throws a BufferOverflowException. The stream is closed here,
	  * also when it throws.
	  */
	 public static byte[] getBytesFromInputStream(InputStream is,
             int bufsiz) throws IOException {
	     // 首先需要定义一个ByteBuffer，用来存放读取的数据
	     ByteBuffer bb = ByteBuffer.allocate(bufsiz);
	     // temp用来临时存放每次读取的数据
	     byte[] temp = new byte[1024 * 4];
	     // count is the total number of bytes read; it sizes the returned array, so the unused
	     // tail of the buffer is not returned.
	     int size = 0;
	     int count = 0;    
	     // 循环读取数据
	     try {
	     // Each read may return fewer than 4096 bytes. A 10,000-byte stream read in full chunks
	     // takes reads of 4096, 4096 and 1808 bytes, leaving count at 10,000.
	     while ((size = is.read(temp)) != -1) {
	         // 每次读取后将读取到的数据存放到bb中
	         bb.put(temp, 0, size);
	         // 累计已读取的字节数
	         count += size;
	     }
	     } finally {
	         is.close();
	     }
	     // 定义最终的byte结果，这是最终要返回的数据，相比与bb.array，数据要准确一点
	     byte[] tempBytes = new byte[count];
	     // 将刚才读取到的数据从bb中读取出来，存放到tempBytes中
	     bb.flip();
	     // flip sets the limit to the bytes written and the position back to 0, so get copies them
	     // from the start.
	     bb.get(tempBytes, 0, count);
	     return tempBytes;
	 }
	
	/**
	 * Returns true when BRAND, PRODUCT and DEVICE joined with slashes exactly equal one of the
	 * listed strings.
	 */
	public boolean hasImageCaptureBug() {

	    // list of known devices that have the bug
	    ArrayList<String> devices = new ArrayList<String>();
	    devices.add("android-devphone1/dream_devphone/dream");
	    devices.add("generic/sdk/generic");
	    devices.add("vodafone/vfpioneer/sapphire");
	    devices.add("tmobile/kila/dream");
	    devices.add("verizon/voles/sholes");
	    devices.add("google_ion/google_ion/sapphire");

	    return devices.contains(android.os.Build.BRAND + "/" + android.os.Build.PRODUCT
	            + "/" + android.os.Build.DEVICE);

	}
	
	/**
	 * Ties a field description to its input view and its position in the form list; list is filled
	 * only for spinners and holds their options in display order.
	 */
	static class ParamItem {
		ParamItem(ApiFormShow s, View view, int index) {
			this.show = s;
			this.v = view;
			this.ItemIndex = index;
		}
		int ItemIndex;
		ApiFormShow show;
		View v;
		ArrayList<ApiSelectItem> list;
	}
	
	/**
	 * The AnalyticsType resource chooses the analytics library: "1" stops one library's session
	 * and "2" pauses the other; any other value does nothing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (this.getString(R.string.AnalyticsType).equals("1"))
		{
			NdAnalytics.onStopSession(this);
		}else if (this.getString(R.string.AnalyticsType).equals("2")){
		    MobileProbe.onPause(this);
		}
	}

	/**
	 * Restarts the same analytics chosen in onPause. In group mode the parent title is set again
	 * on every resume; before loading, OrgTitle is empty, so it reads as innerBasicTitle followed
	 * by a dash.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		if (this.getString(R.string.AnalyticsType).equals("1"))
		{
			NdAnalytics.onStartSession(this);
		}else if (this.getString(R.string.AnalyticsType).equals("2")){
		    MobileProbe.onResume(this);
		}
		if (innerGroup) {
			try{
			this.getParent().setTitle(
					Html.fromHtml(innerBasicTitle+"-"+OrgTitle));

			}catch(Exception err){}

		}
	}

	/**
	 * Walks items in form order. Each EditText must be non-empty unless TextAllowEmpty, no longer
	 * than TextMaxLength when that is positive, and fully matching TextReg when given; the first
	 * failure shows a toast and returns without submitting. Valid fields are appended as
	 * "&ID=value", for example "&name=a+b&city=3" for the text "a b" and a spinner value 3.
	 */
	private void DoAction(Context context, ActionItem action, 
			ArrayList<ApiFormShow> lists) {
		String url = "";
		// Default field name for the upload when the form has no FILE field; a FILE field replaces
		// it with its own ID.
		String FileAttach="FileParam";
		for (final ParamItem item : items) {
			if (item.v instanceof EditText) {
				if (!lists.get(item.ItemIndex).TextAllowEmpty && ((EditText) item.v).getText().toString().equals("")) {
					Toast.makeText(context, lists.get(item.ItemIndex).Description + getString(R.string.cannotempty),Toast.LENGTH_LONG).show();
					return;
				}
				if (lists.get(item.ItemIndex).TextMaxLength > 0 && ((EditText) item.v).getText().length()>lists.get(item.ItemIndex).TextMaxLength) {
					Toast.makeText(context, lists.get(item.ItemIndex).Description + getString(R.string.exceed)+lists.get(item.ItemIndex).TextMaxLength+getString(R.string.limitnum),Toast.LENGTH_LONG).show();
					return;
				}
				// matches() requires the whole text to match the pattern, so "\\d+" rejects "12a".
				if (!lists.get(item.ItemIndex).TextReg.equals("")){
	                Pattern pattern = Pattern.compile(lists.get(item.ItemIndex).TextReg);    
	                Matcher matcher = pattern.matcher(((EditText) item.v).getText());
	                if (!matcher.matches()){ 
						Toast.makeText(context, lists.get(item.ItemIndex).TextRegHint,Toast.LENGTH_LONG).show();
						return;
	                }
				}
				if (!lists.get(item.ItemIndex).TextAllowEmpty && ((EditText) item.v).getText().toString().equals("")) {
					Toast.makeText(context, lists.get(item.ItemIndex).Description + getString(R.string.cannotempty), Toast.LENGTH_LONG).show();
					return;
				}
				try {
					url += "&" + lists.get(item.ItemIndex).ID + "=";
					// URLEncoder with UTF-8 turns spaces into '+' and escapes reserved characters.
					url += URLEncoder.encode(((EditText) item.v).getText().toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (item.v instanceof Spinner) {
				url += "&" + lists.get(item.ItemIndex).ID + "=";
				// Spinner values are appended without URL encoding; the selected position indexes
				// item.list, which holds the options in the same order as the adapter.
				url += item.list.get(((Spinner) item.v).getSelectedItemPosition()).SelectValue;
			} else if (item.v == null) {
				FileAttach=lists.get(item.ItemIndex).ID;
			}
		}
		FormFile wff=null;
		// The private image copy is decoded and compressed again as JPEG at quality 70, then sent
		// as zhuiclientimage.jpg under the FileAttach field name.
		if (mImageCaptureUri != null) {
			try{
				 Bitmap bmp = BitmapFactory.decodeFile(mImageCaptureUri.getPath());
				 ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				 bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				 byte[] stream = baos.toByteArray();
				 baos.close();
				 wff= new FormFile("zhuiclientimage.jpg", stream, FileAttach, "image/jpeg");
			} catch(Exception err) {
				err.printStackTrace();
			}
		}
		// The whole file is read into memory; if an image was also chosen, this FormFile replaces
		// it, so at most one attachment is sent.
		if (mFileUri!=null)
		{
			try{
				File WLocalFile = new File(mFileUri.getPath()); 
				InputStream fis = new FileInputStream(WLocalFile); 
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				byte[] buf = new byte[1024]; 
				int len; 
				while ((len = fis.read(buf)) > 0) { 
				   baos.write(buf, 0, len); 
				} 
				fis.close(); 
				byte[] stream = baos.toByteArray();
				wff= new FormFile(WLocalFile.getName(), stream, FileAttach, "application/octet-stream");
			}catch(Exception err){
				Toast.makeText(this, err.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		// The accumulated query string and at most one FormFile are handed to
		// ActionHandle.GetOpenIntent to run the chosen action.
		ActionHandle.GetOpenIntent(this, action, url, (wff==null)? null : new FormFile[]{wff});
	}
}
