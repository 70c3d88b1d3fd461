package com.daltedex.module_pixelpaint.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal division rounded half up. Division by 0 gives 0.
 */
public class MathExtend {
    private static final int DEFAULT_DIV_SCALE = 10;

    public static double divide(double a, double b) {
        return divide(a, b, DEFAULT_DIV_SCALE);
    }

    /**
     * Keeps scale decimals, e.g. divide(2, 3, 1) gives 0.7.
     */
    public static double divide(double a, double b, int scale) {
        if (b == 0) {
            return 0;
        }
        return new BigDecimal(Double.toString(a))
                .divide(new BigDecimal(Double.toString(b)), scale, RoundingMode.HALF_UP)
                .doubleValue();
    }
}
