package com.unionpay.mpay.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network engine of the plug-in. Each request is POSTed as a JSON object to
 * {server}/{command} on a worker thread; the reply body {"resp","msg","params"} goes to the
 * registered listener on the UI thread. When the backend cannot be reached the listener gets
 * error 4 instead.
 */
public final class UPPayEngine {
	/**
	 * Base URL of the card-payment backend, from the system property "uppay.server". Without it
	 * every request fails with error 4.
	 */
	private final String serverUrl = System.getProperty("uppay.server");
	/**
	 * Sent only with the order request.
	 */
	private final String mode;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Must be set before the first reply arrives. A null listener throws on the main thread.
	 */
	private ResponseListener listener = null;
	/**
	 * The tn of the order; sent with every request.
	 */
	private String transactionId = null;
	/**
	 * Set from each order reply that arrives. Stays null until then, and becomes null if the reply
	 * has no pin_key.
	 */
	private String pinKey = null;

	public UPPayEngine(String mode) {
		this.mode = mode;
	}

	/**
	 * Replies go to the listener registered when they arrive.
	 */
	public void register(ResponseListener listener) {
		this.listener = listener;
	}

	/**
	 * Order of the ten digits on the PIN pad, as the order reply gives it.
	 */
	public String getPinKey() {
		return pinKey;
	}

	/**
	 * params: orderInfo, extraInfo, cards, active, status, action, action_data, pin_key.
	 */
	public void requestOrder(String transactionId) {
		this.transactionId = transactionId;
		// The tn is stored before sending, so this request and every later one carry it.
		send("order", fields("mode", mode));
	}

	/**
	 * params: banks (one array of [name, code] rows per tab), has_more (one char per tab).
	 */
	public void requestBanks() {
		send("banks", fields());
	}

	/**
	 * The next page of one tab; params: banks ([[rows]]), next_start, has_more.
	 */
	public void requestMoreBanks(String mode, String startIndex) {
		send("banks", fields("mode", mode, "start", startIndex));
	}

	/**
	 * params: rules, entrust_rules for the bank picked in the tab of card type mode.
	 */
	public void requestBankRules(String mode, String bank) {
		send("rules", fields("mode", mode, "bank", bank));
	}

	/**
	 * params: rules for paying with a bound card.
	 */
	public void requestRules(String cardId) {
		send("rules", fields("card", cardId));
	}

	public void deleteCard(String cardId) {
		send("deletecard", fields("card", cardId));
	}

	public void requestSms(String transactionId, String values) {
		// The explicit tn is put after the stored one and replaces it for this request only.
		send("sms", fields("tn", transactionId, "values", values));
	}

	/**
	 * Submits the opening form; params: qn, whose status is then queried with type "03".
	 */
	public void submit(String values) {
		send("submit", fields("values", values));
	}

	/**
	 * params: status ("00" done), and for type "02" also result. The backend may hold the reply
	 * for up to waitSeconds while the status is still pending.
	 */
	public void queryStatus(String qn, String type, int waitSeconds) {
		// The wait is sent as decimal text: 20 becomes "20".
		send("status", fields("qn", qn, "type", type, "wait", String.valueOf(waitSeconds)));
	}

	/**
	 * params: qn, queried with type "01".
	 */
	public void sendAction(String transactionId, String action, String actionData, String values) {
		send("action", fields("tn", transactionId, "action", action, "action_data", actionData, "values", values));
	}

	/**
	 * params: qn, queried with type "02". EntrustView passes "1" for both payMode and payCount.
	 */
	public void pay(String transactionId, String payMode, String payCount, String smsAgree, String values) {
		send("pay", fields("tn", transactionId, "pay_mode", payMode, "pay_count", payCount, "sms_agree", smsAgree,
				"values", values));
	}

	/**
	 * tn first, then the name/value pairs; a null value leaves its name out.
	 */
	private JSONObject fields(String... pairs) {
		JSONObject body = new JSONObject();
		try {
			body.put("tn", transactionId);
			// pairs must have an even length. An odd one throws ArrayIndexOutOfBoundsException,
			// which is not caught here.
			for (int i = 0; i < pairs.length; i += 2) {
				body.put(pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			// A failed put leaves only the entries added before it.
			e.printStackTrace();
		}
		return body;
	}

	private void send(final String command, final JSONObject body) {
		// Each request gets its own thread, so replies can reach the listener in any order.
		new Thread() {
			@Override
			public void run() {
				String reply = null;
				try {
					reply = post(command, body.toString());
				} catch (IOException e) {
					UPLog.error("uppay", command + ": " + e);
				}
				// The PIN pad order is read only from order replies.
				if (reply != null && "order".equals(command)) {
					try {
						pinKey = JsonUtil.getString(JsonUtil.getJsonObject(new JSONObject(reply), "params"), "pin_key");
					} catch (JSONException e) {
						// PayActivityEx reports the malformed reply
					}
				}
				// A null reply covers a missing server, a non-200 status and any I/O failure. All
				// of them reach the listener as error 4.
				final String data = reply;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main looper. The reply body is passed on unparsed.
						listener.handleResult(data == null ? 4 : 0, data);
					}
				});
			}
		}.start();
	}

	private String post(String command, String body) throws IOException {
		// Thrown as IOException so a missing server setting takes the same error 4 path as a
		// network failure.
		if (serverUrl == null) {
			throw new IOException("system property uppay.server is not set");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/" + command).openConnection();
		try {
			// Waits 10 s to connect.
			connection.setConnectTimeout(10000);
			// Longer than the 20 s the backend may hold a status reply.
			connection.setReadTimeout(30000);
			// Output enabled, so the request is sent as a POST with the body below.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as a failure. The body is then not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The whole body is buffered, then decoded as UTF-8.
			return bytes.toString("UTF-8");
		} finally {
			// Disconnects on success and on every exception.
			connection.disconnect();
		}
	}
}
