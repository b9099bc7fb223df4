/*
 * Turns a raw response string into a typed result.
 */
package mobi.zendanix.sdk.net;

public interface ResponseParser<T> {
	public T parse(String str);
}
