/*
 * Robolectric tests that drive GameApp and the default PlatformSdk against the engine and pay-SDK
 * stubs. They check what those stubs logged, read back through logs, along with toasts and
 * dialogs. reset runs before every test because SdkProvider's instance and the pay stub's sign-in
 * and paying flags are static and would otherwise carry over from one test to the next.
 */
package com.brisaro.HOGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.ralradex.paysdk.JodoPlaySDKManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
	/**
	 * The prefix of the engine's login callback as the stub logs it; the trailing space separates
	 * the name from the comma-joined arguments.
	 */
	private static final String LOGIN = "ncallback_1a9d7dd0cb9454bc6e0c06d25d66638c ";

	@Before
	public void reset() {
		// Cleared so getSdk builds a new default SDK rather than reusing one from an earlier test,
		// such as the OfflineSdk set in the back-key test.
		SdkProvider.instance = null;
		JodoPlaySDKManager.signIn(null, null);
		JodoPlaySDKManager.setPaying(false);
	}

	/** What the engine ("NHelper"), the SDK ("JodoPlaySDK") or the game's log ("HO") received, in order. */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		// Messages come back in the order they were logged within the current test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	private static PlatformSdk start() {
		// setup() runs create, start, post-create, resume and visible, so the SDK has passed
		// through every start-up callback before it is returned.
		Robolectric.buildActivity(GameApp.class).setup();
		return SdkProvider.getSdk();
	}

	@Test
	public void startTellsTheEngineAndToastsAMissingOrBrokenExpansionFile() throws Exception {
		start();
		// A launch tells the engine content type 1 and nothing else. With no .obb file the stub's
		// unzip answers 1, which GameApp's side shows as this toast.
		assertEquals(Arrays.asList("ncallback_SetContentType 1"), logs("NHelper"));
		assertEquals("擴展資源包不存在", ShadowToast.getTextOfLatestToast());

		// With an external storage directory registered, the storage folder can exist. The unzip
		// then gets past its folder check and fails reading "not a zip", answers 3 and gives the
		// second toast.
		ShadowEnvironment.addExternalDir("sdcard");
		// Follows the stub's main.<versionCode>.<package>.obb pattern with versionCode 1.
		File obb = new File(RuntimeEnvironment.getApplication().getObbDir(), "main.1.com.brisaro.HOGame.obb");
		Files.write(obb.toPath(), "not a zip".getBytes());
		start();
		assertEquals("擴展資源包異常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startUnzipsTheExpansionFileIntoExternalFiles() throws Exception {
		ShadowEnvironment.addExternalDir("sdcard");
		File obb = new File(RuntimeEnvironment.getApplication().getObbDir(), "main.1.com.brisaro.HOGame.obb");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			zip.putNextEntry(new ZipEntry("maps/level1.dat"));
			zip.write("level".getBytes());
		}
		start();
		// The archive entry's path is kept below the external files folder, so "maps/level1.dat"
		// lands in a maps subfolder there.
		File unzipped = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "maps/level1.dat");
		assertEquals("level", new String(Files.readAllBytes(unzipped.toPath())));
		assertTrue(logs("HO").contains("onExtResourceUnzipped: expansion resources are in place"));
	}

	@Test
	public void loginAndSwitchAccountHandTheAccountToTheEngine() {
		PlatformSdk sdk = start();
		sdk.showLogin();
		// The first showLogin runs with nobody signed in, so the stub answers code 1 and the
		// engine gets nothing. The second showLogin and the switchAccount each pass the account
		// on.
		JodoPlaySDKManager.signIn("u1", "token1");
		sdk.showLogin();
		JodoPlaySDKManager.signIn("u2", "token2");
		sdk.switchAccount();
		List<String> engine = logs("NHelper");
		// subList(1, …) skips the SetContentType message from start-up. The account reaches the
		// engine as userId, two empty fields, then the token.
		assertEquals(Arrays.asList(LOGIN + "u1,,,token1", LOGIN + "u2,,,token2"), engine.subList(1, engine.size()));
	}

	private static void pay(PlatformSdk sdk) {
		// With these arguments the test expects the order to carry server 9, server name S1, role
		// Hero at level 12 and order id order7. The price "650" is expected to appear as price=6
		// together with the sku whose name ends in 6.
		sdk.pay("order7", "650", "Gems", "3", "app", "user", "uid", "url", "desc", "0", "1", "12", "guild",
				"Hero", "a1", "S1", "sp", "9", "0");
	}

	@Test
	public void payNeedsALoginThenOrdersWithPriceAndSku() {
		PlatformSdk sdk = start();
		pay(sdk);
		// Not logged in: the order is refused with a toast before it reaches the pay SDK, so
		// showPayView never appears in its log.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(logs("JodoPlaySDK").toString().contains("showPayView"));

		JodoPlaySDKManager.signIn("u1", "token1");
		// signIn resets the stub's logged-in flag, so showLogin is needed to make isLogin true.
		sdk.showLogin();
		pay(sdk);
		// The stub answers status 4 while paying is false, which gives the failure toast. Status
		// 3, given after setPaying(true), gives the success toast.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		List<String> sdkLog = logs("JodoPlaySDK");
		assertEquals("showPayView serverid=9 servername=S1 rolename=Hero rolelevel=12 price=6 priceFixed=true ext=null"
				+ " cporderid=order7 productName=Gems sku=shjibei_koudaixunlianshien6", sdkLog.get(sdkLog.size() - 1));

		JodoPlaySDKManager.setPaying(true);
		pay(sdk);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void roleAndGameEventsReachTheSdk() {
		PlatformSdk sdk = start();
		// Counts the start-up messages so only the calls below are compared.
		int before = logs("JodoPlaySDK").size();
		sdk.onRoleLoaded("u1", "r1", "Hero", "12", "S1", 9, "guild");
		sdk.onRoleLoadedTime("u1", "r1", "Hero", "13", "S1", 9, "guild", "100");
		sdk.handleCommand("JodoEnEvent", "boss", "");
		sdk.handleCommand("JodoEvent", "ViewedGoods", "");
		sdk.handleCommand("JodoEvent", "UnlockedAchievement", "a5");
		sdk.handleCommand("JodoEvent", "CompletedTutorial", "no");
		sdk.handleCommand("JodoEvent", "AchievedLevel", "20");
		sdk.handleCommand("Unknown", "AchievedLevel", "21");
		List<String> sdkLog = logs("JodoPlaySDK");
		// The role level string "12" arrives as the int 12, and onRoleLoadedTime's extra "100" is
		// not passed on. CompletedTutorial with "no" still arrives as true. The "Unknown" command
		// adds nothing, since the list ends at eventAchievedLevel 20.
		assertEquals(Arrays.asList("onRoleLoaded 9,S1,Hero,12", "onRoleLoaded 9,S1,Hero,13", "onCustomEvent boss {jibei=dot}",
				"eventViewedGoods", "onCustomEvent init_event {jibei=dot}", "eventUnlockedAchievement a5",
				"eventCompletedTutorial true", "eventAchievedLevel 20"), sdkLog.subList(before, sdkLog.size()));
	}

	@Test
	public void backLeavesThroughTheQuitViewOrTheOfflineLeaveDialog() {
		// The default SDK has a quit view, so back reaches the stub's showQuitGameView, which
		// finishes the activity.
		GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
		app.onBackPressed();
		assertTrue(app.isFinishing());

		// OfflineSdk has no quit view, so back opens the leave dialog instead.
		SdkProvider.instance = OfflineSdk.getInstance();
		app = Robolectric.buildActivity(GameApp.class).setup().get();
		app.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notification", shadowOf(dialog).getTitle());
		assertEquals("Do you want to leave the game?", shadowOf(dialog).getMessage());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs what the click posted to the main thread before isFinishing is read. "No" leaves
		// the game running, while "Yes" below finishes it.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isFinishing());

		app.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void lifecycleReachesTheSdk() {
		// onActivityResult is called directly after pause, and RESULT_OK is logged as -1. Start
		// and restart add no pay-SDK message of their own, so neither appears in the expected
		// list.
		ActivityController<GameApp> controller = Robolectric.buildActivity(GameApp.class).setup().pause();
		controller.get().onActivityResult(7, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("onCreate", "setScreenPortrait false", "initSDK YOUR_FACEBOOK_APP_ID", "onResume",
				"onPause", "onActivityResult 7,-1"), logs("JodoPlaySDK"));
	}
}
