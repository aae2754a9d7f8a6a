/*
 * Holds one charge order's fields and checks that its required fields are filled before the order
 * is used. It converts the order to and from JSON with Gson, and toString returns that same JSON.
 * Only isValid enforces rules: the optional fields below it, excludePayTypes among them, are never
 * checked.
 */
package com.calvilio.currency.sdk.bean;

import android.text.TextUtils;

import cn.elreza.ko.log.Logger;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 充值订单信息
 */
public class ChargeOrder implements Serializable {
    private static final Logger LOG = Logger.getLogger(ChargeOrder.class);
    /**
     * Changing this value makes instances serialized earlier with Java serialization fail to
     * deserialize.
     */
    private static final long serialVersionUID = -2682042358280337070L;

    public static final String EXCLUDE_PAYTYPES_ALL = "all";

    public int gameID;
    public int userID;
    public String token;
    public int payType;
    public int amount;
    public int developerID;
    public String subject;
    public String desciption;
    public String extendJson;

    /**
     * 可选字段
     */
    public String excludePayTypes;// 渠道黑名单
    public String openNotifyURL;
    public String openOrderID;
    public String openExtend;
    public String chargePoint;

    /**
     * The annotation pins the JSON key to the field's exact name, even if the Gson instance uses a
     * field naming policy.
     */
    @SerializedName("extInfo_4")
    public String extInfo_4;

    @SerializedName("extInfo_3")
    public String extInfo_3;

    /**
     * 是否使用余额扣费
     */
    public boolean needSpend = false;
    public boolean keepBalance = false;

    /**
     * 检查充值信息是否正确 注意：excludePayTypes不能进行强制检查
     */
    public boolean isValid() {
        LOG.dd("userID(%d) token(%s) gameID(%d) payType(%d) amount(%d) subject(%s) description(%s) excludePayTypes(%s)", userID, token, gameID, payType, amount, subject, desciption, excludePayTypes);
        // Needs userID, gameID, payType and amount above zero, and token, subject and desciption
        // non-empty; TextUtils.isEmpty treats null and "" alike, so amount 0 or a null subject
        // gives false.
        if (userID > 0 && !TextUtils.isEmpty(token) && gameID > 0 && payType > 0 && payType <= Integer.MAX_VALUE && amount > 0
                && !TextUtils.isEmpty(subject) && !TextUtils.isEmpty(desciption)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return toJson();
    }

    public String toJson() {
        // Default Gson leaves out null fields, so unset optional strings are missing from the
        // output.
        return new Gson().toJson(this);
    }

    public static ChargeOrder fromJson(String json) {
        // Keys missing from json leave fields at 0, null or false, and nothing is checked here, so
        // call isValid before submitting.
        return new Gson().fromJson(json, ChargeOrder.class);
    }
}
