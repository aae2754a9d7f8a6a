/*
 * Tests CalviLioUserCenter's login and user queries against the PlatformServer that AppTestCase
 * starts. await hands a fresh Result to a call and idles the main looper until a code is set, with
 * 0 meaning success, so every call must answer one way or the other. Without a contract from the
 * launch intent, login logs the device guest in. With an encrypted contract it logs in that user,
 * and it passes on the server's auth failure code once the token is refused. Query tests check
 * that ids the server lacks are dropped and the rest keep their request order.
 */
package com.calvilio.user.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.elreza.ko.util.EncryptUtils;

import com.calvilio.http.CalviLioCallback;
import com.calvilio.server.PlatformServer;
import com.calvilio.user.sdk.bean.CalviLioBattleDetail;
import com.calvilio.user.sdk.bean.CalviLioUser;
import com.calvilio.user.sdk.bean.KoCpContract;
import com.elvano.zom3d.AppTestCase;
import com.elvano.zom3d.UnityPlayerActivity;
import com.google.gson.Gson;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CalviLioUserCenterTest extends AppTestCase {

    /**
     * Success sets code to 0 so that one non-null check covers both paths; data stays null on
     * failure.
     */
    static class Result<T> extends CalviLioCallback<T> {
        Integer code;
        T data;

        @Override
        public void onSuccess(String pRawJson, T pData) {
            data = pData;
            code = 0;
        }

        @Override
        public void onFail(int pCode, String pMessage) {
            code = pCode;
        }
    }

    private static <T> Result<T> await(Consumer<Result<T>> pCall) throws InterruptedException {
        Result<T> result = new Result<T>();
        pCall.accept(result);
        idleUntil(() -> result.code != null);
        return result;
    }

    private final CalviLioUserCenter center = CalviLioUserCenter.getInstance();

    @Test
    public void loginWithoutContractUserLogsTheGuestIn() throws Exception {
        // The guest's name and token must match the server's record for the returned id.
        CalviLioUser user = this.<CalviLioUser>await(r -> center.login(activity, 200756, r)).data;
        assertEquals(server.getUser(user.userID).nickname, user.userName);
        assertEquals(server.getUser(user.userID).token, user.token);
    }

    @Test
    public void loginFetchesTheContractUserAndFailsWithTheServersCodeOnARefusedToken() throws Exception {
        KoCpContract saved = CalviLioConfig.argsFromKO;
        PlatformServer.User known = server.addUser();
        KoCpContract contract = new KoCpContract();
        contract.userID = known.id;
        contract.userToken = known.token;
        contract.accountType = CalviLioUserCenter.LOGIN_TYPE_BAIDU_APPSEARCH;
        try {
            // The contract travels as Gson JSON encrypted with EncryptUtils, in the extra that the
            // launch reads.
            Intent intent = new Intent().putExtra(CalviLioConfig.CONTRACT_JSON_FROM_KO, EncryptUtils.encrypt(new Gson().toJson(contract)));
            UnityPlayerActivity launched = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
            Result<CalviLioUser> result = await(r -> center.login(launched, 200756, r));
            assertEquals(0, (int) result.code);
            assertEquals(known.id, result.data.userID);
            assertEquals(known.nickname, result.data.userName);
            // Changing the token on the server's record makes the second login's token check fail.
            known.token = "refused";
            assertEquals(PlatformServer.CODE_AUTH_FAILURE, (int) this.<CalviLioUser>await(r -> center.login(launched, 200756, r)).code);
        } finally {
            CalviLioConfig.argsFromKO = saved;
        }
    }

    @Test
    public void queryUserDetailsGivesTheUsersTheServerKnows() throws Exception {
        int me = loginGuest();
        PlatformServer.User other = server.addUser();
        // Id 1 is not known to the server here, so only two of the three ids come back.
        List<CalviLioUser> users = this.<List<CalviLioUser>>await(r -> center.queryUserDetails(activity, 200756, new Integer[] {me, 1, other.id}, r)).data;
        assertEquals(2, users.size());
        assertEquals(server.getUser(me).nickname, users.get(0).userName);
        assertEquals(other.id, users.get(1).userID);
        assertEquals(other.nickname, users.get(1).userName);
    }

    @Test
    public void queryUserBattleDetailsGivesTheScoresTheServerHolds() throws Exception {
        int me = loginGuest();
        // setBattleDetail's three numbers come back as scoreA to scoreC; id 1 has no detail and is
        // left out.
        server.setBattleDetail(me, 3, 5, 8);
        List<CalviLioBattleDetail> details = this.<List<CalviLioBattleDetail>>await(r -> center.queryUserBattleDetails(activity, 200756, new Integer[] {1, me}, r)).data;
        assertEquals(1, details.size());
        CalviLioBattleDetail detail = details.get(0);
        assertEquals(me + " 3 5 8", detail.userID + " " + detail.scoreA + " " + detail.scoreB + " " + detail.scoreC);
    }
}
