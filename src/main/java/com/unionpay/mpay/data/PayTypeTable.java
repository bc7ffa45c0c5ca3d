/*
 * Card type codes and their display names, kept as parallel arrays matched by index.
 */
package com.unionpay.mpay.data;

public final class PayTypeTable {
    public static final String[] cardTypeCodes = {"02", "01", "05"};
    public static final String[] cardTypeNames = {"CreditCard", "DebitCard", "PrepaidCard"};
}
