/*
 * Single-letter fare period flags: C marks peak, and the other four letters mark discounted fare
 * types.
 */
package ecom.thsr.common;

public class OffpeakFlagCode {
    public static String PEAK = "C"; // 尖峰時段
    public static String NINE_DISCOUNT = "N"; // 9折
    public static String EARLY_SPECIAL_DISCOUNT = "X"; // 優惠方案
    public static String EARLY_SEVEN_DISCOUNT = "V"; // 早鳥7折
    public static String EARLY_NINE_DISCOUNT = "T"; // 早鳥9折
}
