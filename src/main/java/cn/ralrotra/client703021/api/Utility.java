/*
 * Builds URLs for utility endpoints (image display, image download, notifications, update checks,
 * callback records) and hands them to WebIF, which returns either a Bitmap or JSON that a Model
 * type wraps. Each URL starts from URLParam.APIURL, given the image host or an empty default, then
 * adds the path and query and usually URLParam.Param(context).
 */
package cn.ralrotra.client703021.api;

import android.content.Context;
import android.graphics.Bitmap;

import cn.ralrotra.client703021.json.JSONException;

//实用工具
public class Utility {
	//显示图片
	public static Bitmap ImageShow(Context context,String U,int LimitWidth) throws Exception{
		// U and LimitWidth are appended without URL encoding, so U must already be safe to use as
		// a query value.
		return WebIF.ImageShow(context, (URLParam.APIURL(context, "http://img.api.example")+"/utility/ImageShow.ashx?LimitWidth="+LimitWidth+"&U="+U+URLParam.Param(context)));
	}
	//获取图片
	public static Bitmap GetImage(Context context,String P,String E) throws Exception{
		// Unlike the other image calls, this adds no URLParam.Param query and uses the empty
		// default base, and P and E are inserted without encoding.
		return WebIF.ImageShow(context, (URLParam.APIURL(context, "")+"/utility/imagedown.ashx?p="+P+"&e="+E));
	}
	//获得图片显示URL
	public static String GetImageShowURL(Context context,String U,int LimitWidth){
		// Returns the same URL that ImageShow with a width limit fetches, so a caller can load it
		// elsewhere.
		return URLParam.APIURL(context, "http://img.api.example")+"/utility/ImageShow.ashx?LimitWidth="+LimitWidth+"&U="+U+URLParam.Param(context);
	}
	//获得图片显示URL
	public static String GetImageShowURL(Context context,String U,int LimitWidth,int LimitHeight){
		// The LimitHeight pair goes between LimitWidth and U.
		return URLParam.APIURL(context, "http://img.api.example")+"/utility/ImageShow.ashx?LimitWidth="+LimitWidth+"&LimitHeight="+LimitHeight+"&U="+U+URLParam.Param(context);
	}
	//显示图片
	public static Bitmap ImageShow(Context context,String U) throws Exception{
		// ShowOrg=1 replaces the width limit.
		return WebIF.ImageShow(context, (URLParam.APIURL(context, "http://img.api.example")+"/utility/ImageShow.ashx?ShowOrg=1&U="+U+URLParam.Param(context)));
	}	
	//系统通知
	public static Model.NotifyInfo Notify(Context context,String LastID) throws Exception{
		// PageSize=1 asks for one notice after LastID.
		String url=URLParam.APIURL(context, "")+"/utility/Notify."+URLParam.APIExt+"?LastID="+LastID+"&PageSize=1"+URLParam.Param(context);
		return new Model.NotifyInfo(WebIF.GetJSONObject(context, url,0, true,true));
	}
	//检测软件升级
	public static Model.UpdateInfo Update(Context context) throws Exception{
		String url=URLParam.APIURL(context, "")+"/utility/Update."+URLParam.APIExt+"?"+URLParam.Param(context);
		return new Model.UpdateInfo(WebIF.GetJSONObject(context, url,0, true,true));
	}
	//回电记录
	public static Model.NetCallBackInfo NetCallBack(Context context,String U, int MaxShowDes) throws JSONException, Exception{
		String url=URLParam.APIURL(context, "")+"/utility/NetCallBack."+URLParam.APIExt+"?U="+U+"&ShowDes="+MaxShowDes+URLParam.Param(context);
		// Unlike Notify and Update, this passes false as the fourth argument to GetJSONObject.
		return new Model.NetCallBackInfo(WebIF.GetJSONObject(context, url,0, false,true));
	}
}
