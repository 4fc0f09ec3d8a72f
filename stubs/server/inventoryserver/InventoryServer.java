// Stand-in for the inventory server behind AllUrls.SERVER, a host that these machines lack.
// It serves AllUrls.LOGIN / AllUrls.ADD_FORM on 127.0.0.1 at a port chosen at start, reads actionTask and
// the other values from the URL's query, checks the user's password, answers Login from inventory.txt,
// and checks and keeps the serials of each GRN and MMN, answering "Success" or what is wrong.
package inventoryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InventoryServer {
    static final String SERVICE = "/service/";
    static final String SERVLET = "inventoryManagementAppServlet";

    static class User {
        String[] fields;
        Map<String, List<String>> clusters = new LinkedHashMap<>();

        boolean holds(String place) {
            return clusters.containsKey(place) || clusters.values().stream().anyMatch(w -> w.contains(place));
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<Long, String> stock = new HashMap<>();
    private final HttpServer http;

    public InventoryServer() throws IOException {
        User user = null;
        for (String line : Files.readAllLines(Paths.get("stubs/server/inventoryserver/inventory.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            if (fields[0].equals("user")) {
                user = new User();
                user.fields = fields;
                users.put(fields[1], user);
            } else if (fields[0].equals("cluster")) {
                user.clusters.put(fields[1], fields.length > 2 ? Arrays.asList(fields[2].split(",")) : List.of());
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(SERVICE + SERVLET, this::handle);
        http.start();
    }

    /** The value for AllUrls.SERVER. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + SERVICE;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body;
        try {
            body = answer(query).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(Map<String, String> query) throws JSONException {
        User user = users.get(query.get("username"));
        if (user == null || !user.fields[2].equals(query.get("password"))) {
            return "Invalid username or password";
        }
        String task = String.valueOf(query.get("actionTask"));
        if (task.equals("Login")) {
            JSONArray warehouses = new JSONArray();
            for (Map.Entry<String, List<String>> cluster : user.clusters.entrySet()) {
                warehouses.put(new JSONObject().put(cluster.getKey(), new JSONArray(cluster.getValue())));
            }
            return new JSONObject().put("Warehouses", warehouses).put("Branch", user.fields[3])
                    .put("productCode", user.fields[4]).put("productName", user.fields[5])
                    .put("EmployeeName", user.fields[6]).toString();
        }
        if (!task.equals("GRN") && !task.equals("MMN")) {
            return "Unknown actionTask " + task;
        }
        long start, end, quantity;
        try {
            start = Long.parseLong(query.get("StartSerialNo"));
            end = Long.parseLong(query.get("EndSerialNo"));
            quantity = Long.parseLong(query.get("Quantity"));
        } catch (NumberFormatException e) {
            return "Serial numbers and quantity must be numbers";
        }
        if (quantity != end - start + 1 || quantity < 1) {
            return "Quantity must be end serial no - start serial no + 1";
        }
        String from = query.get("FromWarehouse");
        String to = task.equals("GRN") ? from : query.get("ToWarehouse");
        if (!user.holds(from) || !user.holds(to)) {
            return "Unknown cluster or warehouse";
        }
        for (long serial = start; serial <= end; serial++) {
            String at = stock.get(serial);
            if (task.equals("GRN") && at != null) {
                return "Serial no " + serial + " is already received";
            }
            if (task.equals("MMN") && !from.equals(at)) {
                return "Serial no " + serial + " is not at " + from;
            }
        }
        for (long serial = start; serial <= end; serial++) {
            stock.put(serial, to);
        }
        return "Success";
    }
}
