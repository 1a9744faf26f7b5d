/*
 * Cordova plugin that takes over every URL the web view tries to load and passes it to
 * WebActionHandle.WebLinkAction. An action-group link opens a second action, "actionitems:" plus
 * its id. The method returns true on both paths, so the web view does not load the link itself.
 * execute answers each call with an empty OK result.
 */
package cn.ralrotra.client703021;

import cn.ralrotra.client703021.api.LogPrint;

import com.phonegap.api.Plugin;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class PhoneGapZhuiPlugin extends Plugin {
	static String TAG="PhoneGapZhuiPlugin";
	public PhoneGapZhuiPlugin(){
		LogPrint.e(TAG, "PhoneGapZhuiPlugin init");
	}

	@Override
	public boolean onOverrideUrlLoading(String url){
		WebActionHandle.WebActionInfo webActionInfo=WebActionHandle.WebLinkAction(ctx.getContext(),url);
		if(webActionInfo.webActionType== WebActionHandle.WebActionType.ACTIONGROUP){
			// PlusParam must be an integer string, or parseInt throws.
			int actionGroupId=Integer.parseInt(webActionInfo.PlusParam);
			WebActionHandle.WebLinkAction(ctx.getContext(),"actionitems:"+actionGroupId);//加载新界面
			return true;
		}
		else{
			return true;
		}
	}


	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		LogPrint.e(TAG, "org.apache.cordova.api.PluginResult execute");
		return new com.phonegap.api.PluginResult(PluginResult.Status.OK, "");
	}
}
