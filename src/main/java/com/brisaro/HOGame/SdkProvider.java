/*
 * Lazily creates a JodoSdk on the first getSdk call and returns that same instance afterward.
 */
package com.brisaro.HOGame;

/**
 * SDK选择
 * 
 */
public class SdkProvider {
	public static PlatformSdk instance = null;
	
	public static PlatformSdk getSdk() {
		if (instance == null) {
			instance = new JodoSdk();
		}
		return instance;
	}
}
