/*
 * Stand-in for the game platform's server (its API and sign-in service), for the tests only. It is
 * not the platform's server and does not rebuild it: it answers the SDK's requests in the shapes
 * the SDK parses, with state kept in memory and computed from the requests, and seed data from
 * stubs/server/catalogue.json. Started by the Maven build before the tests:
 *   java stubserver.StubServer <app-id> <app-key> <keystore.p12> <password> <catalogue.json> <out-dir>
 * It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), routes by path and ignores the host.
 * Success is code 0; failures use the codes the SDK maps. Requests with a `sign` are checked with
 * the app key. The login token comes in the request header `token`.
 * Files in <out-dir>: server-requests.log, one line per request: METHOD path {query} {body};
 * sms-outbox.txt, one line per SMS code "sent": mobile code (the player's phone);
 * cleartext-requests.log, METHOD path of each request that came over plain http.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Both listeners share one instance. Every JSON route runs under the instance lock taken in
 * handle, and append is synchronized on the same lock, so the maps and lists below are touched by
 * one request at a time.
 */
public class StubServer {
	/**
	 * Each is answered as {"code":n}. SIGN_ERROR comes when a signed query or body fails signOk.
	 * TOKEN_INVALID comes when a route that needs a login has no known token. PARAM_ERROR covers
	 * missing or undecryptable fields and unknown ids.
	 */
	static final int SIGN_ERROR = 10002, TOKEN_INVALID = 4, PARAM_ERROR = 2;
	static final byte[] APK = {0x50, 0x4b, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // an empty zip

	/**
	 * An account may have a mobile, a username or both, and find matches either; createdAt is in
	 * epoch seconds, as every time value here is.
	 */
	static class Account {
		String id, mobile, username, password, realname, idNumber;
		int coins, point, vouchers;
		long createdAt = now();
		Map<String, String> giftCodes = new LinkedHashMap<>(); // gift-id -> code
	}

	final String appId, appKey, keyId = "stub-key-1";
	final File outDir;
	final JsonObject cat;
	/**
	 * A new pair is generated at each start, so decrypt accepts only values encrypted with the
	 * public key this run serves.
	 */
	final KeyPair rsa;
	/**
	 * A 1x1 PNG, served for every image path whatever its extension.
	 */
	final byte[] png;
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Random random = new Random();
	final List<Account> accounts = new ArrayList<>();
	/**
	 * Login tokens never expire here and leave only through logout; shared tokens are never
	 * removed, so one can log in more than once.
	 */
	final Map<String, Account> tokens = new HashMap<>(), sharedTokens = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>(); // mobile -> last code sent
	/**
	 * An entry is removed when its code is used, so the one-minute limit applies only while a code
	 * is unused.
	 */
	final Map<String, Long> smsSentAt = new HashMap<>(); // mobile -> when its code, not yet used, was sent
	/**
	 * Added to the catalogue's obtained-code-count in gift().
	 */
	final Map<String, Integer> given = new HashMap<>(); // gift-id -> codes given out here
	final Map<String, String> usedRechargeCodes = new HashMap<>(); // code -> user id
	/**
	 * Filled by /pay/iapppay/order and read by /api/order.
	 */
	final Map<String, Double> orders = new HashMap<>(); // order id -> price
	/**
	 * Keys are "userId/orderId", so each order pays out once per user.
	 */
	final Set<String> awarded = new HashSet<>();
	final List<Map<String, String>> roles = new ArrayList<>();
	final JsonArray events = new JsonArray();

	StubServer(String appId, String appKey, File catalogue, File outDir) throws Exception {
		this.appId = appId;
		this.appKey = appKey;
		this.outDir = outDir;
		// The catalogue must be a JSON object; a read or parse failure propagates and stops
		// start-up.
		cat = JsonParser.parseString(Files.readString(catalogue.toPath())).getAsJsonObject();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		rsa = g.generateKeyPair();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", b);
		png = b.toByteArray();
		outDir.mkdirs();
		// Truncates the three logs, so each run starts with empty files.
		for (String f : new String[]{"server-requests.log", "sms-outbox.txt", "cleartext-requests.log"}) Files.write(new File(outDir, f).toPath(), new byte[0]);
	}

	/**
	 * Argument order: app id, app key, key store, key store password, catalogue, out dir. The one
	 * password opens both the store and its key. The two listeners share the handler and state,
	 * each with its own cached thread pool.
	 */
	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(args[0], args[1], new File(args[4]), new File(args[5]));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[2])) {
			ks.load(in, args[3].toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, args[3].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer srv : new HttpServer[]{HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50), https}) {
			srv.createContext("/", server::handle);
			srv.setExecutor(Executors.newCachedThreadPool());
			srv.start();
		}
		System.out.println("Platform server stand-in ready on 127.0.0.1:80 and :443");
	}

	/**
	 * Reads the whole body. A JSON-object body is flattened into a form, with nested values kept
	 * as their JSON text; any other body is parsed as url-encoded. After logging, the path chooses
	 * the answer.
	 */
	void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery()), form = new TreeMap<>();
			JsonObject json = null;
			if (body.startsWith("{")) {
				json = JsonParser.parseString(body).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : json.entrySet())
					form.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
			} else {
				form = parseForm(body);
			}
			append("server-requests.log", method + " " + path + " " + gson.toJson(query) + " " + (json != null ? gson.toJson(json) : gson.toJson(form)));
			if (!(ex instanceof HttpsExchange)) append("cleartext-requests.log", method + " " + path);
			// Suffixes are tested before the API prefix, so /api/x.png gets the PNG and /api/x.apk
			// the zip.
			if (path.endsWith(".apk")) {
				send(ex, "application/vnd.android.package-archive", APK);
			} else if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
				send(ex, "image/png", png);
			} else if (!path.matches("/(api|index\\.php|pay|user_message)/.*")) {
				send(ex, "text/html; charset=utf-8", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				// In p, form values override query values of the same key, but each map is
				// sign-checked alone because each carries its own sign.
				Map<String, String> p = new HashMap<>(query);
				p.putAll(form);
				JsonElement r;
				synchronized (this) {
					// A map without sign passes signOk, so unsigned requests reach route; a bad
					// sign on either part answers SIGN_ERROR before any state changes.
					r = !signOk(query) || !signOk(form) ? code(SIGN_ERROR) : route(path, p, json, ex.getRequestHeaders().getFirst("token"));
				}
				send(ex, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, "application/json; charset=utf-8", "{\"code\":5}".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The first switch holds routes open without a login. After it, /api paths other than
	 * /api/analytics need a known token. Paths under index.php, pay and user_message skip that
	 * check, so me may be null in their cases. An unknown path gives code 404 in the body.
	 */
	JsonElement route(String path, Map<String, String> p, JsonObject json, String token) throws IOException {
		Account me = token == null ? null : tokens.get(token);
		switch (path) {
			case "/api/facility/rsa/public-key":
				return ok(obj("key-id", keyId, "public-key", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded())));
			case "/api/facility/captcha/sms/send": { // signed SMS task (mobile or username + sms-to) and the bare ?mobile= call
				String mobile = p.get("mobile");
				if (mobile == null) {
					// find matches a mobile first, then a username.
					Account a = find(p.get("username"));
					if (a == null) return code(11012);
					if (a.mobile == null) return code(10005);
					mobile = a.mobile;
				}
				// 3: too often, the login page's unsigned call within a minute of the phone's unused code
				if (!p.containsKey("sign") && now() - smsSentAt.getOrDefault(mobile, 0L) < 60) return code(3);
				// Signed calls are never limited. Example: an unsigned call at second 100 after a
				// send at second 70 gives 30 < 60, so code 3; once smsOk has removed the entry,
				// getOrDefault gives 0 and the call passes.
				smsSentAt.put(mobile, now());
				// Zero-padded to four digits, so 42 becomes "0042"; each send replaces the phone's
				// previous code.
				String c = String.format("%04d", random.nextInt(10000));
				smsCodes.put(mobile, c);
				append("sms-outbox.txt", mobile + " " + c);
				return code(0);
			}
			case "/api/user/login/sms-captcha": {
				String m = p.get("mobile");
				if (!smsOk(m, p.get("sms_captcha"))) return code(10001);
				Account a = find(m);
				// A first SMS login from an unknown mobile registers a new account with that
				// mobile.
				if (a == null) (a = newAccount()).mobile = m;
				return login(a);
			}
			case "/api/user/login/token":
				// Issues a fresh token; the one sent stays valid.
				return me == null ? code(TOKEN_INVALID) : login(me);
			case "/api/user/device/mobile/token": {
				if (me == null) return code(TOKEN_INVALID);
				String t = UUID.randomUUID().toString().replace("-", "");
				sharedTokens.put(t, me);
				// The 30-day expiry is only reported, and the mobile field falls back to the
				// username.
				return ok(obj("token", t, "token-expired-in", now() + 30 * 86400, "mobile", me.mobile != null ? me.mobile : me.username));
			}
			case "/api/user/login/shared-token": {
				Account a = sharedTokens.get(p.get("shared-token"));
				return a == null ? code(11007) : login(a);
			}
			case "/api/user/login/username": {
				Account a = byUsername(p.get("username"));
				// A missing or undecryptable password decrypts to null and so also gives 11010.
				if (a == null || a.password == null || !a.password.equals(decrypt(p.get("password")))) return code(11010);
				return login(a);
			}
			case "/api/user/logout":
				// Answers 0 even when the token is missing or unknown.
				tokens.remove(token == null ? "" : token);
				return code(0);
			case "/api/user/register": {
				// decrypt(null) throws inside its try and returns null, so a missing password
				// gives PARAM_ERROR.
				String u = p.get("username"), pw = decrypt(p.get("password"));
				if (u == null || pw == null) return code(PARAM_ERROR);
				if (byUsername(u) != null) return code(11008);
				Account a = newAccount();
				a.username = u;
				a.password = pw;
				return login(a);
			}
			case "/api/user/password/retrieve": {
				// Checks in order: unknown account 11012, no username 11017, wrong SMS code for
				// the account's mobile 11000, bad new password PARAM_ERROR.
				Account a = find(p.get("user-input"));
				String pw = decrypt(p.get("password"));
				if (a == null) return code(11012);
				if (a.username == null) return code(11017);
				if (!smsOk(a.mobile, p.get("sms-captcha"))) return code(11000);
				if (pw == null) return code(PARAM_ERROR);
				a.password = pw;
				return code(0);
			}
		}
		// Example: /api/analytics/event and /index.php/... pass without a token, while /api/user
		// needs one.
		if (path.startsWith("/api/") && !path.startsWith("/api/analytics/") && me == null) return code(TOKEN_INVALID);
		switch (path) {
			case "/api/user/password": {
				String pw = decrypt(p.get("new-password"));
				// An account without a password answers 11015 before the current password is
				// compared.
				if (me.password == null) return code(11015);
				if (!me.password.equals(decrypt(p.get("current-password")))) return code(11011);
				if (pw == null) return code(PARAM_ERROR);
				me.password = pw;
				return code(0);
			}
			case "/api/user/bind/mobile": {
				String m = p.get("mobile");
				if (me.mobile != null) return code(11013);
				// find also matches usernames, so a mobile equal to another account's username
				// also gives 11004.
				if (find(m) != null) return code(11004);
				if (!smsOk(m, p.get("sms-captcha"))) return code(11000);
				me.mobile = m;
				return code(0);
			}
			case "/api/user/unbind/mobile":
				if (me.mobile == null) return code(11014);
				// An account without a username cannot drop its mobile.
				if (me.username == null) return code(11015);
				if (!smsOk(me.mobile, p.get("sms-captcha"))) return code(11000);
				me.mobile = null;
				return code(0);
			case "/api/user/bind/username": {
				String u = p.get("username"), pw = decrypt(p.get("password"));
				if (me.username != null) return code(11016);
				// byUsername(null) finds nothing, so a missing username falls through to the
				// PARAM_ERROR check.
				if (byUsername(u) != null) return code(11008);
				if (u == null || pw == null) return code(PARAM_ERROR);
				me.username = u;
				me.password = pw;
				return code(0);
			}
			case "/api/user/bind/realname":
				// Stored as sent, null when absent, without checks.
				me.realname = p.get("realname");
				me.idNumber = p.get("i-d-number");
				return code(0);
			case "/api/user": {
				// Example: 2500 points give grade 2, and upgrade max-point (2 + 1) * 10 = 30.
				int grade = me.point / 1000;
				String hint = me.mobile == null ? null : me.mobile.substring(0, 3) + "****" + me.mobile.substring(me.mobile.length() - 4);
				// Accounts without a username get "玩家" followed by their id as nickname.
				return ok(obj("user-id", me.id, "nickname", me.username != null ? me.username : "玩家" + me.id, "gender", "NA",
						"avatar", "britemex/img/avatar.png", "intro", "", "level", grade, "voucher", me.vouchers, "currency", me.coins,
						"created-at", me.createdAt, "mobile-bound", me.mobile != null, "mobile-hint", hint, "username", me.username,
						"grade", grade, "point", me.point, "upgrade", obj("max-point", (grade + 1) * 10), "is-visitant", false,
						"realname", me.realname, "i-d-number", me.idNumber));
			}
			case "/api/user/currency":
				return ok(obj("currency", me.coins));
			case "/api/order": { // the pay award: 10 coins and 100 VIP points per unit of the order's price (1 if the order is unknown)
				String id = p.get("order-id");
				double price = orders.getOrDefault(id, 1.0);
				// Example: price 6.0 gives 60 coins and 600 points; 0.99 gives round(9.9) = 10
				// coins and 99 points.
				int coins = (int) Math.round(price * 10), points = (int) Math.round(price * 100);
				if (awarded.add(me.id + "/" + id)) {
					me.coins += coins;
					me.point += points;
				}
				// The amounts are reported even when this order was already awarded, though the
				// balance changes only once.
				return ok(obj("currency", coins, "point", points));
			}
			case "/api/game/user/guild":
				return ok(cat.get("guild"));
			case "/api/game/gift/list":
			case "/api/game/gift/code/mine": {
				JsonArray list = new JsonArray();
				for (JsonElement g : cat.getAsJsonArray("gifts")) {
					String id = str(g, "gift-id");
					// /list keeps every catalogue gift; /code/mine keeps only those this account
					// holds a code for, in catalogue order.
					if (path.endsWith("/list") || me.giftCodes.containsKey(id)) list.add(gift(id, me));
				}
				// Paging comes from the "form" parameter's JSON text, which a nested JSON body
				// also yields after handle flattened it. page-index is zero-based: size 20 and
				// index 1 give items 20 to 39, and total-count is the whole list.
				JsonObject f = JsonParser.parseString(p.getOrDefault("form", "{}")).getAsJsonObject();
				int size = f.has("page-size") ? f.get("page-size").getAsInt() : 20, from = (f.has("page-index") ? f.get("page-index").getAsInt() : 0) * size;
				JsonArray page = new JsonArray();
				for (int i = from; i < Math.min(list.size(), from + size); i++) page.add(list.get(i));
				return ok(obj("gift-list", page, "total-count", list.size()));
			}
			case "/api/game/gift": {
				JsonObject g = gift(p.get("gift-id"), me);
				return g == null ? code(PARAM_ERROR) : ok(g);
			}
			case "/api/game/gift/code/obtain": { // refusals: 11030 obtained before, 11031 not personal, 11032 ended or none left, 11033 too few coins
				String id = p.get("gift-id");
				JsonObject g = gift(id, me);
				if (g == null) return code(PARAM_ERROR);
				if (me.giftCodes.containsKey(id)) return code(11030);
				if (!"PERSONAL".equals(str(g, "type"))) return code(11031);
				// obtained-code-count already includes the codes given out here, through gift().
				if (g.get("overdue").getAsBoolean() || g.get("obtained-code-count").getAsInt() >= g.get("total-code-count").getAsInt()) return code(11032);
				int price = g.get("unit-price").getAsInt();
				if (me.coins < price) return code(11033);
				me.coins -= price;
				// n is this gift's running count here, giving codes such as GIFT7-100001-1.
				int n = given.merge(id, 1, Integer::sum);
				me.giftCodes.put(id, "GIFT" + id + "-" + me.id + "-" + n);
				return code(0);
			}
			case "/api/game/gift/newest": {
				int newest = 0;
				// Gift ids must parse as integers, otherwise the request answers code 5.
				for (JsonElement g : cat.getAsJsonArray("gifts")) newest = Math.max(newest, Integer.parseInt(str(g, "gift-id")));
				return ok(obj("giftId", String.valueOf(newest)));
			}
			case "/api/forum/subject/activity/list":
				return ok(obj("activity-post-list", cat.get("activities")));
			case "/api/forum/subject/post/detail":
				for (JsonElement a : cat.getAsJsonArray("activities")) if (str(a, "post-id").equals(p.get("post-id"))) return ok(a);
				return code(PARAM_ERROR);
			case "/api/analytics/event":
				if (json != null && json.has("event-list")) events.addAll(json.getAsJsonArray("event-list"));
				return code(0);
			case "/user_message/get_user_message_list":
				// These index.php and user_message answers carry no data envelope: content or
				// message_list sits beside code.
				return obj("code", 0, "message_list", cat.get("messages"));
			case "/index.php/user_message/get_last_expire_message": { // new-message check: the newest message id
				int newest = 0;
				for (JsonElement m : cat.getAsJsonArray("messages")) newest = Math.max(newest, Integer.parseInt(str(m, "id")));
				return obj("code", 0, "content", obj("id", newest));
			}
			case "/index.php/announcement/announcement_list":
				return obj("code", 0, "content", cat.get("announcements"));
			case "/pay/coupons_exchange": { // 1 used by this user, 2 used by another, 4 no such code
				// Needed because this path skips the token gate above.
				if (me == null) return code(TOKEN_INVALID);
				String c = p.get("code"), by = usedRechargeCodes.get(c);
				JsonObject codes = cat.getAsJsonObject("recharge-codes");
				// Only keys of the catalogue's recharge-codes are valid codes.
				if (c == null || !codes.has(c)) return code(4);
				if (by != null) return code(by.equals(me.id) ? 1 : 2);
				usedRechargeCodes.put(c, me.id);
				me.vouchers++; // get_count is a number of vouchers; the catalogue value is what one is worth
				return code(0);
			}
			case "/index.php/pay/get_count": {
				Account a = null;
				// Looked up by the user_id parameter, without a token.
				for (Account x : accounts) if (x.id.equals(p.get("user_id"))) a = x;
				return a == null ? obj("code", 10005, "content", "用户不存在") : obj("code", 0, "content", a.vouchers);
			}
			case "/index.php/pay/report_cancel":
				return code(0);
			case "/index.php/user_center/save_role_info":
				// Stores the whole merged parameter map, sign included.
				roles.add(p);
				return code(0);
			case "/pay/iapppay/order": // the iapppay order parameters; the pay page's URL: ?order_id=…&product_price=…
				// A missing price counts as 1. transid grows with distinct order ids: the first
				// order gives T100001, and repeating an order_id does not raise it.
				if (p.containsKey("order_id")) orders.put(p.get("order_id"), Double.parseDouble(p.getOrDefault("product_price", "1")));
				return obj("transid", "T" + (100000 + orders.size()), "appid", appId);
		}
		// The 404 sits in the JSON body; the HTTP status stays 200.
		return code(404);
	}

	JsonObject gift(String id, Account me) {
		for (JsonElement e : cat.getAsJsonArray("gifts")) {
			if (!str(e, "gift-id").equals(id)) continue;
			// Deep copy, so the per-request counts and user code never change the catalogue.
			// Example: catalogue count 5 plus 2 given here gives 7.
			JsonObject g = e.getAsJsonObject().deepCopy();
			g.addProperty("obtained-code-count", g.get("obtained-code-count").getAsInt() + given.getOrDefault(id, 0));
			if (me != null && me.giftCodes.containsKey(id)) g.addProperty("user-code", me.giftCodes.get(id));
			return g;
		}
		return null;
	}

	JsonElement login(Account a) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, a);
		// A new token on every call, with a seven-day expiry that is only reported.
		return ok(obj("token", t, "user-id", a.id, "token-expired-in", now() + 7 * 86400, "mobile", a.mobile));
	}

	Account newAccount() {
		Account a = new Account();
		// Ids are sequential from 100001 and stay unique because accounts are never removed.
		a.id = String.valueOf(100001 + accounts.size());
		a.coins = cat.get("start-coins").getAsInt();
		accounts.add(a);
		return a;
	}

	Account byUsername(String u) {
		for (Account a : accounts) if (a.username != null && a.username.equals(u)) return a;
		return null;
	}

	Account find(String mobileOrUsername) {
		// Every account's mobile is tried before any username.
		for (Account a : accounts) if (a.mobile != null && a.mobile.equals(mobileOrUsername)) return a;
		return byUsername(mobileOrUsername);
	}

	boolean smsOk(String mobile, String code) {
		boolean ok = mobile != null && code != null && code.equals(smsCodes.get(mobile));
		if (ok) smsSentAt.remove(mobile); // a used code lets the phone ask for a new one at once
		return ok;
	}

	/** PkUtils.rsaEncrypt's output: Base64 (with line breaks) of RSA/ECB/PKCS1Padding with the served public key. */
	String decrypt(String s) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
			// URLDecoder turns a '+' in a url-encoded form into a space, so spaces are turned back
			// before decoding. The MIME decoder skips the line breaks.
			return new String(c.doFinal(Base64.getMimeDecoder().decode(s.replace(' ', '+'))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** PkUtils.sign: md5 of "k=v&" over the sorted keys without sign, then "app_key=<key>". */
	boolean signOk(Map<String, String> params) throws Exception {
		// Maps without sign pass, which lets unsigned requests through.
		if (!params.containsKey("sign")) return true;
		StringBuilder s = new StringBuilder();
		// TreeMap sorts the keys: {b=2, a=1, sign=x} gives "a=1&b=2&app_key=<key>", built from the
		// decoded values.
		for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet())
			if (!e.getKey().equals("sign")) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
		s.append("app_key=").append(appKey);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
		return hex.toString().equals(params.get("sign"));
	}

	/**
	 * Keys lose any leading '?'. A pair without '=' gets the value "", empty keys are dropped, and
	 * a later duplicate replaces an earlier one.
	 */
	static Map<String, String> parseForm(String s) {
		Map<String, String> m = new TreeMap<>();
		if (s == null) return m;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8).replaceFirst("^\\?+", "");
			if (!k.isEmpty()) m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		// A null value becomes JsonNull, and this Gson does not serialize nulls, so such keys drop
		// out of the written JSON.
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
		return o;
	}

	JsonObject ok(Object data) {
		return obj("code", 0, "data", data);
	}

	JsonObject code(int c) {
		return obj("code", c);
	}

	static String str(JsonElement o, String key) {
		return o.getAsJsonObject().get(key).getAsString();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	synchronized void append(String file, String line) throws IOException {
		// Line breaks are escaped so each entry stays on one line of the log.
		Files.write(new File(outDir, file).toPath(), (line.replace("\n", "\\n").replace("\r", "") + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static void send(HttpExchange ex, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// Always status 200 with the exact length; close ends the exchange.
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
