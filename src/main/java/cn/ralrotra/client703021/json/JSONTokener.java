package cn.ralrotra.client703021.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Reads JSON text one character at a time from a Reader or a String and builds the values.
 */
public class JSONTokener {
	private Reader reader;
	/**
	 * This holds the last character read, or -1 at the end. back() makes next() return it again.
	 */
	private int previous = -1;
	private boolean usePrevious = false;
	private int index = 0;

	public JSONTokener(Reader reader) {
		// Buffered, so single-character reads do not each reach the underlying reader.
		this.reader = reader instanceof BufferedReader ? reader : new BufferedReader(reader);
	}

	public JSONTokener(String s) {
		this(new StringReader(s));
	}

	/** Returns the next character, or 0 at the end of the input. */
	char next() throws JSONException {
		if (usePrevious) {
			usePrevious = false;
		} else {
			try {
				previous = reader.read();
			} catch (IOException e) {
				throw new JSONException(e.toString());
			}
			// This counts only characters newly read, not repeated ones, and is the position given
			// in errors.
			index++;
		}
		// The end of input maps to 0, so a NUL character in the text also reads as the end.
		return previous < 0 ? 0 : (char) previous;
	}

	/**
	 * Only one character can be pushed back. Calling back twice still repeats just the last one.
	 */
	void back() {
		usePrevious = true;
	}

	/** Returns the next character that is not white space. */
	char nextClean() throws JSONException {
		char c;
		// Every control character up to and including space is skipped as white space.
		do {
			c = next();
		} while (c != 0 && c <= ' ');
		return c;
	}

	String nextString(char quote) throws JSONException {
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = next();
			// A raw line break inside a string is rejected and must be written as an escape.
			if (c == 0 || c == '\n' || c == '\r') {
				throw syntaxError("Unterminated string");
			}
			if (c == quote) {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = next();
			switch (c) {
			case 'b': sb.append('\b'); break;
			case 't': sb.append('\t'); break;
			case 'n': sb.append('\n'); break;
			case 'f': sb.append('\f'); break;
			case 'r': sb.append('\r'); break;
			case 'u':
				char[] hex = new char[4];
				// Exactly four characters are read. Running out of input gives 0 characters, which
				// fail the parse.
				for (int i = 0; i < 4; i++) {
					hex[i] = next();
				}
				try {
					sb.append((char) Integer.parseInt(new String(hex), 16));
				} catch (NumberFormatException e) {
					throw syntaxError("Illegal escape");
				}
				break;
			// A single quote and a slash may be escaped as well.
			case '"': case '\'': case '\\': case '/':
				sb.append(c);
				break;
			default:
				throw syntaxError("Illegal escape");
			}
		}
	}

	/**
	 * Reads an object, array, string, number, true, false or null. An unquoted word that is not a
	 * number or keyword is returned as a String, as the old json.org parser did.
	 */
	Object nextValue() throws JSONException {
		char c = nextClean();
		// Strings may use single quotes as well as double quotes.
		if (c == '"' || c == '\'') {
			return nextString(c);
		}
		if (c == '{') {
			back();
			return new JSONObject(this);
		}
		if (c == '[') {
			back();
			return new JSONArray(this);
		}
		StringBuilder sb = new StringBuilder();
		// The word stops at punctuation, a control character or the end, and that character is
		// pushed back for the caller.
		while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
			sb.append(c);
			c = next();
		}
		back();
		String s = sb.toString().trim();
		if (s.length() == 0) {
			throw syntaxError("Missing value");
		}
		if (s.equalsIgnoreCase("true")) {
			return Boolean.TRUE;
		}
		if (s.equalsIgnoreCase("false")) {
			return Boolean.FALSE;
		}
		if (s.equalsIgnoreCase("null")) {
			return JSONObject.NULL;
		}
		char b = s.charAt(0);
		if ((b >= '0' && b <= '9') || b == '-') {
			try {
				// For example, 42 gives an Integer, 3000000000 a Long, and 1.5 or 1e3 a Double.
				if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
					long l = Long.parseLong(s);
					// Values that fit in an int are kept as Integer.
					if (l == (int) l) {
						return Integer.valueOf((int) l);
					}
					return Long.valueOf(l);
				}
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
				// falls through: kept as a string
			}
		}
		// Words that fail to parse as numbers, such as 0x1F or 12abc, are returned as strings.
		return s;
	}

	JSONException syntaxError(String message) {
		return new JSONException(message + " at character " + index);
	}
}
