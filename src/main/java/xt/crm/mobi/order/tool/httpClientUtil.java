package xt.crm.mobi.order.tool;

/**
 * Holder of the shared HTTP client; BaseDAO drops it (sets null) so new timeouts take effect.
 * HttpUtil opens a new connection per request, so nothing is cached here.
 */
public class httpClientUtil {
	/**
	 * BaseDAO resets this to null, so any reader must handle null.
	 */
	public static Object customerHttpClient;
}
