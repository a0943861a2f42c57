package app.rpc.client;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Connection to the exam server: its address and credentials, and execute, which sends one call
 * as "GET {protocol}://{host}:{port}/[{urlPath}/]datasnap/rest/TServerMethods1/{Method}/{in}/..."
 * and writes the reply {"result":[value]} into the request's direction-4 argument.
 * Several tasks share one channel at once, so execute keeps everything of a call in locals.
 */
public class RpcChannel {

    /**
     * Used for a stored timeout of 0 or less (stored 0 means "none"): the screens' 15 s timers
     * cancel tasks whose blocked socket reads cannot be interrupted, so every call must end.
     */
    static final int DEFAULT_TIMEOUT_MS = 10000;

    /**
     * These start as empty strings rather than null, so execute's length checks leave the headers
     * out for a guest.
     */
    private volatile String username = "";
    private volatile String password = "";
    private volatile String sessionId = "";
    /**
     * Stays -1 until set from storage or from a reply's dssessionexpires item.
     */
    private volatile long expiresIn = -1;
    private volatile String host = "";
    /**
     * A port of 0 or less is left out of the URL, so the protocol's default port is used.
     */
    private volatile int port;
    private volatile String protocol = "http";
    private volatile String urlPath = "";
    private volatile int communicationTimeout;
    private volatile int connectionTimeout;

    public RpcRequest createRequest() {
        return new RpcRequest(this);
    }

    /**
     * Sends the request and fills its result argument in place, with the setter of its type code.
     * Failures: "Connection refused ..." (no connection, I/O error or unreadable reply),
     * "Unauthorized" (HTTP 401), "Connection timed out", or the server's own error text.
     */
    public void execute(RpcRequest request) throws ApiException {
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder(getBaseUrl());
            url.append(request.getRpcName().replace('.', '/'));
            RpcArgument result = null;
            List<RpcArgument> arguments = request.getArguments();
            // Inputs are appended in list order, so the argument order is the path order. Only the
            // first direction-4 argument receives the result.
            if (arguments != null) {
                for (RpcArgument argument : arguments) {
                    if (argument.getDirection() == 1) {
                        // URLEncoder encodes for forms and turns a space into "+", which is
                        // literal in a path; the replace turns "a b" into "a%20b". A "/" inside an
                        // input is encoded as "%2F", so it stays one segment.
                        url.append('/').append(URLEncoder.encode(readInput(argument), "UTF-8").replace("+", "%20"));
                    } else if (argument.getDirection() == 4 && result == null) {
                        result = argument;
                    }
                }
            }

            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            HttpMethod method = request.getHttpMethod();
            // A request without an HTTP method is sent as GET.
            connection.setRequestMethod(method == null ? "GET" : method.name());
            // Example: a stored value of 0 gives 10000 ms, and a stored 5000 stays 5000 ms.
            connection.setConnectTimeout(connectionTimeout > 0 ? connectionTimeout : DEFAULT_TIMEOUT_MS);
            connection.setReadTimeout(communicationTimeout > 0 ? communicationTimeout : DEFAULT_TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            // Read once into a local, so the test and the header use the same value even if
            // another thread changes the field in between.
            String user = username;
            if (user != null && user.length() > 0) {
                String pass = password == null ? "" : password;
                // The Basic scheme is Base64 of "user:pass" in UTF-8. NO_WRAP keeps line breaks
                // out of the header value.
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString((user + ":" + pass).getBytes("UTF-8"), Base64.NO_WRAP));
            }
            String session = sessionId;
            if (session != null && session.length() > 0) {
                connection.setRequestProperty("Pragma", "dssession=" + session);
            }

            // getResponseCode sends the request and waits for the status. Connection failures and
            // timeouts surface here as IOException.
            int status = connection.getResponseCode();
            // 401 is tested before the body is read, so a server error text never replaces
            // "Unauthorized".
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new ApiException("Unauthorized");
            }
            // Session items are taken from every reply except 401, including error replies, before
            // the body is parsed.
            rememberSession(connection.getHeaderField("Pragma"));
            // For status 400 and above the body is on the error stream; getInputStream would throw
            // there instead.
            String body = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());

            JSONObject reply;
            try {
                reply = new JSONObject(body);
            } catch (JSONException e) {
                throw new ApiException("Connection refused: unreadable reply, HTTP " + status);
            }
            // An "error" key wins over the status, so the server's own text reaches the caller
            // even with HTTP 500, and a 200 reply that carries "error" also fails.
            if (reply.has("error")) {
                throw new ApiException(reply.optString("error", ""));
            }
            // A readable reply without "error" but with a status other than 200, for example 404
            // with "{}", still fails.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ApiException("Connection refused: HTTP " + status);
            }
            if (result != null) {
                writeResult(result, reply.optJSONArray("result"));
            }
        } catch (SocketTimeoutException e) {
            throw new ApiException("Connection timed out");
        } catch (IOException e) {
            // String.valueOf turns a null message into "null", so the contains tests below never
            // throw.
            String detail = String.valueOf(e.getMessage());
            // Timeouts that arrive as other IOExceptions are reported with the same text, so
            // callers test one message.
            if (detail.contains("timed out") || detail.contains("ETIMEDOUT")) {
                throw new ApiException("Connection timed out");
            }
            throw new ApiException("Connection refused: " + e.getClass().getSimpleName() + ": " + detail);
        } finally {
            // Runs on every path, success or failure, and releases the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** "{protocol}://{host}:{port}/" plus "{urlPath}/" when set, plus "datasnap/rest/". */
    private String getBaseUrl() {
        StringBuilder base = new StringBuilder();
        base.append(protocol).append("://").append(host);
        if (port > 0) {
            base.append(':').append(port);
        }
        base.append('/');
        // Strips leading and trailing slashes, so "/exam/" becomes "exam" and "///" becomes "",
        // which adds no empty segment.
        String path = urlPath == null ? "" : urlPath.replaceAll("^/+|/+$", "");
        if (path.length() > 0) {
            base.append(path).append('/');
        }
        return base.append("datasnap/rest/").toString();
    }

    /** An input as its path text, read with the getter of its type code. */
    private static String readInput(RpcArgument argument) throws ApiException {
        DbxValue value = argument.getValue();
        // Only four type codes can be sent. Any other input fails the whole call before a
        // connection is opened.
        switch (argument.getDbxType()) {
            case 26:
                String text = value.getText();
                // A null text is sent as an empty segment, which leaves two adjacent slashes in
                // the path.
                return text == null ? "" : text;
            case 4:
                return value.getBoolean() ? "true" : "false";
            case 5:
                return String.valueOf(value.getSmallInt());
            case 6:
                return String.valueOf(value.getInteger());
            default:
                throw new ApiException("Unsupported DBX type " + argument.getDbxType());
        }
    }

    /** Writes result[0] with the setter matching the argument's type code. */
    private static void writeResult(RpcArgument argument, JSONArray values) throws ApiException {
        // A missing or empty "result" array is a failure even with HTTP 200.
        if (values == null || values.length() == 0) {
            throw new ApiException("Connection refused: reply without result");
        }
        DbxValue value = argument.getValue();
        try {
            switch (argument.getDbxType()) {
                case 26:
                    // A JSON null is stored as an empty string.
                    value.setText(values.isNull(0) ? "" : values.getString(0));
                    break;
                case 4:
                    // org.json's getBoolean also accepts the strings "true" and "false", and
                    // getInt truncates 3.7 to 3. Any other value raises JSONException.
                    value.setBoolean(values.getBoolean(0));
                    break;
                case 5:
                    value.setSmallInt(values.getInt(0));
                    break;
                case 6:
                    value.setInteger(values.getInt(0));
                    break;
                default:
                    throw new ApiException("Unsupported DBX type " + argument.getDbxType());
            }
        } catch (JSONException e) {
            // Reported with the "refused" text, so callers handle it as they handle a connection
            // failure.
            throw new ApiException("Connection refused: unreadable result");
        }
    }

    /** Keeps a DataSnap-style "Pragma: dssession=ID,dssessionexpires=MS" of a reply, when sent. */
    private void rememberSession(String pragma) {
        if (pragma == null) {
            return;
        }
        // Example: "dssession=ABC, dssessionexpires=1200000" sets sessionId to "ABC" and expiresIn
        // to 1200000; other items are ignored.
        for (String part : pragma.split(",")) {
            String item = part.trim();
            if (item.startsWith("dssession=")) {
                // Written to the shared field, so every later call, from any thread, sends the new
                // id.
                sessionId = item.substring("dssession=".length());
            } else if (item.startsWith("dssessionexpires=")) {
                try {
                    expiresIn = Long.parseLong(item.substring("dssessionexpires=".length()));
                } catch (NumberFormatException ignored) {
                    // an unreadable expiry keeps the previous one
                }
            }
        }
    }

    /**
     * A null stream gives "", which then fails JSON parsing and is reported as an unreadable
     * reply.
     */
    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            // Closed in finally, so the stream is released even when a read throws.
            in.close();
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    /** Read timeout in ms as stored; 0 means none is set and execute uses DEFAULT_TIMEOUT_MS. */
    public int getCommunicationTimeout() {
        return communicationTimeout;
    }

    public void setCommunicationTimeout(int communicationTimeout) {
        this.communicationTimeout = communicationTimeout;
    }

    /** Connect timeout in ms as stored; 0 means none is set and execute uses DEFAULT_TIMEOUT_MS. */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
}
