package com.lanravo.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Util class for transforming a number to a different format
 *
 */
public class NumberUtils {

    /**
     * 11, 12 and 13 (and 111, 212, ...) take "th". Other values use the last digit: 21 gives
     * "21st", 102 gives "102nd", 1013 gives "1013th".
     */
    public static String ordinal(int i) {
        String[] sufixes = new String[] { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
        switch (i % 100)
        {
            case 11:
            case 12:
            case 13:
                return i + "th";
            default:
                return i + sufixes[i % 10];

        }
    }

    /**
     * This method will format how Ticketz will show, it add thousands, millions and billions
     * suffix to a double value.
     * @param digit, this is the number that we want to format
     * @return string representing the formatted ticketz value
     */
    public static String formatTicketz(double digit) {
        // Up to two decimal places, truncated.
        DecimalFormat df = new DecimalFormat("#" + "." + "##");
        // Truncates instead of rounding, so 1999 gives "1.99K" and not "2K".
        df.setRoundingMode(RoundingMode.DOWN);

        String suffix = "";
        String negative = "";

        if ( digit < 0 ) {
            // The sign is put back in front of the suffixed value, so -1500 gives "-1.5K".
            digit = Math.abs( digit );
            negative = "-";
        }
        // Scaled by the largest unit reached, e.g. 1234567 becomes 1.234567 and then "1.23M".
        if (digit >= 1000000000) {
            digit /= 1000000000;
            suffix = "B";
        } else if (digit >= 1000000) {
            digit /= 1000000;
            suffix = "M";
        } else if (digit >= 1000) {
            digit /= 1000;
            suffix = "K";
        }

        String value = df.format(digit);

        //Keep at most four characters, dropping the decimals when the integer part is long
        if (value.length() > 4) {
            // With 12345 the value is "12.34", the dot is at 2, and it is cut to "12.3K". With
            // 999999 the value is "999.99", the dot is at 3, and it becomes "999K". Values without
            // a dot are kept whole, e.g. "12000B".
            int indexOfDot = value.indexOf(".");
            if (indexOfDot != -1) {
                if (indexOfDot < 3) {
                    value = value.substring(0, 4);
                } else {
                    value = value.substring(0, indexOfDot);
                }
            }
        }

        return negative + value + suffix;
    }
}
