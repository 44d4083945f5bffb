// Stand-in for the pay/login SDK's InitCallbackListener (billing and sign-in are not part of this project).
package com.ralradex.paysdk.interfaces;

public interface InitCallbackListener {
	void onSdkInitFinished(int code, String msg);
}
