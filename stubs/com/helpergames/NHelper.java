// Stand-in for the game engine's Java bridge (the engine itself is not part of this project).
// Each callback logs its name and arguments under the tag "NHelper": that is what the engine received.
package com.helpergames;

import android.util.Log;

public class NHelper {
	private static final String TAG = "NHelper";
	private static final NHelper helper = new NHelper();

	public static NHelper instance() {
		return helper;
	}

	public static void ncallback_SetContentType(int type) {
		Log.i(TAG, "ncallback_SetContentType " + type);
	}

	public static void ncallback_1a9d7dd0cb9454bc6e0c06d25d66638c(String a, String b, String c, String d) {
		Log.i(TAG, "ncallback_1a9d7dd0cb9454bc6e0c06d25d66638c " + a + "," + b + "," + c + "," + d);
	}

	public void ncallback_49c3a9cbf848091726430375888954bf(int requestID, boolean error, String data) {
		Log.i(TAG, "ncallback_49c3a9cbf848091726430375888954bf " + requestID + "," + error + "," + data);
	}

	public void ncallback_dcb39f456a2002f3e563217fbbd12fe7(int requestID, boolean error) {
		Log.i(TAG, "ncallback_dcb39f456a2002f3e563217fbbd12fe7 " + requestID + "," + error);
	}

	public void ncallback_c9f83b1b61cdc0ae56c1f1adf94bdadd(int requestID, int total, int downloaded) {
		Log.i(TAG, "ncallback_c9f83b1b61cdc0ae56c1f1adf94bdadd " + requestID + "," + total + "," + downloaded);
	}
}
