/*
 * Touch handler shared by the card number and password fields. A touch on the right-edge strip,
 * TxCardPay.edgeTouchWidth wide, sets both fields to TYPE_NULL so no keyboard appears, records
 * which field to fill, and starts voice input when the finger lifts. Any other touch restores text
 * input. It returns false, so the field still processes the touch itself.
 */
package com.peldenix.cardpay;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.peldenix.txipay.R;

/**
 * 点击输入框，特殊处理
 */
final class CardInputTouchListener implements View.OnTouchListener {
  final TxCardPay activity;

  CardInputTouchListener(TxCardPay parent) {
    activity = parent;
  }

  /**
   * Touch事件
   */
  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    activity.cardNoInput.setInputType(InputType.TYPE_CLASS_TEXT);
    activity.cardPwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
    int eventX = (int) event.getX();
    int viewWidth = view.getWidth();
          
    // 用户点击了语音部分
    if (eventX > viewWidth - TxCardPay.edgeTouchWidth) { 
    	activity.cardNoInput.setInputType(InputType.TYPE_NULL);
    	activity.cardPwdInput.setInputType(InputType.TYPE_NULL);
    	
      if(view.getId()==R.id.editTextCardNo){
    	  activity.focusField = "cardno";
      }else if(view.getId()==R.id.editTextCardPwd){
    	  activity.focusField = "cardpwd";
      }else{
    	  activity.focusField = "cardno";
      }
      switch (event.getAction()) {
        // 但手松开时，启动语音识别
        case MotionEvent.ACTION_UP:

          activity.startVoiceInput();
          break;
        default:
          break;
      }
    }
    return false;
  }
}
