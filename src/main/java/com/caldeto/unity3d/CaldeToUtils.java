package com.caldeto.unity3d;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.elvano.caldeto.CaldeToPay;

public class CaldeToUtils {
	/**
	 * Stays null until registeChannel succeeds.
	 */
	static String gameId;

	/**
	 * Keeps the game id when it is usable and returns "", else the reason it is refused.
	 */
	public static String registeChannel(String id) {
		// A blank id is refused, but an accepted id is stored untrimmed.
		if (id == null || id.trim().length() == 0) {
			return "game id is empty";
		}
		gameId = id;
		return "";
	}

	/**
	 * Sets the CaldeTo SDK going on the activity; pay results and the init result go to Unity.
	 */
	public static void init(Activity act) {
		CaldeToPay.getInstance().init(act, new CaldeToPay.PayResultListener() {
			@Override
			public void onPayResult(int code, String productId, String msg) {
				UnityPlayer.UnitySendMessage(CaldeToForUnity.gameObjectName, CaldeToForUnity.methodName, StringUtil.getCallBackJson("pay", code, msg));
			}
		});
		// Set once the SDK init call returns, not on a callback from it.
		CaldeToForUnity.isInited = true;
		// Reports code 1 with the game id as msg, which is null if registeChannel never succeeded.
		UnityPlayer.UnitySendMessage(CaldeToForUnity.gameObjectName, CaldeToForUnity.methodName, StringUtil.getCallBackJson("init", 1, gameId));
	}
}
