/*
 * Parses a JSON array from a JSONTokener, keeping each element as the tokener returns it, and
 * writes it back as compact JSON text. Only object elements can be read back by index.
 */
package cn.ralrotra.client703021.json;

import java.util.ArrayList;

/**
 * An ordered list of JSON values.
 */
public class JSONArray {
	private ArrayList<Object> list = new ArrayList<Object>();

	JSONArray(JSONTokener x) throws JSONException {
		if (x.nextClean() != '[') {
			throw x.syntaxError("A JSONArray text must start with '['");
		}
		// An empty "[]" ends here before any value is read; otherwise back() returns the first
		// character to nextValue.
		if (x.nextClean() == ']') {
			return;
		}
		x.back();
		while (true) {
			list.add(x.nextValue());
			switch (x.nextClean()) {
			case ',':
				// A trailing comma before ']' is accepted, so [1,2,] gives two elements.
				if (x.nextClean() == ']') {
					return;
				}
				x.back();
				break;
			case ']':
				return;
			default:
				throw x.syntaxError("Expected a ',' or ']'");
			}
		}
	}

	public int length() {
		return list.size();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		if (index < 0 || index >= list.size()) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		Object o = list.get(index);
		if (o instanceof JSONObject) {
			return (JSONObject) o;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			// Strings are quoted and escaped; other values print through their own toString.
			JSONObject.writeValue(sb, list.get(i));
		}
		return sb.append(']').toString();
	}
}
