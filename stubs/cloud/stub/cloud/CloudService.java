/*
 * A stand-in for the app's cloud service, which can't be had here: a small in-memory server on
 * 127.0.0.1 that answers utils.YHCloudServiceClient as shared/cloud.md describes. Tests start it
 * and point YHConstants.BASE_URL at url().
 */
package stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CloudService {

    /** Code for a bad signature, a malformed request or an unknown action. */
    private static final int REFUSED = 9;
    private static final String AVATAR_PATH = "/avatar/";
    private static final String[] INFO = {"name", "gender", "birthday", "height", "goalWeight"};

    private final HttpServer server;
    private final String version;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> emailOfToken = new HashMap<>();
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, List<JSONObject>> records = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<String> comments = new ArrayList<>();

    private CloudService(int port, String version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the service on the port (0 picks a free one); GetVersion answers the version. */
    public static CloudService start(int port, String version) throws IOException {
        return new CloudService(port, version);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> comments() {
        return new ArrayList<>(comments);
    }

    /** The records of the email as they were sent, oldest first. */
    public synchronized List<JSONObject> records(String email) {
        return new ArrayList<>(records.getOrDefault(email, new ArrayList<>()));
    }

    /** A profile field (name, gender, birthday, height, goalWeight) as text, null without account. */
    public synchronized String info(String email, String key) {
        return profiles.containsKey(email) ? profiles.get(email).optString(key) : null;
    }

    public synchronized byte[] avatar(String email) {
        return avatars.get(email);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        if (exchange.getRequestMethod().equals("GET")) {
            answer = avatar(exchange.getRequestURI().getPath().replace(AVATAR_PATH, ""));
        } else {
            answer = answer(fields(exchange.getRequestHeaders().getFirst("Content-Type"), body)).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    /** The form fields as bytes: url-encoded, or multipart when a file is sent. */
    private static Map<String, byte[]> fields(String contentType, byte[] body) {
        Map<String, byte[]> fields = new HashMap<>();
        String text = new String(body, ISO_8859_1);
        if (contentType != null && contentType.startsWith("multipart/")) {
            String boundary = "--" + contentType.replaceAll(".*boundary=", "");
            for (String part : text.split(Pattern.quote(boundary))) {
                int start = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (start >= 0 && name.find()) {
                    fields.put(name.group(1), part.substring(start + 4, part.length() - 2).getBytes(ISO_8859_1));
                }
            }
        } else {
            for (String pair : text.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    fields.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue[1], UTF_8).getBytes(UTF_8));
                }
            }
        }
        return fields;
    }

    private synchronized String answer(Map<String, byte[]> fields) {
        int code = 0;
        JSONObject out = new JSONObject();
        try {
            JSONObject req = new JSONObject(new String(fields.get("req"), UTF_8));
            JSONObject data = req.has("data") ? req.getJSONObject("data") : new JSONObject();
            String action = req.getString("action");
            String user = data.optString("email");
            String email = emailOfToken.get(data.optString("token"));
            if (!req.getString("signature").equals(md5(req.getString("timestamp")))) {
                code = REFUSED;
            } else if (action.equals("Register")) {
                if (passwords.containsKey(user)) {
                    code = 1;
                } else {
                    // validated at once: no mail can be sent here
                    passwords.put(user, data.getString("password"));
                    profiles.put(user, new JSONObject().put("name", "").put("gender", 1).put("birthday", "")
                            .put("height", 0).put("goalWeight", 0));
                }
            } else if (action.equals("Login")) {
                if (!passwords.containsKey(user)) {
                    code = 2;
                } else if (!passwords.get(user).equals(data.getString("password"))) {
                    code = 3;
                } else {
                    String token = UUID.randomUUID().toString();
                    emailOfToken.put(token, user);
                    out.put("token", token);
                }
            } else if (action.equals("ResetPassword")) {
                code = passwords.containsKey(user) ? 0 : 1;
            } else if (action.equals("GetVersion")) {
                out.put("version", version);
            } else if (email == null) {
                code = 1;
            } else {
                code = answerUser(action, email, data, fields.get("file"), out);
            }
        } catch (Exception e) {
            code = REFUSED;
        }
        return "{\"rep\":{\"code\":" + code + ",\"data\":" + out + "}}";
    }

    /** The actions of a known token's account. */
    private int answerUser(String action, String email, JSONObject data, byte[] file, JSONObject out) throws Exception {
        JSONObject profile = profiles.get(email);
        List<JSONObject> stored = records.computeIfAbsent(email, key -> new ArrayList<>());
        switch (action) {
            case "CheckToken":
                return 0;
            case "ChangePassword":
                if (!passwords.get(email).equals(data.getString("oldpassword"))) {
                    return 2;
                }
                passwords.put(email, data.getString("newpassword"));
                return 0;
            case "SetUserComment":
                comments.add(data.getString("comment"));
                return 0;
            case "SetInfo":
                for (String key : INFO) {
                    profile.put(key, data.get(key));
                }
                return 0;
            case "GetInfo":
                for (String key : INFO) {
                    out.put(key, profile.get(key));
                }
                return 0;
            case "SetGoalWeight":
                profile.put("goalWeight", data.get("goalWeight"));
                return 0;
            case "GetGoalWeight":
                out.put("goalWeight", profile.get("goalWeight"));
                return 0;
            case "SetAvatar":
                avatars.put(email, file);
                return 0;
            case "GetAvatar":
                out.put("url", avatars.get(email) == null ? "" : url() + AVATAR_PATH.substring(1) + email);
                return 0;
            case "SetRecord":
                stored.add(data.getJSONObject("record"));
                return 0;
            case "SetRecords":
                JSONArray sent = data.getJSONArray("records");
                for (int i = 0; i < sent.length(); i++) {
                    stored.add(sent.getJSONObject(i));
                }
                return 0;
            case "GetRecordSince":
                JSONArray since = new JSONArray();
                for (JSONObject record : stored) {
                    if (record.getString("time").compareTo(data.getString("since")) > 0) {
                        since.put(record);
                    }
                }
                out.put("records", since);
                return 0;
            default:
                return REFUSED;
        }
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
    }
}
