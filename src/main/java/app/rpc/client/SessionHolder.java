/*
 * Keeps the RpcChannel passed in at construction and returns it through getSession.
 */
package app.rpc.client;

public class SessionHolder {
    private RpcChannel session;

    public SessionHolder(RpcChannel session) {
        this.session = session;
    }

    public RpcChannel getSession() {
        return this.session;
    }
}
