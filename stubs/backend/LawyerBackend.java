/*
 * Serves the app's HTTP protocol from memory. The constructor reads seed.json from the class path
 * into a BackendState and starts an HttpServer on daemon worker threads. Each request passes
 * through route: phone posts go to ad() for SYS0132 and otherwise to BackendState.handle under a
 * lock on the state, SYS0130 posts go to the multipart parser, and GETs are looked up in the
 * upload map. Refusals and unparsable JSON still answer 200 with an error envelope, while any
 * other RuntimeException gives a plain-text 500. Uploaded files and the cached ad are kept only in
 * this instance's memory.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (outside server, not available here): a small HTTP
 * server on 127.0.0.1 that speaks the app's protocol, with its state in memory.
 * <ul>
 * <li>{@code POST /renteTix/phone}: JSON {@code {head, body}} dispatched on the {@code tranCode}
 * header (rules in {@link BackendState}); {@code sign} and {@code tokenId} are not checked, the
 * lawyer is known by {@code body.lawId}.</li>
 * <li>{@code POST /renteTix/sys}: SYS0130, multipart upload of the {@code upFile} part.</li>
 * <li>{@code GET /upload/...} and {@code GET /sampleapp/upload/...}: the uploaded files.</li>
 * </ul>
 * Answers are 200 with {@code {head:{errorCode, errorMsg, tranDate, tranTime}, body}}, errorCode
 * "GRN00000" on success. SMS codes (SYS0110) are printed on System.out. System properties:
 * {@code lawyer.backend.port} (for {@link #main}, default 8090), {@code lawyer.backend.ad} (an
 * image file shown as the SYS0132 ad).
 */
public final class LawyerBackend {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "lawyer-backend");
        t.setDaemon(true);
        return t;
    });
    private final BackendState state;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private String[] ad = {"", ""}; // ad file, its upload path

    private LawyerBackend(int port) throws IOException {
        InputStream seed = LawyerBackend.class.getResourceAsStream("seed.json");
        if (seed == null) {
            throw new IOException("seed.json is not on the class path next to LawyerBackend");
        }
        String seedText = new String(readAll(seed), StandardCharsets.UTF_8);
        state = new BackendState(JSON.parseObject(seedText));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain;charset=utf-8", bytes("internal error"));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0 = an ephemeral port). */
    public static LawyerBackend start(int port) {
        try {
            return new LawyerBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        String port = System.getProperty("lawyer.backend.port", "8090");
        LawyerBackend backend = start(Integer.parseInt(port));
        System.out.println("Lawyer backend stand-in listening on " + backend.baseUrl());
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String tranCode = exchange.getRequestHeaders().getFirst("tranCode");
        tranCode = tranCode == null ? "" : tranCode.trim();
        JSONObject answer;
        try {
            if ("POST".equals(method) && "/renteTix/phone".equals(path)) {
                answer = envelope(tranCode, phone(tranCode, readAll(exchange.getRequestBody())));
            } else if ("POST".equals(method) && "/renteTix/sys".equals(path)) {
                answer = envelope(tranCode, upload(tranCode, exchange));
            } else {
                String key = path.startsWith("/sampleapp/") ? path.substring(10) : path;
                byte[] file = "GET".equals(method) ? uploads.get(key) : null;
                if (file == null) {
                    send(exchange, 404, "text/plain;charset=utf-8", bytes("not found"));
                } else {
                    String ext = key.substring(key.lastIndexOf('.') + 1);
                    send(exchange, 200, "image/" + ("jpg".equals(ext) ? "jpeg" : ext), file);
                }
                return;
            }
        } catch (BackendState.Refusal r) {
            answer = envelope(tranCode, r.code, r.getMessage(), BackendState.obj());
        } catch (JSONException | ClassCastException e) {
            answer = envelope(tranCode, BackendState.ERR_FIELD, "请求报文格式错误", BackendState.obj());
        }
        send(exchange, 200, "application/json;charset=utf-8", bytes(answer.toJSONString()));
    }

    private JSONObject phone(String tranCode, byte[] raw) {
        JSONObject request = JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
        JSONObject body = request == null ? null : request.getJSONObject("body");
        if (tranCode.isEmpty() || body == null) {
            throw new BackendState.Refusal(BackendState.ERR_FIELD,
                tranCode.isEmpty() ? "缺少交易码" : "请求报文缺少 body");
        }
        if ("SYS0132".equals(tranCode)) {
            return ad();
        }
        synchronized (state) {
            return state.handle(tranCode, body);
        }
    }

    /** SYS0132: no ad unless lawyer.backend.ad names a readable file, stored once as an upload. */
    private JSONObject ad() {
        String file = System.getProperty("lawyer.backend.ad", "").trim();
        synchronized (this) {
            if (!file.isEmpty() && !file.equals(ad[0]) && new File(file).isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    ad = new String[] {file, store(readAll(in), file)};
                } catch (IOException e) {
                    ad = new String[] {"", ""};
                }
            }
            String path = file.isEmpty() || !file.equals(ad[0]) ? "" : ad[1];
            return BackendState.obj("isShow", path.isEmpty() ? "1" : "0", "adFilePath", path);
        }
    }

    /** SYS0130: stores the upFile part of the multipart/form-data body and answers its path. */
    private JSONObject upload(String tranCode, HttpExchange exchange) throws IOException {
        if (!"SYS0130".equals(tranCode)) {
            throw new BackendState.Refusal(BackendState.ERR_TRAN, "未知的交易码：" + tranCode);
        }
        String boundary = param(exchange.getRequestHeaders().getFirst("Content-Type"), "boundary");
        byte[] raw = readAll(exchange.getRequestBody());
        byte[] delimiter = bytes("\r\n--" + boundary);
        // Each part: delimiter, CRLF, headers, blank line, content; "\r\n" first so the first
        // delimiter looks like the others.
        byte[] data = new byte[raw.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(raw, 0, data, 2, raw.length);
        int at = boundary == null ? -1 : indexOf(data, delimiter, 0);
        while (at >= 0) {
            int headersFrom = at + delimiter.length + 2;
            int headersEnd = indexOf(data, bytes("\r\n\r\n"), headersFrom);
            int next = indexOf(data, delimiter, headersFrom);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String disposition = "";
            for (String line : new String(data, headersFrom, headersEnd - headersFrom,
                    StandardCharsets.UTF_8).split("\r\n")) {
                boolean found = line.toLowerCase(Locale.ROOT).startsWith("content-disposition:");
                disposition = found ? line : disposition;
            }
            if ("upFile".equals(param(disposition, "name")) && next > headersEnd + 4) {
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(data, headersEnd + 4, content, 0, content.length);
                String fileName = param(disposition, "filename");
                fileName = fileName == null ? "" : fileName;
                return BackendState.obj("filePath", store(content, fileName));
            }
            at = next;
        }
        throw new BackendState.Refusal(BackendState.ERR_FIELD, "缺少上传文件 upFile");
    }

    /** The value of {@code key=value} in a header of ";"-separated parameters, unquoted. */
    private static String param(String header, String key) {
        for (String part : (header == null ? "" : header).split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith(key.toLowerCase(Locale.ROOT) + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Keeps the bytes under a new "/upload/uuid.ext" path, the extension taken from the name. */
    private String store(byte[] content, String fileName) {
        String ext = "jpg";
        for (String known : new String[] {"png", "gif", "webp", "bmp", "jpeg"}) {
            ext = fileName.toLowerCase(Locale.ROOT).endsWith("." + known) ? known : ext;
        }
        String path = "/upload/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
        uploads.put(path, content);
        return path;
    }

    private static JSONObject envelope(String tranCode, JSONObject body) {
        return envelope(tranCode, BackendState.OK, "交易成功", body);
    }

    private static JSONObject envelope(String tranCode, String code, String msg, JSONObject body) {
        boolean ok = code.equals(BackendState.OK);
        System.out.println(tranCode + " -> " + code + (ok ? "" : " " + msg));
        JSONObject head = BackendState.obj("errorCode", code, "errorMsg", msg,
            "tranDate", BackendState.today(), "tranTime", BackendState.now("HHmmss"));
        return BackendState.obj("head", head, "body", body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
