package mobi.zendanix.sdk.game.pay;

import java.io.Serializable;

/**
 * 支付数据接口
 * 
 */
public class PayResult implements Serializable, PayResultType {

	/**
	 * 支付状态
	 */
	private int status;

	/**
	 * 支付消息
	 */
	private String message;

	/**
	 * 卡号
	 */
	private String cardNo;

	/**
	 * 支付类型
	 */
	private String payType;

	/**
	 * 扩展
	 */
	private String extend;

	/**
	 * 错误代码
	 */
	private int errorCode;

	/**
	 * 错误信息
	 */
	private String errorMsg;

	/**
	 * Holds the "content" field of the nested extend JSON; stays null when extend is absent or
	 * empty.
	 */
	private String content;

	/**
	 * 商户号
	 */
	private String merchantId;

	/**
	 * Token号
	 */
	private String tokenId;

	/**
	 * 交易编号
	 */
	private String tn;

	/**
	 * 服务端返回的结果码
	 */
	private int php_result;

	/**
	 * 服务端返回的信息
	 */
	private String php_message;

	/**
	 * Filled from the top-level "id" key; set to an empty string by the parser when missing.
	 */
	private String id;

	/**
	 * 登录账户
	 */
	private String login_account;

	/**
	 * 用户标识
	 */
	private String uid;

	/**
	 * 平台用户ID
	 */
	private String zendanixUid;

	/**
	 * KEY
	 */
	private String key;

	/**
	 * SessionId
	 */
	private String sid;

	/**
	 * 通知URL
	 */
	private String notifyUrl;

	/**
	 * 订单号
	 */
	private String outTradeNo;

	/**
	 * @return the merchantId
	 */
	public String getMerchantId() {
		// Null unless set; the parser sets an empty string when extend lacks the key, but leaves
		// it null when extend itself is empty.
		return merchantId;
	}

	/**
	 * @param php_result
	 *            the php_result to set
	 */
	public void setPhpResult(int php_result) {
		// Raw server code; the parser defaults it to -5 when "result" is missing, unlike status,
		// which defaults to -1.
		this.php_result = php_result;
	}

	/**
	 * @return the php_result
	 */
	public int getPhpResult() {
		// Distinguish -5 (no "result" key) from a real server code before acting on it.
		return php_result;
	}

	/**
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		// The parser uses -1 when "errorCode" is absent.
		this.errorCode = errorCode;
	}

	/**
	 * @return the php_message
	 */
	public String getPhpMessage() {
		// Parsed from the same "message" key as message, so the two normally match.
		return php_message;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		// Parsed from "result", defaulting to -1, so status and php_result differ only when that
		// key is missing.
		this.status = status;
	}

	/**
	 * @return the errorMsg
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * @param merchantId
	 *            the merchantId to set
	 */
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		// Null when extend was absent or empty, since content is only set inside that branch.
		return content;
	}

	/**
	 * @param php_message
	 *            the php_message to set
	 */
	public void setPhpMessage(String php_message) {
		this.php_message = php_message;
	}

	/**
	 * @return the cardNo
	 */
	public String getCardNo() {
		return cardNo;
	}

	/**
	 * @param errorMsg
	 *            the errorMsg to set
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * @return the payType
	 */
	public String getPayType() {
		return payType;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return the tokenId
	 */
	public String getTokenId() {
		// Parsed from the lowercase "tokenid" key inside extend, not "tokenId".
		return tokenId;
	}

	/**
	 * @param cardNo
	 *            the cardNo to set
	 */
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	/**
	 * @return the tn
	 */
	public String getTn() {
		// Null if extend was empty; empty string if extend existed but had no "tn".
		return tn;
	}

	/**
	 * @param payType
	 *            the payType to set
	 */
	public void setPayType(String payType) {
		this.payType = payType;
	}

	/**
	 * @return the sid
	 */
	public String getSid() {
		return sid;
	}

	/**
	 * @param tokenId
	 *            the tokenId to set
	 */
	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	/**
	 * @return the zendanixUid
	 */
	public String getZendanixUid() {
		return zendanixUid;
	}

	/**
	 * @param tn
	 *            the tn to set
	 */
	public void setTn(String tn) {
		this.tn = tn;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param sid
	 *            the sid to set
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * @return the extend
	 */
	public String getExtend() {
		// Raw extend string as received; content, merchantId, tokenId and tn come from parsing it.
		return extend;
	}

	/**
	 * @param zendanixUid
	 *            the zendanixUid to set
	 */
	public void setZendanixUid(String zendanixUid) {
		this.zendanixUid = zendanixUid;
	}

	/**
	 * @return the outTradeNo
	 */
	public String getOutTradeNo() {
		// Parsed from the server key "order_id".
		return outTradeNo;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the notifyUrl
	 */
	public String getNotifyUrl() {
		return notifyUrl;
	}

	/**
	 * @param extend
	 *            the extend to set
	 */
	public void setExtend(String extend) {
		this.extend = extend;
	}

	/**
	 * @return the login_account
	 */
	public String getLoginAccount() {
		return login_account;
	}

	/**
	 * @param outTradeNo
	 *            the outTradeNo to set
	 */
	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	/**
	 * @param notifyUrl
	 *            the notifyUrl to set
	 */
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param login_account
	 *            the login_account to set
	 */
	public void setLoginAccount(String login_account) {
		this.login_account = login_account;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

}
