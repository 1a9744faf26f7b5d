/*
 * Wraps the passport endpoints for login, registration, automatic registration and account edits.
 * Each method builds a URL from URLParam.APIURL and URLParam.Param and URL-encodes user-supplied
 * fields. Login, register and the two edit calls hand passwords to WebIF.GetJSONObject as a
 * separate string argument instead of putting them in the URL.
 */
package cn.ralrotra.client703021.api;

import android.content.Context;

import cn.ralrotra.client703021.R;
import cn.ralrotra.client703021.json.JSONObject;

import java.net.URLEncoder;

public class User {
	//用户登录
	public static Model.LoginStatusInfo login(Context mContext,String UserName, String PassWord)  throws Exception
	
	{
		String ApiUrl = URLParam.APIURL(mContext, "")+"/passport/UserLogin."+URLParam.APIExt+"?u="+URLEncoder.encode(UserName)+URLParam.Param(mContext);
		// The password goes only into the string argument, encoded as p=..., and never into the
		// URL.
		JSONObject GetObject = WebIF.GetJSONObject(mContext, ApiUrl, "p="+URLEncoder.encode(PassWord), 0, false);
		return new Model.LoginStatusInfo(GetObject);
	}
	/**
	 * 用户注册
	 */
	public static Model.LoginStatusInfo register(Context mContext,String UserName,String PassWord,String UserPhone,String UserEmail) throws Exception{
		String ApiUrl = URLParam.APIURL(mContext,"")+"/passport/UserReg."+URLParam.APIExt+"?UserName="+URLEncoder.encode(UserName)+URLParam.Param(mContext);
		// Phone and email are optional: a null or empty value leaves the field out.
		if(UserPhone!=null&&!UserPhone.equals("")) ApiUrl+="&UserPhone="+URLEncoder.encode(UserPhone);
		if(UserEmail!=null&&!UserEmail.equals("")) ApiUrl+="&UserEmail="+URLEncoder.encode(UserEmail);
		JSONObject GetObject = WebIF.GetJSONObject(mContext, ApiUrl, "PassWord="+URLEncoder.encode(PassWord), 0, false);
		return new Model.LoginStatusInfo(GetObject);
	}
	/**
	 * 随机生成用户注册
	 */
	public static Model.AutoRegStatusInfo UserAutoReg(Context mContext) throws Exception {
		
		// DevName comes from a string resource and is added without encoding.
		String ApiUrl = URLParam.APIURL(mContext, "")+"/passport/UserRegAuto."+URLParam.APIExt+"?DevName="+mContext.getString(R.string.DevName)+URLParam.Param(mContext);
		JSONObject GetObject = WebIF.GetJSONObject(mContext, ApiUrl, 0, false, true);
		return new Model.AutoRegStatusInfo(GetObject);
	}
	/**
	 * 修改密码
	 */
	public static Model.APIStatus UserPswEdit(Context mContext,String Oldpsw,String newpsw) throws Exception {
		// No field comes before Param, so the URL reads "?&ability=..."; the extra "&" is Param's
		// leading separator.
		String ApiUrl = URLParam.APIURL(mContext, "")+"/passport/UserPswEdit."+URLParam.APIExt+"?"+URLParam.Param(mContext);
		JSONObject PswEditResult = WebIF.GetJSONObject(mContext, ApiUrl, "OldPassWord="+URLEncoder.encode(Oldpsw)+"&NewPassWord="+URLEncoder.encode(newpsw), 0, false);
		return new Model.APIStatus(PswEditResult);
	}
	/**
	 * 修改用户名
	 */
	public static Model.LoginStatusInfo UserNameEdit(Context mContext,String PassWord,String NewUserName) throws Exception {
		String ApiUrl = URLParam.APIURL(mContext,"")+"/passport/UserNameEdit."+URLParam.APIExt+"?NewUserName="+URLEncoder.encode(NewUserName)+URLParam.Param(mContext);
		JSONObject GetObject = WebIF.GetJSONObject(mContext, ApiUrl, "PassWord="+URLEncoder.encode(PassWord), 0, false);
		return new Model.LoginStatusInfo(GetObject);
	}
}
