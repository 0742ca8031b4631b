/*
 * Stand-in for the shop's server, for development and tests only (not the real service).
 * In-memory state seeded from stubs/shop-server/seed.json, plus the shop rules (prices, line
 * discounts, an account's end discount, VAT, shipping) and the JSON shapes the app reads (com.alletia.gdp.model / responses).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class ShopData {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static final class User {
        String email, password, firstName, lastName, company, phone, vatNumber, segmentId, countryRegionId, urlProfilePhoto = "";
        long userRecId;
        double endDiscPercent;
        final List<JsonObject> addresses = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
        final List<JsonObject> invoices = new ArrayList<>();
        final List<JsonObject> stockNotifications = new ArrayList<>();
        Cart openCart;
    }

    static final class Cart {
        final String token = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        final User owner;
        final LinkedHashMap<String, Line> lines = new LinkedHashMap<>();
        long invAddressRecId, dlvAddressRecId;
        String orderComments = "";
        boolean open = true;
        Cart(User owner) { this.owner = owner; }
    }

    static final class Line {
        final String itemId;
        double qty;
        int isSample;
        Line(String itemId, double qty, int isSample) { this.itemId = itemId; this.qty = qty; this.isSample = isSample; }
    }

    /** Sums of a list of lines under the shop rules; items are CartItem objects. */
    static final class Totals {
        double lineDisc, balance, endDisc, markup, tax, total, weight, volume, gap;
        final JsonArray items = new JsonArray();
    }

    final JsonObject settings;
    final JsonObject specNames;
    final List<JsonObject> categories = new ArrayList<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final Map<String, JsonObject> catalogs = new LinkedHashMap<>();
    final List<JsonObject> countries = new ArrayList<>();
    final List<JsonObject> cities = new ArrayList<>();
    final List<JsonObject> paymentModes = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Cart> carts = new LinkedHashMap<>();
    final String root;
    long nextRecId = 9001;
    int nextSalesNo = 1000201, nextInvoiceNo = 2000201;

    ShopData(JsonObject seed, String root) {
        this.root = root;
        settings = seed.getAsJsonObject("settings");
        specNames = seed.getAsJsonObject("specNames");
        seed.getAsJsonArray("categories").forEach(e -> categories.add(e.getAsJsonObject()));
        seed.getAsJsonArray("products").forEach(e -> products.put(s(e.getAsJsonObject(), "itemId"), e.getAsJsonObject()));
        seed.getAsJsonArray("catalogs").forEach(e -> catalogs.put(s(e.getAsJsonObject(), "catalogId"), e.getAsJsonObject()));
        seed.getAsJsonArray("countries").forEach(e -> countries.add(e.getAsJsonObject()));
        seed.getAsJsonArray("cities").forEach(e -> cities.add(e.getAsJsonObject()));
        seed.getAsJsonArray("paymentModes").forEach(e -> paymentModes.add(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            User u = newUser(s(a, "email"), s(a, "password"), s(a, "firstName"), s(a, "lastName"), s(a, "company"), s(a, "phone"),
                    s(a, "countryRegionId"));
            u.userRecId = a.get("userRecId").getAsLong();
            u.vatNumber = s(a, "vatNumber");
            u.segmentId = s(a, "segmentId");
            u.endDiscPercent = d(a, "endDiscPercent");
            a.getAsJsonArray("addresses").forEach(x -> u.addresses.add(x.getAsJsonObject().deepCopy()));
            LocalDateTime now = LocalDateTime.now().withNano(0), yearStart = LocalDate.now().withDayOfYear(1).atStartOfDay();
            for (JsonElement oe : a.getAsJsonArray("orders")) {
                JsonObject o = oe.getAsJsonObject();
                LocalDateTime when = LocalDateTime.parse((now.getYear() - o.get("yearsAgo").getAsInt()) + "-" + s(o, "date"), DT);
                if (when.isAfter(now)) when = now.isAfter(yearStart.plusHours(1)) ? yearStart.plusHours(1) : yearStart;
                List<Line> lines = new ArrayList<>();
                o.getAsJsonArray("lines").forEach(l -> lines.add(new Line(l.getAsJsonArray().get(0).getAsString(), l.getAsJsonArray().get(1).getAsDouble(), 0)));
                JsonObject addr = u.addresses.get(0);
                placeOrder(u, s(o, "salesId"), when, lines, paymentMode(s(o, "paymentMode")), addr, addr, s(o, "comments"), s(o, "orderStatus"), s(o, "lang"));
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static double r2(double v) { return Math.round(v * 100.0) / 100.0; }

    static JsonArray arr(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    String image(String name) { return root + "/images/" + name + ".png"; }

    JsonObject paymentMode(String id) {
        return paymentModes.stream().filter(p -> s(p, "id").equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    JsonObject country(String id) {
        return countries.stream().filter(c -> s(c, "CountryRegionId").equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    User user(String email) { return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT)); }

    User newUser(String email, String password, String first, String last, String company, String phone, String country) {
        User u = new User();
        u.email = email.trim();
        u.password = password;
        u.firstName = first;
        u.lastName = last;
        u.company = company;
        u.phone = phone;
        u.countryRegionId = country;
        u.vatNumber = "";
        u.segmentId = company.isBlank() ? "PRIVATE" : "BUSINESS";
        u.userRecId = nextRecId++;
        users.put(u.email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    JsonObject address(User u, long recId) {
        return u.addresses.stream().filter(a -> a.get("addressRecId").getAsLong() == recId).findFirst().orElse(null);
    }

    String addressText(JsonObject a) {
        if (a == null) return "";
        JsonObject c = country(s(a, "countryRegionId"));
        return s(a, "street") + "\n" + s(a, "zipCode") + " " + s(a, "city") + "\n" + (c == null ? s(a, "countryRegionId") : s(c, "Name"));
    }

    /** The user's open cart; opens one when there is none. */
    Cart openCart(User u) {
        if (u.openCart == null || !u.openCart.open) {
            u.openCart = new Cart(u);
            carts.put(u.openCart.token, u.openCart);
        }
        return u.openCart;
    }

    /** The cart a request names when it is the user's and still open, else the user's open cart. */
    Cart cartFor(User u, String token) {
        Cart c = carts.get(token == null ? "" : token);
        return c != null && c.open && c.owner == u ? c : openCart(u);
    }

    // ---------------------------------------------------------------- categories

    JsonObject findCategory(List<JsonObject> list, String id) {
        for (JsonObject c : list) {
            if (s(c, "categoryId").equalsIgnoreCase(id)) return c;
            JsonObject f = findCategory(children(c), id);
            if (f != null) return f;
        }
        return null;
    }

    static List<JsonObject> children(JsonObject c) {
        List<JsonObject> l = new ArrayList<>();
        if (c.has("children")) c.getAsJsonArray("children").forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    void collectIds(JsonObject c, List<String> out) {
        out.add(s(c, "categoryId"));
        children(c).forEach(ch -> collectIds(ch, out));
    }

    /** Category as the app reads it; children only when asked for. */
    JsonObject categoryJson(JsonObject c, boolean withChildren) {
        JsonObject o = new JsonObject();
        o.addProperty("categoryId", s(c, "categoryId"));
        o.addProperty("name", s(c, "name"));
        o.addProperty("image", image("cat-" + s(c, "categoryId")));
        o.addProperty("appImageName", s(c, "appImageName"));
        List<JsonObject> ch = children(c);
        o.addProperty("hasChild", !ch.isEmpty());
        if (withChildren && !ch.isEmpty()) {
            JsonArray a = new JsonArray();
            ch.forEach(x -> a.add(categoryJson(x, true)));
            o.add("children", a);
        }
        return o;
    }

    // ---------------------------------------------------------------- products

    /** Product in the app's shape (model/Product.kt, Moshi names). */
    JsonObject productJson(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("itemId", s(p, "itemId"));
        o.addProperty("itemName", s(p, "itemName"));
        for (String k : new String[]{"description", "material", "colour", "size", "grammage", "capacity"}) o.addProperty(k, s(p, k));
        o.add("imagesURL", images(p));
        o.addProperty("retailUnitId", s(p, "retailUnitId"));
        for (String k : new String[]{"lowestQty", "multipleQty", "stock", "quantity"}) o.addProperty(k, p.get(k).getAsInt());
        o.addProperty("itemPrice", d(p, "itemPrice"));
        o.addProperty("itemSpecialPrice", d(p, "itemSpecialPrice"));
        o.addProperty("IsNew", p.get("isNew").getAsInt());
        o.addProperty("AltItemId", s(p, "altItemId"));
        o.addProperty("FirstDlvDate", p.has("firstDlvInDays")
                ? LocalDate.now().plusDays(p.get("firstDlvInDays").getAsInt()).atStartOfDay().format(DT) : "1900-01-01T00:00:00");
        o.addProperty("MainCatalog", s(p, "catalog"));
        o.addProperty("MainCatalogPage", p.get("catalogPage").getAsInt());
        o.addProperty("ProductLine", s(p, "productLine"));
        o.addProperty("MultiLineDisc", s(p, "multiLineDisc"));
        o.addProperty("PackagesPerBox", p.get("packagesPerBox").getAsInt());
        o.add("itemSpecs", specs(p));
        JsonArray compat = new JsonArray();
        if (p.has("compatibleWith")) for (JsonElement e : p.getAsJsonArray("compatibleWith")) {
            JsonObject q = products.get(e.getAsString());
            if (q == null) continue;
            JsonObject c = new JsonObject();
            c.addProperty("ItemId", s(q, "itemId"));
            c.addProperty("itemName", s(q, "itemName"));
            c.add("imagesURL", images(q));
            c.addProperty("itemPrice", d(q, "itemPrice"));
            c.addProperty("itemSpecialPrice", d(q, "itemSpecialPrice"));
            compat.add(c);
        }
        o.add("Compatibilities", compat);
        return o;
    }

    JsonArray images(JsonObject p) {
        JsonArray a = new JsonArray();
        p.getAsJsonArray("images").forEach(e -> a.add(image(e.getAsString())));
        return a;
    }

    /** ProductSpecs: applications and certificates from the seed lists, others from the product's own fields. */
    JsonObject specs(JsonObject p) {
        JsonObject o = new JsonObject();
        o.add("applications", spec("Applications", named(p.getAsJsonArray("applications"))));
        o.add("certificates", spec("Certificates", named(p.getAsJsonArray("certificates"))));
        List<JsonObject> others = new ArrayList<>();
        String[][] fields = {{"colour", "Colour"}, {"size", "Size"}, {"material", "Material"}, {"grammage", "Grammage"}, {"capacity", "Capacity"}};
        for (String[] f : fields) if (!s(p, f[0]).isEmpty()) others.add(value(f[0], f[1], s(p, f[0])));
        others.add(value("unitsPerRetailUnit", "Units per " + s(p, "retailUnitId").toLowerCase(Locale.ROOT), String.valueOf(p.get("quantity").getAsInt())));
        others.add(value("packsPerBox", "Packages per box", String.valueOf(p.get("packagesPerBox").getAsInt())));
        others.add(value("weight", "Weight (kg)", String.valueOf(d(p, "weight"))));
        if (!s(p, "productLine").isEmpty()) others.add(value("ProductLine", "Product line", s(p, "productLine")));
        o.add("others", spec("Other", others));
        return o;
    }

    private List<JsonObject> named(JsonArray ids) {
        List<JsonObject> l = new ArrayList<>();
        if (ids != null) ids.forEach(e -> l.add(value(e.getAsString(), specNames.has(e.getAsString()) ? s(specNames, e.getAsString()) : e.getAsString(), null)));
        return l;
    }

    private static JsonObject value(String id, String translated, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("translated", translated);
        if (value != null) o.addProperty("value", value);
        return o;
    }

    private static JsonObject spec(String translation, List<JsonObject> values) {
        JsonObject o = new JsonObject();
        o.addProperty("translation", translation);
        o.add("values", arr(values));
        return o;
    }

    /** Line discount of a product: how far the special price is below the list price, in percent. */
    static double linePercent(JsonObject p) {
        double price = d(p, "itemPrice"), special = d(p, "itemSpecialPrice");
        return price > 0 && special > 0 && special < price ? r2((1 - special / price) * 100) : 0;
    }

    // ---------------------------------------------------------------- cart, orders, invoices

    /** The end discount is endDiscPercent of the balance (after line discounts); shipping goes by the balance, VAT by what is left. */
    Totals totals(Iterable<Line> lines, boolean pickup, double endDiscPercent) {
        Totals t = new Totals();
        for (Line l : lines) {
            JsonObject p = products.get(l.itemId);
            double salesPrice = d(p, "itemPrice"), pct = linePercent(p), gross = r2(l.qty * salesPrice), net = r2(gross * (1 - pct / 100));
            t.lineDisc += gross - net;
            t.balance += net;
            t.weight += l.qty * d(p, "weight");
            t.volume += l.qty * d(p, "volume");
            JsonObject i = new JsonObject();
            i.addProperty("itemId", l.itemId);
            i.addProperty("itemName", s(p, "itemName"));
            i.add("imagesURL", images(p));
            i.addProperty("salesQty", l.qty);
            i.addProperty("grossAmount", gross);
            i.addProperty("linePercent", pct);
            i.addProperty("price", net);
            i.addProperty("retailUnitId", s(p, "retailUnitId"));
            i.addProperty("salesPrice", salesPrice);
            i.addProperty("isSample", l.isSample);
            i.addProperty("whatAreYouBuying", String.format(Locale.ROOT, "You are buying %s %s x %d units.",
                    fmtQty(l.qty), s(p, "retailUnitId"), p.get("quantity").getAsInt()));
            t.items.add(i);
        }
        double free = d(settings, "freeShippingFrom");
        boolean empty = t.items.isEmpty();
        t.markup = empty || pickup || t.balance >= free ? 0 : d(settings, "shippingCost");
        t.gap = empty || pickup ? 0 : r2(Math.max(0, free - t.balance));
        t.lineDisc = r2(t.lineDisc);
        t.balance = r2(t.balance);
        t.endDisc = r2(t.balance * endDiscPercent / 100);
        t.tax = r2((t.balance - t.endDisc + t.markup) * d(settings, "vatRate") / 100);
        t.total = r2(t.balance - t.endDisc + t.markup + t.tax);
        t.weight = r2(t.weight);
        t.volume = r2(t.volume);
        return t;
    }

    static String fmtQty(double q) { return q == Math.rint(q) ? String.valueOf((long) q) : String.valueOf(q); }

    boolean pickup() { return settings.get("pickupWarehouse").getAsBoolean(); }

    /** CartTable as the app reads it (model/CartTable.kt). */
    JsonObject cartTable(Cart c) {
        Totals t = totals(c.lines.values(), pickup(), c.owner.endDiscPercent);
        JsonObject o = new JsonObject();
        o.addProperty("cartToken", c.token);
        o.addProperty("lineDisc", t.lineDisc);
        o.addProperty("totalBalance", t.balance);
        o.addProperty("endDisc", t.endDisc);
        o.addProperty("totalMarkup", t.markup);
        o.addProperty("totalTaxAmount", t.tax);
        o.addProperty("totalInvoice", t.total);
        o.addProperty("pickupWarehouse", pickup() ? 1.0 : 0.0);
        o.addProperty("totalWeight", t.weight);
        o.addProperty("totalVolume", t.volume);
        o.addProperty("dlvTime", s(settings, "dlvTime"));
        o.addProperty("freeShippingAmountGap", t.gap);
        o.add("cartList", t.items);
        o.addProperty("cartQty", c.lines.size());
        o.addProperty("dlvAddressRecId", c.dlvAddressRecId);
        o.addProperty("invAddressRecId", c.invAddressRecId);
        o.addProperty("orderComments", c.orderComments);
        o.addProperty("onHandNotifAvail", !c.owner.stockNotifications.isEmpty());
        return o;
    }

    /** Makes an order (model/Order.kt) in the language `lang` and its invoice (model/Invoice.kt) from lines and stores both with the user. */
    JsonObject placeOrder(User u, String salesId, LocalDateTime when, List<Line> lines, JsonObject pay, JsonObject inv, JsonObject dlv,
                          String comments, String orderStatus, String lang) {
        Totals t = totals(lines, pickup(), u.endDiscPercent);
        JsonObject o = new JsonObject();
        o.addProperty("salesId", salesId);
        o.addProperty("quantity", lines.size());
        o.addProperty("salesOriginId", "APP");
        o.addProperty("createdDateTime", when.format(DT));
        o.addProperty("currencyCode", s(settings, "currencyCode"));
        o.addProperty("languageId", lang.toUpperCase(Locale.ROOT));
        o.addProperty("salesName", (u.firstName + " " + u.lastName).trim());
        o.addProperty("invoicingAddress", s(inv, "name") + "\n" + addressText(inv));
        o.addProperty("paymMode", pay == null ? "" : s(pay, "txt") + "\n" + s(pay, "detail"));
        o.addProperty("deliveryName", pickup() ? "Warehouse pickup" : s(dlv, "name"));
        o.addProperty("deliveryAddress", pickup() ? "" : addressText(dlv));
        o.addProperty("salesCarrier", pickup() ? "" : s(settings, "carrier"));
        o.addProperty("salesStatus", 3);
        o.addProperty("salesStatusTxt", "Invoiced");
        o.addProperty("orderComments", comments);
        o.addProperty("orderStatus", orderStatus);
        o.addProperty("urlTracking", root + "/AppGdpWebSvc/tracking?salesId=" + salesId);
        o.addProperty("sumLineDisc", t.lineDisc);
        o.addProperty("salesBalance", t.balance);
        o.addProperty("endDisc", t.endDisc);
        o.addProperty("sumMarkup", t.markup);
        o.addProperty("sumTax", t.tax);
        o.addProperty("confirmAmount", t.total);
        JsonArray markup = new JsonArray();
        if (t.markup > 0) {
            JsonObject m = new JsonObject();
            m.addProperty("title", "Shipping");
            m.addProperty("amount", t.markup);
            markup.add(m);
        }
        o.add("markupLines", markup);
        JsonArray items = new JsonArray(), invLines = new JsonArray();
        int n = 0;
        for (JsonElement e : t.items) {
            JsonObject c = e.getAsJsonObject(), i = new JsonObject(), l = new JsonObject();
            for (String k : new String[]{"itemId", "itemName", "salesQty", "linePercent", "retailUnitId", "salesPrice"}) i.add(k, c.get(k));
            items.add(i);
            l.addProperty("LineNum", (double) ++n);
            l.add("Name", c.get("itemName"));
            l.add("ItemId", c.get("itemId"));
            l.add("Qty", c.get("salesQty"));
            l.add("SalesPrice", c.get("salesPrice"));
            l.add("DiscPercent", c.get("linePercent"));
            l.addProperty("DiscAmount", r2(d(c, "grossAmount") - d(c, "price")));
            l.add("LineAmountInclTax", c.get("price"));
            invLines.add(l);
        }
        o.add("items", items);
        u.orders.add(o);

        JsonObject iv = new JsonObject();
        LocalDateTime invDate = when.plusDays(1).isAfter(LocalDateTime.now()) ? when : when.plusDays(1);
        iv.addProperty("invoiceId", "F" + nextInvoiceNo++);
        iv.addProperty("salesId", salesId);
        iv.addProperty("invoiceDate", invDate.format(DT));
        iv.addProperty("packingSlipId", "");
        iv.addProperty("currencyCode", s(settings, "currencyCode"));
        iv.addProperty("salesBalance", t.balance);
        iv.addProperty("endDisc", t.endDisc);
        iv.addProperty("cashDisc", 0.0);
        iv.addProperty("sumMarkup", t.markup);
        iv.addProperty("sumTax", t.tax);
        iv.addProperty("invoiceAmount", t.total);
        iv.add("lines", invLines);
        u.invoices.add(iv);
        return o;
    }

    // ---------------------------------------------------------------- PDFs

    byte[] specSheetPdf(JsonObject p) {
        List<String> l = new ArrayList<>();
        JsonObject j = productJson(p);
        l.add("Item " + s(p, "itemId") + "   " + s(p, "itemName"));
        l.add(s(p, "description"));
        l.add("");
        l.add(String.format(Locale.ROOT, "Price: %.2f %s per %s   Special price: %.2f", d(p, "itemPrice"), s(settings, "currencyCode"),
                s(p, "retailUnitId"), d(p, "itemSpecialPrice")));
        l.add("Minimum order: " + p.get("lowestQty").getAsInt() + "   Multiple of: " + p.get("multipleQty").getAsInt()
                + "   Stock: " + p.get("stock").getAsInt());
        l.add("Catalogue " + s(p, "catalog") + ", page " + p.get("catalogPage").getAsInt() + "   Barcodes: " + p.getAsJsonArray("barcodes").toString().replaceAll("[\\[\\]\"]", ""));
        JsonObject specs = j.getAsJsonObject("itemSpecs");
        for (String k : new String[]{"applications", "certificates", "others"}) {
            JsonObject sp = specs.getAsJsonObject(k);
            l.add("");
            l.add(s(sp, "translation") + ":");
            for (JsonElement v : sp.getAsJsonArray("values"))
                l.add("  - " + s(v.getAsJsonObject(), "translated") + (v.getAsJsonObject().has("value") ? ": " + s(v.getAsJsonObject(), "value") : ""));
        }
        return Docs.pdf("Specification sheet " + s(p, "itemId"), l);
    }

    byte[] invoicePdf(User u, JsonObject iv) {
        List<String> l = new ArrayList<>();
        String cur = s(iv, "currencyCode");
        l.add(s(settings, "shopName"));
        l.add("Invoice " + s(iv, "invoiceId") + "   Order " + s(iv, "salesId") + "   Date " + s(iv, "invoiceDate").substring(0, 10));
        l.add("");
        l.add("Customer: " + (u.company.isBlank() ? "" : u.company + " - ") + u.firstName + " " + u.lastName + "   VAT no. " + u.vatNumber);
        JsonObject order = u.orders.stream().filter(o -> s(o, "salesId").equals(s(iv, "salesId"))).findFirst().orElse(null);
        for (String a : s(order, "invoicingAddress").split("\n")) l.add("  " + a);
        l.add("");
        l.add("Line  Item      Qty      Price   Disc %      Amount   Description");
        for (JsonElement e : iv.getAsJsonArray("lines")) {
            JsonObject x = e.getAsJsonObject();
            l.add(String.format(Locale.ROOT, "%4d  %-8s %5s %10.2f %8.2f %11.2f   %s", (int) d(x, "LineNum"), s(x, "ItemId"), fmtQty(d(x, "Qty")),
                    d(x, "SalesPrice"), d(x, "DiscPercent"), d(x, "LineAmountInclTax"), s(x, "Name")));
        }
        l.add("");
        l.add(String.format(Locale.ROOT, "Net amount: %.2f %s", d(iv, "salesBalance"), cur));
        if (d(iv, "endDisc") > 0) l.add(String.format(Locale.ROOT, "End discount: -%.2f %s", d(iv, "endDisc"), cur));
        l.add(String.format(Locale.ROOT, "Shipping: %.2f %s", d(iv, "sumMarkup"), cur));
        l.add(String.format(Locale.ROOT, "VAT (%.0f%%): %.2f %s", d(settings, "vatRate"), d(iv, "sumTax"), cur));
        l.add(String.format(Locale.ROOT, "Total: %.2f %s", d(iv, "invoiceAmount"), cur));
        return Docs.pdf("INVOICE " + s(iv, "invoiceId"), l);
    }
}
