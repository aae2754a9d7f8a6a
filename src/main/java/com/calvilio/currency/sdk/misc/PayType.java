package com.calvilio.currency.sdk.misc;

/**
 * Integer codes sent as the order payType. Code 0 fails ChargeOrder.isValid, which requires
 * payType > 0.
 */
public class PayType {
    /**
     * {中心支付方式} 中心支付
     */
    public static final int PAY_TYPE_CALVILIO = 0;

    /**
     * {中心支付方式} 支付宝
     */
    public static final int PAY_TYPE_ALI = 1;

    /**
     * {中心支付方式} 支付宝网页
     */
    public static final int PAY_TYPE_ALI_WEB = 2;

    /**
     * {中心支付方式} 支付宝二维码
     */
    public static final int PAY_TYPE_ALI_SCAN = 3;

    /**
     * {中心支付方式} 百度支付助手
     */
    public static final int PAY_TYPE_BAIDU_ASSIST = 4;

    /**
     * {中心支付方式} 百度支付助手网络游戏
     */
    public static final int PAY_TYPE_BAIDU_NET_GAME = 5;

    /**
     * {中心支付方式} 百度支付助手单机游戏
     */
    public static final int PAY_TYPE_BAIDU_SINGAL_GAME = 6;

    /**
     * {中心支付方式} 天翼支付
     */
    public static final int PAY_TYPE_TIANYI = 7;

    /**
     * {中心支付方式} 微信支付
     */
    public static final int PAY_TYPE_WEIXIN = 8;

    /**
     * {中心支付方式} 微信二维码支付
     */
    public static final int PAY_TYPE_WEIXIN_SCAN = 9;

    /**
     * {中心支付方式} 多盟支付
     */
    public static final int PAY_TYPE_DOMY = 10;

    /**
     * {中心支付方式} 腾讯MIDAS支付
     */
    public static final int PAY_TYPE_TENCENT_MIDAS = 11;

    /**
     * {中心支付方式} 电信天翼支付
     */
    public static final int PAY_TYPE_TIANYI_ZONE = 12;

    /**
     * {中心支付方式} 炫彩支付
     */
    public static final int PAY_TYPE_XUANCAI = 13;

    /**
     * {中心支付方式} 乐视支付
     */
    public static final int PAY_TYPE_LETV = 14;

    /**
     * Numbering is not contiguous: 15 and 17 are not defined in this class.
     */
    public static final int PAY_TYPE_SHAFA = 16;

    /**
     * {中心支付方式} 创维支付
     */
    public static final int PAY_TYPE_SKYWORTH = 18;

    /**
     * {中心支付方式} 阿里TV支付
     */
    public static final int PAY_TYPE_ALITV = 19;

    /**
     * {中心支付方式} 联通支付
     */
    public static final int PAY_TYPE_CUCC_TV = 20;

    /**
     * {中心支付方式} 中国移动咪咕支付
     */
    public static final int PAY_TYPE_CMCC_MIGU = 21;

    /**
     * {中心支付方式} 超级付支付宝支付
     */
    public static final int PAY_TYPE_SURFO_ALI = 22;

    /**
     * {中心支付方式} 超级付微信支付
     */
    public static final int PAY_TYPE_SURFO_WEIXIN = 23;

    /**
     * {中心支付方式} 最大
     */
    public static final int PAY_TYPE_MAX = Integer.MAX_VALUE;
}
