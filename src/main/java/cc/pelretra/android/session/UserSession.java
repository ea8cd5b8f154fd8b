/*
 * Serializable holder of the logged-in user's id, name and token. SessionManager stores it with
 * CacheHelper and copies the id and token into preferences.
 */
package cc.pelretra.android.session;

import java.io.Serializable;

public class UserSession implements Serializable {
	private static final long serialVersionUID = 1L;
	private int userId;
	private String userName;
	private String token;

	public UserSession(int userId, String userName, String token) {
		this.userId = userId;
		this.userName = userName;
		this.token = token;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}
}
