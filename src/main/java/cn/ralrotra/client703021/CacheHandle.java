/*
 * Parses a JSON string by wrapping it in a JSONTokener and building the app's JSONObject from it;
 * exceptions reach the caller.
 */
package cn.ralrotra.client703021;

import cn.ralrotra.client703021.json.JSONObject;
import cn.ralrotra.client703021.json.JSONTokener;

public class CacheHandle {
	public static void GetJSON(){
		
	}
	
	public static JSONObject GetJSONText(String JSONString) throws Exception{
		JSONTokener jsonParser = new JSONTokener(JSONString);    
		return new JSONObject(jsonParser);
	}
}
