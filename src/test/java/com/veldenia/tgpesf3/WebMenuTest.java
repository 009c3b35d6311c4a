/*
 * Runs WebMenu under Robolectric and drives it the way its page would, through the JavaScript
 * interface registered as "app", whose makeToast calls stand for menu actions. Each test first
 * waits in start() for the background asset copy to set the static loadDone. It then checks the
 * files written, the intents started, or the JavaScript that the WebViewClient sends on page load.
 * The option flags are static and outlive an activity, so they are set to 1 before each test and
 * again wherever a test restarts the menu. gameconfig.dat holds one byte per option, in the order
 * skip, text, music.
 */
package com.veldenia.tgpesf3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceView;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebMenuTest {
	@Before
	public void resetStatics() throws Exception {
		// Without this, a value saved by one test would leak into the next test's expected page
		// calls.
		for (String name : new String[] {"m_bSkip", "m_bSubTitle", "m_bMusic"}) {
			Field field = WebMenu.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(null, 1);
		}
	}

	// Starts WebMenu and waits for its background asset copy, which sets loadDone.
	private WebMenu start() throws Exception {
		// Cleared first, so that a flag left true by an earlier start is not taken to mean this
		// copy has finished.
		WebMenu.loadDone = false;
		WebMenu menu = Robolectric.buildActivity(WebMenu.class).setup().get();
		// Polls at most 500 times at 10 ms each, about five seconds, before the assertion below
		// fails.
		for (int i = 0; i < 500 && !WebMenu.loadDone; i++) {
			Thread.sleep(10);
		}
		assertTrue(WebMenu.loadDone);
		return menu;
	}

	// What the WebViewClient sends to the page once it has loaded.
	private List<String> pageCalls(WebMenu menu) {
		List<String> urls = new ArrayList<>();
		// A WebView that only records URLs, so the javascript: calls can be compared instead of
		// run.
		WebView recorder = new WebView(menu) {
			@Override
			public void loadUrl(String url) {
				urls.add(url);
			}
		};
		// Fires the client's onPageFinished by hand, with the menu's own URL.
		shadowOf(WebMenu.myWebview).getWebViewClient().onPageFinished(recorder, "file:///android_asset/menu.html");
		return urls;
	}

	private static List<String> checks(boolean skip, boolean text, boolean music) {
		// The expected order is the unlock element hidden first, then the three checkboxes in file
		// byte order; each boolean is concatenated as true or false.
		return Arrays.asList("javascript:PMShow('mm_unlock_now',false);",
				"javascript:PMCheck('op_skip_check'," + skip + ");",
				"javascript:PMCheck('op_text_check'," + text + ");",
				"javascript:PMCheck('op_music_check'," + music + ");");
	}

	private WebMenu.WebViewJavaScriptInterface app() {
		return (WebMenu.WebViewJavaScriptInterface) shadowOf(WebMenu.myWebview).getJavascriptInterface("app");
	}

	private static byte[] config(WebMenu menu) throws Exception {
		return Files.readAllBytes(menu.getFileStreamPath("gameconfig.dat").toPath());
	}

	@Test
	public void opensMenu() throws Exception {
		WebMenu menu = start();
		assertSame(WebMenu.myWebview, menu.findViewById(R.id.mwebview));
		assertEquals("file:///android_asset/menu.html", shadowOf(WebMenu.myWebview).getLastLoadedUrl());
		assertTrue(WebMenu.myWebview.getSettings().getJavaScriptEnabled());
		// With every flag at 1, the saved file holds {1, 1, 1}.
		assertArrayEquals(new byte[] {1, 1, 1}, config(menu));
		assertEquals(checks(true, true, true), pageCalls(menu));
	}

	@Test
	public void optionsAreSavedAndShownAgain() throws Exception {
		WebMenu menu = start();
		// The first argument picks the option and the second gives its new value, so only text
		// stays 1 and the file becomes {0, 1, 0}.
		app().makeToast("_skip", false, false);
		app().makeToast("_text", true, false);
		app().makeToast("_music", false, false);
		assertArrayEquals(new byte[] {0, 1, 0}, config(menu));
		// Resets the statics so that the second start must read the values back from the file.
		resetStatics();
		assertEquals(checks(false, true, false), pageCalls(start()));
	}

	@Test
	public void shortConfigReadsAsOff() throws Exception {
		WebMenu menu = start();
		// A one-byte file, where the missing text and music bytes are expected to read as off,
		// giving true, false, false.
		Files.write(menu.getFileStreamPath("gameconfig.dat").toPath(), new byte[] {1});
		assertEquals(checks(true, false, false), pageCalls(start()));
	}

	@Test
	public void resetClearsSaves() throws Exception {
		start();
		File saves = new File(Environment.getExternalStorageDirectory(), "SF3gen/Saves");
		assertFalse(saves.exists());
		// The first reset creates SF3gen/Saves, and the second shows that reset empties the folder
		// but keeps it.
		app().makeToast("reset", false, false);
		assertTrue(saves.isDirectory());
		File save = new File(saves, "save.1");
		Files.write(save.toPath(), new byte[] {7});
		app().makeToast("reset", false, false);
		assertFalse(save.exists());
		assertTrue(saves.isDirectory());
	}

	@Test
	public void playWaitsForInstall() throws Exception {
		WebMenu menu = start();
		// Marks the install as still running, so play is refused with a toast and no intent.
		WebMenu.loadDone = false;
		app().makeToast("mm_play_now", false, false);
		assertEquals("Installing.... Please wait", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		WebMenu.loadDone = true;
		app().makeToast("mm_play_now", false, false);
		Intent play = shadowOf(menu).getNextStartedActivity();
		assertEquals(ScummVMActivity.class.getName(), play.getComponent().getClassName());
		// Launching the captured intent checks that its target can show its surface.
		ScummVMActivity game = Robolectric.buildActivity(ScummVMActivity.class, play).setup().get();
		assertTrue(game.findViewById(R.id.main_surface) instanceof SurfaceView);
	}

	@Test
	public void storePageOpensAndUnknownCommandDoesNothing() throws Exception {
		WebMenu menu = start();
		app().makeToast("market://details?id=com.veldenia.tgpesf3", false, true);
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.veldenia.tgpesf3"), store.getData());
		// Deleting the config first makes any write by the unknown command visible below.
		assertTrue(menu.getFileStreamPath("gameconfig.dat").delete());
		app().makeToast("unknown", true, false);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.getFileStreamPath("gameconfig.dat").exists());
	}

	@Test
	public void installsGameData() throws Exception {
		WebMenu menu = start();
		File copy = menu.getFileStreamPath("readme.txt");
		byte[] asset;
		try (InputStream in = menu.getAssets().open("gamedata/readme.txt")) {
			asset = in.readAllBytes();
		}
		assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
		byte[] sameLength = new byte[asset.length];
		Arrays.fill(sameLength, (byte) 'x');
		// Same length but different bytes: the next start keeps this content, so a copy whose size
		// matches the asset is expected to be skipped.
		Files.write(copy.toPath(), sameLength);
		start();
		assertArrayEquals(sameLength, Files.readAllBytes(copy.toPath()));
		// A one-byte file differs in size from the asset, so the next start replaces it with the
		// asset again.
		Files.write(copy.toPath(), new byte[] {'x'});
		start();
		assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
	}
}
