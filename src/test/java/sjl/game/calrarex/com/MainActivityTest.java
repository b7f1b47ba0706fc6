/*
 * Robolectric tests of MainActivity covering the ROM files it copies to storage, the free play
 * count and ad flag it keeps in shared preferences, its buttons and back key, and how it applies
 * the config server's reply. Every test starts from an empty TestStorage folder with 10000 free
 * blocks. Tests that need a reply start a loopback HttpServer and pass its URL in the config.url
 * system property, which tearDown clears. launch waits for a log entry under the tag "xxxxx",
 * which is written whether the config request succeeds or fails.
 */
package sjl.game.calrarex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.calrarex.arc.EmuActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The game id sent in the request and matched in the reply. A reply for any other id, such as
	 * "1", is ignored.
	 */
	private static final String GAME = "194620466";
	private HttpServer server;
	/**
	 * Written on the server's thread and read once launch has returned.
	 */
	private String requestBody;

	@Before
	public void setUp() throws Exception {
		TestStorage.reset(10000);
	}

	@After
	public void tearDown() {
		// config.url is only set by serve, which also sets server, so the property is cleared just
		// when it was set.
		if (server != null) {
			server.stop(0);
			System.clearProperty("config.url");
		}
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.papa.aso.prefDefalut", Context.MODE_PRIVATE);
	}

	/** Starts a config server on loopback that answers every request with the reply. */
	private void serve(String reply) throws Exception {
		// Port 0 lets the system pick a free port, which is read back for config.url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/app_copy_right_game_cfg", exchange -> {
			requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("config.url", "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/app/app_copy_right_game_cfg");
	}

	/**
	 * Builds a reply with one ad_cfg entry and one demo_cfg entry for gameId. reply(GAME, "1", 3)
	 * gives ad_switch "1" as a string and start_up 3 as a number.
	 */
	private static String reply(String gameId, String adSwitch, int startUp) {
		return "{\"messages\":{\"data\":{\"ad_cfg\":[{\"game_id\":\"" + gameId + "\",\"ad_switch\":\""
				+ adSwitch + "\"}],\"demo_cfg\":[{\"game_id\":\"" + gameId + "\",\"start_up\":" + startUp
				+ "}]}}}";
	}

	/** Launches MainActivity and runs the main looper until the config request has answered. */
	private MainActivity launch() throws InterruptedException {
		// Clearing the log keeps an entry from an earlier launch in the same test from ending the
		// wait at once.
		ShadowLog.clear();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Up to 500 rounds of 20 ms, about ten seconds, idling the main looper each round so the
		// worker's post can land.
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag("xxxxx").isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("the config request never answered", ShadowLog.getLogsForTag("xxxxx").isEmpty());
		return activity;
	}

	private static boolean adsShown(MainActivity activity) {
		boolean fight = activity.findViewById(R.id.loading_fight).getVisibility() == View.VISIBLE;
		// Both ad views must share one visibility, so a half-shown pair fails here.
		assertEquals(fight, activity.findViewById(R.id.loading_more).getVisibility() == View.VISIBLE);
		return fight;
	}

	@Test
	public void launchCopiesTheRomFilesAndUsesOneFreePlay() throws Exception {
		MainActivity activity = launch();
		assertTrue(new File(FileUtil.zipPath).exists());
		assertTrue(new File(FileUtil.iniPath).exists());
		assertEquals(17, new File(FileUtil.imgPath).list().length);
		// With no reply and fresh preferences, one launch leaves the count at 4.
		assertEquals(4, prefs().getInt("FreeToPlay", -1));
		assertFalse(adsShown(activity));
	}

	@Test
	public void startStartsTheEmulatorWithTheRomPath() throws Exception {
		MainActivity activity = launch();
		activity.findViewById(R.id.loading_game).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(EmuActivity.class.getName(), started.getComponent().getClassName());
		JsonObject json = JsonParser.parseString(started.getStringExtra("jsonData")).getAsJsonObject();
		assertEquals(FileUtil.rxgdcs + File.separator + "ddragon", json.get("romPath").getAsString());
	}

	@Test
	public void startWithNoFreePlayLeftShowsToastAndStartsNothing() throws Exception {
		// commit writes synchronously, so the value is stored before the activity reads it.
		prefs().edit().putInt("FreeToPlay", 0).commit();
		MainActivity activity = launch();
		activity.findViewById(R.id.loading_game).performClick();
		assertEquals("免费试玩次数以用完", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void adButtonsOpenTheWebPage() throws Exception {
		prefs().edit().putString("adSwitch", "1").commit();
		MainActivity activity = launch();
		assertTrue(adsShown(activity));
		// getNextStartedActivity removes the intent it returns, so each loop checks only the
		// intent its own click started.
		for (int id : new int[] { R.id.loading_fight, R.id.loading_more }) {
			activity.findViewById(id).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals("http://www.games.example/ad123/ddragon", started.getDataString());
		}
	}

	@Test
	public void firstBackShowsTheExitToastAndStays() throws Exception {
		MainActivity activity = launch();
		// true means the back key was consumed, and the activity must not be finishing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		assertEquals(activity.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noFreeSpaceShowsToastAndCopiesNothing() throws Exception {
		// With zero free blocks, FileUtil is called directly rather than through a launch. It must
		// return an empty string, show exactly one toast and copy no zip.
		TestStorage.reset(0);
		assertEquals("", FileUtil.isGameExist(RuntimeEnvironment.getApplication()));
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(new File(FileUtil.zipPath).exists());
	}

	@Test
	public void firstReplySetsFreePlaysAndShowsAds() throws Exception {
		serve(reply(GAME, "1", 3));
		MainActivity activity = launch();
		// On a first reply the stored count equals start_up, 3 here, and firstPaly is then stored
		// as false.
		assertEquals(3, prefs().getInt("FreeToPlay", -1));
		assertFalse(prefs().getBoolean("firstPaly", true));
		assertEquals("1", prefs().getString("adSwitch", null));
		assertTrue(adsShown(activity));

		JsonObject request = JsonParser.parseString(requestBody).getAsJsonObject();
		assertEquals("load", request.get("requesttype").getAsString());
		assertEquals("1.0", request.get("version").getAsString());
		// The sign must be exactly 32 lowercase hex digits.
		assertTrue(request.get("sign").getAsString().matches("[0-9a-f]{32}"));
		JsonObject args = request.getAsJsonObject("messages").getAsJsonObject("args");
		assertEquals(GAME, args.get("game_id").getAsString());
		assertEquals("official", args.get("ad").getAsString());
	}

	@Test
	public void laterReplyLeavesTheCountAlone() throws Exception {
		// With firstPaly false, start_up 9 is ignored and the launch only takes one play, so 2
		// becomes 1.
		prefs().edit().putInt("FreeToPlay", 2).putBoolean("firstPaly", false).commit();
		serve(reply(GAME, "1", 9));
		launch();
		assertEquals(1, prefs().getInt("FreeToPlay", -1));
	}

	@Test
	public void replyForOtherGamesOrFailedRequestChangesNothing() throws Exception {
		prefs().edit().putString("adSwitch", "1").commit();
		MainActivity activity = launch();
		// No server runs yet, so the request fails and "failed" is logged, while the stored
		// adSwitch still shows the ads.
		assertEquals("failed", ShadowLog.getLogsForTag("xxxxx").get(0).msg);
		assertTrue(adsShown(activity));

		serve(reply("1", "0", 1));
		activity = launch();
		// The reply arrives, note the trailing space, but it is for game "1". Two launches from
		// fresh preferences leave 3, one play taken per launch, so start_up 1 is not applied and
		// firstPaly is never written.
		assertEquals("success ", ShadowLog.getLogsForTag("xxxxx").get(0).msg);
		assertEquals(3, prefs().getInt("FreeToPlay", -1));
		assertFalse(prefs().contains("firstPaly"));
		assertEquals("1", prefs().getString("adSwitch", null));
		assertTrue(adsShown(activity));
	}
}
