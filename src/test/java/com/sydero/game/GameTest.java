/*
 * Tests game, the main activity, on its own. It covers the exit prompt on Back, the strips that
 * fill the blank borders, the first-run flag, the storage path and free space, installing an APK,
 * quitting, the network type and the device ID's fallbacks. Each test first mounts storage and
 * creates the SDK instance, since game expects both, and most static game methods are called only
 * after start() has launched an instance. exitPromptConfirmLogsOutAndQuits goes through the login
 * screen first, so the SDK has a user to log out.
 */
package com.sydero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.downjoy.Downjoy;
import com.sydero.game.downjoy.R;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Before
	public void mountSdCardAndInitSdk() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// GameActivity makes the SDK's instance before it starts game.
		Downjoy.getInstance(RuntimeEnvironment.getApplication(), "m", "a", "1", "k");
	}

	static game start() {
		return Robolectric.buildActivity(game.class).setup().get();
	}

	/**
	 * Back must be consumed, with onKeyDown returning true, and must leave a dialog showing.
	 */
	static AlertDialog pressBack(game activity) {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		return prompt;
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets the main-looper work posted by the click run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exitPromptCancelGoesOnAndLogoutErrorIsLogged() {
		game activity = start();
		AlertDialog prompt = pressBack(activity);
		press(prompt, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prompt.isShowing());
		assertFalse(activity.isFinishing());

		// Nobody logged in: the SDK's logout fails.
		press(pressBack(activity), AlertDialog.BUTTON_POSITIVE);
		// The failed logout leaves the game running, and the error goes only to the log.
		assertFalse(activity.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("DOTA_KING").stream()
				.anyMatch(log -> log.type == Log.ERROR && log.msg.startsWith("onLogoutError:")));
	}

	@Test
	@SuppressWarnings("removal")
	public void exitPromptConfirmLogsOutAndQuits() {
		// Logging in through the real screen gives the SDK a current user, so the logout that
		// Confirm triggers succeeds.
		GameActivity login = GameActivityTest.launchPastSplash();
		GameActivityTest.login("bob");
		game activity = Robolectric.buildActivity(game.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		// Runs the main-looper work queued for the first second before Back is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog prompt = pressBack(activity);

		SecurityManager previous = System.getSecurityManager();
		// This manager turns System.exit into an exception the test can catch, so the test JVM
		// keeps running. The empty checkPermission allows everything else, including putting the
		// previous manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			press(prompt, AlertDialog.BUTTON_POSITIVE);
			fail("System.exit was not called");
		} catch (SecurityException e) {
			// The game must exit with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so that a failed assert doesn't leave exits blocked for the
			// tests that follow.
			System.setSecurityManager(previous);
		}
		// The activity must be finishing as well as having called exit.
		assertTrue(activity.isFinishing());
	}

	/** The strips that LTFillBlank added over the engine's view. */
	static void assertStrips(game activity, int image1, int gravity1, int image2, int gravity2,
			int width, int height) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The content holds the engine view plus exactly two strips, so only one axis may get
		// strips.
		assertEquals(3, content.getChildCount());
		int[][] expected = {{image1, gravity1}, {image2, gravity2}};
		for (int i = 0; i < 2; i++) {
			// The index is shifted by one to skip the engine view at child 0.
			ImageView strip = (ImageView) content.getChildAt(i + 1);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) strip.getLayoutParams();
			// Checks that each strip's drawable came from the expected resource.
			assertEquals(expected[i][0], shadowOf(strip.getDrawable()).getCreatedFromResId());
			assertEquals(expected[i][1], params.gravity);
			assertEquals(width, params.width);
			assertEquals(height, params.height);
		}
	}

	@Test
	public void blankBordersAreFilled() {
		// 400x1000 picks 768x1024, scaled to 400x533: 233 px above and below.
		RuntimeEnvironment.setQualifiers("w400dp-h1000dp-mdpi");
		// With mdpi, dp equal px. The top and bottom margin is (1000 - 533.3) / 2 = 233.3,
		// truncated to 233.
		assertStrips(start(), R.drawable.image_up, Gravity.TOP, R.drawable.image_buttom,
				Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, 233);

		// 800x600 picks 640x960, scaled to 400x600: 200 px left and right.
		RuntimeEnvironment.setQualifiers("w800dp-h600dp-mdpi");
		// The second start runs in the same test after new qualifiers are set, so its screen is
		// 800x600. The side margin is (800 - 400) / 2 = 200 exactly.
		assertStrips(start(), R.drawable.image_left, Gravity.LEFT, R.drawable.image_right,
				Gravity.RIGHT, 200, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Test
	public void firstRunFlagLastsToTheNextStart() {
		start();
		// Before setFirstRun is called, the flag reads "ok".
		assertEquals("ok", game.isFirstRun());
		game.setFirstRun();
		assertEquals("false", game.isFirstRun());
		// A fresh instance still reads "false", so the flag is stored beyond the activity that set
		// it.
		start();
		assertEquals("false", game.isFirstRun());
	}

	@Test
	public void sdCardPathAndFreeSpace() {
		start();
		// The expected path is the external storage folder plus a fixed package folder, with a
		// trailing slash.
		String expected = Environment.getExternalStorageDirectory().getPath()
				+ "/android/data/com.sydero.game.downjoy/";
		assertEquals(expected, game.getSdcardPath());
		assertEquals(expected, game.getSDPath());

		// 1,000,000 free blocks of 4096 bytes: 4,096,000,000 bytes, past the int range.
		ShadowStatFs.registerStats(expected, 2000000, 1000000, 1000000);
		// 4,096,000,000 bytes divided by 1024 twice is 3906.25, truncated to 3906.
		assertEquals(3906, game.getAvailableMemoryByPath(expected));
		// A path with no registered stats gives 0.
		assertEquals(0, game.getAvailableMemoryByPath(expected + "missing"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Once storage is unmounted, getSDPath answers the empty string.
		assertEquals("", game.getSDPath());
	}

	@Test
	public void setupApkStartsTheInstallerAndKillsTheProcess() {
		game activity = start();
		// The installer is expected to start from a file URI with the package-archive type and the
		// new-task flag, after which the process is killed.
		game.setupAPK("/sdcard/update.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/update.apk")), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void exitGameKillsTheProcess() {
		start();
		game.exitGame();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void connectedTypeAndWifiSettings() {
		game activity = start();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active, connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_WIFI, game.getConnectedType());
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the type reads -1.
		assertEquals(-1, game.getConnectedType());

		game.openWiFiSettingActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void imeiFallsBackToMacThenTime() {
		game activity = start();
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// The ID falls back in order: the device ID first, then the Wi-Fi MAC, then the current
		// time in milliseconds.
		shadowOf(telephony).setDeviceId("356938035643809");
		assertEquals("356938035643809", game.getIMEI());

		shadowOf(telephony).setDeviceId(null);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		assertEquals("0a:1b:2c:3d:4e:5f", game.getIMEI());

		shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
		// The time is read before the call, so a time-based ID can be no smaller than it.
		long before = System.currentTimeMillis();
		assertTrue(Long.parseLong(game.getIMEI()) >= before);
	}
}
