/*
 * Builds the SDK's alert dialog from a fluent set of title, message and up to three buttons, then
 * in create inflates a layout into a new BackBlockingDialog. The dialog goes into the static
 * BackBlockingDialog.instance, which each create replaces; setNotCancelable and the click wrappers
 * read that shared instance rather than builder state. A button whose text is null is hidden
 * together with its divider line.
 */
package com.peldenix.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldenix.txipay.R;

public final class AlertDialogBuilder
{

  private Context context=null;
  /**
   * Package-visible so the View click wrappers can reach the listeners and forward clicks as
   * dialog button events.
   */
  DialogInterface.OnClickListener positiveListener=null;
  DialogInterface.OnClickListener negativeListener=null;
  DialogInterface.OnClickListener middleListener=null;
  private View contentView=null;
  private String title=null;
  private String positiveText=null;
  private String message=null;
  private String middleText=null;
  private String negativeText=null;


  public AlertDialogBuilder(Context paramContext)
  {
    this.context = paramContext;
  }

  /**
   * Acts on the dialog most recently built by create, not one built later from this builder, so
   * call it after create.
   */
  public final AlertDialogBuilder setNotCancelable()
  {
     BackBlockingDialog.instance.setCancelable(false);
      return this;
  }


  /**
   * The cast requires the Ensure resource to be plain text, because styled text comes back as a
   * Spanned that is not a String.
   */
  public final AlertDialogBuilder setPositiveButton(DialogInterface.OnClickListener paramOnClickListener)
  {
    this.positiveText = ((String)this.context.getText(R.string.txipay_Ensure));
    this.positiveListener = paramOnClickListener;
    return this;
  }
  public final AlertDialogBuilder setMessage(String paramString)
  {
    this.message = paramString;
    return this;
  }
  public final AlertDialogBuilder setPositiveButton(String paramString, DialogInterface.OnClickListener paramOnClickListener)
  {
    this.positiveText = paramString;
    this.positiveListener = paramOnClickListener;
    return this;
  }

  public final BackBlockingDialog create()
  {
    int i;
    LayoutInflater localLayoutInflater = (LayoutInflater)this.context.getSystemService("layout_inflater");


     BackBlockingDialog.instance = new BackBlockingDialog(this.context);
     View localView = localLayoutInflater.inflate(R.layout.txipay_dialog_layout, null);
    BackBlockingDialog.instance.addContentView(localView, new ViewGroup.LayoutParams(-1, -2));
    ((TextView)localView.findViewById(R.id.title)).setText(this.title);

    // A button gets a click wrapper only when both its text and its listener are set; with text
    // alone it shows but forwards nothing.
    if (this.positiveText != null)
    {
      ((Button)localView.findViewById(R.id.positiveButton)).setText(this.positiveText);
      if (this.positiveListener != null)
        ((Button)localView.findViewById(R.id.positiveButton)).setOnClickListener(new PositiveClickListener(this));
    } else {
        localView.findViewById(R.id.line1).setVisibility(View.GONE);
        localView.findViewById(R.id.positiveButton).setVisibility(View.GONE);
    }

    if(this.middleText!=null)
    {
        ((Button)localView.findViewById(R.id.middleButton)).setText(this.middleText);
        if(this.middleListener!=null)
        ((Button)localView.findViewById(R.id.middleButton)).setOnClickListener(new MiddleClickListener(this));
    } else {
               // line2 is hidden when either the middle or the negative button is absent.
               localView.findViewById(R.id.line2).setVisibility(View.GONE);
               localView.findViewById(R.id.middleButton).setVisibility(View.GONE);
        }


    if (this.negativeText != null)
    {
      ((Button)localView.findViewById(R.id.negativeButton)).setText(this.negativeText);
      if (this.negativeListener != null)
        ((Button)localView.findViewById(R.id.negativeButton)).setOnClickListener(new NegativeButtonListener(this));
    } else {
        localView.findViewById(R.id.line2).setVisibility(View.GONE);
        localView.findViewById(R.id.negativeButton).setVisibility(View.GONE);
        }


    LinearLayout localLinearLayout = (LinearLayout)localView.findViewById(R.id.content);
    TextView localTextView = (TextView)localView.findViewById(R.id.message);
    // i is the row count for the height: 1 plus half the number of newline-split parts, so
    // "a\nb\nc" gives 1 + 3/2 = 2.
    if (this.message != null)
    {
         localTextView.setText(this.message);
         i = 1;
         if (this.message.contains("\n"))
           i += this.message.split("\n").length / 2;
      
    } else {
        i=1;
    }
      this.contentView=localLinearLayout;

      // scroll area height from the message size, capped below the screen height
      int messageLength = this.message == null ? 0 : this.message.length();
      // For example, a 200-character message with i = 2 gives 72 * (200/138 + 2) = 72 * 3 = 216
      // dp, which is 432 px at density 2, and k keeps 55 dp of the screen height free.
      int j = (int)(72 * ((messageLength / 138) + i) * TxPaySdk.screenDensity);
      int k = (int)(TxPaySdk.screenHeight - 55 * TxPaySdk.screenDensity);
      if (j >= k)
        j = k;
      ScrollView localScrollView1 = (ScrollView)localView.findViewById(R.id.scroll);
      LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, j);
      localScrollView1.setLayoutParams(localLayoutParams);
      // Clearing the scroll view first lets the content layout be added even if the layout already
      // placed it there, since a view may have only one parent.
      localScrollView1.removeAllViews();
      localScrollView1.addView(this.contentView);

    BackBlockingDialog.instance.setContentView(localView);
    return BackBlockingDialog.instance;
  }

  public final AlertDialogBuilder setTitle(String paramString)
  {
    this.title = paramString;
    return this;
  }

  public final AlertDialogBuilder setMiddleButton(String paramString, DialogInterface.OnClickListener paramOnClickListener)
  {
      this.middleText=paramString;
      this.middleListener = paramOnClickListener;
      return this;
  }
  public final AlertDialogBuilder setNegativeButton(String paramString, DialogInterface.OnClickListener paramOnClickListener)
  {
    this.negativeText = paramString;
    this.negativeListener = paramOnClickListener;
    return this;
  }
}
