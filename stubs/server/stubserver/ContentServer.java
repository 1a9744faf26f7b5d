// Stand-in for the app's content server (the real one can't be had): answers the HTTP API that
// api/*.java calls, with content from data.json and accounts, column choices, shares, orders,
// form submissions and bound push tokens kept in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public class ContentServer {
	static {
		System.setProperty("java.awt.headless", "true");
	}
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Set<String> OWN_HOSTS = Set.of("api.service.example", "img.api.example", "img-api.example", "apiimg.example", "localhost", "127.0.0.1");

	public static class Account {
		public String name, password, phone = "", email = "";
		public final Set<Integer> zids = new LinkedHashSet<Integer>();
	}

	/** One accepted action/Result post: the form's field values and the uploaded file, if any. */
	public static class Submission {
		public int actionId;
		public String user = "";
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public String fileField = "", fileName = "", fileType = "";
		public byte[] file;
	}

	final File dir;
	final JsonObject data;
	HttpServer http;
	ExecutorService pool;
	final SecureRandom rnd = new SecureRandom();
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Account> tokens = new HashMap<String, Account>();
	final Map<Long, String[]> shares = new HashMap<Long, String[]>();
	final List<Submission> submissions = new ArrayList<Submission>();
	final List<JsonObject> orders = new ArrayList<JsonObject>();
	final List<String> boundTokens = new ArrayList<String>();
	final List<String> uris = new ArrayList<String>();
	long nextAiid = 100000000001L;
	int nextOrder = 1001;
	String payKey = "";
	boolean webApp = false;
	boolean cutImage = false;

	public ContentServer(File dir) throws IOException {
		this.dir = dir;
		try (Reader r = Files.newBufferedReader(new File(dir, "data.json").toPath(), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (JsonElement e : arr(data, "accounts"))
			newAccount(e.getAsJsonObject().get("UserName").getAsString(), e.getAsJsonObject().get("PassWord").getAsString());
	}

	public synchronized void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	public synchronized List<Submission> submissions() { return new ArrayList<Submission>(submissions); }
	public synchronized List<JsonObject> orders() { return new ArrayList<JsonObject>(orders); }
	public synchronized List<String> boundTokens() { return new ArrayList<String>(boundTokens); }
	/** The path and query of every request so far; posted bodies are not in them. */
	public synchronized List<String> uris() { return new ArrayList<String>(uris); }
	public synchronized Account account(String name) { return accounts.get(name); }
	/** The account a LoginStr stands for, or null when the token is unknown. */
	public synchronized Account accountOf(String loginStr) { return tokens.get(loginStr); }
	/** The payment service's public key (base64 X.509) that PayGet hands as Param3 for checking its answers. */
	public synchronized void setPayKey(String key) { payKey = key; }
	/** When on, the home column list carries data.json's webApp as its WebModeInfo. */
	public synchronized void setWebApp(boolean on) { webApp = on; }
	/** The next image goes gzip-compressed and cut off halfway, as by a connection lost mid-download. */
	public synchronized void cutNextImage() { cutImage = true; }
	/** Sets a key of the home column list's reply (data.json's home), e.g. a Hide* flag or MenuActionItems. */
	public synchronized void setHome(String key, JsonElement value) { data.getAsJsonObject("home").add(key, value); }
	/** Adds an item, as in data.json's pushes, for the next check (utility/NewCheck) to find. */
	public synchronized void addPush(JsonObject push) { data.getAsJsonArray("pushes").add(push); }

	// ---------------------------------------------------------------- transport

	void handle(HttpExchange ex) throws IOException {
		try {
			synchronized (this) {
				uris.add(ex.getRequestURI().toString());
			}
			String path = ex.getRequestURI().getRawPath().toLowerCase();
			String q = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p;
			Submission upload = null;
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
				p = new LinkedHashMap<String, String>();
				upload = parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).trim(), p);
			} else {
				if (body.length > 0) {
					String b = new String(body, StandardCharsets.UTF_8);
					q = q.isEmpty() ? b : q + "&" + b;
				}
				p = parseQuery(q);
			}
			if (path.startsWith("/img/")) {
				sendImage(ex, loadImage(path.substring(5)), "png");
				return;
			}
			if (path.startsWith("/page/")) {
				JsonElement page = data.getAsJsonObject("pages").get(path.substring(6));
				send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "Not found" : page.getAsString());
				return;
			}
			if (path.equals("/utility/imageshow.ashx")) {
				imageShow(ex, q, p);
				return;
			}
			if (path.equals("/utility/imagedown.ashx")) {
				String e = p.getOrDefault("e", "png").toLowerCase();
				sendImage(ex, badge(p.getOrDefault("p", "")), e.startsWith("jp") ? "jpg" : "png");
				return;
			}
			JsonObject reply;
			synchronized (this) {
				reply = api(path.endsWith(".json") ? path.substring(0, path.length() - 5) : path, q, p, upload);
			}
			if (reply == null)
				send(ex, 404, "text/plain", "Not found");
			else
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "Server error: " + e);
		}
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(bytes);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Name=value pairs split on "&"; the first occurrence of a name wins. */
	static Map<String, String> parseQuery(String q) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				m.putIfAbsent(pair.substring(0, i), decode(pair.substring(i + 1)));
		}
		return m;
	}

	/** The raw text after name= up to the first of the end markers (or the end): for values the client appends unencoded. */
	static String raw(String q, String name, String... ends) {
		int i = q.startsWith(name + "=") ? 0 : q.indexOf("&" + name + "=");
		if (i < 0)
			return null;
		i += (q.charAt(i) == '&' ? 2 : 1) + name.length();
		int e = q.length();
		for (String end : ends) {
			int j = q.indexOf(end, i);
			if (j >= 0 && j < e)
				e = j;
		}
		return q.substring(i, e);
	}

	/** Parses WebIF.PostFile's body: one part per field, then the file part(s). */
	static Submission parseMultipart(byte[] body, String boundary, Map<String, String> p) {
		if (boundary.startsWith("\""))
			boundary = boundary.substring(1, boundary.length() - 1);
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Submission s = new Submission();
		Pattern namePat = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
		Pattern filePat = Pattern.compile("filename=\"([^\"]*)\"");
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher n = namePat.matcher(head), f = filePat.matcher(head);
			String name = n.find() ? n.group(1) : "";
			if (f.find()) {
				s.fileField = name;
				s.fileName = decode(f.group(1));
				Matcher t = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(head);
				s.fileType = t.find() ? t.group(1) : "";
				s.file = value;
			} else {
				p.putIfAbsent(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
		return s.file == null ? null : s;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- JSON helpers

	static JsonObject status(boolean ok, String msg, String code) {
		JsonObject s = new JsonObject();
		s.addProperty("Status", ok ? "1" : "0");
		s.addProperty("ReturnCode", msg);
		s.addProperty("ErrorDetailCode", code);
		s.addProperty("Version", 2);
		JsonObject o = new JsonObject();
		o.add("StatusInfo", s);
		return o;
	}

	static JsonObject ok(String msg) { return status(true, msg, ""); }
	static JsonObject fail(String msg, String code) { return status(false, msg, code); }

	static JsonObject pageInfo(int page, int pages, int size, int count) {
		JsonObject o = new JsonObject();
		o.addProperty("CurrentPage", page);
		o.addProperty("TotalPages", pages);
		o.addProperty("PageSize", size);
		o.addProperty("TotalCounts", count);
		return o;
	}

	static String str(JsonObject o, String k, String def) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static JsonArray arr(JsonObject o, String k) {
		return o != null && o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
	}

	String token() {
		byte[] b = new byte[18];
		rnd.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	// ---------------------------------------------------------------- API

	JsonObject api(String path, String q, Map<String, String> p, Submission upload) {
		Account user = tokens.get(p.getOrDefault("EncryptUserInfo", ""));
		switch (path) {
		case "/passport/userlogin": return login(p.getOrDefault("u", ""), p.getOrDefault("p", ""));
		case "/passport/userreg": return register(p);
		case "/passport/userregauto": return autoRegister(raw(q, "DevName", "&ability="));
		case "/passport/userpswedit": return passwordEdit(user, p);
		case "/passport/usernameedit": return nameEdit(user, p);
		case "/content/zidlist": return zidList(user, p);
		case "/content/ziditems": return zidInfo(column(num(p.getOrDefault("ZID", ""), -1)), user);
		case "/content/zidadd": return zidChange(user, num(p.getOrDefault("ZID", ""), -1), true);
		case "/content/ziddel": return zidChange(user, num(p.getOrDefault("ZID", ""), -1), false);
		case "/apns/bind": return bind(p.getOrDefault("TOKEN", ""));
		case "/content/show": return show(q, p);
		case "/content/list": return list(q, p, user);
		case "/pay/payget": return payGet(p);
		case "/content/newcheck": return newCheck(p.getOrDefault("LastID", "0"));
		case "/content/share2aiid": return share(p.getOrDefault("ActionItem", ""), p.getOrDefault("Title", ""));
		case "/content/share2actionitem": return shared(p.getOrDefault("AIID", ""));
		case "/content/zactionitem": return pushActionItem("1".equals(p.get("IsPush")), num(p.getOrDefault("ID", ""), -1));
		case "/action/show": return formShow(num(p.getOrDefault("ActionID", ""), -1));
		case "/action/result": return formResult(p, upload, user);
		case "/action/catalog": return catalogReply(p.getOrDefault("CataLogID", ""), p.get("CataValue"));
		case "/utility/notify": return notify(p);
		case "/utility/update": return update(p.getOrDefault("SoftVersion", ""));
		case "/utility/netcallback": {
			JsonObject o = ok("");
			o.addProperty("URL", "");
			return o;
		}
		}
		return null;
	}

	// passport

	JsonObject loginReply(Account a, String msg) {
		String t = token();
		tokens.put(t, a);
		JsonObject o = ok(msg);
		o.addProperty("LoginStr", t);
		return o;
	}

	JsonObject login(String name, String pass) {
		Account a = accounts.get(name);
		if (a == null || !a.password.equals(pass))
			return fail("Wrong user name or password", "1001");
		return loginReply(a, "Logged in");
	}

	static String checkName(String name) {
		if (name.length() < 3 || name.length() > 20)
			return "User name must have 3 to 20 characters";
		return null;
	}

	static String checkPassword(String pass) {
		return pass.length() < 4 ? "Password must have at least 4 characters" : null;
	}

	Account newAccount(String name, String pass) {
		Account a = new Account();
		a.name = name;
		a.password = pass;
		for (JsonElement c : data.getAsJsonArray("columns"))
			if (c.getAsJsonObject().get("Default").getAsBoolean())
				a.zids.add(c.getAsJsonObject().get("ZID").getAsInt());
		accounts.put(name, a);
		return a;
	}

	JsonObject register(Map<String, String> p) {
		String name = p.getOrDefault("UserName", "").trim(), pass = p.getOrDefault("PassWord", "");
		String err = checkName(name);
		if (err == null)
			err = checkPassword(pass);
		if (err == null && accounts.containsKey(name))
			err = "User name is already taken";
		if (err != null)
			return fail(err, "1004");
		Account a = newAccount(name, pass);
		a.phone = p.getOrDefault("UserPhone", "");
		a.email = p.getOrDefault("UserEmail", "");
		return loginReply(a, "Registered");
	}

	JsonObject autoRegister(String devName) {
		String base = devName == null ? "" : decode(devName).replaceAll("[^A-Za-z0-9]", "");
		if (base.isEmpty())
			base = "user";
		String name;
		do {
			name = base + (100000 + rnd.nextInt(900000));
		} while (accounts.containsKey(name));
		StringBuilder pass = new StringBuilder();
		for (int i = 0; i < 6; i++)
			pass.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(rnd.nextInt(31)));
		JsonObject o = loginReply(newAccount(name, pass.toString()), "Registered");
		o.addProperty("UserName", name);
		o.addProperty("PassWord", pass.toString());
		return o;
	}

	JsonObject passwordEdit(Account a, Map<String, String> p) {
		if (a == null)
			return fail("Please log in first", "1003");
		if (!a.password.equals(p.getOrDefault("OldPassWord", "")))
			return fail("Old password is wrong", "1002");
		String pass = p.getOrDefault("NewPassWord", ""), err = checkPassword(pass);
		if (err != null)
			return fail(err, "1004");
		a.password = pass;
		return ok("Password changed");
	}

	JsonObject nameEdit(Account a, Map<String, String> p) {
		if (a == null)
			return fail("Please log in first", "1003");
		if (!a.password.equals(p.getOrDefault("PassWord", "")))
			return fail("Password is wrong", "1002");
		String name = p.getOrDefault("NewUserName", "").trim(), err = checkName(name);
		if (err == null && accounts.containsKey(name))
			err = "User name is already taken";
		if (err != null)
			return fail(err, "1004");
		accounts.remove(a.name);
		a.name = name;
		accounts.put(name, a);
		tokens.values().removeIf(x -> x == a); // the old LoginStr carried the old name
		return loginReply(a, "User name changed");
	}

	// columns

	JsonObject column(int zid) {
		for (JsonElement c : data.getAsJsonArray("columns"))
			if (c.getAsJsonObject().get("ZID").getAsInt() == zid)
				return c.getAsJsonObject();
		return null;
	}

	boolean selected(Account a, JsonObject c) {
		return a == null ? c.get("Default").getAsBoolean() : a.zids.contains(c.get("ZID").getAsInt());
	}

	JsonObject zidInfo(JsonObject c, Account a) {
		JsonObject o = new JsonObject();
		if (c == null) {
			o.addProperty("ZID", 0);
			o.add("ActionItems", new JsonArray());
			return o;
		}
		for (String k : new String[] { "ZID", "ZIMG", "ImgVer", "ZName", "ZComment", "ActionItems" })
			o.add(k, c.get(k));
		o.addProperty("IsSelected", selected(a, c));
		return o;
	}

	JsonObject zidList(Account a, Map<String, String> p) {
		boolean all = "1".equals(p.get("GetAll"));
		int zid = num(p.getOrDefault("ZID", "0"), 0);
		JsonArray items = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("columns")) {
			JsonObject c = e.getAsJsonObject();
			if (all || (zid == 0 ? selected(a, c) : c.get("ZID").getAsInt() == zid))
				items.add(zidInfo(c, a));
		}
		int page = all ? num(p.getOrDefault("CurrentPage", "1"), 1) : 1, size = all ? 5 : Math.max(items.size(), 1);
		JsonArray shown = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++)
			shown.add(items.get(i));
		JsonObject o = ok("");
		o.add("PageInfo", pageInfo(page, Math.max((items.size() + size - 1) / size, 1), size, items.size()));
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("home").entrySet())
			if (!e.getKey().equals("MenuActionItems"))
				o.add(e.getKey(), e.getValue());
		o.add("Items", shown);
		o.add("MenuActionItems", data.getAsJsonObject("home").get("MenuActionItems"));
		if (webApp && !all)
			o.add("WebModeInfo", data.get("webApp"));
		return o;
	}

	JsonObject zidChange(Account a, int zid, boolean add) {
		if (a == null)
			return fail("Please log in first", "1003");
		if (column(zid) == null)
			return fail("No such column", "2002");
		if (add ? !a.zids.add(zid) : !a.zids.remove(zid))
			return fail(add ? "The column is already added" : "The column is not added", "2003");
		return ok(add ? "Column added" : "Column removed");
	}

	JsonObject bind(String token) {
		if (token.isEmpty())
			return fail("No device token", "3001");
		if (!boundTokens.contains(token))
			boundTokens.add(token);
		return ok("Device bound");
	}

	// content

	JsonObject show(String q, Map<String, String> p) {
		String id = p.get("GoodsID");
		if (id == null && !p.getOrDefault("Nav", "").isEmpty())
			id = p.get("Nav");
		if (id == null)
			id = raw(q, "SourceID", "&Nav=", "&Refresh=", "&NoOptimize=");
		if (id == null || id.isEmpty())
			return fail("No page was asked for", "2001");
		JsonObject o = ok("");
		o.add("PageInfo", pageInfo(1, 1, 1, 1));
		o.addProperty("RedirectURL", "");
		o.addProperty("OptimizeMode", false);
		o.addProperty("CanRefresh", false);
		o.add("CacheActionItems", new JsonArray());
		if (id.startsWith("http")) {
			String path = ownPath(decode(id));
			JsonElement page = path != null && path.startsWith("/page/") ? data.getAsJsonObject("pages").get(path.substring(6)) : null;
			if (page == null)
				return fail("This page cannot be shown", "2001");
			o.addProperty("Title", path.substring(6));
			o.addProperty("URL", decode(id));
			o.addProperty("OrgHTML", page.getAsString());
			o.add("Items", new JsonArray());
			return o;
		}
		JsonObject a = data.getAsJsonObject("articles").getAsJsonObject(id);
		if (a == null)
			return fail("This page does not exist", "2001");
		o.addProperty("Title", str(a, "Title", ""));
		o.addProperty("URL", "");
		o.addProperty("CanRefresh", a.has("CanRefresh") && a.get("CanRefresh").getAsBoolean());
		o.addProperty("CorpTitle", str(a, "CorpTitle", ""));
		o.addProperty("CorpAddDate", str(a, "CorpAddDate", ""));
		o.addProperty("CorpSource", str(a, "CorpSource", ""));
		JsonObject cobj = new JsonObject();
		cobj.addProperty("CType", 0);
		o.add("CObject", a.has("CObject") ? a.get("CObject") : cobj);
		o.add("ActionItems", arr(a, "ActionItems"));
		o.add("Items", arr(a, "Items"));
		o.addProperty("OrgHTML", "");
		return o;
	}

	JsonObject listSource(int aid, Account user) {
		JsonObject src;
		if (aid == 0) {
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("lists").entrySet())
				for (JsonElement c : arr(e.getValue().getAsJsonObject(), "CItems"))
					if (!str(c.getAsJsonObject(), "AddDate", "").isEmpty())
						all.add(c.getAsJsonObject());
			all.sort((x, y) -> str(y, "AddDate", "").compareTo(str(x, "AddDate", "")));
			src = new JsonObject();
			src.addProperty("Title", "New list");
			src.addProperty("PageSize", 10);
			JsonArray items = new JsonArray();
			all.forEach(items::add);
			src.add("CItems", items);
			return src;
		}
		if (aid == 400) {
			JsonArray items = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("columns")) {
				JsonObject c = e.getAsJsonObject(), l = new JsonObject(), ai = new JsonObject();
				boolean sel = selected(user, c);
				ai.addProperty("ActionID", sel ? 402 : 401);
				ai.addProperty("ActionType", 4);
				ai.addProperty("ActionName", sel ? "Remove" : "Add");
				ai.addProperty("ZID", c.get("ZID").getAsInt());
				ai.addProperty("UIControl", sel ? 1 : 0);
				l.addProperty("CataName", c.get("ZName").getAsString());
				l.addProperty("ActionParam", "");
				l.addProperty("ActionType", 4);
				l.addProperty("IMG", c.get("ZIMG").getAsString().replace("{0}", "64x64"));
				l.addProperty("ImgUrl", "");
				JsonArray ais = new JsonArray();
				ais.add(ai);
				l.add("ActionItems", ais);
				items.add(l);
			}
			src = new JsonObject();
			src.addProperty("Title", "Columns");
			src.addProperty("Comment", user == null ? "Log in to choose your columns." : "");
			src.add("LItems", items);
			return src;
		}
		src = data.getAsJsonObject("lists").getAsJsonObject(String.valueOf(aid));
		if (src != null && src.has("SameAs")) {
			JsonObject copy = src.deepCopy();
			copy.add("CItems", data.getAsJsonObject("lists").getAsJsonObject(src.get("SameAs").getAsString()).get("CItems"));
			src = copy;
		}
		return src;
	}

	JsonObject list(String q, Map<String, String> p, Account user) {
		JsonObject src = listSource(num(p.getOrDefault("ActionID", ""), -1), user);
		if (src == null)
			return fail("This list does not exist", "2001");
		if (src.has("Fail")) {
			JsonObject o = fail(src.get("Fail").getAsString(), "2005");
			o.getAsJsonObject("StatusInfo").add("SuggestActionItems", arr(src, "SuggestActionItems"));
			return o;
		}
		String cata = p.get("CataID");
		String[] back = { "" };
		if (cata != null && src.has("Children")) {
			src = catalogue(src, cata, "", back);
			if (src == null)
				return fail("This catalogue does not exist", "2001");
		}
		boolean citems = src.has("CItems");
		List<JsonElement> items = new ArrayList<JsonElement>();
		arr(src, citems ? "CItems" : "LItems").forEach(items::add);
		if (src.has("Shuffle") && src.get("Shuffle").getAsBoolean())
			Collections.shuffle(items, rnd);
		int size = Math.max(1, num(p.getOrDefault("PageSize", ""), src.has("PageSize") ? src.get("PageSize").getAsInt() : 10));
		int pages = Math.max(1, (items.size() + size - 1) / size);
		int page = Math.min(Math.max(1, num(p.getOrDefault("CurrentPage", ""), 1)), pages);
		JsonArray slice = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(items.size(), (long) page * size); i++)
			slice.add(items.get(i));
		JsonObject o = ok("");
		o.addProperty("Title", str(src, "Title", ""));
		o.addProperty("HasBack", !back[0].isEmpty());
		o.addProperty("BackParam", back[0]);
		o.addProperty("Comment", str(src, "Comment", ""));
		o.add("PageInfo", pageInfo(page, pages, size, items.size()));
		o.add("ActionItems", arr(src, "ActionItems"));
		o.add("CacheActionItems", new JsonArray());
		o.add("LItems", citems ? new JsonArray() : slice);
		o.add("CItems", citems ? slice : new JsonArray());
		return o;
	}

	/** The catalogue cata at any depth under src; back[0] gets the CataID parameter of the catalogue it sits in, "" when that is the list. */
	static JsonObject catalogue(JsonObject src, String cata, String param, String[] back) {
		JsonObject children = src.has("Children") ? src.getAsJsonObject("Children") : new JsonObject();
		if (children.has(cata)) {
			back[0] = param;
			return children.getAsJsonObject(cata);
		}
		for (Map.Entry<String, JsonElement> c : children.entrySet()) {
			JsonObject found = catalogue(c.getValue().getAsJsonObject(), cata, "&CataID=" + c.getKey(), back);
			if (found != null)
				return found;
		}
		return null;
	}

	JsonObject payGet(Map<String, String> p) {
		String id = p.getOrDefault("SourceID", "");
		JsonObject pay = data.getAsJsonObject("payments").getAsJsonObject(id);
		if (pay == null)
			return fail("This item cannot be paid for", "4001");
		int type = num(p.getOrDefault("PayType", ""), 0);
		if (type != 1 && type != 2)
			return fail("Unknown payment type", "4002");
		int no = nextOrder++;
		String subject = pay.get("Subject").getAsString(), fee = pay.get("Fee").getAsString();
		JsonObject o = ok("Order created");
		o.addProperty("OrderNO", no);
		o.addProperty("Subject", subject);
		o.addProperty("Fee", fee);
		o.addProperty("PayType", type);
		o.addProperty("Param1", "2088000000000001");
		o.addProperty("Param2", "pay@shop.example");
		o.addProperty("Param3", payKey);
		o.addProperty("OrderInfo", "partner=\"2088000000000001\"&seller=\"pay@shop.example\"&out_trade_no=\"" + no + "\"&subject=\"" + subject
				+ "\"&body=\"" + subject + "\"&total_fee=\"" + fee + "\"&notify_url=\"http://api.service.example/pay/Notify.json\"");
		orders.add(o);
		return o;
	}

	JsonObject newCheck(String lastId) {
		long last = 0;
		try {
			last = Long.parseLong(lastId.trim());
		} catch (Exception e) {
		}
		JsonObject newest = null;
		int count = 0;
		for (JsonElement e : data.getAsJsonArray("pushes")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("ID").getAsLong() > last) {
				count++;
				if (newest == null || m.get("ID").getAsLong() > newest.get("ID").getAsLong())
					newest = m;
			}
		}
		JsonObject o = ok("");
		o.addProperty("NewLastID", newest == null ? "0" : newest.get("ID").getAsString());
		o.addProperty("NewCount", count);
		o.addProperty("NewContent", str(newest, "NewContent", ""));
		o.addProperty("ZhuiType", newest == null ? 0 : newest.get("ZhuiType").getAsInt());
		o.addProperty("ZhuiID", newest == null ? 0 : newest.get("ZhuiID").getAsInt());
		return o;
	}

	JsonObject share(String item, String title) {
		if (item.split("\n", -1).length < 10)
			return fail("Nothing to share", "5001");
		long id = nextAiid++;
		shares.put(id, new String[] { item, title });
		JsonObject o = ok("");
		o.addProperty("AIID", id);
		o.addProperty("URL", "http://share.host/a/" + id);
		return o;
	}

	JsonObject shared(String aiid) {
		String[] s = null;
		try {
			s = shares.get(Long.parseLong(aiid.trim()));
		} catch (NumberFormatException e) {
		}
		if (s == null)
			return fail("Shared item not found", "5002");
		JsonObject o = ok("");
		o.addProperty("ActionItem", s[0]);
		return o;
	}

	JsonObject pushActionItem(boolean isPush, int id) {
		if (isPush) {
			for (JsonElement e : data.getAsJsonArray("pushes"))
				if (e.getAsJsonObject().get("ZhuiType").getAsInt() == 1 && e.getAsJsonObject().get("ZhuiID").getAsInt() == id && e.getAsJsonObject().has("ActionItem")) {
					JsonObject o = ok("");
					o.add("ActionItem", e.getAsJsonObject().get("ActionItem"));
					return o;
				}
		} else {
			for (JsonElement c : data.getAsJsonArray("columns"))
				for (JsonElement ai : arr(c.getAsJsonObject(), "ActionItems"))
					if (ai.getAsJsonObject().get("ActionID").getAsInt() == id) {
						JsonObject o = ok("");
						o.add("ActionItem", ai);
						return o;
					}
		}
		return fail("No such item", "2004");
	}

	// action forms

	JsonObject form(int showId) {
		return data.getAsJsonObject("forms").getAsJsonObject(String.valueOf(showId));
	}

	JsonObject formBySubmit(int submitId) {
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("forms").entrySet())
			for (JsonElement ai : arr(e.getValue().getAsJsonObject(), "ActionItems"))
				if (ai.getAsJsonObject().get("ActionType").getAsInt() == 4 && ai.getAsJsonObject().get("ActionID").getAsInt() == submitId)
					return e.getValue().getAsJsonObject();
		return null;
	}

	JsonArray catalog(String id, String value) {
		JsonObject c = data.getAsJsonObject("catalogs").getAsJsonObject(id);
		if (c == null)
			return null;
		if (value != null && !value.isEmpty())
			return c.has(value) ? c.getAsJsonArray(value) : new JsonArray();
		if (c.has(""))
			return c.getAsJsonArray("");
		JsonArray all = new JsonArray();
		for (Map.Entry<String, JsonElement> e : c.entrySet())
			all.addAll(e.getValue().getAsJsonArray());
		return all;
	}

	/** The choices of a SELECT/RADIO field: its own SItems, or its catalogue keyed by the value of the field attached to it. */
	JsonArray options(JsonObject form, JsonObject field, Map<String, String> values) {
		if (arr(field, "SItems").size() > 0 || str(field, "CataLogID", "").isEmpty())
			return arr(field, "SItems");
		String parentValue = null;
		for (JsonElement e : arr(form, "Items"))
			if (str(e.getAsJsonObject(), "AttachCataID", "").equals(field.get("ID").getAsString())) {
				JsonObject parent = e.getAsJsonObject();
				parentValue = values != null && values.containsKey(parent.get("ID").getAsString()) ? values.get(parent.get("ID").getAsString()) : str(parent, "DefaultValue", "");
			}
		JsonArray c = catalog(field.get("CataLogID").getAsString(), parentValue);
		return c == null ? new JsonArray() : c;
	}

	JsonObject formShow(int id) {
		JsonObject f = form(id);
		if (f == null)
			return fail("This form does not exist", "6001");
		JsonArray items = new JsonArray();
		for (JsonElement e : arr(f, "Items")) {
			JsonObject it = e.getAsJsonObject().deepCopy();
			String type = str(it, "TYPE", "");
			if (type.equals("SELECT") || type.equals("RADIO"))
				it.add("SItems", options(f, it, null));
			items.add(it);
		}
		JsonObject o = ok("");
		o.addProperty("Title", str(f, "Title", ""));
		o.addProperty("Comment", str(f, "Comment", ""));
		o.add("ActionItems", arr(f, "ActionItems"));
		o.add("CacheActionItems", new JsonArray());
		o.add("Items", items);
		return o;
	}

	JsonObject formResult(Map<String, String> p, Submission upload, Account user) {
		int aid = num(p.getOrDefault("ActionID", ""), -1);
		if (aid == 401 || aid == 402)
			return zidChange(user, num(p.getOrDefault("ZID", ""), -1), aid == 401);
		JsonObject f = formBySubmit(aid);
		if (f == null)
			return fail("Unknown action", "6001");
		Submission s = upload != null ? upload : new Submission();
		for (JsonElement e : arr(f, "Items")) {
			JsonObject it = e.getAsJsonObject();
			String id = it.get("ID").getAsString(), type = str(it, "TYPE", ""), desc = str(it, "Description", id);
			boolean allowEmpty = !it.has("TextAllowEmpty") || it.get("TextAllowEmpty").getAsBoolean();
			if (type.equals("FILE")) {
				if (!allowEmpty && upload == null)
					return fail(desc + " is missing", "6002");
				continue;
			}
			String v = p.getOrDefault(id, "");
			int max = it.has("TextMaxLength") ? it.get("TextMaxLength").getAsInt() : 0;
			if (!allowEmpty && v.isEmpty())
				return fail(desc + " must not be empty", "6002");
			if (max > 0 && v.length() > max)
				return fail(desc + " must have at most " + max + " characters", "6003");
			if (!str(it, "TextReg", "").isEmpty() && !v.matches(it.get("TextReg").getAsString()))
				return fail(str(it, "TextRegHint", desc + " is not valid"), "6004");
			if ((type.equals("SELECT") || type.equals("RADIO")) && !v.isEmpty()) {
				boolean found = false;
				for (JsonElement o : options(f, it, p))
					found |= o.getAsJsonObject().get("Value").getAsString().equals(v);
				if (!found)
					return fail(desc + " has no such choice", "6005");
			}
			s.fields.put(id, v);
		}
		s.actionId = aid;
		s.user = user == null ? "" : user.name;
		submissions.add(s);
		JsonObject o = ok(str(f, "ResultMessage", "Sent"));
		o.add("ActionItems", arr(f, "ResultActionItems"));
		return o;
	}

	JsonObject catalogReply(String id, String value) {
		JsonArray c = catalog(id, value);
		if (c == null)
			return fail("No such catalogue", "6006");
		JsonObject o = ok("");
		o.add("Items", c);
		return o;
	}

	// utility

	JsonObject notify(Map<String, String> p) {
		int last = num(p.getOrDefault("LastID", ""), 0), size = num(p.getOrDefault("PageSize", ""), Integer.MAX_VALUE), newLast = last;
		JsonArray items = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("notices"))
			if (e.getAsJsonObject().get("NotifyID").getAsInt() > last && items.size() < size) {
				items.add(e);
				newLast = Math.max(newLast, e.getAsJsonObject().get("NotifyID").getAsInt());
			}
		JsonObject o = ok("");
		o.add("PageInfo", pageInfo(1, 1, Math.max(1, items.size()), items.size()));
		o.addProperty("NewLastID", newLast);
		o.add("Items", items);
		return o;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	JsonObject update(String softVersion) {
		JsonObject u = data.getAsJsonObject("update");
		if (compareVersions(softVersion, u.get("VersionName").getAsString()) >= 0)
			return fail("You have the latest version", "7001");
		JsonObject o = ok("A new version is available");
		for (Map.Entry<String, JsonElement> e : u.entrySet())
			o.add(e.getKey(), e.getValue());
		return o;
	}

	// images

	void imageShow(HttpExchange ex, String q, Map<String, String> p) throws IOException {
		String u = raw(q, "U", "&ability=");
		BufferedImage img = null;
		if (u != null) {
			if (u.toLowerCase().startsWith("http%3a"))
				u = decode(u);
			String path = ownPath(u);
			if (path != null && path.startsWith("/img/"))
				img = loadImage(path.substring(5));
		}
		if (img != null && !"1".equals(p.get("ShowOrg"))) {
			int lw = num(p.getOrDefault("LimitWidth", ""), 0), lh = num(p.getOrDefault("LimitHeight", ""), 0);
			if (lw > 0 || lh > 0) {
				double f = lw > 0 && lh > 0 ? Math.min((double) lw / img.getWidth(), (double) lh / img.getHeight())
						: lw > 0 ? (double) lw / img.getWidth() : (double) lh / img.getHeight();
				img = scale(img, Math.max(1, (int) Math.round(img.getWidth() * f)), Math.max(1, (int) Math.round(img.getHeight() * f)));
			}
		}
		sendImage(ex, img, "png");
	}

	/** The path of a URL on one of this server's host names, else null. */
	static String ownPath(String url) {
		try {
			URI u = URI.create(url);
			return u.getHost() != null && OWN_HOSTS.contains(u.getHost()) && u.getPath() != null ? u.getPath() : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** A shipped file from img/, or name_WxH.png: the shipped name.png scaled to W x H. */
	BufferedImage loadImage(String name) throws IOException {
		if (name.contains("/") || name.contains(".."))
			return null;
		File f = new File(dir, "img/" + name);
		if (f.isFile())
			return ImageIO.read(f);
		Matcher m = Pattern.compile("(.+)_(\\d+)x(\\d+)\\.png").matcher(name);
		if (m.matches() && new File(dir, "img/" + m.group(1) + ".png").isFile())
			return scale(ImageIO.read(new File(dir, "img/" + m.group(1) + ".png")), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		return null;
	}

	static BufferedImage scale(BufferedImage src, int w, int h) {
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	/** A solid badge whose colour comes from its name, so tip_1 and tip_2 differ. */
	static BufferedImage badge(String name) {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f));
		g.fillRect(0, 0, 32, 32);
		g.dispose();
		return img;
	}

	void sendImage(HttpExchange ex, BufferedImage img, String format) throws IOException {
		if (img == null) {
			send(ex, 404, "text/plain", "No such image");
			return;
		}
		if (format.equals("jpg") && img.getType() != BufferedImage.TYPE_INT_RGB) {
			BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(img, 0, 0, Color.WHITE, null);
			g.dispose();
			img = rgb;
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, format, b);
		byte[] bytes = b.toByteArray();
		synchronized (this) {
			if (cutImage) {
				cutImage = false;
				b.reset();
				try (GZIPOutputStream z = new GZIPOutputStream(b)) {
					z.write(bytes);
				}
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
				bytes = java.util.Arrays.copyOf(b.toByteArray(), b.size() / 2);
			}
		}
		send(ex, 200, format.equals("jpg") ? "image/jpeg" : "image/png", bytes);
	}
}
