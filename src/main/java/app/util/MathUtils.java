package app.util;

import java.math.BigDecimal;

public class MathUtils {
    /**
     * The value rounded half up to the given number of decimals.
     */
    public static float roundTo(float value, int digits) {
        // Float.toString comes first, so 2.675f rounds to 2.68 at two digits; the float's exact
        // binary value would give 2.67.
        return new BigDecimal(Float.toString(value)).setScale(digits, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
