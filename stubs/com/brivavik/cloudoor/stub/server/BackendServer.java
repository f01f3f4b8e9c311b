/*
 * Stand-in for the app's backend server (https://zone.portal.example/portal-web), which can't be
 * had here. A small working server on this machine's loopback (JDK HttpServer + Gson), in memory:
 * it answers the envelope {"code":1,"sid":...,"data":...} (other codes for errors, as the app's
 * util/ErrorMessages lists them), keeps a session by cookie or sid, and computes every answer
 * from its state and the request. It starts from seed.json beside this file. Each area of the app
 * adds its endpoints in a module of its own (AccountApi, ...) through handle(). It reads query,
 * form, JSON and multipart bodies alike; files uploaded to it are kept in memory and served
 * under baseUrl() + "/files/".
 */
package com.brivavik.cloudoor.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {

    /** The path every app request starts with, after the host. */
    public static final String CONTEXT = "/portal-web";
    /** System property the app's ApiRequest reads for its base URL. */
    public static final String BASE_URL_PROPERTY = "cloudoor.api.base";

    /** A failed call: the code goes into the envelope, as the real server's error codes do. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    /** One endpoint: answers the envelope's data, or throws ApiError. */
    public interface Endpoint {
        Object answer(Call call) throws ApiError;
    }

    /** What a request carries: its parameters (query, form or JSON body), its session and body. */
    public static class Call {
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public JsonObject json = new JsonObject();
        public byte[] body;
        public String contentType;
        public Session session;
        /** The parts of a multipart/form-data body, by name (files and fields alike). */
        public final Map<String, Part> parts = new HashMap<String, Part>();

        Call(String path) {
            this.path = path;
        }

        /** A parameter from the query string, the form or the top level of the JSON body. */
        public String param(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            JsonElement e = json.get(name);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String require(String name) throws ApiError {
            String v = param(name);
            if (v == null || v.isEmpty()) {
                throw new ApiError(ErrorCode.BAD_PARAMS);
            }
            return v;
        }

        /** The signed-in user's record, or ApiError -2. */
        public JsonObject user() throws ApiError {
            if (session.userId == null) {
                throw new ApiError(ErrorCode.NOT_LOGGED_IN);
            }
            return session.server.state.byId("users", "userId", session.userId);
        }
    }

    /** One part of a multipart body: its name, file name (null for a plain field), type and bytes. */
    public static class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /**
     * An answer sent as it is, without the envelope: an HTTP status, a content type and a body
     * (an upload target's reply, a stored file).
     */
    public static class Raw {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One client's session: kept by cookie and by sid. */
    public static class Session {
        public final String sid;
        public final BackendServer server;
        public String userId;
        /** Anything an endpoint keeps between calls of one client (a sent SMS code, say). */
        public final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

        Session(String sid, BackendServer server) {
            this.sid = sid;
            this.server = server;
        }
    }

    public final State state;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** Every SMS text the server "sends", in order: readable by tests, printed to the log. */
    public final List<String[]> smsLog = new ArrayList<String[]>();
    /** Files uploaded to the server, served at baseUrl() + "/files/" + name. */
    private final Map<String, Raw> files = new ConcurrentHashMap<String, Raw>();
    private HttpServer httpServer;

    public BackendServer() {
        state = State.fromSeed();
        AccountApi.register(this);
        HomeApi.register(this);
        DoorApi.register(this);
        SocialApi.register(this);
        MerchantApi.register(this);
        ChatApi.register(this);
    }

    public void handle(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Starts on an ephemeral loopback port and points the app at it. */
    public BackendServer start() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpServer.createContext("/", this::serve);
        httpServer.setExecutor(Executors.newFixedThreadPool(4));
        httpServer.start();
        System.setProperty(BASE_URL_PROPERTY, baseUrl());
        return this;
    }

    public void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            ((java.util.concurrent.ExecutorService) httpServer.getExecutor()).shutdownNow();
            httpServer = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + CONTEXT;
    }

    public void sms(String mobile, String text) {
        synchronized (smsLog) {
            smsLog.add(new String[]{mobile, text});
        }
        System.out.println("[backend stand-in] SMS to " + mobile + ": " + text);
    }

    /** Keeps a file and answers the URL it is served at. */
    public String putFile(String name, String contentType, byte[] data) {
        files.put(name, new Raw(200, contentType, data));
        return baseUrl() + "/files/" + name;
    }

    /** A stored file's bytes, or null. */
    public byte[] file(String name) {
        Raw f = files.get(name);
        return f == null ? null : f.body;
    }

    /** The last SMS text sent to mobile, or null. */
    public String lastSms(String mobile) {
        synchronized (smsLog) {
            for (int i = smsLog.size() - 1; i >= 0; i--) {
                if (smsLog.get(i)[0].equals(mobile)) {
                    return smsLog.get(i)[1];
                }
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(CONTEXT)) {
            path = path.substring(CONTEXT.length());
        }
        Call call = new Call(path);
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        call.body = readAll(exchange.getRequestBody());
        call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(call.body, StandardCharsets.UTF_8).trim();
        if (call.contentType != null && call.contentType.startsWith("multipart/")) {
            parseMultipart(call);
        } else if (text.startsWith("{")) {
            try {
                call.json = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                call.json = new JsonObject();
            }
        } else if (!text.isEmpty()) {
            parseForm(text, call.params);
        }
        call.session = session(exchange, call);

        if (path.startsWith("/files/")) {
            Raw file = files.get(path.substring("/files/".length()));
            send(exchange, file == null ? new Raw(404, "text/plain", new byte[0]) : file, call.session);
            return;
        }
        JsonObject envelope = new JsonObject();
        Endpoint endpoint = endpoints.get(path);
        int status = 200;
        if (endpoint == null) {
            status = 404;
            envelope.addProperty("code", ErrorCode.UNKNOWN);
        } else {
            try {
                Object data;
                synchronized (state) {
                    data = endpoint.answer(call);
                }
                if (data instanceof Raw) {
                    send(exchange, (Raw) data, call.session);
                    return;
                }
                envelope.addProperty("code", 1);
                envelope.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
            } catch (ApiError e) {
                envelope.addProperty("code", e.code);
            } catch (RuntimeException e) {
                e.printStackTrace();
                envelope.addProperty("code", ErrorCode.UNKNOWN);
            }
        }
        envelope.addProperty("sid", call.session.sid);
        send(exchange, new Raw(status, "application/json;charset=UTF-8",
                envelope.toString().getBytes(StandardCharsets.UTF_8)), call.session);
    }

    private void send(HttpExchange exchange, Raw answer, Session session) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", answer.contentType);
        exchange.getResponseHeaders().add("Set-Cookie", "SID=" + session.sid + "; Path=/");
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer.body);
        os.close();
    }

    /** Reads a multipart/form-data body into call.parts; plain fields also go to call.params. */
    static void parseMultipart(Call call) {
        String boundary = null;
        for (String attr : call.contentType.split(";")) {
            attr = attr.trim();
            if (attr.startsWith("boundary=")) {
                boundary = attr.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] body = call.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerAttribute(line, "name");
                    filename = headerAttribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                Part part = new Part(name, filename, type, data);
                call.parts.put(name, part);
                if (filename == null) {
                    call.params.put(name, part.text());
                }
            }
            pos = next;
        }
    }

    private static String headerAttribute(String header, String attribute) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(attribute + "=")) {
                String v = piece.substring(attribute.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Session session(HttpExchange exchange, Call call) {
        String sid = call.param("sid");
        if (sid == null) {
            sid = exchange.getRequestHeaders().getFirst("sid");
        }
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (sid == null && cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("SID")) {
                        sid = kv[1];
                    }
                }
            }
        }
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null) {
            s = new Session(UUID.randomUUID().toString().replace("-", ""), this);
            sessions.put(s.sid, s);
        }
        return s;
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in on its own: java ... BackendServer */
    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer().start();
        System.out.println("backend stand-in at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
