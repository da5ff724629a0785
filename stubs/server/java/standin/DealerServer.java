/*
 * STAND-IN SERVER, NOT THE REAL ONE.
 *
 * A small stand-in for the app dealer's PHP server, for the tests and for local runs. The app posts
 * form fields to api/*.php and reads JSON back; this class answers those paths (whatever the host),
 * keeps its state in memory, reads its catalogue (bike makes and series, offers, gallery pictures,
 * tips, used bikes for sale, app version, coin settings) from stubs/server/catalogue.json and serves
 * the placeholder pictures of stubs/server/images/ itself. Picture and tip URLs in replies are built
 * from the request's Host header, so they point back at this server. Every reply is computed from
 * the request and the state earlier requests left. The SMS gateway is stood in for too: a code
 * "sent by SMS" is printed on stdout ("SMS to <phone>: <code>") and kept for lastSms(phone).
 *
 * Run alone (from the project root; default port 8099):
 *             java -cp <gson.jar> stubs/server/java/standin/DealerServer.java [port]
 *         or  java -cp <gson.jar>:<compiled classes> standin.DealerServer [port]
 * In tests:   DealerServer s = DealerServer.start(0); ... s.port() ... s.lastSms(phone) ... s.stop();
 * The data directory is the first stubs/server found from the working directory upwards.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DealerServer {

    // ---- dates: the app itself writes dates as dd-MM-yyyy (Book_Bike_Service); nothing parses ours
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
    private static final Pattern IMAGE_PATH = Pattern.compile("(?:.*/)?images/([A-Za-z0-9_-]+\\.png)");
    private static final Pattern TIP_PATH = Pattern.compile("(?:.*/)?tips/(\\d+)");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Path dataDir;
    private final Map<String, Function<Req, JsonObject>> endpoints = new LinkedHashMap<>();

    // ---- catalogue (read once from catalogue.json)
    private String appVersion, avatar, rupeesPerCoin;
    private int dailyCoins, referralNewUser, referralReferrer, maxPerBooking;
    private final List<Make> makes = new ArrayList<>();
    private final List<JsonObject> offers = new ArrayList<>();
    private final List<String> gallery = new ArrayList<>();
    private final List<JsonObject> tips = new ArrayList<>();
    private final List<SaleBike> saleBikes = new ArrayList<>();

    // ---- state left by requests
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Pending> pendingByPhone = new LinkedHashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();   // phone -> current reset code
    private final Map<String, String> smsLog = new HashMap<>();       // phone -> last code sent
    private final List<Booking> bookings = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Set<String> buyRequests = new HashSet<>();          // "bikeId/userId"
    private int nextUserId = 1, nextBookingId = 1;

    record Make(int id, String name, List<Series> series) {}
    record Series(int id, String name) {}
    record SaleBike(String id, JsonObject data, boolean sold, List<String> images) {}
    record Bike(String make, String series, String number) {
        String key() { return number.replaceAll("\\s", "").toUpperCase(Locale.ROOT); }
    }
    record Pending(String name, String phone, String email, String password, String referral, String code) {}
    record Booking(int userId, JsonObject row) {}

    static final class User {
        int id, coins;
        String name, phone, email, password, address = "", city = "", referralCode;
        String downloadCoin = "0", downloadDate = "", referredBy = "";
        LocalDate lastDaily;
        Bike lastBike;
        final List<Bike> bikes = new ArrayList<>();
        final List<JsonObject> daily = new ArrayList<>(), referrals = new ArrayList<>(),
                spent = new ArrayList<>(), messages = new ArrayList<>();
    }

    /** One request: its form fields (query and body merged) and the base URL it was sent to. */
    static final class Req {
        final Map<String, String> params;
        final String base;
        Req(Map<String, String> params, String base) { this.params = params; this.base = base; }
        String p(String name) { String v = params.get(name); return v == null ? "" : v.trim(); }
    }

    // =====================================================================================
    // life cycle

    public static DealerServer start(int port) { return start(port, findDataDir()); }

    public static DealerServer start(int port, Path dataDir) {
        try {
            return new DealerServer(port, dataDir);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code the SMS gateway stand-in "sent" to that phone, or null. */
    public synchronized String lastSms(String phone) { return smsLog.get(phone == null ? null : phone.trim()); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        DealerServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in dealer server listening on http://127.0.0.1:" + server.port()
                + "/ (data: " + server.dataDir.toAbsolutePath() + "); Ctrl-C stops it.");
        new CountDownLatch(1).await();
    }

    private DealerServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        loadCatalogue(dataDir.resolve("catalogue.json"));
        // accounts
        endpoints.put("api/register.php", this::register);
        endpoints.put("api/verify.php", this::verify);
        endpoints.put("api/login.php", this::login);
        endpoints.put("api/checkno.php", this::checkNumber);
        endpoints.put("api/verfiy2.php", this::verifyResetCode);
        endpoints.put("api/resetpassword.php", this::resetPassword);
        // catalogue
        endpoints.put("api/get_bikelist.php", this::bikeList);
        endpoints.put("api/get_bikeseries.php", this::bikeSeries);
        endpoints.put("api/show_offers.php", this::showOffers);
        endpoints.put("api/gallery.php", this::gallery);
        endpoints.put("api/get_tips.php", this::tips);
        // bookings and bikes
        endpoints.put("api/bike_ad.php", this::addBike);
        endpoints.put("api/book_bike.php", this::bookBike);
        endpoints.put("api/booking_history.php", this::bookingHistory);
        endpoints.put("api/message_history.php", this::messageHistory);
        // feedback
        endpoints.put("api/add_feedback.php", this::addFeedback);
        endpoints.put("api/get_feedback.php", this::getFeedback);
        // used bikes
        endpoints.put("api/get_salebike.php", this::saleBikes);
        endpoints.put("api/all_salebikesimg.php", this::allSaleBikeImages);
        endpoints.put("api/get_single_bike_view.php", this::singleBikeImages);
        endpoints.put("api/add_purchage_bike.php", this::buyRequest);
        // coins
        endpoints.put("api/profile.php", this::coinProfile);
        endpoints.put("api/coinupdate.php", this::dailyReward);
        endpoints.put("api/daily_coins.php", this::dailyCoins);
        endpoints.put("api/earn_coin.php", this::earnedCoins);
        endpoints.put("api/use_coins.php", this::usedCoins);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-dealer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    private static Path findDataDir() {
        for (Path d = Path.of("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path candidate = d.resolve("stubs").resolve("server");
            if (Files.isRegularFile(candidate.resolve("catalogue.json"))) return candidate;
        }
        throw new IllegalStateException("stubs/server/catalogue.json not found from "
                + Path.of("").toAbsolutePath());
    }

    private void loadCatalogue(Path file) throws IOException {
        JsonObject c;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            c = gson.fromJson(in, JsonObject.class);
        }
        appVersion = c.get("app_version").getAsString();
        avatar = c.get("avatar").getAsString();
        JsonObject coins = c.getAsJsonObject("coins");
        dailyCoins = coins.get("daily").getAsInt();
        referralNewUser = coins.get("referral_new_user").getAsInt();
        referralReferrer = coins.get("referral_referrer").getAsInt();
        maxPerBooking = coins.get("max_per_booking").getAsInt();
        rupeesPerCoin = coins.get("rupees_per_coin").getAsString();
        int seriesId = 1;
        for (JsonElement e : c.getAsJsonArray("makes")) {
            JsonObject m = e.getAsJsonObject();
            List<Series> series = new ArrayList<>();
            for (JsonElement s : m.getAsJsonArray("series")) series.add(new Series(seriesId++, s.getAsString()));
            makes.add(new Make(makes.size() + 1, m.get("name").getAsString(), series));
        }
        for (JsonElement e : c.getAsJsonArray("offers")) offers.add(e.getAsJsonObject());
        for (JsonElement e : c.getAsJsonArray("gallery")) gallery.add(e.getAsString());
        for (JsonElement e : c.getAsJsonArray("tips")) tips.add(e.getAsJsonObject());
        for (JsonElement e : c.getAsJsonArray("sale_bikes")) {
            JsonObject b = e.getAsJsonObject();
            List<String> images = new ArrayList<>();
            for (JsonElement i : b.getAsJsonArray("images")) images.add(i.getAsString());
            saleBikes.add(new SaleBike(String.valueOf(saleBikes.size() + 1), b, b.get("sold").getAsBoolean(), images));
        }
    }

    // =====================================================================================
    // HTTP: route by path alone, whatever the host

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Req req = new Req(params(ex), base(ex));
            Matcher image = IMAGE_PATH.matcher(path);
            Matcher tip = TIP_PATH.matcher(path);
            if (image.matches()) {
                Path file = dataDir.resolve("images").resolve(image.group(1));
                if (Files.isRegularFile(file)) send(ex, 200, "image/png", Files.readAllBytes(file));
                else send(ex, 404, "text/plain; charset=utf-8", "no such picture".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (tip.matches()) {
                int i = Integer.parseInt(tip.group(1)) - 1;
                JsonObject t;
                synchronized (this) { t = i >= 0 && i < tips.size() ? tips.get(i) : null; }
                if (t == null) { send(ex, 404, "text/plain; charset=utf-8", "no such tip".getBytes(StandardCharsets.UTF_8)); return; }
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(str(t, "title"))
                        + "</title></head><body><h1>" + esc(str(t, "title")) + "</h1><p>" + esc(str(t, "text")) + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            int api = path.lastIndexOf("api/");
            Function<Req, JsonObject> endpoint = endpoints.get(api >= 0 ? path.substring(api) : path);
            JsonObject out;
            int status = 200;
            if (endpoint == null) {
                status = 404;
                out = fail("No such endpoint: /" + path);
            } else {
                synchronized (this) { out = endpoint.apply(req); }
            }
            send(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Query parameters and a form-encoded body, merged (the body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
        return "http://" + host;
    }

    // =====================================================================================
    // accounts

    private JsonObject register(Req r) {
        String phone = r.p("phone"), password = r.p("password"), name = r.p("name");
        if (phone.isEmpty() || password.isEmpty() || name.isEmpty()) return fail("Please enter required fields.");
        if (phone.replaceAll("\\D", "").length() < 10) return fail("Mobile no must be 10 digits.");
        if (userByPhone(phone) != null) return fail("This mobile number is already registered. Please log in.");
        String code = newCode();
        pendingByPhone.put(phone, new Pending(name, phone, r.p("email"), password, r.p("refferal_code"), code));
        sms(phone, code);
        return ok("Verification code sent to " + phone + ".");
    }

    private JsonObject verify(Req r) {
        String otp = r.p("otp");
        Pending p = null;
        for (Pending candidate : pendingByPhone.values()) if (!otp.isEmpty() && candidate.code().equals(otp)) p = candidate;
        if (p == null) return fail("Invalid verification code.");
        pendingByPhone.remove(p.phone());
        if (userByPhone(p.phone()) != null) return fail("This mobile number is already registered. Please log in.");

        User u = new User();
        u.id = nextUserId++;
        u.name = p.name();
        u.phone = p.phone();
        u.email = p.email();
        u.password = p.password();
        u.referralCode = newReferralCode();
        users.put(u.id, u);

        String welcome = "Welcome " + u.name + "! Your referral code is " + u.referralCode + ".";
        User referrer = p.referral().isEmpty() ? null : userByReferral(p.referral());
        if (referrer != null) {
            u.coins += referralNewUser;
            u.downloadCoin = String.valueOf(referralNewUser);
            u.downloadDate = today();
            u.referredBy = referrer.name;
            referrer.coins += referralReferrer;
            referrer.referrals.add(obj("from", "Referral Bonus", "refname", u.name, "date", today(),
                    "share_coin", String.valueOf(referralReferrer)));
            welcome += " You got " + referralNewUser + " coins for joining with " + referrer.name + "'s referral code.";
        }
        message(u, welcome);
        JsonObject out = ok("Registration successful.");
        out.add("user_detail", userDetail(u, r));
        out.add("bikes", lastBike(u));
        return out;
    }

    private JsonObject login(Req r) {
        User u = userByPhone(r.p("phone"));
        if (u == null || !u.password.equals(r.p("password"))) return fail("Invalid mobile number or password.");
        JsonObject out = ok("Welcome " + u.name);
        out.add("user_detail", userDetail(u, r));
        out.add("bikes", lastBike(u));
        return out;
    }

    private JsonObject checkNumber(Req r) {
        String phone = r.p("phone");
        if (userByPhone(phone) == null) return fail("This mobile number is not registered.");
        String code = newCode();
        resetCodes.put(phone, code);
        sms(phone, code);
        return ok("Verification code sent to " + phone + ".");
    }

    private JsonObject verifyResetCode(Req r) {
        String code = resetCodes.get(r.p("phone"));
        if (code == null || !code.equals(r.p("otp"))) return fail("Invalid verification code.");
        return ok("Code verified.");
    }

    private JsonObject resetPassword(Req r) {
        String phone = r.p("phone"), code = resetCodes.get(phone);
        User u = userByPhone(phone);
        if (u == null || code == null || !code.equals(r.p("otp"))) return fail("Invalid verification code.");
        if (r.p("password").isEmpty()) return fail("Password is required.");
        u.password = r.p("password");
        resetCodes.remove(phone);
        return ok("Password changed successfully.");
    }

    // =====================================================================================
    // catalogue

    private JsonObject bikeList(Req r) {
        JsonArray list = new JsonArray();
        for (Make m : makes) list.add(obj("id", m.id(), "bike_name", m.name()));
        JsonArray mine = new JsonArray();
        User u = userById(r.p("userid"));
        if (u != null) for (Bike b : u.bikes) mine.add(obj("bike_cat", b.make(), "bike_model", b.series(), "bike_no", b.number()));
        JsonObject out = ok(null);
        out.add("bikes", list);
        out.add("userbikes", mine);
        return out;
    }

    private JsonObject bikeSeries(Req r) {
        Make make = makeByName(r.p("name"));
        if (make == null) return fail("No models found for " + r.p("name") + ".");
        JsonArray list = new JsonArray();
        for (Series s : make.series()) list.add(obj("id", s.id(), "bike_series", s.name()));
        JsonObject out = ok(null);
        out.add("bikes", list);
        return out;
    }

    private JsonObject showOffers(Req r) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < offers.size(); i++) {
            JsonObject o = offers.get(i);
            list.add(obj("id", String.valueOf(i + 1), "dat", str(o, "date"), "heading", str(o, "heading"),
                    "description", str(o, "description"), "bikeimgs", image(r, str(o, "image"))));
        }
        JsonObject out = ok(null);
        out.addProperty("app_version", appVersion);
        out.add("offers", list);
        return out;
    }

    private JsonObject gallery(Req r) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < gallery.size(); i++) list.add(obj("id", String.valueOf(i + 1), "bikeimgs", image(r, gallery.get(i))));
        JsonObject out = ok(null);
        out.add("gallery", list);
        return out;
    }

    private JsonObject tips(Req r) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < tips.size(); i++) list.add(obj("tips_title", str(tips.get(i), "title"), "tips_link", r.base + "/tips/" + (i + 1)));
        JsonObject out = ok(null);
        out.add("gettips", list);
        return out;
    }

    // =====================================================================================
    // bookings and bikes

    private JsonObject addBike(Req r) {
        User u = userById(r.p("userid"));
        if (u == null) return fail("Unknown user, please log in again.");
        if (r.p("bike").isEmpty() || r.p("bikemodel").isEmpty() || r.p("bikeno").isEmpty()) return fail("All fields are required.");
        Bike bike = new Bike(r.p("bike"), r.p("bikemodel"), r.p("bikeno"));
        for (Bike b : u.bikes) if (b.key().equals(bike.key())) return fail("Bike " + bike.number() + " is already in your bikes.");
        u.bikes.add(bike);
        u.lastBike = bike;
        JsonObject out = ok("Bike " + bike.number() + " added.");
        addBikeFields(out, bike);
        return out;
    }

    private JsonObject bookBike(Req r) {
        User u = user(r);
        if (u == null) return fail("Unknown user, please log in again.");
        String make = r.p("bike"), series = r.p("bikemodel"), number = r.p("bikeno"), day = r.p("dat"), time = r.p("tim");
        if (make.isEmpty() || series.isEmpty() || number.isEmpty() || day.isEmpty()) return fail("All fields are required.");
        try {
            LocalDate.parse(day, DAY);
        } catch (DateTimeParseException e) {
            return fail("Pick-up date must be dd-MM-yyyy.");
        }
        int id = nextBookingId++;
        JsonObject row = obj("bikeCategory", make, "bikeSub", series, "bikeNo", number, "km", r.p("km"),
                "pickDate", (day + " " + time).trim(), "workDetail", r.p("detail"), "serviceType", r.p("servicetype"),
                "booking_id", String.valueOf(id), "status", "0", "currentDate", today());
        bookings.add(new Booking(u.id, row));

        // coins: no more than asked, the balance, or the most one booking may use
        int spend = Math.max(0, Math.min(parseInt(r.p("used")), Math.min(u.coins, maxPerBooking)));
        if (spend > 0) {
            u.coins -= spend;
            u.spent.add(obj("description", "Service booking #" + id + " (" + make + " " + series + ")",
                    "usedate", today(), "coin", String.valueOf(spend)));
        }

        Bike bike = new Bike(make, series, number);
        int known = -1;
        for (int i = 0; i < u.bikes.size(); i++) if (u.bikes.get(i).key().equals(bike.key())) known = i;
        if (known >= 0) u.bikes.set(known, bike); else u.bikes.add(bike);
        u.lastBike = bike;

        message(u, "Booking #" + id + " received: " + make + " " + series + " (" + number + "), pick-up "
                + (day + " " + time).trim() + "." + (spend > 0 ? " " + spend + " coins used." : ""));
        JsonObject out = ok("Your service is booked. Booking Id: " + id);
        addBikeFields(out, bike);
        out.addProperty("booking_id", String.valueOf(id));
        return out;
    }

    private JsonObject bookingHistory(Req r) {
        User u = user(r);
        JsonArray list = new JsonArray();
        for (int i = bookings.size() - 1; i >= 0; i--) {
            if (u != null && bookings.get(i).userId() == u.id) list.add(bookings.get(i).row().deepCopy());
        }
        if (list.size() == 0) return fail("No booking found.");
        JsonObject out = ok(null);
        out.add("booking_detail", list);
        return out;
    }

    private JsonObject messageHistory(Req r) {
        User u = user(r);
        if (u == null || u.messages.isEmpty()) return fail("No messages yet.");
        JsonObject out = ok(null);
        out.add("msg_details", newestFirst(u.messages));
        return out;
    }

    // =====================================================================================
    // feedback

    private JsonObject addFeedback(Req r) {
        if (r.p("description").isEmpty()) return fail("Please write about your experience.");
        double rating;
        try {
            rating = Double.parseDouble(r.p("rating"));
        } catch (NumberFormatException e) {
            return fail("Rating must be a number from 0 to 5.");
        }
        if (rating < 0 || rating > 5) return fail("Rating must be a number from 0 to 5.");
        User u = userById(r.p("userid"));
        String name = !r.p("name").isEmpty() ? r.p("name") : u != null ? u.name : "Guest";
        feedback.add(obj("name", name, "rating", r.p("rating"), "description", r.p("description"), "dat", today()));
        return ok("Thank you for your feedback.");
    }

    private JsonObject getFeedback(Req r) {
        JsonObject out = ok(null);
        out.add("getfeedback", newestFirst(feedback));
        return out;
    }

    // =====================================================================================
    // used bikes

    private JsonObject saleBikes(Req r) {
        if (saleBikes.isEmpty()) return fail("No bikes for sale.");
        JsonArray list = new JsonArray();
        for (SaleBike b : saleBikes) {
            JsonObject d = b.data();
            list.add(obj("id", b.id(), "bikeName", str(d, "name"), "bikePrice", str(d, "price"),
                    "market_price", str(d, "market_price"), "bikeModel", str(d, "model"), "bikeOther", str(d, "other"),
                    "bikeno", str(d, "bikeno"), "status", b.sold() ? "Sale" : "Available",
                    "bikesingleimg", b.images().isEmpty() ? "" : image(r, b.images().get(0)), "bikeseres", str(d, "series")));
        }
        JsonObject out = ok(null);
        out.add("bikes", list);
        return out;
    }

    private JsonObject allSaleBikeImages(Req r) {
        JsonArray list = new JsonArray();
        for (SaleBike b : saleBikes) if (!b.sold()) for (String img : b.images()) list.add(obj("bikeimgs", image(r, img)));
        if (list.size() == 0) return fail("No bikes for sale.");
        JsonObject out = ok(null);
        out.add("gallery", list);
        return out;
    }

    private JsonObject singleBikeImages(Req r) {
        SaleBike b = saleBike(r.p("sbid"));
        if (b == null) return fail("No such bike.");
        JsonArray list = new JsonArray();
        for (String img : b.images()) list.add(obj("bikeimgs", image(r, img)));
        JsonObject out = ok(null);
        out.add("gallery", list);
        return out;
    }

    private JsonObject buyRequest(Req r) {
        SaleBike b = saleBike(r.p("id"));
        if (b == null) return fail("No such bike.");
        User u = user(r);
        if (u == null) return fail("Unknown user, please log in again.");
        if (b.sold()) return fail("This bike is already sold.");
        if (!buyRequests.add(b.id() + "/" + u.id)) return fail("You have already requested this bike.");
        String phone = r.p("phone").isEmpty() ? u.phone : r.p("phone");
        message(u, "Your request to buy the " + str(b.data(), "name") + " " + str(b.data(), "series") + " ("
                + str(b.data(), "bikeno") + ") was sent. The dealer will call you on " + phone + ".");
        return ok("Your request has been sent.");
    }

    // =====================================================================================
    // coins

    private JsonObject coinProfile(Req r) {
        User u = userById(r.p("user_id"));
        if (u == null) return fail("Unknown user, please log in again.");
        JsonArray list = new JsonArray();
        list.add(obj("coins", String.valueOf(u.coins), "max_coin", String.valueOf(maxPerBooking), "per_coin", rupeesPerCoin));
        JsonObject out = ok(null);
        out.add("getcoin", list);
        return out;
    }

    private JsonObject dailyReward(Req r) {
        User u = userById(r.p("userid"));
        if (u == null) return fail("Unknown user, please log in again.");
        LocalDate day = LocalDate.now();
        if (day.equals(u.lastDaily)) return fail("Today's reward is already credited.");
        u.lastDaily = day;
        u.coins += dailyCoins;
        u.daily.add(obj("from", "Daily Reward", "date", today(), "share_coin", String.valueOf(dailyCoins)));
        message(u, "Daily reward: " + dailyCoins + " coins credited. Your balance is " + u.coins + " coins.");
        JsonObject out = ok(dailyCoins + " coins credited.");
        out.addProperty("Total_coin", String.valueOf(u.coins));
        return out;
    }

    private JsonObject dailyCoins(Req r) {
        User u = userById(r.p("uid"));
        JsonObject out = u == null ? fail("Unknown user, please log in again.") : ok(null);
        out.add("earncoins", u == null ? new JsonArray() : newestFirst(u.daily));
        if (u != null) out.addProperty("message", u.daily.isEmpty()
                ? "No daily coins yet: open the app each day to collect them."
                : u.daily.size() + " daily rewards collected.");
        return out;
    }

    private JsonObject earnedCoins(Req r) {
        User u = userById(r.p("uid"));
        if (u == null) return fail("Unknown user, please log in again.");
        JsonObject out = ok(null);
        out.addProperty("download_coin", u.downloadCoin);
        out.addProperty("dat", u.downloadDate);
        out.addProperty("refnamea", u.referredBy);
        out.add("earncoins", newestFirst(u.referrals));
        return out;
    }

    private JsonObject usedCoins(Req r) {
        User u = userById(r.p("uid"));
        JsonObject out = u == null ? fail("Unknown user, please log in again.") : ok(null);
        out.add("usecoins", u == null ? new JsonArray() : newestFirst(u.spent));
        return out;
    }

    // =====================================================================================
    // helpers

    private JsonObject userDetail(User u, Req r) {
        return obj("id", String.valueOf(u.id), "name", u.name, "phone", u.phone, "email", u.email,
                "address", u.address, "city", u.city, "photo", image(r, avatar), "referralcode", u.referralCode);
    }

    private static JsonObject lastBike(User u) {
        JsonObject b = new JsonObject();
        addBikeFields(b, u.lastBike);
        return b;
    }

    private static void addBikeFields(JsonObject into, Bike b) {
        into.addProperty("bike_name", b == null ? "" : b.make());
        into.addProperty("bike_series", b == null ? "" : b.series());
        into.addProperty("bikeno", b == null ? "" : b.number());
    }

    private void message(User u, String text) {
        u.messages.add(obj("msg", text, "dat", LocalDateTime.now().format(DAY_TIME)));
    }

    private void sms(String phone, String code) {
        smsLog.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        System.out.flush();
    }

    private String newCode() {
        while (true) {
            String code = String.valueOf(100000 + random.nextInt(900000));
            boolean taken = resetCodes.containsValue(code);
            for (Pending p : pendingByPhone.values()) taken |= p.code().equals(code);
            if (!taken) return code;
        }
    }

    private String newReferralCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(letters.charAt(random.nextInt(letters.length())));
            if (userByReferral(sb.toString()) == null) return sb.toString();
        }
    }

    private String today() { return LocalDate.now().format(DAY); }

    private String image(Req r, String file) { return r.base + "/images/" + file; }

    /** The user of the request: by its userid, else by its phone. */
    private User user(Req r) {
        User u = userById(r.p("userid"));
        return u != null ? u : userByPhone(r.p("phone"));
    }

    private User userById(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone.trim())) return u;
        return null;
    }

    private User userByReferral(String code) {
        for (User u : users.values()) if (u.referralCode.equalsIgnoreCase(code.trim())) return u;
        return null;
    }

    private Make makeByName(String name) {
        for (Make m : makes) if (m.name().equalsIgnoreCase(name.trim())) return m;
        return null;
    }

    private SaleBike saleBike(String id) {
        for (SaleBike b : saleBikes) if (b.id().equals(id.trim())) return b;
        return null;
    }

    private static JsonArray newestFirst(List<JsonObject> entries) {
        JsonArray a = new JsonArray();
        for (int i = entries.size() - 1; i >= 0; i--) a.add(entries.get(i).deepCopy());
        return a;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 0);
        o.addProperty("message", message);
        return o;
    }

    /** obj("k1", v1, "k2", v2, ...): numbers stay numbers, everything else becomes a string. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
