/*
 * Handles a tap on a card-type button. The button's view ID doubles as its index into
 * TxPaySdk.pendingList. That index selects the card type, clears any chosen face value and
 * highlights only the tapped button. TxCardPay then builds the face-value buttons for that type.
 */
package com.peldenix.cardpay;

import android.content.ContentValues;
import android.view.View;
import android.widget.Button;

import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;

/**
 * 卡类型按钮点击：记录所选卡类型并显示它的面值按钮
 */
final class CardSelectListener implements View.OnClickListener {
	final TxCardPay activity;
	private final Button cardButton;

	CardSelectListener(TxCardPay activity, Button cardButton) {
		this.activity = activity;
		this.cardButton = cardButton;
	}

	@Override
	public final void onClick(View view) {
		// 卡类型按钮的ID即它在卡类型列表中的位置
		activity.currentCardPosition = cardButton.getId();
		activity.selectedTypeIndex = cardButton.getId();
		activity.currentTypeName = cardButton.getText().toString();
		// The pendingList entry must be a ContentValues whose "id" text parses as an int;
		// otherwise the cast or the parse throws.
		TxPaySdk.cardPayType = Integer.parseInt(((ContentValues) TxPaySdk.pendingList.get(activity.currentCardPosition)).get("id").toString());
		// 换了卡类型，需重新选择面值
		TxPaySdk.cardFaceValue = 0;

		// Type buttons carry IDs 0 to cardTypeCount-1, so this loop resets every one of them
		// before the tapped one is greyed. IDs with no view are skipped.
		for (int i = 0; i < activity.cardTypeCount; i++) {
			View other = activity.findViewById(i);
			if (other != null) {
				other.setBackgroundResource(R.drawable.txipay_btn_card_pay_normal);
			}
		}
		cardButton.setBackgroundResource(R.drawable.txipay_btn_gray);

		// 生成该卡类型的面值按钮
		activity.showFaceValues();
	}
}
