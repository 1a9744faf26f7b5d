/*
 * Holds shared request state and builds the parts every API URL needs. APIURL picks the base
 * address. Param builds the common query string from app ids in string resources, the cached login
 * token and device ids from GetIMSIIMEI. Through GetIMSIIMEI, Param also sets WebIF.proxyip from
 * the current network type.
 */
package cn.ralrotra.client703021.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import cn.ralrotra.client703021.R;

import java.util.ArrayList;

public final class URLParam {
	public static String LoginStr = "";//加密的登录信息
	public static String APIExt = "json";//对接数据格式
	public static ArrayList<Model.ZIDInfo> ZIDInfos = null;//存储内容栏目
	public static int GZIP = 1;//打开GZIP
	//获取接口URL地址
	public static String APIURL(Context m_mContext, String ChildURL){
		// ChildURL must be non-null. An empty value falls back to the ApiURL resource and, if that
		// is also empty, to a fixed default host.
		if(ChildURL.equals("")){
			ChildURL = m_mContext.getString(R.string.ApiURL);
			if(ChildURL.equals("")) ChildURL = "http://api.service.example";
		}
		
		return ChildURL;
	};
	//生成必要参数端口
	public static String Param(Context mContext){
		String SoftID = mContext.getString(R.string.SoftID);
		String CorpID = mContext.getString(R.string.CorpID);
		String BZID = mContext.getString(R.string.BZID);
		String MID = mContext.getString(R.string.MID);
		String SoftVer = mContext.getString(R.string.softversion);
		String UID = mContext.getString(R.string.UID);
		String SCID = mContext.getString(R.string.SCID);
		String PlusStr = mContext.getString(R.string.PlusStr);
		String SoftBuild = mContext.getString(R.string.softbuild);
		String HL = mContext.getString(R.string.HL);
		// LoginStr is read from the "login" preferences only while it is empty; later calls reuse
		// the static field.
		if(LoginStr.equals("")){
			SharedPreferences mPreferences = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
			LoginStr = mPreferences.getString("loginstr", "");
		}
		
		String Param = "&ability=11111111111&gzip="+GZIP+"&Version=2.1&SoftVersion="+SoftVer+"&MID="+MID+"&UID="+UID+"&SoftBuild="+SoftBuild+"&SoftID="+SoftID+"&EncryptUserInfo="+LoginStr+PlusStr+GetIMSIIMEI(mContext)+"&CType=1,2,3,10,101"+HL;
		// Only the first non-empty one of CorpID, BZID and SCID is sent. For example, CorpID ""
		// and BZID "7" adds &BZID=7 and no SCID.
		if(!CorpID.equals("")) Param+="&corpid="+CorpID;
		else if(!BZID.equals("")) Param+="&BZID="+BZID;
		else if(!SCID.equals("")) Param+="&SCID="+SCID;
		return Param;
	}
	/**
	 * 获取设备标识，并按网络类型设置代理地址
	 * 
	 * @param mContext
	 * @return
	 */
	public static String GetIMSIIMEI(Context mContext) {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			
			// 获取手机设备号IMEI
			String IMEI = tm.getDeviceId();
			// 获取SIM卡编号IMSI
			String IMSI = tm.getSubscriberId();
			String IMSIIMEI = "";
			if (null != IMSI) {
				IMSIIMEI += "&imsi=" + IMSI;
			}
			if (IMEI != null) {
				IMSIIMEI += "&imei=" + IMEI;
			}
			// The inner catch lets a failure here still return the ids gathered above. A failure
			// before this point returns "" and leaves proxyip unchanged.
			try {
				switch (tm.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
					WebIF.proxyip = "10.0.0.172";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
					WebIF.proxyip = "10.0.0.172";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
					WebIF.proxyip = "10.0.0.172";
					break;
				default:
					WebIF.proxyip = "10.0.0.200"; // 其他网络
				}
			} catch (Exception ee) {
			}
			return IMSIIMEI;
		} catch (Exception e) {
			return "";
		}
	}
}
