/*
 * Sends debug and error messages to the Android log under one fixed tag.
 */
package com.brisaro.HOGame;

import android.util.Log;

class GameLog {
	private static final String TAG = "HO" ;

	public static void log(String InLog) 
	{
		Log.d(TAG, InLog);
	}
	
	public static void logError(String InException,Exception InActualError)
	{
		Log.e(TAG, InException, InActualError);
	}
}
