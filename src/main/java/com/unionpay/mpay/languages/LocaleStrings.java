/*
 * Holds every user-facing text of the card-payment plug-in as final String fields on one shared
 * instance. The fields are grouped by page: dialogs and errors, bank tabs, saved cards, rules, the
 * entrust form, result, and the bank list.
 */
package com.unionpay.mpay.languages;

/**
 * The plug-in's texts, in the app's language (Chinese). Pages read them through current.
 * Formats: requiredMessage, invalidMessage, incompleteFieldFormat and invalidFieldFormat take the
 * field label; smsCountdownFormat takes the seconds left.
 */
public final class LocaleStrings {
	/**
	 * This is the single instance that pages read, as LocaleStrings.current.field.
	 */
	public static final LocaleStrings current = new LocaleStrings();

	/**
	 * Shared dialog texts and the messages for failed or unclear replies.
	 */
	public final String dialogTitle = "提示";
	public final String dialogButton = "确定";
	public final String badReplyMessage = "服务器返回的数据有误，请稍后再试";
	public final String networkErrorMessage = "网络连接失败，请检查网络后重试";
	public final String timeoutMessage = "网络连接超时，请稍后再试";
	public final String serverBusyMessage = "服务器繁忙，请稍后再试";
	public final String sessionExpiredMessage = "会话已过期，请重新发起支付";
	public final String orderErrorMessage = "订单信息有误，无法继续支付";
	public final String cardErrorMessage = "银行卡信息有误，请核对后重试";
	public final String cardNotSupportedMessage = "该银行卡暂不支持本次交易";
	public final String errorMessageDefault = "暂未查询到交易结果，请稍后查看订单状态";

	/**
	 * Bank-choice tabs by card type, and their paging.
	 */
	public final String bankTabsTitle = "选择银行";
	public final String creditTabTitle = "信用卡";
	public final String debitTabTitle = "借记卡";
	public final String prepaidTabTitle = "预付卡";
	public final String moreBanks = "更多银行…";
	public final String loading = "正在加载…";

	/**
	 * Texts for the saved-card list and for deleting a card.
	 */
	public final String cardsTitle = "我的银行卡";
	public final String editLabel = "编辑";
	public final String doneLabel = "完成";
	public final String deleteLabel = "删除";
	public final String addCardLabel = "使用新卡支付";
	public final String optionsTitle = "删除银行卡";
	public final String deleteMessage = "删除后再支付需要重新填写卡信息，确定删除吗？";
	public final String deleteOption = "删除";
	public final String cancelOption = "取消";
	public final String processingMessage = "正在处理，请稍候…";

	/**
	 * The card-opening rules page.
	 */
	public final String rulesTitle = "开通银联卡支付";
	public final String agreeLabel = "同意";
	/**
	 * This holds HTML markup, so it needs Html.fromHtml before display.
	 */
	public final String agreementHtml = "<u>《银联卡支付用户服务协议》</u>";
	public final String confirmLabel = "确认开通";
	/**
	 * String.format(requiredMessage, label) puts the label after 请输入.
	 */
	public final String requiredMessage = "请输入%s";
	public final String invalidMessage = "%s格式不正确";
	public final String agreementMessage = "请先阅读并同意用户服务协议";

	/**
	 * The entrust payment form, its SMS button and the agreement check.
	 */
	public final String entrustTitle = "填写支付信息";
	public final String agreementCheckText = "同意";
	/**
	 * AgreementView strips the <u> markup from this with Html.fromHtml(...).toString() to build
	 * its title.
	 */
	public final String agreementLinkText = "<u>《银联卡支付用户服务协议》</u>";
	public final String smsAgreeText = "接收交易短信通知";
	public final String payButtonText = "确认支付";
	public final String incompleteFieldFormat = "请填写%s";
	public final String invalidFieldFormat = "%s有误，请重新填写";
	public final String agreementRequiredText = "请先同意用户服务协议";
	public final String loadingText = "正在提交，请稍候…";
	/**
	 * %d needs an integer: String.format(smsCountdownFormat, 60) gives 60秒后重发, while a String
	 * argument throws IllegalFormatConversionException.
	 */
	public final String smsCountdownFormat = "%d秒后重发";
	public final String smsButtonText = "获取验证码";

	public final String resultTitle = "支付结果";
	public final String resultButtonText = "返回商户";

	/**
	 * The bank-list page, exit confirmation and root-device warning.
	 */
	public final String bankListTitle = "银联卡支付";
	public final String infoTitle = "选择常用银行卡";
	public final String promptTitle = "提示";
	public final String okText = "确定";
	public final String cancelText = "取消";
	public final String exitConfirm = "确定要放弃本次支付吗？";
	public final String rootWarning = "检测到手机已获取root权限，支付存在安全风险，请谨慎操作";
}
