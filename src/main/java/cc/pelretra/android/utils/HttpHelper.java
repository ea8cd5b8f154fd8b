package cc.pelretra.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cc.pelretra.android.config.AppSharedPreferencesInfo;
import cc.pelretra.android.config.CnstantInfo;
import cc.pelretra.android.config.Urls;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Requests to the shop server. Params go as a UTF-8 form POST, no params as a GET. The session
 * cookie that the server sets is kept in the preferences (COOKIE, COOKIE_SAVE_TIME) and sent with
 * every later request, since the cart and the login live in that session. When LAST_HOST is set,
 * it replaces the scheme and host of Urls.BASE_HOST in every URL.
 */
public class HttpHelper {
	/** The scheme and host of Urls.BASE_HOST, which LAST_HOST replaces. */
	private static final String BASE_ORIGIN = URI.create(Urls.BASE_HOST).getScheme() + "://"
			+ URI.create(Urls.BASE_HOST).getRawAuthority();

	/**
	 * The response text, or null on any failure.
	 */
	public static String getHttpData(Context context, String url, List<NameValuePair> params) {
		byte[] body = request(context, url, params);
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	public static InputStream getPicInputStream(Context context, String url) {
		byte[] body = request(context, url, null);
		return body == null ? null : new ByteArrayInputStream(body);
	}

	private static byte[] request(Context context, String url, List<NameValuePair> params) {
		SharedPreferences preferences = context.getSharedPreferences(AppSharedPreferencesInfo.APP_NAME,
				Context.MODE_PRIVATE);
		String lastHost = preferences.getString(AppSharedPreferencesInfo.LAST_HOST, null);
		if (lastHost != null) {
			url = url.replace(BASE_ORIGIN, lastHost);
		}
		HttpMethod method = null;
		try {
			if (params == null || params.isEmpty()) {
				method = new GetMethod(url);
			} else {
				PostMethod post = new PostMethod(url);
				post.getParams().setContentCharset("UTF-8");
				post.setRequestBody(params.toArray(new NameValuePair[0]));
				method = post;
			}
			method.getParams().setCookiePolicy(CookiePolicy.IGNORE_COOKIES);
			method.setRequestHeader("User-Agent", CnstantInfo.USER_AGENT);
			String cookie = preferences.getString(AppSharedPreferencesInfo.COOKIE, null);
			if (cookie != null) {
				method.setRequestHeader("Cookie", cookie);
			}
			int status = new HttpClient().executeMethod(method);
			Header setCookie = method.getResponseHeader("Set-Cookie");
			if (setCookie != null) {
				preferences.edit().putString(AppSharedPreferencesInfo.COOKIE, setCookie.getValue().split(";")[0])
						.putLong(AppSharedPreferencesInfo.COOKIE_SAVE_TIME, System.currentTimeMillis()).commit();
			}
			return status == HttpStatus.SC_OK ? method.getResponseBody() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}
}
