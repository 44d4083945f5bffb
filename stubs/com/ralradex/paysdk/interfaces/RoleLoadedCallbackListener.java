// Stand-in for the pay/login SDK's RoleLoadedCallbackListener (billing and sign-in are not part of this project).
package com.ralradex.paysdk.interfaces;

public interface RoleLoadedCallbackListener {
	void onRoleLoadedFinished(int code, String msg);
}
