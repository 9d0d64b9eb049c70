/*
 * Connects the Unity player activity to SuperSYSDK. Public methods such as login, logout, pay,
 * submitExtraData and exit check two local flags and then call the SDK singleton. SDK results come
 * back through the single listener registered in onCreate, are packed into JSON strings and are
 * delivered to a Unity GameObject by sendCallback. isInit and isLogin are the shared state: init
 * success sets isInit, login or account switch sets isLogin, and logout clears it. Each lifecycle
 * override passes its event to the SDK before calling the superclass, except onBackPressed, which
 * never calls it.
 */
package com.bralelio.projectf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cydator.sdk.PayParams;
import com.cydator.sdk.SuperSYExitListener;
import com.cydator.sdk.SuperSYInitListener;
import com.cydator.sdk.SuperSYSDK;
import com.cydator.sdk.UserExtraData;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * UnitySendMessage finds the receiver by this exact name, so it must match the scene object;
     * the CALLBACK_* values are method names on that object.
     */
    public static final String CALLBACK_GAMEOBJECT_NAME = "(SuperSYSDK_callback)";
    //sdk初始化回调方法
    public static final String CALLBACK_INIT = "OnInitSuc";
    //sdk登录回调方法
    public static final String CALLBACK_LOGIN = "OnLoginSuc";
    //sdk登出回调方法
    public static final String CALLBACK_LOGOUT = "OnLogout";
    //sdk支付回调方法
    public static final String CALLBACK_PAY = "OnPaySuc";

    // 自己维护的登录标识
    private boolean isLogin = false;
    /**
     * Set only by a successful init result and never reset, so login stays blocked until the SDK
     * reports code 1.
     */
    private boolean isInit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering the listener here, at creation, means it is in place before any login, pay
        // or exit call can produce a result.
        initSDK();
    }

    /**
     * 初始化sdk
     *
     */

    private void initSDK(){
        SuperSYSDK.getInstance().init(this, new SuperSYInitListener() {
            @Override
            public void onSwitchAccount(String userId , String token){

                // An account switch counts as a login, so pay() is allowed afterwards; Unity tells
                // it apart by isSwitchAccount=true.
                isLogin = true;
                sendLoginResult(userId, token, true, true);
            }

            @Override
            public void onPayResult(int code , String msg){
                Log.d("SuperSYSDK", "pay result. code:" + code + ";msg:" + msg);
                // Codes other than 10, 11, 33 and 34 leave payCode at -1 with no toast, but Unity
                // still gets a callback; e.g. code 33 sends {"payCode":3}.
                int payCode = -1;
                switch(code){
                    case 10:
                        payCode = 1;
                        tip("支付成功");
                        break;
                    case 11:
                        payCode = 2;
                        tip("支付失败");
                        break;
                    case 33:
                        payCode = 3;
                        tip("支付取消");
                        break;
                    case 34:
                        payCode = 4;
                        tip("未知错误");
                        break;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("payCode",payCode);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent for every pay result, whatever the outcome, so Unity always gets exactly
                // one answer per SDK report.
                sendCallback(CALLBACK_PAY, json.toString());
            }

            @Override
            public void onLogout(){
                // Clearing the flag here as well lets a logout started by the SDK itself re-enable
                // login().
                isLogin = false;
                // 返回null
                sendCallback(CALLBACK_LOGOUT,"null");
            }

            @Override
            public void onLoginResult(int code,String userId, String token) {
                // Codes other than 4 and 5 are ignored; a failure (5) only shows a toast and sends
                // Unity nothing.
                switch(code){
                    case 4:
                        isLogin = true;
                        sendLoginResult(userId, token, false, true);
                        break;
                    case 5:
                        isLogin = false;
                        tip("登录失败");
                        break;
                }
            }
            @Override
            public void onInitResult(int code,String msg) {
                Log.d("SuperSYSDK","init result.code:"+code+";msg:"+msg);
                // On failure (2) isInit stays false, so later login() calls stop at the "not
                // initialised" toast.
                switch(code){
                    case 1:
                        isInit = true;
                        // The null argument reaches Unity as an empty string, through
                        // sendCallback.
                        sendCallback(CALLBACK_INIT,null);
                        break;
                    case 2:
                        tip("初始化失败");
                        break;
                }
            }
        });

    }


    /**
     * Builds e.g. {"isSuc":true,"isSwitchAccount":false,"userID":"u1","token":"t1"}; with org.json
     * a null userID or token removes that key rather than storing null.
     */
    public void sendLoginResult(String userID, String token,
                               boolean isSwitchAccount, boolean isSuc){
        JSONObject json = new JSONObject();
        try{
            json.put("isSuc", isSuc);
            json.put("isSwitchAccount",isSwitchAccount);
            json.put("userID", userID);
            json.put("token",token);
        }catch(Exception e){
            e.printStackTrace();
        }
        sendCallback(CALLBACK_LOGIN,json.toString());
    }


    public void nativeLog(String str) {
        // The separate tag keeps these lines apart from the SDK's own "SuperSYSDK" output in
        // logcat.
        Log.d("SuperSYSDK_LOG_UNITY",str);
    }

    /**
     * 登录
     */
    public void login(){
        // When already logged in this returns silently with no callback; only the not-logged-in
        // path checks initialisation.
        if(!isLogin) {
            if (!isInit) {
                tip("未初始化");
                return;
            }
            SuperSYSDK.getInstance().login(this);
        }
    }

    /**
     * 登出
     */
    public void logout(){
        // The flag is cleared before the SDK call, so a second logout does nothing; Unity's
        // CALLBACK_LOGOUT arrives later through the listener's onLogout.
        if (isLogin) {
            isLogin = false;
            SuperSYSDK.getInstance().logout();
        }

    }
    
    /**
     * 上报用户扩展数据
     *  
     * @param jsonString String类型的json
     */
    public void submitExtraData(String jsonString){
        // All nine keys are required: a missing key, or a non-numeric value for an int or long
        // field, throws JSONException, and then nothing is submitted. roleLevel is read as a
        // string here but as an int in pay().
        UserExtraData data = new UserExtraData();
        try{
            JSONObject json = new JSONObject(jsonString);
            data.setDataType(json.getInt("dataType"));
            data.setRoleID(json.getString("roleID"));
            data.setRoleName(json.getString("roleName"));
            data.setRoleLevel(json.getString("roleLevel"));
            data.setServerID(json.getInt("serverID"));
            data.setServerName(json.getString("serverName"));
            data.setMoneyNum(json.getInt("moneyNum"));
            data.setRoleCreateTime(json.getLong("roleCreateTime"));
            data.setRoleLevelUpTime(json.getLong("roleLevelUpTime"));
            SuperSYSDK.getInstance().submitExtraData(data);
        }catch(JSONException e){
            e.printStackTrace();
            tip("上报数据参数异常");
        }
    }

    /**
     * 退出确认
     *
     */
    public void exit(){
        // The dialog opens only when the SDK calls onGameExit, so the SDK decides whether the
        // game's own confirmation appears at all.
        SuperSYSDK.getInstance().exitSDK(new SuperSYExitListener() {
            @Override
            public void onGameExit(){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("退出确认");
                builder.setMessage("主公，现在还早，要不要再玩一会？");
                builder.setCancelable(true);
                // The empty handler still dismisses the dialog, so this button just returns to the
                // game; cancelling with back or an outside tap does the same.
                builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // finish() alone could leave the process running; System.exit(0) then ends
                        // it.
                        finish();
                        System.exit(0);
                    }
                });
                builder.show();

            }
        });
    }

    public void pay(String jsonString) {
        // An unauthenticated pay attempt gets only a toast, with no CALLBACK_PAY to Unity.
        if (!isLogin) {
            tip("尚未登录");
            return;
        }
        Log.d("SuperSYSDK",jsonString.toString());
        PayParams params = new PayParams();
        try{
            // The catch covers errors from parsing and from the SDK pay call alike; either way the
            // user sees the parameter-error toast and Unity gets no pay callback.
            JSONObject json = new JSONObject(jsonString);
            params.setBuyNum(json.getInt("buyNum"));
            params.setCoinNum(json.getInt("coinNum"));
            params.setPrice(json.getInt("price"));
            params.setProductId(json.getString("productId"));
            params.setProductName(json.getString("productName"));
            params.setProductDesc(json.getString("productDesc"));
            params.setRoleId(json.getString("roleId"));
            params.setRoleName(json.getString("roleName"));
            params.setRoleLevel(json.getInt("roleLevel"));
            params.setServerId(json.getString("serverId"));
            params.setServerName(json.getString("serverName"));
            params.setVip(json.getString("vip"));
            params.setExtension(json.getString("extension"));
            SuperSYSDK.getInstance().pay(this, params);
        }catch(Exception e){
            e.printStackTrace();
            tip("支付参数异常");
        }

    }



    public void sendCallback(String method, String jsonParams){
        // A null payload becomes an empty string, so Unity always receives a string.
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME,
                method, (jsonParams == null ? "" : jsonParams));
    }

    public void tip(final String tip){
        // Posting to the UI thread lets tip() be called from any thread, including SDK callback
        // threads.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees each result first, then the normal activity and fragment handling runs.
        SuperSYSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back action, which finishes the activity, happens
        // only if the SDK does it.
        SuperSYSDK.getInstance().onBackPressed();
    }

    @Override
    public void onStart() {
        SuperSYSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onPause() {
        SuperSYSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        SuperSYSDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SuperSYSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        SuperSYSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        SuperSYSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        SuperSYSDK.getInstance().onRestart();
        super.onRestart();
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SuperSYSDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        SuperSYSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
