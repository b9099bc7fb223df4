/*
 * Receives a payment's status and message, or a parsed device-info response.
 */
package mobi.zendanix.sdk.game.callback;

import mobi.zendanix.sdk.game.pay.ActiveResponse;

public interface PayCallback {

	public void onResult(int status, String message);
	public void onDeviceInfo(ActiveResponse response);
	
}
