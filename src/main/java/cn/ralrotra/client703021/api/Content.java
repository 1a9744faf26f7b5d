/*
 * Wraps the content, token-binding and pay endpoints. Each static method builds a URL from
 * URLParam.APIURL, the endpoint path, its own query fields and the shared URLParam.Param string,
 * then fetches it with WebIF.GetJSONObject and wraps the JSON in the matching Model type. Methods
 * that take an ActionItem use its APIURL, CacheTime, ActionID, SourceID, ZID, ActionParam and
 * UIControl. The others pass an empty string, so the default API address is used, and a CacheTime
 * of 0. No state is kept between calls.
 */
package cn.ralrotra.client703021.api;

import android.content.Context;

import cn.ralrotra.client703021.json.JSONException;
import cn.ralrotra.client703021.json.JSONObject;

import java.net.URLEncoder;

public class Content {
	//获取内容栏目
	public static Model.ZIDInfo ZIDActionItems(Context mContext,int ZID, boolean IsIndex,  boolean UseCache) throws Exception{
		// IsIndex is sent as IsPush=1 or IsPush=0.
		String ApiMainUrl = URLParam.APIURL(mContext, "")+"/content/ZIDItems."+URLParam.APIExt+"?"+"ZID="+ZID+"&IsPush="+(IsIndex?"1":"0")+URLParam.Param(mContext);
		JSONObject ResultValue = WebIF.GetJSONObject(mContext, ApiMainUrl, 0, true, UseCache);
		return new Model.ZIDInfo(ResultValue);
	}
	public static Model.ZIDList ZIDList(Context mContext,int ZID,int PicWidth,boolean UseCache) throws Exception  {

		
		String APIMainUrl = URLParam.APIURL(mContext, "")+"/content/ZIDList."+URLParam.APIExt+"?ZID="+ZID+"&TEXTHTML=1&PicWidth="+PicWidth+URLParam.Param(mContext);
		
		JSONObject ResultValue = WebIF.GetJSONObject(mContext, APIMainUrl, 0, true, UseCache);
		return new Model.ZIDList(ResultValue);
		
	}
	public static Model.ZIDList ZIDAllList(Context mContext,int CurrentPage,int PicWidth,boolean UseCache) throws Exception  {
		
		
		// This uses the same endpoint as ZIDList, but GetAll=1 and a CurrentPage replace the
		// single ZID.
		String APIMainUrl = URLParam.APIURL(mContext, "")+"/content/ZIDList."+URLParam.APIExt+"?GetAll=1&TEXTHTML=1&PicWidth="+PicWidth+"&CurrentPage="+CurrentPage+URLParam.Param(mContext);
		
		JSONObject ResultValue = WebIF.GetJSONObject(mContext, APIMainUrl, 0, true, UseCache);
		return new Model.ZIDList(ResultValue);
		
	}
	//添加标签
	public static Model.APIStatus ZIDAdd(Context mContext,int zid,int beforezid,int afterzid) throws Exception {
		String ApiUrl = URLParam.APIURL(mContext, "")+"/content/ZIDAdd."+URLParam.APIExt+"?ZID="+zid+"&BeforeZID="+beforezid+"&AfterZID="+afterzid+URLParam.Param(mContext);
		// ZIDAdd, ZIDDel, SendToken and NewCheck pass 0, false, true to WebIF. ZIDActionItems,
		// ZIDList, ZIDAllList and the Share2 and PushID lookups pass 0, true and either the
		// caller's flag or false.
		JSONObject GetObject = WebIF.GetJSONObject(mContext, ApiUrl, 0, false, true);
		return new Model.APIStatus(GetObject);
	}
	
	public static Model.APIStatus SendToken(Context mContext,String TokenID) throws JSONException, Exception {
		// TokenID goes into the URL without encoding, unlike the values in Share2AIID.
		String ApiUrl = URLParam.APIURL(mContext,"")+"/apns/Bind."+URLParam.APIExt+"?TOKEN="+TokenID+URLParam.Param(mContext);
		JSONObject GetObject = WebIF.GetJSONObject(mContext, ApiUrl, 0, false, true);
		return new Model.APIStatus(GetObject);
		
	}
	//删除标签
	public static Model.APIStatus ZIDDel(Context mContext,int zid) throws Exception {
		
		String ApiUrl = URLParam.APIURL(mContext,"")+"/content/ZIDDEL."+URLParam.APIExt+"?ZID="+zid+URLParam.Param(mContext);
		JSONObject GetObject = WebIF.GetJSONObject(mContext, ApiUrl, 0, false, true);
		return new Model.APIStatus(GetObject);
	}
	//获取内容页
	public static Model.HtmlPageInfo Show(Context mContext,int Zid, int ActionID, String SourceID, String ActionParam, int CurrentPage, int NoOptimize,String NavigationStyle, String Refresh, int aPicWidth,Model.ActionItem item, boolean isGet) throws Exception {

		String APIUrl = URLParam.APIURL(mContext, item.APIURL);
		// PageSize is always 9999999 for this call, whatever CurrentPage is.
		String APIMainUrl = APIUrl+"/content/Show."+URLParam.APIExt+"?ZID="+Zid+"&ActionID="+ActionID+"&PageSize=9999999";
		// ActionParam is inserted as is, after the shared parameters and before NoOptimize.
		APIMainUrl+="&HtmlEncode=1&PicWidth="+aPicWidth+"&CurrentPage="+CurrentPage+URLParam.Param(mContext)+ActionParam+"&NoOptimize="+NoOptimize;
		// SourceID, NavigationStyle and Refresh must be non-null, since equals is called on them.
		// An empty string leaves the field out: Refresh "" adds nothing, while Refresh "1" adds
		// &Refresh=1.
		if(!SourceID.equals("")) APIMainUrl+="&SourceID="+SourceID;
		if(!NavigationStyle.equals("")) APIMainUrl+="&Nav="+NavigationStyle;
		if(!Refresh.equals("")) APIMainUrl+="&Refresh="+Refresh;
		
		JSONObject GetObject = WebIF.GetJSONObject(mContext, APIMainUrl,item.CacheTime, item.CacheTime>=0, isGet);

		
		return new Model.HtmlPageInfo(GetObject);
	}
	
	//获取列表页
	public static Model.ListInfo List(Context mContext, Model.ActionItem item, int CurrentPage, int PicWidth,  boolean UseCache) throws Exception {
		String APIUrl = URLParam.APIURL(mContext, item.APIURL);
		// Every item field is concatenated directly, and item.ActionParam sits right after ZID, so
		// any separator has to be inside it.
		String APIMainUrl = APIUrl+"/content/List."+URLParam.APIExt+"?ActionID="+item.ActionID+"&SourceID="+item.SourceID+"&ZID="+item.ZID+item.ActionParam+"&TEXTHTML=1&CurrentPage="+CurrentPage+"&PicWidth="+PicWidth+"&UIControl="+item.UIControl+URLParam.Param(mContext);
		
		// For UIControl 6 the whole list is requested at once by adding PageSize=9999999. Other
		// controls send no PageSize.
		if(item.UIControl==6){
			APIMainUrl+="&PageSize=9999999";
		}
		JSONObject GetObject = WebIF.GetJSONObject(mContext, APIMainUrl,item.CacheTime, item.CacheTime>=0, UseCache);
		return new Model.ListInfo(GetObject);
		
	}
	//支付信息获取
	public static Model.PayInfo getPayInfo(Context mContext, Model.ActionItem item,int PayType,boolean isGet) throws JSONException , Exception{
		// PayType is the only field this call adds beyond the item fields that List also sends.
		String ApiMainUrl = URLParam.APIURL(mContext, item.APIURL)+"/pay/PayGet."+URLParam.APIExt+"?ActionID="+item.ActionID+"&SourceID="+item.SourceID+"&ZID="+item.ZID+item.ActionParam+"&PayType="+PayType+"&UIControl="+item.UIControl+URLParam.Param(mContext);
		JSONObject ResultValue = WebIF.GetJSONObject(mContext, ApiMainUrl, item.CacheTime, item.CacheTime>=0, isGet);
		return new Model.PayInfo(ResultValue);
	}
	
	public static Model.NewCheck NewCheck(Context mContext,String LastID) throws Exception {
		// ZID is fixed at 0, and LastID is passed as given.
		String ApiUrl = URLParam.APIURL(mContext, "")+"/content/NewCheck."+URLParam.APIExt+"?ZID=0&LastID="+LastID+URLParam.Param(mContext);
		JSONObject GetObject = WebIF.GetJSONObject(mContext, ApiUrl, 0, false, true);
		return new Model.NewCheck(GetObject);
	}
	
	public static Model.Share2AIID Share2AIID(Context mContext,String ActionItem,String Title) throws Exception {
		// ActionItem and Title are encoded with the one-argument URLEncoder.encode, which uses the
		// platform default charset.
		String ApiUrl = URLParam.APIURL(mContext, "")+"/content/Share2AIID."+URLParam.APIExt+"?ActionItem="+URLEncoder.encode(ActionItem)+"&Title="+URLEncoder.encode(Title)+URLParam.Param(mContext);
		JSONObject GetObject = WebIF.GetJSONObject(mContext, ApiUrl, 0, true, false);
		return new Model.Share2AIID(GetObject);
	}
	public static Model.Share2ActionItem Share2ActionItem(Context mContext,String aiid) throws Exception {
		String ApiUrl = URLParam.APIURL(mContext, "")+"/content/Share2ActionItem."+URLParam.APIExt+"?AIID="+aiid+URLParam.Param(mContext);
		JSONObject GetObject = WebIF.GetJSONObject(mContext, ApiUrl, 0, true, false);
		return new Model.Share2ActionItem(GetObject);
	}
	public static Model.PushID2ActionItem PushID2ActionItem(Context mContext,boolean isPush,int PushID) throws Exception{
		// isPush becomes IsPush=1 or IsPush=0, and PushID is sent as ID.
		String ApiUrl = URLParam.APIURL(mContext, "")+"/content/ZActionitem."+URLParam.APIExt+"?IsPush="+(isPush?"1":"0")+"&ID="+PushID+URLParam.Param(mContext);
		JSONObject GetObject = WebIF.GetJSONObject(mContext, ApiUrl, 0, true, false);
		return new Model.PushID2ActionItem(GetObject);
	}
}
