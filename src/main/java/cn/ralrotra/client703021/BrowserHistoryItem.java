/*
 * Holds one browsing-history entry: its URL plus first-page and root-address flags.
 */
package cn.ralrotra.client703021;

public class BrowserHistoryItem {
	//网址历史记录
	public String Url = "";
	//是否为首页
	public boolean IsFirst = false;
	//是否为根地址
	public boolean IsOrgURL = false;
	
	public BrowserHistoryItem(String url, boolean isfirst, boolean isorgurl)	{
		Url = url;
		IsFirst = isfirst;
		IsOrgURL = isorgurl;
	}
	
}
