/*
 * Holds the request path names, parameter key names and four fixed host sets for the platform's
 * HTTP services. At run time it picks a host and a protocol version string. getHost first reads a
 * local configuration map from VSBuildConfig. When that map is null, it uses Config's debug flag
 * to choose a host set: 2, 3, 1, or any other value for the release set. getVersion turns a
 * numeric version ID into one of the Version strings.
 */
package com.calvilio.http;

import cn.elreza.ko.misc.VSBuildConfig;

import java.util.Map;

import org.android.util.common.Config;

public class Api {

	/**
	 * Endpoint paths are meant to be joined to a host from getHost; the HUAWEI_* entries begin
	 * with '/' and the others do not.
	 */
	public static final String BattleOver = "battle_over.do";
	public static final String ChangeUserInfo = "changeuserinfo.do";
	public static final String ClientCheckOrder = "clientCheckOrder.do";
	public static final String Exchange = "exchange.do";
	public static final String FastUBind = "fastubind.do";
	public static final String GetBattleDetail = "getbattledetail.do";
	public static final String GetBattleFields = "getBattleFields.do";
	public static final String GetDistList = "getDistList.do";
	public static final String GetKeyStatus = "getKeyStatus.do";
	public static final String GetMutiUserDetail = "getlobbyuserinfo.do";
	public static final String GetProductInfo = "getProductInfo.do";
	public static final String GetUserInfo = "getuserinfo.do";
	public static final String HUAWEI_PROCEED_PAY = "/third/huawei/aep/proceedPay.do";
	public static final String HUAWEI_QUERY_PAYMENT = "/third/huawei/aep/queryPayment.do";
	public static final String HUAWEI_RESEND_CODE = "/third/huawei/aep/resendCode.do";
	public static final String KeyPay = "keyPay.do";
	public static final String Login = "login.do";
	public static final String Regit = "regit.do";
	public static final String Spend = "spend.do";
	public static final String SubmitOrder = "submitOrder.do";
	public static final String THIRD_PARTY_ACCOUNT_BIND = "third_oauth_bind.do";
	public static final String UBIND_BAIDU = "baidubind.do";
	public static final String UBind = "ubind.do";
	public static final String ULogin = "ulogin.do";
	public static final String getMyPacket = "getMyPacket.do";

	/**
	 * Strings returned by getVersion.
	 */
	public static class Version
	{
		public static final String WC3 = "wc3";

		public static final String WC4 = "wc4";
	}
	
	/**
	 * Release host set, used when no local config exists and the debug flag is not 1, 2 or 3.
	 */
	public static class Host
	{
		/**
		 * 用户相关接口
		 */
		public static final String user = "http://user.platform.example";

		/**
		 * 游戏相关接口
		 */
		public static final String open = "http://open.platform.example";

		/**
		 * 充值相关接口
		 */
		public static final String pay = "https://pay.platform.example";

		/**
		 * 活动/配置接口
		 */
		public static final String product = "http://product.platform.example";
	}

	/**
	 * 开发版请求地址
	 */
	public static class Host_Debug
	{
		/**
		 * Used by getHost when no local config exists and the debug flag is 1.
		 */
		public static final String user = "http://testuser.platform.example";

		public static final String open = "http://testopen.platform.example";

		public static final String pay = "http://testpay.platform.example";

		public static final String product = "http://testproduct.platform.example";
	}
	/**
	 * 内部测试版请求地址
	 */
	public static class Host_Debug_inner
	{
		/**
		 * Used by getHost when no local config exists and the debug flag is 2.
		 */
		public static final String user = "http://testuser2.platform.example";

		public static final String open = "http://testopen2.platform.example";

		public static final String pay = "http://testpay2.platform.example";

		public static final String product = "http://testproduct2.platform.example";
	}
	/**
	 * 内部测试版请求地址
	 */
	public static class Host_Debug_inner2
	{
		/**
		 * Used by getHost when no local config exists and the debug flag is 3, despite sharing its
		 * Javadoc with the set above.
		 */
		public static final String user = "http://testuser3.platform.example";

		public static final String open = "http://testopen3.platform.example";

		public static final String pay = "http://testpay3.platform.example";

		public static final String product = "http://testproduct3.platform.example";
	}
	
	/**
	 * getHost checks these IDs by range rather than one by one, so they must stay consecutive from
	 * HOSTID_USER to HOSTID_PRODUCT.
	 */
	public static final int HOSTID_USER = 1;

	public static final int HOSTID_OPEN = 2;

	public static final int HOSTID_PAY = 3;

	public static final int HOSTID_PRODUCT = 4;

	/**
	 * Only VERSION_4 gets its own string in getVersion; VERSION_3 and every other value fall
	 * through to WC3.
	 */
	public static final int VERSION_3 = 3;

	public static final int VERSION_4 = 4;
	
	/**
	 * 获取对应服务接口,服务地址采用功能分流,分别对应不同的HOST, 详见com.calvilio.http.Host*的IP或
	 * 者域名. 其中本地配置对应的Key如下: <p/>
	 * 用户等相关接口: "user"<br/>
	 * 游戏相关接口: "open"<br/>
	 * 充值相关接口: "pay"<br/>
	 * 活动/配置接口: "product" <br/>
	 *
	 * @return 对应功能的host
	 */
	public static String getHost(int hostID)
	{
		// Any hostID outside 1..4, e.g. 0 or 5, throws before any configuration is read.
		if (hostID < HOSTID_USER || hostID > HOSTID_PRODUCT)
		{
			throw new RuntimeException("Unknown Host! hostID is out of host range");
		}

		// A non-null local config map overrides both the debug flag and every built-in host set.
		Map<String, String> localConfig = VSBuildConfig.getLocalConfig();
		String host = "";
		if (localConfig != null)
		{
			switch (hostID)
			{
				case HOSTID_USER :
					// Map.get returns null for a missing key, so a local config without "user"
					// makes getHost return null instead of a built-in host.
					host = localConfig.get("user");
					break;
				case HOSTID_OPEN :
					host = localConfig.get("open");
					break;
				case HOSTID_PAY :
					host = localConfig.get("pay");
					break;
				case HOSTID_PRODUCT :
					host = localConfig.get("product");
					break;
			}
		}
		else
		{
			// The flag is tested in the order 2, then 3, then 1; any other value, e.g. 0, reaches
			// the release set.
			if (Config.getDebugFLag() == 2)
			{// 内部测试版(2)
				switch (hostID)
				{
					case HOSTID_USER :
						host = Host_Debug_inner.user;
						break;

					case HOSTID_OPEN :
						host = Host_Debug_inner.open;
						break;

					case HOSTID_PAY :
						host = Host_Debug_inner.pay;
						break;

					case HOSTID_PRODUCT :
						host = Host_Debug_inner.product;
						break;
				}

			}else
			if (Config.getDebugFLag() == 3)
			{// 内部测试版(3)
				switch (hostID)
				{
					case HOSTID_USER :
						host = Host_Debug_inner2.user;
						break;

					case HOSTID_OPEN :
						host = Host_Debug_inner2.open;
						break;

					case HOSTID_PAY :
						host = Host_Debug_inner2.pay;
						break;

					case HOSTID_PRODUCT :
						host = Host_Debug_inner2.product;
						break;
				}
				
			}else
			
			if (Config.getDebugFLag() == 1)
				{// 公网测试版(1)
					switch (hostID)
					{
						case HOSTID_USER :
							host = Host_Debug.user;
							break;
	
						case HOSTID_OPEN :
							host = Host_Debug.open;
							break;
	
						case HOSTID_PAY :
							host = Host_Debug.pay;
							break;
	
						case HOSTID_PRODUCT :
							host = Host_Debug.product;
							break;
					}
				}
				else
				{// 正式版
					switch (hostID)
					{
						case HOSTID_USER :
							host = Host.user;
							break;
	
						case HOSTID_OPEN :
							host = Host.open;
							break;
	
						case HOSTID_PAY :
							host = Host.pay;
							break;
	
						case HOSTID_PRODUCT :
							host = Host.product;
							break;
					}
				}
		}

		// Either a value from the local config, possibly null, or a built-in host; no path
		// separator is appended.
		return host;
	}

	public static String getVersion(int versionID)
	{
		String version;
		// For example, 4 gives WC4, while 3, 0 or -1 go through the default branch and give WC3.
		switch (versionID)
		{
			case VERSION_4 :
				version = Version.WC4;
				break;
			default :
				version = Version.WC3;
				break;
		}

		return version;
	}

	/**
	 * Map keys are case-sensitive, so pairs such as userID/userid, deviceID/deviceid and
	 * gameID/gameid are separate parameters; use the spelling the endpoint expects.
	 */
	public static class Args
	{
		public static final String channel = "channel";

		public static final String imei = "imei";

		public static final String imsi = "imsi";

		public static final String deviceID = "deviceID";

		public static final String country = "country";

		public static final String userID = "userID";

		public static final String userid = "userid";

		public static final String token = "token";

		public static final String versionID = "versionID";

		public static final String keyCode = "keyCode";

		public static final String currency = "currency";

		public static final String OPEN_ID = "openid";

		public static final String version = "version";

		public static final String orderID = "orderID";

		public static final String gameid = "gameid";

		public static final String amount = "amount";

		public static final String scorea = "scorea";

		public static final String scoreb = "scoreb";

		public static final String scorec = "scorec";

		public static final String roomid = "roomid";

		public static final String sign = "sign";

		public static final String deviceid = "deviceid";

		public static final String mac = "mac";

		public static final String wxid = "wxid";

		public static final String ACCESS_TOKEN = "accesstoken";

		public static final String productID = "productID";

		public static final String data = "data";

		public static final String BIND_TYPE = "bindtype";

		public static final String NICKNAME = "nickname";

		public static final String HEADIMGURL = "headimgurl";

		public static final String APP_ID = "appid";

		public static final String ext1 = "ext1";

		public static final String ext2 = "ext2";

		public static final String ext3 = "ext3";

		public static final String ext4 = "ext4";

		public static final String ext5 = "ext5";

		public static final String ext6 = "ext6";

		public static final String ext7 = "ext7";

		public static final String ext8 = "ext8";

		public static final String ext9 = "ext9";

		public static final String gameID = "gameID";

		public static final String ext0 = "ext0";

		public static final String pid = "pid";

		public static final String escape = "escape";

		public static final String userids = "userids";

		public static final String roundid = "roundid";

		public static final String gender = "gender";

		public static final String versionGame = "versionGame";

		public static final String headimg = "headimg";

		/**
		 * These spellings match ChargeOrder's needSpend and keepBalance fields.
		 */
		public static final String needSpend = "needSpend";
		public static final String KEEPBALANCE = "keepBalance";
		
		public static final String validCode = "validCode";

		public static final String packageName = "packageName";

		public static final String versionName = "versionName";

		public static final String versionCode = "versionCode";

		/**
		 * baidukey and baiduaccess send the plain keys "key" and "access", which do not start with
		 * baidu.
		 */
		public static final String baidukey = "key";

		public static final String baiduaccess = "access";

		public static final String baiduid = "baiduid";

		public static final String baidutoken = "baidutoken";

		public static final String payType = "payType";
		
		/**
		 * These match the names of ChargeOrder's open* fields.
		 */
		public static final String openNotifyURL = "openNotifyURL";

		public static final String openOrderID = "openOrderID";

		public static final String openExtend = "openExtend";
		
		//第三方拓展字段
		public static final String extent_1 = "extent_1";
		public static final String extent_2 = "extent_2";
		public static final String extent_3 = "extent_3";
		public static final String extent_4 = "extent_4";
	}

}
