/*
 * Launches game under Robolectric and checks how it copies its assets to sdcardPath on the first
 * start, how copyFileToSDCard unpacks the phone zip, the error path when the zip can't be written,
 * and how copy progress and failure are reported. Each test reads the calls passed to the native
 * game from the captured standard output. Setup mounts storage and creates the SDK instance before
 * game launches, and redirects the output only after that.
 */
package com.sydero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.downjoy.Downjoy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CopyFilesTest {

	private final PrintStream stdout = System.out;
	/** What libgame's stand-in printed: the calls the native game got. */
	private final ByteArrayOutputStream nativeCalls = new ByteArrayOutputStream();

	@Before
	public void startGame() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Downjoy.getInstance(RuntimeEnvironment.getApplication(), "m", "a", "1", "k");
		Robolectric.buildActivity(game.class).setup();
		// Redirecting after the launch means nativeCalls holds only what each test body triggers.
		// Autoflush true lets toString see each line as soon as it is printed.
		System.setOut(new PrintStream(nativeCalls, true));
	}

	@After
	public void restoreStdout() {
		System.setOut(stdout);
	}

	/** copyFileToSDCard works on its own thread: waits for that thread to end. */
	private void copyFileToSDCardAndWait() throws InterruptedException {
		// Any thread alive after the call that isn't in this snapshot is taken as the copy thread.
		// Each wait is capped at 10 s, so a hung copy lets the test go on and fail on its asserts
		// rather than block forever.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		game.copyFileToSDCard();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(10_000);
			}
		}
	}

	@Test
	public void firstStartCopiesAssetsOnce() {
		File asset = new File(game.sdcardPath, "phone/placeholder.txt");
		File userDefault = new File(game.sdcardPath, ".UserDefault.xml");
		assertTrue(asset.isFile());
		assertTrue(userDefault.isFile());

		asset.delete();
		userDefault.delete();
		// The second start, with the files deleted, must not copy them again: the copy happens on
		// the first start only.
		Robolectric.buildActivity(game.class).setup();
		assertFalse(asset.exists());
		assertFalse(userDefault.exists());
	}

	@Test
	public void copyFileToSDCardUnzipsPhoneZip() throws Exception {
		copyFileToSDCardAndWait();
		assertTrue(nativeCalls.toString().contains("libgame: firstFinish"));
		assertEquals("false", game.isFirstRun());
		assertTrue(new File(game.sdcardPath, "data/placeholder.txt").isFile());
		assertEquals(100, game.getCopyFilePercent());
	}

	@Test
	public void unreadableZipIsLoggedAndNotMarkedDone() throws Exception {
		// A folder where the zip would be written: it can be neither written nor read.
		new File(game.sdcardPath, ".phone.zip/blocker").mkdirs();
		copyFileToSDCardAndWait();
		assertFalse(ShadowLog.getLogsForTag("error").isEmpty());
		assertFalse(nativeCalls.toString().contains("libgame: firstFinish"));
		// "ok" is the flag's value before setFirstRun has run, so the failed unpack leaves the
		// first-run state in place.
		assertEquals("ok", game.isFirstRun());
	}

	@Test
	public void copyProgressAndFailureReachTheNativeGame() {
		String dir = game.sdcardPath + "again/";
		// The expected values agree with each other: 2 out of the 4 passed is the 50 percent
		// checked below.
		assertEquals(2, game.CopyAssets("phone", dir, 4, 1));
		assertTrue(new File(dir, "placeholder.txt").isFile());
		assertEquals(50, game.getCopyFilePercent());

		game.startCopyFiles();
		assertEquals(10, game.getCopyFilePercent());

		// One call both sets the Java-side flag and passes the tag on to the native game.
		game.setFail(7);
		assertTrue(game.s_isFail);
		assertTrue(nativeCalls.toString().contains("libgame: setFailTag 7"));
	}
}
