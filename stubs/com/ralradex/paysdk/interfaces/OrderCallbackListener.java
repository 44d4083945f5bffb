// Stand-in for the pay/login SDK's OrderCallbackListener (billing and sign-in are not part of this project).
package com.ralradex.paysdk.interfaces;

public interface OrderCallbackListener {
	void onOrderCallback(String cpOrderId, int statusCode, String msg);
}
