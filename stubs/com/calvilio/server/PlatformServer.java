package com.calvilio.server;

import android.os.Environment;

import cn.elreza.ko.misc.VSBuildConfig;
import cn.elreza.ko.util.EncryptUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's platform servers (the user, open, pay and product hosts): a small
 * in-process HTTP server on 127.0.0.1 and a free port, keeping its state in memory. It speaks the
 * client's protocol as KORequest/KORequestWorker send it: path /wc3|wc4/&lt;endpoint&gt;, params
 * from the query and the form or JSON body, a "data" param holding the request's JSON (encrypted
 * with EncryptUtils unless the request turned that off), and replies of the form
 * {"status":0,"code":0,"message":..,"data":..} (status 1 with a code on failure), encrypted with
 * EncryptUtils and URL-encoded (plain JSON, URL-encoded, where the client reads it plain).
 */
public class PlatformServer {

    public static final int CODE_BAD_ARGS = 12;
    public static final int CODE_NO_SUCH_USER = 13;
    public static final int CODE_AUTH_FAILURE = 15;
    public static final int CODE_TOKEN_EXPIRED = 16;
    public static final int CODE_ALREADY_BOUND = 32;
    public static final int CODE_NO_SUCH_KEY = 40;
    public static final int CODE_KEY_USED = 41;
    public static final int CODE_NOT_ENOUGH = 42;
    public static final int CODE_NO_SUCH_PRODUCT = 43;

    /** The platform's diamonds: a product of the game-0 bag. */
    public static final int DIAMOND_ID = 100;

    /** A request's outcome: thrown by a handler to answer with status 1 and a code. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int pCode, String pMessage) {
            super(pMessage);
            code = pCode;
        }
    }

    interface Endpoint {
        Object handle(Map<String, String> pParams) throws Failure, JSONException;
    }

    /** A user the server knows. */
    public static class User {
        public int id;
        public String token;
        public String nickname;
        public String sex = "1";
        public String headimgurl = "";
        public String lastLoginTime = "";
        public boolean tokenExpired;
    }

    private static PlatformServer mInstance;

    private final HttpServer mServer;
    private final Map<String, Endpoint> mEndpoints = new HashMap<String, Endpoint>();
    private final Map<String, Boolean> mPlainReplies = new HashMap<String, Boolean>();
    private final Map<Integer, User> mUsers = new HashMap<Integer, User>();
    private int mNextUserId = 10001;
    private final Map<String, Integer> mHits = new HashMap<String, Integer>();
    /** "user/game" -> product -> {count, diamondCent}. */
    private final Map<String, Map<Integer, int[]>> mBags = new HashMap<String, Map<Integer, int[]>>();
    /** CD key -> product -> count it gives. */
    private final Map<String, Map<Integer, Integer>> mCDKeys = new HashMap<String, Map<Integer, Integer>>();
    /** Redeemed CD key -> the user who redeemed it. */
    private final Map<String, Integer> mKeyUsers = new LinkedHashMap<String, Integer>();
    /** Finished order -> {game, user, amount}. */
    private final Map<String, int[]> mOrders = new HashMap<String, int[]>();
    /** Product -> price in diamonds. */
    private final Map<Integer, Integer> mPrices = new HashMap<Integer, Integer>();
    /** Third-party ids ("kind:id") and the user each is bound to. */
    private final Map<String, Integer> mBoundIds = new HashMap<String, Integer>();
    /** Battle scores a, b, c of each user. */
    private final Map<Integer, int[]> mScores = new HashMap<Integer, int[]>();

    /**
     * The one server of this process, started on first use.
     */
    public static synchronized PlatformServer getInstance() throws IOException {
        if (mInstance == null) {
            mInstance = new PlatformServer();
        }
        return mInstance;
    }

    private PlatformServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        registerUserEndpoints();
        registerCurrencyEndpoints();
        registerAccountEndpoints();
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    /** The base URL every host of the local settings file points at. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Writes the local settings file that VSBuildConfig reads, pointing every platform host at
     * this server.
     */
    public void writeLocalConfig() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), VSBuildConfig.LOCAL_CONFIG_DIR);
        dir.mkdirs();
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {VSBuildConfig.KEY_USER, VSBuildConfig.KEY_OPEN, VSBuildConfig.KEY_PAY, VSBuildConfig.KEY_PRODUCT}) {
            text.append(key).append('=').append(getUrl()).append('\n');
        }
        OutputStream out = new FileOutputStream(new File(dir, VSBuildConfig.LOCAL_CONFIG_FILE));
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** How many requests reached the endpoint, e.g. "wc3/regit.do". */
    public synchronized int hits(String pPath) {
        Integer count = mHits.get(pPath);
        return count == null ? 0 : count;
    }

    public synchronized User getUser(int pUserId) {
        return mUsers.get(pUserId);
    }

    public synchronized void setBagItem(int pUserId, int pGameId, int pProductId, int pCount, int pDiamondCent) {
        bag(pUserId, pGameId).put(pProductId, new int[] {pCount, pDiamondCent});
    }

    /** A CD key giving, for each pair of the list, a product and its count. */
    public synchronized void addCDKey(String pCode, int... pProductsAndCounts) {
        Map<Integer, Integer> products = new TreeMap<Integer, Integer>();
        for (int i = 0; i + 1 < pProductsAndCounts.length; i += 2) {
            products.put(pProductsAndCounts[i], pProductsAndCounts[i + 1]);
        }
        mCDKeys.put(pCode, products);
    }

    public synchronized void addProduct(int pProductId, int pPriceDiamonds) {
        mPrices.put(pProductId, pPriceDiamonds);
    }

    /** A finished order. */
    public synchronized void addOrder(String pOrderId, int pGameId, int pUserId, int pAmount) {
        mOrders.put(pOrderId, new int[] {pGameId, pUserId, pAmount});
    }

    /** A new user, as a device registering a guest would make it. */
    public synchronized User addUser() {
        User user = new User();
        user.id = mNextUserId++;
        user.token = UUID.randomUUID().toString();
        user.nickname = "guest" + user.id;
        mUsers.put(user.id, user);
        return user;
    }

    public synchronized void setBattleDetail(int pUserId, int pScoreA, int pScoreB, int pScoreC) {
        mScores.put(pUserId, new int[] {pScoreA, pScoreB, pScoreC});
    }

    private void register(String pPath, boolean pPlainReply, Endpoint pEndpoint) {
        mEndpoints.put(pPath, pEndpoint);
        mPlainReplies.put(pPath, pPlainReply);
    }

    private void registerUserEndpoints() {
        register("wc3/regit.do", false, p -> {
            require(p, "mac", "deviceid");
            User user = addUser();
            return new JSONObject().put("userid", String.valueOf(user.id)).put("token", user.token);
        });
        register("wc3/login.do", false, p -> {
            User user = authorize(p);
            user.lastLoginTime = String.valueOf(System.currentTimeMillis());
            return new JSONObject().put("token", user.token);
        });
        register("wc3/getuserinfo.do", false, p -> userJson(authorize(p)));
    }

    private void registerCurrencyEndpoints() {
        register("wc4/keyPay.do", false, p -> {
            User user = authorize(p);
            require(p, "keyCode");
            Map<Integer, Integer> products = mCDKeys.get(p.get("keyCode"));
            if (products == null) {
                throw new Failure(CODE_NO_SUCH_KEY, "no such key");
            }
            if (mKeyUsers.containsKey(p.get("keyCode"))) {
                throw new Failure(CODE_KEY_USED, "key already used");
            }
            Map<Integer, int[]> bag = bag(user.id, intParam(p, "gameID"));
            mKeyUsers.put(p.get("keyCode"), user.id);
            for (Map.Entry<Integer, Integer> e : products.entrySet()) {
                bag.computeIfAbsent(e.getKey(), k -> new int[2])[0] += e.getValue();
            }
            return bagJson(bag);
        });
        register("wc4/getKeyStatus.do", false, p -> {
            User user = authorize(p);
            JSONArray keys = new JSONArray();
            for (Map.Entry<String, Integer> e : mKeyUsers.entrySet()) {
                if (e.getValue() == user.id) {
                    JSONArray products = new JSONArray();
                    for (Map.Entry<Integer, Integer> product : mCDKeys.get(e.getKey()).entrySet()) {
                        products.put(new JSONObject().put("productID", product.getKey()).put("count", product.getValue()));
                    }
                    keys.put(new JSONObject().put("keyCode", e.getKey()).put("products", products));
                }
            }
            return keys;
        });
        register("wc4/getMyPacket.do", false, p -> bagJson(bag(authorize(p).id, intParam(p, "gameID"))));
        register("wc4/spend.do", false, p -> {
            User user = authorize(p);
            require(p, "data");
            Map<Integer, int[]> bag = bag(user.id, intParam(p, "gameID"));
            Map<Integer, Integer> need = new HashMap<Integer, Integer>();
            JSONArray products = new JSONObject(p.get("data")).getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                need.merge(products.getJSONObject(i).getInt("productID"), products.getJSONObject(i).getInt("count"), Integer::sum);
            }
            take(bag, need);
            return bagJson(bag);
        });
        register("wc4/exchange.do", false, p -> {
            User user = authorize(p);
            require(p, "data");
            JSONObject order = new JSONObject(p.get("data"));
            Integer price = mPrices.get(order.getInt("productID"));
            if (price == null) {
                throw new Failure(CODE_NO_SUCH_PRODUCT, "no such product");
            }
            Map<Integer, int[]> bag = bag(user.id, intParam(p, "gameID"));
            take(bag(user.id, 0), Collections.singletonMap(DIAMOND_ID, price * order.getInt("count")));
            bag.computeIfAbsent(order.getInt("productID"), k -> new int[2])[0] += order.getInt("count");
            return bagJson(bag);
        });
        register("wc3/clientCheckOrder.do", false, p -> {
            User user = authorize(p);
            require(p, "orderID");
            int[] order = mOrders.get(p.get("orderID"));
            if (order == null || order[0] != intParam(p, "gameID") || order[1] != user.id) {
                return null;
            }
            return new JSONObject().put("orderID", p.get("orderID")).put("gameID", order[0]).put("userID", order[1])
                    .put("amount", order[2]);
        });
        register("wc4/getProductInfo.do", false, p -> {
            User user = authorize(p);
            int productId = intParam(p, "productID");
            int[] entry = bag(user.id, intParam(p, "gameID")).getOrDefault(productId, new int[2]);
            return new JSONObject().put("productID", productId).put("count", entry[0]).put("diamondCent", entry[1]);
        });
    }

    private Map<Integer, int[]> bag(int pUserId, int pGameId) {
        return mBags.computeIfAbsent(pUserId + "/" + pGameId, k -> new TreeMap<Integer, int[]>());
    }

    /** Takes the counts out of the bag, or fails leaving it as it was when it holds too few. */
    private static void take(Map<Integer, int[]> pBag, Map<Integer, Integer> pNeed) throws Failure {
        for (Map.Entry<Integer, Integer> e : pNeed.entrySet()) {
            if (!pBag.containsKey(e.getKey()) || pBag.get(e.getKey())[0] < e.getValue()) {
                throw new Failure(CODE_NOT_ENOUGH, "not enough of " + e.getKey());
            }
        }
        for (Map.Entry<Integer, Integer> e : pNeed.entrySet()) {
            pBag.get(e.getKey())[0] -= e.getValue();
        }
    }

    private static JSONObject bagJson(Map<Integer, int[]> pBag) throws JSONException {
        JSONArray products = new JSONArray();
        for (Map.Entry<Integer, int[]> e : pBag.entrySet()) {
            products.put(new JSONObject().put("productID", e.getKey()).put("count", e.getValue()[0]).put("diamondCent", e.getValue()[1]));
        }
        return new JSONObject().put("products", products);
    }

    private static int intParam(Map<String, String> pParams, String pKey) throws Failure {
        require(pParams, pKey);
        try {
            return Integer.parseInt(pParams.get(pKey));
        } catch (NumberFormatException e) {
            throw new Failure(CODE_BAD_ARGS, "bad " + pKey);
        }
    }

    private void registerAccountEndpoints() {
        register("wc3/fastubind.do", false, p -> bind(p, "wx:", "wxid"));
        register("wc3/third_oauth_bind.do", false, p -> bind(p, "3rd" + p.get("bindtype") + ":", "openid"));
        register("wc3/baidubind.do", false, p -> bind(p, "baidu:", "baiduid"));
        register("wc3/changeuserinfo.do", true, p -> {
            User user = authorize(p);
            require(p, "nickname");
            user.nickname = p.get("nickname");
            return null;
        });
        register("wc3/getlobbyuserinfo.do", false, p -> {
            authorize(p);
            JSONArray list = new JSONArray();
            for (int id : ids(p, "userids")) {
                User user = mUsers.get(id);
                if (user != null) {
                    list.put(new JSONObject().put("userID", user.id).put("userName", user.nickname)
                            .put("avatar", user.headimgurl).put("lastLoginTime", user.lastLoginTime));
                }
            }
            return list;
        });
        register("wc3/getbattledetail.do", false, p -> {
            authorize(p);
            JSONArray list = new JSONArray();
            for (int id : ids(p, "userids")) {
                int[] scores = mScores.get(id);
                if (scores != null) {
                    list.put(new JSONObject().put("userid", id).put("scorea", scores[0]).put("scoreb", scores[1]).put("scorec", scores[2]));
                }
            }
            return list;
        });
    }

    /**
     * Binds the third-party id to the user the params' userid names (the device's guest) and
     * answers with that account; an id bound to another user is refused.
     */
    private JSONObject bind(Map<String, String> pParams, String pKind, String pIdKey) throws Failure, JSONException {
        require(pParams, pIdKey);
        User user = mUsers.get(ids(pParams, "userid")[0]);
        if (user == null) {
            throw new Failure(CODE_NO_SUCH_USER, "no such user");
        }
        Integer owner = mBoundIds.get(pKind + pParams.get(pIdKey));
        if (owner != null && owner != user.id) {
            throw new Failure(CODE_ALREADY_BOUND, "already bound");
        }
        mBoundIds.put(pKind + pParams.get(pIdKey), user.id);
        return new JSONObject().put("token", user.token).put("openID", pParams.get(pIdKey)).put("userid", String.valueOf(user.id));
    }

    /** The comma-separated user ids of the param. */
    private static int[] ids(Map<String, String> pParams, String pKey) throws Failure {
        require(pParams, pKey);
        String[] parts = pParams.get(pKey).split(",");
        int[] ids = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                ids[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            throw new Failure(CODE_BAD_ARGS, "bad " + pKey);
        }
        return ids;
    }

    private static void require(Map<String, String> pParams, String... pKeys) throws Failure {
        for (String key : pKeys) {
            if (pParams.get(key) == null || pParams.get(key).isEmpty()) {
                throw new Failure(CODE_BAD_ARGS, "missing " + key);
            }
        }
    }

    /** The user the params' userid (or userID) and token name, or the failure that refuses them. */
    private User authorize(Map<String, String> pParams) throws Failure {
        pParams.putIfAbsent("userid", pParams.get("userID"));
        require(pParams, "userid", "token");
        User user;
        try {
            user = mUsers.get(Integer.parseInt(pParams.get("userid")));
        } catch (NumberFormatException e) {
            throw new Failure(CODE_BAD_ARGS, "bad userid");
        }
        if (user == null) {
            throw new Failure(CODE_NO_SUCH_USER, "no such user");
        }
        if (!user.token.equals(pParams.get("token"))) {
            throw new Failure(CODE_AUTH_FAILURE, "auth failure");
        }
        if (user.tokenExpired) {
            throw new Failure(CODE_TOKEN_EXPIRED, "token expired");
        }
        return user;
    }

    private static JSONObject userJson(User pUser) throws JSONException {
        return new JSONObject().put("userid", pUser.id).put("nickname", pUser.nickname).put("sex", pUser.sex)
                .put("headimgurl", pUser.headimgurl).put("lastlogintime", pUser.lastLoginTime).put("token", pUser.token);
    }

    private void serve(HttpExchange pExchange) throws IOException {
        String path = pExchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String reply;
        boolean plain;
        synchronized (this) {
            mHits.put(path, hits(path) + 1);
            Endpoint endpoint = mEndpoints.get(path);
            if (endpoint == null) {
                pExchange.sendResponseHeaders(404, -1);
                pExchange.close();
                return;
            }
            plain = mPlainReplies.get(path);
            JSONObject json = new JSONObject();
            try {
                Object data = endpoint.handle(readParams(pExchange));
                json.put("status", 0).put("code", 0).put("message", "ok").put("data", data == null ? "" : data);
            } catch (Failure f) {
                putFailure(json, f.code, f.getMessage());
            } catch (JSONException e) {
                putFailure(json, CODE_BAD_ARGS, e.getMessage());
            }
            reply = json.toString();
        }
        try {
            reply = URLEncoder.encode(plain ? reply : EncryptUtils.encrypt(reply), "UTF-8");
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        pExchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = pExchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void putFailure(JSONObject pJson, int pCode, String pMessage) {
        try {
            pJson.put("status", 1).put("code", pCode).put("message", pMessage).put("data", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The query's and the body's params; the fields of a "data" JSON (decrypted where it is
     * encrypted) and of a JSON body become params too.
     */
    private static Map<String, String> readParams(HttpExchange pExchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(pExchange.getRequestURI().getRawQuery(), params);
        String body = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = pExchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            mergeJson(body, params);
        } else {
            parseForm(body, params);
        }
        String data = params.get("data");
        if (data != null && !mergeJson(data, params)) {
            try {
                mergeJson(EncryptUtils.decrypt(data), params);
            } catch (Exception e) {
                // not an encrypted JSON: the data param stays as it came
            }
        }
        return params;
    }

    private static boolean mergeJson(String pJson, Map<String, String> pParams) {
        try {
            JSONObject json = new JSONObject(pJson);
            pParams.remove("data");
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                pParams.put(key, json.optString(key));
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static void parseForm(String pForm, Map<String, String> pParams) throws IOException {
        if (pForm == null || pForm.isEmpty()) {
            return;
        }
        for (String pair : pForm.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                pParams.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
