// Stand-in for the card-payment backend that the plug-in's UPPayEngine (com.unionpay.mpay.utils) talks to.
package uppay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves POST /{command} with a JSON body on loopback and answers {"resp","msg","params"}, from
 * orders kept by tn, their bound cards and the banks of each card-type tab. Opening steps (status
 * type "03") and actions ("01") finish at once; a payment ("02") stays pending while polled until
 * the test calls settle. A status query may be held for its "wait" seconds while pending. The
 * code sent on "sms" must end the values of the opening form and of a new credit card's pay form.
 */
public final class CardBackend {
	/** Card-type code of each tab, in PayTypeTable order, and its banks as [name, code]. */
	private static final String[] TAB_MODES = {"02", "01", "05"};
	private static final String[][][] BANKS = {
		{{"工商银行", "0102"}, {"农业银行", "0103"}, {"中国银行", "0104"}, {"建设银行", "0105"}, {"招商银行", "0308"}},
		{{"工商银行", "0102"}, {"建设银行", "0105"}, {"交通银行", "0301"}},
		{{"银联预付卡", "0500"}}};
	private static final int PAGE_SIZE = 3;

	private static final class Order {
		final String tn, subject, amount, pinKey;
		final List<String[]> cards = new ArrayList<String[]>();
		/** The "wait" of each status query, in arrival order. */
		final List<Integer> waits = new ArrayList<Integer>();
		/** The last SMS code sent for the order, and whether the last pay form given asks for it. */
		String smsCode;
		boolean smsOnPayForm;

		Order(String tn, String subject, String amount, String pinKey) {
			this.tn = tn;
			this.subject = subject;
			this.amount = amount;
			this.pinKey = pinKey;
		}
	}

	/** An opening ("03"), an action ("01") or a payment ("02"), found by its qn. */
	private static final class Task {
		final Order order;
		final String type;
		String state;

		Task(Order order, String type, String state) {
			this.order = order;
			this.type = type;
			this.state = state;
		}
	}

	/** Milliseconds a pending status query is held per second of its "wait"; a test may shorten it. */
	public volatile long millisPerWaitSecond = 1000;
	/** How many of the next status queries are answered at once without a status; a test may set it. */
	public volatile int repliesWithoutStatus = 0;
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final Map<String, Task> tasks = new HashMap<String, Task>();
	private final Map<String, JSONObject> lastRequests = new HashMap<String, JSONObject>();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Random random = new Random();

	public CardBackend() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(executor);
		server.start();
	}

	/** Base URL for the system property "uppay.server". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public synchronized void addOrder(String tn, String subject, String amount) {
		List<String> digits = new ArrayList<String>();
		for (char c = '0'; c <= '9'; c++) {
			digits.add(String.valueOf(c));
		}
		Collections.shuffle(digits);
		orders.put(tn, new Order(tn, subject, amount, String.join("", digits)));
	}

	/** A payer with bound cards pays with one of them; number is shown masked. A null number gives a malformed entry of the id alone. */
	public synchronized void addCard(String tn, String id, String label, String number) {
		orders.get(tn).cards.add(new String[] {id, label, number});
	}

	/** Marks the pending payment of tn paid or failed; false when there is none. */
	public synchronized boolean settle(String tn, boolean paid) {
		for (Task task : tasks.values()) {
			if (task.order.tn.equals(tn) && "02".equals(task.type) && "pending".equals(task.state)) {
				task.state = paid ? "paid" : "failed";
				notifyAll();
				return true;
			}
		}
		return false;
	}

	/** The SMS code the payer's phone got for tn, or null. */
	public synchronized String smsCode(String tn) {
		return orders.get(tn).smsCode;
	}

	/** The waits the status queries of tn asked for. */
	public synchronized List<Integer> waits(String tn) {
		return new ArrayList<Integer>(orders.get(tn).waits);
	}

	/** The body of the last request of that command, or null. */
	public synchronized JSONObject lastRequest(String command) {
		return lastRequests.get(command);
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] reply;
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			String command = exchange.getRequestURI().getPath().substring(1);
			reply = answer(command, new JSONObject(body.toString("UTF-8"))).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException | InterruptedException e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private synchronized JSONObject answer(String command, JSONObject body) throws JSONException, InterruptedException {
		lastRequests.put(command, body);
		Order order = orders.get(body.optString("tn"));
		if (order == null) {
			// "21" makes the page fail the payment and close.
			return "order".equals(command) ? reply("01", "订单不存在", null) : reply("21", "订单已失效", null);
		}
		String values = body.optString("values");
		if (("submit".equals(command) || order.smsOnPayForm && ("action".equals(command) || "pay".equals(command)))
				&& !values.substring(values.lastIndexOf(',') + 1).equals(order.smsCode)) {
			return reply("01", "短信验证码错误", null);
		}
		JSONObject params = new JSONObject();
		switch (command) {
		case "order":
			JSONArray cards = new JSONArray();
			for (String[] card : order.cards) {
				cards.put(card[2] == null ? new JSONArray().put(card[0])
						: new JSONArray().put(card[0]).put(card[1]).put(card[2].substring(0, 4) + "********" + card[2].substring(card[2].length() - 4)));
			}
			params.put("orderInfo", new JSONArray().put(row("商品名称", order.subject)).put(row("订单金额", order.amount + "元")))
					.put("extraInfo", row("订单号", order.tn)).put("cards", cards)
					.put("active", !order.cards.isEmpty()).put("status", order.cards.isEmpty() ? 100 : 0)
					.put("action", "verify").put("action_data", "verify:" + order.tn).put("pin_key", order.pinKey);
			break;
		case "banks":
			if (!body.has("mode")) {
				JSONArray tabs = new JSONArray();
				StringBuilder hasMore = new StringBuilder();
				for (String[][] banks : BANKS) {
					tabs.put(bankPage(banks, 0));
					hasMore.append(banks.length > PAGE_SIZE ? '1' : '0');
				}
				params.put("banks", tabs).put("has_more", hasMore.toString());
			} else {
				// start "00" asks for the first page after the one sent with all tabs, "01" the next.
				String[][] banks = BANKS[List.of(TAB_MODES).indexOf(body.getString("mode"))];
				int from = PAGE_SIZE * (Integer.parseInt(body.getString("start")) + 1);
				params.put("banks", new JSONArray().put(bankPage(banks, from)))
						.put("next_start", String.format("%02d", Integer.parseInt(body.getString("start")) + 1))
						.put("has_more", from + PAGE_SIZE < banks.length ? "1" : "0");
			}
			break;
		case "rules":
			String mode = body.optString("mode");
			order.smsOnPayForm = "02".equals(mode);
			JSONArray cardRules = new JSONArray().put(field("pan", "卡号")).put(field("pwd", "银行卡密码"));
			if ("02".equals(mode)) {
				params.put("rules", new JSONArray().put(field("pan", "卡号")).put(field("expire", "有效期(月年)")).put(field("cvn2", "安全码"))
						.put(field("mobile", "手机号")).put(field("sms", "验证码")));
			} else if ("01".equals(mode)) {
				// Debit cards are opened first: RulesView shows entrust_rules, EntrustView then rules.
				params.put("rules", cardRules).put("entrust_rules", new JSONArray().put(field("pan", "卡号")).put(field("name", "姓名"))
						.put(field("cert_type", "证件类型").put("options", new JSONArray().put(new JSONArray().put("01").put("身份证"))
								.put(new JSONArray().put("03").put("护照"))))
						.put(field("cert_id", "证件号码")).put(field("mobile", "手机号")).put(field("sms", "验证码")));
			} else {
				params.put("rules", cardRules);
			}
			break;
		case "deletecard":
			order.cards.removeIf(card -> card[0].equals(body.optString("card")));
			break;
		case "sms":
			order.smsCode = String.format("%06d", random.nextInt(1000000));
			break;
		case "submit":
			params.put("qn", newTask(order, "03", "done"));
			break;
		case "action":
			params.put("qn", newTask(order, "01", "done"));
			break;
		case "pay":
			params.put("qn", newTask(order, "02", "pending"));
			break;
		case "status":
			Task task = tasks.get(body.optString("qn"));
			if (task == null || task.order != order) {
				return reply("01", "查询号不存在", null);
			}
			order.waits.add(body.optInt("wait"));
			if (repliesWithoutStatus > 0) {
				repliesWithoutStatus--;
				break;
			}
			long end = System.currentTimeMillis() + millisPerWaitSecond * body.optInt("wait");
			for (long left; "pending".equals(task.state) && (left = end - System.currentTimeMillis()) > 0;) {
				wait(left);
			}
			if ("failed".equals(task.state)) {
				return reply("01", "支付失败，发卡行拒绝交易", null);
			}
			params.put("status", "pending".equals(task.state) ? "01" : "00");
			if ("paid".equals(task.state)) {
				params.put("result", new JSONArray().put(row("订单号", order.tn)).put(row("商品名称", order.subject))
						.put(row("支付金额", order.amount + "元")).put(row("支付结果", "支付成功")));
			}
			break;
		default:
			return reply("01", "不支持的请求", null);
		}
		return reply("00", "", params);
	}

	private String newTask(Order order, String type, String state) {
		String qn = "Q" + (tasks.size() + 1);
		tasks.put(qn, new Task(order, type, state));
		return qn;
	}

	private static JSONArray bankPage(String[][] banks, int from) {
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(from + PAGE_SIZE, banks.length); i++) {
			page.put(new JSONArray().put(banks[i][0]).put(banks[i][1]));
		}
		return page;
	}

	private static JSONObject field(String type, String label) throws JSONException {
		return new JSONObject().put("type", type).put("label", label);
	}

	private static JSONObject row(String label, String value) throws JSONException {
		return new JSONObject().put("type", "string").put("label", label).put("value", value);
	}

	private static JSONObject reply(String resp, String msg, JSONObject params) throws JSONException {
		return new JSONObject().put("resp", resp).put("msg", msg).put("params", params == null ? new JSONObject() : params);
	}
}
