// Stand-in for the app's pay server: a small HTTP server on loopback that answers every action the
// app posts to /mch/api/index (signed bodies, checked with the tx_key given to start), plus
// /mch/api/getImage, /mch/api/wappay, /policy/reg and /downloads/apk/NAME. Every reply is built from
// its in-memory state: merchants, a pay-type catalog (seeded here), orders, accounts and device
// balances. Billing rule: an order stays unpaid (the status poll gets "{}") until a test calls
// markPaid or markFailed; a wallet order (pay type 100) is added only after check_user_paypwd
// passed, and markPaid takes it from the account balance. Point the app at it with
// System.setProperty("txipay.server", server.url()) before TxPaySdk is loaded. start also starts the
// card backend stand-in beside it (cardBackend(), for "uppay.server"), which gets each 113 order's tn.
package paygate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import uppay.CardBackend;

public class PayServer {
	public static final String UNPAID = "unpaid", PAID = "paid", FAILED = "failed";

	public static final class Order {
		public String id, mchId, appId, mchOrderNo, subject, userId, account, serial, remark, message;
		public int totalFee, payType, cardPar, overpay;
		public String cardInfo;
		public boolean charge;
		public String status = UNPAID;
	}

	static final class Account {
		public String id, account, password, nickname, payPassword;
		public int balance, status = 1;
		boolean payPasswordChecked;
	}

	static final class PayType {
		final int id;
		final String name, cardPar, feature;
		final List<Integer> children = new ArrayList<Integer>();

		PayType(int id, String name, String cardPar, String feature) {
			this.id = id;
			this.name = name;
			this.cardPar = cardPar;
			this.feature = feature;
		}
	}

	static final class Merchant {
		final String mchId, appId, mchKey, appKey;
		final List<Integer> payTypes = new ArrayList<Integer>();

		Merchant(String mchId, String appId, String mchKey, String appKey) {
			this.mchId = mchId;
			this.appId = appId;
			this.mchKey = mchKey;
			this.appKey = appKey;
		}
	}

	private final Map<Integer, PayType> catalog = new LinkedHashMap<Integer, PayType>();
	private final Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
	private final List<Order> orders = new ArrayList<Order>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Integer> deviceBalances = new HashMap<String, Integer>();
	private final Map<String, byte[]> apks = new HashMap<String, byte[]>();
	private final List<String> actions = new ArrayList<String>();
	private final Map<String, Map<String, String>> lastRequests = new HashMap<String, Map<String, String>>();
	private int versionCode = 1;
	private String recognizedCardNo = "", recognizedPassword = "";
	private boolean awaitingPassword = false;
	private boolean chunkedDownloads = false;
	private String aliSign = null;
	private int nextOrder = 100001, nextAccount = 20001;
	private String txKey = "";
	private HttpServer http;
	private CardBackend cardBackend;

	public PayServer() {
		addType(100, "天下钱包", 0);
		addType(10, "游戏点卡", 0);
		addType(11, "手机充值卡", 0);
		addType(12, "银行卡支付", 0);
		addType(13, "快捷支付", 0);
		addType(103, "移动充值卡快充", 0);
		addType(101, "支付宝", 13);
		addType(102, "财付通", 13);
		addType(113, "银联卡", 13);
		addType(114, "网银支付", 12);
		addType(115, "信用卡支付", 12);
		addType(116, "手机WAP支付", 12);
		addCard(201, "骏网一卡通", 10, "10,20,30,50,100", 16, 16);
		addCard(202, "盛大卡", 10, "10,30,50,100", 15, 8);
		addCard(203, "移动充值卡", 11, "10,20,30,50,100,300,500", 17, 18);
		addCard(204, "联通充值卡", 11, "20,30,50,100,300,500", 15, 19);
		addCard(205, "电信充值卡", 11, "50,100", 19, 18);
		catalog.get(103).children.add(203);
		for (String name : new String[] { "alipay.apk", "tenpay.apk", "UPPayPluginEx.apk", "google.voice.apk" })
			apks.put(name, ("stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private void addType(int id, String name, int parent) {
		catalog.put(id, new PayType(id, name, null, null));
		if (parent != 0)
			catalog.get(parent).children.add(id);
	}

	// A card type: face values in yuan, card number and password lengths (feature "as" and "ps0").
	// Camera layout mode 1 ("fc") puts the number and password areas side by side, "fs" apart.
	private void addCard(int id, String name, int list, String faces, int numberLength, int passwordLength) {
		JSONObject f = new JSONObject();
		try {
			f.put("fn", 2).put("fc", 1).put("fs", 0.05);
			f.put("al", 0.5).put("ah", 0.12).put("as", numberLength).put("an", "卡号").put("ax", 0.2).put("ay", 0.35);
			f.put("pl0", 0.35).put("ph0", 0.12).put("pn0", "密码").put("px0", 0.2).put("py0", 0.55).put("ps0", passwordLength);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		catalog.put(id, new PayType(id, name, faces, f.toString()));
		catalog.get(list).children.add(id);
	}

	// ---------------------------------------------------------------- test API

	public synchronized void start(String txKey) throws IOException {
		this.txKey = txKey == null ? "" : txKey;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
		cardBackend = new CardBackend();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			cardBackend.stop();
		}
		http = null;
	}

	public synchronized CardBackend cardBackend() {
		return cardBackend;
	}

	public synchronized String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	// payTypes: the ids the merchant may offer, comma-separated, e.g. "100,10,13".
	public synchronized void addMerchant(String mchId, String appId, String mchKey, String appKey, String payTypes) {
		Merchant m = new Merchant(mchId, appId, mchKey, appKey);
		for (String id : payTypes.split(","))
			if (id.trim().length() > 0)
				m.payTypes.add(Integer.parseInt(id.trim()));
		merchants.put(mchId + "|" + appId, m);
	}

	// Returns the server id of the account (the app's TxPaySdk.userId after login).
	public synchronized String addAccount(String account, String password, String nickname, String payPassword, int balanceCents) {
		Account a = new Account();
		a.id = String.valueOf(nextAccount++);
		a.account = account;
		a.password = password;
		a.nickname = nickname;
		a.payPassword = payPassword;
		a.balance = balanceCents;
		accounts.put(a.id, a);
		return a.id;
	}

	// 1 normal; any other value freezes the account.
	public synchronized void setAccountStatus(String account, int status) {
		findAccount(account).status = status;
	}

	public synchronized int balance(String account) {
		return findAccount(account).balance;
	}

	public synchronized int deviceBalance(String serial) {
		Integer b = deviceBalances.get(serial);
		return b == null ? 0 : b;
	}

	// order: the server id or the merchant's order number (the latest order with it).
	public synchronized void markPaid(String order) {
		Order o = settle(order);
		o.status = PAID;
		o.message = "支付成功";
		if (o.payType == 100)
			accounts.get(o.userId).balance -= o.totalFee;
		int credit = o.overpay + (o.charge ? o.totalFee : 0);
		if (credit > 0)
			credit(o.userId, o.serial, credit);
	}

	public synchronized void markFailed(String order, String message) {
		Order o = settle(order);
		o.status = FAILED;
		o.message = message;
	}

	// 1 lets the app go on; -998 / -999 ask the merchant to update.
	public synchronized void setVersionCode(int code) {
		versionCode = code;
	}

	// What getImage reads from area 1 (card number) and area 2 (password); "" finds nothing.
	public synchronized void setRecognizedText(String cardNo, String password) {
		recognizedCardNo = cardNo == null ? "" : cardNo;
		recognizedPassword = password == null ? "" : password;
		awaitingPassword = false;
	}

	public synchronized void setApk(String name, byte[] content) {
		apks.put(name, content);
	}

	// Downloads sent chunked, without a content length.
	public synchronized void setChunkedDownloads(boolean on) {
		chunkedDownloads = on;
	}

	// The sign part of a pay type 101 order's remark; null signs it with the tx_key.
	public synchronized void setAliSign(String sign) {
		aliSign = sign;
	}

	public synchronized Order lastOrder() {
		return orders.isEmpty() ? null : orders.get(orders.size() - 1);
	}

	public synchronized Order order(String idOrOrderNo) {
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.id.equals(idOrOrderNo) || o.mchOrderNo.equals(idOrOrderNo))
				return o;
		}
		return null;
	}

	// Index actions and other paths received so far, in order ("check_version", "/mch/api/getImage", ...).
	public synchronized List<String> actions() {
		return new ArrayList<String>(actions);
	}

	// Decoded parameters of the last request of that action or path (null if none came).
	public synchronized Map<String, String> lastRequest(String action) {
		return lastRequests.get(action);
	}

	private Order settle(String order) {
		Order o = order(order);
		if (o == null)
			throw new IllegalArgumentException("no order " + order);
		if (!o.status.equals(UNPAID))
			throw new IllegalStateException("order " + order + " is already " + o.status);
		return o;
	}

	private Account findAccount(String account) {
		for (Account a : accounts.values())
			if (a.account.equals(account) || a.id.equals(account))
				return a;
		throw new IllegalArgumentException("no account " + account);
	}

	private void credit(String userId, String serial, int cents) {
		Account a = accounts.get(userId);
		if (a != null)
			a.balance += cents;
		else
			deviceBalances.put(serial, deviceBalance(serial) + cents);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
		int status = 200;
		boolean chunked = false;
		String type = "application/json; charset=utf-8";
		byte[] reply;
		try {
			synchronized (this) {
				if (path.equals("/mch/api/index")) {
					reply = utf8(index(form(ex.getRequestURI().getRawQuery()).get("action"), body));
				} else if (path.equals("/mch/api/getImage")) {
					type = "text/plain; charset=utf-8";
					reply = utf8(recognize(log(path, form(body))));
				} else if (path.equals("/mch/api/wappay")) {
					type = "text/html; charset=utf-8";
					reply = utf8(wapPay(body));
				} else if (path.equals("/policy/reg")) {
					type = "text/html; charset=utf-8";
					log(path, new HashMap<String, String>());
					reply = utf8(page("天下钱包用户注册协议", "<p>注册即表示您同意：账号仅限本人使用；支付密码请妥善保管；"
							+ "充值余额只用于支付，不可提现。</p>"));
				} else if (path.startsWith("/downloads/apk/")) {
					type = "application/vnd.android.package-archive";
					String name = path.substring("/downloads/apk/".length());
					log(path, new HashMap<String, String>());
					reply = apks.get(name);
					chunked = chunkedDownloads;
					if (reply == null) {
						status = 404;
						type = "text/plain; charset=utf-8";
						reply = utf8("not found: " + name);
					}
				} else {
					status = 404;
					type = "text/plain; charset=utf-8";
					reply = utf8("not found: " + path);
				}
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain; charset=utf-8";
			reply = utf8(String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, chunked ? 0 : reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	// Cuts "&sign=S" out of the raw body; the rest plus "||tx_key=K" must md5 to S.
	private boolean signed(String body) {
		int at = body.indexOf("&sign=");
		if (at < 0)
			return false;
		int end = body.indexOf('&', at + 1);
		if (end < 0)
			end = body.length();
		String sign = body.substring(at + "&sign=".length(), end);
		String rest = body.substring(0, at) + body.substring(end);
		return md5(rest + "||tx_key=" + txKey).equals(sign);
	}

	private String index(String action, String body) throws JSONException {
		Map<String, String> p = log(String.valueOf(action), form(body));
		if (!signed(body))
			return fail("签名错误");
		if (action == null)
			return fail("缺少action参数");
		switch (action) {
		case "check_version":
			return new JSONObject().put("code", versionCode).put("message", versionCode == 1 ? "已是最新版本" : "有新版本，请更新").toString();
		case "check_app_isvalid":
			return checkApp(p);
		case "get_paytype":
			return payTypes(p);
		case "send_userinfo":
			return userInfo(p);
		case "send_order_info":
			return "add".equals(p.get("type")) ? addOrder(p) : orderStatus(p);
		case "user_login":
		case "user_loginForPay":
		case "user_loginForIndex":
			return login(p);
		case "user_reg":
			return register(p);
		case "user_updatePwd":
			return updatePassword(p);
		case "get_balance":
			return getBalance(p);
		case "check_user_paypwd":
			return checkPayPassword(p);
		default:
			return fail("未知接口：" + action);
		}
	}

	private String checkApp(Map<String, String> p) throws JSONException {
		Merchant m = merchant(p);
		if (m == null)
			return fail("商户或应用不存在");
		String data = "context=" + p.get("context") + "&mode=" + p.get("mode") + "&mch_id=" + p.get("mch_id")
				+ "&app_id=" + p.get("app_id") + "&order_id=" + p.get("order_id") + "&subject=" + p.get("subject")
				+ "&price=" + p.get("price") + "&quantity=" + p.get("quantity") + "&total_fee=" + p.get("total_fee")
				+ "&pay_type=" + p.get("pay_type") + "&remark=" + p.get("remark") + "&notify_url=" + p.get("notify_url")
				+ "||mch_key=" + m.mchKey + "&app_key=" + m.appKey;
		if (!md5(data).equals(p.get("mch_sign")))
			return fail("商户签名错误");
		StringBuilder types = new StringBuilder();
		for (int id : m.payTypes)
			types.append(types.length() == 0 ? "" : ",").append(id);
		return ok("应用合法").put("pay_type", types.toString()).toString();
	}

	private String payTypes(Map<String, String> p) throws JSONException {
		JSONArray list = new JSONArray();
		if (p.containsKey("suport_pay_type")) {
			for (String id : p.get("suport_pay_type").split(",")) {
				PayType t = id.trim().matches("\\d+") ? catalog.get(Integer.parseInt(id.trim())) : null;
				if (t != null)
					list.put(new JSONObject().put("id", String.valueOf(t.id)).put("type_name", t.name));
			}
			return list.toString();
		}
		Merchant m = merchant(p);
		if (m == null)
			return fail("商户或应用不存在");
		int parent = parseInt(p.get("pay_type_id"));
		if (!m.payTypes.contains(parent) || !catalog.containsKey(parent))
			return fail("商户不支持此支付方式");
		for (int id : catalog.get(parent).children) {
			PayType t = catalog.get(id);
			JSONObject item = new JSONObject().put("id", String.valueOf(t.id)).put("type_name", t.name);
			if (t.cardPar != null)
				item.put("card_par", t.cardPar).put("feature", t.feature);
			list.put(item);
		}
		return list.toString();
	}

	private String userInfo(Map<String, String> p) throws JSONException {
		String serial = p.get("serial"), userId = p.get("user_id");
		if (serial == null || serial.length() == 0)
			return fail("缺少设备标识");
		if (userId == null || userId.length() == 0)
			return ok("游客").put("balance", deviceBalance(serial)).put("status", 1).toString();
		Account a = accounts.get(userId);
		if (a == null)
			return fail("用户不存在");
		return ok("获取信息成功").put("balance", a.balance).put("status", a.status).toString();
	}

	private String addOrder(Map<String, String> p) throws JSONException {
		Merchant m = merchant(p);
		if (m == null)
			return fail("商户或应用不存在");
		int payType = parseInt(p.get("pay_type")), total = parseInt(p.get("total_fee"));
		PayType t = catalog.get(payType);
		if (t == null || !t.children.isEmpty() || !allowed(m, payType))
			return fail("商户不支持此支付方式");
		if (total <= 0)
			return fail("订单金额错误");
		String mchOrderNo = p.get("mch_order_no");
		for (Order o : orders)
			if (o.mchId.equals(m.mchId) && o.mchOrderNo.equals(mchOrderNo) && o.status.equals(PAID))
				return fail("订单已支付，请勿重复支付");
		Order o = new Order();
		o.mchId = m.mchId;
		o.appId = m.appId;
		o.mchOrderNo = mchOrderNo;
		o.subject = p.get("subject");
		o.userId = p.get("user_id");
		o.account = p.get("account");
		o.serial = p.get("serial");
		o.totalFee = total;
		o.payType = payType;
		o.charge = "1".equals(p.get("charge_via"));
		o.remark = "";
		Account a = accounts.get(o.userId);
		if (payType == 100) {
			if (a == null)
				return fail("请先登录天下钱包");
			if (a.status != 1)
				return fail("您的账号已被冻结");
			if (!a.payPasswordChecked)
				return fail("请先校验支付密码");
			if (a.balance < total)
				return fail("天下钱包余额不足");
			a.payPasswordChecked = false;
		} else if (t.cardPar != null) {
			o.cardPar = parseInt(p.get("card_par"));
			o.cardInfo = p.get("card_info");
			o.overpay = parseInt(p.get("balance"));
			if (!Arrays.asList(t.cardPar.split(",")).contains(String.valueOf(o.cardPar / 100)) || o.cardPar % 100 != 0)
				return fail("卡面值错误");
			if (o.cardPar < total)
				return fail("卡面值不足以支付订单");
			if (o.overpay != o.cardPar - total)
				return fail("余额计算错误");
			if (o.cardInfo == null || o.cardInfo.length() == 0)
				return fail("缺少卡号密码");
		}
		o.id = String.valueOf(nextOrder++);
		if (payType == 101) {
			String info = "order_id=" + o.id + "&subject=" + encode(o.subject) + "&total_fee=" + total;
			o.remark = info + "|" + (aliSign != null ? aliSign : md5(info + "||tx_key=" + txKey));
		} else if (payType == 102) {
			o.remark = md5("token|" + o.id + "|" + System.nanoTime());
		} else if (payType == 113) {
			o.remark = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
			cardBackend.addOrder(o.remark, o.subject, yuan(total));
		}
		orders.add(o);
		return ok("订单提交成功").put("id", o.id).put("remark", o.remark).toString();
	}

	private String orderStatus(Map<String, String> p) throws JSONException {
		Order o = null;
		for (Order each : orders)
			if (each.id.equals(p.get("id")))
				o = each;
		if (o == null)
			return fail("订单不存在");
		if (o.status.equals(UNPAID))
			return "{}";
		if (o.status.equals(FAILED))
			return fail(o.message);
		return ok(o.message).put("id", o.id).put("remark", o.remark).toString();
	}

	private String login(Map<String, String> p) throws JSONException {
		Account a = null;
		for (Account each : accounts.values())
			if (each.account.equals(p.get("account")))
				a = each;
		if (a == null)
			return fail("账号不存在");
		if (!a.password.equals(p.get("password")))
			return fail("密码错误");
		return accountReply(a, "登录成功");
	}

	private String register(Map<String, String> p) throws JSONException {
		String account = p.get("account"), password = p.get("password"), name = p.get("user_name"), payPwd = p.get("pay_pwd");
		if (empty(account) || empty(password) || empty(name) || empty(payPwd))
			return fail("注册信息不完整");
		for (Account each : accounts.values())
			if (each.account.equals(account))
				return fail("账号已存在");
		return accountReply(accounts.get(addAccount(account, password, name, payPwd, 0)), "注册成功");
	}

	private String accountReply(Account a, String message) throws JSONException {
		return ok(message).put("id", a.id).put("account", a.account).put("user_name", a.nickname)
				.put("status", String.valueOf(a.status)).put("balance", a.balance).toString();
	}

	private String updatePassword(Map<String, String> p) throws JSONException {
		Account a = accounts.get(p.get("id"));
		if (a == null)
			return fail("用户不存在");
		String type = p.get("update_type"), now = p.get("now_password"), next = p.get("new_password");
		if (empty(next))
			return fail("新密码不能为空");
		if ("1".equals(type)) {
			if (!a.password.equals(now))
				return fail("原登录密码错误");
			a.password = next;
		} else if ("2".equals(type)) {
			if (!a.payPassword.equals(now))
				return fail("原支付密码错误");
			a.payPassword = next;
		} else {
			return fail("修改类型错误");
		}
		return ok("修改密码成功").toString();
	}

	private String getBalance(Map<String, String> p) throws JSONException {
		Account a = accounts.get(p.get("id"));
		if (a == null)
			return fail("用户不存在");
		return ok("获取余额成功").put("balance", a.balance).put("status", a.status).toString();
	}

	private String checkPayPassword(Map<String, String> p) throws JSONException {
		Account a = accounts.get(p.get("id"));
		if (a == null)
			return new JSONObject().put("code", -1).put("message", "用户不存在").toString();
		if (a.status != 1)
			return new JSONObject().put("code", -1).put("message", "您的账号已被冻结").toString();
		a.payPasswordChecked = a.payPassword.equals(p.get("pay_pwd"));
		if (!a.payPasswordChecked)
			return new JSONObject().put("code", -1).put("message", "支付密码错误").toString();
		return new JSONObject().put("code", 1).put("message", "支付密码正确").toString();
	}

	// Area 1 (card number) first; area 2 (password) is the next upload after a number was found.
	private String recognize(Map<String, String> p) {
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(p.getOrDefault("image", ""));
		} catch (IllegalArgumentException e) {
			return "";
		}
		if (image.length < 3 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8)
			return "";
		if (awaitingPassword) {
			awaitingPassword = false;
			return recognizedPassword;
		}
		awaitingPassword = recognizedCardNo.length() > 0;
		return recognizedCardNo;
	}

	private String wapPay(String body) {
		Map<String, String> p = log("/mch/api/wappay", form(body));
		if (!signed(body))
			return page("支付失败", "<p>签名错误</p>");
		Merchant m = merchant(p);
		int payType = parseInt(p.get("pay_type")), total = parseInt(p.get("total_fee"));
		if (m == null)
			return page("支付失败", "<p>商户或应用不存在</p>");
		if (payType < 114 || payType > 116 || !allowed(m, payType) || total <= 0)
			return page("支付失败", "<p>商户不支持此支付方式或金额错误</p>");
		Order o = new Order();
		o.id = String.valueOf(nextOrder++);
		o.mchId = m.mchId;
		o.appId = m.appId;
		o.mchOrderNo = p.get("order_id");
		o.subject = p.get("subject");
		o.userId = p.get("user_id");
		o.account = p.get("account");
		o.serial = p.get("serial");
		o.totalFee = total;
		o.payType = payType;
		o.remark = "";
		orders.add(o);
		return page(catalog.get(payType).name, "<table>"
				+ "<tr><td>商品</td><td id=\"subject\">" + html(o.subject) + "</td></tr>"
				+ "<tr><td>订单号</td><td id=\"order\">" + html(o.mchOrderNo) + "</td></tr>"
				+ "<tr><td>流水号</td><td id=\"id\">" + o.id + "</td></tr>"
				+ "<tr><td>金额</td><td id=\"amount\">" + yuan(total) + "元</td></tr>"
				+ "</table><p>请在银行页面完成支付。</p>");
	}

	// ---------------------------------------------------------------- helpers

	private Merchant merchant(Map<String, String> p) {
		return merchants.get(p.get("mch_id") + "|" + p.get("app_id"));
	}

	// Offered directly, or found inside a list the merchant offers (cards, sub-methods).
	private boolean allowed(Merchant m, int payType) {
		for (int id : m.payTypes) {
			if (id == payType)
				return true;
			PayType list = catalog.get(id);
			if (list != null && list.children.contains(payType))
				return true;
		}
		return false;
	}

	private Map<String, String> log(String action, Map<String, String> params) {
		actions.add(action);
		lastRequests.put(action, params);
		return params;
	}

	static Map<String, String> form(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null)
			return map;
		for (String pair : text.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				map.put(key, value);
			}
		}
		return map;
	}

	private static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("code", "1").put("message", message);
	}

	private static String fail(String message) throws JSONException {
		return new JSONObject().put("code", "-1").put("message", message).toString();
	}

	private static String page(String title, String content) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h3>"
				+ html(title) + "</h3>" + content + "</body></html>";
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String yuan(int cents) {
		return String.format("%d.%02d", cents / 100, cents % 100);
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// Same as the app's TxPaySdk.md5: platform charset bytes, lowercase hex.
	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes()))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
