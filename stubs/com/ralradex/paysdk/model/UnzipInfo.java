// Stand-in for the pay/login SDK's description of an expansion-file unzip (the SDK is not part of this project).
package com.ralradex.paysdk.model;

public class UnzipInfo {
	private boolean enableOverride;
	private String storageFolderAbsolutePath;

	public void setEnableOverride(boolean enableOverride) { this.enableOverride = enableOverride; }
	public void setUseCustomizedActivtiy(boolean useCustomizedActivity) { } // this stand-in shows no activity of its own
	public void setStorageFolderAbsolutePath(String path) { this.storageFolderAbsolutePath = path; }

	public boolean isEnableOverride() { return enableOverride; }
	public String getStorageFolderAbsolutePath() { return storageFolderAbsolutePath; }
}
