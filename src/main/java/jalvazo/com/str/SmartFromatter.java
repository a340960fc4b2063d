package jalvazo.com.str;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Short plain decimal text of numbers.
 */
public final class SmartFromatter {

    private static final int NUM_DIGITS = 6;

    private SmartFromatter() {
    }

    /**
     * Six significant digits without trailing zeros: 1.25 gives "1.25", 2.0 gives "2".
     */
    public static String formatDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }

        BigDecimal decimal = new BigDecimal(value).round(new MathContext(NUM_DIGITS));
        decimal = decimal.stripTrailingZeros();
        if (decimal.signum() == 0) {
            return "0";
        }

        return decimal.toPlainString();
    }
}
