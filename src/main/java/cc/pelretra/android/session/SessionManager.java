package cc.pelretra.android.session;

import android.content.Context;
import android.content.SharedPreferences;

import cc.pelretra.android.config.AppSharedPreferencesInfo;
import cc.pelretra.android.utils.CacheHelper;

/**
 * The logged-in user, kept with CacheHelper under KEY_USERINFO. The user id and token are also
 * kept in the preferences as USERID and APIKEY, where the order screens read them.
 */
public class SessionManager {
	private Context context;

	private SessionManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SessionManager getInstance(Context context) {
		return new SessionManager(context);
	}

	public UserSession getSession() {
		return (UserSession) CacheHelper.getObject(context, CacheHelper.KEY_USERINFO);
	}

	public void saveSession(UserSession session) {
		CacheHelper.saveObject(context, CacheHelper.KEY_USERINFO, session);
		preferences().edit().putInt(AppSharedPreferencesInfo.USERID, session.getUserId())
				.putString(AppSharedPreferencesInfo.APIKEY, session.getToken()).commit();
	}

	public void clearSession() {
		CacheHelper.deleteObject(context, CacheHelper.KEY_USERINFO);
		preferences().edit().remove(AppSharedPreferencesInfo.USERID)
				.remove(AppSharedPreferencesInfo.APIKEY).commit();
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences(AppSharedPreferencesInfo.APP_NAME, Context.MODE_PRIVATE);
	}
}
