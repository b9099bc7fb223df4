/*
 * Maps a JSON payment response string onto a PayResult and fills each absent field with a default:
 * -1 for numeric codes and an empty string for text. A nested JSON object carried as a string
 * under extend supplies the content, merchant, token and tn fields. Any exception during parsing,
 * including a malformed extend value, makes the result null.
 */
package mobi.zendanix.sdk.game.pay.parser;

import mobi.zendanix.sdk.net.ResponseParser;
import mobi.zendanix.sdk.game.pay.PayResult;

import org.json.JSONObject;

public class PayResultParser implements ResponseParser<PayResult> {

	@Override
	public PayResult parse(String data) {
		return parsePayResult(data);
	}

	public PayResult parsePayResult(String data) {
		PayResult info = null;
		try {
			JSONObject json = new JSONObject(data);
			info = new PayResult();
			info.setStatus(json.has("result") ? json.getInt("result") : -1);
			info.setMessage(json.has("message") ? json.getString("message") : "");
			info.setCardNo(json.has("cardNo") ? json.getString("cardNo") : "");

			info.setErrorCode(json.has("errorCode") ? json.getInt("errorCode") : -1);
			info.setErrorMsg(json.has("errorMsg") ? json.getString("errorMsg") : "");
			
			info.setPhpMessage(json.has("message") ? json.getString("message") : "");
			// This reads the same result key as status but defaults to -5 instead of -1, and
			// message is likewise copied into both message fields.
			info.setPhpResult(json.has("result") ? json.getInt("result") : -5);
			
			String aExtend = "";
			if (json.has("extend")) {
				aExtend = json.getString("extend");
			}
			// Extend is itself JSON text and is parsed only when non-empty, so when extend is
			// absent those four fields stay null rather than empty.
			if (!aExtend.equals("")) {
				JSONObject obj = new JSONObject(aExtend);

				info.setContent(obj.has("content") ? obj.getString("content") : "");
				info.setMerchantId(obj.has("merchantId") ? obj.getString("merchantId") : "");
				info.setTokenId(obj.has("tokenid") ? obj.getString("tokenid") : "");
				info.setTn(obj.has("tn") ? obj.getString("tn") : "");
			}
			info.setOutTradeNo(json.has("order_id") ? json.getString("order_id") : "");
			info.setNotifyUrl(json.has("notifyUrl") ? json.getString("notifyUrl") : "");
			info.setId(json.has("id") ? json.getString("id") : "");
			info.setLoginAccount(json.has("login_account") ? json.getString("login_account") : "");
			info.setUid(json.has("uid") ? json.getString("uid") : "");
			info.setSid(json.has("sid") ? json.getString("sid") : "");
			info.setZendanixUid(json.has("zendanixUid") ? json.getString("zendanixUid") : "");
			info.setKey(json.has("key") ? json.getString("key") : "");
			info.setExtend(json.has("extend") ? json.getString("extend") : "");
		} catch (Exception e) {
			info = null;
		}

		return info;
	}
}
