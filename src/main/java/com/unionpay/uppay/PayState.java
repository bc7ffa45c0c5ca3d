package com.unionpay.uppay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payment state shared by PayActivityEx and its pages. PayActivityEx fills the session and order
 * fields from the order reply; the pages fill the rest as the payment goes on.
 */
public final class PayState {
	/**
	 * The session counts as valid when it is not active or its status is 100.
	 */
	public boolean active = false;
	public int status = 0;
	public final Request request = new Request();
	public String resultUrl = null;
	public JSONArray orderInfo = null;
	public JSONObject extraInfo = null;
	/**
	 * One bank list per tab, in PayTypeTable order, and one has-more char per tab ('0' none).
	 */
	public ArrayList<JSONArray> tabData = new ArrayList<JSONArray>();
	/**
	 * For example, "10" with two tabs: the first tab has more, the second does not.
	 */
	public String tabFlags = null;
	public JSONArray rules = null;
	public JSONArray entrustRules = null;
	/**
	 * Bound cards, each [id, label, number].
	 */
	public JSONArray cards = null;
	/**
	 * Index into cards; -1 for none, 100 for a new card.
	 */
	public int selectedIndex = -1;
	public boolean hasCards = false;
	/**
	 * Paying with the selected bound card rather than a typed-in number.
	 */
	public boolean useBoundCard = false;
	public String payCode = null;
	public String payValue = null;
	public String pan = null;
	public String mobile = null;
	/**
	 * The tn of the order.
	 */
	public String transactionId = null;
	public String action = null;
	public String actionData = null;
	public final Result result = new Result();
	public JSONArray resultTable = null;

	/**
	 * Forgets the card number and mobile number typed in.
	 */
	public void clear() {
		// Only these two fields are reset; everything else stays.
		pan = null;
		mobile = null;
	}

	/**
	 * Copies what the payment was made with into the request, for the caller's result.
	 */
	public void commitResult() {
		// panTail is copied even when null. bankInfo is replaced only when a bank name exists.
		request.cardNo = result.panTail;
		if (result.bankName != null) {
			request.bankInfo = result.bankName;
		}
	}

	/**
	 * What the caller asked for and what goes back to it.
	 */
	public static final class Request {
		/**
		 * 0 or 2: an app, answered with setResult; 1, 4 or 1000: a browser; 3: a jar caller.
		 */
		public int type = 0;
		/**
		 * "success", "fail" or "cancel"; empty sends nothing back.
		 */
		public String result = "";
		public String resultAction = null;
		public String tencentWid = null;
		public String tencentUid = null;
		public String bankInfo = null;
		public String cardType = null;
		public String cardNo = null;
	}

	public static final class Result {
		public String bankName = null;
		/**
		 * Last four digits of the card number paid with.
		 */
		public String panTail = null;
	}
}
