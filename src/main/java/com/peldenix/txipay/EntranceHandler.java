/*
 * Is bound to the looper of the thread that builds the entry activity, so codes posted by worker
 * threads run their UI work there. Code 1 either draws the pay-type grid or, when the type was
 * fixed in advance, routes straight to the matching screen or starts PayTypeLoader. Codes 3 and 4
 * open the card or sub-type screen once the loader has filled the pending list. Code -3 shows a
 * dialog, and -999 and -998 go to the SDK's pay-state handling. Any other code is stored as the
 * result and reported in a dialog.
 */
package com.peldenix.txipay;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.peldenix.alipay.TxAliPay;
import com.peldenix.base.TxPaySdk;
import com.peldenix.cardpay.TxCardPay;
import com.peldenix.member.TxCoinPay;
import com.peldenix.tenpay.TxTenPay;
import com.peldenix.unionpay.TxUnionPay;
import com.peldenix.wap.TxBrowser;

final class EntranceHandler extends Handler {

    final TxEntrance	entrance;

    EntranceHandler(TxEntrance txentrance)
    {
        super();
        entrance = txentrance;
    }

    @Override
	public final void handleMessage(Message message) {	
		// Any loading dialog is closed first, whatever the message code.
		TxPaySdk.dismissLoading();
		
		if (1 == message.what) {
			try {				
				// When the user may choose, the main layout is inflated and initViews fills the
				// grid from selectedItems.
				if (TxPaySdk.choosePayType) {
					entrance.setContentView(R.layout.txipay_main);
					entrance.initViews();
				} else {
					final int idx = TxPaySdk.payType;
					
					// Card fields from an earlier attempt are cleared so the new payment starts
					// from zero.
					TxPaySdk.cardFaceValue = 0;
					TxPaySdk.cardInfo = "";
					TxPaySdk.cardRemainder = 0;
					
					// Only 0 and -1 survive; any other earlier result code is reset to 0. Example:
					// a stored 5 or -3 becomes 0.
					if (TxPaySdk.payResultCode > 0 || TxPaySdk.payResultCode < -1)
						TxPaySdk.payResultCode = 0;
					
					if (TxPaySdk.startupFlag) {
						TxPaySdk.startupFlag = false;
					}
					
					if (TxPaySdk.choosePayType) {
						TxPaySdk.payType = Integer.parseInt(((ContentValues) TxPaySdk.selectedItems.get(idx)).get("id").toString());
						TxPaySdk.payTypeName = ((ContentValues) TxPaySdk.selectedItems.get(idx)).get("type_name").toString();
					} else {
						// The display name is found by matching each item's id to the preset
						// payType. If several items match, the last one wins; if none match, the
						// old name stays.
						for (int i = 0; i < TxPaySdk.selectedItems.size(); i++) {
							if (Integer.parseInt(((ContentValues) TxPaySdk.selectedItems.get(i)).get("id").toString()) == TxPaySdk.payType) {
								TxPaySdk.payTypeName = ((ContentValues) TxPaySdk.selectedItems.get(i)).get("type_name").toString();
							}
						}
					}					
					
					System.out.println(TxPaySdk.selectedItems.toString());
					
					// Types 103 and 10 to 13 need a server list first, so they go through
					// PayTypeLoader on a worker thread, which answers with code 3 or 4. Type 103
					// also sets startupFlag.
					if (TxPaySdk.payType == 103 || 
							TxPaySdk.payType == 10 || TxPaySdk.payType == 11 || TxPaySdk.payType == 12 || TxPaySdk.payType == 13) {
						if (TxPaySdk.payType == 103) {
							TxPaySdk.startupFlag = true;
						}
						
						TxPaySdk.showLoading(entrance, null);
						Thread loadThread = new Thread(new PayTypeLoader(entrance));
						loadThread.start();
					} else {
						Intent intent = null;
						
						// Types 114 to 116 open the in-app browser with browserMode reset to 0.
						// Types 101, 102 and 113 each map to their own payment screen.
						if (TxPaySdk.payType == 114 || TxPaySdk.payType == 115 || TxPaySdk.payType == 116) {
							TxPaySdk.browserMode = 0;
							intent = new Intent(entrance, TxBrowser.class);
						}
						
						if (TxPaySdk.payType == 113 || TxPaySdk.payType == 101 || TxPaySdk.payType == 102) {
							switch (TxPaySdk.payType) {
							case 101:
								intent = new Intent(entrance, TxAliPay.class);
								break;
							case 102:
								intent = new Intent(entrance, TxTenPay.class);
								break;
							case 113:
								intent = new Intent(entrance, TxUnionPay.class);
								break;
							default: break;
							}
						}						
						
						// Type 100 opens the coin screen. When the user chose it, the result is
						// awaited so onActivityResult can redraw the grid.
						if (TxPaySdk.payType == 100) {
							intent = new Intent(entrance, TxCoinPay.class);
							if (TxPaySdk.choosePayType) {
								entrance.startActivityForResult(intent, TxPaySdk.payType);
								return;
							}
						}
						
						if (intent != null) {
							entrance.startActivity(intent);
						} else {
							// No screen matched, so a dialog is shown. It carries the exit action
							// only when the type was preset rather than chosen.
							TxPaySdk.showMessageDialog(entrance, "\u6b64\u652f\u4ed8\u65b9\u5f0f\u8981\u5347\u7ea7\u540e\u65b9\u53ef\u4f7f\u7528\uff01", TxPaySdk.choosePayType ? null : "exit");
						}
					}
				}					
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (3 == message.what) {
			Intent payType_intent = new Intent();
			// Reached after PayTypeLoader stored the card list. A result is requested, using
			// payType as the code, only when the grid is shown, so returning refreshes it.
			payType_intent = new Intent(entrance, TxCardPay.class);
			if (TxPaySdk.choosePayType)
				entrance.startActivityForResult(payType_intent, TxPaySdk.payType);
			else
				entrance.startActivity(payType_intent);
		} else if (4 == message.what) {
			Intent payType_intent = new Intent();
			// The group type is kept in parentPayType before the sub-type screen replaces payType.
			TxPaySdk.parentPayType = TxPaySdk.payType;
			payType_intent = new Intent(entrance, TxChildSelect.class);
			if (TxPaySdk.choosePayType)
				entrance.startActivityForResult(payType_intent, TxPaySdk.payType);
			else
				entrance.startActivity(payType_intent);
		} else if (-3 == message.what) {
			TxPaySdk.showMessageDialog(entrance, message.obj.toString(), null);
		} else if (-999 == message.what || -998 == message.what) {
			// Both codes are stored and passed to handlePayState along with the static TxEntrance
			// instance.
			TxPaySdk.payResultCode = message.what;
			TxPaySdk.payMessage = message.obj.toString();
			TxPaySdk.handlePayState(TxEntrance.instance);
		} else {
			// Any other code becomes the result, and its dialog carries the notifymch action.
			TxPaySdk.payResultCode = message.what;
			TxPaySdk.payMessage = message.obj.toString();
			TxPaySdk.showMessageDialog(entrance, message.obj.toString(), "notifymch");
		}
	}
}
