/*
 * Offline variant: reports the SDK as enabled, names itself "offline", and getInstance lazily
 * creates one shared instance.
 */
package com.brisaro.HOGame;

/**
 * 离线版本
 *
 */
public class OfflineSdk extends PlatformSdk {
	public static OfflineSdk instance = null;
	
	@Override
	public boolean isSdkEnabled() {
		return true;
	}
	
	@Override
	public String getPlatformName() {
		return "offline";
	}

	public static OfflineSdk getInstance() {
		if(instance == null) {
			instance = new OfflineSdk();
		}
		return instance;
	}
}
