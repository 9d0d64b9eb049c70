/*
 * Connects a Unity game to the SuperSYSDK platform SDK. Unity calls the public entry points
 * (login, logout, pay, submitExtraData, exit, nativeLog). The SDK listener registered in onCreate
 * reports results back through sendCallback, which invokes a named method on one Unity GameObject
 * with a string argument. The listener and the entry points share two flags: a successful init
 * enables login, and a login or account switch enables pay. Failures are shown as toasts through
 * tip. Most Activity lifecycle hooks forward to the SDK before calling the Unity base class.
 */
package com.bralelio.projectf.mitanor;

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
	 * GameObject that receives every callback; the other CALLBACK_ constants are method names on
	 * it, so renaming either side silently breaks delivery to Unity.
	 */
	public static final String CALLBACK_GAMEOBJECT_NAME = "(SuperSYSDK_callback)";
	public static final String CALLBACK_PAY = "OnPaySuc";
	public static final String CALLBACK_LOGIN = "OnLoginSuc";
	public static final String CALLBACK_INIT = "OnInitSuc";
	/**
	 * Set by login success or account switch, cleared by logout, SDK logout or login failure; pay
	 * refuses to run and login returns early based on it.
	 */
	private boolean isLogin = false;
	/**
	 * Set only when the SDK reports init result 1 and never reset, so after a failed init login
	 * keeps showing the uninitialized toast.
	 */
	private boolean isInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialization starts once per activity creation, and every later entry point depends on
		// the listener registered here.
		initSDK();
	}

	private void initSDK() {

		SuperSYSDK.getInstance().init(this, new SuperSYInitListener() {
			@Override
			public void onSwitchAccount(String uid, String session) {
				// An account switch counts as a logged-in state and is reported to Unity as a
				// successful login with isSwitchAccount true.
				isLogin = true;
				sendLoginResult(uid, session, true,true);
			}

			@Override
			public void onPayResult(int statusCode, String msg) {
				Log.d("SuperSYSDK", "pay result. code:" + statusCode
						+ ";msg:" + msg);
				// Stays -1 for any status not listed; for example status 12 sends {"payCode":-1}
				// and shows no toast. Mapped: 10→1, 11→2, 33→3, 34→4.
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
				// Sent for every status, so Unity always gets OnPaySuc and must read payCode to
				// tell success from failure.
				sendCallback(CALLBACK_PAY, json.toString());
			}

			@Override
			public void onLogout() {
				isLogin = false;
				// Passes the four-letter text "null", which sendCallback forwards as is because it
				// only replaces a Java null.
				sendCallback(CALLBACK_LOGOUT, "null");
			}

			@Override
			public void onLoginResult(int statusCode, String uid,
					String session) { // 登陆结果回调
				// Only status 4 (success) and 5 (failure) are handled; any other code leaves
				// isLogin unchanged and sends nothing to Unity.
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
					// The null argument reaches Unity as an empty string after sendCallback's
					// substitution.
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
		// Produces {"isSuc":true,"isSwitchAccount":false,"userID":"u1","token":"s1"} for a normal
		// login; JSONObject.put with a null value drops that key instead of writing it.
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

	public void login() {
		// A second login while logged in is ignored without feedback; before init succeeds the
		// player gets a toast instead.
		if (isLogin)
			return;
		if (!isInit) {
			tip("未初始化");
			return;
		}
		SuperSYSDK.getInstance().login(this);
	}

	public void logout() {
		if (isLogin) {
			// The flag is cleared before the SDK call, so pay is refused at once; the SDK's later
			// onLogout then sends OnLogout to Unity.
			isLogin = false;
			SuperSYSDK.getInstance().logout();
		}

	}

	/**
	 * 
	 * @param str
	 */
	public void submitExtraData(String str) {

		// Expects a JSON string with all nine keys; a missing or non-convertible key throws
		// JSONException, nothing is submitted, and a toast is shown.
		UserExtraData userExtraData = new UserExtraData();
		try {
			JSONObject data = new JSONObject(str);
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
		// The confirmation dialog appears only if the SDK invokes onGameExit.
		SuperSYSDK.getInstance().exitSDK(new SuperSYExitListener() {
			@Override
			public void onGameExit() {
				 AlertDialog.Builder builder = new AlertDialog. Builder(MainActivity.this);
				 builder.setTitle("退出确认");  
				 builder.setMessage("主公，现在还早，要不要再玩一会？");  
				 builder.setCancelable(true);  
				 // The empty handler just lets the dialog close, so the game keeps running.
				 builder.setPositiveButton("好吧",  new DialogInterface.OnClickListener(){  
				     public void  onClick(DialogInterface dialog, int  which) {
				     }
				 });
				 builder.setNeutralButton("一会再玩",   new DialogInterface.OnClickListener() {  
				     public void onClick(DialogInterface dialog, int which) {
				    	 // Finishing the activity and then calling System.exit(0) ends the whole
				    	 // process, not only this screen.
				    	 MainActivity.this.finish();
				    	 System.exit(0);
				     }
				 });
				 builder.show();
			}
		});
	}

	public void pay(String str) {
		// Payment needs a prior login; the JSON string must hold all thirteen keys read below.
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

	// --------------------------统一回调接口---------------------------//

	public void sendCallback(String callbackName, String callbackParams) {
		// UnitySendMessage needs a string argument, so a Java null is replaced by an empty string.
		if (callbackParams == null)
			callbackParams = "";
		UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, callbackName,
				callbackParams);
	}

	public void tip(final String tip) {
		// Posting to the UI thread lets SDK listener callbacks and Unity calls use tip from
		// whatever thread they run on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, tip, Toast.LENGTH_SHORT)
						.show();

			}
		});

	}

	// ---------------------------Activity必须调用接口----------------//
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SuperSYSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default back handling (finishing the activity) does not run
		// and the SDK alone handles the key.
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
