/*
 * Stand-in for the app's backend servers, which can't be had here: api.service.example,
 * api.appserver.example, app.example and app.articles.example over HTTP (port 80) and
 * api.newsapp.example over HTTPS (port 443), on 127.0.0.1 (stubs/backend/hosts points the names
 * here; stubs/backend/server.jks holds its certificate). It answers the endpoints that the app
 * calls from the data in stubs/backend/data, checks each request's sign by the app's rule, refuses
 * an empty user_id and serves the files that the data names. Tests and runs start it in their own
 * process.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {
    private static final String DIR = "stubs/backend/";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static BackendServer running;

    private final JSONArray categories = JSON.parseArray(read("data/categories.json"));
    private final JSONArray articles = JSON.parseArray(read("data/articles.json"));
    private final JSONObject site = JSON.parseObject(read("data/site.json"));
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public static synchronized BackendServer start() throws Exception {
        if (running == null) {
            BackendServer backend = new BackendServer();
            InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
            http.createContext("/", backend);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", backend);
            http.start();
            https.start();
            running = backend;
        }
        return running;
    }

    // Each POST handled, as "host/path sorted-params", for a run or a test to see what the app sent
    public List<String> requests() {
        return requests;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(DIR + "server.jks")) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            File file = new File(DIR + "data" + path);
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, "application/octet-stream", new byte[0]);
            } else {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
                        ? "application/vnd.android.package-archive" : "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
            return;
        }
        Map<String, String> params = parse(new String(readAll(exchange.getRequestBody()), "UTF-8"));
        requests.add(host + path + " " + params);
        JSONObject answer = answer(host, path, parse(exchange.getRequestURI().getRawQuery()), params);
        send(exchange, 200, "application/json;charset=utf-8", answer.toJSONString().getBytes("UTF-8"));
    }

    private synchronized JSONObject answer(String host, String path, Map<String, String> query, Map<String, String> params) {
        String statusName = "app.example".equals(host) ? "code" : "status";
        String key = keyOf(host, path);
        if (key == null) {
            return result(statusName, 404, "no such endpoint");
        }
        String sign = params.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        // Upper-cased the way a server does it, the same on every locale
        if (!hmacMd5Hex(text.toString().toUpperCase(Locale.ROOT), key).equals(sign)) {
            return result(statusName, 403, "签名错误");
        }
        if ("".equals(params.get("user_id"))) {
            return result(statusName, 401, "请先登录");
        }
        JSONObject result = result(statusName, 200, "成功");
        switch (path) {
            case "/article_category.php":
                result.put("data", categories);
                break;
            case "/article_list.php":
                int cid = Integer.parseInt(params.get("cid"));
                List<Object> page = new ArrayList<>();
                for (Object article : articles) {
                    if (cid == 0 || ((JSONObject) article).getIntValue("cid") == cid) {
                        page.add(article);
                    }
                }
                int from = Math.min(Math.max(0, (Integer.parseInt(params.get("page")) - 1) * 10), page.size());
                result.put("data", page.subList(from, Math.min(from + 10, page.size())));
                break;
            case "/check_edition.php":
                JSONObject edition = site.getJSONObject("edition");
                boolean newer = Integer.parseInt(params.get("edition")) < edition.getIntValue("version");
                result.put("info", newer ? edition.getString("info") : "已是最新版本");
                result.put("is_update", newer ? 1 : 0);
                result.put("mustdownload", edition.getIntValue("mustdownload"));
                result.put("linkurl", edition.getString("linkurl"));
                break;
            case "/add_q_group.php":
                result.put("key", site.getString("qq_group_key"));
                break;
            case "/share.php":
                JSONObject shared = article(params.get("article_id"));
                if (shared == null) {
                    return result(statusName, 404, "文章不存在");
                }
                shared.put("shares", String.valueOf(shared.getIntValue("shares") + 1));
                break;
            case "/share_shoutu.php":
                break;
            case "/api/system.php":
                if (!"notification".equals(query.get("a"))) {
                    return result(statusName, 404, "no such action");
                }
                result.put("data", site.getJSONObject("notification"));
                break;
            default: // /news_push_new.php
                result.putAll(site.getJSONObject("push"));
        }
        return result;
    }

    private static String keyOf(String host, String path) {
        if ("api.service.example".equals(host) && path.matches("/(article_category|article_list|check_edition)\\.php")) {
            return "YOUR_SIGN_SECRET";
        }
        if ("api.service.example".equals(host) && "/add_q_group.php".equals(path)
                || "api.newsapp.example".equals(host) && "/news_push_new.php".equals(path)) {
            return "SIGN_KEY_PLACEHOLDER";
        }
        if ("api.appserver.example".equals(host) && path.matches("/(add_q_group|share|share_shoutu)\\.php")
                || "app.example".equals(host) && "/api/system.php".equals(path)) {
            return "YOUR_SIGN_KEY";
        }
        return null;
    }

    private JSONObject article(String id) {
        for (Object article : articles) {
            if (String.valueOf(((JSONObject) article).get("id")).equals(id)) {
                return (JSONObject) article;
            }
        }
        return null;
    }

    private static JSONObject result(String statusName, int status, String info) {
        JSONObject result = new JSONObject(true);
        result.put(statusName, status);
        result.put("info", info);
        return result;
    }

    private static String hmacMd5Hex(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new TreeMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(Paths.get(DIR + name)), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
