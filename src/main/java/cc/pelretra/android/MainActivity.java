/*
 * Hosts the bottom tab bar and swaps the goods, search, cart and person fragments into one content
 * frame. replaceFragment keeps every fragment it has shown added but hidden and shows only the
 * chosen one, so each fragment is added once and keeps its state between tab switches. A
 * GOTO_INDEX extra of 2 opens the cart tab first, and any other value opens the goods tab. A
 * receiver registered for the activity's lifetime refreshes the cart on CART_CHANGE broadcasts,
 * and the back key asks for confirmation before AppManager exits the app.
 */
package cc.pelretra.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import cc.pelretra.android.config.BroadcastNames;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements OnClickListener{
	
	private FrameLayout contentView;
	private View indexTab,searchTab,askTab,cartTab,personTab;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private GoodsFragment goodsFragment = new GoodsFragment();
	private PersonFragment personFragment = new PersonFragment();
	private CartFragment cartFragment = new CartFragment();
	private SearchFragment searchFragment = new SearchFragment();
	public static final String GOTO_INDEX = "GOTO_INDEX";
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call below so the analytics agent sees when this screen enters
		// and leaves the foreground.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Fragments already added to the content frame; replaceFragment checks membership by identity.
	 */
	private List<Fragment> menuFragments = new ArrayList<Fragment>();
	private int gotoIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are added anew below, so no saved fragment is restored under them.
		super.onCreate(null);
		UmengUpdateAgent.update(this);
		setContentView(R.layout.activity_main);
		gotoIndex = getIntent().getIntExtra(GOTO_INDEX, 0);
		indexTab = findViewById(R.id.index_tab);
		searchTab = findViewById(R.id.search_tab);
		askTab = findViewById(R.id.ask_tab);
		cartTab = findViewById(R.id.cart_tab);
		personTab = findViewById(R.id.person_tab);
		indexTab.setOnClickListener(this);
		searchTab.setOnClickListener(this);
		askTab.setOnClickListener(this);
		cartTab.setOnClickListener(this);
		personTab.setOnClickListener(this);
		contentView = (FrameLayout) findViewById(R.id.content);
		if(gotoIndex == 2){
			replaceFragment(cartFragment);
		}else{
			replaceFragment(goodsFragment);
		}
		// Unregistered in onDestroy, so cart broadcasts are heard for as long as the activity
		// exists.
		registerReceiver(broadcastReceiver, intentFilter);
		// AppManager tracks this activity until onDestroy removes it, and the exit dialog asks it
		// to close the app.
		AppManager.getAppManager().addActivity(this);
	}
	public static final int DIALOG_EXIT = 1;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id == DIALOG_EXIT){
			dialog = new AlertDialog.Builder(this)
			.setTitle("提示").setMessage("你确定要退出APP")
			.setNegativeButton("取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppManager.getAppManager().AppExit(MainActivity.this);
					}
			}).create();
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Every back press here shows the exit dialog and consumes the event; other keys keep the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showDialog(DIALOG_EXIT);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * Hides all known fragments, then shows the target if it is already known, or else records it
	 * and adds it to the frame. For example, with goods showing, a first tap on cart hides goods
	 * and adds cart; tapping goods later hides both and shows goods without adding it again. The
	 * hide and show changes trigger onHiddenChanged, which the cart uses to reload.
	 */
	private void replaceFragment(Fragment fragment){
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		for(Fragment f:menuFragments){
			fragmentTransaction.hide(f);
		}
		boolean isShow = false;
		for(Fragment f:menuFragments){
			if(f == fragment){
				fragmentTransaction.show(fragment);
				isShow = true;
				break;
			}
		}
		if(isShow == false){
			menuFragments.add(fragment);
			fragmentTransaction.add(R.id.content, fragment);
		}
		fragmentTransaction.commit();
	}
	private IntentFilter intentFilter = new IntentFilter(BroadcastNames.CART_CHANGE);
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BroadcastNames.CART_CHANGE.equals(action)){
				// refreshCart does nothing until the cart fragment has built its view, so
				// broadcasts received earlier are dropped.
				cartFragment.refreshCart();
			}
		}
	};
	@Override
	public void onClick(View v) {
		indexTab = findViewById(R.id.index_tab);
		searchTab = findViewById(R.id.search_tab);
		askTab = findViewById(R.id.ask_tab);
		cartTab = findViewById(R.id.cart_tab);
		personTab = findViewById(R.id.person_tab);
		
		// Only these four tab ids switch fragments; a click on any other id does nothing.
		switch(v.getId()){
		case R.id.index_tab:replaceFragment(goodsFragment);break;
		case R.id.search_tab:replaceFragment(searchFragment);break;
		case R.id.cart_tab:replaceFragment(cartFragment);break;
		case R.id.person_tab:replaceFragment(personFragment);break;
		default:break;
		}
	}
}
