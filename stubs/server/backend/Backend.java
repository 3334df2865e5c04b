/*
 * Backend stand-in: a small in-memory replacement for the app's servers (the pm "xt" API, the portal, the pay
 * gateway, the activity and community hosts), seeded from stubs/data.json. It listens on 127.0.0.1 on the ports
 * the app's URLs name (stubs/hosts maps their host names here; stubs/hosts.jks serves and trusts the https names)
 * and dispatches by path, whatever the host.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Backend {

	/** 回复格式: XT {r:"0"|"1",m}; PORTAL {status:"1"|"0",message}; PORTAL0 成功为 status "0"; PAY {resultCode,resultData}; COMM {status:100|-1}; RAW 原样 */
	enum Shape { XT, PORTAL, PORTAL0, PAY, COMM, RAW }

	interface Fn { Object run(Q q) throws Exception; }

	static final class Route { final Shape shape; final Fn fn; Route(Shape s, Fn f) { shape = s; fn = f; } }

	static final class Fail extends RuntimeException { final String code; Fail(String m) { this(null, m); } Fail(String c, String m) { super(m); code = c; } }

	/** 一次请求: 查询串、表单、multipart 文本字段和 JSON 体(连同 params / args / mo 里的字段)合在 a 里 */
	static final class Q {
		String path;
		JSONObject a = new JSONObject();
		List<byte[]> files = new ArrayList<>();

		String s(String... keys) {
			for (String k : keys) {
				Object v = a.opt(k);
				if (v != null && v != JSONObject.NULL && !"".equals(v.toString()) && !"null".equals(v.toString())) return v.toString();
			}
			return "";
		}

		int i(int def, String... keys) {
			try { return (int) Double.parseDouble(s(keys)); } catch (NumberFormatException e) { return def; }
		}
	}

	static final int[] HTTP_PORTS = {80, 8080, 8082, 8098, 8392};
	static final int HTTPS_PORT = 443;

	static final Map<String, List<JSONObject>> db = new HashMap<>();
	static final Map<String, Route> routes = new HashMap<>();
	static final Map<String, String> tokens = new HashMap<>();
	static final Map<String, String> codes = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static final Random random = new Random();
	static int seq = 90000;
	static boolean started;

	/** Robolectric 的每个沙盒各自装载本类; 服务器和数据只放在系统类加载器的那一份里 */
	static Class<?> home() {
		ClassLoader sys = ClassLoader.getSystemClassLoader();
		if (Backend.class.getClassLoader() == sys) return null;
		try {
			return Class.forName(Backend.class.getName(), true, sys);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * 启动(每个 JVM 一次); 端口被另一个 JVM 的替身占着时等它退出, 最多 5 分钟。
	 * 从测试沙盒里调用时, 系统类加载器那一份在一个新线程上启动(上下文类加载器为系统的), 服务器的线程不留住沙盒的类加载器
	 */
	public static synchronized void start() throws Exception {
		if (home() != null) {
			Exception[] failed = new Exception[1];
			Thread t = new Thread(null, () -> {
				try {
					home().getMethod("start").invoke(null);
				} catch (Exception e) {
					failed[0] = e;
				}
			}, "backend-start", 0, false);
			t.setContextClassLoader(ClassLoader.getSystemClassLoader());
			t.start();
			t.join();
			if (failed[0] != null) throw failed[0];
			return;
		}
		if (started) return;
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/data.json"))), StandardCharsets.UTF_8));
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String k = it.next();
			JSONArray arr = seed.getJSONArray(k);
			List<JSONObject> l = new ArrayList<>();
			for (int i = 0; i < arr.length(); i++) l.add(arr.getJSONObject(i));
			db.put(k, l);
		}
		for (JSONObject g : db.get("groups")) AVIMConversation.register(g.getString("avosid"), g.getString("groupname"));
		File[] images = new File("stubs/files").listFiles();
		for (File f : images == null ? new File[0] : images) files.put("/files/" + f.getName(), Files.readAllBytes(f.toPath()));
		routes();
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/hosts.jks"))) {
			ks.load(in, pass);
		}
		// JDK 自带的 TLS, 不随哪个测试先启动而变(测试沙盒把 Conscrypt 装在安全提供者的第一位)。
		// JDK 的 TLS 类建第一个引擎时按当时的提供者初始化曲线表, 第一位是 Conscrypt 就会失败, 所以先拿开它建一个
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
		if (conscrypt != null) java.security.Security.removeProvider("Conscrypt");
		try {
			ssl.createSSLEngine();
		} finally {
			if (conscrypt != null) java.security.Security.insertProviderAt(conscrypt, 1);
		}
		long until = System.currentTimeMillis() + 300000;
		List<HttpServer> servers = new ArrayList<>();
		while (true) {
			try {
				for (int port : HTTP_PORTS) servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50));
				HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 50);
				s.setHttpsConfigurator(new HttpsConfigurator(ssl));
				servers.add(s);
				break;
			} catch (BindException e) {
				for (HttpServer s : servers) s.stop(0);
				servers.clear();
				if (System.currentTimeMillis() > until) throw e;
				if (until - System.currentTimeMillis() > 299000) System.err.println("backend: ports busy (" + e.getMessage() + "), waiting");
				Thread.sleep(1000);
			}
		}
		for (HttpServer s : servers) {
			s.createContext("/", Backend::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
			s.start();
		}
		started = true;
	}

	/** 最近一次发给该手机号的验证码 */
	public static synchronized String lastCode(String phone) throws Exception {
		return home() != null ? (String) home().getMethod("lastCode", String.class).invoke(null, phone) : codes.get(phone);
	}

	/** 发布一个版本记录(JSON 文本), 版本检查从此回答它; 返回原先的记录, 测试用它复原 */
	public static synchronized String release(String version) throws Exception {
		if (home() != null) return (String) home().getMethod("release", String.class).invoke(null, version);
		String old = all("versions").get(0).toString();
		all("versions").set(0, new JSONObject(version));
		return old;
	}

	/** 最近下的一笔支付订单(JSON 文本: orderNo, kind, amount, request, status), 没有时为 null */
	public static synchronized String lastOrder() throws Exception {
		if (home() != null) return (String) home().getMethod("lastOrder").invoke(null);
		return all("orders").isEmpty() ? null : all("orders").get(0).toString();
	}

	/** 最近提交的一张表单(JSON 文本: mt, mn, d ...), 没有时为 null */
	public static synchronized String lastForm() throws Exception {
		if (home() != null) return (String) home().getMethod("lastForm").invoke(null);
		return all("forms").isEmpty() ? null : all("forms").get(0).toString();
	}

	/** 收到的开门统计记录(JSON 数组文本, 最新的在前) */
	public static synchronized String doorStats() throws Exception {
		if (home() != null) return (String) home().getMethod("doorStats").invoke(null);
		JSONArray a = new JSONArray();
		for (JSONObject o : all("doorStats")) a.put(o.optJSONArray("params"));
		return a.toString();
	}

	/**
	 * 记一笔缴费(网关只会回答未支付, 真正入账由测试调这里): 账单从未缴列表移到缴费记录; 给的是装修包费或预存款充值的订单号
	 * (lastOrder 的 orderNo)时, 那笔订单记进装修包费记录, 或充值记录并加到余额
	 */
	public static synchronized String recordPayment(String payModeName, String... arrearIds) throws Exception {
		if (home() != null) return (String) home().getMethod("recordPayment", String.class, String[].class).invoke(null, payModeName, arrearIds);
		String pid = "P" + id();
		double total = 0;
		String rid = "";
		for (String aid : arrearIds) {
			JSONObject o = one("orders", "orderNo", aid);
			if (o != null) {
				payOrder(o, payModeName);
				continue;
			}
			JSONObject b = one("bills", "arrearId", aid);
			if (b == null || !b.optString("paymentId").isEmpty()) throw new IllegalArgumentException("no unpaid bill " + aid);
			b.put("paymentId", pid);
			total += num(b, "fee") + num(b, "penalty");
			rid = b.optString("resourceId");
		}
		if (!rid.isEmpty()) add("payments", kv("paymentId", pid, "resourceId", rid, "payModeName", payModeName, "receiptTypeName", "电子收据", "operateDate", now(), "totalFee", money(total)));
		return pid;
	}

	/** 装修包费(订单请求带 payComment)或预存款充值(带 balanceId)的订单入账 */
	static void payOrder(JSONObject o, String payModeName) throws Exception {
		JSONObject r = o.getJSONObject("request");
		if (!"unpaid".equals(o.optString("status"))) throw new IllegalArgumentException("order already paid " + o.optString("orderNo"));
		JSONObject u = one("residents", "contactId", r.optString("contactId"));
		if (r.has("payComment")) {
			add("bags", kv("contactId", r.optString("contactId"), "paytime", now(), "paycomment", r.optString("payComment"), "paymoney", o.optString("amount")));
		} else {
			JSONObject b = one("balances", "balanceId", r.optString("balanceId"));
			if (b == null) throw new IllegalArgumentException("not a handbag or prestore order " + o.optString("orderNo"));
			b.put("balance", money(num(b, "balance") + num(o, "amount")));
			JSONObject p = one("projects", "projectId", b.optString("projectId"));
			add("payLines", kv("balanceid", b.optString("balanceId"), "shddnum", o.optString("orderNo"), "name", "预存物业费", "paytype", payModeName, "nichen", u == null ? "" : u.optString("nickname"),
					"projectname", p == null ? "" : p.optString("projectName"), "paytime", now(), "contactid", r.optString("contactId"), "paymoney", o.optString("amount")));
		}
		o.put("status", "paid");
	}

	// ---- HTTP ----

	static void handle(HttpExchange x) {
		int code = 200;
		byte[] out;
		String type = "application/json;charset=utf-8";
		try {
			Q q = parse(x);
			synchronized (Backend.class) {
				Route r = routes.get(q.path);
				if (q.path.startsWith("/files/") && files.containsKey(q.path)) {
					out = files.get(q.path);
					type = "image/jpeg";
				} else if (r == null) {
					code = 404;
					out = "{\"r\":\"1\",\"m\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
				} else {
					// 处理函数回 byte[] 为 PNG 图片, 回字符串为网页
					Object v = answer(r, q);
					out = v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
					if (v instanceof byte[]) type = "image/png";
					else if (v instanceof String) type = "text/html;charset=utf-8";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = ("{\"r\":\"1\",\"m\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		try {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(code, out.length);
			try (OutputStream os = x.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	static Q parse(HttpExchange x) throws Exception {
		Q q = new Q();
		q.path = x.getRequestURI().getPath();
		form(q.a, x.getRequestURI().getRawQuery());
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (InputStream in = x.getRequestBody()) {
			in.transferTo(bo);
		}
		byte[] body = bo.toByteArray();
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (ct.contains("multipart/")) {
			multipart(q, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (text.startsWith("{")) {
			JSONObject o = new JSONObject(text);
			merge(q.a, o);
			for (String k : new String[] {"params", "args", "mo"}) {
				if (o.optJSONObject(k) != null) merge(q.a, o.optJSONObject(k));
			}
		} else {
			form(q.a, text);
		}
		return q;
	}

	static void form(JSONObject a, String s) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String p : s.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) a.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
		}
	}

	static void multipart(Q q, byte[] body, String boundary) throws Exception {
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h);
			String val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) continue;
			byte[] bytes = val.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) q.files.add(bytes);
			else q.a.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	static void merge(JSONObject to, JSONObject from) throws Exception {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			to.put(k, from.get(k));
		}
	}

	/** 运行处理函数, 按格式包好回复; 老接口("/xt/")带了未知的 token 回 r "2" */
	static Object answer(Route r, Q q) throws Exception {
		String t = q.s("T", "token");
		if (q.path.startsWith("/xt/") && !t.isEmpty() && !tokens.containsKey(t)) return kv("r", "2", "m", "登录已过期");
		try {
			Object v = r.fn.run(q);
			switch (r.shape) {
			case XT: {
				JSONObject o = v == null ? new JSONObject() : (JSONObject) v;
				return o.put("r", "0");
			}
			case PORTAL: return kv("status", "1", "data", v);
			case PORTAL0: return kv("status", "0", "data", v);
			case PAY: return kv("resultCode", "200", "resultMessage", "成功", "resultData", v);
			case COMM: return v instanceof JSONObject && ((JSONObject) v).has("status") ? v : kv("status", 100, "data", v);
			default: return v;
			}
		} catch (Fail f) {
			String m = f.getMessage();
			switch (r.shape) {
			case PORTAL: return kv("status", "0", "message", m);
			case PORTAL0: return kv("status", "1", "message", m, "data", f.code == null ? JSONObject.NULL : new JSONObject());
			case PAY: return kv("resultCode", f.code == null ? "500" : f.code, "resultMessage", m);
			case COMM: return kv("status", -1, "msg", m);
			default: return kv("r", "1", "m", m, "msg", m, "message", m, "resultMessage", m, "success", false);
			}
		}
	}

	// ---- store ----

	static JSONObject kv(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		return o;
	}

	static List<JSONObject> all(String coll) {
		return db.computeIfAbsent(coll, k -> new ArrayList<>());
	}

	/** 按 键,值 过滤; 值为空的条件不算 */
	static List<JSONObject> where(String coll, String... kv) {
		List<JSONObject> l = new ArrayList<>();
		next: for (JSONObject o : all(coll)) {
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i + 1] != null && !kv[i + 1].isEmpty() && !kv[i + 1].equals(o.optString(kv[i]))) continue next;
			}
			l.add(o);
		}
		return l;
	}

	static JSONObject one(String coll, String... kv) {
		List<JSONObject> l = where(coll, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	/** 新记录放在最前, 下一次列表第一页就有它 */
	static JSONObject add(String coll, JSONObject o) {
		all(coll).add(0, o);
		return o;
	}

	static String id() {
		return String.valueOf(++seq);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static double num(JSONObject o, String k) {
		try { return Double.parseDouble(o.optString(k)); } catch (NumberFormatException e) { return 0; }
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	/** 两点(度)间的地面距离, 米 */
	static double metresBetween(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	static JSONArray arr(List<JSONObject> l) {
		return new JSONArray(l);
	}

	/** 分页: page 从 1 起(first 为 0 时从 0 起); 没给页码时整表 */
	static JSONArray page(List<JSONObject> l, Q q, int size, int first) {
		size = q.i(size, "pagesize", "pageSize");
		int p = q.i(-1, "page", "pageNum", "pagenum", "pageNo");
		if (p < 0) return arr(l);
		int from = Math.max(0, (p - first) * size);
		return arr(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
	}

	/** "50W以下"、"50W-80W"、"120W以上" 这类价格区间(万元)换成 "下限,上限"(元), 其余原样 */
	static String region(String s) {
		if (!s.contains("W")) return s;
		String v = s.replaceAll("(\\d+)W", "$10000").replace("以下", "").replace("以上", "");
		return s.endsWith("以下") ? "N," + v : s.endsWith("以上") ? v + ",N" : v.replace("-", ",");
	}

	/** 房源列表行另带旧版租售列表(RentAndSale)读的键: 数值的 price/meter, demandType 2 售 1 租 */
	static JSONObject legacy(JSONObject o) throws Exception {
		JSONObject c = copy(o);
		JSONArray pics = new JSONArray();
		for (int i = 0; i < o.optJSONArray("picData").length(); i++) pics.put(kv("pictureUrl", o.getJSONArray("picData").getJSONObject(i).optString("url")));
		return c.put("price", num(o, "housePrice")).put("meter", num(o, "houseMeter")).put("demandType", "3".equals(o.optString("targetType")) ? 1 : 2).put("floor", o.optString("houseFloor"))
				.put("decorate", o.optString("houseDecorate")).put("projectYear", o.optString("houseProjectYear")).put("createDate", o.optString("createDateStr")).put("pictureSet", pics);
	}

	static JSONObject copy(JSONObject o) throws Exception {
		return new JSONObject(o.toString());
	}

	/** 离所给经度、纬度最近的城市(种子城市带 lng、lat); 坐标不是数字时为 null */
	static JSONObject nearestCity(String lng, String lat) {
		JSONObject best = null;
		double bd = 0;
		try {
			double x = Double.parseDouble(lng), y = Double.parseDouble(lat);
			for (JSONObject c : all("cities")) {
				double d = Math.hypot((num(c, "lng") - x) * Math.cos(Math.toRadians(y)), num(c, "lat") - y);
				if (best == null || d < bd) { best = c; bd = d; }
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return best;
	}

	/** 一页简单网页: 标题和各段文字(转义后) */
	static String html(String title, String... paras) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>");
		for (String p : paras) b.append("<p>").append(esc(p)).append("</p>");
		return b.append("</body></html>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** 存下上传的图片, 返回它的地址 */
	static String file(byte[] b) {
		String p = "/files/" + id() + ".jpg";
		files.put(p, b);
		return "http://pm.example:8098" + p;
	}

	static JSONObject me(Q q) {
		String t = q.s("T", "token");
		String cid = tokens.containsKey(t) ? tokens.get(t) : q.s("contactId", "userId", "uid", "contactid", "publisher", "ID");
		return one("residents", "contactId", cid);
	}

	static JSONObject user(Q q) {
		JSONObject u = me(q);
		if (u == null) throw new Fail("请先登录");
		return u;
	}

	static String issueCode(String phone) {
		if (phone.length() != 11) throw new Fail("手机号码不正确");
		String c = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, c);
		return c;
	}

	static void checkCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Fail("验证码错误");
		codes.remove(phone);
	}

	/** 登录后给客户端的用户资料(含门禁数据) */
	static JSONObject userData(JSONObject u, String token) throws Exception {
		JSONObject d = copy(u);
		d.remove("password");
		d.put("token", token).put("T", token).put("userId", u.optString("contactId")).put("mobile", u.optString("loginName")).put("loginPhone", u.optString("loginName"))
				.put("nichen", u.optString("nickname")).put("sHeadImg", u.optString("headImg"));
		d.put("projectDoorList", arr(where("doors", "PROJECT_ID", u.optString("projectId"), "kind", "project")));
		d.put("doorList", arr(where("doors", "PROJECT_ID", u.optString("projectId"), "kind", "cell")));
		return d;
	}

	static JSONObject houseOf(JSONObject u, String rid) {
		return one("houses", "contactId", u.optString("contactId"), "resourceId", rid);
	}

	/** 账单补齐各页面读的派生字段 */
	static JSONObject bill(JSONObject b) throws Exception {
		JSONObject o = copy(b);
		boolean paid = !b.optString("paymentId").isEmpty();
		String fee = b.optString("fee");
		o.put("price", fee).put("receivable", fee).put("receivableFee", fee).put("accrualFee", fee).put("num", "1")
				.put("totalFee", money(num(b, "fee") + num(b, "penalty"))).put("paidupFee", paid ? fee : "0.00")
				.put("paidupPenalty", paid ? b.optString("penalty") : "0.00").put("accrualDate", b.optString("shareDate"))
				.put("timeZone", b.optString("shareDate")).put("receviceDate", b.optString("createDate"))
				.put("parentAccountId", b.optString("accountId")).put("receiptTypeTextView", "电子收据")
				.put("receiptNo", b.optString("paymentId")).put("receiptType", "1").put("payType", paid ? "1" : "");
		return o;
	}

	static List<JSONObject> bills(String rid, boolean paid) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : where("bills", "resourceId", rid)) {
			if (b.optString("paymentId").isEmpty() != paid) l.add(bill(b));
		}
		return l;
	}

	/** 按月份分组: [{shareDate, dt, 合计, arrearList/bills:[...]}] */
	static JSONArray byMonth(List<JSONObject> l) throws Exception {
		Map<String, List<JSONObject>> m = new LinkedHashMap<>();
		for (JSONObject b : l) m.computeIfAbsent(b.optString("shareDate"), k -> new ArrayList<>()).add(b);
		JSONArray out = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> e : m.entrySet()) {
			double fee = 0, pen = 0, paid = 0;
			for (JSONObject b : e.getValue()) { fee += num(b, "fee"); pen += num(b, "penalty"); paid += num(b, "paidupFee"); }
			JSONObject first = e.getValue().get(0);
			out.put(kv("shareDate", e.getKey(), "dt", e.getKey(), "accountId", first.optString("accountId"), "accountName", e.getKey() + " 费用",
					"arrearId", first.optString("arrearId"), "createDate", first.optString("createDate"), "parentAccountId", "",
					"receivableFee", money(fee), "penalty", money(pen), "totalFee", money(fee + pen), "paidupFee", money(paid),
					"arrearList", arr(e.getValue()), "bills", arr(e.getValue())));
		}
		return out;
	}

	/** 下一个支付订单(网关只下单, 不会回答已支付) */
	static Object order(Q q, String kind) throws Exception {
		double amount = 0;
		if (!q.s("a", "payMoney", "payTotal", "total").isEmpty()) {
			amount = Double.parseDouble(q.s("a", "payMoney", "payTotal", "total").replaceAll("[^0-9.]", ""));
		} else {
			for (String aid : q.s("aid").split(",")) {
				JSONObject b = aid.isEmpty() ? null : one("bills", "arrearId", aid);
				// pt 3: 不含滞纳金
				if (b != null) amount += num(b, "fee") + ("3".equals(q.s("pt")) ? 0 : num(b, "penalty"));
			}
			JSONArray rs = q.a.optJSONArray(q.a.has("resultSet") ? "resultSet" : "bills");
			for (int i = 0; rs != null && i < rs.length(); i++) amount += num(rs.getJSONObject(i), rs.getJSONObject(i).has("fee") ? "fee" : "DebtsAmount");
		}
		String no = "NO" + id();
		add("orders", kv("orderNo", no, "kind", kind, "amount", money(amount), "request", q.a, "status", "unpaid", "createDate", now()));
		switch (kind) {
		case "bank": return no + "|898000000000001|" + money(amount) + "|" + System.currentTimeMillis();
		case "tenpay": return "TK" + no;
		case "weixin": return kv("appid", "wx0000000000000000", "partnerid", "1900000001", "prepayid", "wx" + no, "package", "Sign=WXPay",
				"noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "UNSIGNED");
		default: return kv("partner", "2088000000000001", "seller_id", "pay@example.com", "out_trade_no", no, "subject", "物业缴费", "body", "物业缴费",
				"total_fee", money(amount), "notify_url", "http://pay.example/notify", "sign", "UNSIGNED", "sign_type", "RSA", "service", "mobile.securitypay.pay",
				"it_b_pay", "30m", "_input_charset", "utf-8", "payment_type", "1", "show_url", "m.alipay.com");
		}
	}

	static JSONObject model(String mi, String mn, String mt, String... cdc) throws Exception {
		JSONArray d = new JSONArray();
		for (int i = 0; i < cdc.length; i += 3) d.put(kv("tp", "1", "tl", cdc[i], "cd", cdc[i + 1], "c", cdc[i + 2], "r", 0, "a", 0, "ct", 0, "e", ""));
		return kv("mi", mi, "mn", mn, "mt", mt, "d", d);
	}

	static JSONArray housesModels(JSONObject u, String mt) throws Exception {
		JSONArray ma = new JSONArray();
		for (JSONObject h : where("houses", "contactId", u.optString("contactId"))) {
			ma.put(model(h.optString("resourceId"), h.optString("resourceName"), mt, "房屋编号", "resourceId", h.optString("resourceId"), "房屋", "resourceName", h.optString("projectName") + " " + h.optString("resourceName")));
		}
		return ma;
	}

	static String dItem(JSONObject m, String cd) {
		JSONArray d = m.optJSONArray("d");
		for (int i = 0; d != null && i < d.length(); i++) {
			if (cd.equals(d.optJSONObject(i).optString("cd"))) return d.optJSONObject(i).optString("c");
		}
		return "";
	}

	/** 切换当前房屋 */
	static JSONObject switchHouse(JSONObject u, String rid) throws Exception {
		JSONObject h = houseOf(u, rid);
		if (h == null) throw new Fail("未绑定该房屋");
		for (JSONObject o : where("houses", "contactId", u.optString("contactId"))) o.put("defRes", o == h ? "0" : "1");
		for (String k : new String[] {"projectId", "projectName", "resourceId", "resourceName", "balanceId", "userType", "tenancyId"}) u.put(k, h.optString(k));
		return kv("projectId", h.optString("projectId"), "resourceId", rid, "projectName", h.optString("projectName"), "resourceName", h.optString("resourceName"),
				"balanceId", h.optString("balanceId"), "userType", h.optString("userType"), "tenancyId", h.optString("tenancyId"));
	}

	static void on(String paths, Shape s, Fn f) {
		for (String p : paths.split(" ")) routes.put(p, new Route(s, f));
	}

	static void routes() {
		Shape XT = Shape.XT, PORTAL = Shape.PORTAL, PORTAL0 = Shape.PORTAL0, PAY = Shape.PAY, COMM = Shape.COMM, RAW = Shape.RAW;

		// ---- 账号 ----
		on("/api/customer/userLogin /app/loginBussiness.htm", RAW, q -> {
			boolean old = q.a.has("l");
			JSONObject u = one("residents", "loginName", q.s("loginName", "l"));
			if (u == null || q.s("loginName", "l").isEmpty() || !u.optString("password").equals(q.s("password", "p"))) {
				return old ? kv("r", "1", "m", "用户名或密码错误") : kv("status", "0", "message", "用户名或密码错误");
			}
			String t = UUID.randomUUID().toString().replace("-", "");
			tokens.put(t, u.optString("contactId"));
			if (!q.s("xingeToken").isEmpty()) u.put("xingeToken", q.s("xingeToken"));
			return old ? kv("r", "0", "T", t, "data", userData(u, t)) : kv("status", "1", "data", userData(u, t));
		});
		on("/api/query/vcode", PORTAL, q -> {
			boolean known = one("residents", "loginName", q.s("mobile")) != null;
			if ("0".equals(q.s("verifyType")) && known) throw new Fail("该手机号已注册");
			if (!"0".equals(q.s("verifyType")) && !known) throw new Fail("该手机号未注册");
			issueCode(q.s("mobile"));
			return null;
		});
		on("/api/save/registerNew", PORTAL, q -> {
			String phone = q.s("mobile");
			checkCode(phone, q.s("vCode"));
			if (one("residents", "loginName", phone) != null) throw new Fail("该手机号已注册");
			if (q.s("password").length() < 6) throw new Fail("密码至少6位");
			JSONObject u = add("residents", kv("contactId", id(), "loginName", phone, "password", q.s("password"), "name", phone, "nickname", phone,
					"userType", "2", "projectId", "", "projectName", "", "resourceId", "", "resourceName", "", "balanceId", "", "tenancyId", "1", "headImg", ""));
			return kv("contactId", u.optString("contactId"));
		});
		on("/api/modify/password", PORTAL, q -> {
			JSONObject u = one("residents", "loginName", q.s("loginName"));
			if (u == null) throw new Fail("该手机号未注册");
			checkCode(q.s("loginName"), q.s("verifyCode"));
			u.put("password", q.s("password"));
			return null;
		});
		on("/xt/app/modifyPassword.app", XT, q -> {
			JSONObject u = user(q);
			if (!u.optString("password").equals(q.s("op"))) throw new Fail("原密码错误");
			u.put("password", q.s("p"));
			return null;
		});
		on("/members/member", RAW, q -> {
			JSONObject u = one("residents", "contactId", new JSONObject(q.s("sInput")).optString("ID"));
			if (u == null) return kv("success", false, "message", "用户不存在");
			JSONObject h = houseOf(u, u.optString("resourceId"));
			return kv("success", true, "Item", kv("sHeadImg", u.optString("headImg"), "sNickName", u.optString("nickname"), "sAddress", u.optString("address"),
					"sProjectName", u.optString("projectName"), "sResourceName", u.optString("resourceName"), "sRelation", h != null && "1".equals(h.optString("relationType")) ? "fz" : "zh"));
		});
		on("/members/saveUserInfo", RAW, q -> {
			JSONObject u = user(q);
			for (String[] k : new String[][] {{"sNickName", "nickname"}, {"sHeadImg", "headImg"}, {"sAddress", "address"}}) {
				if (!q.s(k[0]).isEmpty()) u.put(k[1], q.s(k[0]));
			}
			return kv("success", true);
		});
		Fn heads = q -> {
			JSONArray rows = new JSONArray();
			for (String id : q.s("IDs", "contactId").split(",")) {
				JSONObject u = one("residents", "contactId", id.trim());
				if (u != null) rows.put(kv("iClientID", u.optString("contactId"), "ID", Integer.parseInt(u.optString("contactId")), "sHeadImg", u.optString("headImg"), "sNickName", u.optString("nickname"), "sName", u.optString("name")));
			}
			return kv("datas", kv("success", true, "rows", rows));
		};
		on("/app/getUserHeadAndStepS.json /app/getUserHeadAndStep.json", RAW, heads);
		on("/xt/app/fetch.app", XT, q -> {
			String mt = q.s("mt");
			if ("contactInfoService".equals(mt)) {
				JSONObject u = user(q);
				JSONObject mo = model(u.optString("contactId"), "个人信息", mt, "编号", "contactId", u.optString("contactId"), "姓名", "name", u.optString("name"),
						"手机", "mobile", u.optString("loginName"), "登录名", "loginName", u.optString("loginName"));
				return kv("mo", mo.put("md", "").put("so", new JSONArray().put(kv("i", "1", "n", "保存"))));
			}
			if ("loadLandInfoService".equals(mt)) {
				JSONObject land = one("lands", "mi", q.s("mi"));
				if (land == null) throw new Fail("地块不存在");
				return kv("mo", copy(land).put("mn", "地块详情").put("md", "").put("so", new JSONArray()));
			}
			JSONObject m = one("models", "mt", mt, "mi", q.s("mi"));
			if (m == null) throw new Fail("没有该表单");
			return kv("mo", copy(m).put("mi", q.s("mi").isEmpty() ? m.optString("mi") : q.s("mi")));
		});

		// ---- 房屋 ----
		on("/api/commons/getBindHouseInfo", XT, q -> kv("data", arr(where("houses", "contactId", q.s("contactid", "contactId")))));
		on("/api/customer/changeBindHouse", PORTAL, q -> switchHouse(user(q), q.s("resourceId")));
		on("/xt/app/switchResource.app", XT, q -> kv("data", switchHouse(user(q), q.s("resourceId"))));
		on("/xt/app/queryArrayHouse.app", XT, q -> kv("data", arr(where("houses", "contactId", q.s("contactId")))));
		on("/xt/app/queryArrayListNew.json", XT, q -> {
			JSONArray out = new JSONArray();
			for (JSONObject h : where("houses", "contactId", user(q).optString("contactId"))) {
				double fee = 0;
				for (JSONObject b : bills(h.optString("resourceId"), false)) fee += num(b, "totalFee");
				out.put(copy(h).put("totalFee", money(fee)));
			}
			return kv("data", out);
		});
		on("/api/getBuilding", PORTAL0, q -> arr(where("buildings", "up", q.s("projectId"), "typeName", "楼栋")));
		on("/api/getHouseByBuild", PORTAL0, q -> {
			JSONArray houses = page(where("buildings", "build", q.s("buildId")), q, 40, 1);
			if (q.i(1, "pageNum") > 1 && houses.length() == 0) throw new Fail("0", "没有更多了");
			return kv("unit", arr(where("buildings", "up", q.s("buildId"), "typeName", "单元")), "houseList", houses);
		});
		on("/api/getUnitHouseAndCenByUnitId", PORTAL0, q -> kv("cen", arr(where("buildings", "up", q.s("unitId"), "typeName", "楼层")), "houseList", page(where("buildings", "unit", q.s("unitId")), q, 40, 1)));
		on("/api/getCenHouseAndCenByCenId", PORTAL0, q -> kv("houseList", page(where("buildings", "up", q.s("cenId"), "typeName", "房屋"), q, 40, 1)));
		on("/api/getRenZhenMobile", PORTAL0, q -> {
			JSONObject r = one("buildings", "buildId", q.s("resourceId"), "typeName", "房屋");
			if (r == null || r.optString("mobile").isEmpty()) throw new Fail("该房屋没有登记手机号");
			return new JSONArray().put(kv("mobile", r.optString("mobile")));
		});
		on("/api/saveRenZhen", PORTAL0, q -> {
			JSONObject u = user(q);
			JSONObject r = one("buildings", "buildId", q.s("resourceId"), "typeName", "房屋");
			if (r == null || !r.optString("mobile").equals(q.s("mobile"))) throw new Fail("手机号与房屋登记的不一致");
			JSONObject p = one("projects", "projectId", r.optString("projectId"));
			String name = one("buildings", "buildId", r.optString("build")).optString("buildName") + one("buildings", "buildId", r.optString("unit")).optString("buildName") + r.optString("buildName");
			if (houseOf(u, q.s("resourceId")) == null) {
				add("houses", kv("contactId", u.optString("contactId"), "customerName", u.optString("name"), "defRes", "1", "nichen", u.optString("nickname"), "projectId", r.optString("projectId"),
						"projectid", r.optString("projectId"), "projectName", p.optString("projectName"), "resourceId", q.s("resourceId"), "resourceName", name, "resourceTypeId", "1",
						"balanceId", "", "userType", "3", "tenancyId", "1", "relationType", "1", "relationTypeTextView", "业主", "fullId", "", "parentId", r.optString("up"), "fldguid", q.s("resourceId"), "customerId", ""));
			}
			JSONObject d = switchHouse(u, q.s("resourceId"));
			JSONObject ud = userData(u, "");
			return d.put("projectDoorList", ud.get("projectDoorList")).put("doorList", ud.get("doorList"));
		});
		Fn cities = q -> {
			Map<String, JSONArray> m = new LinkedHashMap<>();
			List<JSONObject> l = q.path.endsWith("project") ? where("projects", "cityArea", q.s("cityArea"), "administrativeArea", q.s("administrativeArea")) : all("cities");
			for (JSONObject c : l) m.computeIfAbsent(c.optString("fristSpell"), k -> new JSONArray()).put(kv("id", c.optString("id"), "name", c.optString("name"), "type", c.optInt("type", 1)));
			JSONArray out = new JSONArray();
			for (Map.Entry<String, JSONArray> e : m.entrySet()) out.put(kv("fristSpell", e.getKey(), "perList", e.getValue()));
			return out;
		};
		on("/api/query/division/city /api/query/division/project", PORTAL, cities);
		on("/api/query/division/location", RAW, q -> {
			JSONObject c = nearestCity(q.s("longitudes"), q.s("latitudes"));
			if (c == null) return kv("status", "0", "message", "定位失败");
			return kv("status", "1", "position", kv("cityId", c.optString("id"), "cityName", c.optString("name")));
		});
		on("/api/query/division/area", PORTAL, q -> arr(where("areas", "parentId", q.s("parentId"))));
		on("/api/query/division/keword", PORTAL, q -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : all("1".equals(q.s("type")) ? "cities" : "projects")) {
				if (p.optString("name").contains(q.s("keyword"))) out.put(kv("id", p.optString("id"), "name", p.optString("name")));
			}
			return out;
		});
		on("/api/resource/app/query/roomnum", PORTAL, q -> {
			JSONArray out = new JSONArray();
			for (JSONObject r : where("buildings", "projectId", q.s("projectId"), "typeName", "房屋")) {
				if (r.optString("buildName").contains(q.s("roomNum"))) out.put(kv("resourceId", r.optString("buildId"), "resourceName", r.optString("buildName")));
			}
			return out;
		});

		// ---- 物业费 ----
		Fn arrears = q -> kv("data", byMonth(bills(q.s("resourceId"), false)));
		on("/xt/app/arrearList.app /xt/app/arrearListByResourceId.json", XT, arrears);
		on("/xt/app/queryArrearByResourceId.app", XT, q -> {
			JSONObject b = one("balances", "objectId", q.s("resourceId"));
			List<JSONObject> l = bills(q.s("resourceId"), false);
			JSONArray months = byMonth(l);
			// 物业缴费页合计账单的 fee, 下单用 pt 4(含滞纳金): 这里的 fee 是应缴的, 含滞纳金(改的是 months 里的同一批账单)
			for (JSONObject x : l) x.put("fee", x.optString("totalFee"));
			return kv("data", kv("balanceInfo", kv("balance", b == null ? "0.00" : b.optString("balance"), "balanceId", b == null ? "0" : b.optString("balanceId")),
					"arrearList", months));
		});
		on("/xt/app/paymentListHistory.app", XT, q -> kv("data", byMonth(bills(q.s("resourceId"), true))));
		Fn payments = q -> {
			List<JSONObject> l = new ArrayList<>();
			// 起止日期(yyyy-MM-dd)含两端; 没送的一端不限
			for (JSONObject p : where("payments", "resourceId", q.s("resourceId"))) {
				String d = p.optString("operateDate").substring(0, 10);
				if (!q.s("startDate").isEmpty() && d.compareTo(q.s("startDate")) < 0 || !q.s("endDate").isEmpty() && d.compareTo(q.s("endDate")) > 0) continue;
				l.add(p);
			}
			return kv("Total", l.size(), "Rows", page(l, q, 20, 1));
		};
		on("/xt/app/paymentList.app /xt/app/paymentListNew.json", XT, payments);
		Fn paymentDetail = q -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject b : where("bills", "paymentId", q.s("paymentId"))) l.add(bill(b));
			return kv("Total", l.size(), "Rows", arr(l));
		};
		on("/xt/app/paymentDetailList.app /xt/app/paymentDetailListByResourceId.json", XT, paymentDetail);
		on("/xt/app/searchBalanceMoneyNew.json", XT, q -> {
			JSONObject b = q.s("balanceId").isEmpty() || "0".equals(q.s("balanceId")) ? one("balances", "objectId", q.s("objectId")) : one("balances", "balanceId", q.s("balanceId"));
			if (b == null) throw new Fail("没有预存账户");
			return kv("data", kv("balance", b.optString("balance"), "balanceId", b.optString("balanceId")));
		});
		on("/xt/app/searchPayLine.json", XT, q -> kv("data", arr(where("payLines", "balanceid", q.s("balanceId")))));
		on("/xt/app/appTakeBagList.app", XT, q -> kv("Rows", page(where("bags", "contactId", q.s("contactId")), q, 20, 1)));
		on("/yiruan/getObjectByPhone.json", XT, q -> {
			JSONArray p = new JSONArray();
			JSONObject u = one("residents", "loginName", q.s("phone"));
			for (JSONObject h : u == null ? new ArrayList<JSONObject>() : where("houses", "contactId", u.optString("contactId"))) {
				p.put(kv("fldGuid", h.optString("resourceId"), "objectName", h.optString("projectName") + h.optString("resourceName")));
			}
			return kv("p", p);
		});
		on("/yiruan/getFeeDetail.json", XT, q -> kv("p", arr(bills(q.s("resourceId"), false))));
		String[][] orders = {
				{"bank", "/xt/app/fetchBankParamNew.app /xt/app/createPayInfoBank.json /xt/app/yinlianForTakeBag.app /xt/app/createBankPayInfo.app /yiruan/createPayInfoBank.json"},
				{"tenpay", "/xt/app/fetchTenpayParam.app /yiruan/createPayInfoTen.json"},
				{"alipay", "/xt/app/fetchAlipayParamNew.app /xt/app/createPayInfo.json /xt/app/alipayForTakeBag.app /xt/app/createAliPayInfo.app /yiruan/createPayInfo.json"},
				{"weixin", "/xt/app/fetchBankParamWeixinNew.app /xt/app/createPayInfoTen.json /xt/app/weixinForTakeBag.app"}};
		for (String[] o : orders) on(o[1], XT, q -> kv("p", order(q, o[0])));
		on("/api/cmb/CmbBill", XT, q -> kv("data", "http://pay.example/wap/orders?orderNo=" + ((String) order(q, "bank")).split("\\|")[0]));
		// 支付网关: {service:"...~api~名称", args:{...}}
		on("/api/v8 /apitw/v8", PAY, q -> {
			String svc = q.s("service");
			svc = svc.substring(svc.lastIndexOf('~') + 1);
			switch (svc) {
			case "G_Tenantrys": return arr(all("tenantrys"));
			case "G_AlreadyBindHouse": return arr(where("payHouses", "uid", user(q).optString("contactId")));
			case "G_Bill":
			case "G_FreeHistory": {
				JSONObject h = one("payHouses", "_hash", q.s("hash"));
				if (h == null) throw new Fail("没有该房屋");
				JSONObject u = one("residents", "contactId", h.optString("uid"));
				List<JSONObject> l = bills(h.getJSONObject("obj").optString("houseId"), svc.equals("G_FreeHistory"));
				for (JSONObject b : l) b.put("_hash", q.s("hash")).put("phoneMasterName", h.getJSONObject("obj").optString("name")).put("userName", u == null ? "" : u.optString("name")).put("userid", h.optString("uid"));
				if (l.isEmpty()) throw new Fail("4001", "暂无账单");
				JSONArray m = byMonth(l);
				for (int i = 0; i < m.length(); i++) m.getJSONObject(i).remove("arrearList");
				return m;
			}
			case "P_NotBindHouseList_VerifyCode": issueCode(q.s("mobile")); return null;
			case "G_NotBindHouseList": {
				checkCode(q.s("mobile"), q.s("verifyCode"));
				JSONArray out = new JSONArray();
				for (JSONObject h : where("payHouses", "mobile", q.s("mobile"), "tenantryId", q.s("tenantryId"))) {
					if (!h.optString("uid").equals(q.s("uid"))) out.put(h.getJSONObject("obj"));
				}
				return out;
			}
			case "P_BindHouse": {
				JSONArray l = q.a.optJSONArray("bindHouseList");
				for (int i = 0; l != null && i < l.length(); i++) {
					JSONObject o = l.getJSONObject(i);
					JSONObject h = null;
					for (JSONObject p : all("payHouses")) if (p.getJSONObject("obj").optString("houseId").equals(o.optString("houseId", o.optString("RoomID")))) h = p;
					if (h == null) throw new Fail("没有该房屋");
					h.put("uid", q.s("uid"));
				}
				return null;
			}
			case "P_Pay_Ali": return order(q, "alipay");
			default: throw new Fail("未知服务 " + svc);
			}
		});

		// 商城收银台下单: data={order_id, sess_id, app_type, user_id}
		on("/openapi/payapp/orderpay", RAW, q -> {
			JSONObject d = new JSONObject(q.s("data").isEmpty() ? "{}" : q.s("data"));
			if (d.optString("order_id").isEmpty()) return kv("result", "fail", "msg", "缺少订单号");
			JSONObject mall = one("mallOrders", "order_id", d.optString("order_id"));
			if (mall == null) return kv("result", "fail", "msg", "订单不存在");
			q.a.put("payTotal", mall.optString("total")); // 金额按商城订单
			String type = d.optString("app_type");
			Object p = order(q, "wxapppay".equals(type) ? "weixin" : "cmbpay".equals(type) ? "bank" : "alipay");
			JSONObject o = all("orders").get(0);
			String no = o.optString("orderNo"), amount = o.optString("amount");
			// 招行: 提交到一网通的表单页
			String form = "<form method=\"post\" action=\"http://pay.example/wap/orders\"><input type=\"hidden\" name=\"BillNo\" value=\"" + no + "\"><input type=\"hidden\" name=\"Amount\" value=\"" + amount
					+ "\"><input type=\"hidden\" name=\"MerchantUrl\" value=\"http://backtohome\"><input type=\"submit\" value=\"确认支付\"></form>";
			String submit = html(mall.optString("subject"), "订单号 " + no, "金额 " + amount + " 元").replace("</body>", form + "</body>");
			JSONObject out = p instanceof JSONObject ? (JSONObject) p : new JSONObject();
			return kv("result", "success", "data", out.put("bill_id", "BILL" + d.optString("order_id")).put("sign", "out_trade_no=" + no + "&total_fee=" + amount).put("submit_str", submit));
		});

		// ---- 报修 ----
		on("/xt/app/submit.app", XT, q -> {
			JSONObject u = user(q);
			String uid = u.optString("contactId");
			JSONObject rep = one("repairs", "problemId", q.s("problemId"));
			switch (q.s("op")) {
			case "add": {
				JSONObject d = q.a.getJSONArray("d").getJSONObject(0);
				if (d.optString("content").trim().isEmpty()) throw new Fail("请填写报修内容");
				JSONObject h = houseOf(u, q.s("mi"));
				String pid = id();
				add("repairs", kv("problemId", pid, "userId", uid, "title", d.optString("title"), "content", d.optString("content"), "houseName", h == null ? "" : h.optString("projectName"),
						"resourceName", h == null ? "" : h.optString("resourceName"), "reservDate", q.s("reservDate"), "dealDate", "", "appStatus", "1", "dealText", "待受理", "finishStatus", "0",
						"dstatus", "", "isFee", "0", "payTotal", "0", "status", "0", "isEval", "0", "createDate", now(), "imgs", kv("Rows", new JSONArray())));
				return kv("bizId", pid);
			}
			case "userQuery": {
				List<JSONObject> l = where("repairs", "userId", uid, "isEval", q.s("isEval"), "status", q.s("status"));
				return kv("Total", l.size(), "Rows", page(l, q, 100, 1));
			}
			case "staffQueryProcess": return kv("Rows", page(where("repairTracks", "problemId", q.s("problemId")), q, 100, 1));
			case "queryComment": return kv("Rows", page(where("repairComments", "problemId", q.s("problemId")), q, 20, 1));
			case "userComment":
				if (rep == null) throw new Fail("报修单不存在");
				if (q.s("content").trim().isEmpty()) throw new Fail("请填写留言内容");
				add("repairComments", kv("problemId", q.s("problemId"), "content", q.s("content"), "userName", u.optString("name"), "createDate", now()));
				return null;
			case "userValiate": {
				if (rep == null) throw new Fail("报修单不存在");
				boolean ok = "1".equals(q.s("validate"));
				rep.put("appStatus", ok ? "4" : "2").put("finishStatus", ok ? "2" : "1").put("dealText", ok ? "已完成" : "返工处理中").put("validateContent", q.s("validateContent"));
				return null;
			}
			case "userVisit":
				if (rep == null) throw new Fail("报修单不存在");
				rep.put("isEval", "1").put("status", "1").put("appStatus", "5").put("visitContent", q.s("content")).put("serviceResult", q.s("serviceResult"))
						.put("serviceAttitude", q.s("serviceAttitude")).put("serviceEfficiency", q.s("serviceEfficiency"));
				return null;
			default: {
				JSONArray d = q.a.optJSONArray("d");
				for (int i = 0; d != null && i < d.length(); i++) {
					JSONObject it = d.getJSONObject(i);
					if (it.optInt("r") == 1 && it.optString("c").trim().isEmpty()) throw new Fail(it.optString("tl") + "不能为空");
				}
				String bid = id();
				add("forms", kv("bizId", bid, "mt", q.s("mt"), "mi", q.s("mi"), "mn", q.s("mn"), "userId", uid, "d", d, "createDate", now()));
				if ("contactInfoService".equals(q.s("mt")) && !dItem(q.a, "name").isEmpty()) u.put("name", dItem(q.a, "name"));
				return kv("bizId", bid);
			}
			}
		});
		on("/xt/app/upload.app", XT, q -> {
			add("attachments", kv("ai", id(), "mt", q.s("mt"), "mi", q.s("mi"), "fn", q.s("fn"), "u", file(Base64.getMimeDecoder().decode(q.s("a")))));
			return null;
		});
		on("/xt/app/attachmentList.app", XT, q -> kv("al", arr(where("attachments", "mi", q.s("mi")))));
		on("/xt/app/download.app", XT, q -> {
			JSONObject a = one("attachments", "ai", q.s("ai"));
			if (a == null) throw new Fail("附件不存在");
			return kv("u", a.optString("u"));
		});
		on("/per/getProblemPic.app", XT, q -> {
			JSONObject rep = one("repairs", "problemId", q.s("problemId"));
			if (rep == null) throw new Fail("报修单不存在");
			if (!q.s("picStream").isEmpty()) q.files.add(Base64.getMimeDecoder().decode(q.s("picStream")));
			for (byte[] b : q.files) {
				String u = file(b);
				rep.getJSONObject("imgs").getJSONArray("Rows").put(kv("picUrl", u));
				add("attachments", kv("ai", id(), "mt", "appRepireService", "mi", q.s("problemId"), "u", u));
			}
			return null;
		});

		// ---- 内容列表、评论、收藏、购买 ----
		on("/xt/app/listContent.app", XT, q -> {
			String ct = q.s("contentType");
			List<JSONObject> l = where("contents", "contentType", ct, "parentId", q.s("parentId"), "classId", q.s("classId"), "bizCode", q.s("bizCode"), "sellerType", q.s("sellerType"));
			List<JSONObject> out = new ArrayList<>();
			JSONObject u = me(q);
			// 旧报修列表(13)先列此人从报修表单(FormsDetail flag 4)报的修, 处理中、未评价
			for (JSONObject f : "13".equals(ct) && u != null ? where("forms", "mt", "appRepireService", "userId", u.optString("contactId")) : new ArrayList<JSONObject>()) {
				out.add(kv("id", f.optString("bizId"), "contentType", "13", "content", dItem(f, "content"), "project", u.optString("projectName"), "time", f.optString("createDate"),
						"status", "1", "isJudged", "0", "starNum", 0));
			}
			for (JSONObject o : l) {
				if ("9".equals(ct) && !o.optString("commentId").equals(q.s("commentId"))) continue;
				if (!q.s("propertyId").isEmpty() && o.has("propertyId") && !o.optString("propertyId").equals(q.s("propertyId"))) continue;
				// 有坐标的(商家)按送来的位置算距离(米)
				if (o.has("lgt") && !q.s("latitude").isEmpty() && !q.s("longitude").isEmpty()) {
					o = copy(o).put("distance", String.valueOf(Math.round(metresBetween(num(o, "lat"), num(o, "lgt"), Double.parseDouble(q.s("latitude")), Double.parseDouble(q.s("longitude"))))));
				}
				double dist = num(o, "distance");
				if (!q.s("distanceLt").isEmpty() && dist >= q.i(0, "distanceLt") || !q.s("distanceGt").isEmpty() && dist <= q.i(0, "distanceGt")) continue;
				if ("9".equals(ct)) o.put("hasChildren", String.valueOf(where("contents", "contentType", "9", "commentId", o.optString("id")).size()));
				out.add(o);
			}
			JSONArray a = page(out, q, 20, 1);
			return kv("data", kv("list", a, "res", a), "photolist", a);
		});
		on("/xt/app/queryAllContentIds.app", XT, q -> {
			JSONArray ids = new JSONArray();
			for (JSONObject o : where("contents", "contentType", q.s("contentType"))) ids.put(o.optString("id"));
			return kv("data", kv("list", ids));
		});
		on("/api/album/app/query/list", RAW, q -> {
			if (q.s("contentId").isEmpty()) {
				JSONObject u = me(q);
				String pid = q.s("projectId").isEmpty() && u != null ? u.optString("projectId") : q.s("projectId");
				return kv("status", "1", "data", kv("noticeList", arr(where("contents", "contentType", "1", "classId", "villageNotice", "projectId", pid))));
			}
			JSONArray res = new JSONArray();
			JSONObject c = one("contents", "id", q.s("contentId"), "contentType", q.s("contentType"));
			if (c == null) c = one("contents", "id", q.s("contentId"));
			if (c == null) return kv("status", "0", "message", "内容不存在");
			res.put(c);
			JSONObject lot = one("lotteries", "contentId", q.s("contentId"));
			if (lot != null) {
				JSONObject u = me(q);
				boolean drawn = u != null && one("awards", "userId", u.optString("contactId"), "contentId", q.s("contentId")) != null;
				res.put(copy(lot).put("status", drawn ? "2" : lot.optString("status")));
			}
			return kv("status", "1", "data", kv("res", res));
		});
		on("/api/article/app/query/map", RAW, q -> {
			List<JSONObject> l = new ArrayList<>();
			// type "0" 为全部
			for (JSONObject o : where("contents", "contentType", q.s("contentType"), "classId", q.s("classId"), "projectId", q.s("projectId"), "type", "0".equals(q.s("type")) ? "" : q.s("type"))) {
				if (o.optString("title").contains(q.s("title"))) l.add(o);
			}
			return kv("status", "1", "data", kv("list", page(l, q, 20, 1), "flash", arr(where("ads", "type", "index", "projectId", q.s("projectId")))));
		});
		on("/xt/app/collectContent.app", XT, q -> {
			String uid = user(q).optString("contactId");
			if (one("collects", "contactId", uid, "contentId", q.s("contentId"), "bizCode", q.s("bizCode")) != null) throw new Fail("已经收藏过了");
			add("collects", kv("contactId", uid, "contentId", q.s("contentId"), "bizCode", q.s("bizCode")));
			return null;
		});
		on("/xt/app/cancelCollectContent.app", XT, q -> {
			all("collects").remove(one("collects", "contactId", user(q).optString("contactId"), "contentId", q.s("contentId"), "bizCode", q.s("bizCode")));
			return null;
		});
		on("/xt/app/userBuy.app", XT, q -> {
			String bid = id();
			add("purchases", q.a.put("userBuyId", bid).put("billCode", "B" + bid).put("contactId", user(q).optString("contactId")).put("createDate", now()));
			return kv("userBuyId", bid, "billCode", "B" + bid);
		});
		on("/xt/app/userComment.app", XT, q -> {
			JSONObject u = user(q);
			if (q.s("c").trim().isEmpty()) throw new Fail("请填写评论内容");
			JSONObject to = one("residents", "contactId", q.s("cid"));
			String cid = id();
			add("contents", kv("id", cid, "contentType", "9", "userCommentId", Integer.parseInt(cid), "parentId", q.s("i"), "bizCode", q.s("o"), "commentId", q.s("p"),
					"commentContent", q.s("c"), "contactId", u.optString("contactId"), "contactName", u.optString("name"), "createTime", now(), "star", q.s("s"),
					"isCustomer", "1", "isJudgement", q.s("ij").isEmpty() ? "0" : q.s("ij"), "replyContactName", to == null ? "" : to.optString("name")));
			return null;
		});

		// ---- 客户代表留言 ----
		on("/xt/app/leaveMessage.app", XT, q -> {
			JSONObject u = user(q);
			JSONObject rep = one("contents", "contentType", "16", "id", q.s("representativeId"));
			if (rep == null) throw new Fail("客户代表不存在");
			if (q.s("content").trim().isEmpty()) throw new Fail("请填写留言内容");
			add("messages", kv("messageId", Integer.parseInt(id()), "contactId", Integer.parseInt(u.optString("contactId")), "representativeId", q.s("representativeId"),
					"representativeName", rep.optString("name"), "name", u.optString("name"), "mobile", u.optString("loginName"), "content", q.s("content"),
					"createTime", now(), "isReply", 0, "token", ""));
			return null;
		});
		on("/xt/app/leaveMessageList.app", XT, q -> {
			List<JSONObject> l = where("messages", "representativeId", q.s("representativeId"), "contactId", q.s("contactId"));
			for (int i = 0; i < l.size(); i++) l.get(i).put("myRownum", i + 1);
			return kv("data", kv("list", arr(l)));
		});
		on("/xt/app/replyMessage.app", XT, q -> {
			JSONObject last = one("messages", "contactId", q.s("contactId"));
			if (last == null) throw new Fail("没有该用户的留言");
			add("messages", copy(last).put("messageId", Integer.parseInt(id())).put("content", q.s("content")).put("createTime", now()).put("isReply", 1).put("name", last.optString("representativeName")));
			return null;
		});
		on("/xt/app/leaveMessageUserList.app", XT, q -> {
			Map<String, JSONObject> m = new LinkedHashMap<>();
			for (JSONObject o : all("messages")) if (o.optInt("isReply") == 0) m.putIfAbsent(o.optString("contactId"), o);
			return kv("data", kv("list", new JSONArray(m.values())));
		});

		// ---- 投诉表扬(portal requirements) ----
		on("/api/requirement/app/save/requirements", PORTAL, q -> {
			JSONObject u = user(q);
			if (q.s("content").trim().isEmpty()) throw new Fail("请填写内容");
			JSONObject t = one("types", "type", "complaintType", "code", q.s("type"));
			JSONObject p = one("projects", "projectId", q.s("projectId"));
			String rid = id();
			add("requirements", kv("requirementId", rid, "bizId", rid, "contactId", u.optString("contactId"), "contactName", u.optString("name"), "customerName", u.optString("name"),
					"mobileNo", u.optString("loginName"), "type", q.s("type").isEmpty() ? "1" : q.s("type"), "typeName", t == null ? "" : t.optString("text"),
					"dataType", q.s("dataType"), "status", "1", "statusName", "待处理", "content", q.s("content"), "projectId", q.s("projectId"),
					"projectName", p == null ? "" : p.optString("projectName"), "resourceName", q.s("resourceName"), "createTime", now(), "finishTime", "",
					"isJudged", "0", "taskId", "", "customerId", u.optString("customerId"), "lastComment", ""));
			return kv("result", new JSONArray().put(kv("bizId", rid)));
		});
		on("/api/requirement/app/query/requirements", PORTAL, q -> {
			List<JSONObject> l = new ArrayList<>();
			String lt = q.s("listType"), st = q.s("status");
			for (JSONObject r : where("requirements", "contactId", q.s("contactId"))) {
				// status 1 处理中, 2 待评价, 3 已评价; 旧列表 status 1 含待评价, 新列表 listType 2/4 为已完成
				String s = r.optString("status");
				if (!st.isEmpty() && "3".equals(s) != "3".equals(st)) continue;
				if (!lt.isEmpty() && ("1".equals(s) == (lt.equals("2") || lt.equals("4")) || "2".equals(r.optString("dataType")) != (lt.equals("3") || lt.equals("4")))) continue;
				l.add(r);
			}
			return kv("result", page(l, q, 20, 1));
		});
		on("/api/upload/img", PORTAL, q -> {
			JSONArray imgs = q.a.optJSONArray("imgs");
			for (int i = 0; imgs != null && i < imgs.length(); i++) add("pictures", kv("requirementId", q.s("problemId"), "url", file(Base64.getMimeDecoder().decode(imgs.getString(i)))));
			return null;
		});
		on("/api/pictures/app/query/pictures", PORTAL, q -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : where("pictures", "requirementId", q.s("requirementId"))) out.put(p.optString("url"));
			return kv("result", out);
		});
		on("/api/comments/app/query/comments", PORTAL, q -> kv("result", page(where("comments", "bizId", q.s("bizId")), q, 20, 1)));
		on("/api/comments/app/save/comments", PORTAL, q -> {
			JSONObject u = user(q);
			JSONObject r = one("requirements", "requirementId", q.s("bizId"));
			if (r == null) throw new Fail("工单不存在");
			if (q.s("commentContent").trim().isEmpty()) throw new Fail("请填写内容");
			add("comments", kv("userCommentId", id(), "bizId", q.s("bizId"), "contactId", u.optString("contactId"), "contactName", u.optString("name"), "isCustomer", "1",
					"commentContent", q.s("commentContent"), "createTime", now(), "commentType", q.s("commentType"), "title", "", "replyContactId", "", "replyContactName", "",
					"star", "", "star2", "", "star3", "", "parentId", "", "isJudgement", "0", "hasChildren", "0"));
			r.put("lastComment", q.s("commentContent"));
			return null;
		});
		on("/api/grades/app/save/grades", PORTAL, q -> {
			JSONObject r = one("requirements", "requirementId", q.s("bizId"));
			if (r == null) throw new Fail("工单不存在");
			if ("1".equals(r.optString("isJudged"))) throw new Fail("已经评价过了");
			add("grades", kv("bizId", q.s("bizId"), "description", q.s("description"), "qualityStar", q.s("qualityStar"), "speedStar", q.s("speedStar"), "attitudeStar", q.s("attitudeStar")));
			r.put("isJudged", "1").put("status", "3").put("statusName", "已评价");
			return null;
		});
		on("/api/grades/app/find/grade", PORTAL, q -> {
			JSONObject g = one("grades", "bizId", q.s("bizId"));
			return g != null ? g : kv("speedStar", "", "qualityStar", "", "attitudeStar", "");
		});
		on("/api/compro/app/query/projects", PORTAL, q -> {
			Map<String, JSONObject> m = new LinkedHashMap<>();
			for (JSONObject h : where("houses", "contactId", q.s("contactId"))) m.putIfAbsent(h.optString("projectId"), kv("projectId", h.optString("projectId"), "projectName", h.optString("projectName")));
			return kv("result", new JSONArray(m.values()));
		});
		on("/api/type/app/query/list", PORTAL, q -> arr(where("types", "type", q.s("type"))));
		on("/xt/app/query.app", XT, q -> {
			JSONObject u = user(q);
			Map<String, String> c = new HashMap<>();
			JSONArray ca = q.a.optJSONArray("c");
			for (int i = 0; ca != null && i < ca.length(); i++) c.put(ca.getJSONObject(i).optString("n"), ca.getJSONObject(i).optString("v"));
			String tp = q.s("tp");
			switch (tp) {
			case "queryContactChargeResource":
			case "queryContactHouse": return kv("ma", housesModels(u, tp));
			case "queryContactProject": {
				Map<String, JSONObject> m = new LinkedHashMap<>();
				for (JSONObject h : where("houses", "contactId", u.optString("contactId"))) m.putIfAbsent(h.optString("projectId"), kv("mi", h.optString("projectId"), "mn", h.optString("projectName"), "tp", "1"));
				return kv("ma", new JSONArray(m.values()));
			}
			case "queryLandInfoService": {
				List<JSONObject> l = new ArrayList<>();
				next: for (JSONObject land : all("lands")) {
					for (Map.Entry<String, String> e : c.entrySet()) {
						String v = e.getValue(), k = e.getKey();
						if (v.isEmpty() || k.startsWith("page") || k.endsWith("Date")) continue;
						double area = Double.parseDouble(dItem(land, "area"));
						if (k.equals("minArea") ? area < Double.parseDouble(v) : k.equals("maxArea") ? area > Double.parseDouble(v) : !dItem(land, k).contains(v)) continue next;
					}
					l.add(land);
				}
				int p = c.containsKey("page") && !c.get("page").isEmpty() ? Integer.parseInt(c.get("page")) : 1;
				int size = c.containsKey("pageSize") && !c.get("pageSize").isEmpty() ? Integer.parseInt(c.get("pageSize")) : 20;
				return kv("mn", "土地信息", "ma", arr(l.subList(Math.min((p - 1) * size, l.size()), Math.min(p * size, l.size()))));
			}
			case "appConditionService": {
				JSONObject m = one("models", "mt", c.get("c"));
				if (m == null) throw new Fail("没有该查询条件");
				return kv("ma", new JSONArray().put(m));
			}
			default: {
				JSONArray ma = new JSONArray();
				for (JSONObject d : where("dicts", "type", "appDictService".equals(tp) ? c.get("c") : tp)) ma.put(kv("mi", d.optString("mi"), "mn", d.optString("mn")));
				return kv("ma", ma);
			}
			}
		});

		// ---- 建议 ----
		on("/xt/app/submitSuggestion.app", XT, q -> {
			if (q.s("content").trim().isEmpty()) throw new Fail("请填写建议内容");
			JSONObject p = one("projects", "projectId", q.s("projectId"));
			add("feedbacks", kv("contactId", q.s("contactId"), "projectId", q.s("projectId"), "projectName", p == null ? "" : p.optString("projectName"), "content", q.s("content"),
					"mobileNo", q.s("mobileNo"), "createTime", now(), "status", "1"));
			return null;
		});
		on("/xt/app/getRequirementByContactInfo.json", XT, q -> kv("Rows", page(where("feedbacks", "contactId", q.s("contactId")), q, 20, 1)));

		// ---- 首页、广告、通知、天气 ----
		on("/getPicByRoleIdAndType.action", RAW, q -> kv("top", arr(where("menus", "roleid", q.s("roleid"), "weizhi", "top")), "middle", arr(where("menus", "roleid", q.s("roleid"), "weizhi", "middle"))));
		on("/api/version/check", PORTAL, q -> all("versions").get(0));
		on("/api/advertising/power/query/single", RAW, q -> {
			JSONObject a = one("splashAds", "projectId", q.s("project_id"));
			return kv("status", "1", "data", a == null ? new JSONObject() : a);
		});
		on("/api/ads", XT, q -> kv("ads", arr(where("ads", "type", q.s("type"), "projectId", q.s("projectId")))));
		on("/api/frontAd", XT, q -> kv("ad", arr(where("frontAds", "kind", "ad", "projectId", q.s("projectId"))), "shop", arr(where("frontAds", "kind", "shop", "projectId", q.s("projectId")))));
		on("/weather/queryWeatherInfo.json", XT, q -> {
			// location: "经度,纬度"
			String[] p = (q.s("location") + ",").split(",", -1);
			JSONObject c = nearestCity(p[0], p[1]);
			JSONObject w = c == null ? null : one("weather", "cityId", c.optString("id"));
			if (w == null) throw new Fail("暂无天气");
			return copy(w);
		});
		Fn notice = q -> {
			JSONObject d = one("reddots", "userId", q.s("userId"));
			if (d == null) d = add("reddots", kv("userId", q.s("userId")));
			if (!q.s("clientType").isEmpty()) d.put(q.s("clientType"), "0");
			JSONObject dots = new JSONObject();
			int all = 0;
			for (String k : new String[] {"xqgg", "zxbx", "zxjf", "wyts", "wdyb", "fwzs", "csds"}) {
				dots.put(k, d.optString(k, "0"));
				if ("1".equals(d.optString(k))) all++;
			}
			return kv("data", kv("all", String.valueOf(all), "reddot", dots));
		};
		on("/notice-webapp/notice/fetch.do /notice-webapp/notice/click.do", XT, notice);
		// 公告详情页(NewsDetailActivity 载入): contentId 所指公告的正文
		on("/html/article/getArticleInfo", RAW, q -> {
			JSONObject c = one("contents", "id", q.s("contentId"), "contentType", "1");
			if (c == null || q.s("contentId").isEmpty()) return html("公告不存在");
			return html(c.optString("title"), c.optString("updateTime"), c.optString("text"));
		});
		// 商城里的店铺页: 店铺介绍和它的商品
		on("/m/shop.html", RAW, q -> {
			JSONObject c = one("contents", "id", q.s("id"), "contentType", "2");
			if (c == null || q.s("id").isEmpty()) return html("店铺不存在");
			List<String> l = new ArrayList<>(List.of(c.optString("des"), "地址: " + c.optString("address"), "电话: " + c.optString("mobile")));
			for (JSONObject g : where("contents", "contentType", "4", "parentId", c.optString("id"))) l.add(g.optString("name") + " ￥" + g.optString("price"));
			return html(c.optString("name"), l.toArray(new String[0]));
		});
		on("/api/team/getTeam", PORTAL, q -> arr(where("staff", "projectId", q.s("projectId"))));
		on("/api/commons/create2Code", XT, q -> {
			JSONObject u = user(q);
			if (q.s("name").trim().isEmpty()) throw new Fail("请填写被邀请人姓名");
			String code = id();
			add("invites", kv("code", code, "contactId", u.optString("contactId"), "name", q.s("name"), "sex", q.s("sex"), "areaName", q.s("areaName")));
			return kv("data", kv("url", "http://portal.example/html/invite?code=" + code));
		});
		// 邀请的二维码图片(PNG), 码里是这条邀请
		on("/html/invite", RAW, q -> {
			JSONObject inv = one("invites", "code", q.s("code"));
			if (inv == null || q.s("code").isEmpty()) throw new Fail("邀请不存在");
			com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(inv.toString(), com.google.zxing.BarcodeFormat.QR_CODE, 300, 300,
					Map.of(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", png);
			return png.toByteArray();
		});
		on("/logClick.app /api/stat/open/door", RAW, q -> {
			add(q.path.endsWith("door") ? "doorStats" : "clicks", copy(q.a).put("createDate", now()));
			return kv("r", "0");
		});
		on("/baglive/saveBagLiveInfo.json", XT, q -> {
			if (q.s("customerName").isEmpty() || q.s("phoneNumber").isEmpty()) throw new Fail("请填写姓名和电话");
			add("bagLives", copy(q.a).put("createDate", now()));
			return null;
		});

		// ---- 抽奖 ----
		on("/api/getActivitys", PORTAL, q -> page(where("activities", "projectId", q.s("projectId")), q, 20, 1));
		on("/api/myAwardHistory", PORTAL, q -> kv("result", page(where("awards", "userId", q.s("userId")), q, 20, 1)));
		on("/xt/app/newLotteryTops.app", XT, q -> kv("data", arr(where("winners", "contentId", q.s("contentId")))));
		on("/xt/app/userLottery.app", XT, q -> {
			JSONObject u = user(q);
			JSONObject lot = one("lotteries", "contentId", q.s("contentId"));
			if (lot == null) throw new Fail("活动不存在");
			if (one("awards", "userId", u.optString("contactId"), "contentId", q.s("contentId")) != null) throw new Fail("您已经抽过奖了");
			// 记下事先给页面的 choice 所指的奖品
			JSONArray prizes = lot.getJSONArray("list");
			JSONObject prize = null;
			for (int i = 0; i < prizes.length(); i++) if (prizes.getJSONObject(i).optString("id").equals(lot.optString("choice"))) prize = prizes.getJSONObject(i);
			if (prize == null) throw new Fail("没有该奖品");
			JSONObject act = one("activities", "contentId", q.s("contentId"));
			add("winners", kv("contentId", q.s("contentId"), "contact_mobile", u.optString("loginName"), "contact_name", u.optString("name"), "lottery_name", prize.optString("name")));
			add("awards", kv("userId", u.optString("contactId"), "projectId", u.optString("projectId"), "contentId", q.s("contentId"), "createTime", now(),
					"activityName", act == null ? "" : act.optString("title"), "awardName", prize.optString("name"), "status", "0"));
			return kv("seq", prize.optString("seq"), "id", prize.optString("id"), "name", prize.optString("name"));
		});

		// ---- 房屋买卖租赁 ----
		on("/appHouse/queryHouseList4AppHouse.json", XT, q -> {
			List<JSONObject> l = new ArrayList<>();
			String[] price = region(q.s("housePrice")).split(",");
			for (JSONObject o : where("listings", "targetType", q.s("targetType"))) {
				if (!q.s("houseArea").isEmpty() && !"N,N".equals(q.s("houseArea")) && !o.optString("houseArea").equals(q.s("houseArea"))) continue;
				String ps = o.optString("housePrice").replaceAll("^([0-9.]*).*$", "$1");
				double p = ps.isEmpty() ? 0 : Double.parseDouble(ps);
				if (price.length == 2 && !"N".equals(price[0]) && p < Double.parseDouble(price[0]) || price.length == 2 && !"N".equals(price[1]) && p > Double.parseDouble(price[1])) continue;
				l.add(legacy(o));
			}
			return kv("data", page(l, q, 20, 1));
		});
		on("/appHouse/queryHousePublish.json", XT, q -> kv("data", page(where("listings", "publisher", q.s("publisher")), q, 20, 1)));
		on("/appHouse/queryHouseInfoById.json", XT, q -> {
			JSONObject o = one("listings", "id", q.s("id"));
			if (o == null) throw new Fail("房源不存在");
			return kv("data", o);
		});
		on("/appHouse/queryOrgList4AppHouse.json", XT, q -> kv("data", arr(all("orgs"))));
		on("/app/listOrg.app", XT, q -> {
			JSONArray d = new JSONArray();
			for (JSONObject o : all("orgs")) {
				JSONArray a = o.getJSONArray("area");
				for (int i = 0; i < a.length(); i++) d.put(kv("ID", a.getJSONObject(i).optString("id"), "ORGNAME", a.getJSONObject(i).optString("orgName")));
			}
			return kv("d", d);
		});
		on("/appHouse/queryPriceList4AppHouse.json", XT, q -> kv("data", arr(where("prices", "queryType", q.s("queryType")))));
		on("/appHouse/publishHouseInfo.json", XT, q -> {
			if (q.s("demandTitle").trim().isEmpty() || q.s("customerPhone").isEmpty()) throw new Fail("请填写标题和联系电话");
			JSONArray pics = new JSONArray();
			for (String pid : q.s("picturesStr").split("&")) {
				JSONObject p = one("pictures", "id", pid);
				if (p != null) pics.put(kv("url", p.optString("url")));
			}
			String t = q.s("demandType");
			add("listings", kv("id", id(), "targetType", "1".equals(t) ? "3" : "2".equals(t) ? "2" : "-1", "demandTitle", q.s("demandTitle"), "houseHeadPic", pics.length() > 0 ? pics.getJSONObject(0).optString("url") : "",
					"houseMeter", "", "housePrice", q.s("housePrice"), "houseDecorate", "", "paymentMode", "", "paymentModeStr", "", "houseUnits", "", "houseArea", q.s("houseArea"),
					"houseType", q.s("houseType"), "houseSummary", q.s("demandTitle"), "brokerageName", q.s("customerName"), "brokeragePhone", q.s("customerPhone"),
					"publisher", q.s("publisher"), "createDateStr", now(), "updateDateStr", now(), "picData", pics));
			return null;
		});
		on("/attachment/publishPicUpload.json", XT, q -> {
			if (q.files.isEmpty()) throw new Fail("没有图片");
			String pid = id();
			add("pictures", kv("id", pid, "url", file(q.files.get(0))));
			return kv("id", pid);
		});
		on("/app/publishHouseDemand.app", XT, q -> {
			if (q.s("l").isEmpty()) throw new Fail("请填写联系电话");
			add("demands", copy(q.a).put("createDate", now()));
			return null;
		});
		on("/appHouse/houseCollect.json", XT, q -> {
			if (one("listings", "id", q.s("houseId")) == null) throw new Fail("房源不存在");
			if (one("houseCollects", "userId", q.s("userId"), "houseId", q.s("houseId")) != null) throw new Fail("已经收藏过了");
			add("houseCollects", kv("userId", q.s("userId"), "houseId", q.s("houseId")));
			return null;
		});
		on("/appHouse/queryHouseCollection.json", XT, q -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : where("houseCollects", "userId", q.s("userId"))) l.add(one("listings", "id", c.optString("houseId")));
			return kv("data", page(l, q, 20, 1));
		});
		on("/appHouse/queryHomeInfo4AppHouse.json", RAW, q -> {
			JSONArray img = new JSONArray();
			for (JSONObject a : where("ads", "type", "house")) img.put(kv("url", a.optString("url")));
			return kv("countXinFang", where("listings", "targetType", "1").size(), "countErShou", where("listings", "targetType", "2").size(),
					"countChuZu", where("listings", "targetType", "3").size(), "imgData", img, "houseDatas", arr(all("listings")));
		});

		// ---- 邻里社区(status 100) ----
		on("/api/matearticlebylist", COMM, q -> page(where("posts", "projectname", q.s("projectname")), q, 30, 0));
		on("/api/getmypost", COMM, q -> page(where("posts", "uid", q.s("uid")), q, 30, 0));
		on("/api/getmycollectpost", COMM, q -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : where("postCollects", "uid", q.s("uid"))) {
				JSONObject p = one("posts", "id", c.optString("postId"));
				if (p != null) l.add(p);
			}
			return page(l, q, 30, 0);
		});
		on("/api/commentbylist", COMM, q -> arr(where("postComments", "postId", q.s("id"))));
		on("/api/commentbyadd", COMM, q -> {
			JSONObject p = one("posts", "id", q.s("id"));
			if (p == null) throw new Fail("帖子不存在");
			if (q.s("content").trim().isEmpty()) throw new Fail("请填写评论");
			add("postComments", kv("id", Integer.parseInt(id()), "postId", q.s("id"), "uid", q.s("uid"), "uname", q.s("uname"), "content", q.s("content"), "createTime", now()));
			p.put("cnmu", p.optInt("cnmu") + 1);
			return null;
		});
		on("/api/collectpost", COMM, q -> {
			if (one("posts", "id", q.s("id")) == null) throw new Fail("帖子不存在");
			if (one("postCollects", "uid", q.s("uid"), "postId", q.s("id")) != null) throw new Fail("已经收藏过了");
			add("postCollects", kv("uid", q.s("uid"), "postId", q.i(0, "id")));
			return null;
		});
		on("/api/delpost", COMM, q -> {
			JSONObject p = one("posts", "id", q.s("id"), "uid", q.s("uid"));
			if (p == null) throw new Fail("只能删除自己的帖子");
			all("posts").remove(p);
			return null;
		});
		on("/api/matebylist", COMM, q -> arr(all("photoTags")));
		on("/api/getgrouptype", COMM, q -> arr(all("groupTypes")));
		on("/api/activitythemebylist", COMM, q -> arr(all("partyThemes")));
		on("/api/getreporttype", COMM, q -> arr(where("reportTypes", "category", q.s("category"))));
		on("/api/teamlist", COMM, q -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : all("groups")) {
				JSONObject m = one("groupMembers", "groupid", g.optString("id"), "uid", q.s("uid"));
				out.put(copy(g).put("memnum", where("groupMembers", "groupid", g.optString("id"), "memstatus", "1").size())
						.put("memstatus", m == null ? -1 : m.optInt("memstatus")).put("memid", m == null ? 0 : Integer.parseInt(m.optString("id"))).put("memname", m == null ? "" : m.optString("groupname")));
			}
			return out;
		});
		on("/api/teambycreate", COMM, q -> {
			if (q.s("groupname").trim().isEmpty()) throw new Fail("请填写圈子名称");
			if (one("groups", "groupname", q.s("groupname")) != null) throw new Fail("圈子名称已存在");
			JSONObject t = one("groupTypes", "id", q.s("grouptype"));
			int gid = Integer.parseInt(id());
			add("groups", kv("id", gid, "avosid", "conv-" + gid, "groupowner", q.s("groupowner"), "username", q.s("username"), "telephone", q.s("telephone"),
					"groupname", q.s("groupname"), "groupdescribe", q.s("groupdescribe"), "grouppic", q.files.isEmpty() ? "" : file(q.files.get(0)),
					"grouptype", q.i(0, "grouptype"), "grouptypename", t == null ? "" : t.optString("typename"), "isaudit", q.i(0, "isaudit"), "status", 1,
					"project", q.s("project"), "region", q.s("region"), "projectname", q.s("projectname")));
			add("groupMembers", kv("id", id(), "groupid", gid, "uid", q.s("groupowner"), "uname", q.s("username"), "telephone", q.s("telephone"), "role", 2, "groupname", q.s("username"), "mempic", "", "memstatus", 1));
			AVIMConversation.register("conv-" + gid, q.s("groupname"));
			return null;
		});
		on("/api/teambyadd", COMM, q -> {
			JSONObject g = one("groups", "id", q.s("groupid"));
			if (g == null) throw new Fail("圈子不存在");
			if (one("groupMembers", "groupid", q.s("groupid"), "uid", q.s("uid")) != null) throw new Fail("已经申请过了");
			return add("groupMembers", kv("id", id(), "groupid", g.getInt("id"), "uid", q.s("uid"), "uname", q.s("uname"), "telephone", q.s("telephone"), "role", 1,
					"groupname", q.s("uname"), "mempic", "", "memstatus", g.optInt("isaudit") == 1 ? 0 : 1));
		});
		on("/api/exitgroup", COMM, q -> {
			JSONObject m = one("groupMembers", "groupid", q.s("gid"), "uid", q.s("uid"));
			if (m == null) throw new Fail("不是圈子成员");
			all("groupMembers").remove(m);
			return null;
		});
		on("/api/delgroup", COMM, q -> {
			JSONObject g = one("groups", "id", q.s("gid"), "groupowner", q.s("uid"));
			if (g == null) throw new Fail("只有圈主可以解散圈子");
			all("groups").remove(g);
			all("groupMembers").removeAll(where("groupMembers", "groupid", q.s("gid")));
			return null;
		});
		Fn setGroup = q -> {
			JSONObject g = one("groups", "id", q.s("gid"));
			JSONObject m = one("groupMembers", "groupid", q.s("gid"), "uid", q.s("uid"));
			if (g == null || m == null || m.optInt("role") != 2) throw new Fail("没有权限");
			for (String k : new String[] {"groupname", "groupdescribe"}) if (q.a.has(k)) g.put(k, q.s(k));
			for (String k : new String[] {"grouptype", "isaudit"}) if (q.a.has(k)) g.put(k, q.i(0, k));
			if (q.a.has("grouptype")) g.put("grouptypename", one("groupTypes", "id", q.s("grouptype")).optString("typename"));
			if (!q.files.isEmpty()) g.put("grouppic", file(q.files.get(0)));
			return null;
		};
		on("/api/setgroupinfo /api/setgroupname", COMM, setGroup);
		on("/api/teamuserlist", COMM, q -> arr(where("groupMembers", "groupid", q.s("groupid"), "memstatus", "1")));
		on("/api/teambyoperation", COMM, q -> {
			JSONObject m = one("groupMembers", "id", q.s("id"));
			if (m == null) throw new Fail("成员不存在");
			JSONObject op = one("groupMembers", "groupid", m.optString("groupid"), "uid", q.s("uid"));
			if (op == null || op.optInt("role") != 2) throw new Fail("没有权限");
			switch (q.s("type")) {
			case "1": all("groupMembers").remove(m); break;
			case "2": m.put("role", 2).put("memstatus", 1); break;
			case "4": m.put("memstatus", 1); break;
			default: m.put("role", 1);
			}
			return null;
		});
		on("/api/teambypush", COMM, q -> {
			add("groupMessages", copy(q.a).put("createTime", now()));
			return null;
		});
		Fn parties = q -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : where("parties", "projectname", q.s("projectname"))) {
				boolean in = one("enrolments", "partyId", p.optString("id"), "uid", q.s("uid")) != null;
				if ("2".equals(q.s("type")) && !in) continue;
				int n = where("enrolments", "partyId", p.optString("id")).size();
				boolean full = p.optInt("upperlimit") > 0 && n >= p.optInt("upperlimit");
				boolean closed = p.optLong("enrollendtime") * 1000 < System.currentTimeMillis();
				out.put(copy(p).put("enrollnum", n).put("isenroll", in ? 1 : 0).put("buttonStatus", in ? 2 : closed || full ? 0 : 1)
						.put("buttonMsg", in ? "取消报名" : closed ? "报名已截止" : full ? "名额已满" : "我要报名"));
			}
			return out;
		};
		on("/api/activitybylist /api/newhotactivitybylist", COMM, parties);
		on("/api/applyactivity", COMM, q -> {
			JSONObject p = one("parties", "id", q.s("id"));
			if (p == null) throw new Fail("活动不存在");
			JSONObject e = one("enrolments", "partyId", q.s("id"), "uid", q.s("uid"));
			if ("1".equals(q.s("type"))) {
				if (e != null) throw new Fail("已经报名了");
				if (p.optInt("upperlimit") > 0 && where("enrolments", "partyId", q.s("id")).size() >= p.optInt("upperlimit")) throw new Fail("名额已满");
				if (p.optLong("enrollendtime") * 1000 < System.currentTimeMillis()) throw new Fail("报名已截止");
				add("enrolments", kv("partyId", q.s("id"), "uid", q.s("uid"), "uname", q.s("uname"), "telephone", q.s("telephone")));
				return kv("status", 100, "data", new JSONArray(), "buttonStatus", 2, "buttonMsg", "取消报名");
			}
			if (e == null) throw new Fail("还没有报名");
			all("enrolments").remove(e);
			return kv("status", 100, "data", new JSONArray(), "buttonStatus", 1, "buttonMsg", "我要报名");
		});
		on("/api/activitybyaddarticle", COMM, q -> {
			if (q.s("title").trim().isEmpty()) throw new Fail("请填写活动标题");
			if (q.i(0, "endtime") < q.i(0, "begintime")) throw new Fail("结束时间早于开始时间");
			StringBuilder pics = new StringBuilder();
			for (byte[] b : q.files) pics.append(pics.length() > 0 ? "," : "").append(file(b));
			add("parties", kv("id", Integer.parseInt(id()), "eid", q.i(-1, "eid"), "uid", q.i(0, "uid"), "uname", q.s("uname"), "phone", q.s("telephone"), "title", q.s("title"),
					"content", q.s("content"), "address", q.s("address"), "project", q.s("project"), "projectname", q.s("projectname"), "upperlimit", q.i(0, "upperlimit"),
					"money", Double.parseDouble(q.s("money").isEmpty() ? "0" : q.s("money")), "isonlinemoney", q.i(1, "isonlinemoney"), "pictures", pics.toString(), "praisenum", 0,
					"status", 1, "result", "", "uptime", q.i(0, "uptime"), "begintime", q.i(0, "begintime"), "endtime", q.i(0, "endtime"), "enrollendtime", q.i(0, "enrollendtime")));
			return null;
		});
		on("/api/reportpost", COMM, q -> {
			add("reports", copy(q.a).put("files", q.files.size()));
			return null;
		});
	}
}
