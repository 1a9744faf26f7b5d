package cn.ralrotra.client703021.json;

/**
 * Thrown when JSON text is malformed, or when a value is missing or has the wrong type. It is a
 * checked exception, as in the old json.org and Android versions, and not an IOException.
 */
public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * When raised by syntaxError, the message ends with the character position.
	 */
	public JSONException(String message) {
		super(message);
	}
}
