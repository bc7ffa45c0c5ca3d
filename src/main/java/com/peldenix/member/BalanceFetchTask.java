/*
 * Waits two seconds, asks the server for the current user's balance and status with a signed
 * request, and stores both in TxPaySdk. It then reports to the owner's balanceCallback handler.
 * Success posts what 4. Any failure, including an empty reply, sets the balance to zero and posts
 * what -4 with a prompt to refresh.
 */
package com.peldenix.member;

import android.os.Message;

import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

final class BalanceFetchTask implements Runnable
{
  final TxCoinPay owner;
  
  BalanceFetchTask(TxCoinPay pay)
  {
    this.owner = pay;
  }
  
  @Override
  public final void run()
  {
    Message message;
    try
    {
      Thread.sleep(2000L);//等待两秒
      //调用余额
      String postString = "";
      // LinkedHashMap keeps insertion order, so the signed query string is built from id and then
      // serial. The sign entry is added only after the hash is taken.
      LinkedHashMap<String, String> postMap = new LinkedHashMap<String, String>();
      postMap.put("id", TxPaySdk.userId);
      postMap.put("serial", TxPaySdk.deviceId);
      //加密sign参数
      postString = TxPaySdk.buildQueryString(postMap);
      String sign = TxPaySdk.md5(postString + "||tx_key=" + TxPaySdk.txKey);
      postMap.put("sign", sign);
      String response = TxPaySdk.postSignedRequest("get_balance", postMap);
      if (response.length() == 0)
      {
          TxPaySdk.userBalance = 0;

          message = owner.balanceCallback.obtainMessage(-4, owner.getString(R.string.txipay_tips_networkfail) + "001");
          throw new Exception(owner.getString(R.string.txipay_tips_networkfail) + "001");
      }
      JSONObject json = new JSONObject(response);
      TxPaySdk.userBalance = Integer.parseInt(json.get("balance").toString());
      //用户状态
      TxPaySdk.userStatus = Integer.parseInt(json.get("status").toString());
      message = owner.balanceCallback.obtainMessage(4, "获取用户余额成功");
    }catch (Exception e)
    {
        TxPaySdk.userBalance = 0;
        message = owner.balanceCallback.obtainMessage(-4, "获取余额失败，请点击刷新余额重新获取!");
        e.printStackTrace();
    }
    this.owner.balanceCallback.sendMessage(message);
  }
}
