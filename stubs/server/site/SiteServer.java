// Stand-in for the app's PHP/MySQL site (R.string.site): one in-process server on the JDK's
// com.sun.net.httpserver with its data in memory, for the tests and README's start.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {
    private static SiteServer running;
    private static final String KEY = "daily-key";

    // server settings
    public boolean typeReg;
    public int version;
    public String country;
    public int pointInVedio;
    public int pointReferall;
    public boolean maintenance;

    // data
    public List<JSONObject> members;
    public Map<String, List<JSONObject>> offers;
    public Map<String, Long> done;
    public List<String> passwordRequests;
    public List<String> sms;

    private SiteServer() throws IOException {
        reset();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The one server of this process, started on its first call. */
    public static synchronized SiteServer start() throws IOException {
        if (running == null) {
            running = new SiteServer();
        }
        return running;
    }

    /** Back to a new site: settings at their defaults, no members, no offers. */
    public synchronized void reset() {
        typeReg = false;
        version = 1;
        country = "All country";
        pointInVedio = 10;
        pointReferall = 50;
        maintenance = false;
        members = new ArrayList<>();
        offers = new HashMap<>();
        for (String table : new String[]{"apps", "games", "vedios", "cpas"}) {
            offers.put(table, new ArrayList<JSONObject>());
        }
        done = new HashMap<>();
        passwordRequests = new ArrayList<>();
        sms = new ArrayList<>();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        try (InputStream body = exchange.getRequestBody()) {
            p.putAll(parse(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
        }
        String answer;
        try {
            synchronized (this) {
                answer = answer(path.replaceFirst("^/", "").replaceFirst("\\.php$", ""), p);
            }
        } catch (JSONException e) {
            answer = null;
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> p) throws JSONException {
        if (maintenance) return "<html><body>The site is under maintenance</body></html>";
        // the app's requests carry the key that send_json hands out
        if (p.containsKey("value") && !KEY.equals(p.get("value"))) return null;
        JSONObject member = member(p.get("emailLogIn"), p.get("passwordLogIn"));
        JSONObject a = new JSONObject().put("success", false);
        switch (path) {
            case "send_json":
                return new JSONObject().put("dateWeb", Calendar.getInstance().get(Calendar.YEAR))
                        .put("typeReg", typeReg).put("key", KEY).toString();
            case "login":
                return a.put("success", member != null).put("version", version).put("stopApp", false).toString();
            case "regester":
                return a.put("success", regester(p)).toString();
            case "order_pass":
                passwordRequests.add(p.get("orderPassword"));
                return a.put("success", find("emailSign", p.get("emailSign")) != null).toString();
            case "get_data":
                if (member == null) return a.toString();
                JSONObject data = new JSONObject(member.toString());
                data.remove("password");
                return data.put("success", true)
                        .put("dateWeb", Calendar.getInstance().get(Calendar.YEAR))
                        .put("hourWeb", Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
                        .put("point_in_vedio", pointInVedio).put("point_referall", pointReferall).toString();
            case "send_update":
                if (member == null || !once(p.get("mac_time"), 3600_000L)) return a.toString();
                credit(member, Integer.parseInt(p.get("log_point")), p.get("typeA"));
                return a.put("success", true).toString();
            case "app":
                return new JSONArray(offers.get("apps")).toString();
            case "game":
                return new JSONArray(offers.get("games")).toString();
            case "vedio":
                return new JSONArray(offers.get("vedios")).toString();
            case "cpa":
                return new JSONArray(offers.get("cpas")).toString();
            case "add_offers":
                if (member == null || !offers.containsKey(p.get("td"))) return a.toString();
                addOffer(p.get("td"), p.get("img_url"), p.get("title"), p.get("descreption"),
                        Integer.parseInt(p.get("point")), Integer.parseInt(p.get("time_melliseconde")), p.get("urlOffer"),
                        p.get("Pn"), Integer.parseInt(p.get("Pr")), p.get("country")).put("user_id", member.getInt("user_id"));
                return a.put("success", true).toString();
            case "update_offer":
                return a.put("success", member != null && updateOffer(member, p)).toString();
            case "send_referal":
                JSONObject owner = find("code_referal", p.get("code_share_referal"));
                if (member == null || owner == null || owner == member || member.getBoolean("CheckReferal")) {
                    return a.toString();
                }
                credit(member, pointReferall, "referral " + owner.getString("code_referal"));
                credit(owner, pointReferall, "referral of " + member.getString("emailSign"));
                member.put("CheckReferal", true);
                owner.put("referallN", owner.getInt("referallN") + 1);
                return a.put("success", true).toString();
            case "order_withdraw":
                int pointW = Integer.parseInt(p.get("point_w"));
                if (member == null || member.getInt("point") < pointW) return a.toString();
                credit(member, -pointW, "withdraw");
                member.put("w_point", member.getInt("w_point") + pointW);
                member.put("orders", member.getString("orders") + p.get("orders") + "\n");
                return a.put("success", true).toString();
            case "list_withdraw":
                return new Scanner(SiteServer.class.getResourceAsStream("rewards.json"), "UTF-8").useDelimiter("\\A").next();
            case "list_top_user":
                List<JSONObject> top = new ArrayList<>(members);
                top.sort((x, y) -> y.optInt("point") - x.optInt("point"));
                JSONArray users = new JSONArray();
                for (JSONObject m : top) {
                    users.put(new JSONObject().put("name_user", m.get("fullName")).put("email_user", m.get("emailSign"))
                            .put("point_user", m.get("point")).put("country_user", m.get("get_my_country")));
                }
                return users.toString();
            case "get_log_order":
                JSONObject m = find("user_id", p.get("user_id"));
                if (m == null) return a.toString();
                return a.put("success", true).put("log", m.get("log")).put("orders", m.get("orders")).toString();
            case "send_sms":
                System.out.println("SMS to " + p.get("numTelTo") + ": " + p.get("randNum"));
                sms.add(p.get("numTelTo") + " " + p.get("randNum"));
                return a.put("success", true).toString();
            default:
                return null;
        }
    }

    public synchronized String regester(Map<String, String> p) throws JSONException {
        String email = p.get("emailSign");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "domain_false";
        if (find("emailSign", email) != null) return "email_false";
        if (find("mac_time", p.get("mac_time")) != null) return "false";
        int id = members.size() + 1;
        members.add(new JSONObject().put("user_id", id).put("fullName", p.get("fullName")).put("emailSign", email)
                .put("password", p.get("passwordSign")).put("tel", p.get("tel")).put("mac_time", p.get("mac_time"))
                .put("point", 0).put("code_referal", "D" + (1000 + id)).put("CheckReferal", false).put("referallN", 0)
                .put("vip", false).put("w_point", 0).put("get_my_country", country).put("log", "").put("orders", ""));
        return "true";
    }

    private boolean updateOffer(JSONObject member, Map<String, String> p) throws JSONException {
        String td = p.get("td");
        JSONObject offer = null;
        for (JSONObject o : offers.getOrDefault(td, new ArrayList<JSONObject>())) {
            if (String.valueOf(o.getInt("id_offer")).equals(p.get("id_offer"))) offer = o;
        }
        String period = new SimpleDateFormat(td.equals("apps") || td.equals("games") ? "yyyyMM" : "yyyyMMdd").format(new Date());
        if (offer == null || !once(p.get("mac_time") + period, Long.MAX_VALUE)) return false;
        int point = offer.getInt("point");
        credit(member, point, td + " " + offer.getString("title"));
        offer.put("Pr", offer.getInt("Pr") - point).put("installs", offer.getInt("installs") + 1);
        return true;
    }

    /** Stores an open offer with no installs in a table (apps, games, vedios, cpas). */
    public synchronized JSONObject addOffer(String table, String imgUrl, String title, String descreption, int point,
                                            int timeView, String urlOffer, String pn, int pr, String country) throws JSONException {
        int id = 0;
        for (List<JSONObject> list : offers.values()) id += list.size();
        JSONObject offer = new JSONObject().put("id_offer", id + 1).put("img_url", imgUrl).put("title", title)
                .put("descreption", descreption).put("point", point).put("time_melliseconde", timeView)
                .put("urlOffer", urlOffer).put("Pn", pn).put("Pr", pr).put("installs", 0).put("country", country)
                .put("cases", "true");
        offers.get(table).add(offer);
        return offer;
    }

    /** True, and remembered, when the thing was not done within the last `within` milliseconds. */
    private boolean once(String what, long within) {
        Long last = done.get(what);
        long now = System.currentTimeMillis();
        if (last != null && now - last < within) return false;
        done.put(what, now);
        return true;
    }

    private void credit(JSONObject member, int point, String why) throws JSONException {
        member.put("point", member.getInt("point") + point);
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
        member.put("log", member.getString("log") + time + "  " + (point > 0 ? "+" : "") + point + "  " + why + "\n");
    }

    public synchronized JSONObject find(String field, String value) {
        for (JSONObject m : members) {
            if (value != null && value.equals(m.opt(field) == null ? null : String.valueOf(m.opt(field)))) return m;
        }
        return null;
    }

    private JSONObject member(String email, String password) {
        JSONObject m = find("emailSign", email);
        return m != null && m.optString("password").equals(password) ? m : null;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
