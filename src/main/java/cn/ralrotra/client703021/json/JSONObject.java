package cn.ralrotra.client703021.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An unordered set of name/value pairs, read from JSON text. The getters follow the old json.org
 * rules: a missing key throws, getString turns any value into text, and getInt, getLong and
 * getBoolean also accept the value written as a string.
 */
public class JSONObject {
	/** The value stored for a JSON null; it prints as "null". */
	static final Object NULL = new Object() {
		public String toString() {
			return "null";
		}
	};

	private LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject(JSONTokener x) throws JSONException {
		if (x.nextClean() != '{') {
			throw x.syntaxError("A JSONObject text must begin with '{'");
		}
		while (true) {
			char c = x.nextClean();
			if (c == 0) {
				throw x.syntaxError("A JSONObject text must end with '}'");
			}
			if (c == '}') {
				return;
			}
			x.back();
			String key = x.nextValue().toString();
			if (x.nextClean() != ':') {
				throw x.syntaxError("Expected a ':' after a key");
			}
			map.put(key, x.nextValue());
			c = x.nextClean();
			if (c == '}') {
				return;
			}
			if (c != ',') {
				throw x.syntaxError("Expected a ',' or '}'");
			}
		}
	}

	public JSONObject(String source) throws JSONException {
		this(new JSONTokener(source));
	}

	private Object get(String key) throws JSONException {
		Object o = map.get(key);
		if (o == null) {
			throw new JSONException("JSONObject[" + quote(key) + "] not found.");
		}
		return o;
	}

	public boolean has(String key) {
		return map.containsKey(key);
	}

	public String getString(String key) throws JSONException {
		return get(key).toString();
	}

	private Number getNumber(String key) throws JSONException {
		Object o = get(key);
		if (o instanceof Number) {
			return (Number) o;
		}
		if (o instanceof String) {
			String s = ((String) o).trim();
			try {
				return Long.valueOf(s);
			} catch (NumberFormatException e) {
				try {
					return Double.valueOf(s);
				} catch (NumberFormatException e1) {
					// falls through to the error below
				}
			}
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
	}

	public int getInt(String key) throws JSONException {
		return getNumber(key).intValue();
	}

	public long getLong(String key) throws JSONException {
		return getNumber(key).longValue();
	}

	public boolean getBoolean(String key) throws JSONException {
		Object o = get(key);
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		if (o instanceof String) {
			if (((String) o).equalsIgnoreCase("true")) {
				return true;
			}
			if (((String) o).equalsIgnoreCase("false")) {
				return false;
			}
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean.");
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		Object o = get(key);
		if (o instanceof JSONObject) {
			return (JSONObject) o;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		Object o = get(key);
		if (o instanceof JSONArray) {
			return (JSONArray) o;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(quote(e.getKey())).append(':');
			writeValue(sb, e.getValue());
		}
		return sb.append('}').toString();
	}

	static void writeValue(StringBuilder sb, Object value) {
		if (value instanceof String) {
			sb.append(quote((String) value));
		} else {
			sb.append(value.toString());
		}
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < ' ' || c == '\u2028' || c == '\u2029') {
					String hex = Integer.toHexString(c);
					sb.append("\\u0000", 0, 6 - hex.length()).append(hex);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}
}
