/*
 * Interprets a link tapped in a web page and either acts on it directly (image viewer, system or
 * in-app player, confirmed download, action-item lookup) or reports back through a WebActionInfo
 * how the caller should continue. Custom links have the form "scheme:param": the text before the
 * first colon selects a branch and everything after it is the parameter. The Activity overload
 * also handles direct image URLs, rtsp streams and several more schemes, while the Context
 * overload knows only img, actionitem and actionitems. The two AsyncTasks fetch action items off
 * the UI thread, show a progress dialog from construction until the result arrives, then open what
 * they got via ActionHandle.GetOpenIntent or ContentActivityGroup. Anything unrecognised comes
 * back with IsOrgURL set so the caller treats it as an ordinary URL.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.json.JSONObject;

import java.net.URLDecoder;

public class WebActionHandle {
    /**
     * NeedWebViewLoad ends true only for the link and nav schemes; image URLs, rtsp and innerurl
     * leave every field at its default, so IsOrgURL stays false and the caller does not load them
     * itself.
     */
    public static WebActionInfo WebLinkAction(final Activity activity,
            String linkURL) {
        final WebActionInfo webActionInfo = new WebActionInfo();
        if (linkURL.startsWith("http") && linkURL.indexOf("?") < 0
                && (linkURL.indexOf(".jpg") > 0 || linkURL.indexOf(".jpeg") > 0
                        || linkURL.indexOf(".bmp") > 0
                        || linkURL.indexOf(".png") > 0 || linkURL
                        .indexOf(".gif") > 0)) {
            // 判断链接是否图片扩展名，对于打开图片不执行跳转，执行res的打开图片处理
            Intent i = new Intent(activity, ImageViewerActivity.class);
            i.putExtra("SourceID", linkURL);
            activity.startActivity(i);
        } else {
            LogPrint.d("ZhuiDebug", "shouldOverrideUrlLoading:" + linkURL);
            if (linkURL.toLowerCase().startsWith("rtsp://")) // 对于rtsp视频默认调用系统播放器播放
            {
                Uri uri = Uri.parse(linkURL);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                webActionInfo.NeedWebViewLoad = false;
            } else {
                String[] parts = linkURL.split(":");
                if (parts.length >= 2) {
                    String webActionStr = parts[0];
                    final String webActionParam = linkURL.substring(webActionStr
                            .length() + 1);
                    if (webActionStr.equals("link")) {
                        // NavID is cleared so the caller loads NewURL without also switching
                        // navigation.
                        webActionInfo.NewURL = webActionParam;
                        webActionInfo.NavID = "";
                        webActionInfo.NeedWebViewLoad = true;
                    } else if (webActionStr.equals("down")) {
                        // The dialog is asynchronous, so the method returns with NeedWebViewLoad
                        // false before the user answers; only confirming opens the parameter with
                        // ACTION_VIEW.
                        new AlertDialog.Builder(activity)
                                .setIcon(R.drawable.icon32x32)
                                .setTitle(R.string.prompt)
                                .setMessage(R.string.warnstring3)
                                .setPositiveButton(R.string.ensure,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Intent in = new Intent(
                                                        Intent.ACTION_VIEW);
                                                in.setData(Uri
                                                        .parse(webActionParam));
                                                activity.startActivity(in);
                                            }
                                        })
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).show();
                        webActionInfo.NeedWebViewLoad = false;
                    } else if (webActionStr.equals("img")) {
                        // Same confirm-then-open flow as "down", but confirming opens the
                        // parameter in ImageViewerActivity rather than via ACTION_VIEW.
                        new AlertDialog.Builder(activity)
                                .setIcon(R.drawable.icon32x32)
                                .setTitle(R.string.prompt)
                                .setMessage(R.string.warnstring9)
                                .setPositiveButton(R.string.ensure,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Intent in = new Intent(
                                                        activity,
                                                        ImageViewerActivity.class);
                                                in.putExtra("SourceID",
                                                        webActionParam);
                                                activity.startActivity(in);
                                            }
                                        })
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).show();
                        webActionInfo.NeedWebViewLoad = false;
                    } else if (webActionStr.equals("playaudio")) {
                        // Audio is handed to whatever app the system resolves for ACTION_VIEW on
                        // that URI.
                        Uri uri = Uri.parse(webActionParam);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                uri));
                        webActionInfo.NeedWebViewLoad = false;
                    } else if (webActionStr.equals("video")) {
                        Uri uri = Uri.parse(webActionParam);
                        Intent mediaintent = new Intent(activity,
                                MediaPlayerActivity.class);
                        mediaintent.putExtra("url", webActionParam);
                        if (webActionParam.startsWith("http://")) {
                            mediaintent.setDataAndType(uri, "video/*");
                        }
                        activity.startActivity(mediaintent);
                        webActionInfo.NeedWebViewLoad = false;
                    } else if (webActionStr.equals("nav")) {
                        // 调导航菜单
                        webActionInfo.NavID = webActionParam;
                        webActionInfo.NeedWebViewLoad = true;
                    } else if (webActionStr.equals("action")) {
                        // The action and actiongroup schemes do nothing themselves; the caller
                        // reads PlusParam together with webActionType.
                        webActionInfo.PlusParam = webActionParam;
                        webActionInfo.NeedWebViewLoad = false;
                        webActionInfo.webActionType = WebActionType.ACTION;
                    } else if (webActionStr.equals("actiongroup")) {
                        webActionInfo.PlusParam = webActionParam;
                        webActionInfo.NeedWebViewLoad = false;
                        webActionInfo.webActionType = WebActionType.ACTIONGROUP;
                    } else if (webActionStr.equals("actionitem")) {
                        // A numeric parameter is fetched by id, e.g. "actionitem:42" starts
                        // ActionItemGetTask with 42; otherwise the parameter is URL-decoded and
                        // parsed as a JSON ActionItem, and if that also fails the decoded text is
                        // shown in a toast.
                        try {
                            int id = Integer.parseInt(webActionParam);
                            ActionItemGetTask task = new ActionItemGetTask(
                                    activity, id);
                            task.execute();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            String param = URLDecoder.decode(webActionParam);
                            try {
                                JSONObject object = new JSONObject(param);
                                Model.ActionItem ai = new Model.ActionItem(object);
                                ActionHandle.GetOpenIntent(activity, ai);
                            } catch (Exception ex1) {
                                Toast.makeText(activity, param,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        webActionInfo.webActionType = WebActionType.ACTIONITEM;
                        webActionInfo.NeedWebViewLoad = false;
                    } else if (webActionStr.equals("actionitems")) {
                        ActionItemsGetTask task = new ActionItemsGetTask(
                                activity);
                        // The task reads params[0] as an int id and params[1] as a boolean; a
                        // non-numeric parameter makes doInBackground return null, so only the
                        // progress dialog appears and is dismissed.
                        task.execute(webActionParam, false);
                        webActionInfo.webActionType = WebActionType.ACTIONITEMS;
                        webActionInfo.NeedWebViewLoad = false;
                    } else if (webActionStr.equals("innerurl")) {
                        // Builds an INNERHTML ActionItem with ActionID 0 whose SourceID is the
                        // parameter and opens it at once.
                        Model.ActionItem aitem = new Model.ActionItem();
                        aitem.ActionType = Model.ActionType.INNERHTML;
                        aitem.ActionID = 0;
                        aitem.SourceID = webActionParam;
                        ActionHandle.GetOpenIntent(activity, aitem);
                    } else {
                        // Unknown schemes are left for the caller to load as ordinary URLs.
                        webActionInfo.IsOrgURL = true;
                    }
                } else {
                    webActionInfo.IsOrgURL = true;
                }
            }
        }
        return webActionInfo;
    }
    /**
     * Takes a plain Context and has no image-extension or rtsp checks; any scheme other than img,
     * actionitem or actionitems returns IsOrgURL.
     */
    public static WebActionInfo WebLinkAction(final Context context,
            String linkURL) {
        final WebActionInfo webActionInfo = new WebActionInfo();
        String[] parts = linkURL.split(":");
        if (parts.length >= 2) {
            String webActionStr = parts[0];
            final String webActionParam = linkURL.substring(webActionStr
                    .length() + 1);
            if (webActionStr.equals("img")) {
                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.icon32x32)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.warnstring9)
                        .setPositiveButton(R.string.ensure,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        Intent in = new Intent(
                                                context,
                                                ImageViewerActivity.class);
                                        in.putExtra("SourceID", webActionParam);
                                        context.startActivity(in);
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
                webActionInfo.NeedWebViewLoad = false;
            } else if (webActionStr.equals("actionitem")) {
                try {
                    int id = Integer.parseInt(webActionParam);
                    ActionItemGetTask task = new ActionItemGetTask(context, id);
                    task.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String param = URLDecoder.decode(webActionParam);
                    try {
                        JSONObject object = new JSONObject(param);
                        Model.ActionItem ai = new Model.ActionItem(object);
                        ActionHandle.GetOpenIntent(context, ai);
                    } catch (Exception ex1) {
                        Toast.makeText(context, param, Toast.LENGTH_LONG).show();
                    }
                }
                webActionInfo.webActionType = WebActionType.ACTIONITEM;
                webActionInfo.NeedWebViewLoad = false;
            } else if (webActionStr.equals("actionitems")) {
                ActionItemsGetTask task = new ActionItemsGetTask(context);
                task.execute(webActionParam, false);
                webActionInfo.webActionType = WebActionType.ACTIONITEMS;
                webActionInfo.NeedWebViewLoad = false;
            } else {
                webActionInfo.IsOrgURL = true;
            }
        } else {
            webActionInfo.IsOrgURL = true;
        }
        return webActionInfo;
    }

    /**
     * Fetches the action items for an id and opens them: with more than one the list goes to
     * ContentActivityGroup, with exactly one that item opens directly. The constructor shows the
     * progress dialog, so it must run on the UI thread.
     */
    public static class ActionItemsGetTask extends
            AsyncTask<Object, Object, Model.ZIDInfo> {

        ProgressDialog progressDialog = null;
        Context context = null;

        public ActionItemsGetTask(Context context) {
            this.context = context;
            progressDialog = ProgressDialog.show(this.context, "",
                    this.context.getString(R.string.loadingstring1), true);
        }

        @Override
        protected Model.ZIDInfo doInBackground(Object... params) {
            try {
                // Parse errors in the parameters and failures of the content call are both caught
                // below and turned into a null result.
                return Content.ZIDActionItems(context,
                        Integer.parseInt(params[0].toString()),
                        Boolean.parseBoolean(params[1].toString()), false);
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * The dialog is dismissed first in every case; a null or empty result then does nothing
         * more.
         */
        protected void onPostExecute(Model.ZIDInfo result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result != null && result.ActionItems != null
                    && result.ActionItems.size() > 0) {
                if (result.ActionItems.size() > 1) {
                    Intent in = new Intent(context, ContentActivityGroup.class);
                    // A new ZIDInfo carries only the item list and ZName to ContentActivityGroup;
                    // no other field of the fetched result is passed on.
                    Model.ZIDInfo zidInfo = new Model.ZIDInfo();
                    zidInfo.ActionItems = result.ActionItems;
                    zidInfo.ZName = result.ZName;
                    in.putExtra("zidinfo", zidInfo);
                    context.startActivity(in);
                } else if (result.ActionItems.size() == 1) {
                    ActionHandle.GetOpenIntent(context, result.ActionItems
                            .get(0));
                }
            }
        }
    }

    /**
     * Resolves one action item from the id given to the constructor, so execute takes no
     * arguments, and opens it when found.
     */
    public static class ActionItemGetTask extends
            AsyncTask<Object, Object, Model.ActionItem> {

        ProgressDialog progressDialog = null;
        Context context = null;
        int id;

        public ActionItemGetTask(Context context, int id) {
            this.context = context;
            this.id = id;
            progressDialog = ProgressDialog.show(this.context, "",
                    context.getString(R.string.loadingstring1), true);
        }

        @Override
        protected Model.ActionItem doInBackground(Object... params) {
            try {
                // If the content call returns null, dereferencing ActionItem throws, which is
                // caught and turned into a null result like any other failure.
                return Content.PushID2ActionItem(context, true, id).ActionItem;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        /**
         * A null result only closes the dialog; nothing is opened and no message is shown.
         */
        protected void onPostExecute(Model.ActionItem result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result != null) {
                ActionHandle.GetOpenIntent(context, result);
            }
        }
    }

    /**
     * OTHER is the default in WebActionInfo for results no branch assigns a type to.
     */
    public static enum WebActionType {
        ACTIONGROUP, ACTIONID, ACTION, ACTIONITEM,ACTIONITEMS,OTHER
    }

    /**
     * Result handed back to the caller: IsOrgURL means the link was not recognised,
     * NeedWebViewLoad asks the caller to load NewURL or show NavID, and PlusParam carries the raw
     * parameter for action and actiongroup. Every field starts non-null.
     */
    public static class WebActionInfo {
        public Boolean IsOrgURL = false;
        public String NewURL = "";
        public String NavID = "";
        public WebActionType webActionType = WebActionType.OTHER;
        public String PlusParam = "";
        public Boolean NeedWebViewLoad = false;
    }
}
