package mobi.zendanix.sdk.net;

public abstract interface ResponseParser<T> {
	public T parse(String str);
}
