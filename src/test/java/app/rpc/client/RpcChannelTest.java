/*
 * Tests that run ExamServiceClient calls over the channel from ApiConfig against the server
 * provided by AppTestBase. They check a successful register and status call, and that each kind of
 * failure ends in an ApiException whose message contains a given phrase: bad credentials, a closed
 * port, a slow reply, or a session replaced by a later login.
 */
package app.rpc.client;

import com.tellevex.tasdigh.AppTestBase;

import org.junit.Test;

import java.net.ServerSocket;

import app.ApiConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Calls through ExamServiceClient and the app's channel against the stand-in, and the channel's error words. */
public class RpcChannelTest extends AppTestBase {

    @Test
    public void callsGoOverHttpAndFillTheirResultInPlace() throws Exception {
        RpcChannel channel = ApiConfig.getChannel();
        channel.setUsername("reza");
        channel.setPassword("pw 1");
        ExamServiceClient client = new ExamServiceClient(channel);
        assertTrue(client.registerUser("", "pw 1", "رضا", "", "", 2, ""));
        // The status reply is split on "|", and its fifth field is expected to be "1" right after
        // registration.
        assertEquals("1", client.getUserStatus(true).split("\\|")[4]);
        assertTrue(client.getGeneratedAzmoon() > 0);
    }

    @Test
    public void wrongCredentialsGiveUnauthorized() throws Exception {
        RpcChannel channel = ApiConfig.getChannel();
        channel.setUsername("ghost");
        channel.setPassword("x");
        assertFailure("Unauthorized", channel);
    }

    @Test
    public void aClosedPortGivesRefused() throws Exception {
        RpcChannel channel = ApiConfig.getChannel();
        // Port 0 asks for any free port. The socket closes at the end of the block, so nothing
        // listens there when the channel connects.
        try (ServerSocket free = new ServerSocket(0)) {
            channel.setPort(free.getLocalPort());
        }
        assertFailure("refused", channel);
    }

    @Test
    public void aSlowReplyGivesTimedOut() throws Exception {
        RpcChannel channel = ApiConfig.getChannel();
        // The 200 ms timeout is far below the 3000 ms server delay, so the call must fail with a
        // timeout.
        channel.setCommunicationTimeout(200);
        server.setResponseDelayMs(3000);
        assertFailure("timed out", channel);
    }

    @Test
    public void anErrorReplyPassesItsTextThrough() throws Exception {
        signUp("sara", "pw");
        ExamServiceClient first = new ExamServiceClient(ApiConfig.getChannel());
        // The first login uses the app channel. A second login by the same user on a separate
        // channel follows, and afterwards the app channel's call must fail with "Session has
        // expired".
        first.getLoginToken();
        RpcChannel other = new RpcChannel();
        other.setHost("127.0.0.1");
        other.setPort(server.getPort());
        other.setUsername("sara");
        other.setPassword("pw");
        new ExamServiceClient(other).getLoginToken();
        assertFailure("Session has expired", ApiConfig.getChannel());
    }

    /**
     * Expects getUserStatus to throw ApiException containing the given phrase. The message is
     * passed to assertTrue so a mismatch shows the actual text.
     */
    private static void assertFailure(String words, RpcChannel channel) {
        try {
            new ExamServiceClient(channel).getUserStatus(true);
            fail("no ApiException");
        } catch (ApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(words));
        }
    }
}
