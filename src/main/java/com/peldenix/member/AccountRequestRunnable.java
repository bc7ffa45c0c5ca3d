/*
 * Builds and posts a signed account request for a TxMember screen, choosing its fields from
 * member.mode. A password change sends the stored user id with the current and new passwords.
 * Other modes send the account, the password and the device serial, and registration adds the name
 * and pay password. The JSON reply becomes a Message on member.accountHandler: what 1 for success,
 * -2 for a failure the server reports, and -1 for empty replies, incomplete or frozen accounts and
 * exceptions. A successful login or registration also fills the TxPaySdk user fields and saves an
 * encrypted user string in SharedPreferences.
 */
package com.peldenix.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.peldenix.base.AesCipher;
import com.peldenix.base.TxPaySdk;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

final class AccountRequestRunnable implements Runnable {
  AccountRequestRunnable(TxMember txmember) {
    member = txmember;
  }

  public final void run() {
    try {
      LinkedHashMap<String, String> requestParams = new LinkedHashMap<String, String>();
      // updatePwd sends the id already held in TxPaySdk, so it relies on an earlier login having
      // set TxPaySdk.userId.
      if (member.mode.equals("updatePwd")) {
        requestParams.put("id", TxPaySdk.userId);
        requestParams.put("update_type", (new StringBuilder(String.valueOf(member.pwdMode))).toString());
        requestParams.put("now_password", member.nowPwdText);
        requestParams.put("new_password", member.pwdText);
      } else {
        requestParams.put("account", member.uidText);
        requestParams.put("password", member.pwdText);
        if (member.mode.equals("reg")) {
          requestParams.put("user_name", member.userNameText);
            requestParams.put("pay_pwd", member.payPwdText);
        }
        requestParams.put("serial", TxPaySdk.deviceId);
      }

      // The signature is the md5 of the query string built from the fields in insertion order,
      // followed by "||tx_key=" and the key. LinkedHashMap keeps that order, and "sign" is added
      // only after hashing, so it is not part of its own input.
      String sign = TxPaySdk.buildQueryString(requestParams);
      sign = (new StringBuilder(String.valueOf(sign))).append("||tx_key=").append(
        TxPaySdk.txKey).toString();
      sign = TxPaySdk.md5(sign);
      requestParams.put("sign", sign);

      // The endpoint is "user_" plus the mode, so mode "reg" posts to "user_reg".
      String result = TxPaySdk.postSignedRequest((new StringBuilder("user_"))
        .append(member.mode).toString(), requestParams).trim();
      Message msg = null;

      // An empty reply after trimming counts as a failed call with what -1, and no JSON is parsed.
      if (result.equals("")) {
        msg = member.accountHandler.obtainMessage(-1, "\u64cd\u4f5c\u5931\u8d25,\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01");
      } else {

        JSONObject userJson = new JSONObject(result);

        // actionName prefixes the success and failure texts; it stays empty for other modes such
        // as "loginForPay".
        String actionName = "";
        if (member.mode.equals("reg")) {
          actionName = "\u6ce8\u518c";
        } else if (member.mode.equals("login")) {
          actionName = "\u767b\u5f55";
        } else if (member.mode.equals("updatePwd")) {
          actionName = "\u4fee\u6539\u5bc6\u7801";
        }

        // Only a code of "1" counts as success; any other code goes to the -2 branch with the
        // server's message.
        if (userJson.get("code").toString().equals("1")) {
          if (member.mode.equals("updatePwd")) {
            msg = member.accountHandler.obtainMessage(1, "\u4fee\u6539\u5bc6\u7801\u6210\u529f");
            member.accountHandler.sendMessage(msg);
            // Sends here and returns, skipping the shared send at the end.
            return;
          } else {
            // getString throws when a field is missing, and parseInt throws on a non-numeric
            // status or balance; either lands in the catch, which sends the -1 message with error
            // code 001.
            TxPaySdk.userId = userJson.getString("id");
            TxPaySdk.userAccount = userJson.getString("account");
            TxPaySdk.userNickname = userJson.getString("user_name");
            TxPaySdk.userStatus = Integer.parseInt(userJson.getString("status"));
            TxPaySdk.userBalance = Integer.parseInt(userJson.get("balance").toString());

            // An empty id, account or name counts as failure even with code 1, and the server
            // message is reported under what -1.
            if (TxPaySdk.userId.equals("") || TxPaySdk.userAccount.equals("")
              || TxPaySdk.userNickname.equals("")) {
              msg = member.accountHandler.obtainMessage(-1, (new StringBuilder(String.valueOf(actionName)))
                .append("\u5931\u8d25,").append("\u9519\u8bef\u539f\u56e0\uff1a").append(userJson.get("message").toString()).toString());
            } else {
              if (TxPaySdk.userStatus == 1) { //当前用户为可用用户时才保存用户信息并进入支付
                //用户信息串加密后存储在客户端
                String accountInfo = TxPaySdk.userId + "|" + TxPaySdk.userAccount + "|"
                  + URLEncoder.encode(TxPaySdk.userNickname)
                  + "|" + TxPaySdk.userStatus;

                // The stored string is id|account|url-encoded nickname|status. Encoding the
                // nickname keeps a '|' inside it from splitting the fields. The AES key is the md5
                // of deviceId and cipherKey, which ties the stored value to the device id.
                AesCipher aesCipher = new AesCipher(TxPaySdk.md5(TxPaySdk.deviceId + "|"
                  + TxPaySdk.cipherKey), "5366127117216635");

                // The cipher bytes are stored as hex so they fit in a string preference.
                accountInfo = TxPaySdk.bytesToHex(aesCipher.encrypt(accountInfo));

                member.prefs = member.getSharedPreferences("SHARED_USER", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = member.prefs.edit();
                //根据TxPaySdk.payMode 区分不同环境存储用户信息
                if (TxPaySdk.payMode == 1) {
                  editor.putString("userInfo", accountInfo);
                } else {
                  editor.putString("userInfoTest", accountInfo);
                }
                // commit writes synchronously, so the saved user is on disk before the handler
                // reacts.
                editor.commit();
                msg = member.accountHandler.obtainMessage(1, (new StringBuilder("\u606d\u559c\u60a8\uff0c"))
                  .append(actionName).append("\u6210\u529f").toString());
              } else {
                // With a status other than 1, nothing is stored and a -1 message is sent, although
                // the TxPaySdk user fields were already overwritten above.
                msg = member.accountHandler.obtainMessage(-1, "\u60a8\u7684\u8d26\u53f7\u5df2\u88ab\u51bb\u7ed3\uff0c\u4e0d\u80fd\u8fdb\u884c\u652f\u4ed8\u64cd\u4f5c\uff01");
              }

            }
          }
        } else {
          String registerHint = "";
          // The register hint is appended only for reg and the login modes; updatePwd failures get
          // the bare server message.
          if (member.mode.equals("login") || member.mode.equals("reg")
            || member.mode.equals("loginForPay")) {
            registerHint = (new StringBuilder("\uff0c\u82e5\u6682\u65e0\u8d26\u53f7\u8bf7\u5148\u514d\u8d39\u6ce8\u518c")).toString();
          }
          msg = member.accountHandler.obtainMessage(-2, (new StringBuilder(
            String.valueOf(userJson.get("message").toString()))).append(registerHint).toString());
        }
      }
      member.accountHandler.sendMessage(msg);
    } catch (Exception e) {
      Message msg = member.accountHandler.obtainMessage(-1, "\u64cd\u4f5c\u5931\u8d25,\u9519\u8bef\u4ee3\u7801:001");
      member.accountHandler.sendMessage(msg);
      e.printStackTrace();
    }
  }

  final TxMember member;
}
