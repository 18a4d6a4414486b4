/*
 * Defines two int codes, 0 for Cash and 1 for CreditCard.
 */
package com.android.info;

public class XTypeInfo {
    public static final int Cash = 0;
    public static final int CreditCard = 1;
}
