/*
 * Stand-in for the servers the app calls, for runs and tests on this machine:
 * - the APN gateway, sign-in and purchases (ApnManager.BASEURL, https://login.apngateway.example/apngateway/):
 *   POST login lists the six guides, every one unpaid, and no profile (signed out);
 *   wi/dev.paywall and wi/dev.profile are the plain pages a WebView shows;
 * - the remote config (Environment.REMOTE_CONFIG_URL, https://ws.remoteconfig.example/...);
 * - the geocoder (SearchFragment.SEARCH_URL_ROOT, http://maps.googleapis.com/maps/api/geocode/json):
 *   looks the typed text up in a few Italian places it ships;
 * - Facebook, a sign-in service, as far as the app's SDK calls it: a post to the feed is taken,
 *   and a logout (auth.expireSession) is answered.
 * The URLs in the code stay as written: stubs/server/start.sh maps these host names to this machine
 * (jdk.net.hosts.file) and makes the key served here and the trust store holding its certificate.
 * Run as root: java stubs/server/StandIn.java <workdir>  (reads <workdir>/standin.p12; ports 443 and 80)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

    static final String PASSWORD = "standin";
    static final String GATEWAY = "login.apngateway.example";
    static final String CONFIG = "ws.remoteconfig.example";
    static final String GEOCODER = "maps.googleapis.com";
    static final String FACEBOOK_GRAPH = "graph.facebook.com";
    static final String FACEBOOK_API = "api.facebook.com";

    // name, formatted address, lat, lng, viewport northeast lat, lng, southwest lat, lng
    static final String[][] PLACES = {
        {"Roma", "Roma RM, Italia", "41.9027835", "12.4963655", "42.0505462", "12.7302888", "41.7695960", "12.3417000"},
        {"Milano", "Milano MI, Italia", "45.4642035", "9.1899820", "45.5356890", "9.2903463", "45.3867508", "9.0408867"},
        {"Torino", "Torino TO, Italia", "45.0703393", "7.6868640", "45.1402000", "7.7733000", "45.0067000", "7.5778000"},
        {"Via Roma", "Via Roma, 10123 Torino TO, Italia", "45.0664000", "7.6822000", "45.0720000", "7.6840000", "45.0600000", "7.6800000"},
        {"Firenze", "Firenze FI, Italia", "43.7695604", "11.2558136", "43.8329000", "11.3400000", "43.7258000", "11.1510000"},
        {"Verona", "Verona VR, Italia", "45.4383842", "10.9916215", "45.5415000", "11.1236000", "45.3671000", "10.8766000"},
        {"Alba", "12051 Alba CN, Italia", "44.7004000", "8.0352000", "44.7299000", "8.0898000", "44.6592000", "7.9740000"},
        {"Montalcino", "53024 Montalcino SI, Italia", "43.0580000", "11.4890000", "43.1460000", "11.5905000", "42.9556000", "11.3405000"},
    };

    public static void main(String[] args) throws Exception {
        char[] password = PASSWORD.toCharArray();
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(args[0], "standin.p12"))) {
            key.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandIn::handle);
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        http.createContext("/", StandIn::handle);
        http.start();
        System.out.println("stand-in listening on 443 (" + GATEWAY + ", " + CONFIG + ", " + FACEBOOK_GRAPH + ", " + FACEBOOK_API + ") and 80 (" + GEOCODER + ")");
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI());
        ex.getRequestBody().readAllBytes();

        if (host.equals(GATEWAY) && path.equals("/apngateway/login")) {
            if (ex.getRequestMethod().equals("POST")) {
                send(ex, 200, "application/json", login());
            } else {
                send(ex, 405, "text/plain", "POST only");
            }
        } else if (host.equals(GATEWAY) && path.equals("/apngateway/wi/dev.paywall")) {
            send(ex, 200, "text/html", page("Acquista",
                    "<h1>Acquista la guida</h1><p>Guida richiesta: <b>" + html(param(query, "prod_id")) + "</b></p>"
                    + "<p>Gli acquisti non sono attivi: la guida resta non acquistata.</p>"));
        } else if (host.equals(GATEWAY) && path.equals("/apngateway/wi/dev.profile")) {
            // The link leads to the page the app watches for (BaseWebViewFragment.LOGGED_IN_URL)
            send(ex, 200, "text/html", page("Profilo",
                    "<h1>Profilo</h1><p>Non hai effettuato l'accesso.</p>"
                    + "<p><a href=\"/apngateway/guide/android/profile.jsp?" + html(query == null ? "" : query) + "\">Accedi</a></p>"));
        } else if (host.equals(GATEWAY) && path.equals("/apngateway/guide/android/profile.jsp")) {
            send(ex, 200, "text/html", page("Accedi",
                    "<h1>Accedi</h1><p>L'accesso non è disponibile: resti non connesso.</p>"));
        } else if (host.equals(CONFIG) && path.equals("/vini/android/rel_config_1_2.json")) {
            send(ex, 200, "application/json", "{\"config\":{\"ParseAppId\":\"parse-app-id\",\"ParseClientKey\":\"parse-client-key\","
                    + "\"ParseServer\":\"https://parse.example/parse\",\"WebtrekkId\":\"webtrekk-id\","
                    + "\"WebtrekkURL\":\"http://tracking-server.example\",\"AdWordsConversionId\":\"000000000\"}}");
        } else if (host.equals(GEOCODER) && path.equals("/maps/api/geocode/json")) {
            send(ex, 200, "application/json", geocode(param(query, "address")));
        } else if (host.equals(FACEBOOK_GRAPH) && path.endsWith("/feed") && ex.getRequestMethod().equals("POST")) {
            send(ex, 200, "application/json", "{\"id\":\"" + System.currentTimeMillis() + "\"}");
        } else if (host.equals(FACEBOOK_API) && path.equals("/restserver.php")) {
            send(ex, 200, "application/json", "true");
        } else {
            send(ex, 404, "text/plain", "Not found");
        }
    }

    /** Six guides, one service each; every service unpaid, no purchase date, no profile. */
    static String login() {
        StringBuilder products = new StringBuilder();
        StringBuilder services = new StringBuilder();
        for (int year = 2016; year <= 2021; year++) {
            String id = "guidavini" + year;
            if (year > 2016) {
                products.append(',');
                services.append(',');
            }
            products.append("{\"id\":\"" + id + "\",\"description\":\"Guida Vini " + year + "\",\"service_ids\":[\"srv_" + id + "\"]}");
            services.append("{\"id\":\"srv_" + id + "\",\"category\":\"guida\",\"available\":false}");
        }
        return "{\"products\":[" + products + "],\"services\":[" + services + "]}";
    }

    /** Looks the decoded address up in PLACES, as typed: a '+' sent as %2B stays a '+'. */
    static String geocode(String address) {
        String text = address.trim().toLowerCase(Locale.ITALIAN);
        StringBuilder results = new StringBuilder();
        for (String[] p : PLACES) {
            if (text.isEmpty() || !(p[0].toLowerCase(Locale.ITALIAN).contains(text) || p[1].toLowerCase(Locale.ITALIAN).contains(text))) {
                continue;
            }
            if (results.length() > 0) {
                results.append(',');
            }
            results.append("{\"formatted_address\":\"" + p[1] + "\",\"geometry\":{\"location\":{\"lat\":" + p[2] + ",\"lng\":" + p[3] + "},"
                    + "\"viewport\":{\"northeast\":{\"lat\":" + p[4] + ",\"lng\":" + p[5] + "},\"southwest\":{\"lat\":" + p[6] + ",\"lng\":" + p[7] + "}}}}");
        }
        return "{\"results\":[" + results + "],\"status\":\"" + (results.length() > 0 ? "OK" : "ZERO_RESULTS") + "\"}";
    }

    static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
