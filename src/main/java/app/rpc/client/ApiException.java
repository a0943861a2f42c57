/*
 * Wraps every RPC and value-check failure in one checked type whose message is never null, so
 * substring tests on it cannot throw.
 */
package app.rpc.client;

/**
 * Checked failure of an RPC call or of a value check. Callers match getMessage() by substring
 * ("refused", "Unauthorized", "expired", "timed out"), so the message is never null.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message == null ? "" : message);
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        return message == null ? "" : message;
    }
}
