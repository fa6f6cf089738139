package brasaria.stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 替身：运营方服务器（用户中心、计费、统计、日志、排行榜/公告、推送、SDK 网页）的进程内替身，
 * 供测试与运行类使用。状态只在内存中，应答由请求内容算出；计费一律未支付，除非测试自己调用 setPaid。
 * 端口取自 src/main/assets/brasaria.cfg 的 initUrl，帧格式见 DESIGN.md §3。
 */
public class Brasaria_StandIn_Server {

	public static final String KKEY = "CHANGEME";
	private static final String ROUTES = "login/login_first|login/login_switch|login/upgrade_tip|login/login_bindphone"
			+ "|login/login_prompt|pcenter/index|ucenter/menu|question/question_index|login/identity_authentication|pcenter/upgrade";

	/** 收到的一个请求：请求头、解码后的 JSON（或原文）、应答明文，上传时附带文件。 */
	public static class Request {
		public String path, json, reply, fileName;
		public Headers headers;
		public byte[] file;
	}

	private static class User {
		String id, name, pwd, palmId, nick, type, token;
	}

	private static class Order {
		String id, userId, pbid;
		boolean paid, delivered;
	}

	private final Properties cfg = new Properties();
	private final int port;
	private HttpServer server;
	private int seq = 1000;

	private final List<Request> requests = new ArrayList<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, User> tourists = new HashMap<>();
	private final Map<String, User> thirdUsers = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, String> giftCodes = new HashMap<>();
	private final Map<String, String> deviceUniqueIds = new HashMap<>();
	private final Map<String, Long> scores = new HashMap<>();
	private final Map<String, Set<String>> friends = new HashMap<>();
	private final List<String[]> friendMessages = new ArrayList<>();
	private final List<JSONObject> pushMessages = new ArrayList<>();

	/** 测试可改的状态。 */
	public final Map<String, String> initSwitches = new LinkedHashMap<>();
	public volatile String initNotice;
	public volatile String pushInterval;
	public volatile int feedback;
	public volatile boolean newReply;
	public volatile String latestVersion;
	public volatile boolean forceUpdate;
	public volatile long noticeTime = System.currentTimeMillis();
	public volatile String campaignId = "1", campaignName = "积分赛";
	public volatile JSONArray logConfigs = new JSONArray(), validLogs = new JSONArray();
	public volatile int statPageSize = 20, statPeriod = 60, statType = 0;

	public Brasaria_StandIn_Server() {
		try (InputStream in = new FileInputStream("src/main/assets/brasaria.cfg")) {
			cfg.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("brasaria.cfg", e);
		}
		port = URI.create(cfg.getProperty("initUrl").split("\\|")[0]).getPort();
		initSwitches.put("heartBeatInterval", "5");
		initSwitches.put("sdkLogSwitch", "1");
		initSwitches.put("protocolSwitch", "0");
		initSwitches.put("advertismentSwitch", "0");
		initSwitches.put("forceBindUIShowSwitch", "0");
		initSwitches.put("sandBoxSwitch", "0");
		initSwitches.put("forceTouristBindSwitch", "0");
		giftCodes.put("GIFT2026A", "9001");
		giftCodes.put("GIFT2026B", "9002");
	}

	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int port() {
		return port;
	}

	/** 某路径上收到的请求，按到达顺序。 */
	public synchronized List<Request> received(String path) {
		List<Request> list = new ArrayList<>();
		for (Request r : requests) {
			if (r.path.equals(path)) {
				list.add(r);
			}
		}
		return list;
	}

	public synchronized String addUser(String name, String pwd) {
		return newUser(name, pwd, "common").id;
	}

	/** 用户登录后拿到的 tokenId（页面登录时交给 SDK）。 */
	public synchronized String tokenOf(String userId) {
		return users.get(userId).token;
	}

	private User userOfToken(String token) {
		for (User u : users.values()) {
			if (u.token.equals(token)) {
				return u;
			}
		}
		return null;
	}

	public synchronized void addGiftCode(String code, String packageId) {
		giftCodes.put(code, packageId);
	}

	/** 给用户加一笔未支付订单，返回订单号。 */
	public synchronized String addOrder(String userId, String pbid) {
		Order o = new Order();
		o.id = "O" + (++seq);
		o.userId = userId;
		o.pbid = pbid;
		orders.put(o.id, o);
		return o.id;
	}

	public synchronized void setPaid(String orderId) {
		orders.get(orderId).paid = true;
	}

	public synchronized void queuePush(JSONObject message) {
		pushMessages.add(message);
	}

	public synchronized void clearPush() {
		pushMessages.clear();
	}

	// ---------------------------------------------------------------- 帧

	private static String enc(String x, String k) {
		return DK_CreateSecret.EncryptByDESFromStringKey(x, k);
	}

	private static String dec(String x, String k) {
		return DK_CreateSecret.DecryptByDESFromStringKey(x, k);
	}

	private static boolean isNativeFrame(String s) {
		return s.length() >= 32 && s.length() % 16 == 0 && s.matches("[0-9A-Fa-f]+");
	}

	private static String newKey() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] raw = ex.getRequestBody().readAllBytes();
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			Request r = new Request();
			r.path = path;
			r.headers = ex.getRequestHeaders();
			String body = new String(raw, StandardCharsets.UTF_8).trim();
			if (body.isEmpty() && ex.getRequestURI().getRawQuery() != null) {
				body = ex.getRequestURI().getRawQuery();
			}
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			// 帧：0 明文，1 Java 帧（jsonStr+dk），2 本地帧
			int mode = 0;
			String key = null;
			if (ct != null && ct.startsWith("multipart/form-data")) {
				parseMultipart(new String(raw, StandardCharsets.ISO_8859_1), ct.substring(ct.indexOf("boundary=") + 9), r);
			} else if (body.startsWith("jsonStr=")) {
				Map<String, String> form = new HashMap<>();
				for (String kv : body.split("&")) {
					int i = kv.indexOf('=');
					String v = i < 0 ? "" : kv.substring(i + 1);
					form.put(i < 0 ? kv : kv.substring(0, i), v.contains("%") ? URLDecoder.decode(v, "UTF-8") : v);
				}
				String js = form.get("jsonStr");
				if (form.containsKey("dk")) {
					mode = 1;
					key = dec(form.get("dk"), KKEY);
					r.json = key == null ? null : dec(js, key);
				} else if (isNativeFrame(js)) {
					mode = 2;
					key = dec(js.substring(js.length() - 16), KKEY);
					r.json = key == null ? null : dec(js.substring(0, js.length() - 16), key);
				} else {
					r.json = js;
				}
			} else if (isNativeFrame(body)) {
				mode = 2;
				key = dec(body.substring(body.length() - 16), KKEY);
				r.json = key == null ? null : dec(body.substring(0, body.length() - 16), key);
			} else {
				r.json = body;
			}
			JSONObject req = null;
			try {
				req = new JSONObject(r.json);
			} catch (Exception e) {
				// 非 JSON（网页、上传）
			}
			String reply;
			String type = "application/json; charset=utf-8";
			synchronized (this) {
				if (path.equals("/ucenter/init")) {
					reply = init(req, host);
				} else if (path.equals("/ucenter/entry") || path.equals("/ucenter/core")) {
					reply = req != null && req.has("interfaceId") ? ucenterInterface(req, r.headers) : ucenter(req, host);
				} else if (path.equals("/ucenter/heartbeat")) {
					reply = heartbeat(req);
				} else if (path.equals("/billing/gameClient/main.do") || path.equals("/billing/webOffical/main.do")) {
					reply = billing(req, host);
				} else if (path.equals("/billing/palmBilling/weixinH5/getDeepLink.do")) {
					reply = deepLink(req);
					mode = 2;
					key = newKey();
				} else if (path.equals("/billing/wechat/mweb")) {
					reply = "<html><script>location.href=\"weixin://wap/pay?" + body + "\";</script></html>";
					type = "text/html; charset=utf-8";
				} else if (path.equals("/statistics")) {
					reply = statistics(host);
				} else if (path.startsWith("/logmonitor/sdk/")) {
					reply = "{\"code\":200}";
				} else if (path.equals("/gsc")) {
					reply = gsc(req, host);
				} else if (path.equals("/push")) {
					reply = push(req);
				} else if (path.equals("/opservice/upload")) {
					reply = upload(r);
				} else if (path.startsWith("/sdkpage/") && req != null) {
					// 问题页的回复检查
					reply = new JSONObject().put("status", "0").put("myStatus", newReply ? "1" : "0").toString();
				} else if (path.startsWith("/sdkpage/")) {
					String route = path.substring("/sdkpage/".length());
					reply = "<html><head><title>" + route + "</title></head><body><h1>" + route + "</h1></body></html>";
					type = "text/html; charset=utf-8";
				} else {
					reply = null;
				}
				r.reply = reply;
				// 应答算好后才记下请求：测试看到请求时，改服务器状态已不影响这次应答
				requests.add(r);
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			String out = mode == 1 ? enc(reply, key) : mode == 2 ? enc(reply, key) + enc(key, KKEY) : reply;
			byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void parseMultipart(String all, String boundary, Request r) throws Exception {
		for (String part : all.split("--" + boundary)) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0 || part.startsWith("--")) {
				continue;
			}
			String head = part.substring(0, h);
			String content = part.substring(h + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			int fn = head.indexOf("filename=\"");
			if (fn >= 0) {
				r.fileName = head.substring(fn + 10, head.indexOf('"', fn + 10));
				r.file = content.getBytes(StandardCharsets.ISO_8859_1);
			} else if (head.contains("name=\"jsonStr\"")) {
				r.json = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
		}
	}

	// ---------------------------------------------------------------- 用户中心

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("status", "1").put("errorCode", "0").put("errorDesc", "成功").put("data", data);
	}

	private static String fail(String code, String desc) throws JSONException {
		return new JSONObject().put("status", "0").put("errorCode", code).put("errorDesc", desc).toString();
	}

	private String init(JSONObject req, String host) throws JSONException {
		if (req == null || !"palm.platform.ucenter.init".equals(req.optString("service"))
				|| !req.optString("pCode").startsWith(cfg.getProperty("serviceId"))) {
			return fail("1001", "初始化参数错误");
		}
		String sessionId = "S" + UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, null);
		JSONObject info = new JSONObject()
				.put("ucenterEntryUrl", host + "/ucenter/entry")
				.put("ucenterCoreUrl", host + "/ucenter/core")
				.put("ucenterHeartbeatUrl", host + "/ucenter/heartbeat")
				.put("bcenterUrl", host + "/billing")
				.put("statisUrl", host + "/statistics")
				.put("pushServerUrl", host + "/push")
				.put("gscFrontUrl", host + "/gsc")
				.put("identityAuthUrl", host + "/sdkpage/login/identity_authentication")
				.put("sdkPageUrl", host + "/sdkpage/")
				.put("sdkPageRouteInfos", ROUTES);
		for (Map.Entry<String, String> e : initSwitches.entrySet()) {
			info.put(e.getKey(), e.getValue());
		}
		JSONObject data = new JSONObject().put("sessionId", sessionId).put("initInfo", info);
		if (initNotice != null) {
			data.put("notice", new JSONObject().put("switch", "1").put("content", initNotice));
		}
		return ok(data).toString();
	}

	private User newUser(String name, String pwd, String type) {
		User u = new User();
		u.id = String.valueOf(++seq);
		u.name = name;
		u.pwd = pwd;
		u.palmId = "P" + u.id;
		u.nick = name;
		u.type = type;
		u.token = "T" + u.id;
		users.put(u.id, u);
		return u;
	}

	private User byName(String name) {
		for (User u : users.values()) {
			if (u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private User byPalmId(String palmId) {
		for (User u : users.values()) {
			if (u.palmId.equals(palmId)) {
				return u;
			}
		}
		return null;
	}

	private String login(JSONObject req, User u, String loginType) throws JSONException {
		sessions.put(req.optString("sessionId"), u.id);
		JSONObject ret = new JSONObject().put("userId", u.id).put("userName", u.name).put("palmId", u.palmId)
				.put("nickName", u.nick);
		JSONObject data = new JSONObject(ret.toString())
				.put("loginType", loginType)
				.put("originalUserType", u.type)
				.put("currentUserType", u.type)
				.put("bindPhone", new JSONObject().put("isNeed", "0").put("bindTokenId", u.token))
				.put("isNeedBindPhone", "0")
				.put("limit", new JSONObject().put("isLimit", "0").put("limitDesc", ""))
				.put("identityAuth", new JSONObject().put("status", "0").put("idNum", "").put("realName", ""))
				.put("returnJson", ret);
		return ok(data).toString();
	}

	private String ucenter(JSONObject req, String host) throws JSONException {
		if (req == null) {
			return fail("1000", "参数错误");
		}
		if (!sessions.containsKey(req.optString("sessionId"))) {
			return fail("1002", "会话无效");
		}
		String service = req.optString("service");
		switch (service) {
		case "palm.platform.ucenter.login": {
			if (!req.has("loginName")) {
				String userId = sessions.get(req.optString("sessionId"));
				return userId == null ? fail("1003", "未登录") : login(req, users.get(userId), "commonLogin");
			}
			User u = byName(req.optString("loginName"));
			if (u == null || u.pwd == null || !u.pwd.equals(req.optString("userPwd"))) {
				return fail("1004", "用户名或密码错误");
			}
			return login(req, u, "commonLogin");
		}
		case "palm.platform.ucenter.userNameRegister": {
			String name = req.optString("userName");
			if (name.isEmpty() || req.optString("userPwd").isEmpty() || byName(name) != null) {
				return fail("1005", "用户名已存在");
			}
			return login(req, newUser(name, req.optString("userPwd"), "common"), "commonRegister");
		}
		case "palm.platform.ucenter.speedyLogin": {
			String deviceId = req.optString("deviceId");
			if (deviceId.isEmpty()) {
				return fail("1006", "缺少设备号");
			}
			User u = tourists.get(deviceId);
			if (u == null) {
				u = newUser("游客" + (seq + 1), null, "speedy");
				tourists.put(deviceId, u);
				return login(req, u, "speedyRegister");
			}
			return login(req, u, "speedyLogin");
		}
		case "palm.platform.ucenter.createRandomDeviceId":
			return ok(new JSONObject().put("randomDeviceId", "D" + UUID.randomUUID().toString().replace("-", ""))).toString();
		case "palm.platform.ucenter.thirdHiddenLogin": {
			String pid = req.optString("userPlatformId");
			if (pid.isEmpty()) {
				return fail("1007", "缺少平台用户号");
			}
			User u = thirdUsers.get(pid);
			if (u == null) {
				u = newUser("third_" + pid, null, "third");
				thirdUsers.put(pid, u);
				return login(req, u, "thirdHiddenRegister");
			}
			return login(req, u, "thirdHiddenLogin");
		}
		case "palm.platform.ucenter.sdkUpgrade": {
			String v = latestVersion;
			boolean newer = v != null && !v.equals(req.optString("gameVersion"));
			return ok(new JSONObject().put("code", newer ? (forceUpdate ? "1" : "2") : "3")
					.put("url", newer ? host + "/sdkpage/download/game.apk" : "")
					.put("fileSize", newer ? "1048576" : "0")
					.put("description", newer ? "新版本 " + v : "")
					.put("version", newer ? v : "")).toString();
		}
		case "palm.platform.ucenter.bindUser": {
			User u = users.get(sessions.get(req.optString("sessionId")));
			String name = req.optString("newUserName");
			if (u == null || name.isEmpty() || req.optString("newUserPwd").isEmpty() || byName(name) != null) {
				return fail("1008", "绑定失败");
			}
			u.name = name;
			u.pwd = req.optString("newUserPwd");
			u.type = "common";
			return login(req, u, "commonLogin");
		}
		case "palm.platform.ucenter.userRoleInfo":
			if (!req.optString("userId").equals(sessions.get(req.optString("sessionId")))) {
				return fail("1003", "未登录");
			}
			return ok(new JSONObject().put("roleId", req.optString("roleId"))).toString();
		default:
			return fail("1009", "未知服务 " + service);
		}
	}

	private String heartbeat(JSONObject req) throws JSONException {
		if (req == null || !sessions.containsKey(req.optString("sessionId"))) {
			return fail("1002", "会话无效");
		}
		JSONArray messages = new JSONArray().put(new JSONObject().put("type", "feedback").put("show", feedback));
		return ok(new JSONObject().put("messages", messages)).toString();
	}

	/** 用户中心 Java 帧接口：设备唯一号 0052 与好友 3001-3010、0037。 */
	private String ucenterInterface(JSONObject req, Headers headers) throws JSONException {
		String id = req.getString("interfaceId");
		String palmId = req.optString("palmId");
		JSONObject res = new JSONObject().put("status", "0").put("reset", "1000").put("desc", "成功");
		switch (id) {
		case "0052": {
			String device = headers.getFirst("device") + "|" + headers.getFirst("deviceSerial");
			String uid = deviceUniqueIds.get(device);
			if (uid == null) {
				uid = "U" + (++seq);
				deviceUniqueIds.put(device, uid);
			}
			return res.put("deviceUniqueId", uid).toString();
		}
		case "0037": {
			User u = null;
			for (User x : users.values()) {
				if (x.token.equals(req.optString("tokenId"))) {
					u = x;
				}
			}
			if (u == null || req.optString("nickName").isEmpty()) {
				return refuse("1001", "用户不存在");
			}
			u.nick = req.getString("nickName");
			return res.toString();
		}
		case "3010":
			return res.put("users", new JSONArray()).toString();
		default:
			break;
		}
		if (byPalmId(palmId) == null) {
			return refuse("1001", "用户不存在");
		}
		Set<String> mine = friends.computeIfAbsent(palmId, k -> new HashSet<>());
		switch (id) {
		case "3001": {
			User u = byPalmId(req.optString("searchPalmId"));
			return u == null ? refuse("1002", "未找到该用户") : res.put("users", new JSONArray().put(friendJson(u))).toString();
		}
		case "3002": {
			long score;
			try {
				score = Long.parseLong(req.optString("score"));
			} catch (NumberFormatException e) {
				return refuse("1003", "积分无效");
			}
			scores.put("friends|" + palmId + "|" + req.optString("categoryId"), score);
			return res.toString();
		}
		case "3003": {
			String to = req.optString("friendPalmId");
			if (byPalmId(to) == null || to.equals(palmId) || mine.contains(to)) {
				return refuse("1004", "不能添加");
			}
			friendMessages.add(new String[] { String.valueOf(++seq), palmId, to, null });
			return res.toString();
		}
		case "3004": {
			JSONArray list = new JSONArray();
			for (String[] m : friendMessages) {
				if (m[2].equals(palmId) && m[3] == null) {
					list.put(new JSONObject().put("messageId", m[0]).put("friend", friendJson(byPalmId(m[1]))));
				}
			}
			return res.put("messages", list).toString();
		}
		case "3005": {
			for (String[] m : friendMessages) {
				if (m[0].equals(req.optString("messageId")) && m[2].equals(palmId) && m[3] == null) {
					m[3] = req.optString("result");
					if ("1".equals(m[3])) {
						mine.add(m[1]);
						friends.computeIfAbsent(m[1], k -> new HashSet<>()).add(palmId);
					}
					return res.toString();
				}
			}
			return refuse("1005", "消息不存在");
		}
		case "3006": {
			JSONArray list = new JSONArray();
			for (String[] m : friendMessages) {
				if (m[1].equals(palmId) && m[3] != null) {
					list.put(new JSONObject().put("messageId", m[0]).put("result", m[3]).put("friend", friendJson(byPalmId(m[2]))));
				}
			}
			return res.put("callResults", list).toString();
		}
		case "3007":
		case "3008": {
			JSONArray list = new JSONArray();
			for (User u : users.values()) {
				if (id.equals("3008") || mine.contains(u.palmId) || u.palmId.equals(palmId)) {
					long best = 0;
					for (Map.Entry<String, Long> e : scores.entrySet()) {
						if (e.getKey().startsWith("friends|" + u.palmId + "|")) {
							best = Math.max(best, e.getValue());
						}
					}
					list.put(friendJson(u).put("score", String.valueOf(best)));
				}
			}
			return res.put(id.equals("3007") ? "friends" : "users", list).toString();
		}
		case "3009": {
			JSONArray list = new JSONArray();
			for (User u : users.values()) {
				if (!mine.contains(u.palmId) && !u.palmId.equals(palmId)) {
					list.put(friendJson(u));
				}
			}
			return res.put("users", list).toString();
		}
		default:
			return refuse("1009", "未知接口 " + id);
		}
	}

	private static String refuse(String reset, String desc) throws JSONException {
		return new JSONObject().put("status", "1").put("reset", reset).put("desc", desc).toString();
	}

	private static JSONObject friendJson(User u) throws JSONException {
		return new JSONObject().put("palmId", u.palmId).put("nickName", u.nick);
	}

	// ---------------------------------------------------------------- 计费

	private String userOf(JSONObject options) {
		String v = options.optString("userId");
		return users.containsKey(v) ? v : sessions.get(options.optString("sessionId"));
	}

	private String billing(JSONObject req, String host) throws JSONException {
		JSONObject common = req == null ? null : req.optJSONObject("common");
		JSONObject options = req == null ? null : req.optJSONObject("options");
		if (common == null || options == null) {
			return billingReply(21100, new JSONObject());
		}
		String userId = userOf(options);
		switch (common.optString("interfaceId")) {
		case "0001": {
			if (userId == null) {
				return billingReply(21101, new JSONObject());
			}
			String price = options.optString("chargeCash");
			String orderId = addOrder(userId, options.optString("propId"));
			return billingReply(21000, new JSONObject().put("orderId", orderId).put("currencyPrice", price)
					.put("chargeType", "2").put("combinePrice", price)
					.put("data", new JSONObject().put("driver_url", host + "/sdkpage/pay/cashier?orderId=" + orderId)));
		}
		case "0002": {
			String code = options.optString("giftCode");
			String packageId = giftCodes.get(code);
			if (packageId == null) {
				return billingReply(21185, new JSONObject());
			}
			return billingReply(21000, new JSONObject().put("packageId", packageId));
		}
		case "0003": {
			Order o = orders.get(options.optString("orderId"));
			if (o == null) {
				return billingReply(21102, new JSONObject().put("payCode", 0));
			}
			return billingReply(21000, new JSONObject().put("payCode", o.paid ? 1 : 0));
		}
		case "0004": {
			JSONArray list = new JSONArray();
			for (Order o : orders.values()) {
				if (o.userId.equals(userId) && o.paid && !o.delivered) {
					list.put(new JSONObject().put("ssid", o.id).put("pbid", o.pbid));
					o.delivered = true;
				}
			}
			return billingReply(21000, new JSONObject().put("ssidList", list));
		}
		default:
			return billingReply(21109, new JSONObject());
		}
	}

	private static String billingReply(int reset, JSONObject options) throws JSONException {
		return new JSONObject().put("common", new JSONObject().put("status", 0).put("reset", reset))
				.put("options", options).toString();
	}

	private String deepLink(JSONObject req) throws Exception {
		String page = req == null ? "" : URLDecoder.decode(req.optString("param"), "UTF-8");
		int i = page.indexOf("weixin://");
		if (i < 0 || !orders.containsKey(req.optString("orderId"))) {
			return new JSONObject().put("status", "1").toString();
		}
		return new JSONObject().put("status", "0").put("deepLink", page.substring(i, page.indexOf('"', i))).toString();
	}

	// ---------------------------------------------------------------- 统计、排行榜、公告、推送、客服

	private String statistics(String host) throws JSONException {
		JSONObject res = new JSONObject().put("pagesize", statPageSize).put("period", String.valueOf(statPeriod))
				.put("type", String.valueOf(statType)).put("url", host + "/statistics").put("version", "1")
				.put("logConfigs", logConfigs).put("validLogs", validLogs);
		return res.toString();
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private String gsc(JSONObject req, String host) throws Exception {
		if (req == null) {
			return refuse("1001", "参数错误");
		}
		switch (req.optString("interfaceId")) {
		case "1000": {
			JSONObject res = new JSONObject().put("status", "0").put("reset", "1000");
			if (campaignId == null) {
				return res.put("actFlag", "0").toString();
			}
			return res.put("actFlag", "1").put("activityInfo", new JSONObject().put("actId", campaignId)
					.put("actName", campaignName).put("url1", host + "/sdkpage/ranklist/rank")
					.put("url2", host + "/sdkpage/ranklist/activity")).toString();
		}
		case "1003": {
			if (userOfToken(req.optString("tokenId")) == null) {
				return refuse("1002", "未登录");
			}
			String sign = md5(req.optString("reqkey") + req.optString("serviceId") + req.optString("channelId")
					+ req.optString("localeId") + req.optString("platformId") + req.optString("deviceMac")
					+ req.optString("deviceUniqueId") + req.optString("score") + req.optString("type")
					+ req.optString("tokenId") + KKEY);
			if (!sign.equals(req.optString("reqsign"))) {
				return refuse("1003", "签名错误");
			}
			long score;
			try {
				score = Long.parseLong(req.optString("score"));
			} catch (NumberFormatException e) {
				return refuse("1004", "积分无效");
			}
			scores.put("rank|" + req.optString("tokenId") + "|" + req.optString("type"), score);
			return new JSONObject().put("status", "0").put("reset", "1000").put("score", String.valueOf(score)).toString();
		}
		case "1001":
			return new JSONObject().put("status", "0").put("reset", "1000").put("notice", new JSONObject()
					.put("latestTime", String.valueOf(noticeTime)).put("noticeUrl", host + "/sdkpage/notice")).toString();
		default:
			return refuse("1009", "未知接口");
		}
	}

	private String push(JSONObject req) throws JSONException {
		if (req == null || !"palm.platform.push.androidPollData".equals(req.optString("service"))) {
			return fail("1001", "参数错误");
		}
		JSONObject data = new JSONObject().put("messages", new JSONArray(pushMessages));
		if (pushInterval != null) {
			data.put("pushInterval", pushInterval);
		}
		return ok(data).toString();
	}

	/** 客服图片上传：encryptKey 解出的须是 文件名+文件字节数。 */
	private String upload(Request r) throws JSONException {
		String name = null;
		try {
			String k = new JSONObject(r.json).getString("encryptKey");
			name = dec(k.substring(0, k.length() - 16), dec(k.substring(k.length() - 16), KKEY));
		} catch (Exception e) {
			// 格式不对
		}
		if (r.file == null || name == null || !name.equals(r.fileName + r.file.length)) {
			return new JSONObject().put("status", "1").put("desc", "上传失败").toString();
		}
		return new JSONObject().put("status", "0").put("desc", "上传成功").put("fileName", r.fileName).toString();
	}
}
