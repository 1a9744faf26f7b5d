/*
 * Parses JSON responses from a remote API into plain data objects with public fields, one nested
 * class per response shape. Most top-level response classes first build a StatusInfo from their
 * "StatusInfo" node and read the rest of the body only when that status reports success. Lists of
 * ActionItem, the shared unit of a user action, recur in most of them. Optional keys are read
 * behind has() checks and fall back to empty strings, zero or false. ActionItem can also be
 * flattened to a newline-separated string by Encode and rebuilt from one, and CObject picks one
 * typed payload by a numeric type code.
 */
package cn.ralrotra.client703021.api;

import cn.ralrotra.client703021.json.JSONArray;
import cn.ralrotra.client703021.json.JSONException;
import cn.ralrotra.client703021.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds only nested types and no state of its own; each nested class is filled once by its
 * constructor and then read directly through its public fields.
 */
public class Model {

	/**
	 * Status header shared by the response classes. The no-argument constructor leaves it marked
	 * as failed, with version 2 and no-retry set. The JSON constructor sets every field, either
	 * from the node or from its null-node defaults.
	 */
	public static class StatusInfo implements Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = -1090175750159272106L;
		
		public boolean Status=false;				//执行成功的状态，1为成功，0为失败
		public String ReturnCode="";			//返回代码
		public String ErrorDetailCode="";		//错误代码
		public int Version=2;
		public Boolean NoRetry=true;
		/**
		 * Filled from the "SuggestActionItems" key, not from "ActionItems" as in the other
		 * classes.
		 */
		public  ArrayList<ActionItem> ActionItems=new ArrayList<ActionItem>();	//可能的响应列表
		public  Boolean IsStartUp=false;
		
		public StatusInfo(){
			
		}
		/**
		 * A null node means the response carried no status block. It is then treated as a success
		 * with version 1 and retries allowed, so a response class that passes null for a missing
		 * key goes on to parse its body.
		 */
		public StatusInfo(JSONObject node) throws JSONException{
			if(node==null){
				Status=true;
				ReturnCode = "";
				ErrorDetailCode = "";
				Version=1;
				NoRetry = false;
				IsStartUp = false;
				return;
			}

			// Status, ReturnCode, ErrorDetailCode and Version are read without has() checks,
			// unlike the keys below, so a present status node must carry all four. Status compares
			// the string value with "1", so "0" or any other text gives false.
			Status = node.getString("Status").equals("1");
			ReturnCode = node.getString("ReturnCode");
			ErrorDetailCode = node.getString("ErrorDetailCode");
			Version=node.getInt("Version");
			// NoRetry and IsStartUp are optional and fall back to false when absent, which is the
			// opposite of the no-argument default for NoRetry.
			NoRetry = node.has("NoRetry") ? node.getBoolean("NoRetry") : false;
			
			// Suggested actions are appended in array order to the list created by the field
			// initializer; an empty array leaves it empty.
			if(node.has("SuggestActionItems")){
				JSONArray array=node.getJSONArray("SuggestActionItems");
				int count=array.length();
				for(int i=0; i< count; i++){
					ActionItems.add(new ActionItem(array.getJSONObject(i)));
				}
			}
			IsStartUp = node.has("IsStartUp") ? node.getBoolean("IsStartUp") : false;
		}
	}
	/**
	 * Holds int codes that are compared with ActionItem.ActionType and LItem.ActionType. Nothing
	 * in the parsers checks a value against these codes, so an unlisted code from the server is
	 * stored as it is.
	 */
	public static class ActionType implements Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = 2446199939691475641L;
		public static final int UNKNOWN=0;
		public static final int CONTENTLIST=1;
		public static final int CONTENTSHOW=2;
		public static final int ACTIONSHOW=3;
		public static final int ACTIONRESULT=4;
		
		public static final int INNERHTML = 10;
		public static final int INNERPIC = 11;
		public static final int INNERVIDEO = 12;
		public static final int INNERAUDIO = 13;
		public static final int INNERPROGRAM = 14;
		public static final int INNERPAY = 15;
		public static final int MAP = 16;
		
		public static final int OUTERCALL = 100;
		public static final int OUTERHTML = 101;
		public static final int OUTERDOWNLOAD = 102;
		public static final int OUTERBARCODE = 103;
	}
	/**
	 * One action a user can take. It is built from a JSON node, from the newline text that Encode
	 * produces, or empty, and it is copied with clone.
	 */
	public static class ActionItem implements  Serializable, Cloneable {
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = -2263946240402513658L;
		public int ActionID=0;;							//动作ID
		public int	ActionType=0;						//动作类型
		public String ActionName="";					//动作名称
		public int ZID=0;								//版块ID									
		public String	SourceID="";					//资源ID
		public String	Description="";					//动作描述
		public String	ActionParam="";					//动作参数
		public  String	IMG="";							//动作图标
		public boolean DefaultAction=false;	//是否为默认动作
		public int	UIControl=0;							//UI控制
		public int	CacheTime=0;
		public String ConfirmTitle="";
		public boolean UIWindows = false;
		public boolean UIBack = false;
		public String APIURL = "";
		public int DynaID=0;
		
		public ActionItem(){
			
		}
		/**
		 * Copies field by field through Object.clone. Every field is a primitive or an immutable
		 * String, so the copy shares no mutable state with the original. Because the class
		 * implements Cloneable, the catch branch and its null return are not reached in practice.
		 */
		@Override
		public ActionItem clone() {
			try {
				return (ActionItem) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Every key is optional, and a missing key leaves 0, an empty string or false. For
		 * example, the node {"ActionID":5} yields ActionID 5 with all other fields at their
		 * defaults.
		 */
		public ActionItem(JSONObject node) throws JSONException{
			ActionID=node.has("ActionID") ? node.getInt("ActionID") : 0;
			ActionType=node.has("ActionType") ? node.getInt("ActionType") : 0;
			ActionName=node.has("ActionName") ? node.getString("ActionName") : "";
			ZID=node.has("ZID") ? node.getInt("ZID") : 0;									
			SourceID=node.has("SourceID") ? node.getString("SourceID") : ""  ;
			Description=node.has("Description") ? node.getString("Description") : "";
			ActionParam=node.has("ActionParam") ? node.getString("ActionParam") : "";
			DefaultAction=node.has("DefaultAction") ? node.getBoolean("DefaultAction") : false;
			IMG=node.has("IMG") ? node.getString("IMG") : "";
			UIControl=node.has("UIControl") ? node.getInt("UIControl") : 0 ;
			CacheTime=node.has("CacheTime") ? node.getInt("CacheTime") : 0;
			ConfirmTitle=node.has("ConfirmTitle") ? node.getString("ConfirmTitle") : "";
			UIWindows=node.has("UIWindows") ? node.getBoolean("UIWindows"): false;
			UIBack=node.has("UIBack") ? node.getBoolean("UIBack"): false;
			APIURL=node.has("APIURL") ? node.getString("APIURL"): "";
			DynaID=node.has("DynaID") ? node.getInt("DynaID") : 0;
		}
		/**
		 * Joins 16 fields with newlines in an order that differs from the field declarations. ZID
		 * is at index 0, then ActionID, ActionType, ActionName, SourceID, DefaultAction at 5,
		 * Description at 6, ActionParam at 7, IMG at 8 and UIControl at 9. CacheTime through
		 * DynaID follow at 10 to 15. The string constructor reads by these positions, so any
		 * change to the order must be made in both places.
		 */
		public String Encode(){
			return ZID + "\n"     +   						//版块ID	
				ActionID + "\n"+   							//动作ID
				ActionType + "\n"     +						//动作类型
				ActionName + "\n"      +					//动作名称
				SourceID + "\n"      +						//资源ID
				DefaultAction + "\n"      +
				Description + "\n"      +						//动作描述
				ActionParam + "\n"      +					//动作参数
				IMG + "\n"        +							//动作图标
				UIControl + "\n"     +                      //UI控制
				CacheTime + "\n" +
				ConfirmTitle + "\n" +
				UIWindows + "\n" +
				UIBack + "\n" +
				APIURL + "\n" +
				DynaID; 
		}
		
		/**
		 * Rebuilds an item from Encode output by position. Fewer than 10 lines leave every field
		 * at its default. From 10 to 15 lines fill only the first block, and 16 or more also fill
		 * CacheTime through DynaID.
		 */
		public ActionItem(String strParams){
			// String.split drops trailing empty strings. Encode ends with the numeric DynaID, so
			// its output keeps all 16 pieces even when APIURL or other trailing text fields are
			// empty. An empty input gives one piece and takes the early return.
			String[] params = strParams.split("\n");
			int len = params.length;
			if(len < 10){
				return;
			}
			// Numeric positions go through Integer.parseInt, which throws NumberFormatException on
			// non-numeric text, so a malformed line ends construction with that exception.
			ActionID=params.length >= 1 ? Integer.parseInt(params[1]) : 0;					//动作ID
			ActionType=params.length >= 2 ? Integer.parseInt(params[2]) : 0;				//动作类型
			ActionName=params.length >= 3 ? params[3] : "";									//动作名称
			ZID=params.length >= 0 ? Integer.parseInt(params[0]) : 0;									//版块ID									
			SourceID=params.length >= 4 ? params[4] : "";									//资源ID
			// Positions 5 (DefaultAction) and 6 (Description) are not read. These two fields come
			// back as false and empty whatever Encode wrote there.
			Description= "";																//动作描述
			ActionParam=params.length >= 5 ? params[7] : "";								//动作参数
			DefaultAction = false;
			IMG=params.length >= 6 ? params[8] : "";											//动作图标
			UIControl=params.length >= 7 ? Integer.parseInt(params[9]) : 0;				//UI控制
			// For example, a 12-line string passes the first length check but not this one, so its
			// lines at index 10 and 11 are ignored and CacheTime through DynaID keep their
			// defaults.
			if(len >= 16){
				CacheTime=params.length >= 8 ? Integer.parseInt(params[10]) : 0;
				ConfirmTitle=params.length >= 9 ? params[11] : "";
				UIWindows=params.length >= 10 ? Boolean.parseBoolean(params[12]): false;
				UIBack=params.length >= 11 ? Boolean.parseBoolean(params[13]): false;
				APIURL=params.length >= 12 ? params[14]: "";
				DynaID = params.length >= 13 ? Integer.parseInt(params[15]) : 0;
			}
		}
	}
	
	/**
	 * Paging state for a list or page response, plus optional items for moving to the next and
	 * previous page.
	 */
	public static class PageInfo implements Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = 2722672295755099435L;
		public int	CurrentPage=1;
		public int	TotalPages=1;
		public int	PageSize=1;
		public int	TotalCounts=0;
		/**
		 * Both stay null when the node has no matching key, so callers must check before using
		 * them.
		 */
		public ActionItem NextActionItem=null;
		public ActionItem PrevActionItem=null;
		public PageInfo(JSONObject node) throws JSONException{
			// A null node (no "PageInfo" key) gives page 1 of 1 with page size 20 and one item. A
			// present node with missing keys falls back to page size 1 and zero items instead, so
			// the two default sets differ.
			if(node==null){
				CurrentPage=1;
				TotalPages=1;
				PageSize=20;
				TotalCounts=1;
				return;
			}

			CurrentPage=node.has("CurrentPage") ? node.getInt("CurrentPage") : 1;
			TotalPages=node.has("TotalPages") ? node.getInt("TotalPages") : 1;
			PageSize=node.has("PageSize") ? node.getInt("PageSize") : 1;
			TotalCounts=node.has("TotalCounts") ? node.getInt("TotalCounts") : 0;
			if(node.has("NextActionItem")){
				NextActionItem=new ActionItem(node.getJSONObject("NextActionItem"));
			}
			if(node.has("PrevActionItem")){
				PrevActionItem=new ActionItem(node.getJSONObject("PrevActionItem"));
			}
		}
	}
	
	/**
	 * Tagged holder in which CType picks which of the five payload fields is filled; the other
	 * payload fields stay null.
	 */
	public static class CObject implements Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = 30843943588518876L;
		public static final int CTYPE_TAOBAO = 1;
		public static final int CTYPE_WEIBO = 2;
		public static final int CTYPE_FORUM = 3;
		public static final int CTYPE_MAP = 10;
		public static final int CTYPE_TAOBAO_DETAIL = 101;
		public int CType;
		public TaobaoListItem taobao;
		public WeiboTimelineItem weibo;
		public ForumPostListItem forum;
		public MapListItem map;
		public TaobaoItem taobaoItem;
		
		public CObject(JSONObject node) throws JSONException{
			// All fields are reset first, so a null node or an unrecognised CType leaves every
			// payload field null.
			CType=0;
			taobao=null;
			weibo=null;
			forum=null;
			map = null;
			taobaoItem = null;
			
			if(node==null){
				return;
			}
			
			CType=node.has("CType") ? node.getInt("CType") : 0;
			// Each case reads its payload from a key named after the payload class. A missing key
			// passes null to that class, whose constructor keeps its defaults, so the chosen field
			// is still non-null. For example, CType 10 with no "MapListItem" key gives a
			// MapListItem with all empty strings. A CType outside the five constants matches no
			// case and is kept as it is.
			switch(CType){
			case CTYPE_TAOBAO:
				this.taobao=new TaobaoListItem(node.has("TaobaoListItem") ? node.getJSONObject("TaobaoListItem") : null); 
				break;
			case CTYPE_MAP:
				this.map = new MapListItem(node.has("MapListItem") ? node.getJSONObject("MapListItem") : null);
				break;
			case CTYPE_FORUM:
				this.forum=new ForumPostListItem(node.has("ForumPostListItem") ? node.getJSONObject("ForumPostListItem") : null);
				break;
			case CTYPE_WEIBO:
				this.weibo=new WeiboTimelineItem(node.has("WeiboTimelineItem") ? node.getJSONObject("WeiboTimelineItem") : null);
				break;
			case CTYPE_TAOBAO_DETAIL:
				this.taobaoItem = new TaobaoItem(node.has("TaobaoItem") ? node.getJSONObject("TaobaoItem") : null);
				break;
			}
		}
	}
	
	/**
	 * One content entry in a list, with text fields, an optional typed payload and its own
	 * actions.
	 */
	public static class CItem implements Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = 6909972257064156650L;
		public  String ID="";
		public  String Title="";
		public  String AddDate="";
		public  String SourceName="";
		public  String Summary="";
		public  String ImgUrl="";
		public  String IMG="";
		public int ZID=0;
		public String ZName="";
		public CObject cObject=null;
		public  ArrayList<ActionItem> ActionItems=new ArrayList<ActionItem>();
		public CItem(){
			
		}
		/**
		 * Fields are reset before reading. The node itself must not be null, since has() is called
		 * on it directly.
		 */
		public CItem(JSONObject node) throws JSONException{
			ID="";
			Title="";
			AddDate="";
			SourceName="";
			Summary="";
			ImgUrl="";
			IMG="";
			ZID=0;
			ZName="";
			cObject=null;
			ActionItems=new ArrayList<ActionItem>();

			ID=node.has("ID") ? node.getString("ID") : "";
			Title=node.has("Title") ? node.getString("Title") : "";
			AddDate=node.has("AddDate") ? node.getString("AddDate") : "" ;
			SourceName=node.has("SourceName") ? node.getString("SourceName") : "";
			Summary=node.has("Summary") ? node.getString("Summary") : "";
			ImgUrl=node.has("ImgUrl") ? node.getString("ImgUrl") : "" ;
			IMG=node.has("IMG") ? node.getString("IMG") : "";
			ZID=node.has("ZID") ? node.getInt("ZID") : 0;
			ZName=node.has("ZName") ? node.getString("ZName") : "";
			// cObject is built even when "CObject" is absent, so after this constructor it is
			// non-null, with CType 0 in that case.
			cObject=new CObject(node.has("CObject") ? node.getJSONObject("CObject") : null);
			
			if(node.has("ActionItems")){
				JSONArray array=node.getJSONArray("ActionItems");
				int count=array.length();
				for(int i=0; i< count; i++){
					ActionItems.add(new ActionItem(array.getJSONObject(i)));
				}
			}

		}
	}
	/**
	 * Category-style list entry with a name, an action type and parameter, two image fields and
	 * its actions; every key is optional.
	 */
	public static class LItem implements Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = 2041295023390402073L;
		public String CataName="";
		public String ActionParam="";
		public int ActionType=0;
		public String IMG="";
		public String ImgUrl="";
		public ArrayList<ActionItem> ActionItems=new ArrayList<ActionItem>();
		public LItem(){
			
		}
		/**
		 * As in CItem, the node must be non-null; fields are reset and then overwritten from the
		 * node.
		 */
		public LItem(JSONObject node) throws JSONException{
			CataName="";
			ActionParam="";
			ActionType=0;
			IMG="";
			ImgUrl="";
			ActionItems=new ArrayList<ActionItem>();
			
			ActionParam=node.has("ActionParam") ? node.getString("ActionParam") : "";
			CataName=node.has("CataName") ? node.getString("CataName") : "";
			ActionType=node.has("ActionType") ? node.getInt("ActionType") : 0;
			IMG=node.has("IMG") ? node.getString("IMG") : "";
			ImgUrl=node.has("ImgUrl") ? node.getString("ImgUrl") : "";
			
			if(node.has("ActionItems")){
				JSONArray array=node.getJSONArray("ActionItems");
				int count=array.length();
				for(int i=0; i< count; i++){
					ActionItems.add(new ActionItem(array.getJSONObject(i)));
				}
			}
		}
	}
	
	/**
	 * List page response holding a status, a title, back navigation, paging and three item lists.
	 */
	public static class ListInfo  implements Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = 1742535041899523091L;
		
		/**
		 * Null after the no-argument constructor and set by the JSON constructor.
		 */
		public StatusInfo Status;
		
		public String Title="";
		public boolean HasBack=false;
		public String BackParam="";
		/**
		 * Left null when the status reports failure, since it is built only inside the success
		 * branch.
		 */
		public PageInfo CurrentPageInfo;
		public String Comment="";
		public  ArrayList<ActionItem> ActionItems=new ArrayList<ActionItem>();
		public  ArrayList<ActionItem> CacheActionItems=new ArrayList<ActionItem>();
		public  ArrayList<LItem> LItems=new ArrayList<LItem>();
		public  ArrayList<CItem> CItems=new ArrayList<CItem>();
		
		public ListInfo(){
			
		}
		public ListInfo(JSONObject node) throws JSONException{
			// A missing "StatusInfo" key passes null, which StatusInfo treats as success, so the
			// body is then parsed.
			Status=new  StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null); 
			// On failure only Status is set; every list stays empty and the strings keep their
			// initial values.
			if(Status.Status){
				Title=node.has("Title") ? node.getString("Title") : "";
				HasBack=node.has("HasBack") ? node.getBoolean("HasBack") : false;
				BackParam=node.has("BackParam") ? node.getString("BackParam") : "";
				Comment=node.has("Comment") ? node.getString("Comment") : "";
				CurrentPageInfo=new PageInfo( node.has("PageInfo") ? node.getJSONObject("PageInfo") : null);
				
				// Each array is optional. Entries are appended in array order, and an empty array
				// leaves its list empty.
				if(node.has("ActionItems")){
					JSONArray array=node.getJSONArray("ActionItems");
					int count=array.length();
					for(int i=0; i< count; i++){
						ActionItems.add(new ActionItem(array.getJSONObject(i)));
					}
				}
				if(node.has("CacheActionItems")){
					JSONArray array=node.getJSONArray("CacheActionItems");
					int count=array.length();
					for(int i=0; i< count; i++){
						CacheActionItems.add(new ActionItem(array.getJSONObject(i)));
					}
				}
				if(node.has("LItems")){
					JSONArray array=node.getJSONArray("LItems");
					int count=array.length();
					for(int i=0; i< count; i++){
						LItem item=new LItem(array.getJSONObject(i));
						LItems.add(item);
					}
				}
				if(node.has("CItems")){
					JSONArray array=node.getJSONArray("CItems");
					int count=array.length();
					for(int i=0; i< count; i++){
						CItem item=new CItem(array.getJSONObject(i));
						CItems.add(item);
					}
				}
			}
		}
	}
	/**
	 * One piece of page content, with text, a link, an image, a navigation id, colours and style
	 * flags; every key is optional.
	 */
	public static class HtmlContentInfo implements Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = -9007244809356110412L;
		public int TYPE=0;
		public String TXT="";
		public String URL="";
		public String IMGURL="";
		public int NAVID=0;
		public String FORECOLOR="";
		public String BGCOLOR="";
		public boolean STRONG=false;
		public boolean ISDIV=false;
		public HtmlContentInfo(JSONObject node) throws JSONException{
			TYPE=node.has("TYPE") ? node.getInt("TYPE") : 0;
			TXT=node.has("TXT") ? node.getString("TXT") : "";
			URL=node.has("URL") ? node.getString("URL") : "";
			IMGURL=node.has("IMGURL") ? node.getString("IMGURL") : "";
			NAVID=node.has("NAVID") ? node.getInt("NAVID") : 0;
			FORECOLOR=node.has("FORECOLOR") ? node.getString("FORECOLOR") : "";
			BGCOLOR=node.has("BGCOLOR") ? node.getString("BGCOLOR") : "";
			STRONG=node.has("STRONG") ? node.getBoolean("STRONG") : false;
			ISDIV=node.has("ISDIV") ? node.getBoolean("ISDIV") : false;
		}
	}
	/**
	 * Content page response holding the page address fields, source details, a typed payload,
	 * actions and the content pieces.
	 */
	public static class HtmlPageInfo implements Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = 8098408710873924988L;
		public StatusInfo Status;
		public PageInfo CurrentPageInfo;
		public String Title="";
		public String RedirectURL="";
		public String URL="";
		public boolean OptimizeMode=false;
		public boolean CanRefresh=false;
		public String CorpTitle="";
		public String CorpAddDate="";
		public String CorpSource="";
		public CObject cObject=null;
		public ArrayList<ActionItem> ActionItems=new ArrayList<ActionItem>();
		public ArrayList<ActionItem> CacheActionItems=new ArrayList<ActionItem>();
		public ArrayList<HtmlContentInfo> HtmlContentInfos=new ArrayList<HtmlContentInfo>();
		public String OrgHTML="";
		public HtmlPageInfo(JSONObject node) throws JSONException{
			Status=new  StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null); 
			// When the status fails, CurrentPageInfo and cObject stay null and the lists stay
			// empty.
			if(Status.Status){
				CurrentPageInfo=new PageInfo(node.has("PageInfo") ? node.getJSONObject("PageInfo") : null);
				Title=node.has("Title") ? node.getString("Title") : "";
				RedirectURL=node.has("RedirectURL") ? node.getString("RedirectURL") : "";
				URL=node.has("URL") ? node.getString("URL") : "";
				OptimizeMode=node.has("OptimizeMode") ? node.getBoolean("OptimizeMode") : false;
				CanRefresh=node.has("CanRefresh") ? node.getBoolean("CanRefresh") : false;
				
				CorpTitle=node.has("CorpTitle") ? node.getString("CorpTitle") : "";
				CorpAddDate=node.has("CorpAddDate") ? node.getString("CorpAddDate") : "";
				CorpSource=node.has("CorpSource") ? node.getString("CorpSource") : "";
				
				// Built from null when "CObject" is absent, which gives a non-null holder with
				// CType 0.
				cObject = new CObject(node.has("CObject") ? node.getJSONObject("CObject") : null);
				if(node.has("ActionItems")){
					JSONArray array=node.getJSONArray("ActionItems");
					int count=array.length();
					for(int i=0; i< count; i++){
						ActionItems.add(new ActionItem(array.getJSONObject(i)));
					}
				}
				if(node.has("CacheActionItems")){
					JSONArray array=node.getJSONArray("CacheActionItems");
					int count=array.length();
					for(int i=0; i< count; i++){
						CacheActionItems.add(new ActionItem(array.getJSONObject(i)));
					}
				}
				// Content pieces come from the "Items" key and go into HtmlContentInfos in array
				// order.
				if(node.has("Items")){
					JSONArray array=node.getJSONArray("Items");
					int count=array.length();
					for(int i=0; i< count; i++){
						HtmlContentInfos.add(new HtmlContentInfo(array.getJSONObject(i)));
					}
				}
				OrgHTML=node.has("OrgHTML") ? node.getString("OrgHTML") : "";
			}
		}
	}
	/**
	 * One entry of a ZIDList. The no-argument constructor leaves its String fields null, while the
	 * JSON constructor sets them to empty strings when keys are missing.
	 */
	public static class ZIDInfo implements Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = 2003206674040395679L;
		
		public int ZID;
		public String ZIMG;
		public String ImgVer;	
		public String ZName;
		public boolean IsSelected;
		public String ZComment;

		public  ArrayList<ActionItem> ActionItems=new ArrayList<ActionItem>();
		public ZIDInfo(){}
		public ZIDInfo(JSONObject node) throws JSONException{
			ZID=node.has("ZID") ? node.getInt("ZID") : 0;
			ZIMG=node.has("ZIMG") ? node.getString("ZIMG") : "";
			ImgVer=node.has("ImgVer") ? node.getString("ImgVer") : "";	
			ZName=node.has("ZName") ? node.getString("ZName") : "";
			IsSelected=node.has("IsSelected") ? node.getBoolean("IsSelected") : false;
			ZComment=node.has("ZComment") ? node.getString("ZComment") : "";

			if(node.has("ActionItems")){
				JSONArray array=node.getJSONArray("ActionItems");
				int count=array.length();
				for(int i=0; i< count; i++){
					ActionItems.add(new ActionItem(array.getJSONObject(i)));
				}
			}

		}
	}
	/**
	 * Response listing ZIDInfo entries, with display mode settings, paging, UI hide flags and menu
	 * actions.
	 */
	public static class ZIDList implements  Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = 3222088428522365859L;
		
		public StatusInfo Status;
		public WebModeInfo webMode;
		public PageInfo CurrentPageInfo;
		public String OrgHTML="";
		public int UIControl=0;
		public Boolean HideAccount=false;
		public Boolean HideMore=false;
		public Boolean HideNew=false;
		public Boolean HideDZ=false;
		public Boolean HideOption=false;
		public Boolean HideFeedBack=false;
		public String MoreURL="";
		
		public ArrayList<ZIDInfo> ZIDInfos = new ArrayList<ZIDInfo>();
		/**
		 * Created in the constructor before the status check, so it is non-null even when the
		 * status reports failure.
		 */
		public ArrayList<ActionItem> MenuActionItems;
		public ZIDList(JSONObject node) throws JSONException{
			MenuActionItems = new ArrayList<Model.ActionItem>();
			Status=new  StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null);
			// webMode is parsed whatever the status outcome. A missing "WebModeInfo" key gives the
			// null-node defaults of WebModeInfo.
			webMode=new  WebModeInfo(node.has("WebModeInfo") ? node.getJSONObject("WebModeInfo") : null);
			if(Status.Status){
				CurrentPageInfo=new PageInfo(node.has("PageInfo") ? node.getJSONObject("PageInfo") : null);
				UIControl=node.has("UIControl") ? node.getInt("UIControl") : 0 ;
				HideAccount=node.has("HideAccount") ? node.getBoolean("HideAccount") : false;
				HideMore=node.has("HideMore") ? node.getBoolean("HideMore") : false;
				HideNew=node.has("HideNew") ? node.getBoolean("HideNew") : false;
				HideDZ=node.has("HideDZ") ? node.getBoolean("HideDZ") : false;
				HideOption=node.has("HideOption") ? node.getBoolean("HideOption") : false;
				HideFeedBack=node.has("HideFeedBack") ? node.getBoolean("HideFeedBack") : false;
				MoreURL=node.has("MoreURL") ? node.getString("MoreURL") : "";
				OrgHTML=node.has("OrgHTML") ? node.getString("OrgHTML") : "";
				
				// Entries are read from "Items" and land in ZIDInfos.
				if(node.has("Items")){
					JSONArray array=node.getJSONArray("Items");
					int count=array.length();
					for(int i=0; i< count; i++){
						ZIDInfo item=new ZIDInfo(array.getJSONObject(i));
						ZIDInfos.add(item);
					}
				}
				
				if(node.has("MenuActionItems")){
					JSONArray array=node.getJSONArray("MenuActionItems");
					int count=array.length();
					for(int i=0; i< count; i++){
						MenuActionItems.add(new ActionItem(array.getJSONObject(i)));
					}
				}
			}
		}
	}
	/**
	 * Describes one form field: its label, hint, type, default value, text validation settings and
	 * selectable options.
	 */
	public static class ApiFormShow  implements  Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = -2410463729063083607L;
		public StatusInfo Status;
		public String ID="";
		public String Description="";
		public String Hint="";
		public String Type="";
		public String DefaultValue="";
		public String CatalogID="";
		public String AttachCataID="";
		/**
		 * The initializer gives false, but the JSON constructor falls back to true when the key is
		 * missing, so a parsed field allows empty input by default.
		 */
		public boolean TextAllowEmpty=false;
		public int TextMaxLength=0;
		public String TextReg="";
		public String TextRegHint="";
		public int InputType=0;
		
		public ArrayList<ApiSelectItem> SItems=new ArrayList<Model.ApiSelectItem>();
		
		public ApiFormShow(JSONObject node) throws JSONException{
			ID=node.has("ID") ? node.getString("ID") : "";
			Description=node.has("Description") ? node.getString("Description") : "";
			Hint=node.has("Hint") ? node.getString("Hint") : "";
			// Type is read from the key "TYPE" and CatalogID from "CataLogID", so these JSON keys
			// differ from the field names in case.
			Type=node.has("TYPE") ? node.getString("TYPE") : "";
			DefaultValue=node.has("DefaultValue") ? node.getString("DefaultValue") : "";
			CatalogID=node.has("CataLogID") ? node.getString("CataLogID") : "";
			AttachCataID=node.has("AttachCataID") ? node.getString("AttachCataID") : "";;
			TextAllowEmpty=node.has("TextAllowEmpty") ? node.getBoolean("TextAllowEmpty") : true;
			TextMaxLength=node.has("TextMaxLength") ? node.getInt("TextMaxLength") : 0;
			// The pattern and its hint are kept as plain text and are not compiled here.
			TextReg=node.has("TextReg") ? node.getString("TextReg") : "";
			TextRegHint=node.has("TextRegHint") ? node.getString("TextRegHint") : "";
			InputType=node.has("InputType") ? node.getInt("InputType") : 0;
			// Options are read from "SItems" as Text/Value pairs.
			if(node.has("SItems")){
				JSONArray array=node.getJSONArray("SItems");
				int count=array.length();
				for(int i=0; i< count; i++){
					SItems.add(new ApiSelectItem(array.getJSONObject(i)));
				}
			}
		}
	}
	/**
	 * Form response holding a status, a title, a comment, actions and the form fields under
	 * "Items".
	 */
	public static class ApiFormShowList  implements  Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = 9051148197411893386L;
		public StatusInfo Status;
		/**
		 * Title and Comment have no initializer, so they stay null when the status reports
		 * failure.
		 */
		public String Title;
		public String Comment;
		
		public  ArrayList<ActionItem> ActionItems=new ArrayList<ActionItem>();
		public  ArrayList<ActionItem> CacheActionItems=new ArrayList<ActionItem>();
		public  ArrayList<ApiFormShow> ApiFormShows=new ArrayList<Model.ApiFormShow>();
		public ApiFormShowList(JSONObject node) throws JSONException{
			Status=new  StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null);
			if(Status.Status){
				Title=node.has("Title") ? node.getString("Title") : "";
				Comment=node.has("Comment") ? node.getString("Comment") : "";
				
				if(node.has("ActionItems")){
					JSONArray array=node.getJSONArray("ActionItems");
					int count=array.length();
					for(int i=0; i< count; i++){
						ActionItems.add(new ActionItem(array.getJSONObject(i)));
					}
				}
				if(node.has("CacheActionItems")){
					JSONArray array=node.getJSONArray("CacheActionItems");
					int count=array.length();
					for(int i=0; i< count; i++){
						CacheActionItems.add(new ActionItem(array.getJSONObject(i)));
					}
				}
				if(node.has("Items")){
					JSONArray array=node.getJSONArray("Items");
					int count=array.length();
					for(int i=0; i< count; i++){
						ApiFormShows.add(new ApiFormShow(array.getJSONObject(i)));
					}
				}
				
				
			}
		}
	}
	/**
	 * One selectable option, with display text from "Text" and the submitted value from "Value";
	 * each is empty when missing.
	 */
	public static class ApiSelectItem implements Serializable{
		public String SelectText;
		public String SelectValue;
		public ApiSelectItem(JSONObject node) throws JSONException{
			SelectText = node.has("Text") ? node.getString("Text") : "";
			SelectValue =  node.has("Value") ? node.getString("Value") : "";
		}
	}
	/**
	 * Response holding only a status and a list of options under "Items".
	 */
	public static class ApiSelectLists implements  Serializable{
		/**
		 * 序列号
		 */
		private static final long serialVersionUID = 2003448255134073091L;
		public StatusInfo Status;
		
		public ArrayList<ApiSelectItem> ApiSelectItems=new ArrayList<Model.ApiSelectItem>();
		
		public ApiSelectLists(JSONObject node) throws JSONException{
			Status=new  StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null);
			if(Status.Status){
				if(node.has("Items")){
					JSONArray array=node.getJSONArray("Items");
					int count=array.length();
					for(int i=0; i< count; i++){
						ApiSelectItems.add(new ApiSelectItem(array.getJSONObject(i)));
					}
				}
			}
		}
	}

	/**
	 * Update check response; the version name, comment and download address are read only on
	 * success and stay empty otherwise.
	 */
	public static class UpdateInfo{
		public StatusInfo Status;
		public String VersionName="";
		public String Comment="";
		public String DownURL="";
		
		public UpdateInfo(JSONObject node) throws JSONException{
			Status = new StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null);
			if(this.Status.Status){
				VersionName=node.has("VersionName") ? node.getString("VersionName") : "";
				Comment=node.has("Comment") ? node.getString("Comment") : "";
				DownURL=node.has("DownURL")? node.getString("DownURL") : "";
			}
		}
	}
	/**
	 * One notification with an id, text and a download address, each with a default when missing.
	 */
	public static class NotifyItem {
		public int NotifyID=0;
		public String NotifyTxt="";
		public String DownURL="";
		public NotifyItem(JSONObject node) throws JSONException{
			NotifyID = node.has("NotifyID") ? node.getInt("NotifyID") : 0;
			NotifyTxt = node.has("NotifyTxt") ? node.getString("NotifyTxt") : "";
			DownURL = node.has("DownURL") ? node.getString("DownURL") : "";
		}
	}
	/**
	 * Paged notification list. NewLastID stays 0 on failure or when the key is absent.
	 */
	public static class NotifyInfo {
		public StatusInfo Status;
		public PageInfo CurrentPageInfo;
		public int NewLastID=0;
		public  ArrayList<NotifyItem> NotifyItems=new ArrayList<Model.NotifyItem>();
		
		public NotifyInfo(JSONObject node) throws JSONException{
			Status=new  StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null); 
			if(Status.Status){
				CurrentPageInfo=new PageInfo(node.has("PageInfo") ? node.getJSONObject("PageInfo") : null);
				NewLastID = node.has("NewLastID") ? node.getInt("NewLastID") : 0;
				if(node.has("Items")){
					JSONArray array=node.getJSONArray("Items");
					int count=array.length();
					for(int i=0; i< count; i++){
						NotifyItems.add(new NotifyItem(array.getJSONObject(i)));
					}
				}
			}
		}
	}
	/**
	 * Response holding only a status and the actions returned under "ActionItems".
	 */
	public static class ActionResult{
		public StatusInfo Status;
		
		public  ArrayList<ActionItem> ActionItems=new ArrayList<ActionItem>();
		
		public ActionResult(JSONObject node) throws JSONException{
			Status=new  StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null); 
			if(Status.Status){
				if(node.has("ActionItems")){
					JSONArray array=node.getJSONArray("ActionItems");
					int count=array.length();
					for(int i=0; i< count; i++){
						ActionItems.add(new ActionItem(array.getJSONObject(i)));
					}
				}
			}
		}
	}
	
	/**
	 * Response for a share lookup; AIID is read as a long through getLong and stays 0 on failure.
	 */
	public static class Share2AIID{
		public StatusInfo Status;

		public long AIID = 0;
		public String URL = "";
		
		public Share2AIID(JSONObject node) throws JSONException{
			Status=new  StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null); 
			if(Status.Status){
				AIID = node.has("AIID") ? node.getLong("AIID") : 0;
				URL = node.has("URL") ? node.getString("URL") : "";
			}
		}
	}
	/**
	 * Response carrying one action item in encoded string form.
	 */
	public static class Share2ActionItem{
		public StatusInfo Status;
		
		/**
		 * Starts as an empty item, so the field is non-null even when the status fails.
		 */
		public ActionItem ActionItem = new ActionItem();
		
		public Share2ActionItem(JSONObject node) throws JSONException{
			Status=new  StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null); 
			if(Status.Status){
				// The item arrives as an Encode-style string, not a JSON object. A missing key
				// passes "", which splits into one piece and leaves all fields at their defaults.
				ActionItem = new ActionItem(node.has("ActionItem") ? node.getString("ActionItem") : "");
			}
		}
	}
	public static class PushID2ActionItem{
		public StatusInfo Status;

		public ActionItem ActionItem = new ActionItem();

		public PushID2ActionItem(JSONObject node) throws JSONException{
			Status=new  StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null); 
			if(Status.Status){
				// Unlike Share2ActionItem, the item here is a JSON object read without a has()
				// check, so a successful response must include it.
				ActionItem = new ActionItem(node.getJSONObject("ActionItem"));
			}
		}
	}
	
	/**
	 * Payment order response; every field is read only on success and defaults to 0 or an empty
	 * string.
	 */
	public static class PayInfo{
		public StatusInfo Status;
		
		public int OrderNO = 0;
		public String Subject = "";
		public String Fee = "";
		/**
		 * Codes compared with PayType. A missing PayType stays 0, which matches neither code.
		 */
		public static final int PAYTYPE_ALPAY = 1; 	//支付宝支付
		public static final int PAYTYPE_UNIONPAY = 2; //银联支付
		public int PayType = 0;
		public String Param1 = "";
		public String Param2 = "";
		public String Param3 = "";
		public String OrderInfo = "";
		
		public PayInfo(JSONObject node) throws JSONException{
			Status=new  StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null); 
			if(Status.Status){
				OrderNO = node.has("OrderNO") ? node.getInt("OrderNO") : 0;
				Subject = node.has("Subject") ? node.getString("Subject") : "";
				Fee = node.has("Fee") ? node.getString("Fee") : "";
				PayType = node.has("PayType") ? node.getInt("PayType") : 0;
				Param1 = node.has("Param1") ? node.getString("Param1") : "";
				Param2 = node.has("Param2") ? node.getString("Param2") : "";
				Param3 = node.has("Param3") ? node.getString("Param3") : "";
				OrderInfo = node.has("OrderInfo") ? node.getString("OrderInfo") : "";
			}
		}
	}
	
	/**
	 * Display mode settings for a web view, given as a mode code, a URI and layout flags.
	 */
	public static class WebModeInfo implements Serializable{
		public static final int WEBMODE_NORMAL = 0;
		public static final int WEBMODE_HTML = 1;
		public static final int WEBMODE_PHONEGAP = 2;
		private static final long serialVersionUID = -4242559136599930270L;
		public int WebMode=WEBMODE_NORMAL;
		public String URI="";
		public boolean FullScreen=false;
		public boolean FixLanscape=false;
		public boolean FixPortrait=false;
		public boolean ShowToolBar=false;
		public boolean ShowTabbar=false;
		
		public WebModeInfo(){
			
		}
		/**
		 * With a node, all seven keys are read without has() checks, so each must be present.
		 * Without a node, portrait lock, the tool bar and the tab bar are switched on, unlike the
		 * no-argument constructor, which leaves every flag false.
		 */
		public WebModeInfo(JSONObject node) throws JSONException{
			if(node!=null){
				WebMode=node.getInt("WebMode");
				URI=node.getString("URI");
				FullScreen = node.getBoolean("FullScreen");
				FixLanscape=node.getBoolean("FixLanscape");
				FixPortrait=node.getBoolean("FixPortrait");
				ShowToolBar=node.getBoolean("ShowToolBar");
				ShowTabbar=node.getBoolean("ShowTabbar");
			}
			else{
				WebMode=WEBMODE_NORMAL;
				URI="";
				FullScreen=false;
				FixLanscape=false;
				FixPortrait=true;
				ShowToolBar=true;
				ShowTabbar=true;
			}
		}
	}
	
	/**
	 * Reads only the status block, for responses that carry nothing else.
	 */
	public static class APIStatus{
		public StatusInfo Status;
		public APIStatus(JSONObject node) throws JSONException{
			Status=new StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null);
		}
	}
	
	/**
	 * Login response whose login string is read only on success.
	 */
	public static class LoginStatusInfo{
		public StatusInfo Status;
		public String LoginStr="";
		
		public LoginStatusInfo(JSONObject node) throws JSONException{
			Status=new StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null);
			if(Status.Status){
				LoginStr = node.has("LoginStr") ? node.getString("LoginStr") : "";
			}
		}
	}
	
	/**
	 * Response holding a status and one address.
	 */
	public static class NetCallBackInfo{
		public StatusInfo Status;
		/**
		 * Has no initializer, so it stays null on failure.
		 */
		public String URL;
		
		public NetCallBackInfo(JSONObject node) throws JSONException{
			Status=new StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null);
			if(Status.Status){
				URL = node.has("URL") ? node.getString("URL") : "";
			}
		}
	}
	/**
	 * Automatic registration response; the login string, user name and password are read only on
	 * success and stay empty otherwise.
	 */
	public static class AutoRegStatusInfo{
		public StatusInfo Status;
		public String LoginStr="";
		public String UserName="";
		public String PassWord="";
		
		public AutoRegStatusInfo(JSONObject node) throws JSONException{
			Status=new StatusInfo(node.has("StatusInfo") ? node.getJSONObject("StatusInfo") : null);
			if(Status.Status){
				LoginStr = node.has("LoginStr") ? node.getString("LoginStr") : "";
				UserName = node.has("UserName") ? node.getString("UserName") : "";
				PassWord = node.has("PassWord") ? node.getString("PassWord") : "";
			}
		}
	}
	/**
	 * Plain holder with no constructor logic; all four fields start null.
	 */
	public static class UserInfo{
		public String LoginStr;
		public String UserName;
		public String Email;
		public String Phone;
	}
	
	/**
	 * List payload for CObject type 1. A null node keeps every default, which CObject relies on
	 * when its payload key is missing.
	 */
	public static class TaobaoListItem implements Serializable{
		private static final long serialVersionUID = -2655238601227471673L;
		
		public  String Name="";
		public  String Picture="";
		public  String OriginalPrice="";
		public  int PromotionType=0;
		public  String PromotionPrice="";
		public  int DealNumber=0;
		public  String Status="";
		public  String Source="";
		public  String Freight="";
		
		public TaobaoListItem(){
			
		}
		public TaobaoListItem(JSONObject node) throws JSONException{
			if(node!=null){
				Name=node.has("Name") ? node.getString("Name") : "";
				Picture=node.has("Picture") ? node.getString("Picture") : "";
				OriginalPrice=node.has("OriginalPrice") ? node.getString("OriginalPrice") : "";
				PromotionType=node.has("PromotionType") ? node.getInt("PromotionType") : 0;
				PromotionPrice=node.has("PromotionPrice") ? node.getString("PromotionPrice") : "";
				DealNumber=node.has("DealNumber") ? node.getInt("DealNumber") : 0;
				Status=node.has("Status") ? node.getString("Status") : "";
				Source=node.has("Source") ? node.getString("Source") : "";
				Freight=node.has("Freight") ? node.getString("Freight") : "";
			}
		}
	}
	
	/**
	 * Goods summary within a TaobaoItem, with price fields, a picture list and one action.
	 */
	public static class  GoodsInfo implements Serializable{
		public  String tempPictureList="";
		/**
		 * Stays null when the node is null; otherwise it holds at least one element.
		 */
		public  String[] PictureList = null;
		
		public  String PromotionName="";
		public  String PromotionPrice="";
		public  String OriginalPrice="";
		public  String ExpressFee="";
		public  String Volume="";
		public  String Title="";
		public  String Deadline="";
		
		public ActionItem ai=new ActionItem();
		
		public GoodsInfo(JSONObject node) throws JSONException{
			if(node!=null){
				PromotionName = node.has("PromotionName") ? node.getString("PromotionName") : "";
				PromotionPrice = node.has("PromotionPrice") ? node.getString("PromotionPrice") : "";
				OriginalPrice = node.has("OriginalPrice") ? node.getString("OriginalPrice") : "";
				ExpressFee = node.has("ExpressFee") ? node.getString("ExpressFee") : "";
				Volume = node.has("Volume") ? node.getString("Volume") : "";
				Title = node.has("Title") ? node.getString("Title") : "";
				Deadline = node.has("Deadline") ? node.getString("Deadline") : "";
				// Read without a has() check, so a non-null goods node must carry "ActionItem".
				ai = new ActionItem(node.getJSONObject("ActionItem"));
				
				tempPictureList = node.has("PictureList") ? node.getString("PictureList") : "";
				// Counts commas to size the array, so n commas give n+1 parts. For example,
				// "a,b,c" has two commas and gives a size of 3.
				int size = 1;
				for(int i=0; i<tempPictureList.length(); i++){
					if(tempPictureList.charAt(i) == ','){
						size++;
					}
				}
				PictureList = new String[size];
				
				int lastPos = 0;
				int curIndex = 0;
				// Copies each part that ends at a comma, with lastPos marking where the current
				// part starts. For "a,,b" the parts are "a", "" and "b", so empty parts are kept,
				// including a trailing one: "a," gives "a" and "".
				for(int j=0; j<tempPictureList.length(); j++){
					if(tempPictureList.charAt(j) == ','){
						PictureList[curIndex] = tempPictureList.substring(lastPos, j);
						lastPos = j+1;
						curIndex++;
					}
				}
				// Takes the part after the last comma, or the whole string when there is no comma,
				// so an empty or missing PictureList yields a single empty string.
				PictureList[curIndex] = tempPictureList.substring(lastPos,tempPictureList.length());
			}
		}
	}
	
	/**
	 * One remark with a nickname, a time, content and an action; a non-null node must carry
	 * "ActionItem".
	 */
	public static class RemarkList implements Serializable{
		public  String Nick="";
		public  String RemarkTime="";
		public  String Content="";
		public ActionItem ai = new ActionItem();
		
		public RemarkList(JSONObject node) throws JSONException{
			if(node!=null){
				Nick = node.has("Nick") ? node.getString("Nick") : "";
				RemarkTime = node.has("RemarkTime") ? node.getString("RemarkTime") : "";
				Content = node.has("Content") ? node.getString("Content") : "";
				ai = new ActionItem(node.getJSONObject("ActionItem"));
			}
		}
	}
	
	/**
	 * Holds only an action. With a non-null node the "ActionItem" key is required; with a null
	 * node the empty initial item is kept.
	 */
	public static class GoodsDetail implements Serializable{
		public ActionItem ai = new ActionItem();
		
		public GoodsDetail(JSONObject node) throws JSONException{
			if(node!=null){
				ai = new ActionItem(node.getJSONObject("ActionItem"));
			}
		}
	}
	
	/**
	 * Related goods entry with a picture, a price and an action. The action is read without a
	 * has() check, between two log calls.
	 */
	public static class RelateGoodItem implements Serializable {
		public  String Picture="";
		public  String SellPrice="";
		public ActionItem ai = new ActionItem();
		
		public RelateGoodItem(JSONObject node) throws JSONException{
			if(node!=null){
				LogPrint.println("Item start");
				Picture = node.has("Picture") ? node.getString("Picture") : "";
				SellPrice = node.has("SellPrice") ? node.getString("SellPrice") : "";
				ai = new ActionItem(node.getJSONObject("ActionItem"));
				LogPrint.println("Item end");
			}
		}
	}
	
	/**
	 * Shop summary with a logo, a name, a score and an action; a non-null node must carry
	 * "ActionItem".
	 */
	public static class OwnerShop  implements Serializable {
		public  String ShopLogo="";
		public  String ShopName="";
		public  String ShopScore="";
		public ActionItem ai = new ActionItem();
		
		public OwnerShop(JSONObject node) throws JSONException{
			if(node!=null){
				ShopLogo = node.has("ShopLogo") ? node.getString("ShopLogo") : "";
				ShopName = node.has("ShopName") ? node.getString("ShopName") : "";
				ShopScore = node.has("ShopScore")  ? node.getString("ShopScore") : "";
				ai = new ActionItem(node.getJSONObject("ActionItem"));
			}
		}
	}
	
	/**
	 * Detail payload for CObject type 101. With a non-null node, the four sub-objects are each
	 * constructed even when their key is missing, by passing null so they keep their defaults.
	 * With a null node all four stay null and the related list stays empty.
	 */
	public static class TaobaoItem implements Serializable {
		public GoodsInfo goodsInfo = null;
		public RemarkList remarkList = null;
		public OwnerShop ownerShop = null;
		public GoodsDetail goodsDetail = null;
		public ArrayList<RelateGoodItem> RelateGoodList = new ArrayList<Model.RelateGoodItem>();
		
		public TaobaoItem(JSONObject node) throws JSONException{
			if(node!=null){
				goodsInfo = new GoodsInfo(node.has("GoodsInfo") ? node.getJSONObject("GoodsInfo") : null);
				remarkList = new RemarkList(node.has("RemarkList") ? node.getJSONObject("RemarkList") : null);
				ownerShop  = new OwnerShop(node.has("OwnerShop") ? node.getJSONObject("OwnerShop") : null);
				goodsDetail = new GoodsDetail(node.has("GoodsDetail") ? node.getJSONObject("GoodsDetail") : null);
				
				if(node.has("RelateGoodList")){
					JSONArray array=node.getJSONArray("RelateGoodList");

					int count=array.length();
					for(int i=0; i< count; i++){
						// Each related entry needs its own "ActionItem" key.
						RelateGoodList.add(new RelateGoodItem(array.getJSONObject(i)));
					}
				}
			}
		}
	}
	
	/**
	 * Timeline payload for CObject type 2. A null node keeps every default.
	 */
	public static class WeiboTimelineItem implements Serializable{
		private static final long serialVersionUID = -1238240823637734252L;
		
		public  String Name="";
		public  String Avatar="";
		public  String Content="";
		public  String Picture="";
		public  String CreateTime="";
		public  int ForwardNumber=0;
		public  int CommentNumber=0;
		
		public WeiboTimelineItem(){
			
		}
		public WeiboTimelineItem(JSONObject node) throws JSONException{
			if(node!=null){
				Name=node.has("Name") ? node.getString("Name") : "";
				Avatar=node.has("Avatar") ? node.getString("Avatar") : "";
				Content=node.has("Content") ? node.getString("Content") : "";
				Picture=node.has("Picture") ? node.getString("Picture") : "";
				CreateTime=node.has("CreateTime") ? node.getString("CreateTime") : "";
				ForwardNumber=node.has("ForwardNumber") ? node.getInt("ForwardNumber") : 0;
				CommentNumber=node.has("CommentNumber") ? node.getInt("CommentNumber") : 0;
			}
		}
	}
	
	/**
	 * Forum post payload for CObject type 3. A null node keeps every default.
	 */
	public static class ForumPostListItem implements Serializable{
		private static final long serialVersionUID = 8652141950992874491L;
		
		public  String Title="";
		public  String Picture="";
		public  String CreateTime="";
		public  String Creator="";
		public  int ReplyNumber=0;
		public  int PageView=0;
		public  String LastReplyName="";
		public  String LastReplyTime="";
		public ForumPostListItem(){
			
		}
		public ForumPostListItem(JSONObject node) throws JSONException{
			if(node!=null){
				Title=node.has("Title") ? node.getString("Title") : "";
				Picture=node.has("Picture") ? node.getString("Picture") : "";
				CreateTime=node.has("CreateTime") ? node.getString("CreateTime") : "";
				Creator=node.has("Creator") ? node.getString("Creator") : "";
				ReplyNumber=node.has("ReplyNumber") ? node.getInt("ReplyNumber") : 0;
				PageView=node.has("PageView") ? node.getInt("PageView") : 0;
				LastReplyName=node.has("LastReplyName") ? node.getString("LastReplyName") : "";
				LastReplyTime=node.has("LastReplyTime") ? node.getString("LastReplyTime") : "";
			}
		}
	}
	
	/**
	 * Map payload for CObject type 10. Coordinates are kept as strings and not parsed, with a
	 * second pair under the Foreign keys.
	 */
	public static class MapListItem implements Serializable {
		private static final long serialVersionUID = -266223121423903316L;

		public String Title = "";
		public String Picture="";
		public String Icon="";
		public String Longitude="";
		public String Latitude="";
		public String ForeignLatitude = "";
		public String ForeignLongitude = "";
		public String Address = "";
		public String Vehicle = "";
		public String Telephone="";
		
		public MapListItem(){
			
		}
 		public MapListItem(JSONObject node) throws JSONException{
			if(node!=null){
				Title = node.has("Title") ? node.getString("Title") : "";
				Picture = node.has("Picture") ? node.getString("Picture") : "";
				Icon = node.has("Icon") ? node.getString("Icon") : "";
				Longitude = node.has("Longitude") ? node.getString("Longitude") : "";
				Latitude = node.has("Latitude") ? node.getString("Latitude") : "";
				
				ForeignLatitude = node.has("ForeignLatitude") ? node.getString("ForeignLatitude") : "";
				ForeignLongitude = node.has("ForeignLongitude") ? node.getString("ForeignLongitude") : "";
				
				Address = node.has("Address") ? node.getString("Address") : "";
				Vehicle = node.has("Vehicle") ? node.getString("Vehicle") : "";
				Telephone = node.has("Telephone") ? node.getString("Telephone") : "";
			}
		}
	}
	
	/**
	 * Response from a check for new content.
	 */
	public static class NewCheck{
		public String NewLastID = "";
		public String NewContent = "";
		public int ZhuiType = 0;
		public int ZhuiID = 0;
		public int NewCount = 0;
		
		public StatusInfo Status;
		public NewCheck(JSONObject node) throws JSONException{
			// Unlike the other response classes, the status node is fetched without a has() check,
			// so it never falls back to the null-node success default.
			Status = new StatusInfo(node.getJSONObject("StatusInfo"));
			if(Status.Status){
				// NewLastID is a string here with the default "0", while Tuisong holds it as a
				// long.
				NewLastID = node.has("NewLastID") ? node.getString("NewLastID") : "0";
				NewCount = node.has("NewCount") ? node.getInt("NewCount") : 0;
				NewContent = node.has("NewContent") ? node.getString("NewContent") : "";
				ZhuiType = node.has("ZhuiType") ? node.getInt("ZhuiType") : 0;
				ZhuiID = node.has("ZhuiID") ? node.getInt("ZhuiID") : 0;
			}
		}
	}
	/**
	 * Pushed message with source ids, the newest id, content and two follow-up codes. A null node
	 * keeps every default, as does the no-argument constructor.
	 */
	public static class Tuisong{
		public int SCID = 0;
		public int SoftID = 0;
		public long NewLastID = 0;
		public String NewContent = "";
		public int ZhuiType = 0;
		public int ZhuiID = 0;
		
		public Tuisong(){
			
		}
		public Tuisong(JSONObject node) throws JSONException{
			if(node != null){
				SCID = node.has("SCID") ? node.getInt("SCID") : 0;
				SoftID = node.has("SoftID") ? node.getInt("SoftID") : 0;
				NewLastID = node.has("NewLastID") ? node.getLong("NewLastID") : 0;

				NewContent = node.has("NewContent") ? node.getString("NewContent") : "";
				ZhuiType = node.has("ZhuiType") ? node.getInt("ZhuiType") : 0;
				ZhuiID = node.has("ZhuiID") ? node.getInt("ZhuiID") : 0;
			}
		}
	}
}
