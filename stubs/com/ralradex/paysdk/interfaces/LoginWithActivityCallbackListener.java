// Stand-in for the pay/login SDK's LoginWithActivityCallbackListener (billing and sign-in are not part of this project).
package com.ralradex.paysdk.interfaces;

public interface LoginWithActivityCallbackListener {
	void onLoginCallback(int code, String userId, String sessionToken);
}
