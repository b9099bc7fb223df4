package mobi.zendanix.sdk.game.pay;

/**
 * The device id the analytics server gives an activated device.
 */
public class ActiveResponse {
	private final String deviceId;

	public ActiveResponse(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
