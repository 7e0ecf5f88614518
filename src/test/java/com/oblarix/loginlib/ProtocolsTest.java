/*
 * Sends logout, register, init-parameter and captcha protocols to a local server and records which
 * callback each listener hears and on which looper. The tests show successes reported on
 * AsynchronousHandler's user thread and failures on the main looper. Failed requests are retried
 * one second apart on the main looper's clock: the tests move that clock with advance, while
 * settle only runs tasks already due. Unreachable counts attempts against a dead port, and Leaving
 * removes itself in the middle of a dispatch.
 */
package com.oblarix.loginlib;

import static com.oblarix.TestSupport.*;
import static org.junit.Assert.*;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblarix.loginlib.Protocols.InitParaProtocol;
import com.oblarix.loginlib.Protocols.LogoutProtocol;
import com.oblarix.loginlib.Protocols.ProtocolBase;
import com.oblarix.loginlib.Protocols.RegistProtocol;
import com.oblarix.loginlib.Protocols.VerifyCodeProtocol;
import com.oblarix.loginlib.utils.AsynchronousHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Protocols as a caller sends them, with their retries and cancelling.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolsTest {

    private final Queue<String> yHeard = new ConcurrentLinkedQueue<String>();

    /**
     * Successes and failures are tagged with where(), cache results carry the cached reply's
     * message, and both fresh callbacks record "other", so an unexpected fresh report shows up in
     * the assertions.
     */
    private static ProtocolBase.ProtocolCallBack recorder(final Queue<String> heard) {
        return new ProtocolBase.ProtocolCallBack() {
            public void queryServerDataSucceed(ProtocolBase p) { heard.add("succeed on " + where()); }
            public void queryServerDataFailed(ProtocolBase p, int err) { heard.add("failed " + err + " on " + where()); }
            public void cacheSucceed(ProtocolBase p) { heard.add("cache " + p.queryResult().getMsg()); }
            public void freshServerDataSucceed(ProtocolBase p) { heard.add("other"); }
            public void cacheFailed(ProtocolBase p, int err) { heard.add("no cache " + err); }
            public void freshServerDataFailed(ProtocolBase p, int err) { heard.add("other"); }
        };
    }

    private static String where() {
        // Names the main looper "main", AsynchronousHandler's user-thread looper "user", and any
        // other thread by its name.
        Looper looper = Looper.myLooper();
        return looper == Looper.getMainLooper() ? "main"
                : looper == AsynchronousHandler.handlerUserThread().getLooper() ? "user" : Thread.currentThread().getName();
    }

    /**
     * A logout sent to a port nobody listens on; counts the requests begun and the failures heard.
     */
    private static class Unreachable extends LogoutProtocol {
        /**
         * Atomic, so the test thread sees counts updated by whatever thread the protocol calls
         * beginRequest and requestFailed on.
         */
        final AtomicInteger yBegun = new AtomicInteger();
        final AtomicInteger yFailed = new AtomicInteger();
        final String yUrl;

        Unreachable() throws Exception {
            // The port is closed as soon as it is read, so every attempt to reach yUrl is refused.
            try (ServerSocket dead = new ServerSocket(0)) {
                yUrl = "http://127.0.0.1:" + dead.getLocalPort() + "/oauth/logout";
            }
        }

        @Override
        protected String url() { return yUrl; }

        @Override
        public void beginRequest(int id) { yBegun.incrementAndGet(); }

        @Override
        public void requestFailed(int id, int err) {
            super.requestFailed(id, err);
            yFailed.incrementAndGet(); // after the retry is posted
        }
    }

    /**
     * Leaves the protocol as soon as it hears of a success.
     */
    private class Leaving implements ProtocolBase.ProtocolCallBack {
        /**
         * Removes itself from inside the dispatch; both instances still recording "left" shows
         * that the other listener is still told.
         */
        public void queryServerDataSucceed(ProtocolBase p) { p.dequeueListener(this); yHeard.add("left"); }
        public void queryServerDataFailed(ProtocolBase p, int err) { }
        public void cacheSucceed(ProtocolBase p) { }
        public void freshServerDataSucceed(ProtocolBase p) { }
        public void cacheFailed(ProtocolBase p, int err) { }
        public void freshServerDataFailed(ProtocolBase p, int err) { }
    }

    @Before
    public void setUp() throws Exception {
        freshState();
    }

    /**
     * Runs what is due on the main looper until the condition holds, without moving its clock.
     */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // A ten-second limit keeps a condition that never holds from hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs only main-looper tasks already due, so delayed retries wait until a test calls
            // advance.
            idle();
            // The sleep gives request threads time to finish between checks.
            Thread.sleep(10);
        }
    }

    private static JSONObject session() throws Exception {
        // A guest code exchanged at the token endpoint gives data holding access_token and
        // open_id.
        String code = JSON.parseObject(post("guest", "{}")).getJSONObject("data").getString("code");
        return JSON.parseObject(post("token", "{\"code\":\"" + code + "\"}")).getJSONObject("data");
    }

    private static <P extends ProtocolBase> P send(P protocol, Queue<String> heard) {
        protocol.enqueueListener(recorder(heard));
        protocol.queryData(false);
        return protocol;
    }

    private static LogoutProtocol logout(JSONObject session) {
        LogoutProtocol logout = new LogoutProtocol();
        logout.setAccessToken(session.getString("access_token"));
        logout.setOpenId(session.getString("open_id"));
        return logout;
    }

    @Test
    public void logoutEndsTheSessionAndARefusalIsReportedOnMainWithoutRetry() throws Exception {
        JSONObject session = session();
        LogoutProtocol logout = send(logout(session), yHeard);
        settle(() -> !yHeard.isEmpty());
        // The server's success reaches the listener on the user thread.
        assertEquals("[succeed on user]", yHeard.toString());
        // Posting the same session to the token endpoint now gets 401, so the logout really ended
        // it.
        assertEquals(401, JSON.parseObject(post("token", session.toJSONString())).getIntValue("msg_code"));

        yHeard.clear();
        // A second logout of the ended session is refused and reported on main once settled; the
        // clock never moves, so nothing waited on a retry delay.
        logout.queryData(false);
        settle(() -> !yHeard.isEmpty());
        assertEquals("[failed -1 on main]", yHeard.toString());
    }

    @Test
    public void queryServerDataReportsTheCachedReplyBeforeTheServers() throws Exception {
        LogoutProtocol logout = logout(session());
        logout.enqueueListener(recorder(yHeard));
        // The first call has nothing cached, so "no cache -1" comes before the server's success.
        logout.queryServerData();
        settle(() -> yHeard.size() == 2);
        assertEquals("[no cache -1, succeed on user]", yHeard.toString());

        yHeard.clear();
        logout.queryServerData();
        settle(() -> yHeard.size() == 2);
        // The second call first reports the reply cached from the earlier success and then the
        // server's refusal of the ended session.
        assertEquals("[cache 注销成功, failed -1 on main]", yHeard.toString());
    }

    @Test
    public void listenersMayLeaveWhileTheyAreTold() throws Exception {
        LogoutProtocol logout = logout(session());
        logout.enqueueListener(new Leaving());
        logout.enqueueListener(new Leaving());
        logout.queryData(false);
        settle(() -> yHeard.size() == 2);
        assertEquals("[left, left]", yHeard.toString());
    }

    @Test
    public void aRegistReplyForAnotherRequestLeavesTheCode() throws Exception {
        String mobile = "13700000018";
        // Has the server issue an SMS code, which server().smsCode then reads for the register
        // request.
        post("send", "{\"mobile\":\"" + mobile + "\"}");
        RegistProtocol regist = new RegistProtocol();
        regist.setPhoneNumber(mobile);
        regist.setSMSCode(server().smsCode(mobile));
        send(regist, yHeard);
        settle(() -> !yHeard.isEmpty());
        String code = regist.registCode();
        assertNotNull(code);
        // A reply under id -5, which is not the id this request was sent with, must leave the
        // stored code as it was.
        regist.requestSucceed(-5, "{\"msg_code\":200,\"data\":{\"code\":\"other\"}}".getBytes());
        assertEquals(code, regist.registCode());
    }

    @Test
    public void initParaReplyIsASuccess() throws Exception {
        send(new InitParaProtocol(), yHeard);
        settle(() -> !yHeard.isEmpty());
        assertEquals("[succeed on user]", yHeard.toString());
    }

    @Test
    public void aFailedRequestIsSentThreeTimesASecondApartThenReportedOnMain() throws Exception {
        Unreachable logout = send(new Unreachable(), yHeard);
        settle(() -> logout.yFailed.get() == 1);
        // At 999 ms no retry is due; the sleep gives a retry that started too early time to show
        // up in yBegun.
        advance(999);
        Thread.sleep(300);
        assertEquals(1, logout.yBegun.get());
        // The one remaining millisecond brings the retry due at 1000 ms; its failure is counted
        // but nothing is reported yet.
        advance(1);
        settle(() -> logout.yFailed.get() == 2);
        assertTrue(yHeard.isEmpty());
        // The third attempt, at 2000 ms, fails and only then is -1 reported on main.
        advance(1000);
        settle(() -> !yHeard.isEmpty());
        assertEquals("[failed -1 on main]", yHeard.toString());

        // Five more seconds bring no fourth attempt: three sends in all.
        advance(5000);
        Thread.sleep(300);
        assertEquals(3, logout.yBegun.get());
    }

    @Test
    public void cancelSilencesASentRequest() throws Exception {
        // Cancelled right after sending, before any reply can arrive.
        send(logout(session()), yHeard).cancel();
        // a later request on the same connection shows when the first would have been answered
        Queue<String> later = new ConcurrentLinkedQueue<String>();
        // A second logout on the same connection; once it is answered, the first would have been
        // answered too.
        send(logout(session()), later);
        waitFor(() -> !later.isEmpty());
        Thread.sleep(300);
        // Advancing runs any delayed main-looper posts that the cancelled request might have left.
        advance(3000);
        assertTrue(yHeard.isEmpty());
    }

    @Test
    public void cancelWhileARetryWaitsSilencesIt() throws Exception {
        Unreachable logout = send(new Unreachable(), yHeard);
        settle(() -> logout.yFailed.get() == 1);
        logout.cancel();
        // Thirty steps of 100 ms cover the 1000 ms retry delay several times over, with sleeps so
        // posted work can run; only the first attempt is begun and nothing is heard.
        for (int i = 0; i < 30; i++) {
            advance(100);
            Thread.sleep(20);
        }
        assertEquals("[]", yHeard.toString());
        assertEquals(1, logout.yBegun.get());
    }

    @Test
    public void verifyCodeImageIsASuccess() throws Exception {
        VerifyCodeProtocol verify = send(new VerifyCodeProtocol(), yHeard);
        settle(() -> !yHeard.isEmpty());
        assertEquals("[succeed on user]", yHeard.toString());
        // These are the first bytes of the PNG signature, so the image bytes are the server's PNG.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        assertArrayEquals(png, Arrays.copyOf(verify.imgArray(), 4));
    }
}
