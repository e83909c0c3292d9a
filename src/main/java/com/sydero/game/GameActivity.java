/*
 * Shows a splash layout and, after a delay, swaps in the login layout, creates the Downjoy SDK
 * instance and opens its login dialog, both at once and from the login button. On login success,
 * the user id, name and token from the SDK are passed as Intent extras to the game activity, and
 * this activity finishes; errors are only logged. The SDK field is shared with the lifecycle
 * callbacks, which forward resume and pause to it once it exists. onDestroy cancels the pending
 * delayed switch.
 */
package com.sydero.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.sydero.game.downjoy.R;
import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.downjoy.util.Util;

//登陆页面
public class GameActivity extends Activity {

	/**
	 * Captures the outer activity so the anonymous login callback can start the game activity and
	 * finish this one.
	 */
	final GameActivity me = this;
	/**
	 * Stays null through the splash period, so onResume, onPause and openLogin skip every SDK call
	 * until displayGameLoginUI has run.
	 */
	private Downjoy downjoy = null;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(GameLog.isPrint) Log.d(GameLog.LOG + "->GameActivity", "----------onCreate---------");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				displayGameLoginUI();
			}
		};
		 // The login screen replaces the splash layout after 2000 ms, unless onDestroy cancels it
		 // first. The Handler is created on the main thread, so displayGameLoginUI runs there.
		 handler.postDelayed(runnable, 2000); 
		 
	}

	private void displayGameLoginUI(){
		//登录界面
		setContentView(R.layout.login);
		//初始化SDK
		if (downjoy == null) {
			  // The four-string overload is used only here; game.initialSDK later calls the
			  // no-argument overload.
			  downjoy = Downjoy.getInstance(this,"YOUR_MERCHANT_ID","YOUR_APP_ID","1","YOUR_APP_KEY");
			  downjoy.showDownjoyIconAfterLogined(true); // true:显示悬浮窗 false:不显示悬浮窗
			  downjoy.setInitLocation(7);
			 }//登陆的按钮
			 View.OnClickListener loginListener = new View.OnClickListener() {
			  @Override
			  public void onClick(View view) {
			   // Taps for which Util.isFastDoubleClick returns true are ignored, so rapid taps do
			   // not open the dialog repeatedly.
			   if (!Util.isFastDoubleClick()) {
			    openLogin(view);
			   }
			  }
			  
			 };
		// The button is wired before the dialog is opened directly, so a user who dismisses the
		// first dialog can reopen it with the button.
		findViewById(R.id.gameLoginBtn).setOnClickListener(loginListener);
		
		
		//直接打开登陆对话框
		openLogin(findViewById(R.id.gameLoginBtn));	
	}

	/**
	 * 登陆
	 */
	private void openLogin(View view) {
		// If downjoy is still null, nothing happens and no callback ever fires.
		if (downjoy != null) {
			Context context = view.getContext();
			downjoy.openLoginDialog(context,new CallbackListener() {
				@Override
				public void onLoginSuccess(Bundle retDatas) {

					  // Any key missing from the Bundle yields null, and that null is passed on as
					  // the extra; game.onCreate reads these extras back under the user_name,
					  // user_id and user_token keys.
					  String userId = retDatas.getString("dj_mid");
					  String userName = retDatas.getString("dj_username");
					  String userToken = retDatas.getString("dj_token");

					  //登陆成功后，启动主游戏
					  Intent intent = new Intent(me, game.class);
					  intent.putExtra("user_name", userName);
					  intent.putExtra("user_id", userId);
					  intent.putExtra("user_token", userToken);
					  me.startActivity(intent);
					  //结束掉父活动
					  me.finish();
				}

				@Override
				public void onLoginError(DownjoyError error) {
					// The user stays on the login layout after an error and can press the button
					// again.
					int code = error.getMErrorCode();
					String msg = error.getMErrorMessage();
					Log.e("DOTA_KING","onLoginError:" + code + "|" + msg);
				}

				@Override
				public void onError(Error t) {
					String msg = t.getMessage();
					Log.e("DOTA_KING","onError:" + msg);
				}

			});
		}
	}

	@Override
	protected void onStart() {
		if(GameLog.isPrint) Log.d(GameLog.LOG + "->GameActivity", "----------onStart---------");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		if(GameLog.isPrint) Log.d(GameLog.LOG + "->GameActivity", "----------onRestart---------");
		super.onRestart();
	}
	@Override
	protected void onResume() {
		if(GameLog.isPrint) Log.d(GameLog.LOG + "->GameActivity", "----------onResume---------");
		if (downjoy != null) {
			downjoy.resume(this);
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		if(GameLog.isPrint) Log.d(GameLog.LOG + "->GameActivity", "----------onPause---------");
		if (downjoy != null) {
			downjoy.pause();
		}
		super.onPause();
	}
	@Override
	protected void onStop() {
		if(GameLog.isPrint) Log.d(GameLog.LOG + "->GameActivity", "----------onStop---------");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		if(GameLog.isPrint) Log.d(GameLog.LOG + "->GameActivity", "----------onDestroy---------");
		// A null token removes every pending callback, including the delayed login-UI runnable, so
		// it cannot run setContentView after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
