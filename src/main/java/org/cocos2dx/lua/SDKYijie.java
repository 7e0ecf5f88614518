/*
 * Bridges a Cocos2d-x Lua game to a channel SDK through static helpers that all act on the shared
 * AppActivity.s_oActivityInstance, so that field must be set before any call. initSDK starts the
 * SDK and then registers the login listener. Login success and logout are reported back to Lua by
 * calling the global javaCallLuaGlobalFun on the GL thread. Login and logout requests are posted
 * to the UI thread. Pay and role-info calls take a JSON string, read fields with opt defaults and
 * hand them to the SDK, dropping parse errors.
 */
package org.cocos2dx.lua;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class SDKYijie {


	/**
	 * SDK 初始化
	 */
	public static void initSDK() {
		SFOnlineHelper.onCreate(AppActivity.s_oActivityInstance,
				new SFOnlineInitListener() {
					public void onResponse(String resultCode, String detailMessage) {
						if (resultCode.equalsIgnoreCase("success")) {
						} else if (resultCode.equalsIgnoreCase("fail")) {
						} else {
						}
					}
				});
		
		// The login listener is registered here, after onCreate, so it is in place before any
		// doSdkLogin request can produce a callback.
		setListener();
	}

	/**
	 * Each lifecycle method passes the same shared activity to the SDK hook of the same name.
	 */
	public static void onDestroy() {
		SFOnlineHelper.onDestroy(AppActivity.s_oActivityInstance);
	}

	public static void onPause() {
		SFOnlineHelper.onPause(AppActivity.s_oActivityInstance);
	}

	public static void onRestart() {
		SFOnlineHelper.onRestart(AppActivity.s_oActivityInstance);
	}

	public static void onResume() {
		SFOnlineHelper.onResume(AppActivity.s_oActivityInstance);
	}

	public static void onStop() {
		SFOnlineHelper.onStop(AppActivity.s_oActivityInstance);
	}

	private static void setListener() {
		SFOnlineHelper.setLoginListener(AppActivity.s_oActivityInstance,
				new SFOnlineLoginListener() {
					public void onLoginSuccess(SFOnlineUser sfUser, Object description) {
						// 将登录信息传给 Lua
						String productCode = sfUser.getProductCode();
						String channelId = sfUser.getChannelId();
						// Fields are joined by "|" after a "login_succ##" prefix; a channel user
						// id u1, token t, product p and channel c give "login_succ##u1|t|p|c".
						final String loginMsg = "login_succ##" + sfUser.getChannelUserId() + "|" + sfUser.getToken() + "|" + productCode + "|" + channelId;
						// Lua must be called on the GL thread, so the message is handed over there
						// instead of being sent from the listener's thread.
						AppActivity.s_oActivityInstance.runOnGLThread(new Runnable() {
							public void run() {
								Cocos2dxActivity.callLuaGlobalFunction("javaCallLuaGlobalFun", loginMsg);	
							}
						});
					}

					public void onLoginFailed(String message, Object description) {
					}

					public void onLogout(Object description) {
						AppActivity.s_oActivityInstance.runOnGLThread(new Runnable() {
							public void run() {
								// Logout sends a fixed tag with no "##" payload for Lua to split.
								Cocos2dxActivity.callLuaGlobalFunction("javaCallLuaGlobalFun", "logout_succ");
							}
						});
					}
				});
	}

	
	public static void gameExit() {
		SFOnlineHelper.exit(AppActivity.s_oActivityInstance,
				new SFOnlineExitListener() {
					public void onSDKExit(boolean isSDKExit) {
						// The game quits at once only when the SDK reports it handled the exit; on
						// false nothing happens.
						if (isSDKExit) {  
							Cocos2dxActivity.exitGameNow();
						}
					}

					public void onNoExiterProvide() {
						// 渠道没有退出界面时，由游戏显示退出确认框
						Cocos2dxActivity.arpgexit("提示", "你确定要退出游戏吗？", "确定", "取消");
					}
				});
	}
	
	public static void doSdkExit() {
		// Logout is posted to the UI thread so the SDK call runs on the Android main thread
		// whatever thread calls this method.
		AppActivity.s_oActivityInstance.runOnUiThread(new Runnable() {
			public void run() {
				SFOnlineHelper.logout(AppActivity.s_oActivityInstance, "LoginOut");
			}
		});
	}

	public static void doSdkLogin() {
		// Posted to the UI thread for the same reason as doSdkExit.
		AppActivity.s_oActivityInstance.runOnUiThread(new Runnable() {
			public void run() {
				SFOnlineHelper.login(AppActivity.s_oActivityInstance, "login");
			}
		});
	}
	

 
	public static void doSdkPay(String arg_json) {
		
		// 需要 pay_money   goods_name   role_id   cp_order_id   cp_notify_url
		try {
			// Invalid JSON makes this constructor throw, and the empty catch turns the whole call
			// into a no-op.
			JSONObject json_info = new JSONObject(arg_json);
		
			// optInt yields 0 when pay_money is absent or not numeric, and optString yields "" for
			// missing fields.
			final int pay_money = json_info.optInt("pay_money");
			final String goods_name = json_info.optString("goods_name");
			final String role_id = json_info.optString("role_id");
			final String cp_order_id = json_info.optString("cp_order_id");
			final String cp_notify_url = json_info.optString("cp_notify_url");
			
			String payType = "1";
			// The string payType "1" is converted to the Integer 1 for the SDK's pay-type
			// argument.
			SFOnlineHelper.pay(AppActivity.s_oActivityInstance, pay_money, goods_name, Integer.valueOf(payType), cp_order_id, cp_notify_url, new SFOnlinePayResultListener() {
						
				public void onSuccess(String oderNo) {
				}

				public void onOderNo(String oderNo) {
				}

				public void onFailed(String oderNo) {
				}

			});
			
			
		}catch (Exception ee) {
			
		}
	}

	public static void submitGameRoleInfo(String arg_json) {
		
		// 需要 data_type   server_id   server_name   role_id   role_name
		//      role_level   coin_num    vip_level      family_name
		try {
			JSONObject json_info = new JSONObject(arg_json);
		
			// Every field, even levels and balances, is read as a string, so a missing one becomes
			// "".
			String data_type = json_info.optString("data_type");
			String server_id = json_info.optString("server_id");
			String server_name = json_info.optString("server_name");
			String role_id = json_info.optString("role_id");
			String role_name = json_info.optString("role_name");
			String role_level = json_info.optString("role_level");
			String coin_num = json_info.optString("coin_num");
			String vip_level = json_info.optString("vip_level");
			String family_name = json_info.optString("family_name");
			String level_up_time = json_info.optString("level_up_time");
			String create_role_time = json_info.optString("create_role_time");
			
			// A data_type of "setRoleData", matched without regard to case, takes the five-field
			// setRoleData path. Any other value is passed through as the setData type, with its
			// fields renamed to the SDK's JSON keys.
			if(data_type.equalsIgnoreCase("setRoleData"))
				SFOnlineHelper.setRoleData(AppActivity.s_oActivityInstance, role_id, role_name, role_level, server_id, server_name);
			else{
				JSONObject json_data = new JSONObject();
				json_data.put("roleId",role_id);
		        json_data.put("roleName",role_name);
		        json_data.put("roleLevel", role_level); //角色等级 
		        json_data.put("zoneId",server_id); //服务器ID
		        json_data.put("zoneName",server_name); //服务器名称
		        json_data.put("balance",coin_num); //游戏币余额
		        json_data.put("vip",vip_level); //VIP等级
		        json_data.put("partyName", family_name); //帮派名称
		        json_data.put("roleCTime",create_role_time); //角色创建时间
		        json_data.put("roleLevelMTime", level_up_time); //角色升级时间
				
				SFOnlineHelper.setData(AppActivity.s_oActivityInstance, data_type, json_data.toString());
			}	
			
		}catch (Exception ee) {
			
		}
	}
	
	
}
