/*
 * Pay button handler for a logged-in user. It saves the typed pay password in TxPaySdk, checks its
 * length, and asks the user to confirm the fee before any check begins. With an empty userId the
 * click does nothing.
 */
package com.peldenix.member;

import android.view.View;
import android.widget.EditText;

import com.peldenix.base.AlertDialogBuilder;
import com.peldenix.base.TxPaySdk;

final class PayPasswordClickListener implements View.OnClickListener
{
  private final EditText input;
  final TxCoinPay owner;
  
  PayPasswordClickListener(TxCoinPay pay, EditText editText)
  {
    this.owner = pay;
    this.input = editText;
  }
  
  @Override
  public final void onClick(View v)
  {
    if (!TxPaySdk.userId.equals(""))  //如果用户已经登录
    {
        //保存paypwd至全局对象中，支付用
        TxPaySdk.payPassword = this.input.getText().toString();
      //格式验证
      if (!TxPaySdk.payPassword.matches("[\\S\\s]{8,20}"))
      {
        // The pattern accepts any 8 to 20 characters, so a 7-character entry stops here with the
        // format dialog.
        TxPaySdk.showMessageDialog(owner, "支付密码格式不对！长度是8-20位的任意字符。", null);
        return;
      }
      
      //设置确认对话框
        new AlertDialogBuilder(owner)
        .setTitle("提示")
        .setMessage("将从您的天下钱包扣除" + TxPaySdk.centsToYuan(TxPaySdk.totalPayFee) + "元，确定支付？")
        .setPositiveButton("确定",  new ConfirmPayListener(this))
        .setNegativeButton("返回",  new CancelPayListener(this))
        .create().show();
    }
  }
}
