/*
 * STAND-IN, not part of the app. A small in-memory replacement for the app's backend, the
 * DataSnap-style server whose 36 methods app.rpc.client.ExamServiceClient calls as
 * TServerMethods1.*, and for the news feed that DashboardActivity's LastNewsTask reads. The real
 * server cannot be had here. JDK only (com.sun.net.httpserver); wire protocol and reply formats
 * as in the project's server notes (server.md):
 *
 *   GET /[urlPath/]datasnap/rest/TServerMethods1/{Method}/{in1}/{in2}/...   (UTF-8, %-encoded)
 *   Authorization: Basic base64(user:password)    (absent for guests)
 *   200 {"result":[value]}  |  500 {"error":"text"}  |  401 + WWW-Authenticate: Basic realm=...
 *   GET /[...]/lastnews/{anything}  ->  news items joined by "<br>"
 *
 * Content comes from one seed file (stubs/server/seed.txt); users, exams, payments and comments
 * live in memory only, so a restart starts afresh. Start it from /work/main with
 *   java -cp target/test-classes com.tellevex.stub.StandInServer [port]      (default 5685)
 * or from a test with StandInServer.start(0) ... getPort() ... stop().
 */
package com.tellevex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;

public class StandInServer {

    public static final int DEFAULT_PORT = 5685;
    /** System property naming the seed file; otherwise stubs/server/seed.txt is searched for. */
    public static final String SEED_PROPERTY = "standin.seed";

    private static final String PREFIX = "/datasnap/rest/TServerMethods1/";
    private static final String REALM = "TServerMethods1";
    private static final long SESSION_EXPIRES_MS = 20L * 60 * 1000;
    /** An exam left running this long past its duration is finished with its temp answers. */
    private static final long GRACE_MS = 60L * 1000;
    private static final int MAX_SESSIONS = 10000;

    /** Inputs (S string, B Boolean, I Integer/SmallInt) ':' output, per method. */
    private static final Map<String, String> SIGNATURES = new HashMap<String, String>();
    /** Methods that need no valid user: they answer whatever the credentials. */
    private static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList(
            "GetDataInfo", "GetCategories", "GetSignByCat", "GetBookExamples", "GetQuestionByCat",
            "GetPlans", "SubmitComment", "GetActionStatus", "VersionCheck", "UserNameExists",
            "PhoneNoExists", "EmailExists", "RegisterUserV3", "AutoRegister"));

    static {
        String[] sig = {
                "UserNameExists", "S:B", "PhoneNoExists", "S:B", "EmailExists", "S:B",
                "VersionCheck", "S:B", "IsReferred", ":B", "GetSignByCat", "I:S",
                "GetActionStatus", "S:S", "GetQuestionByCat", "I:S", "GetBookExamples", ":S",
                "GetVipReports", ":S", "Waskicked2", "S:B", "GetLoginToken", ":S",
                "UpdateUser", "SSSSSBB:B", "GetCategories", ":S", "GetPlans", ":S",
                "BazaarPaymentRequest", "S:S", "IranappsPaymentRequest", "S:S",
                "CharkhonehPaymentRequest", "S:S", "MyketPaymentRequest", "S:S",
                "CancelPayment", "S:B", "SetPaymentRefID", "SS:B", "GetUserExamDates", ":S",
                "GetDataInfo", ":S", "GetUserStatus", "B:S", "GenerateNewAzmoon", ":I",
                "GetExamFData", "I:S", "SetTempAns", "SII:B", "GetTempAns", ":S",
                "ExamSubmitGR", "IS:S", "SubmitComment", "S:B", "GetExamFDataByIndex", "I:S",
                "GetExamReport1", "I:S", "GetExamReport", "I:S", "ActiveUser", "S:B",
                "AutoRegister", "SI:S", "RegisterUserV3", "SSSSSIS:B"};
        for (int i = 0; i < sig.length; i += 2) {
            SIGNATURES.put(sig[i], sig[i + 1]);
        }
    }

    // ---- records -------------------------------------------------------------------------

    static final class Question {
        int id, cat, imageId, correct;
        boolean free;
        String text;
        String[] options;
    }

    static final class Book {
        int id;
        boolean free;
        String question, answer;
    }

    static final class Sign {
        int id, type;
        String imageKey, title;
    }

    static final class Plan {
        String title;
        int price, discount, prize, days, exams;
    }

    static final class News {
        String date, title, link, summary;
    }

    static final class User {
        String name, password, first = "", last = "", phone = "", email = "", referrer = "";
        String uniqueId = "", loginToken = "", pendingCode = "", pendingTarget = "";
        String payStatus = "0";
        int store, credit, gift;
        boolean active = true;
        long created, vipUntil;
        final List<Exam> exams = new ArrayList<Exam>();
        final List<Exam> finished = new ArrayList<Exam>();
    }

    static final class Exam {
        int id, duration, cqNo, consumed;
        String user, temp = "", dateText;
        boolean vip, done;
        long start, finishedAt;
        List<Question> questions;
        int[] answers;
    }

    static final class Payment {
        String payload, user, refId = "", state = "pending", store;
        Plan plan;
        int giftRial;
    }

    static final class Comment {
        String text, user;
        long time;
    }

    static final class Session {
        String user, token;
    }

    static final class RpcError extends Exception {
        private static final long serialVersionUID = 1L;

        RpcError(String message) {
            super(message);
        }
    }

    // ---- state ---------------------------------------------------------------------------

    private final Map<String, String> settings = new HashMap<String, String>();
    private final Map<String, String> actions = new HashMap<String, String>();
    private final List<String> categories = new ArrayList<String>();
    private final List<Question> questions = new ArrayList<Question>();
    private final List<Book> books = new ArrayList<Book>();
    private final List<Sign> signs = new ArrayList<Sign>();
    private final List<Plan> plans = new ArrayList<Plan>();
    private final List<News> news = new ArrayList<News>();
    private final long contentChanged;

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<Integer, Exam> exams = new HashMap<Integer, Exam>();
    private final Map<String, Payment> payments = new LinkedHashMap<String, Payment>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private int nextExamId = 1, nextPaymentId = 1001, nextAutoUser = 1;

    private final Random random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile int responseDelayMs;
    private final Map<String, UnaryOperator<String>> nextReplyEdits = new HashMap<String, UnaryOperator<String>>();

    // ---- life cycle ----------------------------------------------------------------------

    /** Binds 127.0.0.1:port (0 = any free port) with the default seed; call start() next. */
    public StandInServer(int port) throws IOException {
        this(port, findSeed());
    }

    public StandInServer(int port, Path seed) throws IOException {
        loadSeed(seed);
        contentChanged = System.currentTimeMillis() / 1000 * 1000;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Creates and starts a server on 127.0.0.1:port; port 0 picks a free one. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port).start();
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: every reply waits this long first (to provoke client time-outs). */
    public void setResponseDelayMs(int ms) {
        responseDelayMs = ms;
    }

    /** Test hook: the next reply of this string method goes through edit first; a null refuses the call. */
    public synchronized void editNextReply(String method, UnaryOperator<String> edit) {
        nextReplyEdits.put(method, edit);
    }

    /** Test hook: the activation code last "sent" to the user (RegisterUserV3, UpdateUser), or "" if none. */
    public synchronized String getPendingActivationCode(String userName) {
        User u = users.get(userName);
        return u == null ? "" : u.pendingCode;
    }

    /** Test hook: the state of a payment ("pending", "cancelled", "paid"), or "" if none. */
    public synchronized String getPaymentState(String payload) {
        Payment p = payments.get(payload);
        return p == null ? "" : p.state;
    }

    /** Test hook: the texts of the comments received (SubmitComment), oldest first. */
    public synchronized List<String> getCommentTexts() {
        List<String> texts = new ArrayList<String>();
        for (Comment c : comments) {
            texts.add(c.text);
        }
        return texts;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort()
                + "/datasnap/rest/TServerMethods1/ (news: /lastnews/), seed " + findSeed());
        Thread.currentThread().join();
    }

    // ---- seed ----------------------------------------------------------------------------

    static Path findSeed() {
        String property = System.getProperty(SEED_PROPERTY);
        if (property != null && !property.isEmpty()) {
            return Paths.get(property);
        }
        Path relative = Paths.get("stubs", "server", "seed.txt");
        if (Files.isRegularFile(relative)) {
            return relative;
        }
        try {
            URI location = StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI();
            for (Path dir = Paths.get(location).toAbsolutePath(); dir != null; dir = dir.getParent()) {
                Path candidate = dir.resolve(relative);
                if (Files.isRegularFile(candidate)) {
                    return candidate;
                }
            }
        } catch (Exception ignored) {
            // fall through to the class path
        }
        return null;
    }

    private void loadSeed(Path seed) throws IOException {
        String text;
        if (seed != null) {
            text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        } else {
            InputStream in = StandInServer.class.getResourceAsStream("/seed.txt");
            if (in == null) {
                throw new IOException("stand-in seed not found: set -D" + SEED_PROPERTY
                        + "=path or run from the project root (stubs/server/seed.txt)");
            }
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
        int lineNo = 0;
        for (String line : text.split("\r?\n")) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            try {
                switch (f[0]) {
                    case "setting":
                        settings.put(f[1], f[2]);
                        break;
                    case "action":
                        actions.put(f[1], f[2]);
                        break;
                    case "category":
                        categories.add(clean(f[1]));
                        break;
                    case "question": {
                        Question q = new Question();
                        q.cat = Integer.parseInt(f[1]);
                        q.id = Integer.parseInt(f[2]);
                        q.free = f[3].equals("free");
                        q.imageId = Integer.parseInt(f[4]);
                        q.correct = Integer.parseInt(f[5]);
                        q.text = clean(f[6]);
                        q.options = new String[] {clean(f[7]), clean(f[8]), clean(f[9]), clean(f[10])};
                        if (q.cat < 1 || q.cat > categories.size() || q.correct < 1 || q.correct > 4) {
                            throw new IllegalArgumentException("category or correct option out of range");
                        }
                        questions.add(q);
                        break;
                    }
                    case "book": {
                        Book b = new Book();
                        b.id = Integer.parseInt(f[1]);
                        b.free = f[2].equals("free");
                        b.question = clean(f[3]);
                        b.answer = clean(f[4]);
                        books.add(b);
                        break;
                    }
                    case "sign": {
                        Sign s = new Sign();
                        s.id = Integer.parseInt(f[1]);
                        s.imageKey = clean(f[2]);
                        s.type = Integer.parseInt(f[3]);
                        s.title = clean(f[4]);
                        signs.add(s);
                        break;
                    }
                    case "plan": {
                        Plan p = new Plan();
                        p.title = clean(f[1]);
                        p.price = Integer.parseInt(f[2]);
                        p.discount = Integer.parseInt(f[3]);
                        p.prize = Integer.parseInt(f[4]);
                        p.days = Integer.parseInt(f[5]);
                        p.exams = Integer.parseInt(f[6]);
                        plans.add(p);
                        break;
                    }
                    case "news": {
                        News n = new News();
                        n.date = f[1];
                        n.title = f[2];
                        n.link = f[3];
                        n.summary = f[4];
                        news.add(n);
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("unknown record " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException("seed line " + lineNo + ": " + e, e);
            }
        }
        // Within a category the free records come first, as the block format needs.
        Collections.sort(questions, (a, b) -> a.cat != b.cat ? a.cat - b.cat : Boolean.compare(!a.free, !b.free));
        Collections.sort(books, (a, b) -> Boolean.compare(!a.free, !b.free));
        Collections.sort(news, (a, b) -> b.date.compareTo(a.date));
    }

    private static String clean(String s) {
        for (char c : s.toCharArray()) {
            if (c == '|' || c == '/' || c == '_' || c < 0x20) {
                throw new IllegalArgumentException("text holds a delimiter: " + s);
            }
        }
        return s.trim();
    }

    private int setting(String key, int fallback) {
        String v = settings.get(key);
        return v == null ? fallback : Integer.parseInt(v.trim());
    }

    // ---- HTTP ----------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (responseDelayMs > 0) {
                Thread.sleep(responseDelayMs);
            }
            String path = ex.getRequestURI().getRawPath();
            int at = path.indexOf(PREFIX);
            if (at < 0) {
                if (("/" + path + "/").contains("/lastnews/") && "GET".equals(ex.getRequestMethod())) {
                    send(ex, 200, "text/html; charset=UTF-8", newsText());
                } else {
                    send(ex, 404, "application/json", "{\"error\":\"Not found\"}");
                }
                return;
            }
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "application/json", "{\"error\":\"Only GET is supported\"}");
                return;
            }
            String[] parts = path.substring(at + PREFIX.length()).split("/", -1);
            String method = decode(parts[0]);
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            for (int i = 0; i < args.length; i++) {
                args[i] = decode(args[i]);
            }
            String user = null, password = null;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                String decoded = null;
                if (auth.regionMatches(true, 0, "Basic ", 0, 6)) {
                    try {
                        decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                    } catch (IllegalArgumentException ignored) {
                        // malformed: refused below
                    }
                }
                if (decoded == null || decoded.indexOf(':') < 0) {
                    unauthorized(ex);
                    return;
                }
                user = decoded.substring(0, decoded.indexOf(':'));
                password = decoded.substring(decoded.indexOf(':') + 1);
            }
            String sid = null;
            for (String pragma : ex.getRequestHeaders().getOrDefault("Pragma", Collections.<String>emptyList())) {
                for (String item : pragma.split(",")) {
                    if (item.trim().startsWith("dssession=")) {
                        sid = item.trim().substring("dssession=".length());
                    }
                }
            }
            String[] reply;
            synchronized (this) {
                reply = dispatch(method, args, user, password, sid);
            }
            if (reply == null) {
                unauthorized(ex);
                return;
            }
            if (reply[1] != null) {
                ex.getResponseHeaders().set("Pragma", "dssession=" + reply[1] + ",dssessionexpires=" + SESSION_EXPIRES_MS);
            }
            send(ex, Integer.parseInt(reply[2]), "application/json; charset=UTF-8", reply[0]);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=UTF-8", "{\"error\":" + json(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    private static void unauthorized(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
        send(ex, 401, "application/json", "{\"error\":\"Unauthorized\"}");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Percent-decoding of one path segment (UTF-8); '+' stays '+'. */
    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                byte[] b = plain.toString().getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                plain.setLength(0);
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                plain.append(c);
            }
        }
        byte[] b = plain.toString().getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** JSON string literal, ASCII only (everything else as \\uXXXX, e.g. VT as \\u000b). */
    static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c == '\n') {
                b.append("\\n");
            } else if (c == '\t') {
                b.append("\\t");
            } else if (c < 0x20 || c > 0x7e) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    /**
     * Returns {body, session id or null, status}, or null for 401. Runs under the server lock.
     */
    private String[] dispatch(String method, String[] raw, String basicUser, String basicPassword, String sid) {
        String signature = SIGNATURES.get(method);
        if (signature == null) {
            return new String[] {"{\"error\":" + json("Method " + method + " not found") + "}", null, "500"};
        }
        User caller = null;
        if (basicUser != null && !basicUser.isEmpty()) {
            caller = users.get(basicUser);
            if (caller != null && !caller.password.equals(basicPassword)) {
                if (!PUBLIC.contains(method)) {
                    return null;
                }
                caller = null; // public methods answer from their arguments alone
            }
        }
        if (caller == null && !PUBLIC.contains(method)) {
            return null;
        }
        // Sessions: a session issued to this user before a newer login (GetLoginToken) is expired.
        Session session = sid == null ? null : sessions.get(sid);
        String callerName = caller == null ? null : caller.name;
        if (session != null && !eq(session.user, callerName)) {
            session = null;
        }
        if (session != null && caller != null && !eq(session.token, caller.loginToken)) {
            sessions.remove(sid);
            return new String[] {"{\"error\":\"Session has expired\"}", null, "500"};
        }
        if (session == null) {
            if (sessions.size() >= MAX_SESSIONS) {
                sessions.remove(sessions.keySet().iterator().next());
            }
            sid = token();
            session = new Session();
            session.user = callerName;
            session.token = caller == null ? null : caller.loginToken;
            sessions.put(sid, session);
        }
        String inputs = signature.substring(0, signature.indexOf(':'));
        char output = signature.charAt(signature.length() - 1);
        try {
            List<String> list = new ArrayList<String>(Arrays.asList(raw));
            while (list.size() > inputs.length() && list.get(list.size() - 1).isEmpty()) {
                list.remove(list.size() - 1);
            }
            if (list.size() > inputs.length()) {
                throw new RpcError(method + " takes " + inputs.length() + " arguments, got " + list.size());
            }
            while (list.size() < inputs.length()) {
                list.add("");
            }
            Object[] args = new Object[inputs.length()];
            for (int i = 0; i < args.length; i++) {
                String v = list.get(i);
                switch (inputs.charAt(i)) {
                    case 'B':
                        if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) {
                            throw new RpcError("Invalid Boolean argument " + (i + 1) + " of " + method + ": " + v);
                        }
                        args[i] = Boolean.valueOf(v.equalsIgnoreCase("true"));
                        break;
                    case 'I':
                        try {
                            args[i] = Integer.valueOf(v.trim());
                        } catch (NumberFormatException e) {
                            throw new RpcError("Invalid Integer argument " + (i + 1) + " of " + method + ": " + v);
                        }
                        break;
                    default:
                        args[i] = v;
                }
            }
            long now = System.currentTimeMillis();
            if (caller != null) {
                settle(caller, now);
            }
            Object result = call(method, args, caller, basicUser, basicPassword, session, now);
            UnaryOperator<String> edit = nextReplyEdits.remove(method);
            if (edit != null && (result = edit.apply((String) result)) == null) {
                return new String[] {"refused", sid, "503"};
            }
            String value = output == 'S' ? json((String) result) : String.valueOf(result);
            return new String[] {"{\"result\":[" + value + "]}", sid, "200"};
        } catch (RpcError e) {
            return new String[] {"{\"error\":" + json(e.getMessage()) + "}", sid, "500"};
        }
    }

    // ---- the 36 methods ------------------------------------------------------------------

    private Object call(String method, Object[] args, User u, String basicUser, String basicPassword, Session session, long now)
            throws RpcError {
        switch (method) {
            case "UserNameExists":
                return users.containsKey(s(args[0]).trim());
            case "PhoneNoExists":
                return ownerOfPhone(s(args[0]), u) != null;
            case "EmailExists": {
                // A plain lookup, as the server's query: "" matches the other accounts without an
                // e-mail (so the app must not ask about an empty one).
                String email = s(args[0]).trim();
                for (User o : users.values()) {
                    if (o != u && o.email.equalsIgnoreCase(email)) {
                        return true;
                    }
                }
                return false;
            }
            case "VersionCheck":
                return versionAccepted(s(args[0]));
            case "IsReferred":
                return !u.referrer.isEmpty();
            case "GetSignByCat":
                return signsText((Integer) args[0]);
            case "GetActionStatus": {
                String state = actions.get(s(args[0]).trim());
                return state == null ? "0" : state;
            }
            case "GetQuestionByCat":
                return questionsText((Integer) args[0], u != null && isVip(u, now));
            case "GetBookExamples":
                return booksText(u != null && isVip(u, now));
            case "GetVipReports":
                return vipReports(u);
            case "Waskicked2": {
                String last = s(args[0]);
                return !last.isEmpty() && !last.equals(u.loginToken);
            }
            case "GetLoginToken":
                u.loginToken = token();
                session.token = u.loginToken;
                return u.loginToken;
            case "UpdateUser":
                return updateUser(u, s(args[0]).trim(), s(args[1]).trim(), s(args[2]).trim(), s(args[3]).trim(), s(args[4]).trim(),
                        (Boolean) args[5], (Boolean) args[6]);
            case "GetCategories":
                return join(categories, "|");
            case "GetPlans":
                return plansText(u);
            case "BazaarPaymentRequest":
                return paymentRequest(u, s(args[0]), "BAZAAR");
            case "IranappsPaymentRequest":
                return paymentRequest(u, s(args[0]), "IRANAPPS");
            case "CharkhonehPaymentRequest":
                return paymentRequest(u, s(args[0]), "CHARKHONEH");
            case "MyketPaymentRequest":
                return paymentRequest(u, s(args[0]), "MYKET");
            case "CancelPayment": {
                Payment p = payments.get(s(args[0]).trim());
                if (p == null || !p.user.equals(u.name) || !p.state.equals("pending")) {
                    return false;
                }
                p.state = "cancelled";
                return true;
            }
            case "SetPaymentRefID":
                return setPaymentRefId(u, s(args[0]).trim(), s(args[1]).trim(), now);
            case "GetUserExamDates":
                return examDates(u);
            case "GetDataInfo":
                return questions.size() + "|" + books.size() + "|" + signs.size() + "|" + date(now) + "|"
                        + date(contentChanged);
            case "GetUserStatus":
                return userStatus(u, (Boolean) args[0], now);
            case "GenerateNewAzmoon":
                return generateExam(u, now);
            case "GetExamFData": {
                Exam e = ownExam(u, (Integer) args[0]);
                return examContent(e) + "\u000b" + date(e.start) + "\u000b" + e.duration + "\u000b" + date(now)
                        + "\u000b" + e.cqNo;
            }
            case "SetTempAns": {
                Exam e = exams.get(args[1]);
                if (e == null || !e.user.equals(u.name) || e.done || now > e.start + e.duration * 1000L) {
                    return false;
                }
                e.temp = s(args[0]);
                e.cqNo = (Integer) args[2];
                return true;
            }
            case "GetTempAns": {
                Exam e = running(u);
                if (e == null) {
                    return "_0";
                }
                String temp = e.temp;
                if (temp.isEmpty()) {
                    String[] zeros = new String[e.questions.size()];
                    Arrays.fill(zeros, "0");
                    temp = join(Arrays.asList(zeros), "|");
                }
                return temp + "_" + e.cqNo;
            }
            case "ExamSubmitGR": {
                Exam e = ownExam(u, (Integer) args[0]);
                if (!e.done) {
                    finish(u, e, parseAnswers(s(args[1]), e.questions.size()),
                            (int) Math.min((now - e.start) / 1000, e.duration), now);
                }
                return examDates(u);
            }
            case "SubmitComment": {
                String text = s(args[0]);
                if (text.trim().isEmpty()) {
                    return false;
                }
                Comment c = new Comment();
                c.text = text;
                c.user = u == null ? "" : u.name;
                c.time = now;
                comments.add(c);
                return true;
            }
            case "GetExamFDataByIndex": {
                Exam e = finishedAt(u, (Integer) args[0]);
                StringBuilder keys = new StringBuilder(), chosen = new StringBuilder();
                for (int i = 0; i < e.questions.size(); i++) {
                    keys.append(i > 0 ? "|" : "").append(e.questions.get(i).correct);
                    chosen.append(i > 0 ? "|" : "").append(e.answers[i]);
                }
                return examContent(e) + "\u000b" + keys + "_" + chosen + "\u000b" + e.duration + "\u000b" + date(now)
                        + "\u000b" + e.consumed;
            }
            case "GetExamReport1":
                return examReport(u, finishedAt(u, (Integer) args[0]));
            case "GetExamReport": {
                Exam e = exams.get(args[0]);
                if (e == null || !e.user.equals(u.name) || !e.done) {
                    throw new RpcError("Exam " + args[0] + " not found");
                }
                return examReport(u, e);
            }
            case "ActiveUser": {
                String code = s(args[0]).trim();
                if (code.isEmpty() || !code.equals(u.pendingCode)) {
                    return false;
                }
                u.pendingCode = "";
                u.pendingTarget = "";
                u.active = true;
                return true;
            }
            case "AutoRegister":
                return autoRegister(s(args[0]).trim(), (Integer) args[1], now);
            case "RegisterUserV3":
                return registerUser(basicUser, basicPassword, s(args[0]).trim(), s(args[1]), s(args[2]).trim(), s(args[3]).trim(),
                        s(args[4]).trim(), (Integer) args[5], s(args[6]).trim(), now);
            default:
                throw new RpcError("Method " + method + " not found");
        }
    }

    // ---- users and accounts ----------------------------------------------------------------

    private User ownerOfPhone(String phone, User except) {
        phone = phone.trim();
        if (phone.isEmpty()) {
            return null;
        }
        for (User o : users.values()) {
            if (o != except && o.phone.equals(phone)) {
                return o;
            }
        }
        return null;
    }

    private User ownerOfEmail(String email, User except) {
        email = email.trim();
        if (email.isEmpty()) {
            return null;
        }
        for (User o : users.values()) {
            if (o != except && o.email.equalsIgnoreCase(email)) {
                return o;
            }
        }
        return null;
    }

    private boolean versionAccepted(String version) {
        version = version.trim();
        if (version.isEmpty()) {
            return false;
        }
        String[] have = version.split("\\.");
        String[] need = settings.containsKey("minVersion") ? settings.get("minVersion").trim().split("\\.") : new String[0];
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int h = i < have.length ? number(have[i]) : 0;
            int n = i < need.length ? number(need[i]) : 0;
            if (h != n) {
                return h > n;
            }
        }
        return true;
    }

    private static int number(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits.length() > 9 ? digits.substring(0, 9) : digits);
    }

    private boolean updateUser(User u, String referrer, String first, String last, String phone, String email,
                               boolean sendCode, boolean byPhone) {
        if (referrer.isEmpty() && first.isEmpty() && last.isEmpty() && phone.isEmpty() && email.isEmpty()) {
            return true;
        }
        if (ownerOfPhone(phone, u) != null || ownerOfEmail(email, u) != null) {
            return false;
        }
        User ref = null;
        if (!referrer.isEmpty() && !referrer.equals(u.referrer)) {
            ref = users.get(referrer);
            if (!u.referrer.isEmpty() || ref == null || ref == u) {
                return false;
            }
        }
        String target = byPhone ? (phone.isEmpty() ? u.phone : phone) : (email.isEmpty() ? u.email : email);
        if (sendCode && target.isEmpty()) {
            return false;
        }
        if (!first.isEmpty()) u.first = first;
        if (!last.isEmpty()) u.last = last;
        if (!phone.isEmpty()) u.phone = phone;
        if (!email.isEmpty()) u.email = email;
        if (ref != null) {
            u.referrer = ref.name;
            ref.gift += setting("referralReward", 0);
        }
        if (sendCode) {
            // Stand-in for sending an SMS or mail: the code is only stored.
            u.pendingCode = String.valueOf(10000 + random.nextInt(90000));
            u.pendingTarget = target;
        }
        return true;
    }

    private String autoRegister(String uniqueId, int store, long now) {
        if (uniqueId.isEmpty()) {
            return "-1";
        }
        for (User o : users.values()) {
            if (o.uniqueId.equals(uniqueId)) {
                return o.name + "|" + o.password;
            }
        }
        String name;
        do {
            name = "user" + (1000 + nextAutoUser++);
        } while (users.containsKey(name));
        User u = newUser(name, token().substring(0, 10), store, now);
        u.uniqueId = uniqueId;
        return u.name + "|" + u.password;
    }

    private boolean registerUser(String name, String basicPassword, String referrer, String password, String first,
                                 String last, String phone, int store, String email, long now) {
        name = name == null ? "" : name.trim();
        if (password.isEmpty()) {
            password = basicPassword == null ? "" : basicPassword;
        }
        if (name.isEmpty() || password.isEmpty() || users.containsKey(name)
                || ownerOfPhone(phone, null) != null || ownerOfEmail(email, null) != null) {
            return false;
        }
        User ref = referrer.isEmpty() ? null : users.get(referrer);
        if (!referrer.isEmpty() && ref == null) {
            return false;
        }
        User u = newUser(name, password, store, now);
        u.first = first;
        u.last = last;
        u.phone = phone;
        u.email = email;
        if (ref != null) {
            u.referrer = ref.name;
            ref.gift += setting("referralReward", 0);
        }
        if (!phone.isEmpty()) {
            // Stand-in for the activation SMS to the phone given at registration (Register2 then
            // sends UpdateUser without a new code): the code is only stored.
            u.pendingCode = String.valueOf(10000 + random.nextInt(90000));
            u.pendingTarget = phone;
        }
        return true;
    }

    private User newUser(String name, String password, int store, long now) {
        User u = new User();
        u.name = name;
        u.password = password;
        u.store = store;
        u.created = now;
        u.credit = setting("newUserCredit", 1);
        users.put(name, u);
        return u;
    }

    private static boolean isVip(User u, long now) {
        return u.vipUntil > now;
    }

    /** GOLDENBAZAAR (0) and GOLDENMYKET (1) in the app's store list: exams cost no credit. */
    private static boolean golden(User u) {
        return u.store == 0 || u.store == 1;
    }

    private String userStatus(User u, boolean reload, long now) {
        Exam run = running(u);
        boolean vipExam = false;
        for (Exam e : u.finished) {
            vipExam |= e.vip;
        }
        String[] f = {
                isVip(u, now) ? "-1" : "0",
                run == null ? "-1" : String.valueOf(run.id),
                u.active ? "1" : "0",
                text(u.name),
                String.valueOf(u.credit),
                "https://studio.example/?p=8&ref=" + u.name,
                text(u.first),
                text(u.last),
                date(u.vipUntil > 0 ? u.vipUntil : u.created),
                String.valueOf(questions.size()),
                String.valueOf(books.size()),
                String.valueOf(signs.size()),
                text(u.referrer),
                String.valueOf(u.gift),
                text(u.phone),
                text(u.email),
                u.finished.isEmpty() ? "0" : "-1",
                vipExam ? "-1" : "0",
                text(u.pendingTarget),
                u.payStatus,
                date(now),
                date(contentChanged)};
        if (reload) {
            u.payStatus = "0";
        }
        return join(Arrays.asList(f), "|");
    }

    /** A free-text field of a delimited reply: never empty, never a delimiter. */
    private static String text(String s) {
        s = s == null ? "" : s.replaceAll("[|_/:\\t\\n\\u000b]", " ").trim();
        return s.isEmpty() ? "-" : s;
    }

    // ---- content ---------------------------------------------------------------------------

    private String signsText(int cat) {
        List<String> out = new ArrayList<String>();
        for (Sign s : signs) {
            if (cat == 0 || s.type == cat) {
                out.add(s.imageKey + "/" + s.title + "/" + s.id + "/" + s.type);
            }
        }
        return join(out, "|");
    }

    private String questionsText(int cat, boolean vip) {
        List<String> blocks = new ArrayList<String>();
        for (int c = 1; c <= categories.size(); c++) {
            if (cat != 0 && cat != c) {
                continue;
            }
            List<String> block = new ArrayList<String>();
            int total = 0, free = 0;
            for (Question q : questions) {
                if (q.cat != c) {
                    continue;
                }
                total++;
                if (q.free) {
                    free++;
                }
                if (vip || q.free) {
                    block.add(q.text + "/" + join(Arrays.asList(q.options), "/") + "/" + q.correct + "/" + q.imageId
                            + "/" + q.id + "/" + q.cat);
                }
            }
            block.add(0, total + "|" + free);
            blocks.add(join(block, "|"));
        }
        return join(blocks, "_");
    }

    private String booksText(boolean vip) {
        List<String> out = new ArrayList<String>();
        int free = 0;
        for (Book b : books) {
            if (b.free) {
                free++;
            }
            if (vip || b.free) {
                out.add(b.question + "/" + b.answer + "/" + b.id);
            }
        }
        out.add(0, books.size() + "|" + free);
        return join(out, "|");
    }

    private String newsText() {
        List<String> items = new ArrayList<String>();
        synchronized (this) {
            for (int i = 0; i < news.size(); i++) {
                News n = news.get(i);
                items.add(n.title + "|" + n.link + "|" + n.date + "|" + n.summary);
            }
        }
        return join(items, "<br>") + "\n";
    }

    // ---- plans and payments -----------------------------------------------------------------

    /** Price after the plan's discount and prize; the user's gift credit may pay part of it. */
    private static int giftUsable(Plan p, User u) {
        if (u == null) {
            return 0;
        }
        int left = p.price - p.price * p.discount / 100 - p.prize;
        return Math.max(0, Math.min(u.gift * 10, left));
    }

    private String plansText(User u) {
        List<String> out = new ArrayList<String>();
        for (Plan p : plans) {
            out.add(p.title + "/" + p.price + "/" + p.discount + "/" + (p.prize + giftUsable(p, u)));
        }
        return join(out, "|");
    }

    private String paymentRequest(User u, String title, String store) {
        for (Plan p : plans) {
            if (p.title.equals(title.trim())) {
                Payment pay = new Payment();
                pay.payload = String.valueOf(nextPaymentId++);
                pay.user = u.name;
                pay.plan = p;
                pay.store = store;
                pay.giftRial = giftUsable(p, u);
                payments.put(pay.payload, pay);
                return pay.payload;
            }
        }
        return "-1";
    }

    private boolean setPaymentRefId(User u, String payload, String refId, long now) {
        Payment p = payments.get(payload);
        if (p == null || !p.user.equals(u.name) || !p.state.equals("pending")) {
            return false;
        }
        if (refId.isEmpty()) {
            u.payStatus = "2";
            return false;
        }
        for (Payment other : payments.values()) {
            if (other != p && other.refId.equals(refId)) {
                u.payStatus = "3";
                return false;
            }
        }
        p.refId = refId;
        p.state = "paid";
        if (p.plan.days > 0) {
            u.vipUntil = Math.max(now, u.vipUntil) + p.plan.days * 24L * 3600 * 1000;
        }
        u.credit += p.plan.exams;
        u.gift = Math.max(0, u.gift - p.giftRial / 10);
        u.payStatus = "1";
        return true;
    }

    // ---- exams -------------------------------------------------------------------------------

    private Exam running(User u) {
        for (Exam e : u.exams) {
            if (!e.done) {
                return e;
            }
        }
        return null;
    }

    /** Finishes, with its temp answers, an exam left running past its time. */
    private void settle(User u, long now) {
        Exam e = running(u);
        if (e != null && now > e.start + e.duration * 1000L + GRACE_MS) {
            finish(u, e, parseAnswers(e.temp, e.questions.size()), e.duration, now);
        }
    }

    private int generateExam(User u, long now) {
        Exam run = running(u);
        if (run != null) {
            return run.id;
        }
        if (u.credit < 1) {
            return -1;
        }
        boolean vip = isVip(u, now);
        List<List<Question>> byCat = new ArrayList<List<Question>>();
        for (int c = 1; c <= categories.size(); c++) {
            List<Question> group = new ArrayList<Question>();
            for (Question q : questions) {
                if (q.cat == c && (vip || q.free)) {
                    group.add(q);
                }
            }
            Collections.shuffle(group, random);
            byCat.add(group);
        }
        int size = setting("examSize", 30);
        List<Question> picked = new ArrayList<Question>();
        for (int round = 0; picked.size() < size; round++) {
            boolean any = false;
            for (List<Question> group : byCat) {
                if (round < group.size() && picked.size() < size) {
                    picked.add(group.get(round));
                    any = true;
                }
            }
            if (!any) {
                break;
            }
        }
        if (picked.isEmpty()) {
            return -1;
        }
        Collections.sort(picked, (a, b) -> a.cat - b.cat);
        if (!golden(u)) {
            u.credit--;
        }
        Exam e = new Exam();
        e.id = nextExamId++;
        e.user = u.name;
        e.questions = picked;
        e.vip = vip;
        e.start = now;
        e.duration = setting("examDuration", 1800);
        exams.put(e.id, e);
        u.exams.add(e);
        return e.id;
    }

    private Exam ownExam(User u, int id) throws RpcError {
        Exam e = exams.get(id);
        if (e == null || !e.user.equals(u.name)) {
            throw new RpcError("Exam " + id + " not found");
        }
        return e;
    }

    private Exam finishedAt(User u, int index) throws RpcError {
        if (index < 0 || index >= u.finished.size()) {
            throw new RpcError("No finished exam at index " + index);
        }
        return u.finished.get(index);
    }

    private static int[] parseAnswers(String text, int n) {
        int[] answers = new int[n];
        String[] parts = text.split("\\|");
        for (int i = 0; i < n && i < parts.length; i++) {
            try {
                int v = Integer.parseInt(parts[i].trim());
                answers[i] = v >= 1 && v <= 4 ? v : 0;
            } catch (NumberFormatException ignored) {
                answers[i] = 0;
            }
        }
        return answers;
    }

    private void finish(User u, Exam e, int[] answers, int consumed, long now) {
        e.answers = answers;
        e.consumed = Math.max(0, consumed);
        e.finishedAt = now;
        e.done = true;
        e.dateText = jalali(now);
        u.finished.add(e);
    }

    /** {total, correct, wrong, unanswered} per category (index 0 = category 1). */
    private int[][] rows(Exam e) {
        int[][] rows = new int[categories.size()][4];
        for (int i = 0; i < e.questions.size(); i++) {
            int[] row = rows[e.questions.get(i).cat - 1];
            row[0]++;
            if (e.answers[i] == 0) {
                row[3]++;
            } else if (e.answers[i] == e.questions.get(i).correct) {
                row[1]++;
            } else {
                row[2]++;
            }
        }
        return rows;
    }

    private int correct(Exam e) {
        int n = 0;
        for (int[] row : rows(e)) {
            n += row[1];
        }
        return n;
    }

    /** 0-30; 26 and above passes, i.e. at most 4 questions not answered correctly. */
    private int grade(Exam e) {
        return Math.max(0, 30 - (e.questions.size() - correct(e)));
    }

    private static boolean passed(Exam e, int correct) {
        return e.questions.size() - correct <= 4;
    }

    private String examContent(Exam e) {
        List<String> texts = new ArrayList<String>(), options = new ArrayList<String>(), images = new ArrayList<String>();
        for (Question q : e.questions) {
            texts.add(q.text);
            options.add(join(Arrays.asList(q.options), "|"));
            images.add(String.valueOf(q.imageId));
        }
        return join(texts, "|") + "\t" + join(options, "\n") + "\t" + join(images, "|");
    }

    private String examReport(User u, Exam e) {
        List<String> rows = new ArrayList<String>();
        for (int[] r : rows(e)) {
            rows.add(r[0] + ":" + r[1] + ":" + r[2] + ":" + r[3]);
        }
        return join(rows, "|") + "_" + e.consumed + "_" + correct(e) + "_" + e.duration + "_" + (u.finished.indexOf(e) + 1);
    }

    private String examDates(User u) {
        List<String> out = new ArrayList<String>();
        for (Exam e : u.finished) {
            out.add(e.dateText);
        }
        return join(out, "|");
    }

    /** Advanced report over the finished exams taken while VIP. */
    private String vipReports(User u) {
        int count = 0, pass = 0, time = 0, best = 0, qCount = 0, ca = 0, wa = 0, ua = 0;
        int[][] perCat = new int[categories.size()][2];
        List<String> list = new ArrayList<String>();
        for (Exam e : u.finished) {
            if (!e.vip) {
                continue;
            }
            int c = correct(e);
            count++;
            pass += passed(e, c) ? 1 : 0;
            time += e.consumed;
            best = Math.max(best, grade(e));
            qCount += e.questions.size();
            ca += c;
            int[][] rows = rows(e);
            for (int i = 0; i < rows.length; i++) {
                wa += rows[i][2];
                ua += rows[i][3];
                perCat[i][0] += rows[i][0];
                perCat[i][1] += rows[i][1];
            }
            list.add(e.id + ":" + grade(e));
        }
        double low = 2, high = -1;
        for (int[] pc : perCat) {
            if (pc[0] > 0) {
                low = Math.min(low, (double) pc[1] / pc[0]);
                high = Math.max(high, (double) pc[1] / pc[0]);
            }
        }
        List<String> weak = new ArrayList<String>(), strong = new ArrayList<String>();
        for (int i = 0; i < perCat.length; i++) {
            if (perCat[i][0] == 0) {
                continue;
            }
            double ratio = (double) perCat[i][1] / perCat[i][0];
            if (ratio == low && ratio < 1) {
                weak.add(categories.get(i));
            }
            if (ratio == high && ratio > 0) {
                strong.add(categories.get(i));
            }
        }
        String cons = weak.isEmpty() ? "" : "نیاز به تمرین بیشتر در مبحث " + join(weak, "، ");
        String pros = strong.isEmpty() ? "" : "عملکرد خوب در مبحث " + join(strong, "، ");
        String advice = count == 0 ? "هنوز آزمونی در حالت ویژه نداده اید."
                : pass * 2 >= count ? "عملکرد شما خوب است؛ با آزمون های بیشتر آمادگی خود را حفظ کنید."
                : "پیش از آزمون اصلی، نمونه سوالات مباحث ضعیف را دوباره مرور کنید.";
        return count + "|" + pass + "|" + (count - pass) + "|" + (count == 0 ? 0 : time / count) + "|" + best + "|"
                + qCount + "|" + ca + "|" + wa + "|" + ua + "|" + cons + "|" + pros + "|" + advice + "|"
                + (list.isEmpty() ? "0:0" : join(list, "_"));
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static String s(Object o) {
        return (String) o;
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private String token() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            b.append(Integer.toHexString(random.nextInt(16)));
        }
        return b.toString();
    }

    private static String join(List<String> parts, String separator) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            b.append(i > 0 ? separator : "").append(parts.get(i));
        }
        return b.toString();
    }

    /** The app parses this with "yyyy-M-dd hh:mm:ss" in the device's time zone. */
    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-M-dd HH:mm:ss").format(new Date(millis));
    }

    /** Display date of a finished exam, Jalali, e.g. 1403/02/21 14:30. */
    static String jalali(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);
        int[] monthStart = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthStart[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format("%04d/%02d/%02d %02d:%02d", jy, jm, jd, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }
}
