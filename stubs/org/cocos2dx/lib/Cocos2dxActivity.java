// Stand-in for the Cocos2d-x engine's activity, which can't be had here. It holds only what game
// calls of it: a plain view in place of the engine's view, and the running activity as context.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	private static Context sContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// Stands for the engine's view; other views can be added over it.
		FrameLayout engineView = new FrameLayout(this);
		engineView.setBackgroundColor(0xFF000000);
		setContentView(engineView);
	}

	public static Context getContext() {
		return sContext;
	}
}
