/*
 * Turns a JSON response string into an ActiveResponse built from its device_id field, and returns
 * null when parsing fails.
 */
package mobi.zendanix.sdk.game.pay.parser;

import mobi.zendanix.sdk.net.ResponseParser;
import mobi.zendanix.sdk.game.pay.ActiveResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoParser implements ResponseParser<ActiveResponse> {

	@Override
	public ActiveResponse parse(String data) {
		return parseDeviceInfo(data);
	}

	public ActiveResponse parseDeviceInfo(String data) {
		ActiveResponse response = null;

		try {
			JSONObject json = new JSONObject(data);
			// If the text is not JSON or lacks device_id, getString or the constructor throws, the
			// exception is swallowed and response stays null.
			response = new ActiveResponse(json.getString("device_id"));
		} catch (JSONException e) {
		}

		return response;
	}
}
