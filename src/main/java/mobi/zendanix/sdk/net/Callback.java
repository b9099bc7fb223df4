/*
 * Receives an async result: either the value, or an error code with a message.
 */
package mobi.zendanix.sdk.net;

public interface Callback<T> {
	public void onSuccess(T result);

	public void onError(int errorCode, String errorMessage);
}
