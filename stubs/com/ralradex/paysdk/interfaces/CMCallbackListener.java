// Stand-in for the pay/login SDK's CMCallbackListener (billing and sign-in are not part of this project).
package com.ralradex.paysdk.interfaces;

public interface CMCallbackListener {
	void CMCallback(boolean message);
}
