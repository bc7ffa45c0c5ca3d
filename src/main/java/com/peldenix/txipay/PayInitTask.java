/*
 * Runs the payment setup handshake and reports the outcome to the entrance's handler as a Message.
 * Each request is built in one reused LinkedHashMap, signed by hashing its query string plus the
 * tx_key suffix, then posted: check_version first, and only on code 1 do check_app_isvalid,
 * get_paytype and send_userinfo follow, in that order. Replies are stored in static TxPaySdk
 * fields such as the pay-type lists, balance, status and signParam.
 */
package com.peldenix.txipay;

import android.os.Message;

import com.peldenix.base.TxPaySdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

final class PayInitTask implements Runnable {
	final TxEntrance entrance;

	PayInitTask(TxEntrance entrance) {
		this.entrance = entrance;
	}

	@Override
	public final void run() {
		try {
			// When choosePayType is set, payType is reset to 0 before it is signed into the app
			// check.
			if (TxPaySdk.choosePayType) {
				TxPaySdk.payType = 0;
			}
			// LinkedHashMap keeps put order, so the hashed string lists the fields in the order
			// they are put; sign is added after hashing and so never covers itself.
			LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
			data.put("apk_ver", TxPaySdk.appVersion);
			String sign = TxPaySdk.md5(TxPaySdk.buildQueryString(data)
					+ "||tx_key=" + TxPaySdk.txKey);
			data.put("sign", sign);
			String result = "";
			// With oldVersionFlag set, no server call is made and a canned code 1 reply sends the
			// flow straight to the app check.
			if(TxPaySdk.oldVersionFlag)
				result = "{\"code\":1,\"message\":\"oldVersion\"}";
			else
				result = TxPaySdk.postSignedRequest("check_version", data);
			// An empty reply counts as a network failure; the throw lands in the catch below,
			// which sends what=-1 with the suffix 001 in its text.
			if (result.length() == 0) {
				entrance.handler
						.obtainMessage(
								-1,
								entrance.getString(R.string.txipay_tips_networkfail)
										+ "001");
				throw new Exception(
						entrance.getString(R.string.txipay_tips_networkfail)
								+ "001");
			} else {
				Message msg = null;
				// A non-numeric code throws NumberFormatException into the catch.
				int code = Integer.parseInt(new JSONObject(result).get("code")
						.toString());
				switch (code) {
				case -998:
				case -999:
					msg = entrance.handler.obtainMessage(code, "天下支付服务更新");
					entrance.handler.sendMessage(msg);
					break;
				case 1:
					// 验证app合法性
					data.clear();
					data.put("context", TxPaySdk.mchContext);
					data.put("mode", TxPaySdk.payMode + "");
					data.put("mch_id", TxPaySdk.mchID);
					data.put("app_id", TxPaySdk.appID);
					data.put("order_id", TxPaySdk.orderID);
					data.put("subject", TxPaySdk.subject);
					data.put("price", TxPaySdk.payPar + "");
					data.put("quantity", TxPaySdk.payNum + "");
					data.put("total_fee", TxPaySdk.totalPayFee + "");
					data.put("pay_type", TxPaySdk.payType + "");
					data.put("remark", TxPaySdk.remark);
					data.put("notify_url", TxPaySdk.notifyUrl);
					data.put("mch_sign", entrance.mchSign);
					// signParam holds the exact string hashed on the next line, so it matches this
					// request's sign.
					TxPaySdk.signParam = TxPaySdk.buildQueryString(data)
							+ "||tx_key=" + TxPaySdk.txKey;
					sign = TxPaySdk.md5(TxPaySdk.buildQueryString(data)
							+ "||tx_key=" + TxPaySdk.txKey);
					data.put("sign", sign);
					result = TxPaySdk.postSignedRequest(
							"check_app_isvalid", data);
					if (result.length() == 0) {
						entrance.handler
								.obtainMessage(
										-1,
										entrance.getString(R.string.txipay_tips_networkfail)
												+ "002");
						throw new Exception(
								entrance.getString(R.string.txipay_tips_networkfail)
										+ "002");
					} else {
						JSONObject json = new JSONObject(result);
						// A non-1 code stops the flow only while sdkInitialized is false; once
						// initialized, the flow goes on regardless, but the reply must still
						// contain pay_type or getString throws.
						if (!json.get("code").toString().equals("1")
								&& !TxPaySdk.sdkInitialized) {
							Message retMsg = entrance.handler.obtainMessage(-1,
									json.get("message").toString());
							entrance.handler.sendMessage(retMsg);						
							return ;
						} else {
							data.clear();
							// The supported types from the app check are sent to get_paytype;
							// allItems becomes a second list holding the same maps as
							// selectedItems.
							data.put("suport_pay_type", json.getString("pay_type"));
							System.out.println(json.toString());
							sign = TxPaySdk.md5(TxPaySdk.buildQueryString(data)
									+ "||tx_key=" + TxPaySdk.txKey);
							data.put("sign", sign);
							String getPayTypeResult = TxPaySdk.postSignedRequest(
									"get_paytype", data);
							System.out.println(getPayTypeResult);
							TxPaySdk.selectedItems = new ArrayList<HashMap<String, String>>();
							TxPaySdk.selectedItems = (ArrayList<HashMap<String, String>>) TxPaySdk
									.parseJsonArray(getPayTypeResult);
							TxPaySdk.allItems = new ArrayList<HashMap<String, String>>();
							TxPaySdk.allItems.addAll(TxPaySdk.selectedItems);
							// 上送用户信息
							data.clear();
							data.put("user_id", TxPaySdk.userId);
							data.put("serial", TxPaySdk.deviceId);
							data.put("model", TxPaySdk.deviceModel);
							data.put("android_ver", TxPaySdk.osVersion);
							data.put("resolution", TxPaySdk.screenSize);
							data.put("apk_ver", TxPaySdk.appVersion);
							sign = TxPaySdk.md5(TxPaySdk.buildQueryString(data)
									+ "||tx_key=" + TxPaySdk.txKey);
							data.put("sign", sign);
							String userInfoResult = TxPaySdk.postSignedRequest(
									"send_userinfo", data);
							if (userInfoResult.length() == 0) {
								TxPaySdk.userBalance = 0;
								entrance.handler
										.obtainMessage(
												-1,
												entrance.getString(R.string.txipay_tips_networkfail)
														+ "003");
								throw new Exception(
										entrance.getString(R.string.txipay_tips_networkfail)
												+ "003");
							} else {
								json = new JSONObject(userInfoResult);
								// balance and status must parse as integers; on any other code the
								// thrown text reaches the handler behind the catch prefix.
								if (json.get("code").toString().equals("1")) {
									TxPaySdk.userBalance = Integer.parseInt(json
											.get("balance").toString());
									TxPaySdk.userStatus = Integer.parseInt(json
											.get("status").toString());
									msg = entrance.handler.obtainMessage(1,
											"获取信息成功");
								} else {
									msg = entrance.handler.obtainMessage(-1,
											null);
									throw new Exception("用户设备暂不支持支付，请重启设备");
								}
							}

						}
					}
					// msg is the what=1 success message here, since every other path through case
					// 1 returns or throws first.
					entrance.handler.sendMessage(msg);
					break;
				default:
					// Any other code is forwarded as what, with the reply's message as obj.
					msg = entrance.handler.obtainMessage(code, new JSONObject(result).get("message").toString());
					entrance.handler.sendMessage(msg);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including the deliberate throws above, arrives as what=-1 with the
			// exception text after a fixed prefix.
			Message msg = entrance.handler.obtainMessage(-1, "连接支付服务失败，原因："
					+ e.getMessage());
			entrance.handler.sendMessage(msg);
		}
	}
}
