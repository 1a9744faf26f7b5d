// Stand-in for Cordova's PluginResult: the status and message a plugin's execute returns.
package org.apache.cordova.api;

public class PluginResult {
	private Status mStatus;
	private String mMessage;

	public PluginResult(Status status, String message) {
		mStatus = status;
		mMessage = message;
	}

	/**
	 * Only OK exists here; Cordova's PluginResult.Status also has NO_RESULT, ERROR and other
	 * values.
	 */
	public enum Status {
		OK
	}
}
