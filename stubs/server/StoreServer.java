/*
 * Stand-in for the store's servers, which can't be had here. It answers on this machine for:
 *   - the shop's REST API at R.string.base_url, http://127.0.0.1:18080/shop/[store_code/]rest/V1/...
 *     (Mobiconnect calls are checked by their "Mobiconnectheader"; the Magento-style carts/ and orders/
 *     calls by their "Authorization: Bearer" token), its card payment pages under shop/app/payment/ (which keep a
 *     card paid with save_card=1 on the customer) and its web checkout page under shop/app/checkout;
 *   - the images the store data names, under /media/ (each one a tiny PNG made here);
 *   - the loyalty club's two APIs: R.string.fcbaseUrl at /loyalty/ (member lookup and registration,
 *     paying at checkout with points, till redemptions confirmed by a code; header "x-access-token", its api/Secure/
 *     calls "x-access-key", its api/POS/ calls "key")
 *     and R.string.fc_redeem_baseUrl at /redeem/ (balance, vouchers, history, partner conversions;
 *     header "x-access-key");
 *   - the points partner's API (Garveto: access token, a code that proves a membership id, issuing points to its
 *     members) at /partner/, the base URL that /redeem/partner/GetPartners hands out;
 *   - the lucky-draw API at R.string.base_url_ld, /luckydraw/ (profile, registration, shop receipts; no auth).
 * Its state (stores, categories, brands, sellers, products of each kind with prices and stock, customers, carts, wishlists,
 * addresses, orders, loyalty accounts with points, history and vouchers, the partner's members,
 * lucky-draw customers, receipts and entries) lives in memory, seeded at start from store.json beside this file (or the file
 * given as second argument); nothing is written back.
 *
 * Start it alone (JDK 17, nothing else):   java stubs/server/StoreServer.java [port] [data file]
 * It listens on 127.0.0.1, port 18080 unless another is given, and logs each request to stdout.
 */

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class StoreServer {

    static final Object LOCK = new Object();
    static String base;                                   // "http://127.0.0.1:<port>/"
    static Map<String, Object> cfg;
    static List<Map<String, Object>> stores, brands, products, customers, orders, sellers;
    static final Map<String, Map<String, Object>> categories = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> carts = new LinkedHashMap<>();
    static final Map<String, String> otps = new HashMap<>();      // telephone (or email, for a password reset) -> code sent
    static final Map<String, String> otpCustomers = new HashMap<>();  // telephone -> customer the code was sent for
    static final List<Map<String, Object>> devices = new ArrayList<>();
    static final Set<String> images = new HashSet<>();
    static String selectedStore;                          // chosen by mobiconnectstore/setstore
    static long nextId = 1000;                            // ids made here; the seed data uses lower ones
    static final Random random = new Random();

    record Reply(int code, Object body) {}
    record Page(String html, String location) {}

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path file = args.length > 1 ? Paths.get(args[1]) : sourceFolder().resolve("store.json");
        load(Files.readString(file));
        base = "http://127.0.0.1:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StoreServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("StoreServer on " + base + ": " + stores.size() + " stores, " + categories.size() + " categories, "
                + products.size() + " products, " + customers.size() + " customers, from " + file);
    }

    /** The folder of this source file when run as "java StoreServer.java", else stubs/server or the current one. */
    static Path sourceFolder() {
        try {
            Path p = Paths.get(StoreServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isDirectory(p) ? p : p.getParent();
        } catch (Exception e) { return Files.isDirectory(Paths.get("stubs/server")) ? Paths.get("stubs/server") : Paths.get("."); }
    }

    static void load(String text) {
        Map<String, Object> data = M(Json.parse(text));
        cfg = M(data.get("config"));
        stores = LM(data.get("stores"));
        brands = LM(data.get("brands"));
        sellers = LM(data.get("sellers"));
        products = LM(data.get("products"));
        customers = LM(data.get("customers"));
        orders = LM(data.getOrDefault("orders", new ArrayList<>()));
        loyalty = M(data.get("loyalty"));
        partner = M(data.get("partner"));
        luckyDraw = M(data.get("lucky_draw"));
        for (Map<String, Object> c : LM(data.get("categories"))) addCategory(c, "");
        for (Map<String, Object> c : customers) {
            for (String k : new String[]{"addresses", "cards", "wishlist", "wallet_history"}) c.putIfAbsent(k, new ArrayList<>());
            hash(c);
        }
        for (Map<String, Object> o : orders) {
            Map<String, Object> c = find(customers, "id", s(o, "customer_id"));
            o.putIfAbsent("address", c == null ? null : find(LM(c.get("addresses")), "address_id", s(o, "address_id")));
        }
        collectImages(data);
    }

    static void addCategory(Map<String, Object> c, String parent) {
        c.put("parent", parent);
        categories.put(s(c, "id"), c);
        for (Map<String, Object> child : LM(c.getOrDefault("children", new ArrayList<>()))) addCategory(child, s(c, "id"));
    }

    static void collectImages(Object v) {
        if (v instanceof Map) for (Object x : ((Map<?, ?>) v).values()) collectImages(x);
        else if (v instanceof Collection) for (Object x : (Collection<?>) v) collectImages(x);
        else if (v instanceof String && ((String) v).startsWith("media/")) images.add((String) v);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static void handle(HttpExchange ex) {
        int code = 200;
        String type = "application/json; charset=utf-8", path = ex.getRequestURI().getPath();
        Object reply;
        try {
            Map<String, Object> p = params(ex);
            synchronized (LOCK) { reply = route(path, p, ex.getRequestHeaders()); }
            if (reply instanceof Reply) { code = ((Reply) reply).code(); reply = ((Reply) reply).body(); }
            if (reply == null) { code = 404; reply = o("message", "Request does not match any route."); }
        } catch (Exception e) {
            code = e instanceof IllegalArgumentException ? 400 : 500;     // 400: a body that isn't JSON
            if (code == 500) e.printStackTrace();
            reply = o("message", String.valueOf(e));
        }
        if (reply instanceof Page && ((Page) reply).location() != null) { code = 302; ex.getResponseHeaders().set("Location", ((Page) reply).location()); }
        if (reply instanceof byte[]) type = "image/png";
        if (reply instanceof Page) type = "text/html; charset=utf-8";
        byte[] out = reply instanceof byte[] ? (byte[]) reply : (reply instanceof Page ? ((Page) reply).html() : Json.write(reply)).getBytes(StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + code);
        try (OutputStream os = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            os.write(out);
        } catch (Exception e) { System.out.println("  reply not sent: " + e); }
    }

    /** Query, JSON body (unwrapping "parameters"), multipart form or url-encoded form, all as one map. */
    static Map<String, Object> params(HttpExchange ex) throws Exception {
        Map<String, Object> p = new LinkedHashMap<>();
        if (ex.getRequestURI().getRawQuery() != null) formDecode(ex.getRequestURI().getRawQuery(), p);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            multipart(new String(raw, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
        } else if (body.startsWith("{")) {
            Map<String, Object> m = M(Json.parse(body));
            p.putAll(m.get("parameters") instanceof Map ? M(m.get("parameters")) : m);
        } else if (!body.isEmpty() && !body.startsWith("[")) { formDecode(body, p); }
        return p;
    }

    static void formDecode(String text, Map<String, Object> p) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' (such as "a") or with an empty name (such as "=x") is dropped
            // here; the standard urlencoded form parsing keeps "a" as a name with an empty value,
            // and keeps an empty name too.
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void multipart(String body, String boundary, Map<String, Object> p) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            p.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /**
     * The HTTP method is never looked at, so a GET reaches the same handler as a POST; Magento's
     * REST routes are each bound to one method and answer any other method with "Request does not
     * match any route."
     */
    static Object route(String path, Map<String, Object> p, Headers h) {
        if (path.startsWith("/media/")) return images.contains(path.substring(1)) ? png(path) : null;
        if (path.matches("/(loyalty|redeem|partner|luckydraw)/.*")) return loyaltyRoute(path, p, h);
        if (!path.startsWith("/shop/")) return null;
        String rest = path.substring("/shop/".length());
        Map<String, Object> store = null;
        int slash = rest.indexOf('/');
        if (slash > 0 && find(stores, "code", rest.substring(0, slash)) != null) {
            store = find(stores, "code", rest.substring(0, slash));
            rest = rest.substring(slash + 1);
        }
        if (find(stores, "id", s(p, "store_id")) != null) store = find(stores, "id", s(p, "store_id"));
        if (store == null) store = stores.get(0);
        if (rest.startsWith("app/payment/")) return payment(rest.substring("app/payment/".length()), p);
        if (rest.equals("app/checkout")) return checkoutPage(p);
        if (rest.startsWith("mobiconnectcheckout/onepage/index/"))
            return s(cfg, "header").equals(h.getFirst("Mobiconnectheader")) ? onepage(rest.split("/"), store) : o("success", "false", "message", "Access denied.");
        if (!rest.startsWith("rest/V1/")) return null;
        String ep = rest.substring("rest/V1/".length()).replaceAll("/+$", "");
        if (ep.startsWith("carts/") || ep.startsWith("orders/")) {
            // Magento's refusal also carries a "parameters" object that fills in %resources; this
            // reply has only the message, so %resources stays as literal text.
            if (!("Bearer " + s(cfg, "access_token")).equals(h.getFirst("Authorization")))
                return new Reply(401, o("message", "The consumer isn't authorized to access %resources."));
            return magento(ep, p, store);
        }
        if (!s(cfg, "header").equals(h.getFirst("Mobiconnectheader")) && !s(cfg, "x_access_key").equals(h.getFirst("x-access-key")))
            return l(o("header", "false"));
        return shop(ep, p, store);
    }

    static Object shop(String ep, Map<String, Object> p, Map<String, Object> store) {
        if (ep.startsWith("mobiconnect/module/gethomepage")) return homePage(ep.split("/"), store);
        if (ep.startsWith("mobiconnectstore/setstore/")) return setStore(ep.substring(ep.lastIndexOf('/') + 1));
        if (ep.startsWith("mobiconnectdeals/getdealgroup")) return dealGroups(find(stores, "id", ep.substring(ep.lastIndexOf('/') + 1)), store);
        switch (ep) {
            case "mobiconnectadvcart/getmodulelist": return moduleList(p, store);
            case "mobiconnectstore/getlist": return storeList();
            case "mobinotifications/setdevice": return setDevice(p);
            case "mobiconnect/checkout/getcartcount": return cartCount(p, store);
            case "mobiconnect/catalog/subcategories": return subcategories(store);
            case "mobiconnect/catalog/view": return productView(p, store);
            case "mobiconnect/catalog/viewimage": return variantImage(p);
            case "custom/web-app-api/get-category-products": return categoryProducts(p, store);
            case "custom/web-app-api/get-brand-products": return productsWith("brand", s(p, "brand_id"), p, store);
            case "custom/web-app-api/get-vendor-products": return productsWith("seller", s(p, "vendor_id"), p, store);
            case "custom/web-app-api/get-products": return searchProducts(p, store);
            case "custom/web-app-api/get-categories": return searchCategories(p, store);
            case "custom/web-app-api/get-featured-categories": return featuredCategories(p);
            case "custom/web-app-api/get-special-deal-category": return dealCategories(p, store);
            case "custom/web-app-api/get-page-content": return pageContent(p);
            case "mobiconnectadvcart/search/autocomplete": return autocomplete(p, store);
            case "mobiconnect/bestsellers": return bestsellers(p, store);
            case "mobiconnect/quickbuy": return quickbuy(p, store);
            case "mobiconnect/home/featured": return featuredAll(p, store);
            case "mobiconnect/customer/login": return login(p, store);
            case "mobiconnect/sociallogin/create": return socialLogin(p, store);
            case "mobiconnect/customer/register": return register(p);
            case "mobiconnect/customer/fc-login": return fcLogin(p);
            case "mobiconnect/customer/gsvalidate": return sendOtp(p);
            case "mobiconnect/customer/otpverification": return verifyOtp(p);
            case "mobiconnect/customer/forgotpassword": return forgotPassword(p);
            case "mobiconnect/customer/get-profile": return profile(p);
            case "mobiconnect/customer/update": return updateProfile(p);
            case "mobiconnect/customer/change-password": return changePassword(p);
            case "mobiconnect/customer/delete-customer-account": return deleteAccount(p);
            case "mobiconnect/customer/biometric-register": return biometricRegister(p);
            case "mobiconnect/checkout/add": return addToCart(p, store);
            case "mobiconnect/checkout/reduceqty": return reduceQty(p, store);
            case "mobiconnect/checkout/updateqty": return updateQty(p, store);
            case "mobiconnect/checkout/delete": return deleteItem(p, store);
            case "mobiconnect/checkout/clearcart": return clearCart(p, store);
            case "mobiconnect/checkout/viewcart": return viewCart(p, store);
            case "mobiconnect/checkout/coupon": return coupon(p, store);
            case "mobiconnect/wishlist/add": return wishlistAdd(p);
            case "mobiconnect/wishlist/remove": return wishlistRemove(p);
            case "mobiconnect/wishlist/getwishlist": return wishlist(p, store);
            case "mobiconnect/wishlist/clear": return wishlistClear(p);
            case "mobiconnect/customer/address": return addresses(p);
            case "mobiconnect/customer/saveaddress": return saveAddress(p);
            case "mobiconnect/customer/deleteaddress": return deleteAddress(p);
            case "custom/web-app-api/get-refine-location": return refineLocation(p);
            case "mobiconnect/checkout/savebillingshipping": return saveBillingShipping(p, store);
            case "mobiconnect/checkout/getshippingpayament": return shippingPayment(p, store);
            case "custom/web-app-api/get-del-date": return deliveryDates();
            case "custom/web-app-api/get-del-time-slots": return timeSlots(p);
            case "custom/web-app-api/get-customer-wallet-amount": return walletAmount(p);
            case "custom/web-app-api/get-customer-wallet-history": return walletHistory(p);
            case "mobiconnect/customer/stored-cards": return storedCards(p);
            case "mobiconnect/customer/delete-stored-cards": return deleteStoredCard(p);
            case "mobiconnect/checkout/saveshippingpayament": return saveShippingPayment(p, store);
            case "mobiconnect/checkout/saveorder": return saveOrder(p, store);
            case "mobiconnect/checkout/storedcard-response": return storedCardPayment(p);
            case "mobiconnect/checkout/additionalinfo": return additionalInfo(p);
            case "mobiconnect/customer/order": return orderList(p);
            case "mobiconnect/customer/downloadableproducts": return downloads(p);
            case "mobiconnect/customer/orderview": return orderView(p);
            case "mobiconnect/customer/trackorder": return trackOrder(p);
            case "mobiconnect/checkout/reorder": return reorder(p, store);
            default: return null;
        }
    }

    /** The Magento-style calls: carts/mine/estimate-shipping-methods, carts/{id}/shipping-information, orders/{id}/cancel. */
    static Object magento(String ep, Map<String, Object> p, Map<String, Object> store) {
        String[] part = ep.split("/");
        // The cart comes from the cart_id parameter, and "mine" plays no part in finding it;
        // Magento's carts/mine calls find the cart from the signed-in customer behind the Bearer
        // token and need no cart id.
        if (ep.equals("carts/mine/estimate-shipping-methods")) return estimateShipping(carts.get(s(p, "cart_id")), M(p.get("address")));
        if (part.length == 3 && part[0].equals("carts") && part[2].equals("shipping-information")) return shippingInformation(part[1], p);
        // findOrder matches either the entity id or the nine-digit increment id; Magento's
        // orders/{id}/cancel takes only the order's entity id.
        if (part.length == 3 && part[0].equals("orders") && part[2].equals("cancel")) return cancelOrder(findOrder(part[1]));
        return null;
    }

    // ---------------------------------------------------------------- start, stores, devices

    static Object moduleList(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> st = selectedStore != null ? find(stores, "id", selectedStore) : store;
        boolean update = !s(p, "app_version").isEmpty() && compareVersions(s(p, "app_version"), s(cfg, "min_app_version")) < 0;
        Map<String, Object> modules = new LinkedHashMap<>();
        for (Object m : L(cfg.get("modules"))) modules.put(String.valueOf(m), "1");
        if (modules.isEmpty()) modules.put("no_modules", "true");
        Map<String, Object> fb = M(cfg.get("featured_banner"));
        Map<String, Object> r = o("header", "true", "update", String.valueOf(update), "store_id", s(st, "id"), "store_code", s(st, "code"),
                "locale_code", s(st, "locale_code"), "is_lucky_draw_enabled", String.valueOf(cfg.containsKey("lucky_draw_image")),
                "lucky_draw_image", img(s(cfg, "lucky_draw_image")), "access_token", s(cfg, "access_token"),
                "is_featured_enable", String.valueOf(fb != null));
        if (fb != null) r.put("featured_banner", o("data", l(o("image", img(s(fb, "image")), "link_type", s(fb, "link_type"),
                "link_id", s(fb, "link_id"), "link_name", s(fb, "link_name")))));
        r.put("data", o("modules", modules));
        return l(r);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? (int) num(x[i]) : 0, v = i < y.length ? (int) num(y[i]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    static Object storeList() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> st : stores) list.add(o("store_id", s(st, "id"), "name", s(st, "name"), "code", s(st, "code")));
        return l(o("store_data", list));
    }

    static Object setStore(String id) {
        Map<String, Object> st = find(stores, "id", id);
        if (st == null) return l(o("success", "false", "message", "No such store."));
        selectedStore = id;
        return l(o("success", "true", "store_id", id, "store_code", s(st, "code"), "locale_code", s(st, "locale_code")));
    }

    static Object setDevice(Map<String, Object> p) {
        String token = s(p, "Token").isEmpty() ? s(p, "token") : s(p, "Token");
        devices.removeIf(d -> s(d, "device_id").equals(s(p, "device_id")) && !s(p, "device_id").isEmpty());
        devices.add(o("token", token, "type", s(p, "type"), "customer_id", s(p, "customer_id"), "device_id", s(p, "device_id")));
        return l(o("success", "true", "message", "Device registered."));
    }

    // ---------------------------------------------------------------- catalogue

    static Object homePage(String[] part, Map<String, Object> store) {
        // mobiconnect/module/gethomepage/{customer_id}/{store_id}
        Map<String, Object> c = part.length > 3 ? find(customers, "id", part[3]) : null;
        if (part.length > 4 && find(stores, "id", part[4]) != null) store = find(stores, "id", part[4]);
        Map<String, Object> cart = c == null ? null : activeCart(c);
        List<Object> banners = new ArrayList<>(), featured = new ArrayList<>(), cats = new ArrayList<>(), brandList = new ArrayList<>();
        for (Map<String, Object> b : LM(cfg.getOrDefault("banners", new ArrayList<>())))
            banners.add(o("product_id", s(b, "link_id"), "link_to", s(b, "link_to"), "banner_image", img(s(b, "image"))));
        for (Map<String, Object> pr : storeProducts(store)) if (b(pr, "featured")) featured.add(tile(pr, cart, c));
        for (Map<String, Object> cat : categoriesUnder(s(store, "root"))) if (b(cat, "featured")) cats.add(catInfo(cat));
        for (Map<String, Object> br : brands) brandList.add(o("brand_id", s(br, "id"), "name", s(br, "name"), "image", img(s(br, "image"))));
        Map<String, Object> db = M(cfg.get("deal_banner"));
        Map<String, Object> dealBanner = db == null ? o("success", "false") : o("success", "true", "data", l(o("id", s(db, "id"),
                "title", s(db, "title"), "link_name", s(db, "link_name"), "link_type", s(db, "link_type"), "link_id", s(db, "link_id"),
                "image", img(s(db, "image")))));
        return l(o("data", o("status", banners.isEmpty() ? "disabled" : "enabled", "banner", banners, "featured_products", featured,
                "featured_categories", cats, "brands", brandList, "special_deal_banner", dealBanner,
                "special_deals", l(o("categories", dealCategoryList(store))))));
    }

    static Map<String, Object> catInfo(Map<String, Object> cat) {
        return o("id", s(cat, "id"), "name", s(cat, "name"), "image", img(s(cat, "image")));
    }

    static List<Object> dealCategoryList(Map<String, Object> store) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> cat : categoriesUnder(s(store, "root"))) {
            if (s(cat, "deal_text").isEmpty()) continue;
            long count = productsIn(s(cat, "id"), store).stream().filter(pr -> d(pr, "special_price") > 0).count();
            list.add(o("id", s(cat, "id"), "name", s(cat, "name"), "image", img(s(cat, "image")),
                    "product_count", String.valueOf(count), "display_text", s(cat, "deal_text")));
        }
        return list;
    }

    static Object subcategories(Map<String, Object> store) {
        Map<String, Object> root = categories.get(s(store, "root"));
        return l(o("status", "success", "category_info", o(s(root, "name"), tree(root))));
    }

    static Map<String, Object> tree(Map<String, Object> cat) {
        Map<String, Object> child = new LinkedHashMap<>();
        for (Map<String, Object> c : LM(cat.getOrDefault("children", new ArrayList<>()))) child.put(s(c, "name"), tree(c));
        return o("id", s(cat, "id"), "name", s(cat, "name"), "banner_icon", img(s(cat, "image")), "child", child);
    }

    static Object categoryProducts(Map<String, Object> p, Map<String, Object> store) {
        List<Map<String, Object>> list = productsIn(s(p, "category_id"), store);
        if (s(p, "special_deal").equals("1")) list.removeIf(pr -> d(pr, "special_price") <= 0);
        return listing(list, p, store, false);
    }

    /** The products of a brand or a seller (key "brand" or "seller"). */
    static Object productsWith(String key, String id, Map<String, Object> p, Map<String, Object> store) {
        List<Map<String, Object>> list = new ArrayList<>(storeProducts(store));
        list.removeIf(pr -> !s(pr, key).equals(id));
        return listing(list, p, store, false);
    }

    static Object searchProducts(Map<String, Object> p, Map<String, Object> store) {
        String cat = s(p, "category_id");
        List<Map<String, Object>> list = cat.isEmpty() || cat.equals("0") ? new ArrayList<>(storeProducts(store)) : productsIn(cat, store);
        list.removeIf(pr -> !matches(pr, s(p, "keyword")));
        return listing(list, p, store, true);
    }

    /** Products that sold, best first; sort_order "desc" turns the order round. */
    static Object bestsellers(Map<String, Object> p, Map<String, Object> store) {
        List<Map<String, Object>> list = new ArrayList<>(storeProducts(store));
        list.removeIf(pr -> d(pr, "sold") <= 0);
        list.sort(Comparator.comparingDouble(pr -> -d(pr, "sold")));
        if (s(p, "sort_order").equals("desc")) Collections.reverse(list);
        p.put("sort", "position");
        return listing(list, p, store, false);
    }

    /** Products the customer bought before, most recent order first. */
    static Object quickbuy(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> c = customer(p);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = orders.size() - 1; c != null && i >= 0; i--) {
            if (!s(orders.get(i), "customer_id").equals(s(c, "id"))) continue;
            for (Map<String, Object> item : LM(orders.get(i).get("items"))) {
                Map<String, Object> pr = product(s(item, "product_id"));
                if (pr != null && !b(pr, "hidden") && !list.contains(pr)) list.add(pr);
            }
        }
        p.put("sort", "position");
        return listing(list, p, store, false);
    }

    static Object featuredAll(Map<String, Object> p, Map<String, Object> store) {
        List<Map<String, Object>> list = new ArrayList<>(storeProducts(store));
        list.removeIf(pr -> !b(pr, "featured"));
        List<Map<String, Object>> page = page(list, p, 10);
        if (page.isEmpty()) return l(o("status", "NO_PRODUCTS"));
        Map<String, Object> c = customer(p), cart = cartFor(p, store, false);
        List<Object> tiles = new ArrayList<>();
        for (Map<String, Object> pr : page) tiles.add(tile(pr, cart, c));
        return l(o("status", "enabled", "featured_products", tiles, "product_count", String.valueOf(list.size())));
    }

    /** Sorts, filters and pages a product list as the request asks; an empty page is "NO_PRODUCTS". */
    static Object listing(List<Map<String, Object>> list, Map<String, Object> p, Map<String, Object> store, boolean optionsInData) {
        Map<String, Object> filter = brandFilter(list);
        if (s(p, "filter_type").equalsIgnoreCase("brand") && !s(p, "filter_id").isEmpty())
            list.removeIf(pr -> !s(pr, "brand").equals(s(p, "filter_id")));
        Comparator<Map<String, Object>> order = null;
        if (s(p, "sort").equals("name")) order = Comparator.comparing(pr -> s(pr, "name").toLowerCase());
        if (s(p, "sort").equals("price")) order = Comparator.comparingDouble(StoreServer::unitPrice);
        if (order != null) list.sort(s(p, "sort_order").equals("desc") ? order.reversed() : order);
        List<Map<String, Object>> page = page(list, p, 10);
        if (page.isEmpty()) return l(o("status", "NO_PRODUCTS", "message", "NO_PRODUCTS"));
        Map<String, Object> c = customer(p), cart = cartFor(p, store, false);
        List<Object> tiles = new ArrayList<>();
        for (Map<String, Object> pr : page) tiles.add(tile(pr, cart, c));
        List<Object> sort = l(o("value", "position", "label", "Relevance"), o("value", "name", "label", "Name"), o("value", "price", "label", "Price"));
        Map<String, Object> data = o("success", "true", "status", "enabled", "products", tiles, "product_count", String.valueOf(list.size()));
        if (optionsInData) { data.put("sort", sort); data.put("filter", filter); }
        return l(o("data", data, "sort", sort, "filter", filter));
    }

    static Map<String, Object> brandFilter(List<Map<String, Object>> list) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> br : brands)
            if (list.stream().anyMatch(pr -> s(pr, "brand").equals(s(br, "id")))) data.add(o("brand_id", s(br, "id"), "brand_name", s(br, "name")));
        return data.isEmpty() ? o("success", "false") : o("success", "true", "type", l(o("filter_type", "Brand", "data", data)));
    }

    static <T> List<T> page(List<T> list, Map<String, Object> p, int defaultLimit) {
        int limit = s(p, "limit").isEmpty() ? defaultLimit : Math.max(1, (int) num(s(p, "limit")));
        int from = (Math.max(1, (int) num(s(p, "page").isEmpty() ? "1" : s(p, "page"))) - 1) * limit;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    static Object searchCategories(Map<String, Object> p, Map<String, Object> store) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> cat : categoriesUnder(s(store, "root"))) {
            long count = productsIn(s(cat, "id"), store).stream().filter(pr -> matches(pr, s(p, "keyword"))).count();
            if (count > 0) list.add(o("id", s(cat, "id"), "name", s(cat, "name"), "product_count", String.valueOf(count),
                    "display_text", s(p, "keyword") + " in " + s(cat, "name")));
        }
        List<Object> page = page(list, p, 10);
        return l(o("data", page.isEmpty() ? o("success", "false", "message", "NO_CATEGORY") : o("success", "true", "categories", page)));
    }

    static Object featuredCategories(Map<String, Object> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> cat : categories.values()) if (b(cat, "featured")) list.add(catInfo(cat));
        List<Object> page = page(list, p, 20);
        return l(o("data", page.isEmpty() ? o("success", "false") : o("success", "true", "categories", page)));
    }

    static Object dealCategories(Map<String, Object> p, Map<String, Object> store) {
        List<Object> page = page(dealCategoryList(store), p, 10);
        return l(o("data", page.isEmpty() ? o("success", "false") : o("success", "true", "categories", page)));
    }

    /** The running deal groups (mobiconnectdeals/getdealgroup/{store_id}), each with its deals still on: products on special price, categories with a deal text. */
    static Object dealGroups(Map<String, Object> chosen, Map<String, Object> store) {
        if (chosen != null) store = chosen;
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> g : LM(cfg.get("deal_groups"))) {
            long left = s(g, "ends").isEmpty() ? 0 : Duration.between(LocalDateTime.now(), LocalDateTime.parse(s(g, "ends"))).toMillis();
            if (!s(g, "ends").isEmpty() && left <= 0) continue;
            List<Object> content = new ArrayList<>();
            for (Map<String, Object> deal : LM(g.get("deals"))) {
                Map<String, Object> pr = product(s(deal, "product")), cat = categories.get(s(deal, "category"));
                if (pr != null && storeProducts(store).contains(pr) && d(pr, "special_price") > 0)
                    content.add(o("deal_type", "1", "product_link", s(pr, "id"), "deal_image_name", img(firstImage(pr)),
                            "offer_text", s(pr, "name") + ", " + offer(pr) + "% off"));
                else if (cat != null && categoriesUnder(s(store, "root")).contains(cat) && !s(cat, "deal_text").isEmpty())
                    content.add(o("deal_type", "2", "category_link", s(cat, "id"), "deal_image_name", img(s(cat, "image")), "offer_text", s(cat, "deal_text")));
            }
            if (!content.isEmpty()) groups.add(o("is_static", "0", "title", s(g, "title"), "timer_status", left > 0 ? "1" : "0", "deal_duration", left, "content", content));
        }
        return l(groups.isEmpty() ? o("success", "false", "message", "No deals right now.") : o("success", "true", "data", o("deal_products", groups)));
    }

    /** Suggestions for the typed text: the names of the store's products that have a word starting with it, as the search finds them. */
    static Object autocomplete(Map<String, Object> p, Map<String, Object> store) {
        String word = s(p, "keyword").trim().toLowerCase(Locale.ROOT);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : storeProducts(store)) {
            String name = s(m, "name").toLowerCase(Locale.ROOT);
            if (!word.isEmpty() && (name.startsWith(word) || name.contains(" " + word))) list.add(o("product_name", s(m, "name")));
        }
        list = page(list, p, 10);
        return l(o("data", list.isEmpty() ? o("enabled", "true", "status", "empty") : o("enabled", "true", "status", "success", "suggestion", list)));
    }

    /** A content page (about, contact, terms-and-conditions, privacy-policy-cookie, faqs) as the HTML that the app puts in its web view. */
    static Object pageContent(Map<String, Object> p) {
        Map<String, Object> page = find(LM(cfg.get("pages")), "identifier", s(p, "identifier"));
        if (page == null) return new Reply(404, new Page("<p>Page not found.</p>", null));
        return new Page("<h2>" + esc(s(page, "title")) + "</h2>" + s(page, "content"), null);
    }

    static Object productView(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> pr = product(s(p, "prodID"));
        if (pr == null && !s(p, "ean").isEmpty()) pr = find(products, "sku", s(p, "ean"));
        if (pr == null) return l(o("data", o("status", "false", "message", "Product not found.")));
        Map<String, Object> c = customer(p), cart = cartFor(p, store, false), wish = wishItem(c, s(pr, "id"));
        List<Object> urls = new ArrayList<>();
        for (Object i : L(pr.get("images"))) urls.add(img(String.valueOf(i)));
        boolean special = d(pr, "special_price") > 0;
        Map<String, Object> data = o("product-url", l(base + "shop/" + s(store, "code") + "/product/" + s(pr, "id")),
                "product-id", s(pr, "id"), "product-name", l(s(pr, "name")), "type", l(s(pr, "type").isEmpty() ? "simple" : s(pr, "type")),
                "sku", s(pr, "sku"), "product-image", l(o("image", Json.write(urls))), "currency_symbol", s(cfg, "currency_symbol"),
                "price-including-tax", special ? "0" : money(d(pr, "price")),
                "price", l(o("special_price", Json.write(l(money(d(pr, "special_price")))), "regular_price", Json.write(l(money(d(pr, "price")))))),
                "offer", offer(pr), "description", l(s(pr, "description")), "short-description", l(s(pr, "short_description")),
                "Inwishlist", l(wish == null ? "OUT" : "IN"), "item_id", l(wish == null ? "0" : s(wish, "item_id")),
                "product_quantity", (long) d(pr, "stock"), "selected_quantity", String.valueOf(qtyInCart(cart, s(pr, "id"))),
                "more_info", l(o("label", "uom_code", "value", s(pr, "uom"))));
        if (d(pr, "rating") > 0) {
            data.put("review", l(String.valueOf((long) d(pr, "rating"))));
            data.put("review_count", "[" + (long) d(pr, "reviews") + "]");
            data.put("product_review", String.valueOf((long) d(pr, "reviews")));
        }
        kindData(pr, data);
        List<Object> related = new ArrayList<>();
        for (Map<String, Object> other : storeProducts(store)) {
            if (other == pr || related.size() >= 6 || L(other.get("categories")).stream().noneMatch(L(pr.get("categories"))::contains)) continue;
            Map<String, Object> w = wishItem(c, s(other, "id")), price = o("regular_price", l(money(d(other, "price"))));
            if (d(other, "special_price") > 0) price.put("special_price", l(money(d(other, "special_price"))));
            related.add(o("product_id", s(other, "id"), "product_name", s(other, "name"), "product_image", img(firstImage(other)),
                    "price", price, "type", type(other), "Inwishlist", w == null ? "OUT" : "IN", "wishlist_item_id", w == null ? "0" : s(w, "item_id"),
                    "product_quantity", String.valueOf((long) d(other, "stock")), "uom_code", s(other, "uom"), "custom_option", customOption(other)));
        }
        if (!related.isEmpty()) data.put("related_product", related);
        return l(o("data", data));
    }

    /** A product as the listing tiles read it (also the shape of wishlist rows). */
    static Map<String, Object> tile(Map<String, Object> pr, Map<String, Object> cart, Map<String, Object> c) {
        Map<String, Object> w = wishItem(c, s(pr, "id"));
        return o("type", type(pr), "product_id", s(pr, "id"), "product_name", s(pr, "name"),
                "product_image", img(firstImage(pr)), "special_price", d(pr, "special_price") > 0 ? money(d(pr, "special_price")) : "no_special",
                "regular_price", money(d(pr, "price")), "Inwishlist", w == null ? "OUT" : "IN", "wishlist_item_id", w == null ? "0" : s(w, "item_id"),
                "product_quantity", String.valueOf((long) d(pr, "stock")), "uom_code", s(pr, "uom"),
                "selected_quantity", String.valueOf(qtyInCart(cart, s(pr, "id"))), "custom_option", customOption(pr), "offer", offer(pr),
                "review", d(pr, "rating") > 0 ? String.valueOf((long) d(pr, "rating")) : "No_Review");
    }

    static String type(Map<String, Object> pr) { return s(pr, "type").isEmpty() ? "simple" : s(pr, "type"); }

    /** "1" when adding the product needs a choice made on its page (custom options, or a kind with options), so that a tile opens the page. */
    static String customOption(Map<String, Object> pr) {
        return pr.containsKey("custom_options") || List.of("configurable", "bundle", "grouped", "downloadable").contains(type(pr)) ? "1" : "0";
    }

    /** What the product page reads for the product's kind: its options, bundle items, grouped products, links and seller. */
    static void kindData(Map<String, Object> pr, Map<String, Object> data) {
        if (type(pr).equals("configurable")) {
            List<Object> codes = new ArrayList<>(), ids = new ArrayList<>();
            Map<String, Object> labels = new LinkedHashMap<>(), prices = new LinkedHashMap<>();
            for (Map<String, Object> a : LM(pr.get("attributes"))) {
                codes.add(o("label", s(a, "label"), "value", s(a, "code")));
                ids.add(o(s(a, "code"), s(a, "id")));
                labels.put(s(a, "code"), a.get("options"));
                Map<String, Object> byLabel = new LinkedHashMap<>();
                for (Map.Entry<String, Object> option : M(a.get("options")).entrySet())
                    byLabel.put(String.valueOf(option.getValue()), o("option-price", s(variant(pr, o(s(a, "code"), option.getKey())), "price")));
                prices.put(s(a, "code"), byLabel);
            }
            data.putAll(o("attribute_codes", codes, "attribute_option_ids", ids, "config_attribute", labels, "option_price", prices));
        }
        List<Object> custom = new ArrayList<>();
        for (Map<String, Object> c : LM(pr.get("custom_options"))) {
            List<Object> values = new ArrayList<>();
            for (Map<String, Object> v : LM(c.get("values")))
                values.add(o("option_id", s(c, "option_id"), "option_type_id", s(v, "option_type_id"), "title", s(v, "title"),
                        "default_title", s(v, "title"), "price", money(d(v, "price"))));
            custom.add(o("option_id", s(c, "option_id"), "title", s(c, "title"), "type", s(c, "type"), "is_require", b(c, "is_require") ? "1" : "0", "option", values));
        }
        if (!custom.isEmpty()) data.put("custom_option", custom);
        if (type(pr).equals("bundle")) {
            Map<String, Object> names = new LinkedHashMap<>();
            double from = unitPrice(pr), to = unitPrice(pr);
            for (Map<String, Object> option : LM(pr.get("bundle_options"))) {
                Map<String, Object> selections = new LinkedHashMap<>();
                List<Double> prices = new ArrayList<>();
                for (Map<String, Object> x : LM(option.get("selections"))) {
                    Map<String, Object> item = product(s(x, "product_id"));
                    prices.add(unitPrice(item) * d(x, "default_qty"));
                    selections.put(s(item, "name"), o("selection_id", s(x, "selection_id"), "selection_price", money(unitPrice(item)),
                            "default_qty", s(x, "default_qty"), "user_can_change_qty", b(x, "user_can_change_qty") ? "1" : "0"));
                }
                boolean many = List.of("checkbox", "multi").contains(s(option, "type"));
                from += many ? 0 : Collections.min(prices);
                to += many ? prices.stream().mapToDouble(Double::doubleValue).sum() : Collections.max(prices);
                names.put(s(option, "title"), o("id", s(option, "id"), "type", s(option, "type"), "selection_name", selections));
            }
            data.put("bundleddata", o("from_price", money(from), "to_price", money(to), "option name", names));
        }
        if (type(pr).equals("grouped")) {
            List<Object> children = new ArrayList<>();
            for (Object id : L(pr.get("grouped_product"))) {
                Map<String, Object> child = product(String.valueOf(id));
                children.add(o("product_id", s(child, "id"), "product_name", s(child, "name"), "product_image", img(firstImage(child)),
                        "stock", String.valueOf((long) d(child, "stock")), "price", o("special_price",
                                d(child, "special_price") > 0 ? money(d(child, "special_price")) : "no_special", "regular_price", money(d(child, "price")))));
            }
            data.put("grouped_product", children);
        }
        if (type(pr).equals("downloadable")) {
            List<Object> links = new ArrayList<>();
            for (Map<String, Object> k : LM(pr.get("links")))
                links.add(o("link_id", s(k, "link_id"), "link_title", s(k, "link_title"), "link_price", money(d(k, "link_price")), "link_url", img(s(k, "link_url"))));
            data.put("download-data", o("link_title", s(pr, "link_title"), "links_purchased_separately", b(pr, "links_purchased_separately") ? "1" : "0", "links", links));
        }
        Map<String, Object> seller = find(sellers, "id", s(pr, "seller"));
        if (seller != null) data.put("vendor_info", o("vendor_id", s(seller, "id"), "vendor_name", s(seller, "name"),
                "company_logo", img(s(seller, "logo")), "vendor_review", s(seller, "rating")));
    }

    /** The configurable product's variant with these options (attribute code to option id), or null. */
    static Map<String, Object> variant(Map<String, Object> pr, Map<String, Object> options) {
        for (Map<String, Object> v : LM(pr.get("variants")))
            if (options.entrySet().stream().allMatch(e -> s(v, e.getKey()).equals(String.valueOf(e.getValue())))) return v;
        return null;
    }

    /** catalog/viewimage: the image of the variant that the chosen options (sent as {"attributes":{code: option id}}) make. */
    static Object variantImage(Map<String, Object> p) {
        Map<String, Object> pr = product(s(p, "prodID")), chosen = M(jsonParam(p, "attributes").get("attributes"));
        Map<String, Object> v = pr == null || chosen == null ? null : variant(pr, chosen);
        return l(o("data", v == null ? o("success", "false") : o("success", "true", "url", img(s(v, "image")))));
    }

    /** A JSON object that the app sends as a string (super_attribute, bundle_option, links...); empty when absent. */
    static Map<String, Object> jsonParam(Map<String, Object> p, String k) {
        if (p.get(k) instanceof Map) return M(p.get(k));
        return s(p, k).startsWith("{") ? M(Json.parse(s(p, k))) : new LinkedHashMap<>();
    }

    static String offer(Map<String, Object> pr) {
        double price = d(pr, "price"), special = d(pr, "special_price");
        return special > 0 && price > 0 ? String.valueOf(Math.round(100 * (price - special) / price)) : "0";
    }

    static boolean matches(Map<String, Object> pr, String keyword) {
        String text = (s(pr, "name") + " " + s(pr, "sku") + " " + s(pr, "short_description")).toLowerCase();
        for (String word : keyword.toLowerCase().trim().split("\\s+")) if (!text.contains(word)) return false;
        return true;
    }

    static List<Map<String, Object>> storeProducts(Map<String, Object> store) { return productsIn(s(store, "root"), store); }

    /** The visible products of a category and all categories below it, in data order. */
    static List<Map<String, Object>> productsIn(String categoryId, Map<String, Object> store) {
        Set<String> ids = new HashSet<>();
        for (Map<String, Object> cat : categoriesUnder(categoryId)) ids.add(s(cat, "id"));
        ids.add(categoryId);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> pr : products)
            if (!b(pr, "hidden") && L(pr.get("categories")).stream().anyMatch(id -> ids.contains(String.valueOf(id)))) list.add(pr);
        return list;
    }

    static List<Map<String, Object>> categoriesUnder(String id) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> cat : categories.values()) {
            for (String up = s(cat, "parent"); !up.isEmpty(); up = s(categories.get(up), "parent"))
                if (up.equals(id)) { list.add(cat); break; }
        }
        return list;
    }

    static Map<String, Object> product(String id) { return find(products, "id", id); }
    static String firstImage(Map<String, Object> pr) { return L(pr.get("images")).isEmpty() ? "" : String.valueOf(L(pr.get("images")).get(0)); }
    static double unitPrice(Map<String, Object> pr) { return d(pr, "special_price") > 0 ? d(pr, "special_price") : d(pr, "price"); }

    // ---------------------------------------------------------------- customers

    /** The customer the request names by customer_id; a hashkey, when sent, must be that customer's. */
    static Map<String, Object> customer(Map<String, Object> p) {
        Map<String, Object> c = find(customers, "id", s(p, "customer_id"));
        if (c != null && !s(p, "hashkey").isEmpty() && !s(p, "hashkey").equals(hash(c))) return null;
        return c;
    }

    /** The session key sent back as "hashkey": made once per customer, so it outlives later password or email changes. */
    static String hash(Map<String, Object> c) {
        if (c.containsKey("hash")) return s(c, "hash");
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((s(c, "id") + ":" + s(c, "email") + ":" + s(c, "password")).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 16; i++) b.append(String.format("%02x", d[i]));
            c.put("hash", b.toString());
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static Object customerReply(Object... kv) { return l(o("header", "true", "data", o("customer", l(o(kv))))); }

    static Object login(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> c = null;
        if (s(p, "email").isEmpty() && !s(p, "biometric_id").isEmpty()) {
            c = find(customers, "biometric_id", s(p, "biometric_id"));
        } else {
            for (Map<String, Object> x : customers) if (s(x, "email").equalsIgnoreCase(s(p, "email"))) c = x;
            if (c != null && (s(p, "password").isEmpty() || !s(c, "password").equals(s(p, "password")))) c = null;
        }
        if (c == null) return customerReply("status", "exception", "message", "Invalid login or password.");
        return signedIn(c, p, store);
    }

    /** Google or Facebook sign-in: the account with the email the provider gave, made (without password or phone) when new. */
    static Object socialLogin(Map<String, Object> p, Map<String, Object> store) {
        if (s(p, "email").isEmpty() || s(p, "token").isEmpty()) return customerReply("status", "exception", "message", "The " + s(p, "type") + " account gave no email.");
        Map<String, Object> c = null;
        for (Map<String, Object> x : customers) if (s(x, "email").equalsIgnoreCase(s(p, "email"))) c = x;
        if (c == null) {
            c = o("id", String.valueOf(nextId++), "firstname", s(p, "firstname"), "lastname", s(p, "lastname"), "email", s(p, "email"),
                    "telephone", "", "phone_verified", false, "gender", s(p, "gender"), "group", "1", "wallet", 0.0,
                    "addresses", new ArrayList<>(), "cards", new ArrayList<>(), "wishlist", new ArrayList<>(), "wallet_history", new ArrayList<>());
            customers.add(c);
        }
        c.put(s(p, "type") + "_id", s(p, "token"));
        return signedIn(c, p, store);
    }

    static Object signedIn(Map<String, Object> c, Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> cart = takeGuestCart(c, s(p, "cart_id"), store), loyalty = M(c.get("loyalty"));
        return customerReply("status", "success", "message", "You are signed in.", "customer_id", s(c, "id"), "customer_group", s(c, "group"),
                "hash", hash(c), "email", s(c, "email"), "name", s(c, "firstname") + " " + s(c, "lastname"), "gender", s(c, "gender"),
                "telephone_status", !s(c, "telephone").isEmpty(), "is_phone_verified", b(c, "phone_verified"), "telephone", s(c, "telephone"),
                "fc_login", loyalty == null ? o("success", "false") : o("success", "true", "bravetia_id", s(loyalty, "id"),
                        "bravetia_name", s(loyalty, "name"), "bravetia_acnt_no", s(loyalty, "account")),
                "biometric_login", s(c, "biometric_id").isEmpty() ? o("success", "false") : o("success", "true", "biometric_id", s(c, "biometric_id")),
                "cart_id", cart == null ? "0" : s(cart, "id"), "cart_summary", String.valueOf(cart == null ? 0 : itemsCount(cart)));
    }

    /** A guest cart sent at sign-in becomes the customer's cart, or is merged into it (within stock). */
    static Map<String, Object> takeGuestCart(Map<String, Object> c, String cartId, Map<String, Object> store) {
        Map<String, Object> own = activeCart(c), guest = carts.get(cartId);
        if (guest == null || !s(guest, "customer_id").isEmpty()) return own;
        if (own == null) { guest.put("customer_id", s(c, "id")); return guest; }
        for (Map<String, Object> item : LM(guest.get("items"))) {
            Map<String, Object> pr = product(s(item, "product_id"));
            long add = pr == null ? 0 : Math.min((long) d(pr, "stock") - qtyInCart(own, s(pr, "id")), (long) d(item, "qty"));
            if (add > 0) addLine(own, s(pr, "id"), item.get("options"), d(item, "price"), add);
        }
        carts.remove(cartId);
        return own;
    }

    static Object register(Map<String, Object> p) {
        for (String k : new String[]{"firstname", "lastname", "email", "password"})
            if (s(p, k).isEmpty()) return customerReply("status", "error", "message", "The field " + k + " is required.");
        for (Map<String, Object> x : customers)
            if (s(x, "email").equalsIgnoreCase(s(p, "email")))
                return customerReply("status", "error", "message", "There is already an account with this email address.");
        Map<String, Object> c = o("id", String.valueOf(nextId++), "firstname", s(p, "firstname"), "lastname", s(p, "lastname"),
                "email", s(p, "email"), "password", s(p, "password"), "telephone", s(p, "customer_telephone"), "phone_verified", false,
                "gender", s(p, "gender"), "dob", s(p, "dob"), "nationality", s(p, "nationality"), "national_id", s(p, "national_id"),
                "subscribed", s(p, "is_subscribed").equals("1"), "group", "1", "wallet", 0.0, "addresses", new ArrayList<>(),
                "cards", new ArrayList<>(), "wishlist", new ArrayList<>(), "wallet_history", new ArrayList<>());
        customers.add(c);
        return customerReply("status", "success", "customer_id", s(c, "id"), "message", "Thank you for registering.");
    }

    /** Sends a one-time code for the number; there is no SMS here, so the code is printed to the log. */
    static Object sendOtp(Map<String, Object> p) {
        String tel = s(p, "telephone");
        if (!tel.matches("\\d{8}")) return customerReply("status", "error", "message", "Please enter a valid phone number.");
        for (Map<String, Object> x : customers)
            if (s(x, "telephone").equals(tel) && b(x, "phone_verified") && !s(x, "id").equals(s(p, "customer_id")))
                return customerReply("status", "false", "message", "This number belongs to another account.");
        Map<String, Object> asker = find(customers, "id", s(p, "customer_id"));
        if (asker != null && s(asker, "telephone").equals(tel) && b(asker, "phone_verified"))
            return customerReply("status", "success", "message", "This number is already verified.", "is_phone_verified", "true");
        otps.put(tel, code("otp", 4, tel));
        otpCustomers.put(tel, s(p, "customer_id"));
        return customerReply("status", "success", "message", "We sent a code to " + tel + ".", "is_phone_verified", "false");
    }

    /** A code "sent" to a phone or email: config.<key> when set, else random digits; there is no SMS or mail here, so it is printed to the log. */
    static String code(String key, int digits, String to) {
        String code = s(cfg, key).isEmpty() ? String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits))) : s(cfg, key);
        System.out.println("  code for " + to + ": " + code);
        return code;
    }

    static Object verifyOtp(Map<String, Object> p) {
        if (s(p, "telephone").isEmpty() && !s(p, "email").isEmpty()) return resetPassword(p);
        String tel = s(p, "telephone");
        if (!s(p, "otp").equals(otps.get(tel))) return l(o("success", "false", "message", "The code is not valid."));
        otps.remove(tel);
        Map<String, Object> c = find(customers, "id", s(p, "customer_id"));
        if (c == null) c = find(customers, "id", otpCustomers.get(tel));
        if (c == null) c = find(customers, "telephone", tel);
        if (c != null) { c.put("telephone", tel); c.put("phone_verified", true); }
        return l(o("success", "true", "message", "Your number is verified.", "fc_clear_data", "false"));
    }

    static Object forgotPassword(Map<String, Object> p) {
        for (Map<String, Object> x : customers)
            if (s(x, "email").equalsIgnoreCase(s(p, "email"))) {
                otps.put(s(x, "email").toLowerCase(Locale.ROOT), code("otp", 4, s(x, "email")));
                return customerReply("status", "success", "message", "We sent password reset instructions to " + s(x, "email") + ".");
            }
        return customerReply("status", "error", "message", "There is no account with this email address.");
    }

    /** The code from the forgot-password mail, with the new password (otpverification with email, otp, new_password, confirm_password). */
    static Object resetPassword(Map<String, Object> p) {
        Map<String, Object> c = null;
        for (Map<String, Object> x : customers) if (s(x, "email").equalsIgnoreCase(s(p, "email"))) c = x;
        String key = s(p, "email").toLowerCase(Locale.ROOT);
        if (c == null || !s(p, "otp").equals(otps.get(key))) return l(o("success", "false", "message", "The code is not valid."));
        if (s(p, "new_password").length() < 8 || !s(p, "new_password").equals(s(p, "confirm_password")))
            return l(o("success", "false", "message", "The new password must have 8 characters and match its confirmation."));
        otps.remove(key);
        c.put("password", s(p, "new_password"));
        return l(o("success", "true", "message", "Your password was reset. Please log in."));
    }

    static Object profile(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        if (c == null) return customerReply("status", "error", "message", "Customer not found.");
        return customerReply("status", "success", "email", s(c, "email"), "gender", s(c, "gender"), "firstname", s(c, "firstname"),
                "lastname", s(c, "lastname"), "telephone", s(c, "telephone"), "dob", s(c, "dob"), "nationality", s(c, "nationality"),
                "national_id", s(c, "national_id"), "is_phone_verified", b(c, "phone_verified"));
    }

    static Object updateProfile(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        if (c == null) return customerReply("status", "error", "message", "Customer not found.");
        for (Map<String, Object> x : customers)
            if (x != c && s(x, "email").equalsIgnoreCase(s(p, "email")))
                return customerReply("status", "error", "message", "There is already an account with this email address.");
        if (!s(p, "telephone").isEmpty() && !s(p, "telephone").equals(s(c, "telephone"))) c.put("phone_verified", false);
        for (String k : new String[]{"firstname", "lastname", "email", "dob", "nationality", "gender", "national_id", "telephone"})
            if (!s(p, k).isEmpty()) c.put(k, s(p, k));
        return customerReply("status", "success", "message", "Your account information was saved.", "is_phone_verified", String.valueOf(b(c, "phone_verified")));
    }

    static Object changePassword(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        if (c == null) return customerReply("status", "error", "message", "Customer not found.");
        if (!s(c, "password").equals(s(p, "old_password"))) return customerReply("status", "error", "message", "The old password is not correct.");
        if (s(p, "new_password").length() < 8 || !s(p, "new_password").equals(s(p, "confirm_password")))
            return customerReply("status", "error", "message", "The new password must have 8 characters and match its confirmation.");
        c.put("password", s(p, "new_password"));
        return customerReply("status", "success", "message", "Your password was changed.");
    }

    static Object deleteAccount(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        if (c == null) return o("status", "error", "message", "Customer not found.");
        customers.remove(c);
        carts.values().removeIf(cart -> s(cart, "customer_id").equals(s(c, "id")));
        return o("status", "success", "message", "Your account was deleted.");
    }

    /** Answers one array deeper than the other customer calls, with status "true"/"false", as the app's two callers read it. */
    static Object biometricRegister(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        if (c == null || s(p, "biometric_id").isEmpty()) return l(l(o("data", o("customer", l(o("status", "false", "message", "Customer not found."))))));
        c.put("biometric_id", s(p, "biometric_id"));
        return l(l(o("data", o("customer", l(o("status", "true", "message", "Fingerprint sign-in is set up."))))));
    }

    // ---------------------------------------------------------------- cart

    static Map<String, Object> activeCart(Map<String, Object> c) {
        for (Map<String, Object> cart : carts.values()) if (s(cart, "customer_id").equals(s(c, "id"))) return cart;
        return null;
    }

    /** A signed-in customer's own cart, else the guest cart named by cart_id; made when asked to. */
    static Map<String, Object> cartFor(Map<String, Object> p, Map<String, Object> store, boolean create) {
        Map<String, Object> c = customer(p), cart = c != null ? activeCart(c) : carts.get(s(p, "cart_id"));
        if (c == null && cart != null && !s(cart, "customer_id").isEmpty()) cart = null;
        if (cart == null && create) {
            cart = o("id", String.valueOf(nextId++), "customer_id", c == null ? "" : s(c, "id"), "store_id", s(store, "id"), "items", new ArrayList<>());
            carts.put(s(cart, "id"), cart);
        }
        return cart;
    }

    /** The quantity of a product in the cart, over all its lines (a line per chosen options). */
    static long qtyInCart(Map<String, Object> cart, String productId) {
        long qty = 0;
        for (Map<String, Object> item : cart == null ? new ArrayList<Map<String, Object>>() : LM(cart.get("items")))
            if (s(item, "product_id").equals(productId)) qty += (long) d(item, "qty");
        return qty;
    }

    static int itemsCount(Map<String, Object> cart) { return cart == null ? 0 : LM(cart.get("items")).size(); }

    /** Sets a cart line's quantity (0 removes the line), keeping its id. */
    static void setQty(Map<String, Object> cart, Map<String, Object> line, long qty) {
        if (qty <= 0) LM(cart.get("items")).remove(line);
        else line.put("qty", qty);
    }

    /** Adds qty to the product's cart line with the same chosen options, or makes that line; a line with options keeps its unit price. */
    static void addLine(Map<String, Object> cart, String productId, Object options, double price, long qty) {
        List<Map<String, Object>> items = LM(cart.get("items"));
        for (Map<String, Object> item : items)
            if (s(item, "product_id").equals(productId) && Objects.equals(item.get("options"), options)) { item.put("qty", (long) d(item, "qty") + qty); return; }
        Map<String, Object> item = o("item_id", String.valueOf(nextId++), "product_id", productId, "qty", qty);
        if (options != null) { item.put("options", options); item.put("price", price); }
        items.add(item);
    }

    static Object cartResult(boolean ok, Map<String, Object> cart, String message) {
        return l(o("cart_id", o("success", String.valueOf(ok), "cart_id", cart == null ? "0" : s(cart, "id"),
                "items_count", String.valueOf(itemsCount(cart)), "message", message)));
    }

    static Object cartCount(Map<String, Object> p, Map<String, Object> store) {
        String id = s(p, "customer_id");
        if (!id.isEmpty() && !id.equals("0") && find(customers, "id", id) == null)
            return l(o("success", "false", "customer_is_active", "0", "message", "The account no longer exists."));
        Map<String, Object> c = customer(p), cart = cartFor(p, store, false);
        return l(o("header", "true", "success", "true", "items_count", String.valueOf(itemsCount(cart)),
                "gender", c == null ? "" : s(c, "gender"), "name", c == null ? "" : s(c, "firstname") + " " + s(c, "lastname"),
                "customer_is_active", "1"));
    }

    static Object addToCart(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> pr = product(s(p, "product_id"));
        long qty = s(p, "qty").isEmpty() ? 1 : (long) num(s(p, "qty"));
        if (pr == null || qty <= 0) return cartResult(false, cartFor(p, store, false), "This product can't be added to the cart.");
        Map<String, Object> cart = cartFor(p, store, true);
        if (type(pr).equals("grouped")) return addGrouped(pr, jsonParam(p, "super_group"), cart);
        Map<String, Object> options = new LinkedHashMap<>();
        double[] price = {unitPrice(pr)};
        String refused = choose(pr, p, options, price);
        if (refused != null) return cartResult(false, cart, refused);
        long want = qtyInCart(cart, s(pr, "id")) + qty;
        if (want > d(pr, "stock")) return cartResult(false, cart, "The requested qty is not available. Only " + (long) d(pr, "stock") + " left.");
        addLine(cart, s(pr, "id"), options.isEmpty() ? null : options, price[0], qty);
        if (s(p, "wallet").equals("true")) find(LM(cart.get("items")), "product_id", s(pr, "id")).put("price", num(s(p, "wallet_amount")));
        return cartResult(true, cart, s(pr, "name") + " was added to your cart.");
    }

    /**
     * What the request chose for a product with options, put into options as the cart line keeps it, its unit price into price[0]:
     * a configurable product's variant (super_attribute: attribute id to option id; its price), a bundle's items (bundle_option:
     * option id to a selection id, or to {"0": id, ...} for several; bundle_option_qty; the box's price and the items'), a
     * downloadable product's links ({"0": link id, ...}; their prices added when bought separately) and a custom option
     * (option_id, option_type_id; its price added). Returns the refusal when a needed choice is missing.
     */
    static String choose(Map<String, Object> pr, Map<String, Object> p, Map<String, Object> options, double[] price) {
        if (type(pr).equals("configurable")) {
            Map<String, Object> sent = jsonParam(p, "super_attribute");
            for (Map<String, Object> a : LM(pr.get("attributes"))) options.put(s(a, "code"), s(sent, s(a, "id")));
            if (variant(pr, options) == null) return "Please specify the product's option(s).";
            price[0] = d(variant(pr, options), "price");
        }
        if (type(pr).equals("bundle")) {
            Map<String, Object> sent = jsonParam(p, "bundle_option"), qtys = jsonParam(p, "bundle_option_qty");
            for (Map<String, Object> option : LM(pr.get("bundle_options"))) {
                Object v = sent.get(s(option, "id"));
                Map<String, Object> picked = new LinkedHashMap<>();
                for (Object id : v instanceof Map ? M(v).values() : v == null ? List.of() : List.of(v)) {
                    Map<String, Object> x = find(LM(option.get("selections")), "selection_id", String.valueOf(id));
                    if (x == null) continue;
                    long n = !(v instanceof Map) && b(x, "user_can_change_qty") && num(s(qtys, s(option, "id"))) > 0 ? (long) num(s(qtys, s(option, "id"))) : (long) d(x, "default_qty");
                    picked.put(s(x, "selection_id"), n);
                    price[0] += unitPrice(product(s(x, "product_id"))) * n;
                }
                if (!picked.isEmpty()) options.put(s(option, "id"), picked);
            }
            if (options.isEmpty()) return "Please choose the items of the bundle.";
        }
        if (type(pr).equals("downloadable")) {
            Set<String> sent = new HashSet<>();
            for (Object id : jsonParam(p, "links").values()) sent.add(String.valueOf(id));
            List<Object> links = new ArrayList<>();
            for (Map<String, Object> k : LM(pr.get("links"))) {
                if (b(pr, "links_purchased_separately") && !sent.contains(s(k, "link_id"))) continue;
                links.add(s(k, "link_id"));
                if (b(pr, "links_purchased_separately")) price[0] += d(k, "link_price");
            }
            if (links.isEmpty()) return "Please specify product link(s).";
            options.put("links", links);
        }
        for (Map<String, Object> c : LM(pr.get("custom_options"))) {
            Map<String, Object> v = s(p, "option_id").equals(s(c, "option_id")) ? find(LM(c.get("values")), "option_type_id", s(p, "option_type_id")) : null;
            if (v == null && b(c, "is_require")) return "The product's required option(s) weren't entered.";
            if (v != null) { options.put(s(c, "option_id"), s(v, "option_type_id")); price[0] += d(v, "price"); }
        }
        return null;
    }

    /** A grouped product puts each of its products that has a quantity in super_group (product id to quantity) into the cart. */
    static Object addGrouped(Map<String, Object> pr, Map<String, Object> qtys, Map<String, Object> cart) {
        Map<String, Long> wanted = new LinkedHashMap<>();
        for (Object id : L(pr.get("grouped_product")))
            if (num(s(qtys, String.valueOf(id))) >= 1) wanted.put(String.valueOf(id), (long) num(s(qtys, String.valueOf(id))));
        if (wanted.isEmpty()) return cartResult(false, cart, "Please specify the quantity of product(s).");
        for (Map.Entry<String, Long> e : wanted.entrySet())
            if (qtyInCart(cart, e.getKey()) + e.getValue() > d(product(e.getKey()), "stock"))
                return cartResult(false, cart, "The requested qty of " + s(product(e.getKey()), "name") + " is not available.");
        for (Map.Entry<String, Long> e : wanted.entrySet()) addLine(cart, e.getKey(), null, 0, e.getValue());
        return cartResult(true, cart, s(pr, "name") + " was added to your cart.");
    }

    static Object reduceQty(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> cart = cartFor(p, store, false);
        Map<String, Object> line = cart == null ? null : find(LM(cart.get("items")), "product_id", s(p, "product_id"));
        long qty = line == null ? 0 : (long) d(line, "qty");
        if (qty == 0) return l(o("success", "false", "items_count", String.valueOf(itemsCount(cart)), "message", "This product is not in your cart."));
        setQty(cart, line, qty - 1);
        return l(o("success", "true", "items_count", String.valueOf(itemsCount(cart)), "message", "Cart updated."));
    }

    static Object updateQty(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> cart = cartFor(p, store, false), item = cart == null ? null : find(LM(cart.get("items")), "item_id", s(p, "item_id"));
        if (item == null) return l(o("header", "true", "success", "false", "items_count", String.valueOf(itemsCount(cart)), "message", "This item is not in your cart."));
        Map<String, Object> pr = product(s(item, "product_id"));
        long qty = (long) num(s(p, "qty"));
        if (qty + qtyInCart(cart, s(pr, "id")) - (long) d(item, "qty") > d(pr, "stock"))
            return l(o("header", "true", "success", "false", "items_count", String.valueOf(itemsCount(cart)), "message", "Only " + (long) d(pr, "stock") + " left in stock."));
        setQty(cart, item, qty);
        return l(o("header", "true", "success", "true", "items_count", String.valueOf(itemsCount(cart)), "subtotal", d(totals(cart), "subtotal"), "message", "Cart updated."));
    }

    static Object deleteItem(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> cart = cartFor(p, store, false);
        boolean removed = cart != null && LM(cart.get("items")).removeIf(i -> s(i, "item_id").equals(s(p, "item_id")));
        return l(o("header", "true", "success", String.valueOf(removed), "items_count", String.valueOf(itemsCount(cart)),
                "subtotal", cart == null ? 0.0 : d(totals(cart), "subtotal"), "message", removed ? "The item was removed from your cart." : "This item is not in your cart."));
    }

    static Object clearCart(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> cart = cartFor(p, store, false);
        if (cart == null) return l(o("success", "false", "message", "There is no cart to clear."));
        LM(cart.get("items")).clear();
        cart.remove("coupon");
        return l(o("success", "true", "message", "Your cart is empty now."));
    }

    /** Subtotal, discount, shipping and grand total of a cart, from its lines, coupon and chosen shipping. */
    static Map<String, Object> totals(Map<String, Object> cart) {
        double subtotal = 0;
        for (Map<String, Object> item : LM(cart.get("items"))) subtotal += linePrice(item) * d(item, "qty");
        Map<String, Object> coupon = find(LM(cfg.get("coupons")), "code", s(cart, "coupon"));
        double discount = coupon == null ? 0 : Math.round(subtotal * d(coupon, "percent")) / 100.0;
        boolean freeShipping = coupon != null && b(coupon, "free_shipping");
        double shipping = s(cart, "shipping_method").isEmpty() || freeShipping ? 0 : shippingAmount(cart, s(cart, "shipping_method"));
        return o("subtotal", subtotal, "discount", discount, "shipping", shipping, "grandtotal", subtotal - discount + shipping,
                "free_shipping", freeShipping, "coupon", coupon == null ? "" : s(coupon, "code"));
    }

    static double linePrice(Map<String, Object> item) {
        return item.containsKey("price") ? d(item, "price") : unitPrice(product(s(item, "product_id")));
    }

    static Object viewCart(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> c = customer(p), cart = cartFor(p, store, false);
        if (cart == null || LM(cart.get("items")).isEmpty()) return l(o("success", "false", "message", "You have no items in your shopping cart."));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> item : LM(cart.get("items"))) {
            Map<String, Object> pr = product(s(item, "product_id")), w = wishItem(c, s(pr, "id"));
            rows.add(o("product_id", s(pr, "id"), "product-name", s(pr, "name"), "product_image", img(firstImage(pr)), "item_id", s(item, "item_id"),
                    "price", money(linePrice(item)), "quantity", (long) d(item, "qty"), "product_quantity", (long) d(pr, "stock"),
                    "product_type", s(pr, "type").isEmpty() ? "simple" : s(pr, "type"), "Inwishlist", w == null ? "OUT" : "IN",
                    "wishlist_item_id", w == null ? "0" : s(w, "item_id"), "uom_code", s(pr, "uom").isEmpty() ? "false" : s(pr, "uom"),
                    "row_total", money(linePrice(item) * d(item, "qty"))));
            choices(pr, M(item.get("options")), M(rows.get(rows.size() - 1)));
        }
        Map<String, Object> t = totals(cart);
        return l(o("data", o("products", rows, "items_count", String.valueOf(itemsCount(cart)), "cart_id", s(cart, "id"),
                "subtotal", money(d(t, "subtotal")), "grandtotal", money(d(t, "grandtotal")), "currency_code", s(cfg, "currency_code"),
                "is_discount", !s(t, "coupon").isEmpty(), "coupon", s(t, "coupon"), "free_shipping", b(t, "free_shipping") ? "1" : "0",
                "total", l(o("discount_amount", money(d(t, "discount")), "shipping_amount", money(d(t, "shipping")), "grandtotal", money(d(t, "grandtotal")))),
                "minimum_order_amount", money(d(cfg, "minimum_order_amount")))));
    }

    /** A cart line's chosen options as the cart reads them: a configurable product's as a list, a bundle's items by option, others as one label and value. */
    static void choices(Map<String, Object> pr, Map<String, Object> options, Map<String, Object> row) {
        if (options == null) return;
        if (type(pr).equals("configurable")) {
            List<Object> chosen = new ArrayList<>();
            for (Map<String, Object> a : LM(pr.get("attributes"))) chosen.add(o("label", s(a, "label"), "value", s(M(a.get("options")), s(options, s(a, "code")))));
            row.put("options_selected", chosen);
        }
        Map<String, Object> bundle = new LinkedHashMap<>();
        for (Map<String, Object> option : LM(pr.get("bundle_options"))) {
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, Object> e : M(options.getOrDefault(s(option, "id"), new LinkedHashMap<>())).entrySet()) {
                Map<String, Object> item = product(s(find(LM(option.get("selections")), "selection_id", e.getKey()), "product_id"));
                items.add(o("title", s(item, "name"), "qty", String.valueOf(e.getValue()), "price", money(unitPrice(item))));
            }
            if (!items.isEmpty()) bundle.put(s(option, "id"), o("label", s(option, "title"), "value", items));
        }
        if (type(pr).equals("bundle")) row.put("bundle_options", bundle);
        List<String> links = new ArrayList<>();
        for (Map<String, Object> k : LM(pr.get("links"))) if (L(options.get("links")).contains(s(k, "link_id"))) links.add(s(k, "link_title"));
        if (!links.isEmpty()) row.put("options_selected", o("label", s(pr, "link_title"), "value", String.join(", ", links)));
        for (Map<String, Object> c : LM(pr.get("custom_options"))) {
            Map<String, Object> v = find(LM(c.get("values")), "option_type_id", s(options, s(c, "option_id")));
            if (v != null) row.put("options_selected", o("label", s(c, "title"), "value", s(v, "title")));
        }
    }

    static Object coupon(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> cart = cartFor(p, store, false);
        if (cart == null) return l(o("cart_id", o("success", false, "message", "Your cart is empty.")));
        if (s(p, "remove").equals("1")) { cart.remove("coupon"); return l(o("cart_id", o("success", true, "message", "The coupon was removed."))); }
        Map<String, Object> coupon = null;
        for (Map<String, Object> x : LM(cfg.get("coupons"))) if (s(x, "code").equalsIgnoreCase(s(p, "coupon_code"))) coupon = x;
        cart.remove("coupon");
        double subtotal = d(totals(cart), "subtotal");
        if (coupon == null || subtotal < d(coupon, "min_subtotal"))
            return l(o("cart_id", o("success", false, "message", "The coupon code \"" + s(p, "coupon_code") + "\" is not valid.")));
        cart.put("coupon", s(coupon, "code"));
        Map<String, Object> t = totals(cart);
        return l(o("cart_id", o("success", true, "message", "You used coupon code \"" + s(coupon, "code") + "\".",
                "free_shipping", b(t, "free_shipping"), "discount_amount", money(d(t, "discount")))));
    }

    // ---------------------------------------------------------------- wishlist

    static Map<String, Object> wishItem(Map<String, Object> c, String productId) {
        return c == null ? null : find(LM(c.get("wishlist")), "product_id", productId);
    }

    static Object wishlistAdd(Map<String, Object> p) {
        Map<String, Object> c = customer(p), pr = product(s(p, "prodID"));
        if (c == null || pr == null) return l(o("status", "false", "message", c == null ? "Please sign in first." : "Product not found."));
        Map<String, Object> w = wishItem(c, s(pr, "id"));
        if (w == null) LM(c.get("wishlist")).add(w = o("item_id", String.valueOf(nextId++), "product_id", s(pr, "id")));
        return l(o("status", "true", "wishlist-item-id", s(w, "item_id"), "message", s(pr, "name") + " was added to your wishlist."));
    }

    static Object wishlistRemove(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        boolean removed = c != null && LM(c.get("wishlist")).removeIf(w -> s(w, "item_id").equals(s(p, "item_id")));
        return l(o("status", String.valueOf(removed), "message", removed ? "The item was removed from your wishlist." : "This item is not in your wishlist."));
    }

    static Object wishlist(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> c = customer(p), cart = cartFor(p, store, false);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> w : c == null ? new ArrayList<Map<String, Object>>() : LM(c.get("wishlist"))) {
            Map<String, Object> pr = product(s(w, "product_id"));
            if (pr != null && (s(p, "category_id").isEmpty() || productsIn(s(p, "category_id"), store).contains(pr))) rows.add(tile(pr, cart, c));
        }
        return l(o("header", "true", "data", o("status", rows.isEmpty() ? "false" : "true", "products", rows, "product_count", String.valueOf(rows.size()))));
    }

    static Object wishlistClear(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        if (c != null) LM(c.get("wishlist")).clear();
        return l(o("status", String.valueOf(c != null), "message", c != null ? "Your wishlist is empty now." : "Please sign in first."));
    }

    // ---------------------------------------------------------------- addresses

    static Map<String, Object> addressJson(Map<String, Object> a) {
        Map<String, Object> j = new LinkedHashMap<>(a);
        j.put("country", "Qatar");
        j.put("country_id", "QA");
        j.put("refine_status", region(num(s(a, "refine_latitude")), num(s(a, "refine_longitude"))) != null);
        for (String k : new String[]{"landmark", "flat_no", "refine_latitude", "refine_longitude"}) j.putIfAbsent(k, "");
        return j;
    }

    static Object addresses(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        List<Object> list = new ArrayList<>();
        if (c != null) for (Map<String, Object> a : LM(c.get("addresses"))) list.add(addressJson(a));
        return l(o("header", "true", "data", list.isEmpty() ? o("status", "no_address", "address", list) : o("status", "success", "address", list)));
    }

    static Object saveAddress(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        if (c == null) return customerReply("status", "error", "message", "Please sign in first.");
        String[] keys = {"firstname", "lastname", "telephone", "region", "region_id", "street_no", "zone_no", "building_no", "flat_no", "landmark", "refine_latitude", "refine_longitude"};
        for (int i = 0; i < 8; i++) if (s(p, keys[i]).isEmpty()) return customerReply("status", "error", "message", "The field " + keys[i] + " is required.");
        Map<String, Object> a = find(LM(c.get("addresses")), "address_id", s(p, "address_id"));
        if (a == null) LM(c.get("addresses")).add(a = o("address_id", String.valueOf(nextId++)));
        for (String k : keys) a.put(k.equals("telephone") ? "phone" : k, s(p, k));
        return customerReply("status", "success", "message", "The address was saved.", "address_id", s(a, "address_id"));
    }

    static Object deleteAddress(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        boolean removed = c != null && LM(c.get("addresses")).removeIf(a -> s(a, "address_id").equals(s(p, "address_id")));
        return customerReply("status", removed ? "success" : "error", "message", removed ? "The address was deleted." : "Address not found.");
    }

    /** The delivery region whose circle holds the point, or null. */
    static Map<String, Object> region(double lat, double lng) {
        for (Map<String, Object> r : LM(cfg.get("regions"))) {
            double dy = (lat - d(r, "lat")) * 111.0, dx = (lng - d(r, "lng")) * 111.0 * Math.cos(Math.toRadians(lat));
            if (Math.sqrt(dx * dx + dy * dy) <= d(r, "radius_km")) return r;
        }
        return null;
    }

    static Object refineLocation(Map<String, Object> p) {
        Map<String, Object> r = region(num(s(p, "lat")), num(s(p, "lng")));
        if (r == null) return o("success", "false", "message", "Sorry, we don't deliver to this place yet.");
        return o("success", "true", "message", "We deliver to " + s(r, "name") + ".", "delivery_area", s(r, "name"),
                "latitude", s(p, "lat"), "longitude", s(p, "lng"), "zone_no", s(r, "zone_no"), "region_id", s(r, "id"));
    }

    // ---------------------------------------------------------------- checkout

    static double shippingAmount(Map<String, Object> cart, String code) {
        for (Map<String, Object> m : LM(cfg.get("shipping"))) {
            if (!(s(m, "carrier_code") + "_" + s(m, "method_code")).equals(code)) continue;
            double subtotal = 0;
            for (Map<String, Object> item : LM(cart.get("items"))) subtotal += linePrice(item) * d(item, "qty");
            return m.containsKey("free_above") && subtotal >= d(m, "free_above") ? 0 : d(m, "amount");
        }
        return 0;
    }

    /** True when every item of the cart is virtual or downloadable: such a cart is not delivered. */
    static boolean noShipping(Map<String, Object> cart) {
        return LM(cart.get("items")).stream().allMatch(i -> List.of("virtual", "downloadable").contains(type(product(s(i, "product_id")))));
    }

    static Object estimateShipping(Map<String, Object> cart, Map<String, Object> address) {
        List<Object> list = new ArrayList<>();
        if (cart == null) return new Reply(404, o("message", "No such cart."));
        boolean served = address != null && find(LM(cfg.get("regions")), "id", s(address, "region_id")) != null;
        boolean free = b(totals(cart), "free_shipping") || noShipping(cart);
        for (Map<String, Object> m : LM(cfg.get("shipping"))) {
            String code = s(m, "carrier_code") + "_" + s(m, "method_code");
            // Each method row lacks the base_amount, price_excl_tax and price_incl_tax fields that
            // Magento's shipping estimate rows carry, and amount is 0 for every method when a
            // coupon gives free shipping or nothing in the cart is shipped.
            list.add(o("carrier_code", s(m, "carrier_code"), "method_code", s(m, "method_code"), "carrier_title", s(m, "title"),
                    "method_title", s(m, "title"), "amount", free ? 0.0 : shippingAmount(cart, code), "available", served,
                    "error_message", served ? "" : "We don't deliver to this region."));
        }
        return list;
    }

    static Object shippingInformation(String cartId, Map<String, Object> p) {
        Map<String, Object> cart = carts.get(cartId), info = M(p.get("addressInformation"));
        if (cart == null || info == null) return new Reply(404, o("message", "No such cart."));
        // Only the carrier and method codes are read from addressInformation; Magento also saves
        // and checks the shipping and billing addresses sent in it, which are ignored here.
        cart.put("shipping_method", s(info, "shipping_carrier_code") + "_" + s(info, "shipping_method_code"));
        List<Object> methods = new ArrayList<>();
        for (Map<String, Object> m : LM(cfg.get("payments"))) methods.add(o("code", s(m, "code"), "title", s(m, "label")));
        Map<String, Object> t = totals(cart);
        // The totals hold just these four figures; Magento's totals also bring base-currency
        // amounts, the items and the total segments.
        return o("payment_methods", methods, "totals", o("subtotal", d(t, "subtotal"), "discount_amount", d(t, "discount"),
                "shipping_amount", d(t, "shipping"), "grand_total", d(t, "grandtotal")));
    }

    static Object saveBillingShipping(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> c = customer(p), cart = cartFor(p, store, false);
        Map<String, Object> a = c == null ? null : find(LM(c.get("addresses")), "address_id", s(p, "address_id"));
        if (cart == null || a == null) return l(o("success", "false", "message", cart == null ? "Your cart is empty." : "Please choose one of your addresses."));
        cart.put("address", a);
        return l(o("success", "true", "message", "The address was saved for this order."));
    }

    static Object shippingPayment(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> c = customer(p), cart = cartFor(p, store, false);
        if (cart == null || LM(cart.get("items")).isEmpty()) return l(o("success", "false", "message", "Your cart is empty."));
        Map<String, Object> methods = new LinkedHashMap<>();
        for (Map<String, Object> m : LM(cfg.get("payments"))) methods.put(s(m, "code"), o("label", s(m, "label"), "value", s(m, "code")));
        List<Map<String, Object>> cards = c == null ? new ArrayList<>() : LM(c.get("cards"));
        if (!cards.isEmpty()) methods.put("chcybersource_cc_vault", o("label", "Saved cards", "value", "chcybersource_cc_vault"));
        if (c != null && d(c, "wallet") > 0) methods.put("free", o("label", "My Balance", "value", "free"));
        return l(o("success", "true", "saved_cards", o("methods", cards.isEmpty() ? null : cards), "payments", o("methods", methods)));
    }

    static Object deliveryDates() {
        List<Object> options = new ArrayList<>();
        for (int i = 1; i <= (int) d(cfg, "delivery_days"); i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            options.add(o("value", day.toString(), "label", day.format(DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.ENGLISH))));
        }
        return l(o("success", true, "options", options));
    }

    static Object timeSlots(Map<String, Object> p) {
        if (find(LM(cfg.get("regions")), "id", s(p, "region_id")) == null) return l(o("success", false, "message", "We don't deliver to this region."));
        List<Object> options = new ArrayList<>();
        for (Map<String, Object> slot : LM(cfg.get("slots"))) options.add(o("label", s(slot, "label"), "value", s(slot, "id")));
        return l(o("success", true, "options", options));
    }

    static Object walletAmount(Map<String, Object> p) { Map<String, Object> c = customer(p); return c == null ? 0.0 : d(c, "wallet"); }

    static Object walletHistory(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        if (c == null) return o("success", "false", "message", "Customer not found.");
        List<Object> rows = new ArrayList<>();
        List<Map<String, Object>> history = LM(c.get("wallet_history"));
        for (int i = history.size() - 1; i >= 0; i--) {
            Map<String, Object> row = new LinkedHashMap<>(history.get(i));
            row.put("customer_id", s(c, "id"));
            row.put("customer_name", s(c, "firstname") + " " + s(c, "lastname"));
            rows.add(row);
        }
        List<Object> page = s(p, "type").equals("new") ? new ArrayList<>(rows.subList(0, Math.min(3, rows.size()))) : page(rows, p, 20);
        return o("success", String.valueOf(!page.isEmpty()), "data", page);
    }

    static void walletEntry(Map<String, Object> c, double amount, String action) {
        c.put("wallet", d(c, "wallet") + (action.equals("credit") ? amount : -amount));
        LM(c.get("wallet_history")).add(o("history_id", String.valueOf(nextId++), "amount", money(amount), "action", action,
                "transaction_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
    }

    static Object storedCards(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        List<Map<String, Object>> cards = c == null ? new ArrayList<>() : LM(c.get("cards"));
        return l(o("success", String.valueOf(!cards.isEmpty()), "data", cards));
    }

    static Object deleteStoredCard(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        boolean removed = c != null && LM(c.get("cards")).removeIf(card -> s(card, "public_hash").equals(s(p, "public_hash")));
        return l(o("success", String.valueOf(removed), "message", removed ? "The card was deleted." : "Card not found."));
    }

    /** Keeps the chosen shipping and payment on the cart after checking them against the cart and the customer. */
    static Object saveShippingPayment(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> c = customer(p), cart = cartFor(p, store, false);
        if (cart == null || LM(cart.get("items")).isEmpty()) return l(o("success", "false", "message", "Your cart is empty."));
        for (Map<String, Object> item : LM(cart.get("items"))) {
            Map<String, Object> pr = product(s(item, "product_id"));
            if (d(item, "qty") > d(pr, "stock")) return l(o("success", "false", "message", s(pr, "name") + " is out of stock."));
        }
        String pay = s(p, "payment_method");
        boolean walletOnly = pay.equals("free") && c != null;
        if (find(LM(cfg.get("payments")), "code", pay) == null && !pay.equals("chcybersource_cc_vault") && !walletOnly && !pay.equals("apppayment"))
            return l(o("success", "false", "message", "Please choose a payment method."));
        boolean noShipping = noShipping(cart);
        String ship = s(p, "shipping_method");
        if (!noShipping && LM(cfg.get("shipping")).stream().noneMatch(m -> (s(m, "carrier_code") + "_" + s(m, "method_code")).equals(ship)))
            return l(o("success", "false", "message", "Please choose a shipping method."));
        double balance = s(p, "my_balance").equals("true") ? num(s(p, "my_balance_amount")) : 0;
        if (balance > 0 && (c == null || balance > d(c, "wallet") + 0.001)) return l(o("success", "false", "message", "Your balance is not enough."));
        cart.put("shipping_method", noShipping ? "" : ship);
        cart.put("payment_method", pay);
        cart.put("my_balance_amount", balance);
        Map<String, Object> t = totals(cart);
        return l(o("success", "true", "message", "Shipping and payment were saved.", "grandtotal", money(d(t, "grandtotal") - balance)));
    }

    /** Turns the cart into an order: checks stock, takes it, takes the balance used and empties the cart. */
    static Object saveOrder(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> c = customer(p), cart = cartFor(p, store, false);
        if (cart == null || LM(cart.get("items")).isEmpty()) return l(o("success", "false", "message", "Your cart is empty."));
        if (s(cart, "payment_method").isEmpty()) return l(o("success", "false", "message", "Please choose shipping and payment first."));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> item : LM(cart.get("items"))) {
            Map<String, Object> pr = product(s(item, "product_id"));
            if (d(item, "qty") > d(pr, "stock")) return l(o("success", "false", "message", s(pr, "name") + " is out of stock."));
            items.add(o("product_id", s(pr, "id"), "qty", (long) d(item, "qty"), "price", linePrice(item)));
            if (item.containsKey("options")) M(items.get(items.size() - 1)).put("options", item.get("options"));
        }
        Map<String, Object> t = totals(cart);
        for (Map<String, Object> item : LM(cart.get("items"))) {
            Map<String, Object> pr = product(s(item, "product_id"));
            pr.put("stock", d(pr, "stock") - d(item, "qty"));
            pr.put("sold", d(pr, "sold") + d(item, "qty"));
        }
        double balance = d(cart, "my_balance_amount");
        if (balance > 0 && c != null) walletEntry(c, balance, "debit");
        String pay = s(cart, "payment_method");
        Map<String, Object> payment = find(LM(cfg.get("payments")), "code", pay);
        long id = nextId++;
        Map<String, Object> order = o("id", String.valueOf(id), "increment_id", String.format("%09d", id), "customer_id", c == null ? "" : s(c, "id"),
                "date", LocalDate.now().toString(), "time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm")),
                "status", List.of("chcybersource", "chcybersource_cc_vault", "qpay_payweb").contains(pay) ? "pending_payment" : "pending",
                "address", cart.get("address"), "shipping_code", s(cart, "shipping_method"), "shipping_title", shippingTitle(s(cart, "shipping_method")),
                "shipping", d(t, "shipping"), "payment_code", pay, "payment_title", payment == null ? pay : s(payment, "label"),
                "discount", d(t, "discount"), "wallet_used", balance, "bravetia_used", num(s(p, "bravetia_amount")),
                "delivery_date", s(p, "date"), "delivery_time", s(p, "time"), "comment", s(p, "comment"), "items", items);
        orders.add(order);
        if (s(order, "status").equals("pending")) settle(order);
        carts.remove(s(cart, "id"));
        return l(o("success", "true", "id", s(order, "id"), "order_id", s(order, "increment_id"), "message", "Your order was placed."));
    }

    /** A paid (or cash) order is confirmed; e-wallet top-ups in it go to the customer's balance. */
    static void settle(Map<String, Object> order) {
        if (s(order, "status").equals("pending_payment")) order.put("status", "processing");
        Map<String, Object> c = find(customers, "id", s(order, "customer_id"));
        for (Map<String, Object> item : LM(order.get("items")))
            if (c != null && s(product(s(item, "product_id")), "type").equals("virtual")) walletEntry(c, d(item, "price") * d(item, "qty"), "credit");
    }

    static String shippingTitle(String code) {
        for (Map<String, Object> m : LM(cfg.get("shipping"))) if ((s(m, "carrier_code") + "_" + s(m, "method_code")).equals(code)) return s(m, "title");
        return "";
    }

    static Map<String, Object> findOrder(String id) {
        for (Map<String, Object> o : orders) if (s(o, "id").equals(id) || s(o, "increment_id").equals(id)) return o;
        return null;
    }

    static Object storedCardPayment(Map<String, Object> p) {
        Map<String, Object> order = findOrder(s(p, "order_id")), c = order == null ? null : find(customers, "id", s(order, "customer_id"));
        if (c == null || find(LM(c.get("cards")), "public_hash", s(p, "public_hash")) == null)
            return l(o("success", "false", "message", "The card could not be charged."));
        settle(order);
        order.put("payment_title", "Card " + s(find(LM(c.get("cards")), "public_hash", s(p, "public_hash")), "card_number"));
        return l(o("success", "true", "message", "Payment accepted."));
    }

    /** Leaving the payment unfinished cancels an order still waiting for it. */
    static Object additionalInfo(Map<String, Object> p) {
        Map<String, Object> order = findOrder(s(p, "order_id"));
        if (order == null) return l(o("success", "false", "message", "Order not found."));
        if (s(p, "failure").equals("true") && s(order, "status").equals("pending_payment")) cancelOrder(order);
        return l(o("success", "true", "message", "Order updated."));
    }

    static Object cancelOrder(Map<String, Object> order) {
        if (order == null || !(s(order, "status").equals("pending") || s(order, "status").equals("pending_payment"))) return false;
        order.put("status", "canceled");
        for (Map<String, Object> item : LM(order.get("items"))) {
            Map<String, Object> pr = product(s(item, "product_id"));
            if (pr != null) pr.put("stock", d(pr, "stock") + d(item, "qty"));
        }
        Map<String, Object> c = find(customers, "id", s(order, "customer_id"));
        if (c != null && d(order, "wallet_used") > 0) walletEntry(c, d(order, "wallet_used"), "credit");
        return true;
    }

    /** Buy now's web checkout (mobiconnectcheckout/onepage/index/customer_id/{id}/check/true): the link to the checkout page of the customer's cart. */
    static Object onepage(String[] part, Map<String, Object> store) {
        int at = Arrays.asList(part).indexOf("customer_id");
        Map<String, Object> c = at < 0 || at + 1 >= part.length ? null : find(customers, "id", part[at + 1]), cart = c == null ? null : activeCart(c);
        if (c == null) return o("success", "false", "message", "Please sign in first.");
        if (cart == null || LM(cart.get("items")).isEmpty()) return o("success", "false", "message", "Your cart is empty.");
        return o("success", "true", "message", base + "shop/app/checkout?cart_id=" + s(cart, "id"));
    }

    /** The checkout page (app/checkout?cart_id=): the cart's lines and totals. */
    static Object checkoutPage(Map<String, Object> p) {
        Map<String, Object> cart = carts.get(s(p, "cart_id"));
        if (cart == null || LM(cart.get("items")).isEmpty()) return new Reply(404, new Page("<html><body><p>Your cart is empty.</p></body></html>", null));
        StringBuilder rows = new StringBuilder();
        for (Map<String, Object> item : LM(cart.get("items")))
            rows.append("<tr><td>").append(esc(s(product(s(item, "product_id")), "name"))).append("</td><td>").append((long) d(item, "qty"))
                    .append("</td><td>QAR ").append(money(linePrice(item) * d(item, "qty"))).append("</td></tr>");
        Map<String, Object> t = totals(cart);
        return new Page("<html><head><title>Checkout</title></head><body><h3>Checkout</h3><table>" + rows + "</table><p>Subtotal: QAR "
                + money(d(t, "subtotal")) + "</p><p>Grand total: QAR " + money(d(t, "grandtotal")) + "</p></body></html>", null);
    }

    /**
     * Card payment pages (app/payment/creditredirect|debitredirect): a pay button, with the gateway's test card, that settles
     * the order and, when the app asked with save_card=1, keeps the card on the customer.
     */
    static Object payment(String page, Map<String, Object> p) {
        Map<String, Object> order = findOrder(s(p, "order_id")), card = M(cfg.get("test_card"));
        String kind = page.startsWith("debit") ? "debit" : "credit";
        if (page.endsWith("redirect")) {
            if (order == null) return new Page("<html><body><p>Order not found.</p></body></html>", null);
            return new Page("<html><body><h3>Pay QAR " + esc(s(p, "amount")) + " for order " + esc(s(order, "increment_id")) + "</h3>"
                    + "<p>Card " + esc(s(card, "number")) + ", expires " + esc(s(card, "expiry")) + "</p>"
                    + "<p><a href=\"pay?kind=" + kind + "&order_id=" + esc(s(order, "increment_id")) + "&save_card=" + esc(s(p, "save_card"))
                    + "&card=" + esc(s(card, "number")) + "&expiry=" + esc(s(card, "expiry")) + "\">Pay now</a></p>"
                    + "<p><a href=\"" + kind + "response?order_id=" + esc(s(order, "increment_id")) + "&success=false&message=Payment+cancelled\">Cancel</a></p>"
                    + "</body></html>", null);
        }
        if (page.equals("pay")) {
            boolean ok = order != null && s(order, "status").equals("pending_payment");
            if (ok) settle(order);
            if (ok && s(p, "save_card").equals("1")) saveCard(find(customers, "id", s(order, "customer_id")), s(p, "card"), s(p, "expiry"));
            return new Page("", base + "shop/app/payment/" + s(p, "kind") + "response?order_id=" + enc(s(p, "order_id")) + "&success=" + ok
                    + "&message=" + enc(ok ? "Payment accepted." : "This order can't be paid."));
        }
        if (page.endsWith("response")) return new Page("<html><body><p>" + esc(s(p, "message")) + "</p></body></html>", null);
        return null;
    }

    /** Keeps a paid card (masked, with a new public_hash) on the customer, once. */
    static void saveCard(Map<String, Object> c, String number, String expiry) {
        String last = number.substring(Math.max(0, number.length() - 4));
        if (c == null || LM(c.get("cards")).stream().anyMatch(x -> s(x, "last_digit").equals(last) && s(x, "expiry_date").equals(expiry))) return;
        LM(c.get("cards")).add(o("public_hash", "card" + nextId++, "card_number", "XXXX-XXXX-XXXX-" + last, "last_digit", last,
                "card_type", number.startsWith("4") ? "vi" : number.startsWith("5") ? "mc" : "ae", "expiry_date", expiry));
    }

    // ---------------------------------------------------------------- orders

    static final Map<String, String> STATUS = Map.of("pending", "Pending", "pending_payment", "Pending Payment", "processing", "Processing",
            "delivering", "Out for delivery", "complete", "Complete", "canceled", "Canceled");

    static double orderSubtotal(Map<String, Object> order) {
        double sum = 0;
        for (Map<String, Object> item : LM(order.get("items"))) sum += d(item, "price") * d(item, "qty");
        return sum;
    }

    static double orderTotal(Map<String, Object> order) { return orderSubtotal(order) - d(order, "discount") + d(order, "shipping"); }

    static Object orderList(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        if (c == null) return l(o("header", "false"));
        List<Object> rows = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, Object> order = orders.get(i);
            boolean active = !s(order, "status").equals("complete") && !s(order, "status").equals("canceled");
            if (!s(order, "customer_id").equals(s(c, "id")) || active != !s(p, "type").equals("past")) continue;
            if (!s(p, "order_id").isEmpty() && findOrder(s(p, "order_id")) != order) continue;
            Map<String, Object> a = M(order.get("address"));
            rows.add(o("order_id", s(order, "id"), "number", s(order, "increment_id"), "date", s(order, "date"), "time", s(order, "time"),
                    "ship_to", a == null ? "" : s(a, "firstname") + " " + s(a, "lastname"), "total_amount", money(orderTotal(order)),
                    "order_status", STATUS.getOrDefault(s(order, "status"), s(order, "status"))));
        }
        List<Object> page = page(rows, p, 10);
        return l(o("data", page.isEmpty() ? o("status", "no_order") : o("status", "success", "orderdata", page)));
    }

    static Object orderView(Map<String, Object> p) {
        Map<String, Object> c = customer(p), order = findOrder(s(p, "order_id"));
        if (c == null || order == null || !s(order, "customer_id").equals(s(c, "id"))) return l(o("data", o("status", "false", "orderview", l())));
        Map<String, Object> a = M(order.get("address"));
        if (a == null) a = new LinkedHashMap<>();
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> item : LM(order.get("items"))) {
            Map<String, Object> pr = product(s(item, "product_id"));
            items.add(o("product_id", s(item, "product_id"), "product_name", pr == null ? "" : s(pr, "name"), "product_price", money(d(item, "price")),
                    "product_image", pr == null ? "" : img(firstImage(pr)), "product_qty", String.valueOf((long) d(item, "qty")),
                    "rowsubtotal", money(d(item, "price") * d(item, "qty")), "product_type", pr == null ? "simple" : s(pr, "type").isEmpty() ? "simple" : s(pr, "type"),
                    "option", orderedOptions(pr, M(item.get("options")))));
        }
        return l(o("data", o("status", "success", "orderview", l(o("orderdate", s(order, "date") + " " + s(order, "time"),
                "orderlabel", STATUS.getOrDefault(s(order, "status"), s(order, "status")), "increment_id", s(order, "increment_id"),
                "ship_to", s(a, "firstname") + " " + s(a, "lastname"), "street", "Street " + s(a, "street_no") + ", building " + s(a, "building_no"),
                "city", s(a, "region"), "state", "Zone " + s(a, "zone_no"), "country", "Qatar", "pincode", s(a, "zone_no"),
                "shipping_method", s(order, "shipping_title"), "method_code", s(order, "payment_code"), "method_title", s(order, "payment_title"),
                "subtotal", money(orderSubtotal(order)), "shipping", money(d(order, "shipping")), "discount", money(d(order, "discount")),
                "grandtotal", money(orderTotal(order)), "used_wallet_amt", money(d(order, "wallet_used")),
                "used_bravetia_amt", money(d(order, "bravetia_used")), "ordered_items", items)))));
    }

    /** An ordered item's chosen options as the order details read them: a title and value each, or a downloadable's link titles. */
    static List<Object> orderedOptions(Map<String, Object> pr, Map<String, Object> options) {
        List<Object> rows = new ArrayList<>();
        if (pr == null || options == null) return rows;
        for (Map<String, Object> a : LM(pr.get("attributes")))
            rows.add(o("option_title", s(a, "label"), "option_value", s(M(a.get("options")), s(options, s(a, "code")))));
        for (Map<String, Object> option : LM(pr.get("bundle_options")))
            for (String picked : M(options.getOrDefault(s(option, "id"), new LinkedHashMap<>())).keySet())
                rows.add(o("option_title", s(option, "title"), "option_value", s(product(s(find(LM(option.get("selections")), "selection_id", picked), "product_id")), "name")));
        for (Map<String, Object> k : LM(pr.get("links")))
            if (L(options.get("links")).contains(s(k, "link_id"))) rows.add(o("link_title", s(k, "link_title")));
        return rows;
    }

    /** My downloads: the links bought with the downloadable products of the customer's orders, but canceled or unpaid ones. */
    static Object downloads(Map<String, Object> p) {
        Map<String, Object> c = customer(p);
        if (c == null) return l(o("header", "false"));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            if (!s(order, "customer_id").equals(s(c, "id")) || List.of("canceled", "pending_payment").contains(s(order, "status"))) continue;
            for (Map<String, Object> item : LM(order.get("items"))) {
                Map<String, Object> pr = product(s(item, "product_id")), options = M(item.get("options"));
                for (Map<String, Object> k : LM(pr.get("links")))
                    if (options != null && L(options.get("links")).contains(s(k, "link_id")))
                        rows.add(o("product_name", s(pr, "name"), "link_title", s(k, "link_title"), "link_url", img(s(k, "link_url"))));
            }
        }
        return l(o("data", o("downloads", rows)));
    }

    static Object trackOrder(Map<String, Object> p) {
        Map<String, Object> order = findOrder(s(p, "order_id"));
        if (order == null || s(order, "status").equals("canceled")) return l(o("data", o("status", order == null ? "false" : "canceled")));
        List<String> steps = List.of("order_placed", "processing", "delivering", "order_delivered");
        List<String> labels = List.of("Order placed", "Order confirmed", "Out for delivery", "Delivered");
        int reached = Math.max(0, List.of("pending", "processing", "delivering", "complete").indexOf(s(order, "status")));
        Map<String, Object> a = M(order.get("address"));
        List<Object> status = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            Map<String, Object> step = o("status", steps.get(i), "label", labels.get(i), "content", i <= reached ? labels.get(i) : "",
                    "time", i == 0 ? s(order, "time") + ", " + s(order, "date") : "", "active", i <= reached ? 1 : 0);
            if (i == 2 && a != null) { step.put("driver_lat", s(a, "refine_latitude")); step.put("driver_long", s(a, "refine_longitude")); }
            status.add(step);
        }
        return l(o("data", o("status", "success", "orderdata", o("increment_id", s(order, "increment_id"), "order_date", s(order, "date"),
                "order_time", s(order, "time"), "total_amount", money(orderTotal(order)), "delivery_date", s(order, "delivery_date"),
                "delivery_time", s(order, "delivery_time"), "expected_time", s(order, "delivery_time"),
                "driver_lat", a == null ? "" : s(a, "refine_latitude"), "driver_long", a == null ? "" : s(a, "refine_longitude"), "order_status", status))));
    }

    /** Puts a past order's products back into the customer's cart, as far as stock allows. */
    static Object reorder(Map<String, Object> p, Map<String, Object> store) {
        Map<String, Object> c = customer(p), order = findOrder(s(p, "order_id"));
        if (c == null || order == null || !s(order, "customer_id").equals(s(c, "id")))
            return l(o("cart_id", o("success", false, "message", "Order not found.")));
        Map<String, Object> cart = cartFor(p, store, true);
        int added = 0;
        for (Map<String, Object> item : LM(order.get("items"))) {
            Map<String, Object> pr = product(s(item, "product_id"));
            if (pr == null || b(pr, "hidden")) continue;
            long add = Math.min((long) d(pr, "stock") - qtyInCart(cart, s(pr, "id")), (long) d(item, "qty"));
            if (add > 0) { added++; addLine(cart, s(pr, "id"), item.get("options"), d(item, "price"), add); }
        }
        return l(o("cart_id", o("success", added > 0, "cart_id", s(cart, "id"),
                "message", added > 0 ? added + " products were added to your cart." : "None of these products is in stock.")));
    }

    // ---------------------------------------------------------------- loyalty, partner and lucky draw

    // The loyalty back-end at /loyalty/ (FC1, header x-access-token; its api/Secure/ calls take x-access-key, its api/POS/ till
    // calls the header "key") and
    // /redeem/ (FC2, header x-access-key), the partner's API at /partner/ (its base URL handed out by FC2
    // partner/GetPartners) and the lucky-draw API at /luckydraw/ (no auth), seeded from store.json's "loyalty",
    // "partner" and "lucky_draw". The shop links a customer to a loyalty account with customer/fc-login.
    static Map<String, Object> loyalty, partner, luckyDraw;
    static final Set<String> partnerTokens = new HashSet<>();

    static Object loyaltyRoute(String path, Map<String, Object> p, Headers h) {
        String[] part = path.substring(1).split("/", 2);
        String ep = part.length > 1 ? part[1].replaceAll("/+$", "") : "";
        if (part[0].equals("luckydraw")) return luckyDrawApi(ep, p);
        if (part[0].equals("partner")) return partnerApi(ep, p, h);
        boolean key = s(cfg, "x_access_key").equals(h.getFirst("x-access-key")), token = s(cfg, "x_access_token").equals(h.getFirst("x-access-token"));
        if (ep.startsWith("api/POS/")) token = s(cfg, "pos_key").equals(h.getFirst("key"));
        if (part[0].equals("loyalty") && (ep.startsWith("api/Secure/") ? key : token)) return fc1(ep, p);
        if (part[0].equals("redeem") && key) return fc2(ep, p);
        return new Reply(401, o("status", "false", "statusCode", "0", "statusMessage", "Access denied.", "message", "Access denied."));
    }

    static Object fc1(String ep, Map<String, Object> p) {
        switch (ep) {
            case "api/WebStore/WebStoreRedemption/CustomerDetails": return fcCustomerDetails(p);
            case "api/WebStore/WebStoreRedemption/CheckRedeem": return checkRedeem(p);
            case "api/WebStore/WebStoreRedemption/Redemption": return redemption(p);
            case "api/Secure/Registration": return fcRegister(p);
            case "api/POS/PosRedemption/CreatePosRedemption": return createTillRedemption(p);
            case "api/POS/PosRedemption/PosRedeemValidate": return validateTillRedemption(p);
            default: return null;
        }
    }

    static Object fc2(String ep, Map<String, Object> p) {
        switch (ep) {
            case "customer/Details": return fcDetails(p);
            case "customer/GetAccountNumber": return fcAccount(s(p, "customer_id")) == null ? o("status", "false", "message", "Customer not found.")
                    : o("status", "true", "account_number", s(fcAccount(s(p, "customer_id")), "account"));
            case "partner/GetPartners": return getPartners(p);
            case "voucher/GenerateVoucher": return generateVoucher(p);
            case "voucher/List": return pageOf(LM(fcAccount(s(p, "customer_id")) == null ? null : fcAccount(s(p, "customer_id")).get("vouchers")), p);
            case "transaction/List": return pageOf(LM(fcAccount(s(p, "customer_id")) == null ? null : fcAccount(s(p, "customer_id")).get("history")), p);
            case "voucher/GetStatus": return voucherStatus(p);
            case "partner/ConvertFcToPartnerPoint": return convertToPartner(p);
            case "partner/InsertPartnerTxnsDetails": return partnerTxnDetails(p);
            default: return null;
        }
    }

    static Map<String, Object> fcAccount(String id) { return find(LM(loyalty.get("accounts")), "id", id); }
    static long points(Map<String, Object> a) { return (long) d(a, "points"); }
    static Map<String, Object> fcRules() { return M(loyalty.get("rules")); }
    /** Whole QAR the points are worth: redeem_rate QAR for each full lot of redeem_lot points. */
    static long worth(long points) { return points / (long) d(fcRules(), "redeem_lot") * (long) d(fcRules(), "redeem_rate"); }
    static long pointsFor(long amount) { return amount / (long) d(fcRules(), "redeem_rate") * (long) d(fcRules(), "redeem_lot"); }
    static long minAmount() { return worth((long) d(fcRules(), "min_point_to_redeem")); }

    static long redeemed(Map<String, Object> a, String key) {
        long sum = 0;
        for (Map<String, Object> v : LM(a.get("vouchers"))) sum += (long) d(v, key);
        return sum;
    }

    /** Takes the points from the account for a voucher, which it keeps (newest first) with a history row. */
    static Map<String, Object> addVoucher(Map<String, Object> a, long points, long amount, String status, String desc) {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        a.put("points", points(a) - points);
        Map<String, Object> v = o("voucher_code", String.format("FCV%07d", nextId++), "voucher_point", points, "voucher_amt", amount,
                "voucher_dt", now.format(stamp), "used_status", status, "voucher_desc", desc, "exp_dt", now.plusDays((long) d(fcRules(), "voucher_days")).format(stamp));
        LM(a.get("vouchers")).add(0, v);
        history(a, amount, points, desc, "debit", null);
        return v;
    }

    static void history(Map<String, Object> a, double amount, long points, String desc, String drcr, String transfer) {
        LM(a.get("history")).add(0, o("bill_dt", LocalDate.now().toString(), "bill_amt", amount, "bill_point", points, "txn_desc", desc, "drcr", drcr, "transfer_desc", transfer));
    }

    static Object fcCustomerDetails(Map<String, Object> p) {
        Map<String, Object> a = p.containsKey("custId") ? fcAccount(s(p, "custId")) : find(LM(loyalty.get("accounts")), "phone", s(p, "phonenumber"));
        if (a == null) return o("statusCode", "0", "statusMessage", "Customer not found.");
        return o("statusCode", "1", "statusMessage", "Success", "custId", s(a, "id"), "phonenumber", s(a, "phone"), "custname", s(a, "name"),
                "avlpoint", points(a), "avlamount", worth(points(a)), "accountnumber", s(a, "account"),
                "redeempoint", redeemed(a, "voucher_point"), "redeemamount", redeemed(a, "voucher_amt"));
    }

    /** A new member for the number, unless one has it already (p_Flag DUPLICATE). */
    static Object fcRegister(Map<String, Object> p) {
        if (!s(p, "number").matches("\\d{8}")) return o("statusCode", "0", "statusMessage", "Please enter a valid phone number.");
        Map<String, Object> a = find(LM(loyalty.get("accounts")), "phone", s(p, "number"));
        if (a != null) return o("statusCode", "1", "statusMessage", "Success", "usermodel", o("p_Flag", "DUPLICATE", "p_Cust", s(a, "id"),
                "p_Msg", "This number is already a member."));
        String id = String.valueOf(70000 + nextId++);
        LM(loyalty.get("accounts")).add(a = o("id", id, "account", "10000" + id, "name", (s(p, "fname") + " " + s(p, "lname")).trim(), "phone", s(p, "number"),
                "email", s(p, "mail"), "points", 0L, "partner_member_id", null, "expiring_points", 0, "expiring_date", null,
                "history", new ArrayList<>(), "vouchers", new ArrayList<>()));
        return o("statusCode", "1", "statusMessage", "Success", "usermodel", o("p_Flag", "NEW", "p_Cust", id, "p_Msg", "Welcome to the loyalty club."));
    }

    /** How much of the order total the balance can pay, in whole QAR; msgFlag TRUE when it reaches the minimum. */
    static Object checkRedeem(Map<String, Object> p) {
        Map<String, Object> a = fcAccount(s(p, "custId"));
        if (a == null) return o("statusCode", "0", "statusMessage", "Customer not found.");
        long amount = Math.min(worth(points(a)), (long) d(p, "totalAmount"));
        boolean can = amount >= minAmount() && amount > 0;
        Map<String, Object> text = can ? o("First", "Pay QR " + amount + " of this order with your loyalty points?",
                "Second", pointsFor(amount) + " of your " + points(a) + " points will be used.")
                : o("First", "You need points worth QR " + minAmount() + " to pay with them; you have QR " + worth(points(a)) + ".");
        return o("statusCode", "1", "statusMessage", "Success", "redeemAmount", amount, "msgFlag", can ? "TRUE" : "FALSE", "msgText", Json.write(text));
    }

    /** Pays totalAmount QAR from the balance: a used voucher that the order carries as bravetia_data. */
    static Object redemption(Map<String, Object> p) {
        Map<String, Object> a = fcAccount(s(p, "custId"));
        long amount = (long) d(p, "totalAmount");
        if (a == null) return o("statusCode", "0", "statusMessage", "Customer not found.");
        if (amount < minAmount() || amount <= 0 || pointsFor(amount) > points(a))
            return o("statusCode", "0", "statusMessage", "Your loyalty balance can't pay QR " + amount + ".");
        Map<String, Object> v = addVoucher(a, pointsFor(amount), amount, "USED", "Paid at the online shop");
        return o("statusCode", "1", "statusMessage", "Success", "voucher", l(o("voucher_code", s(v, "voucher_code"), "voucher_amt", amount,
                "voucher_point", pointsFor(amount))));
    }

    /** A till redemption of totalPoint points for totalAmount QAR, kept under a new redeemId until the code sent to the member's phone confirms it. */
    static Object createTillRedemption(Map<String, Object> p) {
        Map<String, Object> a = fcAccount(s(p, "custId"));
        long pts = (long) d(p, "totalPoint"), amount = (long) d(p, "totalAmount");
        if (a == null) return o("statusCode", "0", "statusMessage", "Customer not found.");
        if (amount < minAmount() || amount <= 0 || pts != pointsFor(amount) || pts > points(a))
            return o("statusCode", "0", "statusMessage", "Your loyalty balance can't pay QR " + amount + ".");
        Map<String, Object> r = o("custId", s(a, "id"), "cashierCode", s(p, "cashierCode"), "counter", s(p, "counter"), "invoiceNo", s(p, "invoiceNo"),
                "custMasterCmpCode", s(loyalty, "company_code"), "otp", code("till_otp", 6, s(a, "phone")), "redeemId", nextId++, "point", pts,
                "amount", amount, "qty", (long) d(p, "totalQty"));
        LM(loyalty.computeIfAbsent("till_redemptions", k -> new ArrayList<>())).add(r);
        return o("statusCode", "1", "statusMessage", "We sent a code to " + s(a, "phone") + ".", "redeemOut", r);
    }

    /** Takes the points of a till redemption when its code is right, once. */
    static Object validateTillRedemption(Map<String, Object> p) {
        Map<String, Object> r = find(LM(loyalty.get("till_redemptions")), "redeemId", s(p, "redeemId")), a = fcAccount(s(r, "custId"));
        if (a == null || !s(r, "custId").equals(s(p, "custId")) || b(r, "redeemed")) return o("statusCode", "0", "statusMessage", "Redemption not found.");
        if (!s(r, "otp").equals(s(p, "otp"))) return o("statusCode", "0", "statusMessage", "The code is not valid.");
        if ((long) d(r, "point") > points(a)) return o("statusCode", "0", "statusMessage", "Insufficient points.");
        r.put("redeemed", true);
        addVoucher(a, (long) d(r, "point"), (long) d(r, "amount"), "USED", "Redeemed at the till");
        return o("statusCode", "1", "statusMessage", "Success");
    }

    static Map<String, Object> redeemInfo(Map<String, Object> a) {
        Map<String, Object> r = fcRules();
        return o("min_point_to_redeem", (long) d(r, "min_point_to_redeem"), "min_redeem_amt", minAmount(), "redeem_lot", (long) d(r, "redeem_lot"),
                "redeem_rate", (long) d(r, "redeem_rate"), "redeem_id", (long) d(r, "redeem_id"));
    }

    static Object fcDetails(Map<String, Object> p) {
        Map<String, Object> a = fcAccount(s(p, "customer_id"));
        if (a == null) return o("status", "false", "message", "Customer not found.");
        List<Map<String, Object>> vouchers = LM(a.get("vouchers"));
        Map<String, Object> data = o("customer_id", s(a, "id"), "customer_name", s(a, "name"), "acnt_no", s(a, "account"), "mobile_no", s(a, "phone"),
                "available_point", points(a), "avail_point_amt", worth(points(a)), "redeemed", (long) vouchers.size(), "redeemed_amt", redeemed(a, "voucher_amt"),
                "last_update_dt", vouchers.isEmpty() ? null : s(vouchers.get(0), "voucher_dt"), "expiring_date", a.get("expiring_date"),
                "expiring_points", (long) d(a, "expiring_points"), "redeem_total_point", redeemed(a, "voucher_point"),
                "redeem_total_amt", redeemed(a, "voucher_amt"), "total_point", points(a) + redeemed(a, "voucher_point"));
        data.putAll(redeemInfo(a));
        return o("status", "true", "data", data);
    }

    static Object getPartners(Map<String, Object> p) {
        Map<String, Object> a = fcAccount(s(p, "customer_id"));
        if (a == null) return o("status", "false", "message", "Customer not found.");
        List<Object> list = new ArrayList<>();
        if (s(p, "partner_code").isEmpty() || s(p, "partner_code").equalsIgnoreCase(s(partner, "partner_code"))) {
            Map<String, Object> pt = new LinkedHashMap<>(partner);
            pt.remove("members");
            long step = (long) d(partner, "addictive_point"), rate = (long) (d(partner, "cust_point") / d(partner, "partner_point"));
            pt.put("partnr_member_id", a.get("partner_member_id"));
            pt.put("min_loyalty_point", (long) d(partner, "partner_min_point") * rate);
            pt.put("max_loyalty_point", (long) d(partner, "partner_max_point") * rate);
            pt.put("initial_loyalty_point", step * rate);
            pt.put("baseurl", base + "partner");
            list.add(pt);
        }
        Map<String, Object> fc = redeemInfo(a);
        fc.put("customer_id", s(a, "id"));
        fc.put("cust_acnt_no", s(a, "account"));
        return o("status", "true", "partners", list, "bravetia", fc);
    }

    /** Turns total_points (a whole number of lots, at least the minimum, within the balance) into a new voucher. */
    static Object generateVoucher(Map<String, Object> p) {
        Map<String, Object> a = fcAccount(s(p, "customer_id"));
        long pts = (long) d(p, "total_points"), lot = (long) d(fcRules(), "redeem_lot");
        if (a == null) return o("status", "false", "message", "Customer not found.");
        if (pts < d(fcRules(), "min_point_to_redeem") || pts % lot != 0) return o("status", "false", "message", "Choose at least " + (long) d(fcRules(), "min_point_to_redeem") + " points, in steps of " + lot + ".");
        if (pts > points(a)) return o("status", "false", "message", "Insufficient points.");
        if ((long) d(p, "total_amount") != worth(pts)) return o("status", "false", "message", pts + " points are worth QR " + worth(pts) + ".");
        Map<String, Object> v = addVoucher(a, pts, worth(pts), "NEW", "Discount voucher");
        return o("status", "true", "message", "Voucher " + s(v, "voucher_code") + " worth QR " + worth(pts) + " was created.");
    }

    /** One page (page, limit) of a list, newest first, each row numbered. */
    static Object pageOf(List<Map<String, Object>> list, Map<String, Object> p) {
        List<Object> rows = new ArrayList<>();
        int n = 0;
        for (Map<String, Object> row : list) { Map<String, Object> r = new LinkedHashMap<>(row); r.put("row_num", ++n); rows.add(r); }
        List<Object> page = page(rows, p, 20);
        return page.isEmpty() ? o("status", "false", "message", "No records found.", "data", page) : o("status", "true", "data", page);
    }

    static Object voucherStatus(Map<String, Object> p) {
        for (Map<String, Object> a : LM(loyalty.get("accounts")))
            for (Map<String, Object> v : LM(a.get("vouchers"))) {
                if (!s(v, "voucher_code").equals(s(p, "voucher_code"))) continue;
                String status = !s(v, "used_status").equalsIgnoreCase("NEW") ? s(v, "used_status").toUpperCase(Locale.ROOT)
                        : LocalDateTime.parse(s(v, "exp_dt")).isBefore(LocalDateTime.now()) ? "EXPIRED" : "ACTIVE";
                return o("status", status, "amount", (long) d(v, "voucher_amt"));
            }
        return o("status", "NOTFOUND", "amount", 0);
    }

    /** Takes partner_points times the rate from the balance; the partner then issues its points under the transaction id. */
    static Object convertToPartner(Map<String, Object> p) {
        Map<String, Object> a = fcAccount(s(p, "customer_id"));
        long fc = (long) d(p, "fc_points"), np = (long) d(p, "partner_points");
        if (a == null || !s(p, "partner_code").equalsIgnoreCase(s(partner, "partner_code"))) return o("status", "false", "message", "Customer or partner not found.");
        if (np < d(partner, "partner_min_point") || np > d(partner, "partner_max_point") || np % (long) d(partner, "addictive_point") != 0)
            return o("status", "false", "message", "Choose between " + s(partner, "partner_min_point") + " and " + s(partner, "partner_max_point") + " " + s(partner, "partner_name") + " points.");
        if (fc != np * (long) (d(partner, "cust_point") / d(partner, "partner_point"))) return o("status", "false", "message", "The points don't match the conversion rate.");
        if (fc > points(a)) return o("status", "false", "message", "Insufficient points.");
        a.put("points", points(a) - fc);
        a.put("partner_member_id", s(p, "partner_customer_id"));
        String id = "FCT" + nextId++;
        history(a, fc * d(partner, "loyalty_rate"), fc, s(partner, "partner_name") + " points", "debit",
                fc + " points converted to " + np + " " + s(partner, "partner_name") + " points");
        LM(loyalty.computeIfAbsent("conversions", k -> new ArrayList<>())).add(o("transaction_id", id, "customer_id", s(a, "id"),
                "partner_customer_id", s(p, "partner_customer_id"), "fc_points", fc, "partner_points", np));
        return o("status", "true", "message", "Points converted.", "transaction_id", id, "transaction_date", s(p, "transaction_date"),
                "transaction_time", s(p, "transaction_time"), "ffc_points_debited", fc, "partner_points_credited", np);
    }

    static Object partnerTxnDetails(Map<String, Object> p) {
        LM(loyalty.computeIfAbsent("partner_txns", k -> new ArrayList<>())).add(new LinkedHashMap<>(p));
        return o("txn_status", "true", "txn_message", "Transaction saved.");
    }

    /**
     * The partner: oauth/accesstoken (Basic client_id:client_secret), then with its Bearer token nojoompartners/issuenojoompoints
     * and lms/generateqrtoken, lms/verifyqrtoken (a code sent to a member's phone, which proves the membership id).
     */
    static Object partnerApi(String ep, Map<String, Object> p, Headers h) {
        if (ep.equals("oauth/accesstoken")) {
            String basic = "Basic " + Base64.getEncoder().encodeToString((s(partner, "client_id") + ":" + s(partner, "client_secret")).getBytes(StandardCharsets.UTF_8));
            if (!basic.equals(h.getFirst("Authorization")) || !s(p, "grant_type").equals("client_credentials"))
                return new Reply(401, o("status", "rejected", "message", "Invalid client."));
            String token = "gv-" + nextId++;
            partnerTokens.add(token);
            return o("status", "approved", "access_token", token, "token_type", "Bearer", "expires_in", 3600);
        }
        if (!ep.equals("nojoompartners/issuenojoompoints") && !ep.startsWith("lms/")) return null;
        String auth = String.valueOf(h.getFirst("Authorization"));
        if (!auth.startsWith("Bearer ") || !partnerTokens.contains(auth.substring(7))) return new Reply(401, o("message", "Invalid token."));
        if (ep.startsWith("lms/")) return qrToken(ep, p);
        Map<String, Object> q = M(p.get("IssueGarvetoPointsRequest")), m = q == null ? null : find(LM(partner.get("members")), "id", s(q, "MembershipID"));
        long pts = (long) d(q, "TxnAmount");
        boolean ok = m != null && pts > 0;
        if (ok) m.put("points", (long) d(m, "points") + pts);
        return o("IssueGarvetoPointsResponse", o("TransactionId", ok ? "GVT" + nextId++ : "", "SrcTransactionId", s(q, "TransactionID"),
                "MembershipId", s(q, "MembershipID"), "Msisdn", s(m, "msisdn"), "PointsBalance", m == null ? 0 : (long) d(m, "points"),
                "TxnPoints", ok ? pts : 0, "StatusMsg", ok ? "Success" : m == null ? "Member not found." : "Invalid amount.", "StatusCode", ok ? "0" : "1"));
    }

    /** lms/generateqrtoken sends a member a code (StatusCode 0; 116 for no such member); lms/verifyqrtoken checks it, once. */
    static Object qrToken(String ep, Map<String, Object> p) {
        boolean verify = ep.equals("lms/verifyqrtoken");
        if (!verify && !ep.equals("lms/generateqrtoken")) return null;
        Map<String, Object> q = M(p.get(verify ? "VerifyQRTokenRequest" : "GenerateQRTokenRequest")),
                m = q == null ? null : find(LM(partner.get("members")), "id", s(q, "MembershipId"));
        String status = m == null ? "116" : "0", message = m == null ? "Membership ID not found." : "Success";
        if (m != null && !verify) m.put("qr_token", code("otp", 4, s(m, "msisdn")));
        if (m != null && verify && (s(m, "qr_token").isEmpty() || !s(m, "qr_token").equals(s(q, "Token")))) { status = "102"; message = "The code is not valid."; }
        if (m != null && verify && status.equals("0")) m.remove("qr_token");
        return o(verify ? "VerifyQRTokenResponse" : "GenerateQRTokenResponse", o("TransactionId", s(q, "TransactionId"),
                "MembershipId", s(q, "MembershipId"), "StatusMsg", message, "StatusCode", status));
    }

    /** The lucky draw: customer/myProfile/{phone}, customer/register, receipt/getPosBill. */
    static Object luckyDrawApi(String ep, Map<String, Object> p) {
        List<Map<String, Object>> people = LM(luckyDraw.get("customers"));
        if (ep.startsWith("customer/myProfile/")) {
            Map<String, Object> c = find(people, "mobile_no", ep.substring("customer/myProfile/".length()));
            return c == null ? o("status", false, "result", l()) : o("status", true, "result", l(c));
        }
        if (ep.equals("customer/register")) {
            if (!s(p, "qatar_id").matches("\\d{11}") || s(p, "mobile_no").isEmpty() || s(p, "nationality").isEmpty())
                return o("status", false, "message", "Please give your mobile number, nationality and an 11-digit Qatar ID.");
            if (find(people, "mobile_no", s(p, "mobile_no")) != null) return o("status", false, "message", "This mobile number is already registered.");
            Map<String, Object> c = o("CUST_ID", String.valueOf(nextId++), "mobile_no", s(p, "mobile_no"), "firstname", s(p, "firstname"),
                    "lastname", s(p, "lastname"), "nationality", s(p, "nationality"), "qatar_id", s(p, "qatar_id"));
            people.add(c);
            return o("status", true, "message", "You are registered for the lucky draw.", "customerId", s(c, "CUST_ID"));
        }
        if (!ep.equals("receipt/getPosBill")) return null;
        List<Map<String, Object>> entries = LM(luckyDraw.computeIfAbsent("entries", k -> new ArrayList<>()));
        Map<String, Object> bill = find(LM(luckyDraw.get("bills")), "bill_number", s(p, "bill_number"));
        if (find(people, "CUST_ID", s(p, "customer_id")) == null) return o("status", false, "message", "Please register for the lucky draw first.");
        if (bill == null) return o("status", false, "message", "Receipt " + s(p, "bill_number") + " was not found.");
        if (find(entries, "bill_number", s(bill, "bill_number")) != null) return o("status", false, "message", "This receipt is already in the draw.");
        entries.add(o("bill_number", s(bill, "bill_number"), "customer_id", s(p, "customer_id"), "date", LocalDate.now().toString()));
        return o("status", true, "message", "Thank you! Receipt " + s(bill, "bill_number") + " of QR " + money(d(bill, "amount")) + " is in the lucky draw.");
    }

    /** The shop side of a loyalty account: links it to the customer, whose sign-in then reports it under fc_login. */
    static Object fcLogin(Map<String, Object> p) {
        Map<String, Object> c = customer(p), a = fcAccount(s(p, "bravetia_id"));
        if (c == null || a == null) return l(o("success", "false", "message", "Loyalty account not found."));
        for (Map<String, Object> x : customers)
            if (x != c && s(M(x.get("loyalty")), "id").equals(s(a, "id"))) return l(o("success", "false", "message", "This loyalty account belongs to another customer."));
        c.put("loyalty", o("id", s(a, "id"), "name", s(a, "name"), "account", s(a, "account")));
        long used = redeemed(a, "voucher_amt"), left = worth(points(a));
        return l(o("success", "true", "message", "Your loyalty account is linked.", "data", o("total_bravetia_amount", money(used + left),
                "remaining_bravetia_amount", money(left), "used_bravetia_amount", money(used))));
    }

    // ---------------------------------------------------------------- images

    /** A small square PNG whose colour follows the image's name. */
    static byte[] png(String name) {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = 0x808080 | (name.hashCode() & 0x7f7f7f);
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        }
    }

    static String img(String path) { return path.isEmpty() || path.startsWith("http") ? path : base + path; }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    static List<Object> l(Object... v) { return new ArrayList<>(List.of(v)); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> M(Object v) { return v instanceof Map ? (Map<String, Object>) v : null; }

    @SuppressWarnings("unchecked")
    static List<Object> L(Object v) { return v instanceof List ? (List<Object>) v : new ArrayList<>(); }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> LM(Object v) { return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>(); }

    /** A value as text: "" when absent, whole numbers without ".0", maps and lists as JSON. */
    static String s(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v instanceof Map || v instanceof List ? Json.write(v) : String.valueOf(v);
    }

    static double d(Map<String, Object> m, String k) { return num(s(m, k)); }

    static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) { return 0; }
    }

    static boolean b(Map<String, Object> m, String k) { return s(m, k).equals("true") || s(m, k).equals("1"); }
    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, Object> m : list) if (s(m, key).equals(value)) return m;
        return null;
    }

    static String esc(String text) { return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
    static String enc(String text) { return URLEncoder.encode(text, StandardCharsets.UTF_8); }

    /** A small JSON reader (objects keep their key order) and writer. */
    static final class Json {
        final String t;
        int i;

        Json(String t) { this.t = t; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.space();
            if (j.i != text.length()) throw new IllegalArgumentException("JSON: text after the value at " + j.i);
            return v;
        }

        void space() { while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++; }

        boolean eat(char c) {
            space();
            boolean found = i < t.length() && t.charAt(i) == c;
            if (found) i++;
            return found;
        }

        void expect(char c) { if (!eat(c)) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + i); }

        Object value() {
            space();
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do { space(); String k = string(); expect(':'); m.put(k, value()); } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> a = new ArrayList<>();
                if (eat(']')) return a;
                do a.add(value()); while (eat(','));
                expect(']');
                return a;
            }
            if (i < t.length() && t.charAt(i) == '"') return string();
            for (String w : new String[]{"true", "false", "null"})
                if (t.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            // Any run of sign, dot, exponent and digit characters is taken as a number, with no
            // check of its form; "+1", "01", "1." and ".5" all pass (the first two as Long 1, the
            // last two as Double), though standard JSON rejects each of them.
            int start = i;
            while (i < t.length() && "+-.eE0123456789".indexOf(t.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("JSON: value expected at " + i);
            String n = t.substring(start, i);
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; i < t.length(); i++) {
                if ((c = t.charAt(i)) == '"') { i++; return b.toString(); }
                // Raw control characters such as a bare line feed go into the string unchanged;
                // standard JSON requires them to be escaped.
                if (c != '\\') { b.append(c); continue; }
                // An escape letter that standard JSON does not define is not rejected: "\x" gives
                // a plain 'x', because the last branch of the chain below appends the letter
                // itself.
                char e = t.charAt(++i);
                if (e == 'u') { b.append((char) Integer.parseInt(t.substring(i + 1, i + 5), 16)); i += 4; }
                else b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
            }
            throw new IllegalArgumentException("JSON: unterminated string");
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        static void write(StringBuilder b, Object v) {
            if (v == null || v instanceof Number || v instanceof Boolean) { b.append(v); return; }
            if (v instanceof Map || v instanceof Collection) {
                boolean map = v instanceof Map, first = true;
                b.append(map ? '{' : '[');
                for (Object x : map ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    if (map) { write(b, String.valueOf(((Map.Entry<?, ?>) x).getKey())); b.append(':'); x = ((Map.Entry<?, ?>) x).getValue(); }
                    write(b, x);
                }
                b.append(map ? '}' : ']');
                return;
            }
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
