/*
 * Sends the current order to the server on a worker thread and turns the JSON reply into a Message
 * for PayController.currentHandler. Every field comes from TxPaySdk statics and the action from
 * PayController.orderAction, so startRequest must set them before starting the thread. A reply
 * with code "1" stores pay data for types 101, 102 and 113, and for "add" the new order id, then
 * posts what 1. Other codes post -1, an empty object posts -2, and exceptions go to pollHandler.
 */
package com.peldenix.base;

import android.os.Message;

import com.peldenix.txipay.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

final class OrderSubmitRunnable
  implements Runnable
{
  final  PayController owner;
  private final String logTag = null;

   OrderSubmitRunnable (PayController paramPayController){
        this.owner=paramPayController;
  }

  @Override
  public final void run()
  {
    try
    {
      LinkedHashMap localLinkedHashMap = new LinkedHashMap();
      // The map keeps insertion order, which fixes the order of fields in the signed query string.
      if (TxPaySdk.payFlag)
        localLinkedHashMap.put("charge_via", "1");
      localLinkedHashMap.put("type", PayController.orderAction);
      localLinkedHashMap.put("id", TxPaySdk.serverOrderId);
      localLinkedHashMap.put("mch_id", TxPaySdk.mchID);
      localLinkedHashMap.put("app_id", TxPaySdk.appID);
      localLinkedHashMap.put("user_id", TxPaySdk.userId);
      localLinkedHashMap.put("account", TxPaySdk.userAccount);
      localLinkedHashMap.put("serial", TxPaySdk.deviceId);
      localLinkedHashMap.put("mch_order_no", TxPaySdk.orderID);
      localLinkedHashMap.put("subject", TxPaySdk.subject);
      localLinkedHashMap.put("price", TxPaySdk.payPar + "");
      localLinkedHashMap.put("quantity", TxPaySdk.payNum + "");
      localLinkedHashMap.put("total_fee", TxPaySdk.totalPayFee + "");
      localLinkedHashMap.put("pay_type", TxPaySdk.payType + "");
      localLinkedHashMap.put("mch_notify_url", TxPaySdk.notifyUrl);
      // The card face value is scaled by 100 before sending, so 50 is sent as "5000".
      localLinkedHashMap.put("card_par", 100 * TxPaySdk.cardFaceValue + "");
      localLinkedHashMap.put("card_info", TxPaySdk.cardInfo);
      localLinkedHashMap.put("balance", TxPaySdk.cardRemainder + "");
      localLinkedHashMap.put("remark",TxPaySdk.remark);
      // signature over all parameters followed by the key
      String query = TxPaySdk.buildQueryString(localLinkedHashMap);
      // The sign is computed before it is put in the map, so it covers every other field but not
      // itself.
      String sign = TxPaySdk.md5(query + "||tx_key=" + TxPaySdk.txKey);
      localLinkedHashMap.put("sign", sign);
      // Only status polls wait, retryDelaySeconds (5 by default) on this worker thread, before the
      // request goes out.
      if (PayController.orderAction.equals("getOrderStatus"))
        Thread.sleep(1000 * PayController.retryDelaySeconds);
      String response = TxPaySdk.postSignedRequest("send_order_info", localLinkedHashMap).trim();
      JSONObject localJSONObject = new JSONObject(response);
      TxPaySdk.logDebug(this.logTag, response);

      // An empty object is reported as a network failure with suffix 005 under what -2, the code
      // PayResultHandler answers with a retry dialog.
      if (localJSONObject.length() == 0){
        Message localMessage3 = PayController.currentHandler.obtainMessage(-2, PayController.currentActivity.getString(R.string.txipay_tips_networkfail) + "005");
        PayController.currentHandler.sendMessage(localMessage3);

      }else if (localJSONObject.get("code").toString().equals("1"))
        {
          if (TxPaySdk.payType == 101 || TxPaySdk.payType == 102 || TxPaySdk.payType == 113)
          {
            String remark = localJSONObject.getString("remark");
            // An empty remark for these types means no pay data came back, so the failure is
            // posted and the order id and success message are skipped.
            if (remark.length() == 0)
            {
              Message localMessage2 = PayController.currentHandler.obtainMessage(-1, "订单处理失败，原因：" + TxPaySdk.payTypeName + "系统异常，请稍候重试！");
              PayController.currentHandler.sendMessage(localMessage2);
              return;
          } else if (TxPaySdk.payType == 101)
            {
              // split with limit -1 keeps trailing empty parts, so "info|" gives ["info", ""]; a
              // remark without a pipe leaves the previous values in place.
              if (remark.indexOf("|") != -1)
              {
                String[] remarkParts = remark.split("\\|", -1);
                TxPaySdk.alipayOrderInfo = remarkParts[0];
                TxPaySdk.alipaySign = remarkParts[1];
              }
            }
            else if ((TxPaySdk.payType == 102) || (TxPaySdk.payType == 113))
            {
              TxPaySdk.payToken = remark;
              TxPaySdk.logDebug(this.logTag, remark);
            }
          }
          Message localMessage1;
          // Only an add stores the returned id, which later status requests send as id.
          if (PayController.orderAction.equals("add"))
            TxPaySdk.serverOrderId = localJSONObject.get("id").toString();
          localMessage1 = PayController.currentHandler.obtainMessage(1, localJSONObject.get("message").toString());
          PayController.currentHandler.sendMessage(localMessage1);
        }
        else
        {
          Message localMessage = PayController.currentHandler.obtainMessage(-1, localJSONObject.getString("message"));
          PayController.currentHandler.sendMessage(localMessage);
        }
    }
    catch (Exception localException)
    {
      int i;

      // Exceptions report to pollHandler whatever the action: -1 after an add, -2 otherwise, which
      // leads to a retry dialog.
      if (!PayController.orderAction.equals("add"))
        i = -2;
      else
        i = -1;
      Message localMessage = this.owner.pollHandler.obtainMessage(i, "订单插入失败或服务器异常，请稍候重试！");
      TxPaySdk.logDebug(null, String.valueOf(localException.getMessage()));
      this.owner.pollHandler.sendMessage(localMessage);
      localException.printStackTrace();
    }
  }
}
