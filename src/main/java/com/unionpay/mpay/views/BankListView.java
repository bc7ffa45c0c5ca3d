package com.unionpay.mpay.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.languages.LanguageManager;
import com.unionpay.mpay.utils.JsonUtil;
import com.unionpay.mpay.utils.LogUtil;
import com.unionpay.mpay.widgets.DividerView;
import com.unionpay.mpay.widgets.OrderItemView;
import com.unionpay.mpay.widgets.TableView;
import com.unionpay.mpay.widgets.TitleWidget;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank list page: order table, selectable info panel and a pay button that requests banks or
 * rules.
 */
public final class BankListView extends PayViewBase {
	private LinearLayout infoPanel;
	private View.OnClickListener payListener;
	private View.OnClickListener detailListener;

	public BankListView(Context context) {
		super(context);
		this.infoPanel = null;
		this.payListener = new PayClickListener(this);
		this.detailListener = new DetailClickListener(this);
		this.pageType = 2;
		this.setBackgroundColor(0xFFE9F4F9);
		this.initTitle();
		this.initContent();
		// 检测到 root 设备时弹出提示
		if (new File("/system/bin/su").exists()) {
			DismissClickListener listener = new DismissClickListener(this);
			this.dialog.setButtonListeners(listener, null);
			this.dialog.showAlert(LanguageManager.current.promptTitle,
					LanguageManager.current.rootWarning,
					LanguageManager.current.okText);
		}
	}

	/**
	 * 动态创建订单信息条目
	 */
	private void addBankItems(TableView table, int width) {
		int rowCount = table.getRowCount();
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

				rowLayout.addView(new OrderItemView(this.context, itemWidth, item));
			} else {
                // Zero-based index into the rows that follow the order items.
                int extraRow = row - this.payData.orderInfo.length();
				JSONObject extra = this.payData.extraInfo;
				if (this.payData.extraInfo != null) {
					int margin = com.unionpay.mpay.global.Metrics.padding;
					if (extraRow == 0) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
								com.unionpay.mpay.global.Metrics.dividerHeight);
						params.rightMargin = margin;
						params.leftMargin = margin;
						rowLayout.addView(new DividerView(this.context, -4731932), params);
					} else {
						rowLayout.addView(new OrderItemView(this.context, extra));
					}
				}
			}
		}
	}

	/**
	 * 处理接口返回结果
	 */
	private int handleResponse(JSONObject response) {
		int result = 2;
		if (super.isSessionValid()) {
			JSONArray banks = JsonUtil.getJsonArray(response, "banks");
			String hasMore = JsonUtil.getString(response, "has_more");
			// "banks" and "has_more" must be the same length, one has_more character per bank
			// array, or the response is rejected.
			if ((banks == null) || (hasMore == null)
					|| (banks.length() != hasMore.length())) {
				return result;
			} else {
                boolean found = false;
				try {
					// The old lists are cleared before parsing, so a response that fails part way
					// leaves them partly filled.
					this.payData.bankLists.clear();
					int index = 0;
					for (; index < banks.length(); ++index) {
						this.payData.bankLists.add(banks.getJSONArray(index));
						if (banks.getJSONArray(index).length() > 0) {
							found = true;
						}
					}

					// The response is rejected unless at least one bank array is non-empty.
					if (!found) {
						return result;
					} else {
						this.payData.hasMore = JsonUtil.getString(response, "has_more");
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
			// Without a valid session the response must carry a non-empty "rules" array, which
			// opens page type 6.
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

	final String getSelectedValue(int index) {
		String value = "";
		if (this.payData.accountInfo != null) {
			value = JsonUtil.getStringAt((JSONArray) JsonUtil.getItem(this.payData.accountInfo,
					this.payData.selectedIndex), index);
		}

		return value;
	}

	/**
	 * 刷新信息区域
	 */
	private void refreshInfoPanel() {
		if (this.infoPanel != null) {
			this.infoPanel.removeAllViews();
			if (!this.payData.showInfoPanel) {
				this.infoPanel.setVisibility(8);
			} else {
				this.infoPanel.setVisibility(0);
				LinearLayout textColumn = new LinearLayout(this.context);
				textColumn.setOrientation(1);
				textColumn.setGravity(19);
				TextView titleText = new TextView(this.context);
				// With a valid session a fixed title is shown; otherwise columns 1 and 2 of the
				// selected account are shown.
				titleText.setText(this.isSessionValid() ? LanguageManager.current.infoTitle : this.getSelectedValue(1));
				titleText.setTextSize(20f);
				titleText.setGravity(16);
				titleText.setTextColor(0xFF333333);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2,
						-2);
				titleText.setPadding(com.unionpay.mpay.global.Metrics.padding,
						com.unionpay.mpay.global.Metrics.padding, 0,
						com.unionpay.mpay.global.Metrics.padding);
				textColumn.addView(titleText, params);
				if (!this.isSessionValid()) {
					TextView detailText = new TextView(this.context);
					detailText.setTextSize(20f);
					detailText.setTextColor(0xFF004989);
					detailText.setText(this.getSelectedValue(2));
					detailText.setPadding(com.unionpay.mpay.global.Metrics.padding, 0, 0,
							com.unionpay.mpay.global.Metrics.padding);
					textColumn.addView(detailText, new LinearLayout.LayoutParams(-2, -2));
				}

				LinearLayout arrowColumn = new LinearLayout(this.context);
				arrowColumn.setOrientation(0);
				arrowColumn.setGravity(21);
				ImageView arrow = new ImageView(this.context);
				arrow.setImageDrawable(this.drawables.getScaledDrawable(1000, -1,
						com.unionpay.mpay.global.Metrics.iconSize));
				arrow.setPadding(0, 0, com.unionpay.mpay.global.Metrics.padding, 0);
				arrowColumn.addView(arrow);
				new LinearLayout.LayoutParams(-2, -2).weight = 0.7f;
				this.infoPanel.addView(textColumn);
				params = new LinearLayout.LayoutParams(-2, -1);
				params.weight = 0.3f;
				this.infoPanel.addView(arrowColumn, params);
				// Tapping the panel opens the detail page through DetailClickListener.
				this.infoPanel.setOnClickListener(this.detailListener);
				this.infoPanel.setBackgroundDrawable(this.drawables.getDrawable(2003));
			}
		}
	}

	@Override
	protected final void initTitle() {
		super.initTitle();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		TitleWidget title = new TitleWidget(this.context, LanguageManager.current.bankListTitle);
		params.addRule(13, -1);
		this.titleLayout.addView(title, params);
	}

	@Override
	public final void handleData(JSONObject data) {
		this.dismissDialog();
		int error = this.handleResponse(data);
		if (error != 0) {
			this.handleError(error);
		}

	}

	@Override
	protected final void initContent() {
		// Everything below needs a non-empty orderInfo; otherwise only an error is logged and
		// infoPanel stays null.
		super.initContent();
		if ((this.payData.orderInfo != null)
				&& (this.payData.orderInfo.length() > 0)) {
			RelativeLayout.LayoutParams tableParams = new RelativeLayout.LayoutParams(-1,
					-2);
			tableParams.leftMargin = com.unionpay.mpay.global.Metrics.padding;
			tableParams.rightMargin = tableParams.leftMargin;
			tableParams.topMargin = tableParams.rightMargin;
			// Used by addBankItems, which takes a further 32 off for each item.
			int tableWidth = com.unionpay.mpay.global.Metrics.screenWidth - tableParams.leftMargin - 4;
			int rowCount = this.payData.orderInfo.length();
			if (this.payData.extraInfo != null) {
				// One row for the divider and one for the extra info.
				rowCount += 2;
			}

			TableView table = new TableView(this.context, rowCount);
			table.setPadding(2, 2, 2, 2);
			LogUtil.debug("uppay", "tbView id:" + table.hashCode());
			table.setBackgroundDrawable(this.drawables.getDrawable(1013));
			// The hash code serves as the view id, so the panel below can be anchored to the table
			// with rule 3.
			table.setId(table.hashCode());
			this.addBankItems(table, tableWidth);
			this.contentLayout.addView(table, tableParams);
			this.infoPanel = new LinearLayout(this.context);
			this.infoPanel.setId(this.infoPanel.hashCode());
			this.infoPanel.setPadding(2, 2, 2, 2);
			this.infoPanel.setOrientation(0);
			RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(-1, -2);
			panelParams.leftMargin = com.unionpay.mpay.global.Metrics.padding;
			panelParams.rightMargin = com.unionpay.mpay.global.Metrics.padding;
			panelParams.topMargin = com.unionpay.mpay.global.Metrics.marginTop;
			panelParams.addRule(3, table.getId());
			panelParams.addRule(14, -1);
			this.contentLayout.addView(this.infoPanel, panelParams);
			// Filled once here and again in onAttachedToWindow so it shows the current selection.
			this.refreshInfoPanel();
			TextView payButton = new TextView(this.context);
			payButton.setText(LanguageManager.current.payButtonText);
			payButton.setTextSize(25f);
			payButton.setTextColor(-1);
			payButton.setGravity(17);
			int buttonHeight = com.unionpay.mpay.global.Metrics.buttonHeight;
			payButton.setBackgroundDrawable(this.drawables.getDrawable(2008));
			payButton.setId(payButton.hashCode());
			payButton.setOnClickListener(this.payListener);
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					-1, buttonHeight);
			buttonParams.leftMargin = com.unionpay.mpay.global.Metrics.buttonMargin;
			buttonParams.rightMargin = buttonParams.leftMargin;
			buttonParams.topMargin = com.unionpay.mpay.global.Metrics.marginTop;
			// The pay button is anchored below the info panel, which needs the panel's id set
			// above.
			buttonParams.addRule(3, this.infoPanel.getId());
			buttonParams.addRule(14, -1);
			this.contentLayout.addView(payButton, buttonParams);
		} else {
			LogUtil.error("uppay", "order info not exist!!!");
		}

	}

	@Override
	public final void onBackKey() {
		LogUtil.debug("uppay", "pressed back key!");
		BackClickListener backListener = new BackClickListener(this);
		CloseClickListener closeListener = new CloseClickListener(this);
		this.dialog.setButtonListeners(backListener, closeListener);
		this.dialog.showConfirm(LanguageManager.current.promptTitle,
				LanguageManager.current.exitConfirm,
				LanguageManager.current.okText,
				LanguageManager.current.cancelText);
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Refreshes on each attach so a selection made on another page is shown.
		this.refreshInfoPanel();
	}
}
