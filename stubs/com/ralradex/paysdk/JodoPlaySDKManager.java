// Stand-in for the pay/login SDK (billing and sign-in services are not part of this project).
// Every call is logged under the tag "JodoPlaySDK". Nobody is signed in and nothing is paid unless a test's own call
// says so: signIn(..) gives the account that the login views answer with, setPaying(true) makes orders paid and
// setCM(..) sets checkCM's answer. The expansion-file unzip does the real work.
package com.ralradex.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ralradex.paysdk.interfaces.CMCallbackListener;
import com.ralradex.paysdk.interfaces.InitCallbackListener;
import com.ralradex.paysdk.interfaces.LoginCallbackListener;
import com.ralradex.paysdk.interfaces.OrderCallbackListener;
import com.ralradex.paysdk.interfaces.RoleLoadedCallbackListener;
import com.ralradex.paysdk.interfaces.UnzipCallbackListener;
import com.ralradex.paysdk.model.JodoPayInfo;
import com.ralradex.paysdk.model.UnzipInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JodoPlaySDKManager {
	private static final String TAG = "JodoPlaySDK";
	private static String userId, sessionToken;
	private static boolean loggedIn, paying, cm;

	/** A test's own call: the account that the login views answer with; null signs out. */
	public static void signIn(String id, String token) {
		userId = id;
		sessionToken = token;
		loggedIn = false;
	}

	/** A test's own call: true makes orders paid. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/** A test's own call: checkCM's answer. */
	public static void setCM(boolean answer) {
		cm = answer;
	}

	private static void log(String call) {
		Log.i(TAG, call);
	}

	public static void onCreate(Activity activity) {
		log("onCreate");
	}

	public static void setScreenPortrait(boolean portrait) {
		log("setScreenPortrait " + portrait);
	}

	public static void initSDK(Activity activity, InitCallbackListener listener, String fbAppId) {
		log("initSDK " + fbAppId);
		listener.onSdkInitFinished(0, "init finished");
	}

	public static void checkCM(Activity activity, CMCallbackListener listener) {
		listener.CMCallback(cm);
	}

	public static void showLoginView(Activity activity, LoginCallbackListener listener) {
		log("showLoginView");
		if (userId == null) {
			listener.onLoginCallback(1, null, null);
			return;
		}
		loggedIn = true;
		listener.onLoginCallback(0, userId, sessionToken);
	}

	public static void showChangeAccountView(Activity activity, LoginCallbackListener listener) {
		showLoginView(activity, listener);
	}

	public static boolean isLogin(Activity activity) {
		return loggedIn;
	}

	public static void showPayView(Activity activity, JodoPayInfo info, String sku, OrderCallbackListener listener) {
		log("showPayView " + info + " sku=" + sku);
		listener.onOrderCallback(info.getCporderid(), paying ? 3 : 4, paying ? "paid" : "not paid");
	}

	public static void onRoleLoaded(Activity activity, String serverId, String serverName, String roleName, int roleLevel, RoleLoadedCallbackListener listener) {
		log("onRoleLoaded " + serverId + "," + serverName + "," + roleName + "," + roleLevel);
		listener.onRoleLoadedFinished(0, "role loaded");
	}

	/** The player confirms leaving. */
	public static void showQuitGameView(Activity activity) {
		log("showQuitGameView");
		activity.finish();
	}

	public static void onResume(Activity activity) {
		log("onResume");
	}

	public static void onPause(Activity activity) {
		log("onPause");
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		log("onActivityResult " + requestCode + "," + resultCode);
	}

	public static void onCustomEvent(Activity activity, String name, Map<String, Object> values) {
		log("onCustomEvent " + name + " " + values);
	}

	public static void eventViewedGoods(Activity activity) {
		log("eventViewedGoods");
	}

	public static void eventUnlockedAchievement(Activity activity, String achievement) {
		log("eventUnlockedAchievement " + achievement);
	}

	public static void eventCompletedTutorial(Activity activity, boolean completed) {
		log("eventCompletedTutorial " + completed);
	}

	public static void eventAchievedLevel(Activity activity, String level) {
		log("eventAchievedLevel " + level);
	}

	/**
	 * Unpacks the APK expansion file main.<versionCode>.<packageName>.obb of getObbDir(), a zip archive, into the
	 * storage folder. Answers 0 when done, 1 when there is no expansion file, 2 when the folder doesn't exist, 3 when
	 * the archive can't be read.
	 */
	public static void unzipExtFile2SpecificFolder(Activity activity, UnzipInfo info, UnzipCallbackListener listener) {
		File obb = null;
		try {
			int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			if (activity.getObbDir() != null)
				obb = new File(activity.getObbDir(), "main." + versionCode + "." + activity.getPackageName() + ".obb");
		} catch (PackageManager.NameNotFoundException e) {
		}
		File folder = new File(info.getStorageFolderAbsolutePath());
		if (obb == null || !obb.isFile()) {
			listener.onResultCallback(1);
			return;
		}
		if (!folder.isDirectory()) {
			listener.onResultCallback(2);
			return;
		}
		try (ZipFile zip = new ZipFile(obb)) {
			long total = 0, done = 0;
			for (ZipEntry entry : Collections.list(zip.entries()))
				total += entry.getSize();
			for (ZipEntry entry : Collections.list(zip.entries())) {
				File out = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else if (info.isEnableOverride() || !out.exists()) {
					out.getParentFile().mkdirs();
					try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
						in.transferTo(os);
					}
				}
				done += entry.getSize();
				listener.onProgressCallback((int) done, (int) total);
			}
		} catch (IOException e) {
			listener.onResultCallback(3);
			return;
		}
		listener.onResultCallback(0);
	}
}
