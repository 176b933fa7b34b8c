/*
 * Stand-in for the app's dispatch backend, which can't be had here. It serves the requests that the
 * app sends to https://<domain>/android/... over HTTPS on localhost, with the self-signed key for
 * localhost in stubs/localhost.p12, keeps what they change in memory, and answers JSON whose
 * "status" is "true" when the request carries what its action needs and "false" when it does not.
 * It prints one line for each request. Alone: java stubs/Backend.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** Trip id to the fields of the last request that changed the trip, with its action. */
    public final Map<String, Map<String, String>> trips = new ConcurrentHashMap<>();
    /** Driver id to "in" or "out", as the last clockin or clockout left it. */
    public final Map<String, String> clock = new ConcurrentHashMap<>();
    /** The drivers' messages to admin, as "driver: text". */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /** The odometer, log and signature uploads: their fields, with myFile replaced by what it held. */
    public final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<>());

    private final HttpsServer server;

    private Backend(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/android/", this::handle);
        server.start();
    }

    /** Starts serving on the given port, or on any free one for 0. */
    public static Backend start(int port) throws Exception {
        return new Backend(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("backend: serving https://localhost:" + start(Integer.parseInt(args[0])).port() + "/android/");
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (exchange.getRequestMethod().equals("POST")) {
            query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> params = parse(query);
        String page = exchange.getRequestURI().getPath().substring("/android/".length());
        String changed;
        try {
            changed = answer(page, params);
        } catch (IllegalArgumentException refused) {
            changed = null;
            params.put("refused", refused.getMessage());
        }
        String clockstatus = page.equals("driver_schedule.php") && "GetMessages".equals(params.get("action"))
                ? ",\"clockstatus\":\"" + clock.getOrDefault(params.get("driverID"), "") + "\"" : "";
        byte[] reply = ("{\"status\":\"" + (changed != null) + "\"" + clockstatus + "}").getBytes(StandardCharsets.UTF_8);
        params.computeIfPresent("myFile", (k, v) -> v.length() + " base64 characters");
        System.out.println("backend: " + exchange.getRequestMethod() + " " + page + " " + params + " -> "
                + new String(reply, StandardCharsets.UTF_8) + (changed == null || changed.isEmpty() ? "" : "; " + changed));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Applies one request and says what it changed; throws when the request lacks what it needs. */
    private String answer(String page, Map<String, String> params) {
        String driver = required(params, "driverID");
        String action = params.getOrDefault("action", "");
        switch (page + " " + action) {
            case "driver_schedule.php updateAcknowledge_status":
            case "driver_schedule.php denytrip_status":
                return trip(params, driver);
            case "driver_schedule.php updateCurrentTrip_Status":
                try {
                    Integer.parseInt(required(params, "tripstatus"));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("tripstatus is not a number");
                }
                return trip(params, driver);
            case "driver_schedule.php GetMessages":
                return "";
            case "driver_message.php ":
                messages.add(driver + ": " + required(params, "driverMessage"));
                return "messages to admin: " + messages.size();
            case "driver_login.php clockin":
            case "driver_login.php clockout":
                clock.put(driver, action.substring("clock".length()));
                return "driver " + driver + " clocked " + clock.get(driver);
            case "odouploader.php ":
                required(params, "enter_type");
                return upload(params, false);
            case "signatureuploader.php ":
                required(params, "tripID");
                required(params, "Status");
                return upload(params, true);
            default:
                throw new IllegalArgumentException("unknown request");
        }
    }

    private String trip(Map<String, String> params, String driver) {
        String trip = required(params, "tripID");
        trips.put(trip, params);
        String status = params.containsKey("tripstatus") ? " " + params.get("tripstatus") : "";
        return "trip " + trip + ": " + params.get("action") + status + " by " + driver;
    }

    /** Records an upload whose myFile must be a base64 image; an odometer upload may send none. */
    private String upload(Map<String, String> params, boolean imageNeeded) {
        String file = params.getOrDefault("myFile", "");
        String image = "no image";
        if (!file.isEmpty() || imageNeeded) {
            try {
                BufferedImage picture = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(file)));
                int dark = 0;
                boolean gray = true;
                for (int y = 0; y < picture.getHeight(); y++) {
                    for (int x = 0; x < picture.getWidth(); x++) {
                        int rgb = picture.getRGB(x, y), red = rgb >> 16 & 255, green = rgb >> 8 & 255, blue = rgb & 255;
                        gray &= Math.abs(red - green) <= 2 && Math.abs(green - blue) <= 2;
                        if ((rgb >>> 24) > 128 && red + green + blue < 384) {
                            dark++;
                        }
                    }
                }
                image = picture.getWidth() + "x" + picture.getHeight() + (gray ? " gray" : " colour") + " image, " + dark + " dark pixels";
            } catch (Exception notAnImage) {
                throw new IllegalArgumentException("myFile is not an image");
            }
        }
        Map<String, String> upload = new LinkedHashMap<>(params);
        upload.put("myFile", image);
        uploads.add(upload);
        return "upload " + uploads.size() + ": " + image;
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("no " + name);
        }
        return value;
    }

    /**
     * The app puts each value both in the URL and in its params, so a field can come twice: the
     * last one, from the params, wins.
     */
    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException keptAsSent) {
                // a '%' that starts no escape
            }
            params.put(name, value);
        }
        return params;
    }
}
