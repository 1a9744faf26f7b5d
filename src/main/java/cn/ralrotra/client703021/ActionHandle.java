/*
 * Turns a server-described ActionItem into navigation. GetIntent maps the item's ActionType and
 * UIControl to an in-app screen or an outside intent, and the GetOpenIntent overloads start that
 * intent. ACTIONRESULT items are sent to the server on a worker thread instead. The returned items
 * are then opened, offered in GetActionDialog's chooser, or reported in a prompt whose close
 * button acts on the ActionResultType codes. Work done off the UI thread comes back through the
 * shared static updateHandler. The share helpers run small AsyncTasks that show a progress dialog,
 * get a URL or an item, then open it or build a send chooser.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import cn.ralrotra.client703021.api.Action;
import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.FormFile;
import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model.ActionItem;
import cn.ralrotra.client703021.api.Model.ActionResult;
import cn.ralrotra.client703021.api.Model.ActionType;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

//Action的快捷处理包装
public class ActionHandle {

	/**
	 * Request code for the startActivityForResult call in the four-argument GetOpenIntent, so
	 * callers can match the result, such as the RELOAD code set for BACKRELOAD.
	 */
	final public static int ACTIVITY_RETURNCODE = 60234;
	
	public static final int IS_OUT_INTENT = 10239;
	
	/**
	 * Builds the intent but never starts it, and returns null for MAP and for any type with no
	 * branch below. The result string is appended only to the ActionParam of the copy put in the
	 * "ActionItem" extra.
	 */
	public static Intent GetIntent(Context context,ActionItem ai, String result)
	{
		Intent it = null;
		boolean isReturnIntent = false;
        
        	// A positive DynaID overrides what the item said and rewrites the passed object in
        	// place, so the caller's item changes too. For example, DynaID 57 becomes CONTENTSHOW
        	// with ActionID 10, SourceID "57" and ZID 0.
        	if (ai.DynaID > 0) {
            ai.ActionType = ActionType.CONTENTSHOW;
            ai.ActionID = 10;
            ai.UIControl = 0;
            ai.SourceID = ""+ai.DynaID;
            ai.ZID = 0;
        }
        
        if (ai.ActionType == ActionType.CONTENTLIST) {
            // UIControl chooses the list layout. Values with no case go to the default plain list,
            // which also gets UIControl as an extra.
            switch (ai.UIControl) {
                case 1:
                    it = new Intent(context,CListGridActivity.class);
                    break;
                case 2:
                    it = new Intent(context,CListGalleryActivity.class);
                    break;
                case 3:
                    it = new Intent(context,CListGridImgTxtActivity.class);
                    break;
                case 4:
                    it = new Intent(context,CListFullActivity.class);
                    break;                         
                case 5:
                    it = new Intent(context,CListActivity.class);
                    it.putExtra("UIControl",ai.UIControl);
                	it.putExtra("BIGICON",true);
                    break; 
                case 6:
                    it = new Intent(context,CListActivity.class);
                    break;
               case 10:{
            	   // The map list is used only when the showMap string resource is exactly "1";
            	   // otherwise the plain list is shown with UIControl passed along.
            	   if (context.getString(R.string.showMap).equals("1")) {
                       it = new Intent(context,CListMapActivity.class);
                       Bundle bundle = new Bundle();
                       bundle.putSerializable("ActionItem", ai);
                       it.putExtras(bundle);
            	   }
            	   else
            	   {
            		   it = new Intent(context,CListActivity.class);
            		   it.putExtra("UIControl",ai.UIControl);
            	   }            	   
                	break;}
                case 11:{
                	it = new Intent(context,CShakeActivity.class);
                	Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("ActionItem", ai);
                    it.putExtras(bundle1);
                    break;}
                default:
                    it = new Intent(context,CListActivity.class);
                    it.putExtra("UIControl",ai.UIControl);
                    break;
            }
            isReturnIntent = true;
        } else if (ai.ActionType == ActionType.CONTENTSHOW) {
            switch (ai.UIControl) {
                case 0:
                    it = new Intent(context,ContentShowActivity.class);
                    break;
                case 2:
                    it = new Intent(context,DetailPageActivity.class);
                    break;
                default:
                    it = new Intent(context,ContentShowActivity.class);
                    break;
            }
            isReturnIntent = true;
        } else if (ai.ActionType == ActionType.ACTIONSHOW) {
            it = new Intent(context,ActionActivity.class);
            isReturnIntent = true;
        } else if (ai.ActionType == ActionType.INNERPAY) {
            it = new Intent(context,PaylistActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ActionItem", ai);
            it.putExtras(bundle);
            isReturnIntent = true;
        }
        else if (ai.ActionType == ActionType.MAP){
        	return null;
        }
        else if (ai.ActionType == ActionType.INNERHTML) {
        	it = new Intent(context,WebActivity.class);
            // A {0} placeholder in SourceID is filled with the username saved in the "login"
            // preferences, so "page?n={0}" with user "li" gives "page?n=li". With no saved name
            // the placeholder becomes empty. The item is changed in place.
            if (ai.SourceID.indexOf("{0}") >= 0) {
                SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);  
		        String UserName = preferences.getString("username", "");
		        ai.SourceID = ai.SourceID.replace("{0}", UserName);
            }
            isReturnIntent = true;
        } else if (ai.ActionType == ActionType.INNERPROGRAM) {
        	// ActionParam carries the target package as "&PackageID=<package>". Removing that
        	// marker leaves the package name, which is then looked up among the installed launcher
        	// activities.
        	String SoftPackage = ai.ActionParam.replace("&PackageID=", "");
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            LogPrint.d("CheckNewService",SoftPackage);
            List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
            String SoftActionName = "";

            for (int i = 0; i < appList.size(); i++) {
                LogPrint.d("CheckNewService",appList.get(i).activityInfo.packageName);
            	if (appList.get(i).activityInfo.packageName.equals(SoftPackage))
                {
                	SoftActionName = appList.get(i).activityInfo.name;
                	break;
                }
            }
        	// If the package has no launcher activity installed, a content page opens instead and
        	// is treated as an in-app screen. Otherwise that app's launcher activity is started by
        	// explicit class name.
        	if (SoftActionName.equals(""))
        	{
        		it = new Intent(context,ContentShowActivity.class);
        		isReturnIntent = true;
        	}
        	else
        	{
	        	it = new Intent();
	            it.setClassName(SoftPackage, SoftActionName);
        	}        	
        }        
        else if (ai.ActionType == ActionType.INNERPIC) {
        	it = new Intent(context,ImageViewerActivity.class);
            isReturnIntent = true;
        } else if (ai.ActionType == ActionType.OUTERCALL) {
        	// ACTION_DIAL only fills the dialer with SourceID as the number; it does not place the
        	// call.
        	Uri uri = Uri.parse("tel:"+ai.SourceID);
        	it = new Intent(Intent.ACTION_DIAL, uri);
        	
        }
        else if ((ai.ActionType == ActionType.OUTERHTML) || (ai.ActionType == ActionType.OUTERDOWNLOAD)) {
        	// Web pages and downloads both go to whatever app handles SourceID as a URI.
        	it = new Intent(Intent.ACTION_VIEW);
        	Uri uri =Uri.parse(ai.SourceID);
        	it.setData(uri);
        }
        else if (ai.ActionType == ActionType.OUTERBARCODE)
        {
        	it = new Intent(context,CaptureActivity.class);
        	isReturnIntent = true;
        }
        



        // In-app screens get a clone whose ActionParam has result appended, so "&id=3" and "&p=2"
        // give "&id=3&p=2". The separate "ActionParam" extra keeps the original value.
        if ((it != null) && (isReturnIntent)) {
        	ActionItem nai = ai.clone();
        	nai.ActionParam = ai.ActionParam + result;
        	it.putExtra("ActionItem", nai);
            it.putExtra("ZID", ai.ZID);
            it.putExtra("ActionID", ai.ActionID);
            it.putExtra("SourceID", ai.SourceID);
            it.putExtra("ActionParam", ai.ActionParam);
            // setFlags replaces any earlier flags. NO_HISTORY keeps the screen out of the back
            // stack when the item says it should not be returned to.
            if (!ai.UIBack) {
            	it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
            if (ai.UIWindows) {
            }
        }
        else if (it != null) {
        	// External intents are tagged with this value in an extra so they can be told apart
        	// from in-app screens; their flags are left as they are.
        	it.putExtra("OutIntent", IS_OUT_INTENT);
        }

        return it;
	}
	
	/**
	 * Activity callers go through the full overload, so results come back through
	 * startActivityForResult and ACTIONRESULT items are sent to the server.
	 */
	public static int GetOpenIntent(Activity context,ActionItem ai){
		return GetOpenIntent(context,ai,"", null);
	}
	
	/**
	 * A plain Context cannot receive a result, so the intent is started with startActivity. Items
	 * for which GetIntent returns null do nothing. Always returns 0.
	 */
	public static int GetOpenIntent(Context context,ActionItem ai){
		Intent it = GetIntent(context,ai,"");
		if (it != null) {			
			context.startActivity(it);
		}
		return 0;
	}	
	
    /**
     * Returns 0 in every case; the real outcome is the started activity or the dialogs shown
     * later. PlusParams is appended to ActionParam both for built intents and for server calls.
     */
    public static int GetOpenIntent(final Activity context,final ActionItem ai, final String PlusParams, final FormFile[] files) {
        Intent it = null;

        // ACTIONRESULT items are not navigated to directly; they are resolved by the server call
        // below.
        if (ai.ActionType != ActionType.ACTIONRESULT)
        {
        	it = GetIntent(context,ai,PlusParams);
        }

        if (ai.ActionType == ActionType.ACTIONRESULT) {
            // The progress dialog is shown on the calling thread before the worker starts, and the
            // worker dismisses it when the call ends or fails.
            final ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.loadingstring1), true);
            new Thread() {
                public void run() {
                    try {
                        final ActionResult result;
                        // With files the upload overload of Action.Result is used; without them
                        // the plain overload is used.
                        if (files == null)
                        	result = Action.Result(context, ai.ZID, ai.ActionID, ai.SourceID, ai.ActionParam + PlusParams,ai,true);
                        else
                        	result = Action.Result(context, ai.ZID, ai.ActionID, ai.SourceID, ai.ActionParam + PlusParams, files,ai);
                            	
                        dialog.dismiss();
                        // The server reply decides what follows: several items open a chooser, one
                        // item opens directly, and no items shows Status.ReturnCode as a message.
                        if (result.ActionItems.size() > 1) {
                            // Dialogs and activity starts are posted to updateHandler rather than
                            // run on this worker thread.
                            updateHandler.post(new Runnable() {
                                public void run() {
                                    GetActionDialog(context,result.ActionItems);
                                }
                            });
                        } else if (result.ActionItems.size() == 1) {
                            final ActionItem ai = result.ActionItems.get(0);
                            updateHandler.post(new Runnable() {
                                public void run() {
                                	// context is an Activity here, so this resolves to the
                                	// Activity overload, and a returned ACTIONRESULT item is sent
                                	// to the server again.
                                	ActionHandle.GetOpenIntent(context,ai);

                                }
                            });
                        } else {
                            updateHandler.post(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(context)
                                            .setIcon(R.drawable.icon32x32)
                                            .setTitle(R.string.prompt)
                                            .setMessage(result.Status.ReturnCode)
                                            .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Closing the message acts only when the call
                                                    // succeeded. The action comes from the original
                                                    // item's UIControl, read as an ActionResultType.
                                                    if (result.Status.Status) {
                                                        switch (ai.UIControl) {
                                                            // BACKMAIN brings an existing main screen forward
                                                            // without clearing the screens above it.
                                                            // BACKMAINRELOAD clears everything above main and
                                                            // asks it to reload through the RELOAD extra.
                                                            case ActionResultType.BACKMAIN:{
                                                                //启动一个新的Intent对象
                                                                Intent i = new Intent(context,main.class);
                                                                //指定启动模式
                                                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                                //启动Activity
                                                                context.startActivity(i);
                                                                break;}
                                                            case ActionResultType.BACKMAINRELOAD:
                                                                //启动一个新的Intent对象
                                                            	
                                                            	Intent i1 = new Intent(context,main.class);
                                                                //指定启动模式
                                                                i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                //通过Intent对象传递数据
                                                                i1.putExtra("RELOAD", true);
                                                                //启动Activity
                                                                context.startActivity(i1);
                                                                break;
                                                            // Hands RELOAD back to the screen that started this
                                                            // one with ACTIVITY_RETURNCODE, then closes this
                                                            // one.
                                                            case ActionResultType.BACKRELOAD:
                                                            	context.setResult(ActionResultType.RELOAD);
                                                            	context.finish();
                                                                break;
                                                            // BACK closes the screen and falls into DELCURRENT,
                                                            // which does nothing here.
                                                            case ActionResultType.BACK:
                                                            	context.finish();
                                                            case ActionResultType.DELCURRENT:
                                                                break;
                                                        }
                                                    }
                                                }
                                            }).show();
                                }
                            });
                        }

                    } catch (final Exception e) {
                        // A thrown exception shows its message in a prompt whose close button does
                        // nothing.
                        dialog.dismiss();
                        updateHandler.post(new Runnable() {
                               public void run() {
                                   new AlertDialog.Builder(context)
                                           .setIcon(R.drawable.icon32x32)
                                           .setTitle(R.string.prompt)
                                           .setMessage(e.getMessage())
                                           .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                               public void onClick(DialogInterface dialog, int which) {
                                               }
                                           }).show();
                               }
                           });
                    }
                    dialog.dismiss();
                }
            }.start();
        }

        if (it != null) {
        	// Built intents, including outside ones such as the dialer or browser, are started for
        	// a result under ACTIVITY_RETURNCODE.
        	context.startActivityForResult (it, ACTIVITY_RETURNCODE);
        }

        return 0;
    }


    /**
     * Shared by every post in this class. A no-argument Handler binds to the looper of the thread
     * that first loads this class, so posted dialogs run there, and that thread must be the UI
     * thread.
     */
    static Handler updateHandler = new Handler();        
	
    /**
     * Lists each item's ActionName plus a trailing cancel entry; picking an item opens it through
     * the Activity overload of GetOpenIntent.
     */
    public static void GetActionDialog(final Activity context,final ArrayList<ActionItem> ais)
    {
        // One extra slot holds cancel. Three items give four entries, and index 3 is cancel, which
        // the click handler ignores.
        final CharSequence[] items = new CharSequence[ais.size() + 1];
        for (int i = 0; i < ais.size(); i++) {
            items[i] = ais.get(i).ActionName;
        }
        items[items.length - 1] = context.getString(R.string.cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.selectaction));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                if (item < items.length - 1) {
                    ActionHandle.GetOpenIntent(context,ais.get(item));
                }
            }

        });
        // A failure while creating or showing the dialog is caught and dropped, so it does not
        // reach the caller.
        try {
            builder.create().show();
        } catch (Exception e) {

        }        
    }
	
	
	/**
	 * The encoded item and the title go to ShareAIIDGetTask, which asks the server for a share URL
	 * before building the send chooser.
	 */
	public static void GetShareDialog(final Activity context,final String title,ActionItem ai)
	{
    	new ShareAIIDGetTask(context).execute(ai.Encode(),title);
	}
    
    /**
     * The server turns the id back into an ActionItem, which is then opened.
     */
    public static void GetShareActionItemDialog(final Activity context,final long aiid)
    {
    	new ShareActionGetTask(context).execute(aiid);
    }    

    public static void GetShareSoftDialog(final Activity context,final String title, final String url)
    {
    	new ShareSoftGetTask(context).execute(url,title);
    }

    /**
     * The progress dialog is shown in the constructor, so the task must be created on the UI
     * thread. Any failure in the lookup yields null, and then nothing is opened.
     */
    private static class ShareActionGetTask extends AsyncTask<Object, Object, ActionItem> {
        ProgressDialog progressDialog = null;
        Activity activity = null;
        public ShareActionGetTask(Activity activity){
        	this.activity = activity;
        	progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loadingstring1), true);
        }

        @Override
        protected ActionItem doInBackground(Object... params) {
        	ActionItem item = null;

            try {
            	item = Content.Share2ActionItem(activity, params[0].toString()).ActionItem;
            	
            } catch (Exception e) {
            }
            
            return item;
        }

        @Override
        protected void onPostExecute(ActionItem item) {            
            //结束ProgressDialog
        	progressDialog.dismiss();
            if (item != null)
            	ActionHandle.GetOpenIntent(activity,item); 
        }
    }	
	
    /**
     * title is stored during doInBackground and read in onPostExecute. An empty URL, which is also
     * what a failure leaves, means nothing is shared.
     */
    private static class ShareAIIDGetTask extends AsyncTask<Object, Object, String> {
        ProgressDialog progressDialog = null;
        Activity activity = null;
        String title = "";
        public ShareAIIDGetTask(Activity activity){
        	this.activity = activity;
        	progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loadingstring1), true);
        }

        @Override
        protected String doInBackground(Object... params) {
        	String url = "";

            try {
            	title = params[1].toString();
            	url = Content.Share2AIID(activity,params[0].toString(),params[1].toString()).URL;
            	
            } catch (Exception e) {
            }
            
            return url;
        }

        @Override
        protected void onPostExecute(String url) {            
            //结束ProgressDialog
        	progressDialog.dismiss();
            if (!url.equals("")){
	        	Intent it = new Intent(Intent.ACTION_SEND);
	            it.setType("text/plain");
	            it.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share2u) + title);
	            // The title is cut so prefix, separator and URL fit about 140 characters, e.g. a
	            // 30-char prefix-plus-URL leaves 110 for the title. If the URL alone exceeds 140,
	            // the title is left out.
	            int titleRoom = 140 - (activity.getString(R.string.share2u) + "： " + url).length();
	            String shownTitle = title;
	            if (titleRoom < title.length())
	            	shownTitle = shownTitle.substring(0, Math.max(titleRoom, 0));
	            it.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share2u) + "：" +  shownTitle +" "+ url);
	            activity.startActivity(Intent.createChooser(it, activity.getString(R.string.sendmail)));
            }
        }
    }	    
    
    /**
     * Needs no network; the URL given is shared as it is, with the title cut to fit 140 characters
     * ahead of the message text (left out when the URL alone is longer).
     */
    private static class ShareSoftGetTask extends AsyncTask<Object, Object, String> {
        ProgressDialog progressDialog = null;
        Activity activity = null;
        String title = "";
        public ShareSoftGetTask(Activity activity){
        	this.activity = activity;
        	progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loadingstring1), true);
        }

        @Override
        protected String doInBackground(Object... params) {
        	String url = "";

            try {
            	title = params[1].toString();
            	url = params[0].toString();
            	
            } catch (Exception e) {
            }
            
            return url;
        }

        @Override
        protected void onPostExecute(String url) {            
            //结束ProgressDialog
        	progressDialog.dismiss();
            if (!url.equals("")){
	        	Intent it = new Intent(Intent.ACTION_SEND);
	            it.setType("text/plain");
	            it.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share2u) + title);
	            // The title is measured against the messagestring1 separator alone, which sits
	            // between the title and the URL in the text.
	            int titleRoom = 140 - (activity.getString(R.string.messagestring1) + url).length();
	            String shownTitle = title;
	            if (titleRoom < title.length())
	            	shownTitle = shownTitle.substring(0, Math.max(titleRoom, 0));
	            it.putExtra(Intent.EXTRA_TEXT, shownTitle + activity.getString(R.string.messagestring1) + url);
	            activity.startActivity(Intent.createChooser(it, activity.getString(R.string.sendmail)));
            }
        }
    }

	/**
	 * Codes read from an item's UIControl after an ACTIONRESULT call; RELOAD is also used as the
	 * activity result code. The switch in GetOpenIntent handles BACK, DELCURRENT, BACKRELOAD,
	 * BACKMAIN and BACKMAINRELOAD, and other values close the prompt with no further action.
	 */
	static class ActionResultType {
	    public final static int NONE = 0;
	    public final static int BACK = 1;
	    public final static int RELOAD = 2;
	    public final static int RELOADALL = 3;
	    public final static int DELCURRENT = 4;
	    public final static int HIDEBUTTON = 5;
	    public final static int BACKRELOAD = 6;
	    public final static int BACKMAIN = 7;
	    public final static int BACKMAINRELOAD = 8;
	    public final static int BACKMAINRELOADALL = 9;
	
	}	
}
