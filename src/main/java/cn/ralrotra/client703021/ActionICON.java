/*
 * Picks the drawable for an action button from its zone id, its action id and whether its name
 * contains certain localized strings. The rules are tested in order, the first match wins, and the
 * basic icon is the fallback.
 */
package cn.ralrotra.client703021;

import android.content.Context;

public class ActionICON {
	/**
	 * Order matters: an action 500 whose name holds the share2wb text gets the twitter icon even
	 * if it also holds the share text, and reply2all is tested before reply. The buy, evaluate,
	 * wang and shop name tests apply to any action id.
	 */
	public static int GetICONRes(Context context,int zid,int actionid,String actionname)
	{
	    int resid = 0;
	    
	    if (actionid == 401)
	        resid = R.drawable.button_icon_dz;
	    else if ((zid == 5) && (actionid == 1) && (actionname.indexOf(context.getString(R.string.annex)) != -1))
	        resid = R.drawable.button_icon_attach;
	    else if ((actionid == 500) && (actionname.indexOf(context.getString(R.string.share2wb)) != -1))
	        resid = R.drawable.button_icon_twitter;
	    else if ((actionid == 500) && (actionname.indexOf(context.getString(R.string.share)) != -1))
	    	resid = R.drawable.button_icon_fenxiang;
	    else if (actionid == 800)
	    	resid = R.drawable.button_icon_fav;
	    else if ((actionid == 500) && (actionname.indexOf(context.getString(R.string.reply2all)) != -1))
	        resid = R.drawable.button_icon_replyall;
	    else if ((actionid == 500) && (actionname.indexOf(context.getString(R.string.reply)) != -1))
	    	resid = R.drawable.button_icon_reply;
	    else if ((actionid == 500) && (actionname.indexOf(context.getString(R.string.forwarding)) != -1))
	    	resid = R.drawable.button_icon_fw;
	    else if ((actionname.indexOf(context.getString(R.string.buy)) != -1)
	    		|| (actionname.indexOf(context.getString(R.string.offered)) != -1))
	    	resid = R.drawable.button_icon_buy;
	    else if (actionname.indexOf(context.getString(R.string.evaluate)) != -1)
	    	resid = R.drawable.button_icon_pingjia;
	    else if (actionname.indexOf(context.getString(R.string.wang)) != -1)
	    	resid = R.drawable.button_icon_wangwang;
	    else if (actionname.indexOf(context.getString(R.string.shop)) != -1)
	    	resid = R.drawable.button_icon_view;
	    else if (actionid == 500)
	    	resid = R.drawable.button_icon_write;
	    else
	    	resid = R.drawable.button_icon_basic;

	    return resid;
	}
}
