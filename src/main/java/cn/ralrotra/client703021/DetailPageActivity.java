/*
 * Shows one product's detail page. onCreate reads the ActionItem passed in the Intent, builds a
 * five-slot bottom bar and starts loadContent on a worker thread behind a progress dialog.
 * loadContent fetches the page with Content.Show; on success setUI fills the product, remark,
 * description, shop and related-goods sections, and a posted Runnable rebuilds the QuickAction
 * menu, while a failure shows a dialog whose retry starts loadContent again. View changes from the
 * loader are posted through mHandler, and fields such as goodsAI, items and WActionItems are
 * written by the load and read later by click listeners and GridItemAdapter.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.Utility;
import cn.ralrotra.client703021.component.quickaction.QuickAction;
import cn.ralrotra.client703021.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Detail Page
 */
public class DetailPageActivity extends Activity {
    private ImageView goodsPicture;
    private TextView Itemtitle, PromotionName, PromotionPrice, OriginalPrice,
            ExpressFee, Volume, Deadline;
    private RelativeLayout buygoods, RemarklLayout,  PicDetaiButtom, OwnerShopLayout, RelateLayout;
    private TextView remarkText, remarkusername, remarkuserTime, ShopName, GotoShopButtom;
    private ImageView ShopLogo, ShopScore;
    private GridView RelateGoodsGrid;

    /**
     * Targets opened by click listeners. detailPageAI comes from the launching Intent; the other
     * four are copied from the loaded item in setUI, so they hold values from the most recent
     * load.
     */
    private Model.ActionItem goodsAI, remarkAI, picdetailAI, detailPageAI, OwnerShopAI;
    private QuickAction quickAction;
    /**
     * Image addresses of the product. Element 0 is shown in goodsPicture, and the whole array is
     * handed to AlbumActivity under "piclist".
     */
    private String[] PictureList;
    private GridView gridview;
    /**
     * Action items from the loaded page. Index 0 backs bottom-bar slot 2, and index k backs
     * QuickAction entry k, so QuickAction positions at or past its size belong to the share and
     * home entries appended after it.
     */
    private ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
    /**
     * Backing data for the bottom bar's SimpleAdapter: one map per grid slot, keyed by "ItemImage"
     * and "ItemText".
     */
    private ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Set by loadContent so that starting it again while a load runs does nothing. It is reset
     * only on the failure and exception paths, so after a successful load any later start also
     * returns at once.
     */
    private boolean loading = false; // 正在加载
    private ProgressDialog progressDialog;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted from the
     * loader thread run on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Related goods list. setUI replaces it with the loaded list, and GridItemAdapter keeps the
     * reference it finds at construction.
     */
    public ArrayList<Model.RelateGoodItem> items = new ArrayList<Model.RelateGoodItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.detailpage);
        // MobileProbe is notified only when the AnalyticsType string resource equals "2"; onPause
        // and onResume make the same check.
        if (getString(R.string.AnalyticsType).equals("2")) {
            MobileProbe.onCreate(this);
        }

        // loadContent reads ZID, ActionID and ActionParam from this item, so the launching Intent
        // must carry it under the key "ActionItem".
        detailPageAI = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");

        //初始化BottomBar
        gridview = (GridView)findViewById(R.id.BottomBar);
        // initUI looks up every view that setUI writes, so it must run before the loader thread is
        // started below.
        initUI(this);
        quickAction = new QuickAction(this);

        // Five columns match the five maps added below. The click listener handles positions 0, 2
        // and 4; slots 1 and 3 stay empty.
        gridview.setNumColumns(5);
        gridview.setColumnWidth(40);

        btnImageItem.clear();

        // 添加返回按钮
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The map is added before it is filled; the list holds the same reference, so the puts
        // that follow still reach the adapter.
        btnImageItem.add(map);

        map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
                R.drawable.button_icon_back)).getBitmap());
        map.put("ItemText", "");

        // 添加空按钮1
        map = new HashMap<String, Object>();
        btnImageItem.add(map);
        map.put("ItemImage", null);
        map.put("ItemText", "");

        // 添加空按钮2 （作为第一个操作按钮）
        map = new HashMap<String, Object>();
        // Slot 2 starts without an image. After loading, the posted Runnable gives it the icon of
        // the first action item, or hides it when there are no action items.
        btnImageItem.add(map);
        map.put("ItemImage", null);
        map.put("ItemText", "");

        // 添加空按钮3
        map = new HashMap<String, Object>();
        btnImageItem.add(map);
        map.put("ItemImage", null);
        map.put("ItemText", "");

        // 添加空按钮4 （作为菜单按钮）
        map = new HashMap<String, Object>();
        btnImageItem.add(map);
        // Slot 4 starts with the "more" icon. After loading it is switched to the home icon when
        // QuickAction holds exactly one item.
        map.put("ItemImage",((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());
        map.put("ItemText", "");

        SimpleAdapter adapter = new SimpleAdapter(this,
                btnImageItem,// 数据源
                R.layout.bottom_griditem_img,// menu的Xml布局文件
                new String[] { "ItemImage","ItemText" }, // 动态数组里面用于显示图片、文字的对应关系
                new int[] {R.id.ItemImage, R.id.ItemText }); // R文件中的ID

        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Slot 0 is the back button and simply finishes this activity.
                if (position == 0) {
                    //返回/后退按钮
                    finish(); //关闭当前窗口
                } else if (position == 2) {
                    //第一个操作按钮
                    if (WActionItems.size() > 0) {
                        // Slot 2 opens the first loaded action item. Until loading finishes,
                        // WActionItems is empty and the tap does nothing.
                        Model.ActionItem curAI = WActionItems.get(0);
                        ActionHandle
                                .GetOpenIntent(DetailPageActivity.this, curAI);
                    }

                } else if (position == 4) {
                    // With more than one QuickAction entry, the popup opens anchored at the tapped
                    // cell; otherwise the tap goes straight to main, matching the home icon that
                    // the loader puts on this slot.
                    if (quickAction.ItemCount > 1) {
                        quickAction.show(view);
                    } else {
                        Intent intent = new Intent(DetailPageActivity.this,
                                main.class);
                        // REORDER_TO_FRONT brings an existing main instance to the front instead
                        // of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        DetailPageActivity.this.startActivity(intent);
                    }
                }
            }
        });

        // Loaded action items were added to QuickAction first and in the same order, so positions
        // below WActionItems.size() map straight to them. Later positions are the fixed entries,
        // identified by their tag.
        quickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        //quickActionView 响应事件
                        if (WActionItems.size() > pos) {
                            Model.ActionItem curAI = WActionItems.get(pos);
                            ActionHandle.GetOpenIntent(
                                    DetailPageActivity.this, curAI);
                        } else {
                            // Example: with 3 loaded items, pos 3 is the "share" entry and pos 4
                            // is the "backhome" entry, as appended by the loader.
                            String curTag = quickAction.getActionItem(pos)
                                    .getTag();
                            if (curTag.equals("backhome")) {
                                Intent intent = new Intent(
                                        DetailPageActivity.this, main.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                DetailPageActivity.this.startActivity(intent);

                            } else if (curTag.equals("option")) {
                                // The "option" tag opens the activity's standard options menu.
                                openOptionsMenu();
                            } else if (curTag.equals("share")) {
                                ActionHandle.GetShareDialog(
                                        DetailPageActivity.this, "", detailPageAI);
                            }
                        }
                    }
                });

        // This indeterminate dialog is dismissed by loadContent on the success, failure and
        // exception paths.
        progressDialog = ProgressDialog.show(this, "",
                getString(R.string.loadingstring1), true);
        // Content.Show blocks, so the load runs on its own thread and posts its UI work back
        // through mHandler.
        new Thread(loadContent).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AnalyticsType "1" ends an NdAnalytics session and "2" pauses MobileProbe; any other
        // value reports nothing.
        if (getString(R.string.AnalyticsType).equals("1")) {
            NdAnalytics.onStopSession(this);
        } else if (getString(R.string.AnalyticsType).equals("2")) {
            MobileProbe.onPause(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause: "1" starts the NdAnalytics session and "2" resumes MobileProbe.
        if (getString(R.string.AnalyticsType).equals("1")) {
            NdAnalytics.onStartSession(this);
        } else if (getString(R.string.AnalyticsType).equals("2")) {
            MobileProbe.onResume(this);
        }
    }

    /**
     * Looks every view up through the given activity; onCreate passes this activity, whose content
     * view was set just before.
     */
    public void initUI(Activity mContext) {
        /* 头部 */
        goodsPicture = (ImageView) mContext.findViewById(R.id.goodsPicture); //商品图片
        Itemtitle = (TextView) mContext.findViewById(R.id.Itemtitle); //商品名称
        PromotionName = (TextView) mContext.findViewById(R.id.PromotionName); //促销类别
        PromotionPrice = (TextView) mContext.findViewById(R.id.PromotionPrice); //促销价格
        OriginalPrice = (TextView) mContext.findViewById(R.id.OriginalPrice); //优惠前价格
        ExpressFee = (TextView) mContext.findViewById(R.id.ExpressFee);//邮费
        Volume = (TextView) mContext.findViewById(R.id.Volume); //销量
        Deadline = (TextView) mContext.findViewById(R.id.Deadline);

        /* 立即购买按钮 */
        buygoods = (RelativeLayout) mContext.findViewById(R.id.buygoods); //立即购买按钮

        /*评论控件*/
        RemarklLayout = (RelativeLayout) mContext.findViewById(R.id.RemarklLayout);
        remarkText = (TextView) mContext.findViewById(R.id.remarkText); //评论正文内容
        remarkusername = (TextView) mContext.findViewById(R.id.remarkusername); //评论者name
        remarkuserTime = (TextView) mContext.findViewById(R.id.remarkuserTime); //评论时间

        /*商品描述*/
        PicDetaiButtom = (RelativeLayout) mContext.findViewById(R.id.goodsinfo); //描述

        /*商家*/
        OwnerShopLayout = (RelativeLayout) mContext.findViewById(R.id.OwnerShopLayout);
        ShopLogo = (ImageView) mContext.findViewById(R.id.ShopLogo); //商家图标
        ShopName = (TextView) mContext.findViewById(R.id.ShopName); //商家名称
        ShopScore = (ImageView) mContext.findViewById(R.id.ShopScore); //商家评分
        GotoShopButtom = (TextView) mContext.findViewById(R.id.GotoShopButtom); //进入商家按钮

        /*商品推荐*/
        RelateLayout = (RelativeLayout) mContext.findViewById(R.id.RelateLayout);
        RelateGoodsGrid = (GridView) mContext.findViewById(R.id.RelateGoodsGrid); //商品推荐

    }

    /**
     * May be called from the loader thread, so all of its work is posted to mHandler and runs on
     * the UI thread. A null item returns without changes, leaving the layout's defaults in place.
     */
    public void setUI(final Activity mContext, final Model.TaobaoItem item) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (item == null)
                    return;
                // Click listeners read these fields when tapped, not when attached, so they open
                // whatever the last load stored.
                goodsAI = item.goodsInfo.ai;
                remarkAI = item.remarkList.ai;
                PictureList = item.goodsInfo.PictureList;
                picdetailAI = item.goodsDetail.ai;
                OwnerShopAI = item.ownerShop.ai;
                items = item.RelateGoodList;

                if (item.goodsInfo != null) {
                    // Only the first picture goes into the header. A grayscale copy of the app
                    // icon is set as a placeholder before Func.setViewImage is called with the
                    // sized image address.
                    if (!PictureList[0].equals("")) {
                        // The view's current width is run through Func.dip2px and passed as both
                        // size arguments of GetImageShowURL, so a square image is requested.
                        int imgWidth = Func.dip2px(mContext, goodsPicture.getWidth());
                        goodsPicture.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.icon))));
                        Func.setViewImage(mContext, goodsPicture, Utility
                                .GetImageShowURL(mContext,
                                        PictureList[0], imgWidth, imgWidth));
                        // Tapping the header picture opens AlbumActivity with the whole picture
                        // list.
                        goodsPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(DetailPageActivity.this, AlbumActivity.class);
                                intent.putExtra("piclist", PictureList);
                                startActivity(intent);
                            }
                        });
                    }
                    // Empty strings leave the layout's existing text untouched instead of blanking
                    // the view.
                    if (!item.goodsInfo.Title.equals("")) {
                        Itemtitle.setText(item.goodsInfo.Title);
                    }
                    if (!item.goodsInfo.PromotionName.equals("")) {
                        PromotionName.setText(item.goodsInfo.PromotionName);
                    }
                    if (!item.goodsInfo.PromotionPrice.equals("")) {
                        PromotionPrice.setText(item.goodsInfo.PromotionPrice);
                    }
                    // The original price is shown struck through; when it is empty the view is set
                    // to GONE, so it takes no layout space.
                    if (!item.goodsInfo.OriginalPrice.equals("")) {
                        OriginalPrice.setVisibility(View.VISIBLE);
                        OriginalPrice.setText(item.goodsInfo.OriginalPrice);
                        // setFlags replaces the paint's whole flag set with STRIKE_THRU_TEXT_FLAG.
                        OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }else {
                        OriginalPrice.setVisibility(View.GONE);
                    }
                    if (!item.goodsInfo.ExpressFee.equals("")) {
                        ExpressFee.setVisibility(View.VISIBLE);
                        ExpressFee.setText(item.goodsInfo.ExpressFee);
                    }else {
                        ExpressFee.setVisibility(View.GONE);
                    }
                    if (!item.goodsInfo.Volume.equals("")) {
                        Volume.setVisibility(View.VISIBLE);
                        Volume.setText(item.goodsInfo.Volume);
                    }else {
                        Volume.setVisibility(View.GONE);
                    }
                    if (!item.goodsInfo.Deadline.equals("")) {
                        Deadline.setVisibility(View.VISIBLE);
                        Deadline.setText(item.goodsInfo.Deadline);
                    }else {
                        Deadline.setVisibility(View.GONE);
                    }

                    // The buy button gets a listener only when goodsAI is non-null; otherwise
                    // tapping it does nothing.
                    if (goodsAI != null) {
                        buygoods.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActionHandle.GetOpenIntent(mContext, goodsAI);
                            }
                        });
                    }

                    // The remark section is hidden when the remark content is empty. Otherwise
                    // nick and time are filled only when non-empty, and the whole section opens
                    // remarkAI.
                    if (item.remarkList.Content.equals("")){
                        RemarklLayout.setVisibility(View.GONE);
                    }else {
                        RemarklLayout.setVisibility(View.VISIBLE);
                        if (!item.remarkList.Content.equals("")) {
                            remarkText.setText(item.remarkList.Content);
                        }
                        if (!item.remarkList.Nick.equals("")) {
                            remarkusername.setText(item.remarkList.Nick);
                        }
                        if (!item.remarkList.RemarkTime.equals("")) {
                            remarkuserTime.setText(item.remarkList.RemarkTime);
                        }
                        if (remarkAI != null) {
                            RemarklLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActionHandle.GetOpenIntent(mContext, remarkAI);
                                }
                            });
                        }
                    }

                    // The description row is visible only when the detail action has a name, and a
                    // tap opens picdetailAI.
                    if (item.goodsDetail.ai.ActionName.equals("")){
                        PicDetaiButtom.setVisibility(View.GONE);
                    }else {
                        PicDetaiButtom.setVisibility(View.VISIBLE);
                        PicDetaiButtom.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActionHandle.GetOpenIntent(mContext, picdetailAI);
                            }
                        });
                    }
                    // Visibility of the shop section depends on ShopName alone; logo, score and
                    // the enter-shop button are filled only when the section is shown.
                    if (item.ownerShop.ShopName.equals("")){
                        OwnerShopLayout.setVisibility(View.GONE);
                    }else {
                        OwnerShopLayout.setVisibility(View.VISIBLE);
                        if (!item.ownerShop.ShopLogo.equals("")) {
                            int imgWidth = Func.dip2px(mContext, ShopLogo.getWidth());
                            ShopLogo.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.icon))));
                            Func.setViewImage(mContext, ShopLogo, Utility
                                    .GetImageShowURL(mContext,
                                            item.ownerShop.ShopLogo, imgWidth, imgWidth));
                        }
                        if (!item.ownerShop.ShopName.equals("")) {
                            ShopName.setText(item.ownerShop.ShopName);
                        }
                        if (!item.ownerShop.ShopScore.equals("")) {
                            // ShopScore is first tried as the name of a drawable in this package.
                            // getIdentifier returns 0 when none exists, and the value is then
                            // handed to Func.ImageDownTask with the view's current size and "png".
                            int resID = getResources().getIdentifier(item.ownerShop.ShopScore, "drawable", getPackageName());
                            if (resID == 0){// 未找到对应图片
                                new Func.ImageDownTask(ShopScore, ShopScore.getWidth(), ShopScore.getHeight()).
                                        execute(mContext, item.ownerShop.ShopScore, "png");
                            }else {
                                ShopScore.setImageResource(resID);
                            }
                        }

                        // The enter-shop button gets a listener only when OwnerShopAI is non-null.
                        if (OwnerShopAI != null) {
                            GotoShopButtom.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActionHandle.GetOpenIntent(mContext, OwnerShopAI);
                                }
                            });
                        }
                    }

                    // The related grid is shown only when the list is non-empty and its first item
                    // has a picture; later items are not checked. The new adapter reads items,
                    // which was assigned from this same list above.
                    if ((item.RelateGoodList != null)&&(item.RelateGoodList.size() != 0)&&
                            (!item.RelateGoodList.get(0).Picture.equals(""))){
                        RelateLayout.setVisibility(View.VISIBLE);
                        GridItemAdapter adapter = new GridItemAdapter(DetailPageActivity.this);
                        RelateGoodsGrid.setAdapter(adapter);
                    }else {
                        RelateLayout.setVisibility(View.GONE);
                    }

                }
            }
        });

    }

    /**
     * Runs on a worker thread started by onCreate, by the retry button of the exception dialog, or
     * by the retry entry of GetActionDialog.
     */
    private Runnable loadContent = new Runnable() {
        @Override
        public void run() {
            if (loading == false) {
                loading = true;
                LogPrint.d("ZhuiDebug", "StartLoadingHtml");
                try {
                    // Blocking fetch of the page. The launching item supplies ZID, ActionID and
                    // ActionParam; the other arguments are fixed.
                    final Model.HtmlPageInfo DetailPageInfo = Content.Show(
                            DetailPageActivity.this, detailPageAI.ZID, detailPageAI.ActionID,
                            "", detailPageAI.ActionParam, 1, 0, "", "", 200,
                            detailPageAI, true);
                    LogPrint.d("ZhuiDebug", "EndLoadingHtml");

                    // Failure reported in the status: loading is reset so a retry can run, and the
                    // action dialog is built on the UI thread.
                    if (DetailPageInfo.Status.Status == false) {
                        // 允许通过重试按钮重新加载
                        loading = false;
                        progressDialog.dismiss();
                        final Model.StatusInfo status = DetailPageInfo.Status;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                GetActionDialog(DetailPageActivity.this, status);
                                // the title, like the other view updates, is set on the UI thread
                                setTitle(status.ReturnCode);
                            }
                        });
                    } else {

                        //设置UI
                        setUI(DetailPageActivity.this, DetailPageInfo.cObject.taobaoItem);

                        // Posted after setUI's Runnable on the same Handler, so the menu is
                        // rebuilt after the page views are filled.
                        mHandler.post(new Runnable(){

                            @Override
                            public void run() {
                                //更新快速菜单
                                quickAction.clearActionItem();
                                // Each loaded item becomes a QuickAction entry in list order, so
                                // entry k matches WActionItems index k, which the QuickAction
                                // listener relies on.
                                if ((DetailPageInfo.ActionItems != null)
                                        && (DetailPageInfo.ActionItems.size() > 0)) {
                                    // 有快速菜单
                                    for (int k = 0; k < DetailPageInfo.ActionItems
                                            .size(); k++) {
                                        // The local icon is picked by ActionICON.GetICONRes from
                                        // the item's ZID, ActionID and ActionName; the remote IMG
                                        // address is also stored on the entry.
                                        Drawable imageIcon = getResources().getDrawable(
                                                ActionICON.GetICONRes(
                                                        DetailPageActivity.this,
                                                        DetailPageInfo.ActionItems
                                                                .get(k).ZID,
                                                        DetailPageInfo.ActionItems
                                                                .get(k).ActionID,
                                                        DetailPageInfo.ActionItems
                                                                .get(k).ActionName));
                                        QuickActionItem quickitem = new QuickActionItem();

                                        quickitem.setTitle(DetailPageInfo.ActionItems
                                                .get(k).ActionName);
                                        quickitem.setIcon(imageIcon);
                                        quickitem
                                                .setIconURL(DetailPageInfo.ActionItems
                                                        .get(k).IMG);
                                        quickAction.addActionItem(quickitem);
                                        //如果有快速操作
                                        if (k == 0) {
                                            ((ImageView) gridview.getChildAt(2)
                                                    .findViewById(R.id.ItemImage))
                                                    .setImageDrawable(imageIcon);
                                            // Only the first item is mirrored into bottom slot 2.
                                            // Grid child index 2 is taken to be slot 2, which
                                            // holds while all five cells are laid out.
                                            gridview.getChildAt(2).setVisibility(
                                                    View.VISIBLE); // 显示
                                            // The remote image replaces the local icon in slot 2
                                            // only when IMG is non-empty.
                                            if (!"".equals(DetailPageInfo.ActionItems.get(k).IMG)) {
                                                Func.setViewImage(
                                                        DetailPageActivity.this,
                                                        (ImageView) gridview.getChildAt(2)
                                                                .findViewById(R.id.ItemImage),
                                                        DetailPageInfo.ActionItems.get(k).IMG);
                                            }

                                        }
                                    }

                                } else {
                                    // Without action items, slot 2 is hidden so the bottom bar
                                    // shows no dead button.
                                    gridview.getChildAt(2)
                                            .setVisibility(View.GONE);
                                }

                                // Share and home are appended after the loaded items, so they take
                                // the last two positions and are recognised by their tags.
                                QuickActionItem quickitem = new QuickActionItem();
                                quickitem.setTitle(getString(R.string.share));
                                quickitem.setTag("share");
                                quickitem.setIcon(getResources().getDrawable(R.drawable.button_icon_fenxiang));
                                quickAction.addActionItem(quickitem);

                                quickitem = new QuickActionItem();
                                quickitem.setTitle(getString(R.string.backhome));
                                quickitem.setTag("backhome");
                                quickitem.setIcon(getResources().getDrawable(R.drawable.button_icon_home));
                                quickAction.addActionItem(quickitem);

                                // 更新第五个按钮的图标
                                if (quickAction.ItemCount == 1) {
                                    ((ImageView) gridview.getChildAt(4).findViewById(
                                            R.id.ItemImage)).setImageDrawable(getResources().getDrawable(
                                            R.drawable.button_icon_home));
                                } else {
                                    ((ImageView) gridview.getChildAt(4).findViewById(
                                            R.id.ItemImage)).setImageDrawable(getResources().getDrawable(
                                            R.drawable.button_icon_more));
                                }
                                // Slot 4 is made visible after its icon is chosen: home when
                                // ItemCount is 1, since a tap then opens main directly, and "more"
                                // otherwise, since a tap then opens the popup.
                                gridview.getChildAt(4).setVisibility(View.VISIBLE); // 显示

                            }
                        });
                        // Assigned on the worker thread; slot 2 and the QuickAction listener read
                        // it on each tap.
                        WActionItems = DetailPageInfo.ActionItems;

                        progressDialog.dismiss();
                    }
                } catch (final Exception e) {
                    // Exception path: loading is reset so that the retry button's new thread can
                    // load again.
                    loading = false;
                    progressDialog.dismiss();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Shows the exception message. Retry starts loadContent on a new
                                // thread, and close finishes the activity.
                                new AlertDialog.Builder(DetailPageActivity.this)
                                        .setIcon(R.drawable.icon32x32)
                                        .setTitle(R.string.prompt)
                                        .setMessage(e.getMessage())
                                        .setPositiveButton(
                                                R.string.retry,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int whichButton) {
                                                        new Thread(loadContent)
                                                                .start();
                                                    }
                                                })
                                        .setNegativeButton(
                                                R.string.close,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int whichButton) {
                                                        finish();
                                                    }
                                                }).show();
                            } catch (Exception e) {
                                // Any failure while building or showing this dialog is only
                                // printed.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Builds a list dialog: the status action names first, then "retry" unless NoRetry is set,
     * then "close". Example: 2 actions with NoRetry false give aiCount 4 (0 and 1 are actions, 2
     * is retry, 3 is close); with NoRetry true they give 3, with close at 2.
     */
    public void GetActionDialog(Context mcontext, final Model.StatusInfo status) {
        int aiCount = status.ActionItems.size() + 1;
        if (status.NoRetry == false) {
            aiCount = aiCount + 1;
        }
        final CharSequence[] items = new CharSequence[aiCount];
        for (int iFor = 0; iFor < status.ActionItems.size(); iFor++) {
            items[iFor] = status.ActionItems.get(iFor).ActionName;
        }

        if (status.NoRetry == false) {
            // Retry sits at length - 2, which equals ActionItems.size() when NoRetry is false, so
            // it lines up with the check in onClick.
            items[items.length - 2] = getString(R.string.retry);
        }
        items[items.length - 1] = getString(R.string.close);

        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);

        // The title joins the prompt text and the status ReturnCode with a colon.
        builder.setTitle(getString(R.string.prompt) + ":" + status.ReturnCode);

        builder.setIcon(R.drawable.icon32x32);

        // The close entry has no code of its own; a tap on any entry of a setItems list dismisses
        // the dialog.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which：选中的页
                if (which < status.ActionItems.size()) {
                    // 操作列表
                    ActionHandle.GetOpenIntent(DetailPageActivity.this,
                            status.ActionItems.get(which));
                } else if ((which == status.ActionItems.size())
                        && (status.NoRetry == false)) {
                    // 重试按钮
                    new Thread(loadContent).start();
                } else if (which == items.length - 1) {
                    // 关闭按钮
                }
            }
        });
        // Exceptions from showing the dialog are swallowed, so the user then sees nothing.
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Grid adapter for related goods. It keeps the items list present at construction, so later
     * reassignments of items do not reach an existing adapter.
     */
    public class GridItemAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private ArrayList<Model.RelateGoodItem> mData;
        private Context context;
        public GridItemAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mData = items;
        }
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0; nothing here uses item ids.
            return 0;
        }

        /**
         * Reuses convertView through its ViewHolder tag. A null entry returns convertView
         * unchanged without binding anything.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            final Model.RelateGoodItem item = mData.get(position);
            if (item == null)
                return convertView;

            // A new row is inflated when there is nothing to recycle or the recycled view carries
            // no holder.
            if ((convertView == null) || (convertView.getTag() == null)) {
                vh = new ViewHolder();
                convertView = mInflater.inflate(R.layout.detail_goodsitem, null);
                vh.icon = (ImageView) convertView.findViewById(R.id.goodsicon);
                vh.text = (TextView) convertView.findViewById(R.id.goodstext);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // A grayscale app icon is set as a placeholder before Func.setViewImage is called with
            // a square address sized from the icon view's width.
            if (!item.Picture.equals("")){
                int imgWidth = Func.dip2px(context, vh.icon.getWidth());
                vh.icon.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon))));
                Func.setViewImage(context, vh.icon, Utility
                        .GetImageShowURL(context,
                                item.Picture, imgWidth, imgWidth));
            }
            if (!item.SellPrice.equals("")){
                vh.text.setText(item.SellPrice);
            }
            // The listener is attached on every bind, so a recycled row opens the item now shown
            // in it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionHandle.GetOpenIntent(context, item.ai);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views so that recycled rows skip findViewById.
         */
        private class ViewHolder{
            ImageView icon;
            TextView text;
        }
    }

}
