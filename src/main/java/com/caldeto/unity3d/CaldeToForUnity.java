/*
 * Bridges Unity script calls to the CaldeTo login, payment, logging and ad classes through static
 * methods that share one Activity and one Unity receiver. setGameObject stores the receiver object
 * and method name and takes the current Unity activity. startWithGameId and login report back by
 * UnitySendMessage with JSON built by StringUtil.getCallBackJson, so the receiver must be set
 * before them. The remaining calls forward directly to the SDK singletons with the stored
 * Activity.
 */
package com.caldeto.unity3d;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.elvano.caldeto.CaldeToAd;
import com.elvano.caldeto.CaldeToLog;
import com.elvano.caldeto.CaldeToLogin;
import com.elvano.caldeto.CaldeToPay;
import com.elvano.caldeto.callback.LoginCallBack;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaldeToForUnity {
	static boolean isInited = false;
	static String gameObjectName;
	static String methodName;
	static String saveGameId;
	protected static Activity unityAct;

	/**
	 * Keeps only the first Activity passed, and later calls are ignored once unityAct is set;
	 * setGameObject can still replace it.
	 */
	public static void setActivity(Activity act) {
		if (unityAct == null)
			unityAct = act;

	}

	/**
	 * Parses the whole string as one JSON object; malformed input throws JSONException to the
	 * caller, as logEvent passes it on.
	 */
	static public Map<String, String> getMap(String jsonString) throws JSONException {
		JSONObject myJsonObject = new JSONObject(jsonString);
		return StringUtil.jsonToMap(myJsonObject);
	}

	public static void setGameObject(String gObject, String mName) {
		gameObjectName = gObject;
		methodName = mName;
		// Overwrites unityAct every time, unlike setActivity.
		unityAct = UnityPlayer.currentActivity;
	}

	/**
	 * Start
	 */
	public static void startWithGameId(String gameId) {
		saveGameId = gameId;

		// Channel registration runs on a new thread, so this method returns before init or any
		// failure message, and that message is sent from the background thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				String r = CaldeToUtils.registeChannel(gameId);
				// An empty or null result counts as success and leads to init; any other string is
				// treated as error text and sent with code -1 under "init".
				if ("".equals(r) || r == null) {
					// The first call runs init, which sets isInited, so later calls skip it.
					if (!isInited) {
						// init is skipped when no activity has been set yet.
						if (null != unityAct) {
							CaldeToUtils.init(unityAct);
						}

					} else {
						isInited = true;
					}
				} else {
					UnityPlayer.UnitySendMessage(gameObjectName, methodName, StringUtil.getCallBackJson("init", -1, r));
				}
			}
		};
		t.start();

	}

	/**
	 * login
	 */
	public static void login() {

		CaldeToLogin.login(unityAct, new LoginCallBack() {

			@Override
			public void onSuccess(String msg) {
				// Login results go to the same receiver, with code 1 on success and -1 on failure,
				// carrying the SDK message.
				UnityPlayer.UnitySendMessage(gameObjectName, methodName, StringUtil.getCallBackJson("login", 1, msg));
			}

			@Override
			public void onFaild(String msg) {
				UnityPlayer.UnitySendMessage(gameObjectName, methodName, StringUtil.getCallBackJson("login", -1, msg));
			}
		});

	}

	/**
	 * enter
	 */
	public static void enterGame() {
		CaldeToPay.getInstance().ownedItems();
	}

	/**
	 * pay
	 */
	public static void purchase(String productId, boolean isForever) {
		CaldeToPay.getInstance().pay(productId, isForever);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		CaldeToPay.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public static void onDestroy() {
		CaldeToPay.getInstance().onDestroy(unityAct);
	}

	/**
	 * eventCollecter
	 */
	public static void logEvent(String mapStr) throws JSONException {
		CaldeToLog.getInstance().logEvent(unityAct, getMap(mapStr));
	}

	/**
	 * config log
	 */
	public static void setLogPolicy(int logReport) {
		// Maps the level 0 to 4 onto the value passed to setLogPolicy: 0 gives 1, 1 gives 5*60 =
		// 300, and 4 gives 30*60 = 1800; any other level leaves the policy untouched.
		switch (logReport) {
		case 0:
			CaldeToLog.getInstance().setLogPolicy(unityAct, 1);
			break;
		case 1:
			CaldeToLog.getInstance().setLogPolicy(unityAct, 5 * 60);
			break;
		case 2:
			CaldeToLog.getInstance().setLogPolicy(unityAct, 10 * 60);
			break;
		case 3:
			CaldeToLog.getInstance().setLogPolicy(unityAct, 15 * 60);
			break;
		case 4:
			CaldeToLog.getInstance().setLogPolicy(unityAct, 30 * 60);
			break;

		default:
			break;
		}
	}

	public static void showAdPage() {
		CaldeToAd.getInstance().ShowAdPage(unityAct);
	}

	public static boolean adAvailable() {
		return CaldeToAd.isCanShow(unityAct);
	}

}
