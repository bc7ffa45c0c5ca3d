/*
 * Keeps the charge screen's pendingAmount equal to the integer typed into its amountInput field,
 * and updates it after each text change.
 */
package com.peldenix.member;

import android.text.Editable;
import android.text.TextWatcher;

final class AmountWatcher implements TextWatcher {

    /**
     * 充值金额输入监听
     * @param charge 充值界面
     */
    AmountWatcher(TxCoinCharge charge){
        this.owner=charge;
    }
    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {//同步更新充值额度，防止出现充值金额和额度不一致
        // Empty text leaves pendingAmount at its last value, so clearing the field does not reset
        // it to zero.
        if (owner.amountInput.getText().length()>0)owner.pendingAmount=Integer.parseInt(owner.amountInput.getText().toString());
    }
    final TxCoinCharge owner;
}
