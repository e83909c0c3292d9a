// Stand-in for the sign-in SDK, which can't be had here. It logs in whoever gives a user name
// and keeps that user until logout; it checks nothing with a server.
package com.downjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.util.UUID;

public class Downjoy {

	private static final int ERROR_NO_USER_NAME = 1;
	private static final int ERROR_NOT_LOGGED_IN = 2;

	private static Downjoy instance;
	private String loggedInUser;

	/** Makes a new instance, which the no-argument getInstance answers from then on. */
	public static Downjoy getInstance(Context context, String merchantId, String appId,
			String serverSeqNum, String appKey) {
		instance = new Downjoy();
		return instance;
	}

	public static Downjoy getInstance() {
		return instance;
	}

	public void showDownjoyIconAfterLogined(boolean show) {
	}

	public void setInitLocation(int location) {
	}

	public void resume(Context context) {
	}

	public void pause() {
	}

	public void destroy() {
	}

	/** A dialog with a user name field; OK logs that user in, or reports an error when it is empty. */
	public void openLoginDialog(Context context, final CallbackListener listener) {
		final EditText userName = new EditText(context);
		userName.setHint("User name");
		new AlertDialog.Builder(context)
				.setTitle("Login")
				.setView(userName)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						login(userName.getText().toString().trim(), listener);
					}
				})
				.show();
	}

	private void login(String name, CallbackListener listener) {
		if (name.isEmpty()) {
			loggedInUser = null;
			listener.onLoginError(new DownjoyError(ERROR_NO_USER_NAME, "No user name given"));
			return;
		}
		loggedInUser = name;
		Bundle retDatas = new Bundle();
		retDatas.putString("dj_mid", String.valueOf(name.hashCode() & Integer.MAX_VALUE));
		retDatas.putString("dj_username", name);
		retDatas.putString("dj_token", UUID.randomUUID().toString());
		listener.onLoginSuccess(retDatas);
	}

	public void logout(Context context, CallbackListener listener) {
		if (loggedInUser == null) {
			listener.onLogoutError(new DownjoyError(ERROR_NOT_LOGGED_IN, "Nobody is logged in"));
			return;
		}
		loggedInUser = null;
		listener.onLogoutSuccess();
	}
}
