/*
 * Links a Unity game to the SuperSYSDK platform SDK. Unity invokes the public methods, and the SDK
 * listener set up in onCreate answers by sending a method name and a string to one Unity
 * GameObject through sendCallback. The isInit and isLogin flags are shared between the listener
 * and those methods, which gives the required order: init result 1, then login, then pay.
 * Player-facing errors become toasts via tip. Lifecycle, permission and activity-result hooks are
 * passed to the SDK first, then mostly to the Unity base class.
 */
package com.cydator.unityDemo;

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

public class MainActivity extends UnityPlayerActivity{
	public static final String CALLBACK_LOGOUT = "OnLogout";
	/**
	 * Scene object that receives all callbacks; the CALLBACK_ constants name the methods invoked
	 * on it, so both sides must use the same names.
	 */
	public static final String CALLBACK_GAMEOBJECT_NAME = "(SuperSYSDK_callback)";
	public static final String CALLBACK_PAY = "OnPaySuc";
	public static final String CALLBACK_LOGIN = "OnLoginSuc";
	public static final String CALLBACK_INIT = "OnInitSuc";
	/**
	 * Governs pay and login: set by login status 4 or an account switch, cleared by logout, SDK
	 * logout or login status 5.
	 */
	private boolean isLogin = false;
	/**
	 * Becomes true only on init result 1 and is never cleared again.
	 */
	private boolean isInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSDK();
	}

	private void initSDK() {
		SuperSYSDK.getInstance().init(this, new SuperSYInitListener() {
			@Override
			public void onSwitchAccount(String uid, String session) {
				// An account switch is reported to Unity as a successful login with
				// isSwitchAccount true.
				isLogin = true;
				sendLoginResult(uid, session, true,true);
			}

			@Override
			public void onPayResult(int statusCode, String msg) {
				Log.d("SuperSYSDK", "pay result. code:" + statusCode
						+ ";msg:" + msg);
				// -1 is sent for any unlisted status, e.g. status 12 gives {"payCode":-1} and no
				// toast; 10, 11, 33 and 34 map to 1, 2, 3 and 4.
				int payCode = -1;
				switch (statusCode) {
				case 33:
					payCode = 3;
					tip("支付取消");
					break;
				case 10:
					payCode = 1;
					tip("支付成功");
					break;
				case 11:	
					payCode = 2;
					tip("支付失败");
					break;
				case 34:
					payCode = 4;
					tip("未知错误");
					break;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("payCode", payCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// OnPaySuc is sent whatever the outcome; Unity must read payCode.
				sendCallback(CALLBACK_PAY, json.toString());
			}

			@Override
			public void onLogout() {
				isLogin = false;
				// null arrives in Unity as an empty string after sendCallback's substitution.
				sendCallback(CALLBACK_LOGOUT, null);
			}

			@Override
			public void onLoginResult(int statusCode, String uid,
					String session) { // 登陆结果回调
				// Codes other than 4 and 5 change nothing and notify nobody.
				switch (statusCode) {

				case 4:
					isLogin = true;
					sendLoginResult(uid, session, false,true);
					break;
				case 5:
					isLogin = false;
					tip("登录失败");
					break;
				}
			}

			@Override
			public void onInitResult(int resultCode, String msg) {
				Log.d("SuperSYSDK", "init result.code:" + resultCode
						+ ";msg:" + msg);
				switch (resultCode) {
				case 1:
					isInit = true;
					sendCallback(CALLBACK_INIT, null);
					break;
				case 2:
					tip("初始化失败");
					break;
				}
			}
		});
	}

	public void sendLoginResult(String uid, String session,
			boolean isSwitchAccount,boolean isSuc) {
		// A normal login sends
		// {"isSuc":true,"isSwitchAccount":false,"userID":uid,"token":session}; a null uid or
		// session drops that key, since JSONObject.put with null removes it.
		JSONObject json = new JSONObject();
		try {
			json.put("isSuc", isSuc);
			json.put("isSwitchAccount", isSwitchAccount);
			json.put("userID", uid);
			json.put("token",session);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendCallback(CALLBACK_LOGIN, json.toString());
	}

	/**
	 * 用于unity端打印日志.
	 * 
	 * @param msg
	 *            需要打印的日志信息
	 */
	public void nativeLog(String msg) {
		Log.d("SuperSYSDK_LOG_UNITY", msg);
	}

	// =============CPSDK方法接口=============//

	/**
	 * 登陆
	 */
	public void login() {
		// Ignores repeat calls while logged in and warns with a toast if init has not succeeded.
		if (isLogin)
			return;
		if (!isInit) {
			tip("未初始化");
			return;
		}
		SuperSYSDK.getInstance().login(this);
	}

	/**
	 * 登出
	 */
	public void logout() {
		if (isLogin) {
			// Clearing the flag first blocks pay immediately, before the SDK's onLogout callback
			// sends OnLogout.
			isLogin = false;
			SuperSYSDK.getInstance().logout();
		}

	}

	/**
	 * 提交额外数据
	 * @param data
	 */
	public void submitExtraData(JSONObject data) {

		// Takes an already parsed JSONObject; a missing or mistyped key of the nine throws
		// JSONException, skips submission and shows a toast.
		UserExtraData userExtraData = new UserExtraData();
		try {
			userExtraData.setDataType(data.getInt("dataType"));
			userExtraData.setRoleID(data.getString("roleID"));
			userExtraData.setRoleName(data.getString("roleName"));
			userExtraData.setRoleLevel(data.getString("roleLevel"));
			userExtraData.setServerID(data.getInt("serverID"));
			userExtraData.setServerName(data.getString("serverName"));
			userExtraData.setMoneyNum(data.getInt("moneyNum"));
			userExtraData.setRoleCreateTime(data.getLong("roleCreateTime"));
			userExtraData.setRoleLevelUpTime(data.getLong("roleLevelUpTime"));
			
			SuperSYSDK.getInstance().submitExtraData(userExtraData);
		} catch (JSONException e) {
			e.printStackTrace();
			tip("上报数据参数异常");
		}
	}

	public void exit() {
		// The dialog is built only if the SDK calls back onGameExit.
		SuperSYSDK.getInstance().exitSDK(new SuperSYExitListener() {
			@Override
			public void onGameExit() {
				 AlertDialog.Builder builder = new AlertDialog. Builder(MainActivity.this);
				 builder.setTitle("退出确认");  
				 builder.setMessage("主公，现在还早，要不要再玩一会？");  
				 builder.setCancelable(true);  
				 // Closing the dialog through this button leaves the game running.
				 builder.setPositiveButton("好吧",  new DialogInterface.OnClickListener(){  
				     public void  onClick(DialogInterface dialog, int  which) {
				     }
				 });
				 builder.setNeutralButton("一会再玩",   new DialogInterface.OnClickListener() {  
				     public void onClick(DialogInterface dialog, int which) {
				    	 // Ends the activity and then the whole process.
				    	 MainActivity.this.finish();
				    	 System.exit(0);
				     }
				 });
				 builder.show();
			}
		});
	}
	
	/**
	 * 支付
	 * @param str
	 */
	public void pay(String str) {
		// Refused until login; the string must be JSON with all thirteen keys below.
		if (!isLogin) {
			tip("尚未登录");
			return;
		}
		Log.d("SuperSYSDK",str.toString());
		PayParams payParams = new PayParams();
		try {
			JSONObject data = new JSONObject(str);
			payParams.setBuyNum(data.getInt("buyNum"));
			payParams.setCoinNum(data.getInt("coinNum"));
			payParams.setPrice(data.getInt("price"));
			payParams.setProductId(data.getString("productId"));
			payParams.setProductName(data.getString("productName"));
			payParams.setProductDesc(data.getString("productDesc"));
			payParams.setRoleId(data.getString("roleId"));
			payParams.setRoleName(data.getString("roleName"));
			payParams.setRoleLevel(data.getInt("roleLevel"));
			payParams.setServerId(data.getString("serverId"));
			payParams.setServerName(data.getString("serverName"));
			payParams.setVip(data.getString("vip"));
			payParams.setExtension(data.getString("extension"));
			SuperSYSDK.getInstance().pay(this, payParams);
		} catch (Exception e1) {
			e1.printStackTrace();
			tip("支付参数异常");
		}
	}

	// --------------------------回调接口---------------------------//

	public void sendCallback(String callbackName, String callbackParams) {
		// A null argument is replaced because UnitySendMessage expects a string.
		if (callbackParams == null)
			callbackParams = "";
		UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, callbackName,
				callbackParams);
	}

	public void tip(final String tip) {
		// Toasts must be shown on the UI thread, so this lets any thread call tip.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, tip, Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SuperSYSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Without a super call, the default back behaviour does not run; the SDK handles the key
		// alone.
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
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		SuperSYSDK.getInstance().onRequestPermissionResult(requestCode, permissions,grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
