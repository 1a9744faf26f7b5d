/*
 * Builds request URLs for the action endpoints (Show, Result, Catalog) and wraps the JSON each
 * returns in a model object. Each method gets the base address from URLParam.APIURL using the
 * item's APIURL and appends the shared query string from URLParam.Param. SourceID and ActionParam
 * are added only when non-null, and the request goes through WebIF.
 */
package cn.ralrotra.client703021.api;

import android.content.Context;

import cn.ralrotra.client703021.json.JSONObject;

public class Action {
	//获取模块元素
	public static Model.ApiFormShowList Show(Context mContext,int ZID, int ActionID,String SourceID, String ActionParam,Model.ActionItem actionItem,boolean isGet) throws Exception {

		
		String APIUrl = URLParam.APIURL(mContext, actionItem.APIURL);
		
		String APIMainUrl = APIUrl+"/action/Show."+URLParam.APIExt+"?ActionID="+ActionID+"&ZID="+ZID+URLParam.Param(mContext);
		if(SourceID!=null)
			APIMainUrl+="&SourceID="+SourceID;
		// ActionParam is glued on unchanged, so any "&" it needs must already be part of it.
		if(ActionParam!=null)
			APIMainUrl+=ActionParam;
		// The fourth argument is true only when CacheTime is zero or more, so a negative CacheTime
		// turns it off.
		JSONObject GetObject = WebIF.GetJSONObject(mContext, APIMainUrl,actionItem.CacheTime, actionItem.CacheTime>=0, isGet);

		return new Model.ApiFormShowList(GetObject);
	}

	/**
	 * 提交表单
	 */
	public static Model.ActionResult Result(Context mContext, int ZID,
			int ActionID, String SourceID, String ActionParam,
			Model.ActionItem actionItem, boolean UseCache)
			throws Exception {
		
		String APIUrl = URLParam.APIURL(mContext, actionItem.APIURL);
		String APIMainUrl = APIUrl+"/action/Result."+URLParam.APIExt+"?ActionID="+ActionID+"&ZID="+ZID+URLParam.Param(mContext);
		if(SourceID!=null)
			APIMainUrl+="&SourceID="+SourceID;
		if(ActionParam!=null)
			APIMainUrl+=ActionParam;
		// Unlike Show and Catalog, this call passes false as the fourth argument whatever
		// CacheTime is.
		JSONObject ResultObject = WebIF.GetJSONObject(mContext, APIMainUrl,actionItem.CacheTime, false, UseCache);
		return new Model.ActionResult(ResultObject);
	}

	/**
	 * 提交带文件的表单
	 */
	public static Model.ActionResult Result(Context mContext, int ZID,
			int ActionID, String SourceID, String ActionParam,
			FormFile[] ArrayFiles, Model.ActionItem actionItem) throws Exception {
		String APIUrl = URLParam.APIURL(mContext, actionItem.APIURL);
		// There is no query string here: the same parameters go into PostStr and are sent with the
		// files through WebIF.PostFile.
		String APIMainUrl = APIUrl+"/action/Result."+URLParam.APIExt;
		
		String PostStr = "ActionID="+ActionID+"&ZID="+ZID+URLParam.Param(mContext);
		if(SourceID!=null)
			PostStr+="&SourceID="+SourceID;
		if(ActionParam!=null)
			PostStr+=ActionParam;
		JSONObject ResultObject = WebIF.PostFile(mContext, APIMainUrl, PostStr, ArrayFiles);
		return new Model.ActionResult(ResultObject);
	}
	/**
	 * 获取selectlists
	 */
	public static Model.ApiSelectLists Catalog(Context mContext, int zid,
			int actionid, String aCatalogID, String aCataValue, String sourceid, String actionParam, Model.ActionItem item, boolean UseCache) throws Exception {
		String APIUrl = URLParam.APIURL(mContext, item.APIURL);
		String APIMainUrl = APIUrl+"/action/Catalog."+URLParam.APIExt+"?ActionID="+actionid+"&ZID="+zid+"&CataLogID="+aCatalogID+URLParam.Param(mContext);
		if(sourceid!=null)
			APIMainUrl+="&SourceID="+sourceid;
		// CataValue, unlike CataLogID, is optional and is added only when non-null.
		if(aCataValue!=null)
			APIMainUrl+="&CataValue="+aCataValue;
		if(actionParam!=null)
			APIMainUrl+=actionParam;
		JSONObject ResultObject = WebIF.GetJSONObject(mContext, APIMainUrl,item.CacheTime, item.CacheTime>=0, UseCache);
		return new Model.ApiSelectLists(ResultObject);
	}
}
