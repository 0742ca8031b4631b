/*
 * Stand-in for the shop's server, for development and tests only (not the real service).
 * Answers the app's POST {base}AxCall {"method":"ws_…","params":{…}} calls from in-memory data seeded
 * from stubs/shop-server/seed.json, and serves the images, payment and terms pages it links to.
 * Run alone: java -cp gson.jar:classes shopserver.ShopServer [port]   (default port 18080)
 * Seed file: system property shopserver.seed, else stubs/shop-server/seed.json under the working dir.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import static shopserver.ShopData.d;
import static shopserver.ShopData.s;

public final class ShopServer {
    public static final String API_PATH = "/AppGdpWebSvc/axwebapi/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final ShopData data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private record Reply(int status, String message, JsonElement result) {}

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient JsonElement result;
        Fail(String message, JsonElement result) { super(message); this.result = result; }
    }

    /** The params of every call since the last start, by method: lets a test see what a screen asked for. */
    private static final Map<String, List<JsonObject>> CALLS = new ConcurrentHashMap<>();

    /** The params (JSON text) of the calls to `method` since the server last started, oldest first. */
    public static List<String> calls(String method) { return CALLS.getOrDefault(method, List.of()).stream().map(JsonObject::toString).toList(); }

    private ShopServer(int port, Path seed) throws IOException {
        CALLS.clear();
        JsonObject seedJson = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = new ShopData(seedJson, "http://localhost:" + http.getAddress().getPort());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(API_PATH + "AxCall", this::axCall);
        http.createContext("/images/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/images/".length()).replaceAll("\\.png$", "");
            send(ex, 200, "image/png", Docs.png(name, 64));
        });
        http.createContext("/AppGdpWebSvc/", this::page);
        http.start();
    }

    /** Starts on loopback; port 0 picks a free port. The seed comes from -Dshopserver.seed or stubs/shop-server/seed.json. */
    public static ShopServer start(int port) throws IOException {
        return start(port, Path.of(System.getProperty("shopserver.seed", "stubs/shop-server/seed.json")));
    }

    public static ShopServer start(int port, Path seed) throws IOException { return new ShopServer(port, seed); }

    public int port() { return http.getAddress().getPort(); }

    /** The app's base URL for this server: http://localhost:PORT/AppGdpWebSvc/axwebapi/ */
    public String baseUrl() { return data.root + API_PATH; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Shop stand-in listening, base URL " + s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private void axCall(HttpExchange ex) throws IOException {
        Reply r;
        try {
            JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject params = req.has("params") && req.get("params").isJsonObject() ? req.getAsJsonObject("params") : new JsonObject();
            CALLS.computeIfAbsent(s(req, "method"), k -> new CopyOnWriteArrayList<>()).add(params);
            synchronized (data) {
                r = call(s(req, "method"), params);
            }
        } catch (Fail f) {
            r = new Reply(0, f.getMessage(), f.result);
        } catch (RuntimeException e) {
            r = new Reply(0, "Bad request: " + e, null);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", r.status);
        out.addProperty("message", r.message);
        if (r.result != null) out.add("result", r.result);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Pages the app opens in a WebView: sales terms, the card payment page and its OK/KO targets, tracking. */
    private void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/AppGdpWebSvc".length());
        String q = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String salesId = q.startsWith("salesId=") ? URLDecoder.decode(q.substring(8), StandardCharsets.UTF_8) : "";
        String body;
        synchronized (data) {
            JsonObject order = data.users.values().stream().flatMap(u -> u.orders.stream())
                    .filter(o -> s(o, "salesId").equals(salesId)).findFirst().orElse(null);
            switch (path) {
                case "/terms" -> body = "<h1>Terms of sale</h1><p>" + s(data.settings, "shopName") + " sells to businesses and consumers. "
                        + String.format(Locale.ROOT, "Prices exclude VAT (%.0f%%). Shipping costs %.2f %s; orders from %.2f %s ship free.",
                        d(data.settings, "vatRate"), d(data.settings, "shippingCost"), s(data.settings, "currencyCode"),
                        d(data.settings, "freeShippingFrom"), s(data.settings, "currencyCode"))
                        + " Delivery time: " + s(data.settings, "dlvTime") + ".</p>";
                case "/pay" -> body = order == null ? null : "<h1>Card payment</h1><p>Order " + salesId + ": "
                        + String.format(Locale.ROOT, "%.2f", d(order, "confirmAmount")) + " " + s(order, "currencyCode") + "</p>"
                        + "<p><a id=\"pay\" href=\"" + payUrl("ok", salesId) + "\">Pay</a> <a id=\"cancel\" href=\"" + payUrl("ko", salesId) + "\">Cancel</a></p>";
                case "/pay/ok" -> {
                    if (order != null) order.addProperty("orderStatus", "Paid");
                    body = order == null ? null : "<h1>Payment accepted</h1><p>Order " + salesId + "</p>";
                }
                case "/pay/ko" -> {
                    if (order != null) order.addProperty("orderStatus", "Payment cancelled");
                    body = order == null ? null : "<h1>Payment cancelled</h1><p>Order " + salesId + "</p>";
                }
                case "/tracking" -> body = order == null ? null : "<h1>Tracking</h1><p>Order " + salesId + ": " + s(order, "orderStatus") + "</p>";
                default -> body = null;
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Shop</title></head><body>"
                + (body == null ? "<h1>Not found</h1>" : body) + "</body></html>";
        send(ex, body == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private String payUrl(String kind, String salesId) { return data.root + "/AppGdpWebSvc/pay/" + kind + "?salesId=" + salesId; }

    // ---------------------------------------------------------------- operations

    private static Reply ok(String message, JsonElement result) { return new Reply(1, message, result); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add((String) kv[i], e);
            else if (v instanceof Number n) o.addProperty((String) kv[i], n);
            else if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static int i(JsonObject p, String k, int def) {
        JsonElement e = p.get(k);
        return e == null || e.isJsonNull() || e.getAsString().isBlank() ? def : (int) e.getAsDouble();
    }

    private static long l(JsonObject p, String k) {
        JsonElement e = p.get(k);
        return e == null || e.isJsonNull() || e.getAsString().isBlank() ? 0 : (long) e.getAsDouble();
    }

    private static boolean b(JsonObject p, String k) {
        String v = s(p, k).toLowerCase(Locale.ROOT);
        return v.equals("true") || v.equals("1") || v.equals("1.0") || v.equals("yes") || v.equals("si") || v.equals("sí") || v.equals("y");
    }

    private static String need(JsonObject p, String k, String what) {
        String v = s(p, k).trim();
        if (v.isEmpty()) throw new Fail(what + " is required", null);
        return v;
    }

    private ShopData.User user(JsonObject p) {
        String email = s(p, "email").trim();
        if (email.isEmpty()) throw new Fail("Please log in first", null);
        ShopData.User u = data.user(email);
        if (u == null) throw new Fail("Unknown user " + email, null);
        return u;
    }

    private JsonObject product(String itemId) {
        JsonObject p = data.products.get(itemId == null ? "" : itemId.trim());
        if (p == null) throw new Fail("Product " + itemId + " not found", null);
        return p;
    }

    /** One page of products: `page` is the 1-based offset of the first item; only the search's answer carries the email (null: none). */
    private JsonObject productPage(List<JsonObject> all, JsonObject p, String email) {
        int size = data.settings.get("pageSize").getAsInt(), from = Math.max(1, i(p, "page", 1)) - 1;
        JsonArray list = new JsonArray();
        all.stream().skip(from).limit(size).forEach(x -> list.add(data.productJson(x)));
        return obj("email", email, "products", list, "countTotal", all.size());
    }

    private JsonObject profile(ShopData.User u) {
        return obj("userRecId", u.userRecId, "company", u.company, "password", "", "vatNumber", u.vatNumber, "segmentId", u.segmentId,
                "addressList", ShopData.arr(u.addresses), "countryRegionId", u.countryRegionId, "purchases", u.orders.size(),
                "unreadedNotifications", 0, "email", u.email, "firstName", u.firstName, "lastName", u.lastName, "mail", u.email,
                "phone", u.phone, "urlProfilePhoto", u.urlProfilePhoto);
    }

    private JsonObject cartResult(ShopData.User u, ShopData.Cart c) {
        return obj("email", u.email, "cartToken", c.token, "cartQty", c.lines.size());
    }

    /** Checks a new quantity of a cart line against stock and the product's minimum and multiple. */
    private void checkQty(JsonObject p, double qty, double before) {
        int lowest = Math.max(1, p.get("lowestQty").getAsInt()), multiple = Math.max(1, p.get("multipleQty").getAsInt());
        if (qty > before && p.get("stock").getAsInt() <= 0) throw new Fail(s(p, "itemName") + " is out of stock", null);
        if (qty != Math.rint(qty) || qty < lowest || ((long) qty) % multiple != 0)
            throw new Fail(String.format(Locale.ROOT, "%s: order at least %d %s, in multiples of %d", s(p, "itemName"), lowest, s(p, "retailUnitId"), multiple), null);
    }

    private Reply call(String method, JsonObject p) {
        String email = s(p, "email");
        switch (method) {
            case "ws_get_app_home": {
                JsonArray cats = new JsonArray();
                data.categories.stream().filter(c -> c.has("home") && c.get("home").getAsBoolean()).forEach(c -> cats.add(data.categoryJson(c, false)));
                return ok("OK", obj("categories", cats));
            }
            case "ws_get_categories": {
                JsonArray cats = new JsonArray();
                data.categories.forEach(c -> cats.add(data.categoryJson(c, b(p, "includeSubcategories"))));
                return ok("OK", obj("categories", cats));
            }
            case "ws_get_categories_from_categoryId": {
                JsonObject c = data.findCategory(data.categories, s(p, "categoryId"));
                if (c == null) throw new Fail("Category " + s(p, "categoryId") + " not found", null);
                JsonArray cats = new JsonArray();
                ShopData.children(c).forEach(x -> cats.add(data.categoryJson(x, false)));
                return ok("OK", obj("categoriesList", obj("childs", cats)));
            }
            case "ws_get_addressCountryRegion": {
                String id = s(p, "countryRegionId").trim();
                JsonArray list = new JsonArray();
                data.countries.stream().filter(c -> id.isEmpty() || s(c, "CountryRegionId").equalsIgnoreCase(id)).sorted(Comparator.comparing(c -> s(c, "Name")))
                        .forEach(list::add);
                if (list.isEmpty()) throw new Fail("Country " + id + " not found", obj("countries", list));
                return ok("OK", obj("countries", list));
            }
            case "ws_get_products_by_category": {
                JsonObject c = data.findCategory(data.categories, s(p, "categoryId"));
                if (c == null) throw new Fail("Category " + s(p, "categoryId") + " not found", null);
                List<String> ids = new ArrayList<>();
                data.collectIds(c, ids);
                return ok("OK", productPage(data.products.values().stream().filter(x -> ids.contains(s(x, "category"))).toList(), p, null));
            }
            case "ws_get_products_by_product_line": {
                String line = need(p, "productLine", "Product line").replace("'", "");
                return ok("OK", productPage(data.products.values().stream()
                        .filter(x -> s(x, "productLine").replace("'", "").equalsIgnoreCase(line)).toList(), p, null));
            }
            case "ws_get_products_by_catalog": {
                String cat = s(p, "catalogId").trim();
                if (!data.catalogs.containsKey(cat.toUpperCase(Locale.ROOT))) throw new Fail("Catalogue " + cat + " not found", null);
                int page = i(p, "catalogPage", 0);
                return ok("OK", productPage(data.products.values().stream()
                        .filter(x -> s(x, "catalog").equalsIgnoreCase(cat) && (page <= 0 || x.get("catalogPage").getAsInt() == page))
                        .sorted(Comparator.comparing((JsonObject x) -> x.get("catalogPage").getAsInt()).thenComparing(x -> s(x, "itemId"))).toList(), p, null));
            }
            case "ws_get_search": {
                String[] terms = s(p, "word").trim().toLowerCase(Locale.ROOT).split("\\s+");
                List<JsonObject> found = terms[0].isEmpty() ? List.of() : data.products.values().stream().filter(x -> {
                    String hay = (s(x, "itemName") + " " + s(x, "itemId") + " " + x.getAsJsonArray("barcodes")).toLowerCase(Locale.ROOT);
                    for (String t : terms) if (!hay.contains(t)) return false;
                    return true;
                }).toList();
                return ok(found.isEmpty() ? "No products found" : "OK", productPage(found, p, email));
            }
            case "ws_get_product_by_id":
                return ok("OK", obj("productInfo", data.productJson(product(s(p, "itemId")))));
            case "ws_get_item_specs_sheet":
                return ok("OK", obj("base64pdf", Base64.getEncoder().encodeToString(data.specSheetPdf(product(s(p, "itemId"))))));
            case "ws_join": {
                String mail = need(p, "email", "E-mail");
                if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("The e-mail address " + mail + " is not valid", null);
                if (data.user(mail) != null) throw new Fail("The e-mail " + mail + " is already registered", null);
                String pw = s(p, "password");
                if (pw.length() < 8) throw new Fail("The password needs at least 8 characters", null);
                String country = s(p, "countryRegionId").isBlank() ? "ES" : s(p, "countryRegionId").trim().toUpperCase(Locale.ROOT);
                if (data.country(country) == null) throw new Fail("Country " + country + " not found", null);
                ShopData.User u = data.newUser(mail, pw, need(p, "firstName", "First name"), s(p, "lastName").trim(), s(p, "company").trim(),
                        s(p, "phone").trim(), country);
                return ok("Welcome, " + u.firstName + ". Your account has been created", null);
            }
            case "ws_login": {
                ShopData.User u = data.user(s(p, "email"));
                if (u == null || !u.password.equals(s(p, "password"))) throw new Fail("Wrong e-mail or password", null);
                return ok("Welcome, " + u.firstName, obj("email", u.email));
            }
            case "ws_password_recovery": {
                ShopData.User u = data.user(need(p, "email", "E-mail"));
                if (u == null) throw new Fail("There is no account with the e-mail " + s(p, "email"), null);
                return ok("We have sent an e-mail to " + u.email + " with the steps to set a new password", null);
            }
            case "ws_get_profile_info":
                return ok("OK", profile(user(p)));
            case "ws_update_user": {
                ShopData.User u = user(p);
                String newEmail = s(p, "newEmail").trim();
                if (!newEmail.isEmpty() && !newEmail.equalsIgnoreCase(u.email)) {
                    if (!newEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("The e-mail address " + newEmail + " is not valid", null);
                    if (data.user(newEmail) != null) throw new Fail("The e-mail " + newEmail + " is already registered", null);
                    data.users.remove(u.email.toLowerCase(Locale.ROOT));
                    u.email = newEmail;
                    data.users.put(newEmail.toLowerCase(Locale.ROOT), u);
                }
                if (!s(p, "password").isEmpty()) {
                    if (s(p, "password").length() < 8) throw new Fail("The password needs at least 8 characters", null);
                    u.password = s(p, "password");
                }
                u.firstName = need(p, "firstName", "First name");
                u.lastName = s(p, "lastName").trim();
                u.phone = s(p, "phone").trim();
                u.company = s(p, "company").trim();
                if (p.has("vatNumber")) u.vatNumber = s(p, "vatNumber").trim();
                if (!s(p, "urlProfilePhoto").isBlank()) u.urlProfilePhoto = s(p, "urlProfilePhoto").trim();
                return ok("Your details have been saved", null);
            }
            case "ws_get_profile_orders": {
                ShopData.User u = user(p);
                int year = i(p, "dateYear", 0), size = data.settings.get("pageSize").getAsInt(), from = Math.max(1, i(p, "page", 1)) - 1;
                List<JsonObject> all = u.orders.stream().filter(o -> year <= 0 || s(o, "createdDateTime").startsWith(year + "-"))
                        .sorted(Comparator.comparing((JsonObject o) -> s(o, "createdDateTime")).thenComparing(o -> s(o, "salesId")).reversed()).toList();
                JsonArray list = ShopData.arr(all.stream().skip(from).limit(size).collect(Collectors.toList()));
                return ok("OK", obj("orders", list, "countTotal", all.size()));
            }
            case "ws_get_profile_order": {
                ShopData.User u = user(p);
                JsonObject o = u.orders.stream().filter(x -> s(x, "salesId").equalsIgnoreCase(s(p, "salesId").trim())).findFirst()
                        .orElseThrow(() -> new Fail("Order " + s(p, "salesId") + " not found", null));
                return ok("OK", obj("jorder", o));
            }
            case "ws_get_profile_invoices": {
                ShopData.User u = user(p);
                int year = i(p, "dateYear", 0), size = data.settings.get("pageSize").getAsInt(), from = Math.max(1, i(p, "page", 1)) - 1;
                boolean lines = i(p, "showLines", 1) != 0;
                List<JsonObject> all = u.invoices.stream().filter(x -> year <= 0 || s(x, "invoiceDate").startsWith(year + "-"))
                        .sorted(Comparator.comparing((JsonObject x) -> s(x, "invoiceDate")).thenComparing(x -> s(x, "invoiceId")).reversed()).toList();
                JsonArray list = new JsonArray();
                all.stream().skip(from).limit(size).forEach(x -> {
                    JsonObject c = x.deepCopy();
                    if (!lines) c.remove("lines");
                    list.add(c);
                });
                return ok("OK", obj("email", u.email, "invoices", list, "invoiceCount", all.size()));
            }
            case "ws_get_profile_invoice_pdf": {
                ShopData.User u = user(p);
                JsonObject iv = u.invoices.stream().filter(x -> s(x, "invoiceId").equalsIgnoreCase(s(p, "invoiceId").trim())).findFirst()
                        .orElseThrow(() -> new Fail("Invoice " + s(p, "invoiceId") + " not found", null));
                return ok("OK", obj("base64pdf", Base64.getEncoder().encodeToString(data.invoicePdf(u, iv))));
            }
            case "ws_get_latest_opened_cart_token": {
                ShopData.Cart c = data.openCart(user(p));
                return ok("OK", obj("CartTokenId", c.token));
            }
            case "ws_add_product_to_cart": {
                ShopData.User u = user(p);
                ShopData.Cart c = data.cartFor(u, s(p, "cartToken"));
                JsonObject pr = product(s(p, "itemId"));
                double qty = d(p, "qty");
                if (qty <= 0) throw new Fail("The quantity must be greater than zero", null);
                ShopData.Line line = c.lines.get(s(pr, "itemId"));
                double before = line == null ? 0 : line.qty;
                checkQty(pr, before + qty, before);
                if (line == null) c.lines.put(s(pr, "itemId"), new ShopData.Line(s(pr, "itemId"), qty, i(p, "isSample", 0)));
                else line.qty += qty;
                // Success carries no message: the app's re-order shows every non-empty add/update message as a line that failed.
                return ok("", cartResult(u, c));
            }
            case "ws_update_product_from_cart": {
                ShopData.User u = user(p);
                ShopData.Cart c = data.cartFor(u, s(p, "cartToken"));
                JsonObject pr = product(s(p, "itemId"));
                double qty = d(p, "qty");
                if (qty < 0) throw new Fail("The quantity cannot be negative", null);
                ShopData.Line line = c.lines.get(s(pr, "itemId"));
                if (qty == 0) {
                    c.lines.remove(s(pr, "itemId"));
                    return ok(s(pr, "itemName") + " removed from the cart", cartResult(u, c));
                }
                checkQty(pr, qty, line == null ? 0 : line.qty);
                if (line == null) c.lines.put(s(pr, "itemId"), new ShopData.Line(s(pr, "itemId"), qty, b(p, "isSample") ? 1 : 0));
                else line.qty = qty;
                return ok("", cartResult(u, c));
            }
            case "ws_get_cart": {
                ShopData.User u = user(p);
                return ok("OK", obj("email", u.email, "cartTable", data.cartTable(data.cartFor(u, s(p, "cartToken")))));
            }
            case "ws_empty_cart": {
                ShopData.User u = user(p);
                ShopData.Cart c = data.cartFor(u, s(p, "cartToken"));
                c.lines.clear();
                return ok("The cart is empty", obj("email", u.email, "cartToken", c.token, "cartQty", 0));
            }
            case "ws_item_onhand_avail_create": {
                ShopData.User u = user(p);
                JsonObject pr = product(s(p, "itemId"));
                int qty = Math.max(1, i(p, "qty", 1));
                u.stockNotifications.removeIf(n -> s(n, "itemId").equals(s(pr, "itemId")));
                u.stockNotifications.add(obj("itemId", s(pr, "itemId"), "qty", qty, "createdDateTime", LocalDateTime.now().withNano(0).format(ShopData.DT)));
                return ok("We will e-mail " + u.email + " when " + s(pr, "itemName") + " is back in stock", null);
            }
            case "ws_user_has_orders": {
                ShopData.User u = user(p);
                return ok("OK", obj("email", u.email, "hasOrders", !u.orders.isEmpty()));
            }
            case "ws_set_checkout_info": {
                ShopData.User u = user(p);
                ShopData.Cart c = data.cartFor(u, s(p, "cartToken"));
                long inv = l(p, "invoiceAddressRecId"), ship = l(p, "shipAddressRecId");
                JsonObject invA = data.address(u, inv), shipA = data.address(u, ship);
                if (invA == null || !invA.get("isInvoice").getAsBoolean()) throw new Fail("Choose one of your billing addresses", null);
                if (!data.pickup() && shipA == null) throw new Fail("Choose one of your delivery addresses", null);
                c.invAddressRecId = inv;
                c.dlvAddressRecId = shipA == null ? inv : ship;
                c.orderComments = s(p, "orderComments");
                return ok("OK", obj("shipAddressRecId", String.valueOf(c.dlvAddressRecId), "invoiceAddressRecId", String.valueOf(inv),
                        "cartTable", data.cartTable(c)));
            }
            case "ws_payment_methods": {
                user(p);
                JsonArray list = new JsonArray();
                data.paymentModes.forEach(m -> list.add(obj("id", s(m, "id"), "txt", s(m, "txt"))));
                return ok("OK", obj("onlinePaymModes", list));
            }
            case "ws_get_sales_terms": {
                String url = data.root + "/AppGdpWebSvc/terms?lang=" + (s(p, "lang").isBlank() ? "es" : s(p, "lang"));
                return ok("OK", obj("salesTerms", url));
            }
            case "ws_checkout_end": {
                ShopData.User u = user(p);
                ShopData.Cart c = data.cartFor(u, s(p, "cartToken"));
                if (c.lines.isEmpty()) throw new Fail("Your cart is empty", null);
                JsonObject pay = data.paymentMode(s(p, "onlinePaymMode").trim());
                if (pay == null) throw new Fail("Choose a payment method", null);
                JsonObject inv = data.address(u, c.invAddressRecId), dlv = data.address(u, c.dlvAddressRecId);
                if (inv == null) inv = u.addresses.stream().filter(a -> a.get("isInvoice").getAsBoolean()).findFirst().orElse(null);
                if (dlv == null) dlv = u.addresses.stream().filter(a -> a.get("isDelivery").getAsBoolean()).findFirst().orElse(inv);
                if (inv == null) throw new Fail("Add a billing address first", null);
                String comments = s(p, "orderComments").isBlank() ? c.orderComments : s(p, "orderComments");
                boolean card = pay.get("card").getAsBoolean();
                String salesId = "V" + data.nextSalesNo++;
                data.placeOrder(u, salesId, LocalDateTime.now().withNano(0), new ArrayList<>(c.lines.values()), pay, inv, dlv, comments,
                        card ? "Awaiting payment" : "Awaiting bank transfer", s(p, "lang").isBlank() ? "es" : s(p, "lang"));
                for (ShopData.Line line : c.lines.values()) {
                    JsonObject pr = data.products.get(line.itemId);
                    pr.addProperty("stock", Math.max(0, pr.get("stock").getAsInt() - (int) line.qty));
                }
                c.open = false;
                data.openCart(u);
                return ok("Order " + salesId + " placed", obj("urlToPay", card ? data.root + "/AppGdpWebSvc/pay?salesId=" + salesId : null,
                        "urlOK", payUrl("ok", salesId), "urlKO", payUrl("ko", salesId), "salesId", salesId));
            }
            case "ws_get_city_from_zipcode": {
                String country = s(p, "countryRegionId").trim(), zip = s(p, "zipCode").trim().replace(" ", "");
                JsonArray list = new JsonArray();
                data.cities.stream().filter(c -> s(c, "countryRegionId").equalsIgnoreCase(country) && s(c, "zipCode").equalsIgnoreCase(zip))
                        .forEach(c -> list.add(obj("city", s(c, "city"))));
                if (list.isEmpty()) throw new Fail("No city found for zip code " + zip, obj("cities", list));
                return ok("OK", obj("cities", list));
            }
            case "ws_add_address": {
                ShopData.User u = user(p);
                String country = need(p, "countryRegionId", "Country").toUpperCase(Locale.ROOT), zip = need(p, "zipCode", "Zip code");
                if (data.country(country) == null) throw new Fail("Country " + country + " not found", null);
                String city = need(p, "city", "City");
                JsonObject known = data.cities.stream().filter(c -> s(c, "countryRegionId").equals(country) && s(c, "zipCode").equalsIgnoreCase(zip)
                        && s(c, "city").equalsIgnoreCase(city)).findFirst().orElse(null);
                JsonObject a = obj("addressRecId", data.nextRecId++, "name", need(p, "name", "Name"), "isInvoice", b(p, "isInvoice"),
                        "isDelivery", b(p, "isDelivery"), "street", need(p, "street", "Street"), "zipCode", zip, "city", city.toUpperCase(Locale.ROOT),
                        "countyId", s(known, "countyId"), "countyStr", known == null ? null : s(known, "countyStr"), "countryRegionId", country);
                u.addresses.add(a);
                return ok("Address saved", a);
            }
            case "ws_remove_address": {
                JsonObject no = obj("addressDeleted", false);
                if (data.user(email) == null) throw new Fail(email.isBlank() ? "Please log in first" : "Unknown user " + email, no);
                ShopData.User u = data.user(email);
                long id = l(p, "addressRecId");
                JsonObject a = data.address(u, id);
                if (a == null) throw new Fail("Address " + id + " not found", no);
                u.addresses.remove(a);
                data.carts.values().stream().filter(c -> c.owner == u).forEach(c -> {
                    if (c.invAddressRecId == id) c.invAddressRecId = 0;
                    if (c.dlvAddressRecId == id) c.dlvAddressRecId = 0;
                });
                return ok("Address removed", obj("addressDeleted", true));
            }
            default:
                throw new Fail("Unknown method " + method, null);
        }
    }
}
