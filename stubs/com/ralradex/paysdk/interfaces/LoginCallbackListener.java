// Stand-in for the pay/login SDK's LoginCallbackListener (billing and sign-in are not part of this project).
package com.ralradex.paysdk.interfaces;

public interface LoginCallbackListener {
	void onLoginCallback(int code, String userId, String sessionToken);
}
