// Stand-in for the pay/login SDK's UnzipCallbackListener (billing and sign-in are not part of this project).
package com.ralradex.paysdk.interfaces;

public interface UnzipCallbackListener {
	void onResultCallback(int resultId);
	void onProgressCallback(int progress, int totalSize);
}
