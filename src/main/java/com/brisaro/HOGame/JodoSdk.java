/*
 * Connects the game's PlatformSdk hooks to JodoPlaySDKManager for login, payment,
 * expansion-resource unzipping and event reporting, and sends results back through NHelper and the
 * GameApp activity. setActivity has to run first. It stores the activity in the base class,
 * initializes the SDK with this object as listener, sets the content type through NHelper, and
 * starts unzipping unless resources are already bundled. After that the SDK calls back into this
 * object: onResultCallback for the unzip result, onLoginCallback after showLogin or switchAccount,
 * and onRoleLoadedFinished after onRoleLoaded. pay turns a game order into a JodoPayInfo plus an
 * SKU string, and handleCommand turns game commands into SDK events.
 */
package com.brisaro.HOGame;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.helpergames.NHelper;
import com.ralradex.paysdk.JodoPlaySDKManager;
import com.ralradex.paysdk.interfaces.CMCallbackListener;
import com.ralradex.paysdk.interfaces.InitCallbackListener;
import com.ralradex.paysdk.interfaces.LoginCallbackListener;
import com.ralradex.paysdk.interfaces.LoginWithActivityCallbackListener;
import com.ralradex.paysdk.interfaces.OrderCallbackListener;
import com.ralradex.paysdk.interfaces.RoleLoadedCallbackListener;
import com.ralradex.paysdk.interfaces.UnzipCallbackListener;
import com.ralradex.paysdk.model.JodoPayInfo;
import com.ralradex.paysdk.model.UnzipInfo;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方版本
 *
 */
public class JodoSdk extends PlatformSdk implements InitCallbackListener, LoginCallbackListener, LoginWithActivityCallbackListener, RoleLoadedCallbackListener,UnzipCallbackListener {

    @Override
    public String getPlatformName() {
        return "jodo";
    }

	@Override
	public void setActivity(GameApp GameActivity) {
		// The field is stored first because the unzip branch below reads activity rather than the
		// parameter, and every callback and SDK call in this class relies on it.
		super.setActivity(GameActivity);
        // The SDK's onCreate is forwarded before initSDK, and this object is passed as the init
        // listener, so the result arrives in onSdkInitFinished.
        JodoPlaySDKManager.onCreate(GameActivity);

		String FbAppId = "YOUR_FACEBOOK_APP_ID";
        JodoPlaySDKManager.setScreenPortrait(false);
        JodoPlaySDKManager.initSDK(GameActivity, this, FbAppId);

		// Only this package name asks the SDK through checkCM; its callback maps true to content
		// type 1 and false to type 2, while every other package sets type 1 at once.
		if(GameActivity.getPackageName().equals("com.SpiritMonster.monster.en"))
		{
			JodoPlaySDKManager.checkCM(GameActivity, new CMCallbackListener() {
					@Override
					public void CMCallback(boolean message) {
						if (message) {
							GameLog.log("JodoPlaySDKManager checkCM 1");
							NHelper.ncallback_SetContentType(1);
						} else {
							GameLog.log("JodoPlaySDKManager checkCM 2");
							NHelper.ncallback_SetContentType(2);
						}
					}
				}
			);
		}
		else
		{
			NHelper.ncallback_SetContentType(1);
		}

        // 资源已打包在 assets 中时无需解压扩展资源包
        boolean bUncompress=true;
        // A non-empty data.png in assets means resources are already packaged, so unzipping is
        // skipped; if open throws, for example because the asset is absent, the exception is
        // swallowed and bUncompress stays true.
        try {
            InputStream inputStream=GameActivity.getResources().getAssets().open("data.png");
            int dataLength=inputStream.available();
            inputStream.close();
            if(dataLength>0)
            {
                bUncompress=false;
            }
        }catch (Exception e)
        {

        }

        if(bUncompress)
        {
            // Unzips into the app's external files directory with overriding enabled; the outcome
            // arrives later in onResultCallback, and progress goes to onProgressCallback, which
            // ignores it.
            final String storageFolderAbsolutePath = activity.getExternalFilesDir(null).getAbsolutePath();
            final UnzipInfo unzipInfo = new UnzipInfo();
            unzipInfo.setEnableOverride(true);
            unzipInfo.setUseCustomizedActivtiy(false);
            unzipInfo.setStorageFolderAbsolutePath(storageFolderAbsolutePath);
            JodoPlaySDKManager.unzipExtFile2SpecificFolder(activity, unzipInfo, this);
        }
	}

    @Override
    public void onResultCallback(int resultId) {
        GameLog.log("onResultCallback resultId:"+resultId);
        // Only result 0 tells the activity the resources are ready through onExtResourceUnzipped;
        // 1 (expansion pack missing), 2 (target folder missing) and any other code just show a
        // toast.
        switch (resultId){
            case 0:
                activity.onExtResourceUnzipped();//解压成功
                break;
            case 1:
                Toast.makeText(activity,"擴展資源包不存在",Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(activity,"指定目錄不存在",Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity,"擴展資源包異常",Toast.LENGTH_SHORT).show();
                break;

        }

    }

    @Override
    public void onProgressCallback(int progress, int totalSize) {

    }

    @Override
    public void  onSdkInitFinished(int code, String msg){
        // Both init codes are accepted without action, so an init failure is not passed on to the
        // game from here.
        switch (code){
            case 0:
                break;
            case 1:
                break;

        }
    }

	@Override
	public void showLogin(){
        // showLogin and switchAccount both pass this object as listener, so either one ends in
        // onLoginCallback.
        JodoPlaySDKManager.showLoginView(this.activity, this);
    }

    @Override
    public void switchAccount() {
        JodoPlaySDKManager.showChangeAccountView(this.activity, this);
    }

    @Override
    public void onLoginCallback(int code, String userId, String sessionToken){
        GameLog.log("onLoginCallback code:" + code + " Id:" + userId);
        // Code 1 (login closed) returns without telling the game; code 0 and any unlisted code
        // fall through, so NHelper still receives userId and sessionToken for them.
        switch (code){
            case 0:
                GameLog.log("Id:" + userId);
                break;
            case 1:
                GameLog.log("LOGIN_CLOSE");
                return;
        }
        // The two middle arguments are always empty strings.
        NHelper.ncallback_1a9d7dd0cb9454bc6e0c06d25d66638c(userId,"","",sessionToken);

    }


	@Override
	public void pay(String orderId,
			String RMB,
			String productName, String productId, String appName,
			String userName, String spUid, String payCallbackUrl,
			String productDesc, String balance, String vipLevel, String level, String guild,
			String avatarName, String avatarID, 
			String serverName, String spProductId, String serverId, String avatarCreateTime){

	    // Without an SDK login the purchase ends with a toast asking the user to log in first, and
	    // no order callback ever fires.
	    if(!JodoPlaySDKManager.isLogin(activity))
        {
            Toast.makeText(activity,"请先登录",Toast.LENGTH_SHORT).show();
        }else{
            JodoPayInfo payInfo = new JodoPayInfo();

            payInfo.setServerid(String.valueOf(serverId));
            payInfo.setServername(serverName);
            payInfo.setRolename(avatarName);
            // level and RMB must be integer strings; otherwise Integer.parseInt throws
            // NumberFormatException before the pay view opens.
            payInfo.setRolelevel(Integer.parseInt(level));
            // RMB is divided by 100 with integer division, so "1999" gives a price of 19 and "99"
            // gives 0.
            payInfo.setPrice(Integer.parseInt(RMB)/100);
            payInfo.setPriceFixed(true);
            payInfo.setExt(null);
            payInfo.setCporderid(orderId);
            payInfo.setProductName(productName);
            String skuid = "";

            // Maps productId "1" to "8" onto SDK SKU strings in a non-sequential order; any other
            // productId leaves skuid empty, and the empty string is still passed to showPayView.
            if(productId.equals("1")) skuid = "shjibei_koudaixunlianshien7";
            else if(productId.equals("2")) skuid = "shjibei_koudaixunlianshien1";
            else if(productId.equals("3")) skuid = "shjibei_koudaixunlianshien6";
            else if(productId.equals("4")) skuid = "shjibei_koudaixunlianshien5";
            else if(productId.equals("5")) skuid = "shjibei_koudaixunlianshien4";
            else if(productId.equals("6")) skuid = "shjibei_koudaixunlianshien3";
            else if(productId.equals("7")) skuid = "shjibei_koudaixunlianshien2";
            else if(productId.equals("8")) skuid = "shjibei_koudaixunlianshien8";



            Log.d("JODO_SDK","showPayView "+skuid);
            JodoPlaySDKManager.showPayView(activity, payInfo, skuid, new OrderCallbackListener() {
                @Override
                public void onOrderCallback(String cpOrderId, int statusCode, String msg) {
                    // Status 3 shows a success toast, 4 and 5 a failure toast, 10 is only logged,
                    // and any other status is ignored; the game is not told the result from here.
                    switch (statusCode){
                        case 3:
                            Toast.makeText(JodoSdk.this.activity,"支付成功",Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                        case 5:
                            Toast.makeText(JodoSdk.this.activity,"支付失败",Toast.LENGTH_SHORT).show();
                            break;
                        case 10:
                            Log.d("JODO_SDK","showPayView ORDER_NEED_RETRY");
                            break;

                    }
                }
            });
        }

	}

    @Override
    public void onRoleLoaded(String uId, String roleId, String roleName, String roleLevel, String serverName, int serverId, String GuildName){
        // Also reached through PlatformSdk.onRoleLoadedTime; roleLevel must parse as an integer,
        // serverId is sent as a string, and uId, roleId and GuildName are not passed on.
        JodoPlaySDKManager.onRoleLoaded(this.activity, String.valueOf(serverId), serverName, roleName, Integer.parseInt(roleLevel), this);
    }
    
    @Override
    public void  onRoleLoadedFinished(int code, String msg){
        switch (code){
            case 0:
                break;
            case 1:
                break;

        }
    }
    
    /**
     * These game-progress hooks have empty bodies and are not declared in PlatformSdk, so only a
     * JodoSdk reference can call them.
     */
    public void onGameStart(GameApp GameActivity)
    {

    }
    
    public void onAchievement(GameApp GameActivity, String cheng_jiu_ming)
    {

    }
    
    public void onSettingChanged(GameApp GameActivity, boolean istrue)
    {

    }
    
    public void onLevelPassed(GameApp GameActivity, String guan_ka_ming)
    {

    }
    
    public void onGameEnd(GameApp GameActivity)
    {

    }

    @Override
    public void showLeaveDialog() {
        // Replaces the base class's AlertDialog with the SDK's own quit view.
        JodoPlaySDKManager.showQuitGameView(activity);
    }

    @Override
    public void onResume() {
        // Each lifecycle override runs the base handler first and then forwards to the SDK with
        // the stored activity.
        super.onResume();
        JodoPlaySDKManager.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        JodoPlaySDKManager.onPause(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JodoPlaySDKManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
	public void handleCommand(String command, String arg1, String arg2) {

        //Jodo事件上报
        Map jodomap = new HashMap();
        // Every custom event sent below carries this same one-entry map; unknown commands or
        // unknown arg1 values are only logged.
        jodomap.put("jibei","dot");
        Log.e("================command==============", command);
        Log.e("================arg1=================", arg1);
        Log.e("================arg2=================", arg2);
        // JodoEnEvent sends a custom event named by arg1; JodoEvent picks a dedicated SDK event
        // from arg1, and arg2 supplies the achievement or level where one is needed.
        if(command.equals("JodoEnEvent")){
            Log.e("jodoen","===============JodoEnEvent==============");
            JodoPlaySDKManager.onCustomEvent(activity,arg1,jodomap);
        }else if(command.equals("JodoEvent")){
            Log.e("jodoen","===============JodoEvent==============");
            if(arg1.equals("ViewedGoods")){//查看物品
                Log.e("jodoen","===============ViewedGoods==============");
                JodoPlaySDKManager.eventViewedGoods(activity);
                // ViewedGoods also sends a custom event named init_event after the goods-viewed
                // event.
                JodoPlaySDKManager.onCustomEvent(activity,"init_event",jodomap);
            }else if(arg1.equals("UnlockedAchievement")){//成就
                Log.e("jodoen","===============UnlockedAchievement==============");
                JodoPlaySDKManager.eventUnlockedAchievement(activity,arg2);
            }else if(arg1.equals("CompletedTutorial")){//新手引导
                Log.e("jodoen","===============CompletedTutorial==============");
                JodoPlaySDKManager.eventCompletedTutorial(activity,true);
            }else if(arg1.equals("AchievedLevel")){//等级
                Log.e("jodoen","===============AchievedLevel==============");
                JodoPlaySDKManager.eventAchievedLevel(activity,arg2);
            }
        }
	}
}
