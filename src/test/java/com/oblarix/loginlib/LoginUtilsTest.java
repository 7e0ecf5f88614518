/*
 * Drives LoginUtils's password and one-time-code logins against a local login server and checks
 * what its callbacks hear. Each test seeds the server, calls login, waits until yHeard has an
 * entry, then either compares the exact text or checks the reported token pair against the
 * server's token endpoint. freshState runs before the recorder is added, so each test sees only
 * its own results.
 */
package com.oblarix.loginlib;

import static com.oblarix.TestSupport.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblarix.loginlib.network.ServerUrlConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * LoginUtils against the stand-in login server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

    /**
     * A concurrent queue lets the test thread read entries that callback code adds, whichever
     * thread that code runs on.
     */
    private final Queue<String> yHeard = new ConcurrentLinkedQueue<String>();
    private final LoginUtils yUtils = new LoginUtils();

    /**
     * Flattens each callback into one space-separated string so tests can compare the queue's
     * toString; a null errorText prints as "null", as in "failed -1 null".
     */
    private static LoginUtils.LoginCallback recorder(final Queue<String> heard) {
        return new LoginUtils.LoginCallback() {
            @Override
            public void loginSuceed(String accessToken, String openId) {
                heard.add("ok " + accessToken + " " + openId);
            }

            @Override
            public void loginFailed(int code, String errorText) {
                heard.add("failed " + code + " " + errorText);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        // Resets shared state before registering, so the recorder starts each test with an empty
        // queue.
        freshState();
        yUtils.addCallback(recorder(yHeard));
    }

    // the mobile of the user the server holds for the reported pair; fails when it is no session
    private String mobileOfReportedPair() throws Exception {
        // Peeks without removing; the split relies on neither token containing a space, giving the
        // access token at index 1 and the open id at index 2.
        String[] heard = yHeard.peek().split(" ");
        assertEquals("ok", heard[0]);
        JSONObject reply = JSON.parseObject(post("token",
                "{\"access_token\":\"" + heard[1] + "\",\"open_id\":\"" + heard[2] + "\"}"));
        // A 200 means the server still holds the reported pair as a live session.
        assertEquals(200, reply.getIntValue("msg_code"));
        return reply.getJSONObject("data").getString("mobile");
    }

    @Test
    public void passwordLoginReportsTheUsersSession() throws Exception {
        seedUser("13900000001", "pw1");
        yUtils.login("13900000001", "pw1", "");
        waitFor(() -> !yHeard.isEmpty());
        assertEquals("13900000001", mobileOfReportedPair());
    }

    @Test
    public void oneTimeCodeLoginReportsTheSessionAndARemovedCallbackHearsNothing() throws Exception {
        Queue<String> removed = new ConcurrentLinkedQueue<String>();
        LoginUtils.LoginCallback gone = recorder(removed);
        yUtils.addCallback(gone);
        yUtils.removeCallback(gone);
        // The guest endpoint hands out a one-time code that login(code) exchanges for a session.
        String code = JSON.parseObject(post("guest", "{}")).getJSONObject("data").getString("code");

        yUtils.login(code);
        waitFor(() -> !yHeard.isEmpty());
        // A guest session has no mobile, so a null here confirms the session came from the code
        // and not from a seeded user.
        assertNull(mobileOfReportedPair());
        // Added and then removed before the login, so any entry here would mean the removal did
        // not take.
        assertTrue(removed.isEmpty());
    }

    @Test
    public void wrongPasswordReachesLoginFailedWithTheServersMessage() throws Exception {
        seedUser("13900000002", "pw2");
        yUtils.login("13900000002", "wrong", "");
        waitFor(() -> !yHeard.isEmpty());
        // Exactly one entry: code 401 with the server's own message text.
        assertEquals("[failed 401 密码错误]", yHeard.toString());
    }

    // a request that fails after a refusal carries only its error, not the old refusal's text
    @Test
    public void aFailedRequestAfterARefusalIsNotReportedAsTheRefusal() throws Exception {
        seedUser("13900000003", "pw3");
        yUtils.login("13900000003", "wrong", "");
        waitFor(() -> !yHeard.isEmpty());
        // Cleared so the next assertion sees only the second login's outcome.
        yHeard.clear();

        String url = ServerUrlConst.KURL_LOGIN;
        // Binds a free port and closes it at once, so the URL points at a port with nothing
        // listening and the connection is refused.
        try (ServerSocket dead = new ServerSocket(0)) {
            ServerUrlConst.KURL_LOGIN = "http://127.0.0.1:" + dead.getLocalPort() + "/oauth/login";
        }
        try {
            yUtils.login("13900000003", "pw3", "");
            waitFor(() -> !yHeard.isEmpty());
        } finally {
            // KURL_LOGIN is a shared static, so it is restored in finally even when the wait times
            // out.
            ServerUrlConst.KURL_LOGIN = url;
        }
        // Code -1 with null text shows that the earlier 401 refusal's message did not carry over.
        assertEquals("[failed -1 null]", yHeard.toString());
    }
}
