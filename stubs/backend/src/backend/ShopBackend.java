// Stand-in for the shop's backend server (see the class comment and stubs/backend/README.md).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the shop's backend server. It answers the app's HttpInvoker: every POST carries a
 * Common as JSON whose apiName picks the service and whose request is itself a JSON string (a
 * model, or a bare JSON string for the search key). The reply is a Common {status "success",
 * statusCode "1", response: a JSON string}, or {status "fail", statusCode "0"} when the app is
 * meant to see no reply. Business refusals (a wrong password, an invalid coupon, an unserved
 * city) come back as a success carrying the model with its status text, as the app's callers
 * read them.
 * <p>
 * State lives in memory, seeded from one data file, stubs/backend/seed.json (relative to the
 * working directory; the system property "shop.backend.seed" overrides the path). Every
 * {@link #start(int)} reads the seed afresh. Image fields in the seed hold bare names; answers
 * turn them into URLs on this server, which serves one plain placeholder PNG for any /images/
 * path. The Basic auth the app sends is not checked.
 */
public class ShopBackend {

    public static final String SEED_PROPERTY = "shop.backend.seed";
    private static final String DEFAULT_SEED = "stubs/backend/seed.json";
    private static final String[] IMAGE_KEYS = {"image", "icon", "logo", "zoom"};
    private static final String RUPEE = "\u0930\u0942";

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final ExecutorService executor;
    private final byte[] placeholderPng = makePng(64, 64, 0xCF, 0xD8, 0xDC);

    // Catalog
    private JsonArray categories;
    private JsonArray topCategories;
    private JsonArray brands;
    private List<JsonObject> products;
    private JsonArray entities;
    private JsonArray promotions;
    private JsonArray states;
    private JsonArray coupons;
    private JsonArray payments;

    // Per-user data
    private List<JsonObject> users;
    private List<JsonObject> addresses;
    private List<JsonObject> orders;
    private List<JsonObject> reviews;
    private List<JsonObject> testimonials;
    private final Map<String, JsonObject> carts = new HashMap<>();

    private long nextUserId;
    private long nextAddressId;
    private long nextOrderId;
    private long nextLineId;
    private long nextReviewId;
    private long nextTestimonialId;

    private ShopBackend(int port) throws IOException {
        loadSeed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "shop-backend");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /**
     * Binds 127.0.0.1 on the given port (0 picks a free one) and starts answering.
     */
    public static ShopBackend start(int port) {
        try {
            return new ShopBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Standalone run: port from args[0], 8080 by default.
     */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ShopBackend backend = start(port);
        System.out.println("Shop backend stand-in listening on http://127.0.0.1:" + backend.getPort()
                + " (seed " + seedPath() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", placeholderPng);
            } else if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                String reply = answer(body);
                send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 405, "text/plain", "POST a Common as JSON".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Turns one posted Common into the reply Common. The answer of a service is a String (sent
     * as is, like "connected"), a JsonElement (sent as its JSON) or null (a failure).
     */
    private synchronized String answer(String body) {
        JsonObject common;
        try {
            JsonElement parsed = JsonParser.parseString(body);
            common = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            common = new JsonObject();
        }
        String apiName = str(common, "apiName");
        JsonElement request = JsonNull.INSTANCE;
        String requestText = str(common, "request");
        if (requestText != null && requestText.trim().length() > 0) {
            try {
                request = JsonParser.parseString(requestText);
            } catch (RuntimeException e) {
                request = new JsonPrimitive(requestText);
            }
        }
        Object result;
        try {
            result = dispatch(apiName, request, str(common, "userId"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = null;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("apiName", apiName);
        if (result == null) {
            reply.addProperty("status", "fail");
            reply.addProperty("statusCode", "0");
            reply.addProperty("response", "");
        } else {
            reply.addProperty("status", "success");
            reply.addProperty("statusCode", "1");
            if (result instanceof JsonElement) {
                String base = "http://127.0.0.1:" + getPort() + "/images/";
                reply.addProperty("response", gson.toJson(withImageUrls(((JsonElement) result).deepCopy(), base)));
            } else {
                reply.addProperty("response", result.toString());
            }
        }
        return gson.toJson(reply);
    }

    private Object dispatch(String apiName, JsonElement request, String commonUserId) {
        if (apiName == null) {
            return null;
        }
        JsonObject req = request.isJsonObject() ? request.getAsJsonObject() : new JsonObject();
        String userId = str(req, "userId") != null ? str(req, "userId") : commonUserId;
        switch (apiName) {
            case "CheckConnection":
                return "connected";
            case "GetCategory":
                return categories;
            case "GetTopCategory":
                return getTopCategory();
            case "GetPromotion":
                return getPromotion(req);
            case "GetEntity":
                return getEntity();
            case "GetBrand":
                return brands;
            case "GetFilterProductList":
                return getFilterProductList(req);
            case "GetSearchResult":
                return getSearchResult(request.isJsonPrimitive() ? request.getAsString() : str(req, "searchKey"));
            case "GetProductDetail":
                return getProductDetail(req);
            case "GetYouMayAlsoLike":
                return getYouMayAlsoLike(req);
            case "ReviewAndRating":
                return getReviews(req);
            case "Review":
                return review(req, userId);
            case "Login":
                return login(req);
            case "SignUp":
                return signUp(req);
            case "ForgotPassword":
                return forgotPassword(req);
            case "UpdateProfile":
                return updateProfile(req, commonUserId);
            case "ChangePassword":
                return changePassword(req, commonUserId);
            case "GetAddressList":
                return getAddressList(userId);
            case "AddAddress":
                return addAddress(req, userId);
            case "GetStateList":
                return getStateList();
            case "GetCityList":
                return getCityList(req);
            case "ProcessSubOrder":
                return processSubOrder(req, userId);
            case "RedeemCoupon":
                return redeemCoupon(req);
            case "GetDeliveryTime":
                return getDeliveryTime(req);
            case "GetPayment":
                return payments;
            case "PlaceOrder":
                return placeOrder(req, userId);
            case "UpdateOrder":
                return updateOrder(req, commonUserId);
            case "GetOrderList":
                return getOrderList(userId);
            case "GetOrderDetail":
                return findOrder(str(req, "orderId"), userId);
            case "TrackOrder": {
                // A lookup that names a mobile number finds only an order placed with that number.
                JsonObject tracked = findOrder(str(req, "orderId"), userId);
                String phone = str(req, "phone");
                return tracked != null && phone != null && !phone.equals(str(tracked, "phone")) ? null : tracked;
            }
            case "UpdateSuborder":
                return updateSuborder(req, userId);
            case "GetTestimonial":
                return getTestimonials();
            case "AddTestimonial":
                return addTestimonial(req, userId);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- seed

    private static String seedPath() {
        return System.getProperty(SEED_PROPERTY, DEFAULT_SEED);
    }

    private void loadSeed() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath())), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        categories = array(seed, "categories");
        topCategories = array(seed, "topCategories");
        brands = array(seed, "brands");
        products = objects(array(seed, "products"));
        entities = array(seed, "entities");
        promotions = array(seed, "promotions");
        states = array(seed, "states");
        coupons = array(seed, "coupons");
        payments = array(seed, "payments");
        users = objects(array(seed, "users"));
        addresses = objects(array(seed, "addresses"));
        orders = objects(array(seed, "orders"));
        reviews = objects(array(seed, "reviews"));
        testimonials = objects(array(seed, "testimonials"));
        nextUserId = maxId(users, "id", 0) + 1;
        nextAddressId = maxId(addresses, "id", 0) + 1;
        nextOrderId = maxId(orders, "orderId", 100000) + 1;
        nextReviewId = maxId(reviews, "id", 0) + 1;
        nextTestimonialId = maxId(testimonials, "id", 0) + 1;
        long lineId = 5000;
        for (JsonObject order : orders) {
            lineId = Math.max(lineId, maxId(objects(array(order, "subOrders")), "subOrderId", 0));
        }
        nextLineId = lineId + 1;
    }

    private static long maxId(List<JsonObject> list, String key, long floor) {
        long max = floor;
        for (JsonObject o : list) {
            try {
                max = Math.max(max, Long.parseLong(str(o, key)));
            } catch (RuntimeException ignored) {
                // ids that are not numbers do not take part in numbering
            }
        }
        return max;
    }

    // ---------------------------------------------------------------- catalog

    private JsonArray getTopCategory() {
        JsonArray result = new JsonArray();
        for (JsonElement id : topCategories) {
            JsonObject category = findCategory(categories, id.getAsString());
            if (category != null) {
                result.add(category);
            }
        }
        return result;
    }

    /**
     * Without a catId every promotion (the home screen picks its groups by id); with one, the
     * promotions that lead into that category's tree.
     */
    private JsonArray getPromotion(JsonObject req) {
        String catId = str(req, "catId");
        if (catId == null || catId.trim().isEmpty()) {
            return promotions;
        }
        JsonObject category = findCategory(categories, catId);
        Set<String> tree = new HashSet<>();
        if (category != null) {
            collectIds(category, tree);
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : promotions) {
            if (tree.contains(str(e.getAsJsonObject(), "catId"))) {
                result.add(e);
            }
        }
        return result;
    }

    private JsonArray getEntity() {
        JsonArray result = new JsonArray();
        for (JsonElement e : entities) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject entity = new JsonObject();
            entity.addProperty("id", str(seed, "id"));
            entity.addProperty("name", str(seed, "name"));
            entity.addProperty("level", str(seed, "level"));
            JsonArray list = new JsonArray();
            for (JsonElement id : array(seed, "productIds")) {
                JsonObject product = findProduct(id.getAsString());
                if (product != null) {
                    list.add(product);
                }
            }
            entity.add("products", list);
            result.add(entity);
        }
        return result;
    }

    private JsonObject getFilterProductList(JsonObject req) {
        JsonObject filterApply = req.has("filterApply") && req.get("filterApply").isJsonObject()
                ? req.getAsJsonObject("filterApply") : new JsonObject();
        List<JsonObject> matches = filterProducts(filterApply);
        long pageNo = Math.max(1, longOr(req, "pageNo", 1));
        long pageSize = longOr(req, "pageSize", 10);
        if (pageSize <= 0) {
            pageSize = 10;
        }
        JsonArray page = new JsonArray();
        for (long i = (pageNo - 1) * pageSize; i < Math.min(matches.size(), pageNo * pageSize); i++) {
            page.add(matches.get((int) i));
        }
        JsonObject result = new JsonObject();
        result.add("filterApply", filterApply);
        result.addProperty("pageNo", pageNo);
        result.addProperty("pageSize", pageSize);
        result.addProperty("totalProduct", matches.size());
        result.add("products", page);
        result.add("filters", facets(matches));
        return result;
    }

    /**
     * The products matching every FilterApply field that is set. Several categories select the
     * union of their trees, except that a category listed with one of its own sub-categories
     * yields to that sub-category (the list screen sends its own category along with the ones
     * picked in the filter). Sizes and colours match any item detail; a colour matches by code or
     * name. Prices are "min_max" ranges; a discount value is the least percentage wanted.
     */
    private List<JsonObject> filterProducts(JsonObject fa) {
        List<String> selected = values(fa, "category", "categories");
        Set<String> allowedCategories = null;
        if (!selected.isEmpty()) {
            allowedCategories = new HashSet<>();
            for (String id : selected) {
                JsonObject category = findCategory(categories, id);
                if (category == null || hasSelectedDescendant(category, id, selected)) {
                    continue;
                }
                collectIds(category, allowedCategories);
            }
        }
        List<String> brandIds = values(fa, "brand", "brands");
        List<String> searches = values(fa, "searchKey", "searches");
        String entityId = str(fa, "entity");
        Set<String> entityProducts = null;
        if (entityId != null && !entityId.trim().isEmpty()) {
            entityProducts = new HashSet<>();
            for (JsonElement e : entities) {
                if (entityId.equals(str(e.getAsJsonObject(), "id"))) {
                    for (JsonElement id : array(e.getAsJsonObject(), "productIds")) {
                        entityProducts.add(id.getAsString());
                    }
                }
            }
        }
        List<String> sizes = values(fa, null, "sizes");
        List<String> colors = values(fa, null, "colors");
        List<String> prices = values(fa, null, "prices");
        List<String> discounts = values(fa, null, "discounts");

        List<JsonObject> result = new ArrayList<>();
        for (JsonObject product : products) {
            if (allowedCategories != null && !allowedCategories.contains(str(product, "catId"))) {
                continue;
            }
            if (!brandIds.isEmpty() && !brandIds.contains(str(product, "brandId"))) {
                continue;
            }
            if (!searches.isEmpty() && !matchesAnySearch(product, searches)) {
                continue;
            }
            if (entityProducts != null && !entityProducts.contains(str(product, "id"))) {
                continue;
            }
            if (!sizes.isEmpty() && !hasItem(product, sizes, "size", null)) {
                continue;
            }
            if (!colors.isEmpty() && !hasItem(product, colors, "colorCode", "colorName")) {
                continue;
            }
            if (!prices.isEmpty() && !inAnyRange(num(product, "price"), prices)) {
                continue;
            }
            if (!discounts.isEmpty() && num(product, "discount") < leastNumber(discounts)) {
                continue;
            }
            result.add(product);
        }
        return result;
    }

    private boolean hasSelectedDescendant(JsonObject category, String id, List<String> selected) {
        Set<String> tree = new HashSet<>();
        collectIds(category, tree);
        for (String other : selected) {
            if (!other.equals(id) && tree.contains(other)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesAnySearch(JsonObject product, List<String> searches) {
        StringBuilder text = new StringBuilder(str(product, "name"));
        JsonObject brand = findById(brands, str(product, "brandId"));
        if (brand != null) {
            text.append(' ').append(str(brand, "name"));
        }
        for (JsonObject category : categoryPath(str(product, "catId"))) {
            text.append(' ').append(str(category, "name"));
        }
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String search : searches) {
            if (containsAllWords(haystack, search)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAllWords(String haystack, String search) {
        boolean any = false;
        for (String word : search.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            any = true;
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return any;
    }

    private static boolean hasItem(JsonObject product, List<String> wanted, String key, String otherKey) {
        for (JsonObject item : objects(array(product, "itemDetails"))) {
            for (String w : wanted) {
                if (w.equalsIgnoreCase(str(item, key)) || (otherKey != null && w.equalsIgnoreCase(str(item, otherKey)))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean inAnyRange(double price, List<String> ranges) {
        for (String range : ranges) {
            String[] parts = range.split("_");
            if (parts.length == 2) {
                try {
                    if (price >= Double.parseDouble(parts[0].trim()) && price <= Double.parseDouble(parts[1].trim())) {
                        return true;
                    }
                } catch (NumberFormatException ignored) {
                    // a range that is not two numbers matches nothing
                }
            }
        }
        return false;
    }

    private static double leastNumber(List<String> values) {
        double least = Double.MAX_VALUE;
        for (String value : values) {
            try {
                least = Math.min(least, Double.parseDouble(value.replaceAll("[^0-9.]", "")));
            } catch (NumberFormatException ignored) {
                // not a number: no bound
            }
        }
        return least == Double.MAX_VALUE ? 0 : least;
    }

    /**
     * The facets FilterActivity reads, categories first (its parent id comes from the first
     * filter): the category tree of the matching products, their sizes, colours (code as value,
     * name as key), brands, discount steps and the "min_max" price span.
     */
    private JsonArray facets(List<JsonObject> matches) {
        Set<String> usedCategories = new HashSet<>();
        Set<String> usedBrands = new HashSet<>();
        Map<String, String> sizes = new LinkedHashMap<>();
        Map<String, String> colors = new LinkedHashMap<>();
        double min = Double.MAX_VALUE;
        double max = 0;
        double bestDiscount = 0;
        for (JsonObject product : matches) {
            usedCategories.add(str(product, "catId"));
            usedBrands.add(str(product, "brandId"));
            for (JsonObject item : objects(array(product, "itemDetails"))) {
                if (str(item, "size") != null) {
                    sizes.put(str(item, "size"), str(item, "size"));
                }
                if (str(item, "colorCode") != null) {
                    colors.put(str(item, "colorCode"), str(item, "colorName"));
                }
            }
            min = Math.min(min, num(product, "price"));
            max = Math.max(max, num(product, "price"));
            bestDiscount = Math.max(bestDiscount, num(product, "discount"));
        }
        JsonArray filters = new JsonArray();
        filters.add(facet("categories", categoryValues(categories, usedCategories)));

        JsonArray sizeValues = new JsonArray();
        for (String size : sizes.keySet()) {
            sizeValues.add(filterValue(size, size, "Y"));
        }
        filters.add(facet("size", sizeValues));

        JsonArray colorValues = new JsonArray();
        for (Map.Entry<String, String> color : colors.entrySet()) {
            colorValues.add(filterValue(color.getValue(), color.getKey(), "Y"));
        }
        filters.add(facet("color", colorValues));

        JsonArray brandValues = new JsonArray();
        for (JsonElement e : brands) {
            JsonObject brand = e.getAsJsonObject();
            if (usedBrands.contains(str(brand, "id"))) {
                brandValues.add(filterValue(str(brand, "name"), str(brand, "id"), "Y"));
            }
        }
        filters.add(facet("brands", brandValues));

        JsonArray discountValues = new JsonArray();
        for (int step = 10; step <= 50; step += 10) {
            discountValues.add(filterValue(step + "% and above", String.valueOf(step), bestDiscount >= step ? "Y" : "N"));
        }
        filters.add(facet("discount", discountValues));

        JsonArray priceValues = new JsonArray();
        if (!matches.isEmpty()) {
            priceValues.add(filterValue("price", amountText(min) + "_" + amountText(max), "Y"));
        }
        filters.add(facet("price", priceValues));
        return filters;
    }

    private static JsonArray categoryValues(JsonArray level, Set<String> used) {
        JsonArray values = new JsonArray();
        for (JsonElement e : level) {
            JsonObject category = e.getAsJsonObject();
            Set<String> tree = new HashSet<>();
            collectIds(category, tree);
            tree.retainAll(used);
            if (tree.isEmpty()) {
                continue;
            }
            JsonObject value = filterValue(str(category, "name"), str(category, "id"), "Y");
            JsonArray children = array(category, "categories");
            if (children.size() > 0) {
                value.add("subFV", categoryValues(children, used));
            }
            values.add(value);
        }
        return values;
    }

    private static JsonObject facet(String type, JsonArray values) {
        JsonObject filter = new JsonObject();
        filter.addProperty("type", type);
        filter.add("filterValues", values);
        return filter;
    }

    private static JsonObject filterValue(String key, String value, String isActive) {
        JsonObject filterValue = new JsonObject();
        filterValue.addProperty("key", key);
        filterValue.addProperty("value", value);
        filterValue.addProperty("isActive", isActive);
        return filterValue;
    }

    /**
     * Product names holding every word of the query, at most ten.
     */
    private JsonArray getSearchResult(String query) {
        JsonArray result = new JsonArray();
        if (query == null) {
            return result;
        }
        for (JsonObject product : products) {
            if (result.size() < 10 && containsAllWords(str(product, "name").toLowerCase(Locale.ROOT), query)) {
                result.add(str(product, "name"));
            }
        }
        return result;
    }

    /**
     * By product id, or by the item id (pilId) of one of its item details. The product comes back
     * whole; its pilId names the requested item when the product has it.
     */
    private JsonObject getProductDetail(JsonObject req) {
        JsonObject product = findProduct(str(req, "id"));
        String pilId = str(req, "pilId");
        if (product == null && pilId != null) {
            product = findProductByItem(pilId);
        }
        if (product == null) {
            return null;
        }
        product = product.deepCopy();
        if (pilId != null && findItem(product, pilId) != null) {
            product.addProperty("pilId", pilId);
        }
        return product;
    }

    /**
     * Other products of the same sub-category, then of the same parent category, at most six.
     */
    private JsonArray getYouMayAlsoLike(JsonObject req) {
        String id = str(req, "productId") != null ? str(req, "productId") : str(req, "id");
        JsonObject product = findProduct(id);
        JsonArray result = new JsonArray();
        if (product == null) {
            return result;
        }
        List<JsonObject> path = categoryPath(str(product, "catId"));
        List<String> scopes = new ArrayList<>();
        for (int i = path.size() - 1; i >= 0 && i >= path.size() - 2; i--) {
            scopes.add(str(path.get(i), "id"));
        }
        Set<String> added = new HashSet<>();
        added.add(id);
        for (String scope : scopes) {
            Set<String> tree = new HashSet<>();
            collectIds(findCategory(categories, scope), tree);
            for (JsonObject other : products) {
                if (result.size() < 6 && tree.contains(str(other, "catId")) && added.add(str(other, "id"))) {
                    result.add(other);
                }
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- reviews

    private JsonArray getReviews(JsonObject req) {
        String productId = str(req, "productId") != null ? str(req, "productId") : str(req, "id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject review : reviews) {
            if (productId != null && productId.equals(str(review, "productId"))) {
                list.add(review);
            }
        }
        Collections.reverse(list);
        return toArray(list);
    }

    /**
     * ADD stores a new review on a product; EDIT with helpful "Y" or "N" counts a vote and
     * answers the review with that vote's count in helpful.
     */
    private JsonObject review(JsonObject req, String userId) {
        String action = str(req, "action");
        if ("ADD".equals(action)) {
            String productId = str(req, "productId");
            if (productId == null || findProduct(productId) == null || num(req, "rating") <= 0) {
                return null;
            }
            JsonObject review = new JsonObject();
            review.addProperty("id", String.valueOf(nextReviewId++));
            review.addProperty("productId", productId);
            review.addProperty("userId", userId);
            review.addProperty("userName", displayName(findUser(userId)));
            review.addProperty("title", str(req, "title"));
            review.addProperty("review", str(req, "review"));
            review.addProperty("rating", num(req, "rating"));
            review.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            review.addProperty("recommended", str(req, "recommended"));
            review.addProperty("location", str(req, "location"));
            review.addProperty("like", 0);
            review.addProperty("dislike", 0);
            reviews.add(review);
            return review;
        }
        if ("EDIT".equals(action)) {
            JsonObject review = findBy(reviews, "id", str(req, "id"));
            if (review == null) {
                return null;
            }
            String helpful = str(req, "helpful");
            if (!"Y".equals(helpful) && !"N".equals(helpful)) {
                return null;
            }
            String key = "Y".equals(helpful) ? "like" : "dislike";
            long count = longOr(review, key, 0) + 1;
            review.addProperty(key, count);
            JsonObject answer = review.deepCopy();
            answer.addProperty("helpful", String.valueOf(count));
            return answer;
        }
        return null;
    }

    // ---------------------------------------------------------------- users

    private JsonObject login(JsonObject req) {
        JsonObject user = findUserByLogin(str(req, "email"));
        if (user == null && str(req, "mobile") != null) {
            user = findUserByLogin(str(req, "mobile"));
        }
        if (user == null || str(req, "password") == null || !str(req, "password").equals(str(user, "password"))) {
            return status("invalid user login and password");
        }
        return publicUser(user, "login success");
    }

    private JsonObject signUp(JsonObject req) {
        String email = str(req, "email");
        if (email == null || email.trim().isEmpty() || str(req, "password") == null) {
            return status("email and password are required");
        }
        if (findUserByLogin(email) != null || (str(req, "mobile") != null && findUserByLogin(str(req, "mobile")) != null)) {
            return status("user already exist");
        }
        JsonObject user = req.deepCopy();
        user.remove("status");
        user.remove("newPassword");
        user.addProperty("id", String.valueOf(nextUserId++));
        user.addProperty("email", email.trim());
        users.add(user);
        return publicUser(user, "user successfully registered");
    }

    private JsonObject forgotPassword(JsonObject req) {
        JsonObject user = findUserByLogin(str(req, "email"));
        if (user == null) {
            return status("invalid user");
        }
        JsonObject answer = status("email successfully sent");
        answer.addProperty("email", str(user, "email"));
        return answer;
    }

    /**
     * The app sends the date of birth as dd/MM/yyyy and reads it back as yyyy/MM/dd.
     */
    private JsonObject updateProfile(JsonObject req, String commonUserId) {
        JsonObject user = findUser(str(req, "id") != null ? str(req, "id") : commonUserId);
        if (user == null) {
            return status("invalid user");
        }
        String email = str(req, "email");
        if (email != null) {
            JsonObject other = findUserByLogin(email);
            if (other != null && other != user) {
                return status("user already exist");
            }
        }
        String[] keys = {"email", "mobile", "phone", "firstName", "lastName", "gender", "dob", "jobProfile", "relationshipStatus", "photo"};
        for (String key : keys) {
            String value = str(req, key);
            if (value == null) {
                continue;
            }
            if ("dob".equals(key)) {
                value = convertDate(value, "dd/MM/yyyy", "yyyy/MM/dd");
            }
            user.addProperty(key, value);
        }
        return publicUser(user, "user successfully updated");
    }

    private JsonObject changePassword(JsonObject req, String commonUserId) {
        JsonObject user = findUser(str(req, "id") != null ? str(req, "id") : commonUserId);
        if (user == null) {
            user = findUserByLogin(str(req, "email"));
        }
        if (user == null) {
            return status("invalid user");
        }
        if (str(req, "password") == null || !str(req, "password").equals(str(user, "password"))) {
            return status("old password does not match");
        }
        String newPassword = str(req, "newPassword");
        if (newPassword == null || newPassword.trim().isEmpty()) {
            return status("new password is required");
        }
        user.addProperty("password", newPassword);
        return publicUser(user, "password successfully changed");
    }

    private JsonObject publicUser(JsonObject user, String status) {
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        answer.remove("newPassword");
        answer.addProperty("status", status);
        return answer;
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private JsonObject findUser(String id) {
        return id == null ? null : findBy(users, "id", id);
    }

    /** By e-mail (any case) or mobile number. */
    private JsonObject findUserByLogin(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        String value = login.trim();
        for (JsonObject user : users) {
            if (value.equalsIgnoreCase(str(user, "email")) || value.equals(str(user, "mobile"))) {
                return user;
            }
        }
        return null;
    }

    private static String displayName(JsonObject user) {
        if (user == null) {
            return "Guest";
        }
        String name = ((str(user, "firstName") != null ? str(user, "firstName") : "") + " "
                + (str(user, "lastName") != null ? str(user, "lastName") : "")).trim();
        return name.isEmpty() ? "Guest" : name;
    }

    // ---------------------------------------------------------------- addresses

    private JsonObject getAddressList(String userId) {
        if (userId == null) {
            return null;
        }
        JsonArray stored = new JsonArray();
        for (JsonObject address : addresses) {
            if (userId.equals(str(address, "userId"))) {
                stored.add(address);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("userId", userId);
        result.add("storedAddress", stored);
        return result;
    }

    /**
     * action "add" stores a new address, "edit" replaces the user's address with that id,
     * "delete" removes it; each answers the address.
     */
    private JsonObject addAddress(JsonObject req, String userId) {
        if (userId == null) {
            return null;
        }
        String action = str(req, "action");
        JsonObject address = req.deepCopy();
        address.remove("action");
        address.remove("selected");
        address.addProperty("userId", userId);
        if ("add".equalsIgnoreCase(action)) {
            address.addProperty("id", String.valueOf(nextAddressId++));
            addresses.add(address);
            return address;
        }
        JsonObject stored = null;
        for (JsonObject a : addresses) {
            if (userId.equals(str(a, "userId")) && str(a, "id") != null && str(a, "id").equals(str(req, "id"))) {
                stored = a;
            }
        }
        if (stored == null) {
            return null;
        }
        if ("edit".equalsIgnoreCase(action)) {
            addresses.set(addresses.indexOf(stored), address);
            return address;
        }
        if ("delete".equalsIgnoreCase(action)) {
            addresses.remove(stored);
            return stored;
        }
        return null;
    }

    private JsonObject getStateList() {
        JsonArray names = new JsonArray();
        for (JsonElement e : states) {
            names.add(str(e.getAsJsonObject(), "name"));
        }
        JsonObject result = new JsonObject();
        result.add("states", names);
        return result;
    }

    private JsonObject getCityList(JsonObject req) {
        String state = str(req, "state");
        JsonArray names = new JsonArray();
        for (JsonElement e : states) {
            if (state != null && state.trim().equalsIgnoreCase(str(e.getAsJsonObject(), "name"))) {
                for (JsonObject city : objects(array(e.getAsJsonObject(), "cities"))) {
                    names.add(str(city, "name"));
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("state", state);
        result.add("cities", names);
        return result;
    }

    private JsonObject findCity(String name) {
        if (name == null) {
            return null;
        }
        for (JsonElement e : states) {
            for (JsonObject city : objects(array(e.getAsJsonObject(), "cities"))) {
                if (name.trim().equalsIgnoreCase(str(city, "name"))) {
                    return city;
                }
            }
        }
        return null;
    }

    private static boolean served(JsonObject city) {
        return city != null && city.has("served") && city.get("served").getAsBoolean();
    }

    // ---------------------------------------------------------------- cart and wish list

    private JsonObject cart(String userId) {
        JsonObject cart = carts.get(userId);
        if (cart == null) {
            cart = new JsonObject();
            cart.add("subOrders", new JsonArray());
            cart.add("wishList", new JsonArray());
            carts.put(userId, cart);
        }
        return cart;
    }

    /**
     * The user's cart and wish list as an Order. Actions: GET; ADD (a line, merged into a line of
     * the same SKU and seller); UPDATE (quantity of the line subOrderId); MOVE_TO_WISH_LIST;
     * MOVE_TO_CART; DELETE (from the cart or the wish list). A refused action answers an Order
     * holding only its status.
     */
    private JsonObject processSubOrder(JsonObject req, String userId) {
        if (userId == null) {
            return null;
        }
        JsonObject cart = cart(userId);
        JsonArray lines = cart.getAsJsonArray("subOrders");
        JsonArray wishList = cart.getAsJsonArray("wishList");
        String action = str(req, "action");
        String subOrderId = str(req, "subOrderId");
        if (action == null || "GET".equals(action)) {
            return cartOrder(userId);
        }
        switch (action) {
            case "ADD": {
                JsonObject line = completeLine(req, userId);
                if (line == null) {
                    return status("Item not found");
                }
                addToCart(lines, line);
                return cartOrder(userId);
            }
            case "UPDATE": {
                JsonObject line = findLine(lines, subOrderId);
                if (line == null) {
                    return status("Item not found in your cart");
                }
                long quantity = longOr(req, "quantity", 0);
                long max = longOr(line, "maxPurchaseQty", 0);
                if (quantity < 1) {
                    return status("Quantity must be at least 1");
                }
                if (max > 0 && quantity > max) {
                    return status("You can buy at most " + max + " of this item");
                }
                line.addProperty("quantity", quantity);
                return cartOrder(userId);
            }
            case "MOVE_TO_WISH_LIST": {
                JsonObject line = findLine(lines, subOrderId);
                if (line == null) {
                    return status("Item not found in your cart");
                }
                lines.remove(line);
                if (findLineBySku(wishList, str(line, "itemSku"), str(line, "sellerId")) == null) {
                    line.addProperty("quantity", 1);
                    wishList.add(line);
                }
                return cartOrder(userId);
            }
            case "MOVE_TO_CART": {
                JsonObject line = findLine(wishList, subOrderId);
                if (line == null) {
                    return status("Item not found in your wish list");
                }
                wishList.remove(line);
                line.addProperty("quantity", 1);
                addToCart(lines, line);
                return cartOrder(userId);
            }
            case "DELETE": {
                JsonObject line = findLine(lines, subOrderId);
                JsonArray from = lines;
                if (line == null) {
                    line = findLine(wishList, subOrderId);
                    from = wishList;
                }
                if (line == null) {
                    return status("Item not found");
                }
                from.remove(line);
                return cartOrder(userId);
            }
            default:
                return status("Unknown action " + action);
        }
    }

    /**
     * A cart line from the posted SubOrder, with what it leaves out taken from the catalog.
     */
    private JsonObject completeLine(JsonObject req, String userId) {
        JsonObject product = findProduct(str(req, "productId"));
        JsonObject item = null;
        if (product != null) {
            item = findItemBySku(product, str(req, "itemSku"));
            if (item == null) {
                item = findItem(product, str(req, "itemId"));
            }
        }
        if (product == null && (str(req, "itemSku") == null || !req.has("price"))) {
            return null;
        }
        JsonObject line = new JsonObject();
        line.addProperty("subOrderId", String.valueOf(nextLineId++));
        line.addProperty("userId", userId);
        line.addProperty("productId", str(req, "productId"));
        line.addProperty("itemId", pick(req, item, "itemId", "itemId"));
        line.addProperty("itemSku", pick(req, item, "itemSku", "itemSku"));
        line.addProperty("sellerId", pick(req, item, "sellerId", "sellerId"));
        line.addProperty("name", pick(req, product, "name", "name"));
        String image = str(req, "image");
        if (image == null && item != null && array(item, "galleries").size() > 0) {
            image = str(array(item, "galleries").get(0).getAsJsonObject(), "image");
        }
        line.addProperty("image", image != null ? image : pick(req, product, "image", "image"));
        line.addProperty("size", pick(req, item, "size", "size"));
        line.addProperty("color", pick(req, item, "color", "colorName"));
        double price = req.has("price") ? num(req, "price") : num(item != null ? item : product, "price");
        double mrp = req.has("mrp") ? num(req, "mrp") : num(item != null ? item : product, "mrp");
        double discount = req.has("discount") ? num(req, "discount") : num(item != null ? item : product, "discount");
        line.addProperty("price", price);
        line.addProperty("mrp", mrp);
        line.addProperty("discount", discount);
        line.addProperty("savedAmount", Math.max(0, mrp - price));
        line.addProperty("quantity", Math.max(1, longOr(req, "quantity", 1)));
        long max = req.has("maxPurchaseQty") ? longOr(req, "maxPurchaseQty", 0) : longOr(product, "maxPurchaseQty", 0);
        line.addProperty("maxPurchaseQty", max);
        return line;
    }

    private void addToCart(JsonArray lines, JsonObject line) {
        JsonObject same = findLineBySku(lines, str(line, "itemSku"), str(line, "sellerId"));
        if (same == null) {
            lines.add(line);
            return;
        }
        long quantity = longOr(same, "quantity", 1) + longOr(line, "quantity", 1);
        long max = longOr(same, "maxPurchaseQty", 0);
        same.addProperty("quantity", max > 0 ? Math.min(quantity, max) : quantity);
    }

    private static JsonObject findLine(JsonArray lines, String subOrderId) {
        for (JsonObject line : objects(lines)) {
            if (subOrderId != null && subOrderId.equals(str(line, "subOrderId"))) {
                return line;
            }
        }
        return null;
    }

    private static JsonObject findLineBySku(JsonArray lines, String sku, String sellerId) {
        for (JsonObject line : objects(lines)) {
            if (sku != null && sku.equals(str(line, "itemSku"))
                    && (sellerId == null ? str(line, "sellerId") == null : sellerId.equals(str(line, "sellerId")))) {
                return line;
            }
        }
        return null;
    }

    private JsonObject cartOrder(String userId) {
        JsonObject cart = cart(userId);
        JsonObject user = findUser(userId);
        JsonObject order = new JsonObject();
        order.addProperty("userId", userId);
        if (user != null) {
            order.addProperty("email", str(user, "email"));
            order.addProperty("phone", str(user, "mobile"));
        }
        order.addProperty("date", now());
        double orderAmount = 0;
        double net = 0;
        double saved = 0;
        for (JsonObject line : objects(cart.getAsJsonArray("subOrders"))) {
            long quantity = longOr(line, "quantity", 1);
            orderAmount += num(line, "mrp") * quantity;
            net += num(line, "price") * quantity;
            saved += num(line, "savedAmount") * quantity;
        }
        order.addProperty("orderAmount", money(orderAmount));
        order.addProperty("netPayable", money(net));
        order.addProperty("totalPayable", money(net));
        order.addProperty("savedAmount", money(saved));
        order.addProperty("shippingCharges", 0.0);
        order.addProperty("creditPoint", 0.0);
        order.add("subOrders", cart.get("subOrders"));
        order.add("wishList", cart.get("wishList"));
        return order;
    }

    // ---------------------------------------------------------------- coupons, delivery

    private JsonObject redeemCoupon(JsonObject req) {
        String code = str(req, "code");
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("userId", str(req, "userId"));
        answer.addProperty("orderAmount", num(req, "orderAmount"));
        JsonObject coupon = findCoupon(code);
        String refusal = couponRefusal(coupon, num(req, "orderAmount"));
        answer.addProperty("id", coupon != null ? str(coupon, "id") : "");
        if (refusal != null) {
            answer.addProperty("couponAmount", 0.0);
            answer.addProperty("status", refusal);
        } else {
            answer.addProperty("code", str(coupon, "code"));
            answer.addProperty("couponAmount", couponAmount(coupon, num(req, "orderAmount")));
            answer.addProperty("status", "Valid Coupon");
        }
        return answer;
    }

    private JsonObject findCoupon(String code) {
        if (code == null) {
            return null;
        }
        for (JsonObject coupon : objects(coupons)) {
            if (code.trim().equalsIgnoreCase(str(coupon, "code"))) {
                return coupon;
            }
        }
        return null;
    }

    private static String couponRefusal(JsonObject coupon, double orderAmount) {
        if (coupon == null) {
            return "Invalid coupon code";
        }
        if (!coupon.has("active") || !coupon.get("active").getAsBoolean()) {
            return "This coupon has expired";
        }
        if (orderAmount < num(coupon, "minOrderAmount")) {
            return "This coupon needs an order of at least " + RUPEE + " " + amountText(num(coupon, "minOrderAmount"));
        }
        return null;
    }

    private static double couponAmount(JsonObject coupon, double orderAmount) {
        double amount;
        if ("percent".equals(str(coupon, "type"))) {
            amount = orderAmount * num(coupon, "value") / 100.0;
            if (coupon.has("maxAmount")) {
                amount = Math.min(amount, num(coupon, "maxAmount"));
            }
        } else {
            amount = num(coupon, "value");
        }
        return money(Math.min(amount, orderAmount));
    }

    /**
     * Refuses a city the data does not serve; otherwise answers isDeliver "Y" with the city's
     * shipping cost (or the products' charge for a faster mode) and the delivery time in status.
     */
    private JsonObject getDeliveryTime(JsonObject req) {
        String cityName = str(req, "city");
        String mode = str(req, "deliveryMode") != null ? str(req, "deliveryMode") : "Normal";
        JsonObject answer = new JsonObject();
        answer.addProperty("deliveryMode", mode);
        answer.addProperty("city", cityName);
        JsonObject city = findCity(cityName);
        if (!served(city)) {
            answer.addProperty("isDeliver", "N");
            answer.addProperty("status", "Sorry, we do not deliver to " + cityName + " yet");
            return answer;
        }
        double cost = num(city, "cost");
        if (!"Normal".equals(mode)) {
            cost = modeCharges(objects(array(req, "subOrders")), mode, cost);
        }
        answer.addProperty("isDeliver", "Y");
        answer.addProperty("cost", amountText(cost));
        answer.addProperty("status", "Delivery in " + str(city, "days"));
        return answer;
    }

    /** The highest charge the lines' products ask for the mode, or the fallback. */
    private double modeCharges(List<JsonObject> lines, String mode, double fallback) {
        double charges = -1;
        for (JsonObject line : lines) {
            JsonObject product = findProduct(str(line, "productId"));
            if (product == null) {
                continue;
            }
            for (JsonObject deliveryMode : objects(array(product, "deliveryModes"))) {
                if (mode.equals(str(deliveryMode, "mode"))) {
                    charges = Math.max(charges, num(deliveryMode, "charges"));
                }
            }
        }
        return charges >= 0 ? charges : fallback;
    }

    // ---------------------------------------------------------------- orders

    /**
     * Makes an order of the posted lines (or, when it posts none, the user's server cart):
     * amounts are summed here, shipping comes from the city (or the faster mode's charge), a
     * posted coupon is checked again. Cash on delivery empties the cart at once; an online
     * payment leaves it until UpdateOrder reports the payment made.
     */
    private JsonObject placeOrder(JsonObject req, String userId) {
        if (userId == null) {
            return status("Please sign in to place your order");
        }
        List<JsonObject> posted = objects(array(req, "subOrders"));
        if (posted.isEmpty()) {
            posted = objects(cart(userId).getAsJsonArray("subOrders"));
        }
        if (posted.isEmpty()) {
            return status("Your cart is empty");
        }
        JsonObject shipping = req.has("shippingAddress") && req.get("shippingAddress").isJsonObject()
                ? req.getAsJsonObject("shippingAddress") : null;
        if (shipping == null) {
            return status("Please select a shipping address");
        }
        JsonObject city = findCity(str(shipping, "city"));
        if (!served(city)) {
            return status("Sorry, we do not deliver to " + str(shipping, "city") + " yet");
        }
        String paymentId = str(req, "paymentId");
        String paymentMode = str(req, "paymentMode");
        JsonObject payment = findBy(objects(payments), "paymentId", paymentId);
        if (paymentId != null && !paymentId.isEmpty() && payment == null) {
            return status("This payment option is not available");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", String.valueOf(nextOrderId++));
        order.addProperty("userId", userId);
        JsonObject user = findUser(userId);
        order.addProperty("email", user != null ? str(user, "email") : str(req, "email"));
        order.addProperty("phone", str(shipping, "mobile") != null ? str(shipping, "mobile") : str(req, "phone"));
        order.addProperty("date", now());
        order.addProperty("paymentMode", payment != null ? str(payment, "paymentName") : paymentMode);
        order.addProperty("paymentId", paymentId);
        order.addProperty("source", str(req, "source"));

        JsonArray subOrders = new JsonArray();
        double orderAmount = 0;
        double itemsTotal = 0;
        for (JsonObject posted1 : posted) {
            JsonObject line = posted1.deepCopy();
            line.remove("action");
            line.addProperty("subOrderId", String.valueOf(nextLineId++));
            line.addProperty("userId", userId);
            long quantity = Math.max(1, longOr(line, "quantity", 1));
            line.addProperty("quantity", quantity);
            line.addProperty("savedAmount", Math.max(0, num(line, "mrp") - num(line, "price")));
            line.addProperty("status", "Y");
            orderAmount += num(line, "mrp") * quantity;
            itemsTotal += num(line, "price") * quantity;
            subOrders.add(line);
        }
        String sdMode = str(req, "sdDeliveryMode") != null ? str(req, "sdDeliveryMode") : "Normal";
        double shippingCharges = 0;
        double sdCharges = 0;
        if ("Normal".equals(sdMode)) {
            shippingCharges = num(city, "cost");
        } else {
            sdCharges = modeCharges(posted, sdMode, num(city, "cost"));
        }
        double couponAmount = 0;
        if (req.has("coupon") && req.get("coupon").isJsonObject()) {
            JsonObject coupon = findCoupon(str(req.getAsJsonObject("coupon"), "code"));
            if (couponRefusal(coupon, itemsTotal) == null) {
                couponAmount = couponAmount(coupon, itemsTotal);
                JsonObject applied = new JsonObject();
                applied.addProperty("id", str(coupon, "id"));
                applied.addProperty("code", str(coupon, "code"));
                applied.addProperty("couponAmount", couponAmount);
                order.add("coupon", applied);
            }
        }
        order.addProperty("orderAmount", money(orderAmount));
        order.addProperty("totalPayable", money(itemsTotal));
        order.addProperty("savedAmount", money(orderAmount - itemsTotal));
        order.addProperty("shippingCharges", money(shippingCharges));
        order.addProperty("sdDeliveryMode", sdMode);
        order.addProperty("sdDeliveryCharges", money(sdCharges));
        order.addProperty("creditPoint", 0.0);
        order.addProperty("walletAmount", 0.0);
        order.addProperty("netPayable", money(itemsTotal + shippingCharges + sdCharges - couponAmount));
        boolean online = payment != null ? !"Cash On Delivery".equals(str(payment, "paymentName")) : true;
        order.addProperty("orderState", online ? "Payment Pending" : "Order Placed");
        order.add("billingAddress", req.has("billingAddress") && req.get("billingAddress").isJsonObject()
                ? req.get("billingAddress") : shipping);
        order.add("shippingAddress", shipping);
        order.add("subOrders", subOrders);
        orders.add(order);
        if (!online) {
            cart(userId).add("subOrders", new JsonArray());
        }
        return order;
    }

    /**
     * The outcome of an online payment (OnlineOrder {orderId, orderStatus, refId, message}):
     * "payment_success" confirms the order and empties the cart; anything else marks it failed.
     */
    private JsonObject updateOrder(JsonObject req, String commonUserId) {
        JsonObject order = findBy(orders, "orderId", str(req, "orderId"));
        if (order == null || (commonUserId != null && !commonUserId.equals(str(order, "userId")))) {
            return null;
        }
        String orderStatus = "payment_success".equals(str(req, "orderStatus")) ? "payment_success" : "payment_fail";
        order.addProperty("orderStatus", orderStatus);
        if ("payment_success".equals(orderStatus)) {
            order.addProperty("orderState", "Order Placed");
            cart(str(order, "userId")).add("subOrders", new JsonArray());
        } else {
            order.addProperty("orderState", "Payment Failed");
            for (JsonObject line : objects(array(order, "subOrders"))) {
                line.addProperty("status", "N");
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("orderId", str(order, "orderId"));
        answer.addProperty("orderStatus", orderStatus);
        answer.addProperty("refId", str(req, "refId"));
        answer.addProperty("message", "payment_success".equals(orderStatus) ? "Payment received" : "Payment failed");
        return answer;
    }

    private JsonArray getOrderList(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : orders) {
            if (userId != null && userId.equals(str(order, "userId"))) {
                list.add(order);
            }
        }
        Collections.reverse(list);
        return toArray(list);
    }

    /** GetOrderDetail and TrackOrder: the order, if it is the user's (or no user is named). */
    private JsonObject findOrder(String orderId, String userId) {
        JsonObject order = findBy(orders, "orderId", orderId != null ? orderId.trim() : null);
        if (order == null || (userId != null && !userId.equals(str(order, "userId")))) {
            return null;
        }
        return order;
    }

    /**
     * Cancels ("cancel_order") or asks a refund for ("refund_order") one sub-order whose status
     * is still "Y"; the kind may come in status, action or orderStatus. Answers the whole order.
     */
    private JsonObject updateSuborder(JsonObject req, String userId) {
        String kind = str(req, "action");
        String subOrderId = str(req, "subOrderId");
        if (!("cancel_order".equals(kind) || "refund_order".equals(kind)) || subOrderId == null) {
            return null;
        }
        for (JsonObject order : orders) {
            if (userId != null && !userId.equals(str(order, "userId"))) {
                continue;
            }
            JsonObject line = findLine(array(order, "subOrders"), subOrderId);
            if (line == null) {
                continue;
            }
            if (!"Y".equals(str(line, "status"))) {
                return null;
            }
            line.addProperty("status", "cancel_order".equals(kind) ? "Cancelled" : "Refund Requested");
            boolean allCancelled = true;
            for (JsonObject other : objects(array(order, "subOrders"))) {
                allCancelled &= "Cancelled".equals(str(other, "status"));
            }
            if (allCancelled) {
                order.addProperty("orderState", "Cancelled");
            } else if ("refund_order".equals(kind)) {
                order.addProperty("orderState", "Refund Requested");
            }
            return order;
        }
        return null;
    }

    // ---------------------------------------------------------------- testimonials

    private JsonArray getTestimonials() {
        List<JsonObject> list = new ArrayList<>(testimonials);
        Collections.reverse(list);
        return toArray(list);
    }

    private JsonObject addTestimonial(JsonObject req, String userId) {
        String feedback = str(req, "feedback");
        if (feedback == null || feedback.trim().isEmpty()) {
            return null;
        }
        JsonObject testimonial = new JsonObject();
        testimonial.addProperty("id", String.valueOf(nextTestimonialId++));
        testimonial.addProperty("userId", userId);
        String name = str(req, "userName");
        testimonial.addProperty("userName", name != null && !name.trim().isEmpty() ? name.trim() : displayName(findUser(userId)));
        testimonial.addProperty("feedback", feedback.trim());
        testimonials.add(testimonial);
        return testimonial;
    }

    // ---------------------------------------------------------------- lookups

    private JsonObject findProduct(String id) {
        return id == null ? null : findBy(products, "id", id);
    }

    private JsonObject findProductByItem(String itemId) {
        for (JsonObject product : products) {
            if (findItem(product, itemId) != null) {
                return product;
            }
        }
        return null;
    }

    private static JsonObject findItem(JsonObject product, String itemId) {
        return itemId == null ? null : findBy(objects(array(product, "itemDetails")), "itemId", itemId);
    }

    private static JsonObject findItemBySku(JsonObject product, String sku) {
        return sku == null ? null : findBy(objects(array(product, "itemDetails")), "itemSku", sku);
    }

    private static JsonObject findCategory(JsonArray level, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : level) {
            JsonObject category = e.getAsJsonObject();
            if (id.equals(str(category, "id"))) {
                return category;
            }
            JsonObject found = findCategory(array(category, "categories"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** From the top category down to the one with this id; empty if there is none. */
    private List<JsonObject> categoryPath(String id) {
        List<JsonObject> path = new ArrayList<>();
        pathTo(categories, id, path);
        return path;
    }

    private static boolean pathTo(JsonArray level, String id, List<JsonObject> path) {
        for (JsonElement e : level) {
            JsonObject category = e.getAsJsonObject();
            path.add(category);
            if ((id != null && id.equals(str(category, "id"))) || pathTo(array(category, "categories"), id, path)) {
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    private static void collectIds(JsonObject category, Set<String> ids) {
        if (category == null) {
            return;
        }
        ids.add(str(category, "id"));
        for (JsonElement e : array(category, "categories")) {
            collectIds(e.getAsJsonObject(), ids);
        }
    }

    private static JsonObject findById(JsonArray list, String id) {
        return findBy(objects(list), "id", id);
    }

    private static JsonObject findBy(List<JsonObject> list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : list) {
            if (value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        try {
            String value = str(o, key);
            return value == null || value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long longOr(JsonObject o, String key, long fallback) {
        String value = str(o, key);
        if (value == null) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String pick(JsonObject first, JsonObject second, String firstKey, String secondKey) {
        String value = str(first, firstKey);
        return value != null ? value : str(second, secondKey);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    /** The single value and the list of a FilterApply pair, blanks left out. */
    private static List<String> values(JsonObject fa, String singleKey, String listKey) {
        List<String> result = new ArrayList<>();
        if (singleKey != null && str(fa, singleKey) != null && !str(fa, singleKey).trim().isEmpty()) {
            result.add(str(fa, singleKey).trim());
        }
        for (JsonElement e : array(fa, listKey)) {
            if (e.isJsonPrimitive() && !e.getAsString().trim().isEmpty() && !result.contains(e.getAsString().trim())) {
                result.add(e.getAsString().trim());
            }
        }
        return result;
    }

    /** Bare image names become URLs on this server; full URLs stay as they are. */
    private static JsonElement withImageUrls(JsonElement e, String base) {
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                withImageUrls(child, base);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && isImageKey(entry.getKey())) {
                    String name = value.getAsString();
                    if (!name.isEmpty() && !name.startsWith("http://") && !name.startsWith("https://")) {
                        entry.setValue(new JsonPrimitive(base + name));
                    }
                } else {
                    withImageUrls(value, base);
                }
            }
        }
        return e;
    }

    private static boolean isImageKey(String key) {
        for (String imageKey : IMAGE_KEYS) {
            if (imageKey.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static double money(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /** 1250.0 as "1250", 99.5 as "99.5". */
    private static String amountText(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(money(amount));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static String convertDate(String value, String from, String to) {
        SimpleDateFormat in = new SimpleDateFormat(from, Locale.US);
        in.setLenient(false);
        try {
            return new SimpleDateFormat(to, Locale.US).format(in.parse(value.trim()));
        } catch (ParseException e) {
            return value;
        }
    }

    // ---------------------------------------------------------------- placeholder image

    /** A solid-colour RGB PNG. */
    private static byte[] makePng(int width, int height, int red, int green, int blue) {
        byte[] raw = new byte[height * (1 + width * 3)];
        int p = 0;
        for (int y = 0; y < height; y++) {
            raw[p++] = 0;
            for (int x = 0; x < width; x++) {
                raw[p++] = (byte) red;
                raw[p++] = (byte) green;
                raw[p++] = (byte) blue;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8;  // bit depth
        header[9] = 2;  // colour type RGB
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        putInt(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes, 0, 4);
    }

    private static void putInt(byte[] b, int offset, int value) {
        b[offset] = (byte) (value >>> 24);
        b[offset + 1] = (byte) (value >>> 16);
        b[offset + 2] = (byte) (value >>> 8);
        b[offset + 3] = (byte) value;
    }
}
