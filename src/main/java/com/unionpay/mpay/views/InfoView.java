/*
 * Shows the saved cards in payData.cards as tappable rows and lets the user pick one or delete it.
 * A tap on a row outside edit mode stores its index as the payment's selection and goes back. A
 * tap on the title flips edit mode, which shows each row's delete button and hides the add button.
 * A deletion runs in three steps: CardOptionsListener records the index and asks for confirmation,
 * DeleteCardListener sends the request, and onResponse removes the card. cardRows holds one slot
 * per entry of payData.cards, and each row and delete button carries its index as a tag, so both
 * lists and the tags must shift together.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.ScreenConstants;
import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.utils.JsonUtil;
import com.unionpay.mpay.utils.UPLog;
import com.unionpay.mpay.widgets.TitleWidget;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InfoView extends PayViewBase {

    /**
     * Index of the card last tapped, written from view tags by CardSelectListener and
     * CardOptionsListener; getSelectedCardId and onResponse act on it.
     */
    int selectedIndex = 0;
    /**
     * True while edit mode is on; flipped by EditToggleListener and by Back in onBackPressed.
     */
    boolean isEditing = false;
    private TitleWidget titleView = null;
    private TextView addCardButton = null;
    /**
     * One slot per entry of payData.cards, in the same order, so a slot's position is the entry's
     * index.
     */
    private ArrayList cardRows = null;
    private android.view.View.OnClickListener itemClickListener = new CardSelectListener(this);
    private android.view.View.OnClickListener deleteClickListener = new CardOptionsListener(this);
    private android.view.View.OnClickListener editToggleListener = new EditToggleListener(this);
    android.view.View.OnClickListener deleteConfirmListener = new DeleteCardListener(this);
    android.view.View.OnClickListener deleteCancelListener = new DeleteCancelListener(this);
    /**
     * A single mask instance is set on every card number view in the list.
     */
    private TransformationMethod maskTransform = new CardNumberMask(this);

    public InfoView(Context context)
    {
        super(context);
        layoutStage = 3;
        // cardRows must exist before initContent runs, because createCardList adds a slot for each
        // entry.
        cardRows = new ArrayList(1);
        setBackgroundColor(0xffe9f4f9);
        initHeader();
        initContent();
    }

    /**
     * Each card entry is a JSONArray holding 0 card id, 1 label, 2 card number. Returns null for
     * a null or empty array, and addCardButton is then never created.
     */
    private LinearLayout createCardList(JSONArray cards)
    {
        LinearLayout linearlayout;
        if(cards == null || cards.length() == 0)
        {
            linearlayout = null;
        } else
        {
            linearlayout = new LinearLayout(context);
            android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutparams.topMargin = 0;
            linearlayout.setLayoutParams(layoutparams);
            linearlayout.setOrientation(LinearLayout.VERTICAL);
            linearlayout.setBackgroundColor(0);
            int gap = ScreenConstants.smallGap;
            // Row j and its delete button are both tagged with j, the entry's index in cards,
            // which the listeners read back as the selection.
            for(int j = 0; j < cards.length(); j++)
            {
                JSONArray cardInfo = null;
                try
                {
                    cardInfo = cards.getJSONArray(j);
                    String label = cardInfo.getString(1);
                    String cardNumber = cardInfo.getString(2);
                    RelativeLayout row = new RelativeLayout(context);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowParams.setMargins(gap, gap, gap, gap);
                    row.setTag(Integer.valueOf(j));
                    Drawable drawable = resources.getDrawable(2003);
                    row.setBackgroundDrawable(drawable);
                    row.setOnClickListener(itemClickListener);
                    row.setPadding(4, 0, 4, 0);
                    linearlayout.addView(row, rowParams);
                    TextView labelView = new TextView(context);
                    labelView.setText(label);
                    // The label needs an id so numberParams can place the number below it.
                    labelView.setId(labelView.hashCode());
                    labelView.setTextSize(20F);
                    labelView.setTextColor(0xff333333);
                    android.widget.RelativeLayout.LayoutParams labelParams = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    labelView.setPadding(gap, gap, 0, 0);
                    row.addView(labelView, labelParams);
                    TextView numberView = new TextView(context);
                    numberView.setText(cardNumber);
                    numberView.setTextSize(20F);
                    numberView.setTextColor(0xff004989);
                    numberView.setTransformationMethod(maskTransform);
                    android.widget.RelativeLayout.LayoutParams numberParams = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    numberParams.addRule(RelativeLayout.BELOW, labelView.getId());
                    numberView.setPadding(gap, 0, 0, gap);
                    row.addView(numberView, numberParams);
                    // The delete button must be the last child added to the row, because
                    // updateRowVisibility finds it as the row's last child.
                    TextView deleteButton = new TextView(context);
                    deleteButton.setText(LocaleStrings.current.deleteLabel);
                    deleteButton.setTextSize(16F);
                    deleteButton.setTextColor(0xffffffff);
                    deleteButton.setGravity(17);
                    // The button shows only in edit mode.
                    deleteButton.setVisibility(View.INVISIBLE);
                    deleteButton.setOnClickListener(deleteClickListener);
                    Drawable deleteDrawable = resources.getDrawable(2006);
                    deleteButton.setBackgroundDrawable(deleteDrawable);
                    deleteButton.setTag(Integer.valueOf(j));
                    deleteButton.setPadding(gap, 0, gap, 0);
                    android.widget.RelativeLayout.LayoutParams deleteParams = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, ScreenConstants.labelWidth);
                    deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    deleteParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    deleteParams.rightMargin = gap;
                    row.addView(deleteButton, deleteParams);
                    cardRows.add(row);
                }
                catch(JSONException jsonexception)
                {
                    // A malformed entry is skipped and gets no row, only an empty cardRows slot, so
                    // the later rows keep the positions of their entries.
                    jsonexception.printStackTrace();
                    cardRows.add(null);
                }
            }

            addCardButton = new TextView(context);
            addCardButton.setText(LocaleStrings.current.addCardLabel);
            // The add button shares itemClickListener with the rows, so a tap on it outside edit
            // mode stores 100 as the selection and goes back.
            addCardButton.setTag(Integer.valueOf(100));
            addCardButton.setTextColor(0xffffffff);
            addCardButton.setTextSize(20F);
            addCardButton.setGravity(17);
            int rowHeight = ScreenConstants.rowHeight;
            Drawable buttonDrawable = resources.getDrawable(2008);
            addCardButton.setBackgroundDrawable(buttonDrawable);
            addCardButton.setOnClickListener(itemClickListener);
            LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, rowHeight);
            // The margin is twice the small gap; a gap of 5 gives 10 on the top, left and right.
            addParams.topMargin = gap << 1;
            addParams.rightMargin = addParams.topMargin;
            addParams.leftMargin = addParams.topMargin;
            linearlayout.addView(addCardButton, addParams);
        }
        return linearlayout;
    }

    /**
     * Needs addCardButton, which exists only when the card list had entries.
     */
    final void refreshLabels()
    {
        updateRowVisibility();
		String label = null;
		// The rows are updated first. The title then shows the done label in edit mode and the
		// edit label otherwise, and the add button is hidden while editing.
		if(isEditing) {
			label = LocaleStrings.current.doneLabel;
			addCardButton.setVisibility(View.INVISIBLE);
		} else {
			label = LocaleStrings.current.editLabel;
			addCardButton.setVisibility(View.VISIBLE);
		}
		titleView.setText(label);
    }

    private void updateRowVisibility()
    {
        // An empty cardRows, as when there were no cards or every card was deleted, leaves nothing
        // to update.
        if (cardRows == null || cardRows.size() == 0) {
            return;
        }
        int visibility;
        int background;
        if(isEditing) {
            // INVISIBLE keeps the button's space, so rows keep their size.
            visibility = View.VISIBLE;
            background = 1013;
        } else {
            visibility = View.INVISIBLE;
            background = 2003;
        }
        // Tags are rewritten from the current position on each pass, which keeps them in step
        // after onResponse removes a slot. With cards 0, 1 and 2, deleting card 1 turns the row
        // tagged 2 into 1, which matches its new index in payData.cards.
        for(int i = 0; i < cardRows.size(); i++) {
            ViewGroup row = (ViewGroup)cardRows.get(i);
            // Null slots for unreadable entries are skipped but still count toward the index, so
            // the tags stay aligned with payData.cards.
            if(row == null) {
                continue;
            }
            int lastChild = row.getChildCount() - 1;
            row.getChildAt(lastChild).setVisibility(visibility);
            row.getChildAt(lastChild).setTag(Integer.valueOf(i));
            row.setTag(Integer.valueOf(i));
            Drawable drawable = resources.getDrawable(background);
            row.setBackgroundDrawable(drawable);
        }
    }

    final String getSelectedCardId()
    {
        String cardId = null;
        try
        {
            // Reads element 0, the card id, of the entry at selectedIndex.
            JSONArray card = payData.cards.getJSONArray(selectedIndex);
            cardId = card.getString(0);
        }
        catch(JSONException jsonexception)
        {
            UPLog.debug("uppay", " retriveSelectedCardType() error!!!");
        }
        return cardId;
    }

    @Override
    protected final void initHeader()
    {
        super.initHeader();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        titleView = new TitleWidget(getContext(), LocaleStrings.current.cardsTitle, LocaleStrings.current.editLabel);
        // titleView carries the edit or done label that refreshLabels swaps, and a tap on it runs
        // EditToggleListener.
        titleView.setOnClickListener(editToggleListener);
        // 13 is RelativeLayout.CENTER_IN_PARENT and -1 is RelativeLayout.TRUE.
        layoutparams.addRule(13, -1);
        headerLayout.addView(titleView, layoutparams);
    }

    @Override
    public final void onResponse(JSONObject jsonobject)
    {
        // The reply body is not read, so any reply that reaches here is handled as a finished
        // deletion of the card at selectedIndex.
        dismissDialog();
        // The entry, the row (hidden) and its cardRows slot go at the same index
        // and are then re-tagged, so all three keep matching positions.
        payData.cards = JsonUtil.removeAt(payData.cards, selectedIndex);
        ((RelativeLayout)cardRows.get(selectedIndex)).setVisibility(View.GONE);
        cardRows.remove(selectedIndex);
        updateRowVisibility();
        // The chosen card keeps its entry; when it was the one removed, the card now at its place
        // (or the new last one) is chosen.
        if (payData.selectedIndex > selectedIndex || payData.selectedIndex == payData.cards.length()) {
            // With four cards and selection 3, deleting card 1 moves the selection to 2. With
            // three cards and selection 2, deleting card 2 drops the length to 2, so the selection
            // becomes 1.
            payData.selectedIndex--;
        }
        // After the last card is removed, the selection becomes -1 and the page goes back.
        if(payData.cards.length() == 0) {
            payData.hasCards = false;
            payData.selectedIndex = -1;
            goBack();
        }
    }

    @Override
    protected final void initContent()
    {
        super.initContent();
        // Nothing is added to contentLayout when payData.cards is null or empty.
        LinearLayout linearlayout = createCardList(payData.cards);
        if(linearlayout != null)
        {
            android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(linearlayout, layoutparams);
        }
    }

    @Override
    public final void onBackPressed()
    {
        // Back first leaves edit mode, the same as a title tap; it leaves the page only when edit
        // mode is off.
        if(isEditing)
        {
            isEditing = !isEditing;
            refreshLabels();
        } else
        {
            super.onBackPressed();
        }
    }
}
