package cn.evledex.lib.util;

import java.math.BigDecimal;

/**
 * Writes a number out in plain decimal notation, never in exponent form.
 */
public class DoubleFormatter {

    /** The plain text of value, or fallback when value is not a finite number. */
    public static String format(double value, String fallback) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return fallback;
        }
        return BigDecimal.valueOf(value).toPlainString();
    }
}
