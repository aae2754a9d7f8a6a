/*
 * Wraps a currency server's bag, key, spend, exchange, product and order endpoints, plus a
 * cross-app payment launch, behind one shared instance. Each request method checks its callback,
 * builds a CalviLioRequest carrying the user ID and token, and hands it to a new
 * CalviLioRequestWorker. It maps the three SimpleRequestCallback outcomes onto the caller's
 * onSuccess or onFail and returns the worker. getMyDiamond and getMyDiamondCent reuse getMyBag and
 * reduce the bag to one number. pay instead registers a result receiver and a 3 second timer, then
 * starts a payment activity in another app through one of several launch paths, with channel and
 * plugin package names read from CalviLioConfig.argsFromKO.
 */
package com.calvilio.currency.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.Response;

import com.google.gson.Gson;
import com.calvilio.currency.sdk.bean.Bag;
import com.calvilio.currency.sdk.bean.CDKey;
import com.calvilio.currency.sdk.bean.ChargeOrder;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.currency.sdk.bean.ExchangeOrder;
import com.calvilio.currency.sdk.bean.OrderResult;
import com.calvilio.currency.sdk.bean.Product;
import com.calvilio.currency.sdk.misc.PayType;
import com.calvilio.http.Api;
import com.calvilio.http.CalviLioCallback;
import com.calvilio.http.CalviLioRequest;
import com.calvilio.http.CalviLioRequestWorker;
import com.calvilio.http.SimpleRequestCallback;
import com.calvilio.user.sdk.CalviLioConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.android.util.common.Config;

public class CalviLioCurrency {

	/**
	 * The JVM initializes this holder class only when getInstance first touches it, so the single
	 * instance is built lazily, once, without explicit locking.
	 */
	private static class InstanceHolder {
		final static CalviLioCurrency INSTANCE = new CalviLioCurrency();
	}

	public static CalviLioCurrency getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public static final String SDK_VERSION_NAME = "v1.8.0";

	private static final Logger logger = Logger.getLogger(CalviLioCurrency.class);

	/**
	 * Product ID that marks the diamond entry in a Bag; getMyDiamond and getMyDiamondCent scan the
	 * bag's products for it.
	 */
	public static final int DIAMOND_ID = 100;

	/**
	 * 使用兑换码
	 */
	public CalviLioRequestWorker<?> useCDKey(final Context pContext, int pUserID, String userToken, int pGameID, String pKeyCode,
			final CalviLioCallback<Bag> pCallback) {
		// Checked before any request is built, so a missing callback fails at the call site
		// instead of later, when a response arrives with nowhere to go.
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		CalviLioRequest request = new CalviLioRequest(Api.HOSTID_PAY, Api.VERSION_4, "keyPay.do");
		request.put("userID", pUserID);
		request.put("token", userToken);
		// String.valueOf on a null key code yields the text "null" rather than a null parameter.
		request.put("keyCode", String.valueOf(pKeyCode));
		request.put("gameID", pGameID);
		CalviLioRequestWorker<Response<Bag>> worker = new CalviLioRequestWorker<Response<Bag>>();
		// The worker parses the response body into Bag; the three overrides below forward
		// transport errors, server-reported failures and successes to the caller's callback.
		worker.doPostRequest(pContext, request, Bag.class, new SimpleRequestCallback() {
			@Override
			public void onResponseSucceed(Object object) {
				handleBagResponse((Response<Bag>) object);
			}

			public void handleBagResponse(Response<Bag> pResponse) {
				// The parsed Bag is forwarded as is, so the callback may receive null here, unlike
				// getMyBag, which always hands over a Bag.
				pCallback.onSuccess(pResponse.rawJson, pResponse.data);
			}

			@Override
			public void onRequestError(int pErrorCode, String pErrMsg) {
				pCallback.onFail(pErrorCode, pErrMsg);
			}

			@Override
			public void onResponseFailure(Response pResult) {
				// A server-side failure passes the response's own code and message through
				// unchanged.
				pCallback.onFail(pResult.code, pResult.message);
			}

		});

		return worker;
	}

	/**
	 * 获取个人兑换码
	 */
	public CalviLioRequestWorker<?> getMyCDKey(final Context pContext, int pUserID, String userToken,
			final CalviLioCallback<ArrayList<CDKey>> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		CalviLioRequest request = new CalviLioRequest(Api.HOSTID_PAY, Api.VERSION_4, "getKeyStatus.do");
		request.put("userID", String.valueOf(pUserID));
		request.put("token", userToken);
		CalviLioRequestWorker<Response<CDKey[]>> worker = new CalviLioRequestWorker<Response<CDKey[]>>();
		// The array type is parsed here and converted to an ArrayList in the handler, because the
		// callback is typed on ArrayList<CDKey>.
		worker.doPostRequest(pContext, request, CDKey[].class, new SimpleRequestCallback() {
			@Override
			public void onResponseSucceed(Object object) {
				handleCDKeysResponse((Response<CDKey[]>) object);
			}

			public void handleCDKeysResponse(Response<CDKey[]> pResponse) {
				// The caller always gets a list: it is empty when the response has no data, and
				// otherwise holds the keys in the server's order.
				ArrayList<CDKey> keys = new ArrayList<CDKey>();
				if (pResponse.data != null) {
					keys.addAll(Arrays.asList(pResponse.data));
				}
				pCallback.onSuccess(pResponse.rawJson, keys);
			}

			@Override
			public void onRequestError(int pErrorCode, String pErrMsg) {
				pCallback.onFail(pErrorCode, pErrMsg);
			}

			@Override
			public void onResponseFailure(Response pResult) {
				pCallback.onFail(pResult.code, pResult.message);
			}

		});

		return worker;
	}

	/**
	 * 获取个人背包
	 */
	public CalviLioRequestWorker<?> getMyBag(final Context pContext, int pUserID, String userToken, int pGameID,
			final CalviLioCallback<Bag> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		// Same host and API version as useCDKey, so the two share success and failure handling;
		// only the endpoint and the absence of a key code differ.
		CalviLioRequest request = new CalviLioRequest(Api.HOSTID_PAY, Api.VERSION_4, "getMyPacket.do");
		request.put("userID", pUserID);
		request.put("token", userToken);
		request.put("gameID", pGameID);
		CalviLioRequestWorker<Response<Bag>> worker = new CalviLioRequestWorker<Response<Bag>>();
		worker.doPostRequest(pContext, request, Bag.class, new SimpleRequestCallback() {
			@Override
			public void onResponseSucceed(Object object) {
				handleBagResponse((Response<Bag>) object);
			}

			public void handleBagResponse(Response<Bag> pResponse) {
				// Products are copied into a new Bag, so the callback gets a Bag even when the
				// response data or its product list is null.
				Bag bag = new Bag();
				if (pResponse.data != null) {
					if (pResponse.data.products != null) {
						bag.products.addAll(pResponse.data.products);
					}
				}
				pCallback.onSuccess(pResponse.rawJson, bag);
			}

			@Override
			public void onRequestError(int pErrorCode, String pErrMsg) {
				pCallback.onFail(pErrorCode, pErrMsg);
			}

			@Override
			public void onResponseFailure(Response pResult) {
				pCallback.onFail(pResult.code, pResult.message);
			}

		});

		return worker;
	}

	/**
	 * 消费
	 */
	public CalviLioRequestWorker<?> spend(final Context pContext, int pUserID, String userToken, int pGameID, Bag pProducts,
			final CalviLioCallback<Bag> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		// Gson serializes the whole Bag into the single data parameter; a null Bag becomes the
		// JSON text null.
		String data = new Gson().toJson(pProducts);
		CalviLioRequest request = new CalviLioRequest(Api.HOSTID_PAY, Api.VERSION_4, "spend.do");
		request.put("userID", String.valueOf(pUserID));
		request.put("token", userToken);
		request.put("gameID", pGameID);
		request.put("data", data);
		CalviLioRequestWorker<Response<Bag>> worker = new CalviLioRequestWorker<Response<Bag>>();
		worker.doPostRequest(pContext, request, Bag.class, new SimpleRequestCallback() {
			@Override
			public void onResponseSucceed(Object object) {
				handleBagResponse((Response<Bag>) object);
			}

			public void handleBagResponse(Response<Bag> pResponse) {
				// Same normalization as getMyBag: the result is never null, and it holds no
				// products when the server returned none.
				Bag bag = new Bag();
				if (pResponse.data != null) {
					if (pResponse.data.products != null) {
						bag.products.addAll(pResponse.data.products);
					}
				}
				pCallback.onSuccess(pResponse.rawJson, bag);
			}

			@Override
			public void onRequestError(int pErrorCode, String pErrMsg) {
				pCallback.onFail(pErrorCode, pErrMsg);
			}

			@Override
			public void onResponseFailure(Response pResult) {
				pCallback.onFail(pResult.code, pResult.message);
			}

		});

		return worker;
	}

	public CalviLioRequestWorker<?> getProduct(final Context pContext, int pUserID, String userToken, int productID, int gameID,
			final CalviLioCallback<Product> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		// Product lookups go to the product host rather than the pay host used by the other
		// request methods.
		CalviLioRequest request = new CalviLioRequest(Api.HOSTID_PRODUCT, Api.VERSION_4, "getProductInfo.do");
		request.put("userID", pUserID);
		request.put("token", userToken);
		request.put("productID", productID);
		request.put("gameID", gameID);
		CalviLioRequestWorker<Response<Product>> worker = new CalviLioRequestWorker<Response<Product>>();
		worker.doPostRequest(pContext, request, Product.class, new SimpleRequestCallback() {
			@Override
			public void onResponseSucceed(Object object) {
				handleProductResponse((Response<Product>) object);
			}

			public void handleProductResponse(Response<Product> pResponse) {
				pCallback.onSuccess(pResponse.rawJson, pResponse.data);
			}

			@Override
			public void onRequestError(int pErrorCode, String pErrMsg) {
				pCallback.onFail(pErrorCode, pErrMsg);
			}

			@Override
			public void onResponseFailure(Response pResult) {
				pCallback.onFail(pResult.code, pResult.message);
			}

		});

		return worker;
	}

	/**
	 * 兑换
	 */
	public CalviLioRequestWorker<?> exchange(final Context pContext, int pUserID, String userToken, int gameID,
			ExchangeOrder pExchangeOrder, final CalviLioCallback<Bag> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		// The exchange order travels as one Gson JSON string in the data parameter, alongside the
		// plain user, token and game fields.
		String data = new Gson().toJson(pExchangeOrder);
		CalviLioRequest request = new CalviLioRequest(Api.HOSTID_PAY, Api.VERSION_4, "exchange.do");
		request.put("userID", pUserID);
		request.put("token", userToken);
		request.put("data", data);
		request.put("gameID", gameID);
		CalviLioRequestWorker<Response<Bag>> worker = new CalviLioRequestWorker<Response<Bag>>();
		worker.doPostRequest(pContext, request, Bag.class, new SimpleRequestCallback() {
			@Override
			public void onResponseSucceed(Object object) {
				handleBagResponse((Response<Bag>) object);
			}

			public void handleBagResponse(Response<Bag> pResponse) {
				// Unlike getMyBag and spend, the parsed Bag is passed through without copying and
				// may be null.
				pCallback.onSuccess(pResponse.rawJson, pResponse.data);
			}

			@Override
			public void onRequestError(int pErrorCode, String pErrMsg) {
				pCallback.onFail(pErrorCode, pErrMsg);
			}

			@Override
			public void onResponseFailure(Response pResult) {
				pCallback.onFail(pResult.code, pResult.message);
			}

		});

		return worker;
	}

	/**
	 * 获取钻石个数
	 */
	public CalviLioRequestWorker<?> getMyDiamond(final Context pContext, int pUserID, String userToken,
			final CalviLioCallback<Integer> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		// Delegates to getMyBag with game ID 0 and returns that call's worker; the wrapper
		// callback reduces the bag to the diamond count before the caller sees it.
		return getMyBag(pContext, pUserID, userToken, 0, new CalviLioCallback<Bag>() {

			@Override
			public void onFail(int pErrorCode, String pErrMsg) {
				pCallback.onFail(pErrorCode, pErrMsg);
			}

			@Override
			public void onSuccess(String rawJson, Bag data) {
				handleDiamondBag(rawJson, data);
			}

			private void handleDiamondBag(String rawJson, Bag pBag) {
				// Stays 0 when the bag is null or has no diamond entry; if several entries carry
				// DIAMOND_ID, the last one wins. Example: products {ID 100, count 5} and {ID 7,
				// count 3} give 5.
				int count = 0;
				if (pBag != null && pBag.products != null) {
					for (Product product : pBag.products) {
						if (product.productID == DIAMOND_ID) {
							count = product.count;
						}
					}
				}
				// The caller receives this built JSON, for example {"count":5}, instead of the
				// server's raw bag JSON.
				String json = "{\"count\":" + count + "}";
				pCallback.onSuccess(json, count);
			}
		});
	}

	/**
	 * 获取零钻
	 */
	public CalviLioRequestWorker<?> getMyDiamondCent(final Context pContext, int pUserID, String userToken,
			final CalviLioCallback<Integer> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		return getMyBag(pContext, pUserID, userToken, 0, new CalviLioCallback<Bag>() {

			@Override
			public void onFail(int pErrorCode, String pErrMsg) {
				pCallback.onFail(pErrorCode, pErrMsg);
			}

			@Override
			public void onSuccess(String rawJson, Bag data) {
				handleDiamondCentBag(rawJson, data);
			}

			private void handleDiamondCentBag(String pJson, Bag pBag) {
				// Same scan as getMyDiamond but reads diamondCent from the diamond entry; 0 when
				// absent, last match wins.
				int diamondCent = 0;
				if (pBag != null && pBag.products != null) {
					for (Product product : pBag.products) {
						if (product.productID == DIAMOND_ID) {
							diamondCent = product.diamondCent;
						}
					}
				}
				// Built JSON such as {"diamondCent":40} replaces the raw bag JSON handed to the
				// caller.
				String json = "{\"diamondCent\":" + diamondCent + "}";
				pCallback.onSuccess(json, diamondCent);
			}
		});
	}

	/**
	 * 检查订单的支付状态
	 */
	public CalviLioRequestWorker<?> checkOrder(final Context pContext, int pUserID, String userToken, int gameID, String orderID,
			final CalviLioCallback<OrderResult> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		// Order checks use API version 3 and a GET request, unlike the other calls here, which use
		// version 4 POSTs.
		CalviLioRequest request = new CalviLioRequest(Api.HOSTID_PAY, Api.VERSION_3, "clientCheckOrder.do");
		request.put("userID", pUserID);
		request.put("token", userToken);
		request.put("orderID", orderID);
		request.put("gameID", gameID);
		CalviLioRequestWorker<Response<OrderResult>> worker = new CalviLioRequestWorker<Response<OrderResult>>();
		worker.doGetRequest(pContext, request, OrderResult.class, new SimpleRequestCallback() {
			@Override
			public void onResponseSucceed(Object object) {
				handleOrderResponse((Response<OrderResult>) object);
			}

			public void handleOrderResponse(Response<OrderResult> pResponse) {
				// A successful HTTP response still counts as failure (code -1) unless it carries
				// data with a non-empty orderID.
				if (pResponse.data != null && !TextUtils.isEmpty(pResponse.data.orderID)) {
					pCallback.onSuccess(pResponse.rawJson, pResponse.data);
				} else {
					pCallback.onFail(-1, "订单未找到或尚未完成");
				}
			}

			@Override
			public void onRequestError(int pErrorCode, String pErrMsg) {
				pCallback.onFail(pErrorCode, pErrMsg);
			}

			@Override
			public void onResponseFailure(Response pResult) {
				pCallback.onFail(pResult.code, pResult.message);
			}

		});

		return worker;
	}

	/**
	 * Unlike the request methods, this returns nothing; the outcome arrives only through the
	 * callback, driven by a broadcast from the payment app or by the timeout.
	 */
	public void pay(final Context pContext, ChargeOrder pChargeOrder, final CalviLioCallback<ChargeResult> pCallback) {
		if (pContext == null) {
			throw new NullPointerException("pContext is null");
		}
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		if (pChargeOrder != null) {
			// The handler is bound to the main looper, so the timeout runnable runs on the main
			// thread whatever thread pay is called from.
			final Handler handler = new Handler(pContext.getMainLooper());
			final BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A broadcast without RESULT_CODE reads as -1 and therefore takes the failure
					// branch.
					int resultCode = intent.getIntExtra("RESULT_CODE", -1);
					if (resultCode == RESULT_INT_SUCCESS) {
						String data = intent.getStringExtra("ChargeOrderResult");
						pCallback.onSuccess(data, ChargeResult.fromJson(data));
					} else if (resultCode == RESULT_INT_CANCEL) {
						// A cancel result reaches neither onSuccess nor onFail; it only clears the
						// timer and unregisters, like every other result.
						handler.removeCallbacksAndMessages(null);
					} else {
						pCallback.onFail(resultCode, intent.getStringExtra("ChargeOrderResult"));
					}
					// Clearing the timer keeps the timeout from reporting a second outcome, and
					// unregistering means only the first result broadcast is handled.
					handler.removeCallbacksAndMessages(null);
					pContext.unregisterReceiver(this);
				}
			};

			// 超时未收到支付结果广播，视为找不到支付服务
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					logger.ee("无法找到支付服务，请安装竞技台！");
					pContext.unregisterReceiver(receiver);
					pCallback.onFail(-2, "无法找到支付服务，请安装竞技台！");
				}
			}, 3000);
			// Timer and receiver are both set up before any launch attempt, so a result broadcast
			// sent while the payment activity starts is already caught.
			pContext.registerReceiver(receiver, new IntentFilter("com.calvilio.currency.pay.result"));

			// The startBaiduPayActivity path is taken when the configured channel equals
			// BaiduPlugin, ignoring case, or when the order's pay type is PAY_TYPE_BAIDU_ASSIST;
			// every other order uses the default path below.
			if ("BaiduPlugin".equalsIgnoreCase(CalviLioConfig.argsFromKO.koChannel) || pChargeOrder.payType == PayType.PAY_TYPE_BAIDU_ASSIST) {
				try {
					logger.dd("startPayActivity(Baidu Plugin)");
					startBaiduPayActivity(pContext, pChargeOrder);
				} catch (Exception e) {
					logger.ee("startPayActivity(Baidu Plugin) error : %s", e.getMessage());
					// The timer and receiver are torn down before onFail, so this launch failure
					// is the only outcome reported.
					handler.removeCallbacksAndMessages(null);
					pContext.unregisterReceiver(receiver);
					pCallback.onFail(-2, "无法找到支付服务，请安装百度竞技台插件！");
				}
			} else {
				String channel = CalviLioConfig.argsFromKO.koChannel;
				// The channel may be replaced for the launch only. For the two named channels, the
				// caller's ChargeOrder is changed in place: pay type forced and all other pay
				// types excluded.
				if (pChargeOrder.payType == PayType.PAY_TYPE_TIANYI) {
					channel = "Plugin_189store";
				} else if ("Domy".equalsIgnoreCase(CalviLioConfig.argsFromKO.koChannel)
						|| "hiveview".equalsIgnoreCase(CalviLioConfig.argsFromKO.koChannel)) {
					pChargeOrder.payType = PayType.PAY_TYPE_DOMY;
					pChargeOrder.excludePayTypes = ChargeOrder.EXCLUDE_PAYTYPES_ALL;
				}
				// Launch falls back in order: the plugin's pay activity, then startArenaPayPlugin,
				// and only if both throw is the attempt reported as failed with code -2.
				try {
					startPayActivity(pContext, pChargeOrder, channel);
				} catch (Exception e) {
					e.printStackTrace();
					logger.ee("startPayActivity(origin) error : %s", e.getMessage());
					try {
						startArenaPayPlugin(pContext, pChargeOrder, channel);
					} catch (Exception e1) {
						logger.ee("startPayActivity(Arena) error : %s", e1.getMessage());
						handler.removeCallbacksAndMessages(null);
						pContext.unregisterReceiver(receiver);
						pCallback.onFail(-2, "无法找到支付服务，请安装竞技台！");
					}
				}
			}

		} else {
			logger.ee("CalviLioCurrency.pay start null");
			// With no order, no receiver or timer is registered, so this immediate onFail(-1) is
			// the only outcome.
			pCallback.onFail(-1, "充值订单为空");
		}
	}

	/**
	 * Targets the pay activity by explicit class in the configured plugin package, or in the
	 * default package when none is set. startActivity throws when nothing matches, and pay relies
	 * on that exception to try its fallback.
	 */
	private void startPayActivity(final Context pContext, final ChargeOrder pChargeOrder, String pChannel) {
		logger.dd("startPayActivity(origin)");
		Intent intent = new Intent();
		String pluginPkgName = getPluginPackageName();
		if (TextUtils.isEmpty(pluginPkgName)) {
			pluginPkgName = "cn.elreza.ko.mobile.arena";
		}
		intent.setClassName(pluginPkgName, "com.calvilio.pay.ui.CalviLioPayActivity");
		logger.d("startPayActivity pChargeOrder:" + pChargeOrder.toJson());
		intent.putExtra("ChargeOrder", pChargeOrder.toJson());
		putCommonExtras(intent);

		// buildChannelIntent changes and returns this same intent, so targetIntent and intent are
		// one object.
		Intent targetIntent = buildChannelIntent(pContext, pChannel, intent);
		logger.d("startPayActivity intent:" + targetIntent.toString());
		logger.d("startPayActivity pChannel:" + pChannel);
		pContext.startActivity(targetIntent);
	}

	private Intent buildChannelIntent(Context pContext, String pChannel, Intent targetIntent) {

		if (!TextUtils.isEmpty(pChannel) && !"unknown".equalsIgnoreCase(pChannel)) {
			targetIntent.setData(Uri.parse(pChannel + "://" + pChannel));
			logger.dd("set Data:%s ", Uri.parse(pChannel + "://" + pChannel));
			List<ResolveInfo> resolveInfo = pContext.getPackageManager().queryIntentActivities(targetIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfo != null && resolveInfo.size() > 0) {
				if (resolveInfo.size() == 1) {
					targetIntent.setPackage(resolveInfo.get(0).activityInfo.packageName);
				}
			} else {
				targetIntent.setData(null);
			}
		}
		return targetIntent;
	}

	/**
	 * Builds an explicit intent to a proxy activity inside the plugin host package and carries the
	 * real pay activity in the gpt_shortcut_target_info extra. It falls back to startPayActivity
	 * with the configured channel when nothing resolves.
	 */
	private void startBaiduPayActivity(final Context pContext, final ChargeOrder pChargeOrder) {
		String pluginHostPkgName = getPluginHostPackageName();
		if (TextUtils.isEmpty(pluginHostPkgName)) {
			pluginHostPkgName = "com.baidu.appsearch";
		}
		Intent intent = new Intent();
		intent.setClassName(pluginHostPkgName, BAIDU_PAY_ACTIVITY);
		// setComponent replaces the component that setClassName set just above, so the proxy
		// activity is the one actually launched.
		intent.setComponent(ComponentName.unflattenFromString(pluginHostPkgName
				+ "/com.baidu.android.gporter.proxy.activity.ShortcutActivityProxy"));
		StringBuilder builder = new StringBuilder();
		builder.append("gpt_info:{\"gpt_extra_target_activity\":\"").append(BAIDU_PAY_ACTIVITY).append("\",");
		builder.append("\"gpt_target_reschedule\":false,").append("\"gpt_extra_target_pacakgename\":\"");
		builder.append("cn.elreza.ko.mobile.arena").append("\"}");
		intent.putExtra("gpt_shortcut_target_info", builder.toString());
		intent.putExtra("ChargeOrder", pChargeOrder.toJson());
		putCommonExtras(intent);
		logger.dd("startPayActivityInBaiduAssist intent [%s]", intent.toString());
		// Resolving first turns a missing host into a quiet fallback rather than an exception
		// thrown by startActivity.
		ResolveInfo resolveInfo = pContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo != null) {
			pContext.startActivity(intent);
		} else {
			logger.dd("startPayActivityInBaiduAssist resolveInfo is null, startPayActivity");
			startPayActivity(pContext, pChargeOrder, CalviLioConfig.argsFromKO.koChannel);
		}
	}

	private void startArenaPayPlugin(final Context pContext, final ChargeOrder pChargeOrder, String pChannel) {
		logger.dd("startPayActivity(Arena) Plugin");
		getPluginPackageName();
		String pluginHostPkgName = getPluginHostPackageName();
		Intent intent = new Intent();
		// With no host package configured, an implicit action intent is sent; otherwise the proxy
		// component is named explicitly, and the action string names the target pay activity.
		if (TextUtils.isEmpty(pluginHostPkgName)) {
			intent = new Intent("cn.elreza.ko.pay.action");
		} else {
			ComponentName component = new ComponentName(pluginHostPkgName, "cn.elreza.ko.plugin.framework.TranslucentProxyActivity");
			intent.setComponent(component);
			intent.setAction("cn.elreza.ko.mobile.arena/com.calvilio.pay.ui.CalviLioPayActivity");
		}

		intent.putExtra("pay_activity_action", "com.calvilio.currency.pay");
		logger.d("pChargeOrder:" + pChargeOrder.toJson());
		intent.putExtra("ChargeOrder", pChargeOrder.toJson());
		putCommonExtras(intent);
		pContext.startActivity(intent);
	}
	
	/**
	 * Values of the RESULT_CODE extra in the result broadcast; any value other than these two is
	 * passed to onFail as the error code.
	 */
	private static final int RESULT_INT_SUCCESS = 0;
	private static final int RESULT_INT_CANCEL = 1;
	private static final String BAIDU_PAY_ACTIVITY = "com.calvilio.pay.ui.CalviLioPayActivity";
	/**
	 * Adds the same process-wide request fields and build mode to the intent on every launch path,
	 * so the payment app sees the caller's identity however it is reached.
	 */
	private void putCommonExtras(Intent intent) {
		intent.putExtra("PID", KORequest.pid);
		intent.putExtra("VersionCode", KORequest.versionCode);
		intent.putExtra("VersionName", KORequest.versionName);
		intent.putExtra("Channel", KORequest.channel);
		intent.putExtra("BuildMode", Config.getBuildMode());
	}
	
	/**
	 * Returns an empty string rather than null when unset, so callers only need an emptiness check
	 * before choosing a default.
	 */
	private String getPluginHostPackageName() {
		logger.d("KO_PLUGIN_HOST_PACKAGENAME:" + CalviLioConfig.argsFromKO.pluginHostPkgName);
		return TextUtils.isEmpty(CalviLioConfig.argsFromKO.pluginHostPkgName) ? "" : CalviLioConfig.argsFromKO.pluginHostPkgName;
	}

	/**
	 * Same empty-string normalization as getPluginHostPackageName, applied to the plugin package
	 * name.
	 */
	private String getPluginPackageName() {
		logger.d("KO_PLUGIN_PACKAGENAME:" + CalviLioConfig.argsFromKO.pluginPkgName);
		return TextUtils.isEmpty(CalviLioConfig.argsFromKO.pluginPkgName) ? "" : CalviLioConfig.argsFromKO.pluginPkgName;
	}
}
