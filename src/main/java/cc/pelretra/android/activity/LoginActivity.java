/*
 * Login screen. It requires both fields, posts username and password through JSONService.login,
 * and reads the reply as a LoginModel. On an error-free reply it saves a UserSession through
 * SessionManager, which also puts the user id and token in preferences. It then broadcasts
 * SESSION_CHANGE and closes. A server error shows the returned message, and a failed request shows
 * the network tip. In both cases the screen stays open.
 */
package cc.pelretra.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.pelretra.android.BaseActivity;
import cc.pelretra.android.R;
import cc.pelretra.android.config.BroadcastNames;
import cc.pelretra.android.config.CommonString;
import cc.pelretra.android.models.JSONModel;
import cc.pelretra.android.models.LoginModel;
import cc.pelretra.android.service.JSONCallback;
import cc.pelretra.android.service.JSONService;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.session.SessionManager;
import cc.pelretra.android.session.UserSession;
import cc.pelretra.android.utils.StringUtils;
import cc.pelretra.android.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText usernameEt;
	private EditText passwordEt;
	private JSONService jsonService = new JSONServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		usernameEt = (EditText) findViewById(R.id.username_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	private void login() {
		String username = usernameEt.getText().toString();
		String password = passwordEt.getText().toString();
		// Checks for emptiness only, so input of just spaces passes and is sent to the server.
		if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(password)) {
			UIHelper.showTip(this, "用户名和密码不能为空!");
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("username", username));
		params.add(new NameValuePair("password", password));
		jsonService.login(this, params, new JSONCallback() {
			@Override
			public void onSuccess(JSONModel jsonModel) {
				LoginModel loginModel = (LoginModel) jsonModel;
				// LoginModel reads error with optInt, so a reply without an error field counts as
				// 0 and is treated as success.
				if (loginModel.getError() != 0) {
					UIHelper.showTip(LoginActivity.this, loginModel.getMessage());
				} else {
					// The session is committed before the broadcast, so receivers of
					// SESSION_CHANGE can read the new session at once.
					SessionManager.getInstance(LoginActivity.this).saveSession(new UserSession(
							loginModel.getUser_id(), loginModel.getUsername(), loginModel.getToken()));
					sendBroadcast(new Intent(BroadcastNames.SESSION_CHANGE));
					finish();
				}
			}

			@Override
			public void onFail() {
				UIHelper.showTip(LoginActivity.this, CommonString.NETWOEK_ERROR);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.login_btn:
			login();
			break;
		}
	}
}
