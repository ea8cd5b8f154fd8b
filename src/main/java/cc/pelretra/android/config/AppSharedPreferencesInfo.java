/*
 * String keys for values kept in shared preferences. APP_NAME reads as the preferences file name,
 * and the other constants as entry keys within it.
 */
package cc.pelretra.android.config;

public class AppSharedPreferencesInfo {
	public static final String APP_NAME = "AppSharedPreferencesInfo";
	
	//最后使用的Host
	public static final String LAST_HOST = "LAST_HOST";
	public static final String COOKIE = "COOKIE";
	/**
	 * Pairs with COOKIE and is kept under its own key, so a stored cookie's age can be checked
	 * separately from its value.
	 */
	public static final String COOKIE_SAVE_TIME = "COOKIE_SAVE_TIME";

    public static final String USERID = "USERID";
    public static final String APIKEY = "APIKEY";

}
