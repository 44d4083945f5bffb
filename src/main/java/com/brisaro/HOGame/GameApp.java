/*
 * Connects the Android activity lifecycle to the platform SDK supplied by SdkProvider, and
 * controls how long HttpRequester lives. HttpRequester is initialized in onCreate, before the SDK
 * receives the activity, and shut down in onDestroy. Callbacks going up the lifecycle run the
 * framework method first and then the SDK's. Pause, stop and destroy tell the SDK first and then
 * the framework, so set-up and teardown mirror each other. The static on… methods only write to
 * the game log. The tests show HttpRequester reporting requests that are not meant for the engine
 * through onRequestFinished.
 */
package com.brisaro.HOGame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's activity: starts the HTTP requester and the platform SDK, and hands its lifecycle to the SDK.
 */
public class GameApp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests only work between init here and shutdown in onDestroy. HttpRequesterTest
		// expects a download started after the activity is destroyed to end with an error.
		HttpRequester.init();
		// The SDK receives this activity before any of its lifecycle calls, so those calls have it
		// to work with.
		SdkProvider.getSdk().setActivity(this);
		SdkProvider.getSdk().onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SdkProvider.getSdk().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SdkProvider.getSdk().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkProvider.getSdk().onResume();
	}

	@Override
	protected void onPause() {
		// The order is reversed from the resume path: the SDK stops its work while the activity is
		// still resumed.
		SdkProvider.getSdk().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		SdkProvider.getSdk().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		SdkProvider.getSdk().onDestroy();
		// The SDK is torn down before the requester is shut down, and both before the framework's
		// own destroy.
		HttpRequester.shutdown();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		SdkProvider.getSdk().onLowMemory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SdkProvider.getSdk().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SdkProvider.getSdk().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The SDK is only told that state is being saved; it is not given outState.
		SdkProvider.getSdk().onSaveState();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back does not finish the activity directly. An
		// SDK with a quit view takes the key itself, and the tests show the default one finishing
		// the activity. One without a quit view, such as OfflineSdk, asks through a Yes/No leave
		// dialog.
		if (SdkProvider.getSdk().hasQuitView())
			SdkProvider.getSdk().onBackPressed();
		else
			SdkProvider.getSdk().showLeaveDialog();
	}

	public String getLocalizedString(String name) {
		// getIdentifier answers 0 for a name with no string resource, and getString(0) then throws
		// Resources.NotFoundException. An unknown name therefore fails rather than giving null.
		return getString(getResources().getIdentifier(name, "string", getPackageName()));
	}

	public void exitGame() {
		// The SDK hears of the exit before finish() starts the activity's teardown.
		SdkProvider.getSdk().onExitGame();
		finish();
	}

	public void onExtResourceUnzipped() {
		GameLog.log("onExtResourceUnzipped: expansion resources are in place");
	}

	public static void onRequestFinished(int requestID, boolean error, String data) {
		GameLog.log("onRequestFinished " + requestID + "," + error + "," + data);
	}

	public static void onDownloadProgress(int requestID, int total, int downloaded) {
		GameLog.log("onDownloadProgress " + requestID + "," + total + "," + downloaded);
	}

	public static void onDownloadFinished(int requestID, boolean error) {
		GameLog.log("onDownloadFinished " + requestID + "," + error);
	}
}
