package cn.elreza.game.zommando.data;

import com.calvilio.http.Api;

/**
 * 游戏数据管理.
 */
public class GameManager {
    /**
     * 用户服务器地址.
     */
    public static final String USER_SERVER = Api.getHost(Api.HOSTID_USER);
}
