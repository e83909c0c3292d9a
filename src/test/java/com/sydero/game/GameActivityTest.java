/*
 * Drives GameActivity, the login screen. It shows a splash for 2 s on the main looper, then the
 * login layout, and the SDK's login dialog opens by itself. A name typed into the dialog starts
 * game with that user's ID and token in the intent, while an empty name logs an error and stays on
 * the screen. Backing out during the splash must open no dialog. launchPastSplash and login are
 * static so GameTest can reuse them to reach a logged-in game.
 */
package com.sydero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sydero.game.downjoy.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/** Launches the login screen and lets the splash's 2 s pass. */
	static GameActivity launchPastSplash() {
		GameActivity activity = Robolectric.setupActivity(GameActivity.class);
		// Robolectric's main looper is paused, so its clock has to be moved on by 2 s before the
		// splash's delayed step runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return activity;
	}

	/** Types the name into the SDK's login dialog and presses OK. */
	static void login(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splashThenLoginLayout() {
		GameActivity activity = Robolectric.setupActivity(GameActivity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Right after the launch, the content's first child is the splash with this colour, and
		// the login button isn't there yet.
		assertEquals(0xFF1E3A5F, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
		assertNull(activity.findViewById(R.id.gameLoginBtn));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.findViewById(R.id.gameLoginBtn) instanceof Button);
	}

	@Test
	public void backDuringSplashOpensNoLogin() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		controller.get().onBackPressed();
		// The activity is destroyed well within the 2 s, so the delayed step fires after the
		// destroy. The assert below expects it to open no login dialog then.
		controller.pause().stop().destroy();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void loginDialogOpensByItselfAndFromTheButton() {
		GameActivity activity = launchPastSplash();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());
		first.dismiss();

		activity.findViewById(R.id.gameLoginBtn).performClick();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing the button must create a new dialog rather than show the dismissed one again.
		assertTrue(second != first && second.isShowing());
	}

	@Test
	public void loginWithNameStartsGameWithThatUser() {
		// game runs with mounted storage here, just as its own tests set it up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameActivity activity = launchPastSplash();
		login("alice");

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(game.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// game is built from the intent that login started, so it sees the extras the login put
		// there.
		Robolectric.buildActivity(game.class, started).setup();
		assertEquals("alice", game.getUserName());
		assertNotNull(game.getUID());
		// Both IDs are compared with the intent's extras rather than fixed values, since the SDK
		// makes the token afresh on each login.
		assertEquals(started.getStringExtra("user_id"), game.getUID());
		assertNotNull(game.getToken());
		assertEquals(started.getStringExtra("user_token"), game.getToken());
	}

	@Test
	public void loginWithEmptyNameLogsErrorAndStays() {
		GameActivity activity = launchPastSplash();
		login("");

		// Null means the failed login started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("DOTA_KING").stream()
				.anyMatch(log -> log.type == Log.ERROR && log.msg.startsWith("onLoginError:")));
	}
}
