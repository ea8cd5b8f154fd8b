/*
 * Shows the account page: a login button or the signed-in user's name, plus buttons for the order
 * list, payment info, privacy info, calling support and logging out. onCreateView registers a
 * receiver for the session-change broadcast and then sends that broadcast itself, so the receiver
 * fills the header from SessionManager's current session straight away. Logging out clears the
 * session and sends the same broadcast, so one refresh path handles first display, login and
 * logout. The order list and logout buttons both open the login screen instead when no session
 * exists.
 */
package cc.pelretra.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.pelretra.android.activity.LoginActivity;
import cc.pelretra.android.activity.UserOrderListActivity;
import cc.pelretra.android.activity.WebActivity;
import cc.pelretra.android.config.AppConfig;
import cc.pelretra.android.config.AppSharedPreferencesInfo;
import cc.pelretra.android.config.BroadcastNames;
import cc.pelretra.android.config.Urls;
import cc.pelretra.android.session.SessionManager;
import cc.pelretra.android.session.UserSession;

public class PersonFragment extends Fragment implements View.OnClickListener {
	private View login_btn;
	private View payment_btn;
	private View privacy_btn;
	private View customer_btn;
	private View logout_btn;

	private View order_list_btn;
	private SharedPreferences sharedPreferences ;

	private TextView pay_point_tv;
	private TextView user_discount_tv;
	private TextView order_num_tv;

	private TextView usernameTv;
	/**
	 * Runs on every session-change broadcast, from this fragment or any other sender. A present
	 * session switches to the signed-in header; a missing one resets the three counters to "0",
	 * shows the login button again and hides the name.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastNames.SESSION_CHANGE)) {
				UserSession userInfo = SessionManager.getInstance(getActivity()).getSession();
					if (userInfo != null) {
						initWithUserinfo(userInfo);
					} else {
						// The counters are only written here; initWithUserinfo leaves them as they
						// are, so while signed in they keep whatever was last set.
						pay_point_tv.setText("0");
						user_discount_tv.setText("0");
						order_num_tv.setText("0");
						login_btn.setVisibility(View.VISIBLE);
						usernameTv.setText("未登录");
						usernameTv.setVisibility(View.GONE);
					}
			}
		}
	};

	/**
	 * Signed-in header: the login button is hidden and the user's name is filled in and shown.
	 */
	private void initWithUserinfo(UserSession userInfo) {
		login_btn.setVisibility(View.GONE);
		usernameTv.setText(userInfo.getUserName());
        usernameTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each create/destroy cycle of the view
		// registers and unregisters the receiver once and it stops writing to this layout's views
		// after they are torn down.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.person, null);
		payment_btn = view.findViewById(R.id.payment_btn);
		privacy_btn = view.findViewById(R.id.privacy_btn);
		customer_btn = view.findViewById(R.id.customer_btn);
		logout_btn = view.findViewById(R.id.logout_btn);

		payment_btn.setOnClickListener(this);
		privacy_btn.setOnClickListener(this);
		customer_btn.setOnClickListener(this);
		logout_btn.setOnClickListener(this);

		sharedPreferences = getActivity().getSharedPreferences(AppSharedPreferencesInfo.APP_NAME, Context.MODE_PRIVATE);
		order_list_btn = view.findViewById(R.id.order_list_btn);
		order_list_btn.setOnClickListener(this);
		usernameTv = (TextView) view.findViewById(R.id.username_tv);
		login_btn = view.findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);

		pay_point_tv = (TextView) view.findViewById(R.id.pay_point_tv);
		user_discount_tv = (TextView) view.findViewById(R.id.user_discount_tv);
		order_num_tv = (TextView) view.findViewById(R.id.order_num_tv);
		// Every view field the receiver writes must be assigned before this point. Registering
		// before sending means the fragment receives its own broadcast and renders the current
		// session state.
		IntentFilter intentFilter = new IntentFilter(BroadcastNames.SESSION_CHANGE);
		getActivity().registerReceiver(broadcastReceiver,intentFilter);
		getActivity().sendBroadcast(new Intent(BroadcastNames.SESSION_CHANGE));

		return view;
	}

	private void clearSession() {
		SessionManager.getInstance(getActivity()).clearSession();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.login_btn:
			Intent loginIntent = new Intent(this.getActivity(), LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.order_list_btn:
			// The order list needs the session token, passed as a query parameter: a token "abc"
			// gives USER_ORDER_LIST + "?token=abc".
			UserSession user = SessionManager.getInstance(getActivity()).getSession();
			if (user != null) {
				Intent orderIntent = new Intent(this.getActivity(),
						UserOrderListActivity.class);
				String url = Urls.USER_ORDER_LIST + "?token=" + user.getToken();
				orderIntent.putExtra(UserOrderListActivity.URL, url);
				startActivity(orderIntent);
			} else {
				Intent login = new Intent(this.getActivity(), LoginActivity.class);
				startActivity(login);

			}
			break;
		// Payment and privacy both open the generic web screen with a title and a fixed URL from
		// Urls.
		case R.id.payment_btn:
			Intent paymentIntent = new Intent(this.getActivity(), WebActivity.class);
			paymentIntent.putExtra(WebActivity.TITLE, "货到付款");
			paymentIntent.putExtra(WebActivity.WEB_URL, Urls.PAYMENT);
			startActivity(paymentIntent);
			break;
		case R.id.privacy_btn:
			Intent privacyIntent = new Intent(this.getActivity(), WebActivity.class);
			privacyIntent.putExtra(WebActivity.TITLE, "隐私保护");
			privacyIntent.putExtra(WebActivity.WEB_URL, Urls.PRIVACY);
			startActivity(privacyIntent);
			break;
		case R.id.customer_btn:
			Intent callIntent = new Intent();
			// ACTION_CALL places the call to AppConfig.TEL directly instead of opening the dialer,
			// and the platform requires the CALL_PHONE permission for it.
			callIntent.setAction(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + AppConfig.TEL));
			startActivity(callIntent);
			break;

		case R.id.logout_btn:
			// Confirmation is asked only when signed in; without a session the button leads to the
			// login screen.
			UserSession userSession = SessionManager.getInstance(getActivity()).getSession();
			if (userSession!=null){
				// The cancel button has an empty handler, so it only dismisses the dialog.
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The session is cleared before broadcasting, so the receiver reads a null
						// session and resets the header.
						clearSession();
						getActivity().sendBroadcast(new Intent(BroadcastNames.SESSION_CHANGE));
					}
				}).setMessage("你确定要退出登录?").create();
				alertDialog.show();
			}else{
				Intent login = new Intent(this.getActivity(), LoginActivity.class);
				startActivity(login);
			}

			break;
		}
	}
}
