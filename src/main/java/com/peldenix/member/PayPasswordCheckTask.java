/*
 * Checks the pay password stored in TxPaySdk against the server and posts the verdict to the
 * payment screen's balanceCallback handler. A reply with code 1 posts what 3. An empty reply, any
 * other code or any exception posts what -1 with a failure text.
 */
package com.peldenix.member;

import android.os.Message;

import com.peldenix.base.TxPaySdk;

import java.util.LinkedHashMap;

import org.json.JSONObject;

final class PayPasswordCheckTask implements Runnable
{
  PayPasswordCheckTask(TxCoinPay pay)
  {
    this.owner = pay;
  }
  
  @Override
  public final void run()
  {
    Message message;
    try
    {
      //校验支付密码
      String postString = "";
      // Insertion order fixes the signed string as id and then pay_pwd. The sign entry is added
      // only after the hash is taken.
      LinkedHashMap<String, String> postMap = new LinkedHashMap<String, String>();
      postMap.put("id", TxPaySdk.userId);
      postMap.put("pay_pwd", TxPaySdk.payPassword);
      //加密sign参数
      postString = TxPaySdk.buildQueryString(postMap);
      String sign = TxPaySdk.md5(postString + "||tx_key=" + TxPaySdk.txKey);
      postMap.put("sign", sign);
      String response = TxPaySdk.postSignedRequest("check_user_paypwd", postMap);
      // Trimming makes a reply that holds only whitespace count as empty.
      response = response.trim();
      if (response.equals(""))
      {
        message = this.owner.balanceCallback.obtainMessage(-1, "支付失败，错误原因：校验支付密码失败");
      }
      else {
        Thread.sleep(2000);
        JSONObject json = new JSONObject(response);
        Integer code = Integer.parseInt(json.get("code").toString());
        String msg = json.getString("message");
        if (code == 1){
          message = this.owner.balanceCallback.obtainMessage(3, "支付密码正确");
        }
        else {
          message = this.owner.balanceCallback.obtainMessage(-1, msg);
        }
      }
    }catch (Exception e)
    {
      message = this.owner.balanceCallback.obtainMessage(-1, "支付失败,错误代码:001");
      e.printStackTrace();
    }
    this.owner.balanceCallback.sendMessage(message);
  }
  final TxCoinPay owner;
}
