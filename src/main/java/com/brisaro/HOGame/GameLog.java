package com.brisaro.HOGame;

class GameLog {
	private static final String TAG = "HO" ;

	public static void log(String InLog) 
	{
	}
	
	public static void logError(String InException,Exception InActualError)
	{
	}
}
