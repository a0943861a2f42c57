/*
 * Keeps one process-wide RpcChannel, built lazily, and a separate session token that marks whether
 * a user is signed in. getChannel builds the channel from the ten stored settings and returns that
 * same instance until reset drops it. clearSession keeps the channel but blanks its credentials,
 * while reset also discards it so the next getChannel reads storage again. The token and the
 * channel's credentials are set separately, so callers keep them in step.
 */
package app;

import com.tellevex.tasdigh.AppProvider;
import com.tellevex.tasdigh.PrefsHelper;

import app.rpc.client.RpcChannel;

/**
 * The app's one RPC channel and its sign-in state. The channel is built on first use from the
 * stored connection settings (PrefsHelper.loadEncodedCredentials: user, password, session, host,
 * port, protocol, url path, timeouts), so it exists for guests too (empty user name).
 */
public class ApiConfig {

    /**
     * Read and written only inside the synchronized methods, so two threads never build two
     * channels.
     */
    private static RpcChannel channel;

    /** The login token of the signed-in user; null while nobody is signed in. */
    private static volatile String session;

    public static synchronized RpcChannel getChannel() {
        if (channel == null) {
            // The array order is fixed, from index 0 for the user to 9 for the connect timeout. A
            // non-numeric stored number throws NumberFormatException before the assignment, so
            // channel stays null and the next call tries again.
            String[] stored = PrefsHelper.loadEncodedCredentials(AppProvider.getContext());
            RpcChannel built = new RpcChannel();
            built.setUsername(stored[0]);
            built.setPassword(stored[1]);
            built.setSessionId(stored[2]);
            built.setExpiresIn(Long.parseLong(stored[3]));
            built.setHost(stored[4]);
            built.setPort(Integer.parseInt(stored[5]));
            built.setProtocol(stored[6]);
            built.setUrlPath(stored[7]);
            built.setCommunicationTimeout(Integer.parseInt(stored[8]));
            built.setConnectionTimeout(Integer.parseInt(stored[9]));
            channel = built;
        }
        return channel;
    }

    /** Non-null exactly while a user is signed in (PrefsHelper.isSessionMissing tests it). */
    public static String getSession() {
        return session;
    }

    /**
     * Marks the channel's user as signed in, e.g. with the token from getLoginToken. The caller
     * sets the user name and password on getChannel() before the login call.
     */
    public static void setSession(String loginToken) {
        session = loginToken;
    }

    /** Signs out: no session, and the channel goes back to a guest (no user, password or session id). */
    public static synchronized void clearSession() {
        session = null;
        // getChannel may first build the channel from storage; Java locks are reentrant, so this
        // nested synchronized call does not block.
        RpcChannel current = getChannel();
        current.setUsername("");
        current.setPassword("");
        current.setSessionId("");
    }

    /**
     * Forgets the channel and the sign-in, so the next getChannel() reads the stored connection
     * settings again (after they were changed, e.g. by a start-up or a test).
     */
    public static synchronized void reset() {
        session = null;
        channel = null;
    }
}
