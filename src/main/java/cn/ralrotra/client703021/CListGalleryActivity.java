/*
 * Shows a server-supplied list as a horizontal swipe gallery, with a five-button bottom bar and a
 * pop-up action menu. onCreate reads the ActionItem and the mode flags from the launching intent
 * and wires the gallery, bar and menu listeners. It then runs loadContent on a worker thread,
 * which fetches one page through Content.List and posts the UI rebuild to updateHandler. The
 * citems and litems lists are shared by loadContent and the two adapters. Paging, the in-list back
 * button, LItem taps and ReloadAll steer the next load by setting CurrentPage, _ClearLB and
 * ai.ActionParam before starting loadContent again. The loading flag keeps paging and reloads from
 * starting while a fetch is in flight.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.api.Utility;
import cn.ralrotra.client703021.component.MyGallery;
import cn.ralrotra.client703021.component.quickaction.QuickAction;
import cn.ralrotra.client703021.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class CListGalleryActivity extends Activity {
    /**
     * Response of the most recent load; the posted UI runnables read this field when they run, so
     * they see whichever page was fetched last.
     */
    Model.ListInfo listInfo = new Model.ListInfo();
    boolean loading = false;
    /**
     * One-based page to request next; loadContent overwrites it with the page number the server
     * reports, and TotalPage likewise.
     */
    int CurrentPage = 1;
    int TotalPage = 1;
    /**
     * Raw list title, kept for the share dialog and for restoring the parent title in onResume.
     */
    String OrgTitle = "";

    /**
     * Content items accumulated across pages; CItemAdapter holds this same list, so appending here
     * and notifying the adapter shows new pages.
     */
    private ArrayList<Model.CItem> citems = new ArrayList<Model.CItem>();
    private ArrayList<Model.LItem> litems = new ArrayList<Model.LItem>();

    /**
     * _HasBack controls the in-list back button (bar slot 1); _ClearLB tells the next load to
     * empty both lists instead of appending a page.
     */
    private boolean _HasBack = false;
    private boolean _ClearLB = false;

    /**
     * displaywidth and displayheight size standard pictures and LItem views, while newdisplaywidth
     * sizes the square shop-template images.
     */
    private int displaywidth, displayheight;
    private MyGallery galleryImg;
    private int newdisplaywidth;

    /**
     * Left and right arrow images whose pressed or unpressed state CItemAdapter sets from the
     * position being bound.
     */
    ImageView leftarrow;
    ImageView rightarrow;

    /**
     * Shown by each caller before it starts loadContent and dismissed by loadContent; the two
     * retry paths start a load without showing a new one.
     */
    ProgressDialog progressDialog = null;

    /**
     * Set from intent extras: innerGroup puts the title on the parent activity, innerMode hides
     * the footer list.
     */
    boolean innerGroup = false;
    String innerBasicTitle = "";
    boolean innerMode = false;

    GridView gridview;
    QuickAction quickAction;
    /**
     * Server actions of the current list, in the same order as the first quickAction entries, so a
     * menu position below its size indexes this list directly.
     */
    ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
    TextView titleText;
    /**
     * Action whose ActionParam selects what Content.List loads; the back button and LItem taps
     * rewrite ActionParam in place before reloading.
     */
    Model.ActionItem ai;
    /**
     * Data for the five bottom bar cells, filled in onCreate in slot order.
     */
    ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();

    /**
     * Passed to Content.List on the next load only; ReloadAll sets it and loadContent resets it
     * right after the fetch returns.
     */
    boolean forceRefresh = false;

    /**
     * Loads the page given by CurrentPage for ai and rebuilds the gallery, title, description,
     * bottom bar and menu from the result.
     */
    private Runnable loadContent = new Runnable() {

        public void run() {
            // Blocks paging in onItemSelected and ReloadAll while a request is in flight. It is
            // cleared on the failure and success paths and in the catch block.
            loading = true;
            try {
                // The fetch runs here on the worker thread, which is why every view change below
                // goes through updateHandler.post.
                listInfo = Content.List(CListGalleryActivity.this, ai, CurrentPage, 0, forceRefresh);
                forceRefresh = false;
                // The dialog is dismissed from the worker thread before any result handling, on
                // both the failure and the success path.
                progressDialog.dismiss();                           //完成加载，关闭等待框
                // A failed status shows a choice dialog built from the status actions, plus retry
                // and close entries.
                if (!listInfo.Status.Status) {
                    // Captured as finals because listInfo may already be replaced by a later load
                    // when the posted dialog runs.
                    final Model.StatusInfo status = listInfo.Status;
                    final String returnCode = listInfo.Status.ReturnCode;
                    updateHandler.post(new Runnable() {
                        public void run() {
                            GetActionDialog(CListGalleryActivity.this, status);
                            ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("text", returnCode);
                            btnImageItem.add(map);
                        }
                    });
                    // Cleared here without waiting for the posted dialog, so paging and reloads
                    // can start again at once.
                    loading = false;
                } else {
                    // 解析成功，判断内容，做动作
                    updateHandler.post(new Runnable() {
                        public void run() {
                            // The app name is set first; the next posted runnable replaces it with
                            // the list title.
                            setTitle(getString(R.string.app_name));     //先行调整Title
                        }
                    });
                    // The page counters are updated on the worker thread before the UI runnable
                    // runs; onItemSelected compares against these values.
                    TotalPage = listInfo.CurrentPageInfo.TotalPages;
                    CurrentPage = listInfo.CurrentPageInfo.CurrentPage;

                    updateHandler.post(new Runnable() {
                        public void run() {
                            // A fresh load (in-list back, LItem tap, reload) empties both lists;
                            // paging keeps them and only drops a trailing MoreCItem or MoreLItem
                            // before appending.
                            if (_ClearLB) {
                                citems.clear();
                                litems.clear();
                            } else {
                                if (citems.size() > 0 && citems.get(citems.size() - 1) instanceof MoreCItem) {
                                    citems.remove(citems.size() - 1);
                                }
                                if (litems.size() > 0 && litems.get(litems.size() - 1) instanceof MoreLItem)
                                    litems.remove(litems.size() - 1);
                            }
                            // CItems take precedence: when a page has both kinds, only its CItems
                            // are added and shown.
                            if (listInfo.CItems.size() > 0) {
                                for (Model.CItem item : listInfo.CItems) {
                                    citems.add(item);
                                }
                                if (listInfo.CurrentPageInfo.TotalPages > CurrentPage) {
                                }
                                // Later pages reuse the current adapter and notify it; if the
                                // gallery holds the other adapter type, the cast exception is
                                // swallowed.
                                if (CurrentPage > 1) {
                                    try {
                                        CItemAdapter adapter = (CItemAdapter) galleryImg.getAdapter();
                                        adapter.mData = citems;
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    // The new adapter binds to citems as it stands after the
                                    // clearing or appending above.
                                    galleryImg.setAdapter(new CItemAdapter(CListGalleryActivity.this));
                                }
                            } else if (listInfo.LItems.size() > 0) {
                                for (Model.LItem item : listInfo.LItems) {
                                    litems.add(item);
                                }
                                if (listInfo.CurrentPageInfo.TotalPages > CurrentPage) {
                                }
                                // Same page handling as for CItems, with LItemAdapter bound to
                                // litems.
                                if (CurrentPage > 1) {
                                    try {
                                        LItemAdapter adapter = (LItemAdapter) galleryImg.getAdapter();
                                        adapter.mData = litems;
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    galleryImg.setAdapter(new LItemAdapter(CListGalleryActivity.this));
                                }
                            }

                            //调节显示与否
                            if (_HasBack == false) {
                                // Bar slot 1 is the in-list back button; it stays hidden until an
                                // LItem tap sets _HasBack.
                                gridview.getChildAt(1).setVisibility(View.GONE);
                            } else {
                                gridview.getChildAt(1).setVisibility(View.VISIBLE);
                            }
                            //设置Title
                            OrgTitle = listInfo.Title;
                            // Inside a group the title goes to the parent activity. getParent()
                            // returns null when the activity is not embedded, and the resulting
                            // exception falls back to showing the title in titleText.
                            if (innerGroup) {
                                try {
                                    getParent().setTitle(Html.fromHtml(innerBasicTitle + "-" + listInfo.Title));
                                    titleText.setVisibility(View.GONE);
                                } catch (Exception ex) {
                                    titleText.setText(Html.fromHtml(innerBasicTitle + "-" + listInfo.Title));
                                    titleText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Outside a group the activity's own title is used and the in-page
                                // title stays hidden.
                                setTitle(Html.fromHtml(listInfo.Title));
                                titleText.setVisibility(View.GONE);
                            }
                            //设置顶部描述
                            if (listInfo.Comment.equals("")) {
                                // An empty Comment hides the header layer and, in the next check,
                                // the comment text too; otherwise both show, with the comment
                                // rendered as HTML.
                                findViewById(R.id.catalogtitlelayer).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.catalogtitlelayer).setVisibility(View.VISIBLE);
                            }
                            if (listInfo.Comment.equals("")) {
                                findViewById(R.id.catacomment).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.catacomment).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.catacomment)).setText(Html.fromHtml(listInfo.Comment));
                            }

                            //设置分享布局
                            quickAction.clearActionItem();
                            // After clearing, the menu is rebuilt on every load: server actions
                            // first, then refresh, share and home. The menu click listener relies
                            // on that order.
                            WActionItems = listInfo.ActionItems;
                            if (listInfo.ActionItems != null && listInfo.ActionItems.size() > 0) {
                                for (int i = 0; i < listInfo.ActionItems.size(); i++) {
                                    // Each action's icon is looked up through ActionICON from its
                                    // ZID, ActionID and name.
                                    Drawable drawable = getResources().getDrawable(ActionICON.GetICONRes(CListGalleryActivity.this, listInfo.ActionItems.get(i).ZID, listInfo.ActionItems.get(i).ActionID, listInfo.ActionItems.get(i).ActionName));

                                    QuickActionItem actionItem = new QuickActionItem();
                                    actionItem.setTitle(listInfo.ActionItems.get(i).ActionName);
                                    actionItem.setIcon(drawable);
                                    actionItem.setIconURL(listInfo.ActionItems.get(i).IMG);

                                    quickAction.addActionItem(actionItem);
                                    // The first action is also mirrored in bar slot 2, where its
                                    // IMG URL replaces the local icon when IMG is non-empty.
                                    if (i == 0) {
                                        ImageView btn = (ImageView) gridview.getChildAt(2).findViewById(R.id.ItemImage);
                                        btn.setImageDrawable(drawable);
                                        gridview.getChildAt(2).setVisibility(View.VISIBLE);
                                        if (!"".equals(listInfo.ActionItems.get(i).IMG)) {
                                            Func.setViewImage(CListGalleryActivity.this, (ImageView) gridview.getChildAt(2).findViewById(R.id.ItemImage), listInfo.ActionItems.get(i).IMG);
                                        }
                                    }
                                }
                            } else {
                                // Without server actions the first-action slot stays hidden.
                                gridview.getChildAt(2).setVisibility(View.GONE);
                            }
                            //刷新
                            QuickActionItem refreshAction = new QuickActionItem();
                            // The tags on these three fixed entries are what the menu listener
                            // matches when a position lies beyond WActionItems.
                            refreshAction.setTitle(getString(R.string.refresh));
                            refreshAction.setTag("refresh");
                            refreshAction.setIcon(getResources().getDrawable(R.drawable.button_icon_refresh));

                            quickAction.addActionItem(refreshAction);
                            //分享
                            QuickActionItem shareAction = new QuickActionItem();
                            shareAction.setTitle(getString(R.string.share));
                            shareAction.setTag("share");
                            shareAction.setIcon(getResources().getDrawable(R.drawable.button_icon_fenxiang));

                            quickAction.addActionItem(shareAction);
                            //首页
                            QuickActionItem homeAction = new QuickActionItem();
                            homeAction.setTitle(getString(R.string.backhome));
                            homeAction.setTag("backhome");
                            homeAction.setIcon(getResources().getDrawable(R.drawable.button_icon_home));

                            quickAction.addActionItem(homeAction);

                            // With a single menu entry, slot 4 shows a home icon and acts as a
                            // home button; otherwise it shows the more icon and opens the menu,
                            // matching the ItemCount check in the bar click listener.
                            if (quickAction.ItemCount == 1) {
                                ImageView btn = (ImageView) gridview.getChildAt(4).findViewById(R.id.ItemImage);
                                btn.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_home));  //设置首页
                            } else {
                                ImageView btn = (ImageView) gridview.getChildAt(4).findViewById(R.id.ItemImage);
                                btn.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_more));       //设置更多
                            }
                            gridview.getChildAt(4).setVisibility(View.VISIBLE);
                        }
                    });

                    // Cleared on the worker thread once the rebuild has been posted.
                    loading = false;
                }
            } catch (final Exception e) {
                // Any exception from the fetch or from parsing lands here. The dialog shows its
                // message, with retry rerunning loadContent using the same page and parameters,
                // and close finishing the activity.
                progressDialog.dismiss();
                loading = false;
                updateHandler.post(new Runnable() {
                    public void run() {
                        // 解析错误
                        // 返回错误
                        try {
                            new AlertDialog.Builder(CListGalleryActivity.this)
                                    .setIcon(R.drawable.icon32x32)
                                    .setTitle(R.string.prompt)
                                    .setMessage(e.getMessage())
                                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            new Thread(loadContent).start();
                                        }
                                    })
                                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        }
    };

    /**
     * Created on the UI thread together with the activity, so Runnables posted from the loader
     * thread run there; messages get no handling of their own.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化统计信息
        if (getString(R.string.AnalyticsType).equals("2")) {
            // AnalyticsType picks the statistics SDK: "2" uses MobileProbe here and in onPause and
            // onResume, while "1" uses NdAnalytics sessions in those two callbacks only.
            MobileProbe.onCreate(this);
        }

        MyApplication.mApp.addActivity(this);
        try {
            //初始化ZID，读取缓存
            if (URLParam.ZIDInfos == null) {
                // Loaded at most once per process while the static field is null; a failure is
                // swallowed and leaves it null, so the next activity creation tries again.
                URLParam.ZIDInfos = Content.ZIDList(this, 0, Func.GetScreenWidth(this), false).ZIDInfos;//载入最近的ZID
                URLParam.LoginStr = getSharedPreferences("login", Context.MODE_PRIVATE).getString("loginstr", "");//初始化登录信息
            }
        } catch (Exception ex) {
        }

        // requestFeature has to be called before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.uigallery);

        CheckAlarmReceiver.ShowCount = 0;      //清空应用外显示次数

        Display disp = getWindowManager().getDefaultDisplay();
        displaywidth = disp.getWidth();
        // For a 480x800 screen: displayheight = (800 - 120) * 0.6 = 408, and newdisplaywidth = 480
        // * 0.85 = 408.
        displayheight = (int) ((disp.getHeight() - 120) * 0.6);
        newdisplaywidth = (int) (disp.getWidth() * 0.85);
        galleryImg = (MyGallery) findViewById(R.id.galleryimg);
        leftarrow = (ImageView) findViewById(R.id.leftarrow);
        rightarrow = (ImageView) findViewById(R.id.rightarrow);

        // Only CItems respond to gallery taps: the first action flagged DefaultAction is opened,
        // and an item without one does nothing. LItems handle taps through their own view
        // listener.
        galleryImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 点击事件发给外部模块
                if (citems.size() > 0) {
                    if (citems.size() > position) {
                        Model.CItem item = citems.get(position);
                        if (item.ActionItems != null && item.ActionItems.size() > 0) {
                            Model.ActionItem ai = null;
                            for (int i = 0; i < item.ActionItems.size(); i++) {
                                if (item.ActionItems.get(i).DefaultAction) {      //默认动作
                                    ai = item.ActionItems.get(i);
                                    break;
                                }
                            }
                            if (ai != null) {
                                ActionHandle.GetOpenIntent(CListGalleryActivity.this, ai);
                            }
                        }
                    }
                }
            }
        });

        galleryImg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                //如果是最后一项，加载下一页
                if (((listInfo.CItems.size() + listInfo.LItems.size()) * CurrentPage - 1) == position && CurrentPage < TotalPage && loading == false) {
                    // Paging appends to the lists rather than replacing them.
                    _ClearLB = false;
                    CurrentPage++;
                    new Thread(loadContent).start();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //获取基本信息并读入
        titleText = (TextView) findViewById(R.id.catatitle);
        // The launching intent must carry extras and the ActionItem; innerMode and innerGroup read
        // as false when absent.
        ai = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");
        innerMode = getIntent().getExtras().getBoolean("innerMode");
        if (innerMode) {
            findViewById(R.id.footerList).setVisibility(View.GONE);
        }
        innerGroup = getIntent().getExtras().getBoolean("innerGroup");
        innerBasicTitle = getIntent().getExtras().getString("innerBasicTitle");

        gridview = (GridView) findViewById(R.id.BottomBar);
        quickAction = new QuickAction(this);

        //添加5个按钮，隐藏。之后根据情况显示
        gridview.setNumColumns(5);
        // Five fixed slots: 0 back, 1 in-list back, 2 first action, 3 forward, 4 more or home. The
        // click and visibility code indexes the children by these positions.
        gridview.setColumnWidth(40);
        btnImageItem.clear();

        //后退
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The five maps are added in slot order, and that order fixes each button's bar position.
        btnImageItem.add(map);
        map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
        map.put("ItemText", "");

        //本次后退
        HashMap<String, Object> map0 = new HashMap<String, Object>();
        btnImageItem.add(map0);
        map0.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
        map0.put("ItemText", "");

        //第一项动作
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        btnImageItem.add(map1);
        map1.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.icon32x32)).getBitmap());
        map1.put("ItemText", "");

        //下一次
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        btnImageItem.add(map2);
        map2.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
        map2.put("ItemText", "");

        //更多
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        btnImageItem.add(map3);
        map3.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());
        map3.put("ItemText", "");

        // 生成适配器的Item和动态数组对应的元素
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                btnImageItem,// 数据来源
                R.layout.bottom_griditem_img,

                // 动态数组与ImageItem对应的子项
                new String[]{"ItemImage", "ItemText"},

                // 布局里面的一个ImageView和一个TextView ID
                new int[]{R.id.ItemImage, R.id.ItemText});
        // 添加并且显示
        gridview.setAdapter(saImageItems);
        // GridView children exist only after layout, so hiding slots 1 to 4 waits until all five
        // child views are added; each load then shows the slots that apply.
        gridview.setOnHierarchyChangeListener(new GridView.OnHierarchyChangeListener() {
            @Override
            public void onChildViewRemoved(View parent, View child) {

            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                //按钮全部添加后，先隐藏除后退外的按钮，之后根据情况显示
                if (gridview.getChildCount() == 5) {
                    gridview.getChildAt(1).setVisibility(View.GONE);
                    gridview.getChildAt(2).setVisibility(View.GONE);
                    gridview.getChildAt(3).setVisibility(View.GONE);
                    gridview.getChildAt(4).setVisibility(View.GONE);
                }
            }
        });

        //注册按钮点击事件 处理应用事件
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //0 返回上一页，1 本次后退，2 第一项动作，4 更多
                if (position == 0) {
                    finish();       //结束本Activity，返回上一页
                } else if (position == 1) {
                    //本次后退
                    _ClearLB = true;
                    // Reloads page 1 of the list named by the last response's BackParam, clearing
                    // both lists; the button hides itself when that response reported no further
                    // back level.
                    CurrentPage = 1;
                    ai.ActionParam = listInfo.BackParam;
                    if (listInfo.HasBack == false) {
                        _HasBack = false;
                        v.setVisibility(View.GONE);
                    }
                    // Forced off here; loadContent does not check it itself, only paging and
                    // ReloadAll do.
                    loading = false;
                    progressDialog = ProgressDialog.show(CListGalleryActivity.this, "", getString(R.string.loadingstring1), true);	//显示等待框
                    new Thread(loadContent).start();
                } else if (position == 2) {
                    //进行第一项动作
                    if (WActionItems.size() > 0) {
                        // This is the same action the first quick-action entry opens.
                        Model.ActionItem newAction = WActionItems.get(0);
                        ActionHandle.GetOpenIntent(CListGalleryActivity.this, newAction);
                    }
                } else if (position == 3) {
                } else if (position == 4) {
                    // Uses the same ItemCount threshold as loadContent used when choosing this
                    // slot's icon.
                    if (quickAction.ItemCount > 1) {
                        quickAction.show(v);
                    } else {
                        Intent intent = new Intent(CListGalleryActivity.this, main.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        CListGalleryActivity.this.startActivity(intent);
                    }
                }
            }
        });

        //注册菜单动作
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(int pos) {
                // Menu positions below the server action count map straight onto WActionItems
                // because those entries were added first; the remaining positions are resolved by
                // the tag of the menu entry.
                if (WActionItems.size() > pos) {
                    Model.ActionItem newAction = WActionItems.get(pos);
                    ActionHandle.GetOpenIntent(CListGalleryActivity.this, newAction);
                } else {
                    String tag = quickAction.getActionItem(pos).getTag();
                    if (tag.equals("backhome")) {
                        Intent intent = new Intent(CListGalleryActivity.this, main.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else if (tag.equals("option")) {
                        openOptionsMenu();      //显示菜单
                    } else if (tag.equals("share")) {
                        // Share uses the raw list title and the current action.
                        ActionHandle.GetShareDialog(CListGalleryActivity.this, OrgTitle, ai);
                    } else if (tag.equals("refresh")) {
                        ReloadAll(CListGalleryActivity.this);
                    }
                }
            }
        });

        //初始化时等待框
        progressDialog = ProgressDialog.show(CListGalleryActivity.this, "", getString(R.string.loadingstring1), true);	//显示等待框

        //开始请求数据
        new Thread(loadContent).start();
    }

    /**
     * Placeholder item types; loadContent removes one from the end of citems or litems before
     * appending a new page.
     */
    static class MoreCItem extends Model.CItem {
        private static final long serialVersionUID = 8604898584680726441L;

        MoreCItem(String Title) {
            this.Title = Title;
        }
    }

    static class MoreLItem extends Model.LItem {
        private static final long serialVersionUID = -892905031929311426L;

        MoreLItem(String CataName) {
            this.CataName = CataName;
        }
    }

    /**
     * Adapter over citems. Shop-template items get their own layout; all other items show as a
     * full-width picture with title and summary.
     */
    class CItemAdapter extends BaseAdapter {
        /**
         * Starts as the activity's citems list itself, so later appends to citems show up after
         * notifyDataSetChanged.
         */
        private ArrayList<Model.CItem> mData = citems;
        private LayoutInflater mInflater;
        private Context context;
        int zid;

        CItemAdapter(Context c) {
            context = c;
            mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            boolean usetemplate = false;
            Model.CItem item = mData.get(position);
            // A non-zero CType selects a template. Only the shop type is rendered specially; the
            // weibo type and unknown types leave usetemplate false and fall through to the
            // standard view.
            if (item.cObject != null && item.cObject.CType != 0) {
                //如果是模板，使用模板
                switch (item.cObject.CType) {
                    case Model.CObject.CTYPE_TAOBAO:
                        //淘宝 Model
                        TaobaoHolder holder;
                        // 如果convertView为空或者已经缓存的holder无效，则需要新建这一项
                        if (convertView == null || !(convertView.getTag() instanceof TaobaoHolder)) {
                            // A recycled view is reused only when its tag holds the matching
                            // holder type, since the gallery can mix shop and standard layouts.
                            holder = new TaobaoHolder();
                            // 初始化一个自定义风格的界面
                            convertView = mInflater.inflate(R.layout.listitemgallery_shop, null);

                            // 用holder缓存起来，减少索引次数
                            holder.galleryimg = (ImageView) convertView.findViewById(R.id.galleryimg);
                            holder.title = (TextView) convertView.findViewById(R.id.title);
                            holder.PromotionPrice = (TextView) convertView.findViewById(R.id.PromotionPrice);
                            holder.OriginalPrice = (TextView) convertView.findViewById(R.id.OriginalPrice);
                            holder.DealNumber = (TextView) convertView.findViewById(R.id.DealNumber);
                            holder.Source = (ImageView) convertView.findViewById(R.id.Source);
                            // Shop images are square, at 85% of the screen width.
                            holder.galleryimg.setMinimumHeight(newdisplaywidth);
                            holder.galleryimg.setMinimumWidth(newdisplaywidth);
                            holder.dealnumLayout = (RelativeLayout) convertView.findViewById(R.id.dealnumLayout);
                            // 使用setTag来在convertView上缓存相关信息
                            convertView.setTag(holder);
                        } else {
                            holder = (TaobaoHolder) convertView.getTag();
                        }
                        if (!item.cObject.taobao.Picture.equals("")) {
                            Func.setViewImageWithInitImg(context, holder.galleryimg, Utility.GetImageShowURL(context, item.cObject.taobao.Picture, newdisplaywidth, newdisplaywidth), R.drawable.icon);
                        }
                        // Position 0 gives the left arrow its unpressed image, and the last index
                        // of the latest page gives the right arrow its unpressed image; other
                        // positions get both pressed images. The index is compared with the size
                        // of listInfo.CItems, which is the latest page only.
                        if (position == 0) {
                            leftarrow.setImageResource(R.drawable.arrow_unpress_l);
                            rightarrow.setImageResource(R.drawable.arrow_press_r);
                        } else if (position == listInfo.CItems.size() - 1) {
                            leftarrow.setImageResource(R.drawable.arrow_press_l);
                            rightarrow.setImageResource(R.drawable.arrow_unpress_r);
                        } else {
                            leftarrow.setImageResource(R.drawable.arrow_press_l);
                            rightarrow.setImageResource(R.drawable.arrow_press_r);
                        }
                        if (!item.cObject.taobao.Name.equals("")) {
                            holder.title.setText(Html.fromHtml(item.cObject.taobao.Name));
                        } else {
                            holder.title.setText("");
                        }
                        if (!item.cObject.taobao.PromotionPrice.equals("")) {
                            holder.PromotionPrice.setText(item.cObject.taobao.PromotionPrice);
                        } else {
                            holder.PromotionPrice.setText("");
                        }
                        // An original price of "0" or empty is blanked; otherwise it is shown with
                        // the localized label and currency and struck through.
                        if (!(item.cObject.taobao.OriginalPrice.equals("0") || item.cObject.taobao.OriginalPrice.equals(""))) {
                            holder.OriginalPrice.setText(getString(R.string.original) + "：" + item.cObject.taobao.OriginalPrice + getString(R.string.yuan));
                            holder.OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            holder.OriginalPrice.setText("");
                        }
                        // A zero deal count hides the whole deal row rather than showing 0.
                        if (item.cObject.taobao.DealNumber != 0) {
                            if (holder.dealnumLayout.getVisibility() == View.GONE) {
                                holder.dealnumLayout.setVisibility(View.VISIBLE);
                            }
                            holder.DealNumber.setText(item.cObject.taobao.DealNumber + "");
                        } else {
                            if (holder.dealnumLayout.getVisibility() == View.VISIBLE) {
                                holder.dealnumLayout.setVisibility(View.GONE);
                            }
                        }
                        if (!item.cObject.taobao.Source.equals("")) {
                            //增加识别本地Drawable图片
                            int drawableid = getResources().getIdentifier(item.cObject.taobao.Source, "drawable", getPackageName());
                            if (drawableid == 0) {
                                new Func.ImageDownTask(holder.Source, holder.Source.getWidth(), holder.Source.getHeight()).execute(CListGalleryActivity.this, item.cObject.taobao.Source, "png");
                            } else {
                                holder.Source.setImageResource(drawableid);
                            }
                        }

                        usetemplate = true;
                        break;
                    case Model.CObject.CTYPE_WEIBO:
                        break;
                }
            }
            if (!usetemplate) {
                //非列表或者无法识别模板，标准大图显示
                LogPrint.println("大图轮播列表 view new");
                ViewHolder holder;
                // 如果convertView为空或者不是这种holder，则需要新建这一项
                if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                    holder = new ViewHolder();
                    // 初始化一个自定义风格的界面
                    convertView = mInflater.inflate(R.layout.photo_list_child, null);

                    // 用holder缓存起来，减少索引次数
                    holder.pic = (ImageView) convertView.findViewById(R.id.galleryimg);
                    // Standard pictures request images sized displaywidth by displayheight through
                    // Utility.GetImageShowURL.
                    holder.pic.setMinimumHeight(displaywidth);
                    holder.pic.setMinimumWidth(displaywidth);
                    holder.text = (TextView) convertView.findViewById(R.id.childtitle);
                    holder.comment = (TextView) convertView.findViewById(R.id.childcomment);

                    // 使用setTag来在convertView上缓存相关信息
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Func.setViewImageWithInitImg(context, holder.pic, Utility.GetImageShowURL(context, item.ImgUrl, displaywidth, displayheight), R.drawable.icon);
                // An empty title or summary hides its view, so a recycled view does not keep the
                // previous item's text.
                if (item.Title.equals("")) {
                    holder.text.setVisibility(View.GONE);
                } else {
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setText(Html.fromHtml(item.Title));
                }
                if (item.Summary.equals("")) {
                    holder.comment.setVisibility(View.GONE);
                } else {
                    holder.comment.setVisibility(View.VISIBLE);
                    holder.comment.setText(Html.fromHtml(item.Summary));
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView text;
            TextView comment;
            ImageView pic;
        }

        private class TaobaoHolder {
            ImageView galleryimg;
            TextView title;
            TextView PromotionPrice;
            TextView OriginalPrice;
            TextView DealNumber;
            RelativeLayout dealnumLayout;
            ImageView Source;
        }
    }

    /**
     * Adapter over litems that shows each entry as a bare image; tapping one loads that entry's
     * list in place of the current one.
     */
    class LItemAdapter extends BaseAdapter {
        private ArrayList<Model.LItem> mData = litems;
        private Context context;

        LItemAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = null;
            // New ImageViews are built only for non-null items, sized displaywidth by
            // displayheight and centred without scaling.
            if (convertView == null) {
                final Model.LItem item = mData.get(position);
                if (item == null) {
                    return null;
                }
                image = new ImageView(context);
                image.setLayoutParams(new Gallery.LayoutParams(displaywidth, displayheight));
                image.setAdjustViewBounds(false);
                image.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                image = (ImageView) convertView;
            }
            final Model.LItem item = mData.get(position);
            // A greyscale copy of the app icon is set first, then Func.setViewImage is given the
            // item's image URL for the same view.
            Drawable res = context.getResources().getDrawable(R.drawable.icon);
            Bitmap icon = Func.drawableToBitmap(res);
            image.setImageBitmap(Func.toGrayscale(icon));
            Func.setViewImage(context, image, Utility.GetImageShowURL(context, item.ImgUrl, displaywidth, displayheight));
            image.setClickable(true);
            // The listener is replaced on every bind, so a recycled view always opens the item now
            // at its position.
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //点击时，加载该项内容
                    CurrentPage = 1;
                    ai.ActionParam = item.ActionParam;
                    _HasBack = true;
                    _ClearLB = true;
                    progressDialog = ProgressDialog.show(v.getContext(), "", getString(R.string.loadingstring1), true);	//显示等待框
                    new Thread(loadContent).start();
                }
            });
            return image;
        }
    }

    /**
     * Ends the analytics session that onResume started, using the same AnalyticsType choice.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (getString(R.string.AnalyticsType).equals("1")) {
            NdAnalytics.onStopSession(this);
        } else if (getString(R.string.AnalyticsType).equals("2")) {
            MobileProbe.onPause(this);
        }
    }

    /**
     * Dialog entries are the status actions, then Retry unless NoRetry is set, then Close. With 2
     * actions and retry allowed the entries are [a0, a1, retry, close], so index 2 equals
     * ActionItems.size() and retries. With NoRetry the entries are [a0, a1, close]; index 2 is
     * then close, and the NoRetry check keeps it from retrying.
     */
    public void GetActionDialog(Context c, final Model.StatusInfo status) {
        int retryCount = 1;
        if (status.NoRetry.booleanValue()) {
            retryCount = 0;
        }
        final CharSequence[] items = new CharSequence[status.ActionItems.size() + retryCount + 1];
        for (int i = 0; i < status.ActionItems.size(); i++) {
            items[i] = status.ActionItems.get(i).ActionName;
        }
        if (!status.NoRetry) {
            items[items.length - 2] = getString(R.string.retry);
        }
        items[items.length - 1] = getString(R.string.close);
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(getString(R.string.prompt) + ":" + status.ReturnCode);
        builder.setIcon(R.drawable.icon32x32);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item < status.ActionItems.size()) {
                    //如果有动作，进行动作
                    ActionHandle.GetOpenIntent(CListGalleryActivity.this, status.ActionItems.get(item));
                } else if (item == status.ActionItems.size()) {
                    if (!status.NoRetry) {
                        // Retry reruns the same request without showing a new progress dialog.
                        new Thread(loadContent).start();     //进行重试
                    }
                } else if (item == items.length - 1) {

                }
            }
        });
        AlertDialog alert = null;
        try {
            alert = builder.create();
            alert.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Unless a load is running, reloads page 1 with forceRefresh set and both lists cleared. The
     * context must be this activity, and the result is always false.
     */
    private boolean ReloadAll(Context context) {
        if (!((CListGalleryActivity) context).loading) {
            forceRefresh = true;
            ((CListGalleryActivity) context).CurrentPage = 1;
            ((CListGalleryActivity) context)._ClearLB = true;
            progressDialog = ProgressDialog.show(CListGalleryActivity.this, "", getString(R.string.loadingstring1), true);	//显示等待框
            new Thread(((CListGalleryActivity) context).loadContent).start();
        }
        return false;

    }

    /**
     * Starts the analytics session; inside a group, it also puts the stored list title back on the
     * parent and ignores any failure doing so.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getString(R.string.AnalyticsType).equals("1")) {
            NdAnalytics.onStartSession(this);
        } else if (getString(R.string.AnalyticsType).equals("2")) {
            MobileProbe.onResume(this);
        }
        if (innerGroup) {
            try {
                getParent().setTitle(Html.fromHtml(innerBasicTitle + "-" + OrgTitle));
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for ActionHandle.ACTIVITY_RETURNCODE are handled. BACK closes this list,
        // RELOAD refreshes it and BACKRELOAD closes it while passing RELOAD to the caller. The two
        // main variants bring the main activity forward, the reload variant also passing
        // RELOAD=true.
        switch (requestCode) {
            case ActionHandle.ACTIVITY_RETURNCODE:
                switch (resultCode) {
                    case ActionHandle.ActionResultType.BACK:
                        finish();       //返回上一个视图
                        break;
                    case ActionHandle.ActionResultType.RELOAD:
                        ReloadAll(this);     //刷新当前显示窗口
                        break;
                    case ActionHandle.ActionResultType.BACKRELOAD:
                        setResult(ActionHandle.ActionResultType.RELOAD);      //返回上一个视图
                        finish();
                        break;
                    case ActionHandle.ActionResultType.BACKMAIN:
                        Intent intent1 = new Intent(CListGalleryActivity.this, main.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent1);
                        break;
                    case ActionHandle.ActionResultType.BACKMAINRELOAD:
                        Intent intent2 = new Intent(CListGalleryActivity.this, main.class);
                        // CLEAR_TOP removes the activities above the main one, unlike the
                        // REORDER_TO_FRONT used for plain BACKMAIN.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("RELOAD", true);
                        startActivity(intent2);
                        break;
                }
                break;
        }
    }
}
