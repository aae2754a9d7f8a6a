/*
 * Holds the launch contract that the launching KO app passes in, and parses it from the starting
 * Intent. handleIntent first looks for an encrypted JSON contract in the Intent and falls back to
 * the copy saved in shared preferences. It decrypts the contract with EncryptUtils and turns it
 * into the shared static argsFromKO with Gson, and a contract that arrives in the Intent is saved
 * for later launches. When no contract can be used, it fills argsFromKO from single legacy extras
 * instead. getKoCpContract creates an empty contract on demand, so callers get a non-null object.
 */
package com.calvilio.user.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.elreza.ko.log.LogLevel;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.EncryptUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import com.google.gson.Gson;
import com.calvilio.user.sdk.bean.KoCpContract;

import org.android.util.common.Config;
import org.android.util.common.LOG;

public class CalviLioConfig extends Config {
    /**
     * Volatile so that the double-checked null test in getKoCpContract sees a fully published
     * contract across threads; handleIntent replaces it without taking the lock.
     */
    public static volatile KoCpContract argsFromKO;
    /**
     * Set true when an Intent carries the JSON contract or any legacy extra; handleIntent never
     * resets it to false, and a contract loaded from preferences leaves it unchanged.
     */
    public static boolean hasKOIntent = false;
    public static String KEY_PLUGIN_HOST_PACKAGENAME = "hostPackageName";
    public static String KEY_PLUGIN_PACKAGENAME = "pluginPackageName";
    public static String CONTRACT_JSON_FROM_KO = "ko_contract_json";//KO启动时所携带的json数据
    public static String SP_KEY_CONTRACT_JSON_FROM_KO = "sp_key_contract_json_from_ko";
    public static boolean isLaunchFromOldVersionKO = false;//标记是旧版本启动的插件


    /**
     * 获取配置信息。
     *
     * @return 当前合作伙伴与KO的配置信息。
     */
    public static KoCpContract getKoCpContract() {
        // Double-checked locking: the outer test skips the lock once a contract exists, and the
        // inner test stops two threads that both saw null from each creating one.
        if (argsFromKO == null) {
            synchronized (CalviLioConfig.class) {
                if (argsFromKO == null) {
                    argsFromKO = new KoCpContract();
                }
            }
        }
        return argsFromKO;
    }


    /**
     * 设置是否为测试模式
     */
    private static final void setDebug(boolean pDebug) {
        // Keeps the inherited debug field, the Config flag (1 on, 0 off) and the global Logger
        // level in step, with the debug level when on and the warn level when off.
        debug = pDebug;
        if (pDebug) {
            Config.setDebugFLag(1);
            Logger.setGlobalLogLevel(LogLevel.LOG_LEVEL_DEBUG);
        } else {
            Config.setDebugFLag(0);
            Logger.setGlobalLogLevel(LogLevel.LOG_LEVEL_WARN);
        }
    }

    /**
     * 从启动的Activity中获取KO相关的数据。执行AndroidMainfiest.xml中第一个Activity的onCreate()方法中去解析。
     *
     * @param pIntent Intent。
     */
    @Deprecated
    public static final void handleIntent(Intent pIntent) {
        // Without a Context, both the fallback to preferences and the saving of a new contract are
        // skipped.
        handleIntent(null, pIntent);
    }

    /**
     * 从启动的Activity中获取KO相关的数据。执行AndroidMainfiest.xml中第一个Activity的onCreate()方法中去解析。
     *
     * @param pCtx    上下文。
     * @param pIntent Intent。
     */
    public static final void handleIntent(Context pCtx, Intent pIntent) {
        if (pIntent != null) {
            String contractJson = pIntent.getStringExtra(CONTRACT_JSON_FROM_KO);
            // A contract in the Intent takes priority; the stored copy is read only when the extra
            // is null or empty and a Context was given.
            if (!TextUtils.isEmpty(contractJson)) {
                hasKOIntent = true;
                LOG.i("Get contractJson from KO:" + contractJson);
            } else if (pCtx != null) {
                contractJson = SharedPreferenceUtils.getString(pCtx, SP_KEY_CONTRACT_JSON_FROM_KO, "");
            }
            if (!TextUtils.isEmpty(contractJson)) {
                try {
                    // The contract is stored and passed in encrypted form; a failed decrypt or bad
                    // JSON lands in the catch and falls through to the legacy extras below.
                    String decodeContractJson = EncryptUtils.decrypt(contractJson);
                    LOG.d("contractJson decrypted");
                    CalviLioConfig.argsFromKO = new Gson().fromJson(decodeContractJson, KoCpContract.class);
                    // Only a contract taken from the Intent is written back, still encrypted, so a
                    // later launch without the extra can reuse it; a copy read from preferences is
                    // not rewritten.
                    if (hasKOIntent && pCtx != null) {
                        SharedPreferenceUtils.setString(pCtx, SP_KEY_CONTRACT_JSON_FROM_KO, contractJson);
                    }
                    // Returning here skips the legacy extras, so they cannot overwrite fields of a
                    // decoded contract.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.e(e);
                }
            }
            // Reached only without a usable JSON contract; keeps any existing contract and changes
            // only the fields whose extras are present.
            if (CalviLioConfig.argsFromKO == null) {
                CalviLioConfig.argsFromKO = new KoCpContract();
            }
            // Set on every path that reaches the legacy extras, even when none of those extras is
            // present.
            CalviLioConfig.isLaunchFromOldVersionKO = true;
            int pid = pIntent.getIntExtra("KoProductId", -1);
            // -1 is the default for a missing extra, so only zero or positive values are taken;
            // KoProductId 0 is applied, and a missing extra leaves pid unchanged.
            if (pid > -1) {
                LOG.d("get Intent extra : KoProductId " + pid);
                CalviLioConfig.argsFromKO.pid = pid;
                hasKOIntent = true;
            }

            int loginType = pIntent.getIntExtra("KoLoginType", -1);
            if (loginType > -1) {
                LOG.d("get Intent extra : KoLoginType " + loginType);
                CalviLioConfig.argsFromKO.accountType = loginType;
                hasKOIntent = true;
            }

            String channel = pIntent.getStringExtra("KoChannel");
            // Unlike the package names below, an empty channel string is still applied; only a
            // missing extra is skipped.
            if (channel != null) {
                LOG.d("get Intent extra : KoChannel " + channel);
                CalviLioConfig.argsFromKO.koChannel = channel;
                hasKOIntent = true;
            }

            String packageName = pIntent.getStringExtra(KEY_PLUGIN_HOST_PACKAGENAME);
            if (!TextUtils.isEmpty(packageName)) {
                LOG.d("get Intent extra : packageName " + packageName);
                CalviLioConfig.argsFromKO.pluginHostPkgName = packageName;
                hasKOIntent = true;
            }
            String pluginPackageName = pIntent.getStringExtra(KEY_PLUGIN_PACKAGENAME);
            if (!TextUtils.isEmpty(pluginPackageName)) {
                LOG.d("get Intent extra : pluginPackageName " + pluginPackageName);
                CalviLioConfig.argsFromKO.pluginPkgName = pluginPackageName;
                hasKOIntent = true;
            }
        }
    }

}
