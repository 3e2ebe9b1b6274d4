package br.lanvevo.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyUtils {

    /**
     * Rounds (half up) to the given number of decimals, e.g. getDouble(49.9825, 2) = 49.98.
     */
    public static double getDouble(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
