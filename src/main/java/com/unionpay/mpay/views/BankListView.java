/*
 * Builds the bank-list payment page: a header title, a table of order items, a clickable
 * saved-card panel, and a pay button. The pay button's listener sends a banks request or a rules
 * request depending on isSessionValid. onResponse sends the reply through handleResponse, which
 * fills payData and opens the next page, or reports failure code 2 to handleError. Back presses
 * raise an exit confirmation, and construction shows an alert when /system/bin/su exists.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.ScreenConstants;
import com.unionpay.mpay.languages.LocaleStrings;
import com.unionpay.mpay.utils.JsonUtil;
import com.unionpay.mpay.utils.UPLog;
import com.unionpay.mpay.widgets.DividerView;
import com.unionpay.mpay.widgets.StringWidget;
import com.unionpay.mpay.widgets.TableWidget;
import com.unionpay.mpay.widgets.TitleWidget;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BankListView extends PayViewBase {
	/**
	 * Holds the saved-card summary row. It stays null when there is no order info, and then
	 * refreshInfoPanel does nothing.
	 */
	private LinearLayout infoPanel;
	private View.OnClickListener payListener;
	private View.OnClickListener detailListener;

	public BankListView(Context context) {
		super(context);
		this.infoPanel = null;
		// The listeners are created before initContent runs, because initContent attaches them to
		// the pay button and the info panel.
		this.payListener = new PayClickListener(this);
		this.detailListener = new DetailClickListener(this);
		this.layoutStage = 2;
		this.setBackgroundColor(0xFFE9F4F9);
		this.initHeader();
		this.initContent();
		// 检测到 root 设备时弹出提示
		if (new File("/system/bin/su").exists()) {
			DismissClickListener listener = new DismissClickListener(this);
			// The dialog's only listener dismisses it, and the second button slot is null.
			this.dialog.setButtonListeners(listener, null);
			this.dialog.showAlert(LocaleStrings.current.promptTitle,
					LocaleStrings.current.rootWarning,
					LocaleStrings.current.okText);
		}
	}

	/**
	 * 动态创建订单信息条目
	 */
	private void addOrderItems(TableWidget table, int width) {
		// rowCount comes from initContent: orderInfo.length(), plus 2 when extraInfo is set. For
		// example, 3 order items with extraInfo give 5 rows: rows 0–2 are items, row 3 is the
		// divider and row 4 is the extra row.
		int rowCount = table.getRowCount();
		// Each order item widget is 32 narrower than the width passed in.
		int itemWidth = width - 32;
		for (int row = 0; row < rowCount; ++row) {
			LinearLayout rowLayout = table.getRow(row);
			rowLayout.setPadding(4, 0, 4, 0);
			JSONObject item = null;
			if (row < this.payData.orderInfo.length()) {
				try {
					item = this.payData.orderInfo.getJSONObject(row);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				rowLayout.addView(new StringWidget(this.context, itemWidth, item));
			} else {
                int extraRow = row - this.payData.orderInfo.length();
				JSONObject extra = this.payData.extraInfo;
				if (this.payData.extraInfo != null) {
					int margin = ScreenConstants.padding;
					// The first row after the order items is a full-width divider inset by the
					// screen padding, and the next row gets the extra-info widget.
					if (extraRow == 0) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
								ScreenConstants.dividerWidth);
						params.rightMargin = margin;
						params.leftMargin = margin;
						rowLayout.addView(new DividerView(this.context, -4731932), params);
					} else {
						rowLayout.addView(new StringWidget(this.context, extra));
					}
				}
			}
		}
	}

	/**
	 * 处理接口返回结果
	 */
	private int handleResponse(JSONObject response) {
		// Returns 0 on success and 2 on any failure, and onResponse passes non-zero codes to
		// handleError.
		int result = 2;
		if (super.isSessionValid()) {
			// With a valid session the reply must hold a "banks" array of per-tab arrays and a
			// "has_more" string with one character per tab, so 3 tab arrays need a 3-character
			// string.
			JSONArray banks = JsonUtil.getJsonArray(response, "banks");
			String hasMore = JsonUtil.getString(response, "has_more");
			if ((banks == null) || (hasMore == null)
					|| (banks.length() != hasMore.length())) {
				return result;
			} else {
                boolean found = false;
				try {
					// tabData is cleared before it is refilled, so a failure part-way through
					// leaves only the tabs read so far.
					this.payData.tabData.clear();
					int index = 0;
					for (; index < banks.length(); ++index) {
						this.payData.tabData.add(banks.getJSONArray(index));
						if (banks.getJSONArray(index).length() > 0) {
							found = true;
						}
					}

					// Succeeds only when at least one tab holds a bank, so all-empty tabs count as
					// failure.
					if (!found) {
						return result;
					} else {
						this.payData.tabFlags = JsonUtil.getString(response, "has_more");
						super.openPageForType(4);
						return 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return 2;
				} catch (Throwable e) {
					// 尚未取得非空银行列表时按失败处理，否则继续抛出
					if (found) {
						throw e;
					}
					return 2;
				}
			}
		} else {
			// Without a valid session the reply must hold a non-empty "rules" array, which is
			// stored and opens page type 6.
			this.payData.rules = JsonUtil.getJsonArray(response, "rules");
			if (this.payData.rules != null) {
				if (this.payData.rules.length() != 0) {
					super.openPageForType(6);
				} else {
					return 2;
				}
			} else {
				return 2;
			}
		}

		return 0;
	}

	/**
	 * Returns the given column of the card row at selectedIndex, or an empty string when there are
	 * no cards. Column 0 goes with rules requests, and columns 1 and 2 fill the info panel.
	 */
	final String getSelectedValue(int index) {
		String value = "";
		if (this.payData.cards != null) {
			value = JsonUtil.getString((JSONArray) JsonUtil.getItem(this.payData.cards,
					this.payData.selectedIndex), index);
		}

		return value;
	}

	/**
	 * 刷新信息区域
	 */
	private void refreshInfoPanel() {
		// The panel is rebuilt from scratch on every call, so the call can be repeated from
		// onAttachedToWindow.
		if (this.infoPanel != null) {
			this.infoPanel.removeAllViews();
			if (!this.payData.hasCards) {
				// 8 is View.GONE, which hides the panel when there is no saved card; the 0 below
				// is View.VISIBLE.
				this.infoPanel.setVisibility(8);
			} else {
				this.infoPanel.setVisibility(0);
				LinearLayout textColumn = new LinearLayout(this.context);
				textColumn.setOrientation(1);
				// A vertical column, left-aligned and centred vertically (gravity 19).
				textColumn.setGravity(19);
				TextView titleText = new TextView(this.context);
				// With a valid session the title is the generic info title. Otherwise the title
				// and the detail line below show columns 1 and 2 of the selected card.
				titleText.setText(this.isSessionValid() ? LocaleStrings.current.infoTitle : this.getSelectedValue(1));
				titleText.setTextSize(20f);
				titleText.setGravity(16);
				titleText.setTextColor(0xFF333333);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2,
						-2);
				titleText.setPadding(ScreenConstants.padding,
						ScreenConstants.padding, 0,
						ScreenConstants.padding);
				textColumn.addView(titleText, params);
				if (!this.isSessionValid()) {
					TextView detailText = new TextView(this.context);
					detailText.setTextSize(20f);
					detailText.setTextColor(0xFF004989);
					detailText.setText(this.getSelectedValue(2));
					detailText.setPadding(ScreenConstants.padding, 0, 0,
							ScreenConstants.padding);
					textColumn.addView(detailText, new LinearLayout.LayoutParams(-2, -2));
				}

				LinearLayout arrowColumn = new LinearLayout(this.context);
				arrowColumn.setOrientation(0);
				// A horizontal column, right-aligned and vertically centred (gravity 21), that
				// holds the arrow icon.
				arrowColumn.setGravity(21);
				ImageView arrow = new ImageView(this.context);
				arrow.setImageDrawable(this.resources.getDrawable(1000, -1,
						ScreenConstants.iconSize));
				arrow.setPadding(0, 0, ScreenConstants.padding, 0);
				arrowColumn.addView(arrow);
				params = new LinearLayout.LayoutParams(-2, -2);
				// The text column takes 70% of the row's spare width and the arrow column 30%.
				params.weight = 0.7f;
				this.infoPanel.addView(textColumn, params);
				params = new LinearLayout.LayoutParams(-2, -1);
				params.weight = 0.3f;
				this.infoPanel.addView(arrowColumn, params);
				// Clicking the panel opens page type 3 through DetailClickListener.
				this.infoPanel.setOnClickListener(this.detailListener);
				this.infoPanel.setBackgroundDrawable(this.resources.getDrawable(2003));
			}
		}
	}

	@Override
	protected final void initHeader() {
		super.initHeader();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		TitleWidget title = new TitleWidget(this.context, LocaleStrings.current.bankListTitle);
		// Rule 13 is CENTER_IN_PARENT, and -1 means true, so the title is centred in the header.
		params.addRule(13, -1);
		this.headerLayout.addView(title, params);
	}

	@Override
	public final void onResponse(JSONObject data) {
		// Closes the progress dialog that PayClickListener showed before the request.
		this.dismissDialog();
		int error = this.handleResponse(data);
		if (error != 0) {
			this.handleError(error);
		}

	}

	@Override
	protected final void initContent() {
		super.initContent();
		// Without order items only an error is logged and infoPanel stays null.
		if ((this.payData.orderInfo != null)
				&& (this.payData.orderInfo.length() > 0)) {
			RelativeLayout.LayoutParams tableParams = new RelativeLayout.LayoutParams(-1,
					-2);
			tableParams.leftMargin = ScreenConstants.padding;
			tableParams.rightMargin = tableParams.leftMargin;
			tableParams.topMargin = tableParams.rightMargin;
			// Used by addOrderItems, which takes a further 32 off for each item.
			int tableWidth = ScreenConstants.screenWidth - tableParams.leftMargin - 4;
			int rowCount = this.payData.orderInfo.length();
			if (this.payData.extraInfo != null) {
				// The two added rows are the divider and the extra-info row that addOrderItems
				// lays out.
				rowCount += 2;
			}

			TableWidget table = new TableWidget(this.context, rowCount);
			table.setPadding(2, 2, 2, 2);
			UPLog.debug("uppay", "tbView id:" + table.hashCode());
			table.setBackgroundDrawable(this.resources.getDrawable(1013));
			// Views take their hash codes as ids so that RelativeLayout BELOW rules can refer to
			// them.
			table.setId(table.hashCode());
			this.addOrderItems(table, tableWidth);
			this.contentLayout.addView(table, tableParams);
			this.infoPanel = new LinearLayout(this.context);
			this.infoPanel.setId(this.infoPanel.hashCode());
			this.infoPanel.setPadding(2, 2, 2, 2);
			this.infoPanel.setOrientation(0);
			RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(-1, -2);
			panelParams.leftMargin = ScreenConstants.padding;
			panelParams.rightMargin = ScreenConstants.padding;
			panelParams.topMargin = ScreenConstants.marginTop;
			// Rule 3 (BELOW) puts the panel under the table, and rule 14 centres it horizontally.
			panelParams.addRule(3, table.getId());
			panelParams.addRule(14, -1);
			this.contentLayout.addView(this.infoPanel, panelParams);
			// This is the first fill of the panel; onAttachedToWindow fills it again.
			this.refreshInfoPanel();
			TextView payButton = new TextView(this.context);
			payButton.setText(LocaleStrings.current.payButtonText);
			payButton.setTextSize(25f);
			// -1 gives white text.
			payButton.setTextColor(-1);
			payButton.setGravity(17);
			int buttonHeight = ScreenConstants.buttonHeight;
			payButton.setBackgroundDrawable(this.resources.getDrawable(2008));
			payButton.setId(payButton.hashCode());
			payButton.setOnClickListener(this.payListener);
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					-1, buttonHeight);
			buttonParams.leftMargin = ScreenConstants.buttonMargin;
			buttonParams.rightMargin = buttonParams.leftMargin;
			buttonParams.topMargin = ScreenConstants.marginTop;
			// Stacks the pay button below the info panel, centred horizontally.
			buttonParams.addRule(3, this.infoPanel.getId());
			buttonParams.addRule(14, -1);
			this.contentLayout.addView(payButton, buttonParams);
		} else {
			UPLog.error("uppay", "order info not exist!!!");
		}

	}

	@Override
	public final void onBackPressed() {
		UPLog.debug("uppay", "pressed back key!");
		BackClickListener backListener = new BackClickListener(this);
		CloseClickListener closeListener = new CloseClickListener(this);
		// The back listener is registered first and the close listener second. The first records a
		// cancel result and exits, and the second only closes the dialog.
		this.dialog.setButtonListeners(backListener, closeListener);
		this.dialog.showConfirm(LocaleStrings.current.promptTitle,
				LocaleStrings.current.exitConfirm,
				LocaleStrings.current.okText,
				LocaleStrings.current.cancelText);
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rebuilds the panel each time the view is attached, so it shows payData as it stands at
		// that moment.
		this.refreshInfoPanel();
	}
}
