/*
 * Stand-in for the SMS gateway's HTTPS API (the real gateway can't be had here), and for the
 * spreadsheet service that the new campaign screen imports numbers from. Dates in the seed are
 * counted back from today (daysAgo, signedUpDaysAgo). It runs on this machine, with the
 * certificate for 127.0.0.1 in gateway.p12 (password "standin"), which the tests trust,
 * and answers every call of the app from its own state, seeded from seed.json beside it: log in
 * hands out the user's auth key, which later calls must carry; groups, contacts and clients
 * change with the calls; a send checks the sender id and balance, deducts credits and records a
 * delivery status per number, which the reports and summaries count.
 *
 *     java ... standin.gateway.GatewayServer <port> stubs/standin/gateway/seed.json
 */
package standin.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayServer {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SCHEDULE = DateTimeFormatter.ofPattern("yyyy-MM-d H:mm:ss");

    private final HttpServer server;
    private final JsonObject state;
    private final Map<String, String> uploads = new HashMap<>();
    private int nextId = 1000;

    private GatewayServer(int port, Path seed) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement request : state.getAsJsonArray("requests")) {
            JsonObject record = request.getAsJsonObject();
            record.addProperty("date", LocalDate.now().minusDays(record.get("daysAgo").getAsInt()).toString());
        }
        for (JsonElement c : state.getAsJsonArray("clients")) {
            JsonObject client = c.getAsJsonObject();
            client.addProperty("user_date", LocalDateTime.now().minusDays(client.get("signedUpDaysAgo").getAsInt()).format(DATE_TIME));
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(seed.resolveSibling("gateway.p12"))));
        server = https;
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * TLS that presents the key store's certificate.
     */
    private static SSLContext tls(Path keyStore) throws IOException {
        char[] password = "standin".toCharArray();
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Starts the stand-in on 127.0.0.1; port 0 takes a free one.
     */
    public static GatewayServer start(int port, Path seed) throws IOException {
        return new GatewayServer(port, seed);
    }

    public static void main(String[] args) throws IOException {
        GatewayServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Gateway stand-in on " + server.server.getAddress().getHostString() + ":" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        int status = 200;
        String answer;
        synchronized (this) {
            if (path.startsWith("/spreadsheets")) {
                answer = spreadsheets(exchange.getRequestHeaders().getFirst("Authorization"), path);
                if (answer == null) status = 401;
            } else if (!path.startsWith("/api/")) {
                answer = "<html><body>" + path + "</body></html>";
            } else {
                String api = path.substring(5, path.length() - ".php".length());
                if (!api.equals("login") && !state.getAsJsonObject("user").get("authKey").getAsString().equals(params.get("authkey"))) {
                    status = 401;
                    answer = "{\"msg\":\"Invalid auth key\"}";
                } else {
                    answer = api(api, params, contentType, body);
                    if (answer == null) status = 404;
                }
            }
        }
        byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String api(String api, Map<String, String> p, String contentType, byte[] body) {
        JsonObject user = state.getAsJsonObject("user");
        switch (api) {
            case "login":
                if (user.get("username").getAsString().equals(p.get("user"))
                        && user.get("password").getAsString().equals(p.get("password"))) {
                    return json("valid", "1", "authKey", user.get("authKey").getAsString());
                }
                return json("valid", "0");
            case "userDetails": {
                JsonObject details = user.deepCopy();
                details.remove("username");
                details.remove("password");
                details.remove("authKey");
                details.addProperty("route_1", balance("1").get("balance").getAsString());
                details.addProperty("route_4", balance("4").get("balance").getAsString());
                return details.toString();
            }
            case "balance":
                return state.get("balances").toString();
            case "clients": {
                JsonArray clients = new JsonArray();
                for (JsonElement client : state.getAsJsonArray("clients")) {
                    JsonObject copy = client.getAsJsonObject().deepCopy();
                    copy.remove("password");
                    clients.add(copy);
                }
                return clients.toString();
            }
            case "groups": {
                JsonArray groups = new JsonArray();
                for (JsonElement g : state.getAsJsonArray("groups")) {
                    JsonObject group = g.getAsJsonObject();
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", group.get("id").getAsString());
                    entry.addProperty("name", group.get("name").getAsString());
                    entry.addProperty("count", group.getAsJsonArray("contacts").size());
                    groups.add(entry);
                }
                return groups.toString();
            }
            case "contacts": {
                JsonObject group = find("groups", "id", p.get("group_id"));
                if (group == null) return "[]";
                JsonArray contacts = group.getAsJsonArray("contacts");
                int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : contacts.size();
                JsonArray result = new JsonArray();
                for (int i = 0; i < Math.min(limit, contacts.size()); i++) result.add(contacts.get(i));
                return result.toString();
            }
            case "senderIdSettings":
                return state.get("senderIdSettings").toString();
            case "summary":
                return summary(LocalDate.parse(p.get("from")), LocalDate.parse(p.get("to")));
            case "deliveryReport": {
                JsonObject record = find("requests", "id", p.get("request_id"));
                if (record == null) return json("failedApi", "Unknown request id");
                Map<String, Integer> counts = count(record);
                JsonObject report = new JsonObject();
                report.addProperty("Delivered", counts.getOrDefault("delivered", 0));
                report.addProperty("total", record.getAsJsonObject("numbers").size());
                return report.toString();
            }
            case "addGroup": {
                String name = p.getOrDefault("name", "").trim();
                if (name.isEmpty()) return json("msg", "Group name cannot be empty");
                if (find("groups", "name", name) != null) return json("msg", "Group already exists");
                JsonObject group = new JsonObject();
                group.addProperty("id", String.valueOf(nextId++));
                group.addProperty("name", name);
                group.add("contacts", new JsonArray());
                state.getAsJsonArray("groups").add(group);
                return json("grpId", group.get("id").getAsString(), "grpName", name, "msg", "Group added");
            }
            case "deleteGroup": {
                JsonObject group = find("groups", "id", p.get("group_id"));
                if (group == null) return json("msgType", "error", "msg", "No such group");
                state.getAsJsonArray("groups").remove(group);
                return json("msgType", "success", "msg", "Group deleted");
            }
            case "addContact": {
                JsonObject group = find("groups", "id", p.get("group_id"));
                String number = p.getOrDefault("number", "").replaceAll("[^0-9]", "");
                if (group == null) return json("msg_type", "error", "msg", "No such group");
                if (number.length() < 10 || number.length() > 14) return json("msg_type", "error", "msg", "Invalid number");
                addContact(group, p.getOrDefault("name", ""), number);
                return json("msg_type", "success", "msg", "Contact added");
            }
            case "deleteContact":
                for (JsonElement g : state.getAsJsonArray("groups")) {
                    JsonArray contacts = g.getAsJsonObject().getAsJsonArray("contacts");
                    for (JsonElement c : contacts) {
                        if (c.getAsJsonObject().get("contactid").getAsString().equals(p.get("contact_id"))) {
                            contacts.remove(c);
                            return json("msgType", "success", "msg", "Contact deleted");
                        }
                    }
                }
                return json("msgType", "error", "msg", "No such contact");
            case "fileUpload": {
                String file = multipartFile(contentType, body);
                if (file == null) return json("msg", "");
                String name = "upload_" + (nextId++) + ".csv";
                uploads.put(name, file);
                return json("msg", name);
            }
            case "importFile": {
                JsonObject group = find("groups", "id", p.get("group_id"));
                String file = uploads.remove(p.get("file"));
                if (group == null || file == null) return json("msg", "Nothing imported");
                int imported = 0;
                for (String line : file.split("\r?\n")) {
                    String[] cells = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                    if (cells.length == 2 && cells[1].matches("[0-9]{10,14}")) {
                        addContact(group, cells[0].replaceAll("^\"|\"$", "").replace("\"\"", "\""), cells[1]);
                        imported++;
                    }
                }
                return json("msg", imported + " contacts imported");
            }
            case "sendSMS":
                return send(p);
            case "manageClient": {
                JsonObject client = find("clients", "user_pid", p.get("client_id"));
                if (client == null) return json("msgType", "No such client");
                client.addProperty("user_status", p.get("status"));
                return json("msgType", "success", "msg", p.get("status").equals("1") ? "Client enabled" : "Client disabled");
            }
            case "transferCredit":
                return transfer(p);
            case "updateValidity": {
                JsonObject client = find("clients", "user_uname", p.get("client"));
                if (client == null) return "No such client";
                client.addProperty("expiry", p.get("expiry"));
                return "Validity updated to " + p.get("expiry");
            }
            case "updatePassword": {
                JsonObject client = find("clients", "user_uname", p.get("client"));
                if (client == null) return "No such client";
                if (p.getOrDefault("password", "").length() < 6) return "Password must have at least 6 characters";
                client.addProperty("password", p.get("password"));
                return "Password updated";
            }
            case "addClient":
                return addClient(p);
            case "requestBalance":
                state.getAsJsonArray("balanceRequests").add(new Gson().toJsonTree(p));
                return json("msg", "Request sent");
            case "viewMore":
                return json("message", server.getAddress().getHostString() + ":" + port() + "/panel/"
                        + user.get("username").getAsString());
            default:
                return null;
        }
    }

    private String send(Map<String, String> p) {
        JsonObject settings = state.getAsJsonObject("senderIdSettings").getAsJsonObject(String.valueOf(p.get("route")));
        if (settings == null) return json("type", "error", "message", "Invalid route");
        String sender = p.getOrDefault("sender", "");
        if (!validSender(settings, sender)) return json("type", "error", "message", "Invalid sender id");
        String message = p.getOrDefault("message", "");
        if (message.isEmpty()) return json("type", "error", "message", "Message is empty");

        List<String> numbers = new ArrayList<>();
        for (String number : p.getOrDefault("mobiles", "").split(",")) {
            if (!number.trim().isEmpty()) numbers.add(number.trim());
        }
        for (String groupId : p.getOrDefault("group_id", "").split(",")) {
            JsonObject group = find("groups", "id", groupId.trim());
            if (group == null) continue;
            for (JsonElement c : group.getAsJsonArray("contacts")) numbers.add(c.getAsJsonObject().get("number").getAsString());
        }
        if (numbers.isEmpty()) return json("type", "error", "message", "No recipients");

        boolean unicode = !"0".equals(p.getOrDefault("unicode", "0"));
        int single = unicode ? 70 : 160, part = unicode ? 67 : 153;
        int credits = (message.length() <= single ? 1 : (int) Math.ceil((message.length() - single) / (double) part) + 1)
                * numbers.size();
        JsonObject balance = balance(p.get("route"));
        BigDecimal left = new BigDecimal(balance.get("balance").getAsString()), cost = BigDecimal.valueOf(credits);
        if (left.compareTo(cost) < 0) return json("type", "error", "message", "Insufficient balance");
        balance.addProperty("balance", left.subtract(cost).toPlainString());

        boolean scheduled = p.containsKey("schtime")
                && LocalDateTime.parse(p.get("schtime"), SCHEDULE).isAfter(LocalDateTime.now());
        Set<String> undeliverable = new HashSet<>();
        for (JsonElement n : state.getAsJsonArray("undeliverable")) undeliverable.add(n.getAsString());
        JsonObject statuses = new JsonObject();
        // Each status is settled at the moment of sending, from the number's digits and the seed's
        // undeliverable list, whereas a gateway learns it from the carrier later; a scheduled send
        // stays "pending" for good, since nothing here sends it at its time or changes the record
        // afterwards.
        for (String number : numbers) {
            String digits = number.replaceAll("[^0-9]", "");
            statuses.addProperty(number, scheduled ? "pending"
                    : !digits.matches("[0-9]{10,14}") || undeliverable.contains(digits) ? "failed" : "delivered");
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", "R" + (nextId++));
        record.addProperty("date", LocalDate.now().toString());
        record.addProperty("route", p.get("route"));
        record.addProperty("credits", credits);
        record.addProperty("campaign", p.get("campaign"));
        record.addProperty("message", message);
        record.addProperty("flash", p.get("flash"));
        record.add("numbers", statuses);
        state.getAsJsonArray("requests").add(record);
        return json("type", "success", "message", record.get("id").getAsString());
    }

    private static boolean validSender(JsonObject settings, String sender) {
        switch (settings.get("category").getAsString()) {
            case "1":
                return sender.equals(settings.get("senderid").getAsString());
            case "2": {
                String pattern = new String[]{"[0-9]*", "[A-Za-z]*", "[A-Za-z0-9]*"}[settings.get("type").getAsInt()];
                return sender.matches(pattern) && sender.length() >= settings.get("min_length").getAsInt()
                        && sender.length() <= settings.get("max_length").getAsInt();
            }
            case "3":
                for (String allowed : settings.get("senderid").getAsString().split(",")) {
                    if (allowed.equals(sender)) return true;
                }
                return false;
            default:
                for (JsonElement allowed : JsonParser.parseString(settings.get("userSenderId").getAsString()).getAsJsonArray()) {
                    if (allowed.getAsString().equals(sender)) return true;
                }
                return false;
        }
    }

    private String transfer(Map<String, String> p) {
        JsonObject client = find("clients", "user_pid", p.get("client_id"));
        if (client == null) return json("msgType", "error", "msg", "No such client");
        int sms;
        try {
            sms = Integer.parseInt(p.get("sms"));
        } catch (NumberFormatException e) {
            return json("msgType", "error", "msg", "Invalid SMS count");
        }
        String key = p.get("route") + "_bal";
        BigDecimal clientBalance = new BigDecimal(client.has(key) ? client.get(key).getAsString() : "0");
        JsonObject own = balance(p.get("route"));
        BigDecimal ownBalance = new BigDecimal(own.get("balance").getAsString());
        BigDecimal amount = BigDecimal.valueOf(sms);
        boolean add = "1".equals(p.get("type"));
        if (add && ownBalance.compareTo(amount) < 0) return json("msgType", "error", "msg", "Insufficient balance");
        if (!add && clientBalance.compareTo(amount) < 0) return json("msgType", "error", "msg", "Client balance is too low");
        clientBalance = add ? clientBalance.add(amount) : clientBalance.subtract(amount);
        own.addProperty("balance", (add ? ownBalance.subtract(amount) : ownBalance.add(amount)).toPlainString());
        client.addProperty(key, clientBalance.toPlainString());
        return json("msg", (add ? "Credited " : "Debited ") + sms + " SMS", "msgType", "success",
                "userBalance", clientBalance.toPlainString());
    }

    private String addClient(Map<String, String> p) {
        JsonObject errors = new JsonObject();
        for (String field : new String[]{"name", "username", "email", "country_code", "mobile", "expiry"}) {
            if (p.getOrDefault(field, "").trim().isEmpty()) errors.addProperty(field, "required");
        }
        if (find("clients", "user_uname", p.get("username")) != null) errors.addProperty("username", "already taken");
        JsonObject answer = new JsonObject();
        if (errors.size() > 0) {
            answer.addProperty("msg_type", "error");
            answer.add("msg_arr", errors);
            return answer.toString();
        }
        String[] names = p.get("name").trim().split(" ", 2);
        JsonObject client = new JsonObject();
        client.addProperty("user_pid", String.valueOf(nextId++));
        client.addProperty("user_type", "4");
        client.addProperty("user_status", "1");
        client.addProperty("user_fname", names[0]);
        client.addProperty("user_lname", names.length > 1 ? names[1] : "");
        client.addProperty("user_uname", p.get("username"));
        client.addProperty("user_mobno", p.get("country_code") + p.get("mobile"));
        client.addProperty("user_email", p.get("email"));
        client.addProperty("user_company", p.getOrDefault("company", ""));
        client.addProperty("user_industry", p.getOrDefault("industry", ""));
        client.addProperty("user_date", LocalDateTime.now().format(DATE_TIME));
        client.addProperty("expiry", p.get("expiry"));
        client.addProperty("1_bal", "0");
        client.addProperty("4_bal", "0");
        state.getAsJsonArray("clients").add(client);
        answer.addProperty("msg_type", "success");
        JsonObject created = new JsonObject();
        created.addProperty("user_pid", client.get("user_pid").getAsString());
        answer.add("msg_arr", created);
        return answer.toString();
    }

    /**
     * Counts of the numbers sent from one date to another by delivery status; the total is null
     * when nothing was sent then.
     */
    private String summary(LocalDate from, LocalDate to) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("delivered", 0);
        counts.put("failed", 0);
        counts.put("pending", 0);
        int total = 0, requests = 0, credits = 0;
        for (JsonElement r : state.getAsJsonArray("requests")) {
            JsonObject record = r.getAsJsonObject();
            LocalDate date = LocalDate.parse(record.get("date").getAsString());
            if (date.isBefore(from) || date.isAfter(to)) continue;
            requests++;
            credits += record.get("credits").getAsInt();
            total += record.getAsJsonObject("numbers").size();
            for (Map.Entry<String, Integer> count : count(record).entrySet()) counts.merge(count.getKey(), count.getValue(), Integer::sum);
        }
        JsonObject summary = new JsonObject();
        for (Map.Entry<String, Integer> count : counts.entrySet()) summary.addProperty(count.getKey(), count.getValue());
        if (requests > 0) {
            summary.addProperty("total", total);
        } else {
            summary.add("total", JsonNull.INSTANCE);
        }
        summary.addProperty("totalRequest", requests);
        summary.addProperty("balanceDeducted", credits);
        return summary.toString();
    }

    private static Map<String, Integer> count(JsonObject record) {
        Map<String, Integer> counts = new HashMap<>();
        for (Map.Entry<String, JsonElement> number : record.getAsJsonObject("numbers").entrySet()) {
            counts.merge(number.getValue().getAsString(), 1, Integer::sum);
        }
        return counts;
    }

    /**
     * The spreadsheet service: the list of the token's sheets, or one sheet's worksheets with
     * their rows; null when the token opens no account.
     */
    private String spreadsheets(String authorization, String path) {
        JsonObject account = find("spreadsheetAccounts", "token", String.valueOf(authorization).replace("Bearer ", ""));
        if (account == null) return null;
        JsonArray sheets = account.getAsJsonArray("sheets");
        if (path.equals("/spreadsheets")) {
            JsonArray list = new JsonArray();
            for (JsonElement s : sheets) {
                JsonObject entry = new JsonObject();
                entry.add("id", s.getAsJsonObject().get("id"));
                entry.add("title", s.getAsJsonObject().get("title"));
                list.add(entry);
            }
            return list.toString();
        }
        for (JsonElement s : sheets) {
            if (path.equals("/spreadsheets/" + s.getAsJsonObject().get("id").getAsString())) {
                return s.getAsJsonObject().get("worksheets").toString();
            }
        }
        return "[]";
    }

    private void addContact(JsonObject group, String name, String number) {
        JsonObject contact = new JsonObject();
        contact.addProperty("contactid", String.valueOf(nextId++));
        contact.addProperty("name", name);
        contact.addProperty("number", number);
        group.getAsJsonArray("contacts").add(contact);
    }

    private JsonObject balance(String route) {
        JsonObject balance = find("balances", "route", route);
        if (balance == null) throw new IllegalArgumentException("No balance of route " + route);
        return balance;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static String json(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o.toString();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * The content of the part named "file2" of a multipart body.
     */
    private static String multipartFile(String contentType, byte[] body) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + contentType.substring(b + "boundary=".length()).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"file2\"")) continue;
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
