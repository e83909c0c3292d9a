// Stand-in for the sign-in SDK's callback, which can't be had here: empty callbacks that the
// callers override.
package com.downjoy;

import android.os.Bundle;

import java.io.Serializable;

public class CallbackListener implements Serializable {

	private static final long serialVersionUID = 1L;

	public void onLoginSuccess(Bundle retDatas) {
	}

	public void onLoginError(DownjoyError error) {
	}

	public void onLogoutSuccess() {
	}

	public void onLogoutError(DownjoyError error) {
	}

	public void onError(Error t) {
	}
}
