/*
 * Base class for platform integrations, in which every hook has an empty or default body so a
 * subclass overrides only what its platform needs. The shared activity field is filled by
 * setActivity and must be set before showLeaveDialog or any subclass SDK call uses it.
 * isSdkEnabled defaults to false and getPlatformName to an empty string.
 */
package com.brisaro.HOGame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * SDK接口
 *
 */
public class PlatformSdk {
	/**
	 * Stays null until setActivity runs; subclasses read it directly for dialogs, toasts and SDK
	 * calls.
	 */
	public GameApp activity = null;
	
	public void setActivity(GameApp GameActivity) {
		activity = GameActivity;
	}

	public boolean isSdkEnabled() {
		return false;
	}
	
	
	public String getPlatformName() {
		return "";
	}
	
	// 游戏状态回调：
	public void showLogin() {
		
	}
	
	public void reportUserInfo(String accountId, String avatarId, String avatarName, String serverId) {
		
	}
	
	public void setLoginType(int loginType) {
		
	}
	
	public void logout() {
		
	}
	
	public void switchAccount() {
		
	}
	
	/**
	 * The default ignores all of its arguments, so a platform that does not override it does
	 * nothing on a purchase.
	 */
	public void pay(String orderId, 
			String rmb, 
			String productName, String productId, String appName,
			String userName, String spUid, String payCallbackUrl,
			String AdditionalDesc, String balance, String vipLevel, String level, String guild, 
			String avatarName, String avatarID, 
			String serverName, String spProductId, String serverId, String avatarCreateTime) {
		
	}

    public void payBasic(String orderId, String rmb, String productName, String productId, String appName, String userName, String spUid, String payCallbackUrl) {
    }

	public void onRoleLoaded(String uId, String roleId, String roleName, String roleLevel, String serverName, int serverId, String GuildName) {

	}

	/**
	 * 扩展角色创建事件
	 * */
	public void onRoleLoadedTime(String uId, String roleId, String roleName, String roleLevel, String serverName, int serverId, String GuildName,String createTime) {
		// createTime is dropped here, so a subclass that overrides only onRoleLoaded still
		// receives role reports from this entry point.
		onRoleLoaded(uId,roleId,roleName,roleLevel,serverName,serverId,GuildName);
	}

	public void onErrorCode(int code) {
		
	}
	
	// 生命周期：
	public void onStart() {

	}
	
	public void onRestart() {

	}
	
	public void onStop() {

	}
	
	public void onDestroy() {

	}

	
	public void showLeaveDialog() {
		// Requires activity to be set; the title, message and button labels come from the
		// activity's localized strings under the keys Notification, LeaveGame, Yes and No.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(activity.getLocalizedString("Notification")).setMessage(activity.getLocalizedString("LeaveGame"));
		builder.setPositiveButton(activity.getLocalizedString("Yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes exits through the activity; No has an empty listener, so the dialog just
				// closes.
				activity.exitGame();
			}
		});

		builder.setNegativeButton(activity.getLocalizedString("No"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		
	}
	
	/**
	 * Defaults to false, meaning the platform has no quit view of its own; JodoSdk does not
	 * override it.
	 */
	public boolean hasQuitView() {
		return false;
	}
	
	public void onBackPressed() {
		
	}
	
	public void onResume() {
		
	}
	
	public void onLowMemory() {
		
	}
	
	public void onNewIntent(Intent intent) {
		
	}
	
	public void onReady() {
		
	}
	
	public void onPause() {
		
	}
	
	public void onSaveState() {
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	public void setLanguage(String language) {
		
	}
	
	public void handleCommand(String command, String arg1, String arg2) {
		
	}
	public void onRoleCreated(String Uid, String roleid, String Rolename, String roleLevel, String ServerName, int ServerID, String createTime) {

	}
	public void onExitGame() {
	}
	public void onKeyboardInput(String inputText, int KeyboardId) {
		
	}
}
