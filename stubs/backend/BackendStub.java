/*
 * Stand-in for the app's REST backend (under /api/) and Amazon S3 (any other path, path-style
 * /<bucket>/<key>), for local runs and tests. State is in memory; no signatures are checked.
 * It reads HTTP itself because the app sends S3 metadata header names with spaces, which the
 * JDK's HttpServer refuses.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStub {

    private final Gson gson = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final Random random = new SecureRandom();
    private final List<Map<String, Object>> cars;
    // By phone, except tokens (token to user) and objects ("<bucket>/<key>").
    private final Map<String, Map<String, Object>> users = new HashMap<>(), signUps = new HashMap<>(),
            tokens = new HashMap<>(), leads = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> acls = new HashMap<>();
    private final ServerSocket server;
    private int userIds, leadIds;

    private BackendStub(int port) throws IOException {
        // Relative to the working directory, the project root under Maven.
        cars = gson.fromJson(Files.readString(Path.of("stubs/backend/cars.json")),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }).start();
    }

    /** Port 0 picks a free port. */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("BackendStub on http://127.0.0.1:" + stub.port() + "/api/");
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** 1 submitted, 2 approved, 4 rejected. */
    public synchronized void setLeadStatus(String phone, int status) {
        leads.get(phone).put("status", status);
    }

    /** The code last sent to phone; null once used. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized Map<String, Object> lead(String phone) {
        return leads.get(phone);
    }

    public synchronized byte[] object(String bucketSlashKey) {
        return objects.get(bucketSlashKey);
    }

    /** The canned ACL last set on an object ("x-amz-acl"); null when none was set. */
    public synchronized String acl(String bucketSlashKey) {
        return acls.get(bucketSlashKey);
    }

    /** One request per connection: reads it, handles it, answers with Connection: close. */
    private void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] requestLine = line(in).split(" ");
            Exchange ex = new Exchange(requestLine[0], URI.create(requestLine[1]));
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                ex.headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(ex.headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
                out.flush();
            }
            byte[] body = "chunked".equalsIgnoreCase(ex.headers.get("transfer-encoding")) ? dechunk(in)
                    : in.readNBytes(Integer.parseInt(ex.headers.getOrDefault("content-length", "0")));
            handle(ex, body);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.code + " \r\n");
            ex.responseHeaders.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
            head.append("Content-Length: ").append(ex.response.length).append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(ISO_8859_1));
            out.write(ex.response);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private synchronized void handle(Exchange ex, byte[] body) throws IOException {
        try {
            String path = ex.uri.getPath();
            if (path.startsWith("/api/")) {
                api(ex, ex.method + " " + path.substring(5), new String(body, UTF_8));
            } else {
                s3(ex, path.substring(1), body);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            // Errors on S3 paths are answered as JSON with "detail", where S3 sends an XML error
            // document.
            send(ex, 400, map("detail", e.toString()));
        }
    }

    private void api(Exchange ex, String route, String body) throws IOException {
        Map<String, String> form = form(route.startsWith("POST user/") ? body : ex.uri.getRawQuery());
        String phone = form.get("phone");
        String auth = ex.headers.get("authorization");
        Map<String, Object> user = auth != null && auth.startsWith("JWT ") ? tokens.get(auth.substring(4)) : null;
        if (user == null && (route.endsWith(" sflead/") || route.endsWith(" account-summary/"))) {
            send(ex, 403, map("detail", "Invalid token"));
            return;
        }
        List<Map<String, Object>> mine = leads.values().stream()
                .filter(lead -> user != null && lead.get("user").equals(user.get("id"))).toList();
        switch (route) {
            case "POST user/send_signup_code/":
            case "POST user/send_login_code/":
                // Sign-up wants a new phone, login a registered one.
                boolean signUp = route.contains("signup");
                if (phone == null || users.containsKey(phone) == signUp) {
                    send(ex, 400, map("detail", signUp ? "User already exists" : "User does not exist"));
                    break;
                }
                if (signUp) {
                    signUps.put(phone, map("name", form.get("name"), "email", form.get("email")));
                }
                codes.put(phone, String.valueOf(1000 + random.nextInt(9000)));
                System.out.println("OTP for " + phone + ": " + codes.get(phone));
                send(ex, 200, map("status", "OTP Sent"));
                break;
            case "POST user/validate_auth_code/":
                if (!form.get("auth_code").equals(codes.get(phone))) {
                    send(ex, 400, map("detail", "Invalid OTP"));
                    break;
                }
                codes.remove(phone);
                Map<String, Object> pending = signUps.remove(phone);
                if (pending != null) {
                    users.put(phone, map("id", ++userIds, "phone", phone, "name", pending.get("name"),
                            "email", pending.get("email"), "groups", List.of()));
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, users.get(phone));
                send(ex, 200, map("status", "OTP is Valid", "token", token, "user", users.get(phone)));
                break;
            case "GET model/":
                String q = form.getOrDefault("search", "").toLowerCase();
                send(ex, 200, page(cars.stream().filter(car -> (((Map<?, ?>) car.get("brand")).get("name")
                        + " " + car.get("name")).toLowerCase().contains(q)).toList()));
                break;
            case "POST sflead/":
                Map<?, ?> req = gson.fromJson(body, Map.class);
                Map<?, ?> media = (Map<?, ?>) req.get("media");
                phone = (String) req.get("phone");
                if (phone == null || leads.containsKey(phone) || users.containsKey(phone)) {
                    send(ex, 400, map("detail", "Lead already exists"));
                    break;
                }
                // The app sends size as a string; the response model reads an integer.
                Object size = media.get("size") instanceof String s ? Long.valueOf(s) : media.get("size");
                String now = Instant.now().toString();
                leads.put(phone, map("id", ++leadIds, "user", user.get("id"), "name", req.get("name"), "phone", phone,
                        "car_model", req.get("car_model"), "car_model_details", cars.stream()
                                .filter(car -> car.get("id").equals(req.get("car_model"))).findFirst().orElse(null),
                        "media", map("media_url", "http://127.0.0.1:" + port() + "/unbox-bumper2-booking/"
                                + media.get("image_name"), "size", size, "content_type", media.get("content_type"),
                                "uploaded_to_s3", media.get("uploaded_to_s3")),
                        "status", 1, "created_at", now, "updated_at", now));
                send(ex, 201, leads.get(phone));
                break;
            case "GET sflead/":
                send(ex, 200, page(mine));
                break;
            case "GET account-summary/":
                // The walkthrough promises 300 per verified lead: approved leads (2) have earned it,
                // submitted ones (1) still awaiting a decision have it alloted, rejected (4) get none.
                Map<Object, Long> counts = mine.stream().collect(
                        Collectors.groupingBy(lead -> lead.get("status"), TreeMap::new, Collectors.counting()));
                long approved = counts.getOrDefault(2, 0L);
                send(ex, 200, map("status_counts", counts.entrySet().stream()
                                .map(e -> map("status", e.getKey(), "count", e.getValue())).toList(),
                        "converted", approved, "earned_cash", String.valueOf(300 * approved),
                        "alloted_cash", String.valueOf(300 * counts.getOrDefault(1, 0L))));
                break;
            default:
                send(ex, 404, map("detail", "Not found"));
        }
    }

    private void s3(Exchange ex, String key, byte[] body) throws IOException, GeneralSecurityException {
        String method = ex.method;
        // A PUT with a query (the SDK sends "?acl=") sets a sub-resource and leaves the object alone.
        if (method.equals("PUT") && ex.uri.getRawQuery() == null) {
            // The SDK signs uploads in aws-chunked frames: "<hex size>;chunk-signature=...\r\n<data>\r\n".
            if (ex.headers.containsKey("x-amz-decoded-content-length")) {
                body = dechunk(new ByteArrayInputStream(body));
            }
            // Only the body is kept: Content-Type and x-amz-meta-* headers are dropped, so a later
            // GET returns no Content-Type, unlike S3, which stores and returns them.
            objects.put(key, body);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
            ex.responseHeaders.put("ETag", "\"" + HexFormat.of().formatHex(md5) + "\"");
        } else if (method.equals("PUT") && ex.uri.getRawQuery().startsWith("acl")) {
            acls.put(key, ex.headers.get("x-amz-acl"));
        }
        // HEAD, DELETE and POST all get 404 here, and GET ignores Range and lists no bucket, while
        // S3 answers HEAD with the object's headers, DELETE with 204 and a Range with 206.
        byte[] out = method.equals("GET") ? objects.get(key) : method.equals("PUT") ? new byte[0] : null;
        // A missing key gets 404 with an empty body, not the XML NoSuchKey error that S3 returns.
        raw(ex, out != null ? 200 : 404, out != null ? out : new byte[0]);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        return m;
    }

    private static Map<String, Object> page(List<?> results) {
        return map("count", results.size(), "next", null, "previous", null, "results", results);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private void send(Exchange ex, int code, Object json) {
        ex.responseHeaders.put("Content-Type", "application/json");
        raw(ex, code, gson.toJson(json).getBytes(UTF_8));
    }

    private static void raw(Exchange ex, int code, byte[] b) {
        ex.code = code;
        ex.response = b;
    }

    /** Chunked framing, of HTTP and of aws-chunked alike: "<hex size>[;ext]\r\n<data>\r\n", ending at size 0. */
    private static byte[] dechunk(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
            out.write(in.readNBytes(size));
        }
        return out.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(ISO_8859_1);
    }

    private static class Exchange {
        final String method;
        final URI uri;
        final Map<String, String> headers = new HashMap<>(), responseHeaders = new LinkedHashMap<>();
        int code;
        byte[] response;

        Exchange(String method, URI uri) {
            this.method = method;
            this.uri = uri;
        }
    }
}
