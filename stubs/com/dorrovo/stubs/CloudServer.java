/*
 * Serves the app's account and device requests over HTTP from memory. handle reads the body, turns
 * an empty one into an empty JSON object, and passes the method, path, query and X-Token header to
 * route while holding this object's lock, so requests and the synchronized public helpers take
 * turns on the maps; any JSONException on the way becomes a 400 reply. Sign-in is a chain of
 * tokens: authenticate or webSignIn issues an auth and a refresh token, tokensignin trades an auth
 * token for an access token, and device requests find their account by that access token. Accounts
 * are keyed by the lower-cased e-mail, and chargers.txt is read once, in the constructor, so a
 * charger added to it later needs a new server.
 */
package com.dorrovo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN, not the real service: a small in-memory account and sign-in service (paths
 * /account/v1/usermgt/...) and device cloud (/api/device) for the app to run against on this
 * machine. It listens on 127.0.0.1 only. The chargers that exist are read from chargers.txt
 * beside this file; the activation link of a new account is printed where an e-mail would carry
 * it.
 */
public class CloudServer {

    public static final String CHARGERS_FILE = "stubs/chargers.txt";
    static final String EXPIRES_IN_SECONDS = "86400";
    private static final String WEAK_PASSWORD = "password doesn't meet security requirement";

    public static class Account {
        public String email;
        public String password;
        public boolean activated;
        public String firstName = "";
        public String lastName = "";
        public String phone = "";
        public String zipcode = "";
        public String status = "Active";
        String activationToken;
    }

    static class Device {
        String deviceId;
        String name;
        ChargerRecord charger;
        Account owner;
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> authTokens = new HashMap<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();
    private final Map<String, Account> accessTokens = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, ChargerRecord> chargers;

    public CloudServer(int port) throws IOException {
        chargers = ChargerRecord.load(CHARGERS_FILE);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Points the app's settings at this server.
     */
    public void applySettings() {
        System.setProperty("smartcharger.accounts.url", baseUrl());
        System.setProperty("smartcharger.devicecloud.url", baseUrl() + "/production");
        System.setProperty("smartcharger.deleteaccount.url", baseUrl());
    }

    /**
     * Creates an account directly, as if it had been registered and, when asked, activated.
     */
    public synchronized Account addAccount(String email, String password, boolean activated) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.activated = activated;
        accounts.put(email.toLowerCase(Locale.US), account);
        return account;
    }

    /**
     * Registers a charger of chargers.txt to an account, as the app's add does.
     */
    public synchronized void registerCharger(Account account, String serial, String name) throws JSONException {
        device("POST", new HashMap<>(), account, new JSONObject().put("SerialNumber", serial)
                .put("Password", chargers.get(serial).password).put("DeviceName", name));
    }

    public synchronized Account account(String email) {
        return accounts.get(email.toLowerCase(Locale.US));
    }

    /**
     * What the sign-in page does: authenticates and answers the JSON it hands to the app, or null
     * when the sign-in fails.
     */
    public synchronized JSONObject webSignIn(String email, String password) throws JSONException {
        Account account = signedIn(email, password);
        return account == null ? null : newSession(account).put("email", account.email);
    }

    /**
     * The account these credentials open, or null: unknown, not activated or a wrong password.
     */
    private Account signedIn(String email, String password) {
        Account account = account(email);
        return account == null || !account.activated || !account.password.equals(password) ? null : account;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String farFuture() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                .format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
    }

    private JSONObject newSession(Account account) throws JSONException {
        String authToken = token();
        String refreshToken = token();
        authTokens.put(authToken, account);
        refreshTokens.put(refreshToken, account);
        return new JSONObject()
                .put("sessionId", token())
                .put("authToken", authToken)
                .put("refreshToken", refreshToken)
                .put("authTokenExpiration", farFuture())
                .put("refreshTokenExpiration", farFuture())
                .put("status", account.status);
    }

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body.toString();
        }
    }

    private static Reply reply(int status, Object body) {
        return new Reply(status, body);
    }

    private static Reply error(int status, String message) throws JSONException {
        return reply(status, new JSONObject().put("message", message));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply result;
        try {
            String body = read(exchange.getRequestBody());
            synchronized (this) {
                result = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders().getFirst("X-Token"),
                        body.isEmpty() ? new JSONObject() : new JSONObject(body));
            }
        } catch (JSONException e) {
            result = new Reply(400, "{\"message\":\"malformed JSON\"}");
        }
        byte[] bytes = result.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(result.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, String xToken, JSONObject in)
            throws JSONException {
        if (path.endsWith("/api/device")) {
            return device(method, query, accessTokens.get(xToken), in);
        }
        String op = path.substring(path.lastIndexOf('/') + 1);
        switch (method + " " + op) {
            case "PUT manage": {
                Account account = account(in.optString("email"));
                int code = account == null ? 1003 : account.activated ? 1000 : 1002;
                return reply(503, new JSONObject().put("responseStatus", new JSONObject().put("code", code)));
            }
            case "POST authenticate": {
                Account account = signedIn(in.optString("email"), in.optString("password"));
                if (account == null) {
                    return error(401, "invalid credentials");
                }
                return reply(200, newSession(account));
            }
            case "GET tokensignin": {
                Account account = authTokens.get(query.get("token"));
                if (account == null) {
                    return error(401, "invalid token");
                }
                String accessToken = token();
                accessTokens.put(accessToken, account);
                return reply(200, new JSONObject().put("access_token", accessToken)
                        .put("refresh_token", token()).put("expires_in", EXPIRES_IN_SECONDS));
            }
            case "POST generatecreateaccounttoken": {
                String email = in.optString("email");
                String password = in.optString("password");
                if (account(email) != null) {
                    return error(409, "an account with this e-mail already exists");
                }
                if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
                    return error(400, WEAK_PASSWORD + ": use letters and digits");
                }
                Account account = addAccount(email, password, false);
                account.status = "InfoUpdatePending";
                sendActivationMail(account);
                return reply(200, new JSONObject().put("success", true));
            }
            case "POST regeneratecreateaccounttoken": {
                Account account = account(in.optString("email"));
                if (account == null || account.activated) {
                    return error(400, "no account waits for activation");
                }
                sendActivationMail(account);
                return reply(200, new JSONObject().put("success", true));
            }
            case "GET activate": {
                for (Account account : accounts.values()) {
                    if (account.activationToken != null && account.activationToken.equals(query.get("token"))) {
                        account.activated = true;
                        account.activationToken = null;
                        return reply(200, new JSONObject().put("success", true));
                    }
                }
                return error(404, "unknown activation link");
            }
            case "POST generateresetpasswordtoken": {
                Account account = account(in.optString("email"));
                if (account == null) {
                    return error(404, "unknown e-mail");
                }
                System.out.println("[stand-in] password reset mail for " + account.email);
                return reply(200, new JSONObject().put("success", true));
            }
            case "POST refreshauthenticationtoken": {
                Account account = refreshTokens.remove(in.optString("refreshToken"));
                if (account == null) {
                    return error(401, "invalid refresh token");
                }
                return reply(200, newSession(account));
            }
            case "POST getaccountprofile": {
                Account account = authTokens.get(in.optString("authToken"));
                if (account == null) {
                    return error(401, "invalid token");
                }
                return reply(200, new JSONObject().put("email", account.email).put("firstName", account.firstName)
                        .put("lastName", account.lastName).put("phone", account.phone)
                        .put("zipcode", account.zipcode).put("status", account.status));
            }
            case "PUT updateprofile": {
                Account account = authTokens.get(in.optString("authToken"));
                if (account == null) {
                    return error(401, "invalid token");
                }
                account.firstName = in.optString("firstName");
                account.lastName = in.optString("lastName");
                account.phone = in.optString("phone");
                account.zipcode = in.optString("zipcode");
                account.status = "Active";
                return reply(200, new JSONObject().put("success", "true"));
            }
            case "PUT changepassword": {
                Account account = authTokens.get(in.optString("authToken"));
                if (account == null) {
                    return error(401, "invalid token");
                }
                if (!account.password.equals(in.optString("oldPassword"))) {
                    return error(400, "the current password is wrong");
                }
                account.password = in.optString("newPassword");
                return reply(200, newSession(account));
            }
            case "POST logout": {
                if (authTokens.remove(in.optString("authToken")) == null) {
                    return error(401, "invalid token");
                }
                return reply(200, new JSONObject().put("success", "true"));
            }
            case "DELETE deleteprofile": {
                Account account = authTokens.get(query.get("authToken"));
                if (account == null) {
                    return error(401, "invalid token");
                }
                accounts.values().remove(account);
                authTokens.values().removeIf(a -> a == account);
                refreshTokens.values().removeIf(a -> a == account);
                accessTokens.values().removeIf(a -> a == account);
                devices.values().removeIf(d -> d.owner == account);
                return reply(200, new JSONObject().put("success", "true"));
            }
            default:
                return error(404, "no such endpoint: " + method + " " + path);
        }
    }

    private void sendActivationMail(Account account) {
        account.activationToken = token();
        System.out.println("[stand-in] activation mail for " + account.email + ": " + baseUrl()
                + "/account/v1/usermgt/activate?token=" + account.activationToken);
    }

    /**
     * Opens the activation link of a pending account, as its owner would from the e-mail.
     */
    public synchronized void activate(String email) throws JSONException {
        Account account = account(email);
        route("GET", "/account/v1/usermgt/activate", query("token=" + account.activationToken), null, new JSONObject());
    }

    private Reply device(String method, Map<String, String> query, Account account, JSONObject in) throws JSONException {
        if (account == null) {
            return error(401, "invalid X-Token");
        }
        switch (method) {
            case "GET": {
                JSONArray list = new JSONArray();
                for (Device device : devices.values()) {
                    if (device.owner == account) {
                        list.put(new JSONObject().put("DeviceId", device.deviceId).put("Name", device.name)
                                .put("Attributes", new JSONArray()
                                        .put(new JSONObject().put("Name", "MAC address").put("Value", device.charger.mac))
                                        .put(new JSONObject().put("Name", "Serial Number").put("Value", device.charger.serial))));
                    }
                }
                return reply(200, list);
            }
            case "POST": {
                ChargerRecord charger = chargers.get(in.optString("SerialNumber"));
                if (charger == null || !charger.password.equals(in.optString("Password"))) {
                    return reply(200, new JSONObject().put("errorMessage", "Wrong serial number or password."));
                }
                for (Device device : devices.values()) {
                    if (device.charger == charger) {
                        return reply(200, new JSONObject().put("errorMessage", "This charger is already registered."));
                    }
                }
                Device device = new Device();
                device.deviceId = token();
                device.name = in.optString("DeviceName").isEmpty() ? "Battery Charger" : in.optString("DeviceName");
                device.charger = charger;
                device.owner = account;
                devices.put(device.deviceId, device);
                return reply(200, new JSONObject().put("success", "Created"));
            }
            case "PUT": {
                Device device = devices.get(in.optString("DeviceId"));
                if (device == null || device.owner != account) {
                    return error(404, "no such device");
                }
                device.name = in.optString("Name");
                return reply(200, new JSONObject().put("success", "Updated"));
            }
            case "DELETE": {
                Device device = devices.get(query.get("deviceId"));
                if (device == null || device.owner != account) {
                    return error(404, "no such device");
                }
                devices.remove(device.deviceId);
                return reply(200, new JSONObject().put("success", "Deleted"));
            }
            default:
                return error(405, "method not allowed");
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * A charger that exists: its serial number, password and MAC address.
     */
    public static class ChargerRecord {
        public final String serial;
        public final String password;
        public final String mac;

        ChargerRecord(String serial, String password, String mac) {
            this.serial = serial;
            this.password = password;
            this.mac = mac;
        }

        public static Map<String, ChargerRecord> load(String file) throws IOException {
            Map<String, ChargerRecord> records = new LinkedHashMap<>();
            List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file));
            for (String line : lines) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 3 && !line.startsWith("#")) {
                    records.put(fields[0], new ChargerRecord(fields[0], fields[1], fields[2]));
                }
            }
            return records;
        }
    }
}
