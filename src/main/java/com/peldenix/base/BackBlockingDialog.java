/*
 * Dialog with the aDialog style whose static instance is the one AlertDialogBuilder last created,
 * read by the button click wrappers and setNotCancelable.
 */
package com.peldenix.base;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.peldenix.txipay.R;

public final class BackBlockingDialog extends Dialog
{
  static BackBlockingDialog instance = null;

  public BackBlockingDialog(Context context)
  {
    super(context, R.style.aDialog);
  }

  // swallows the back key
  @Override
  public final boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    boolean i;
    // Returning true marks the back key handled, so the default dismiss never runs; every other
    // key keeps Dialog's behaviour.
    if (paramInt == KeyEvent.KEYCODE_BACK)
    {
      i=true;
    }
    else
    {
      i=super.onKeyDown(paramInt, paramKeyEvent);
    }
    return i;
  }
}
