/*
 * Shared number formats for amounts: two and four decimals with the dollar sign after the number
 * for French and before it otherwise, plus a plain three-decimal format.
 */
package ca.velmetix.rates;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CurrencyFormats {
    public final static NumberFormat currencyFormat, preciseFormat;
    public final static NumberFormat threeDecimalFormat = new DecimalFormat("0.000");

    private static NumberFormat createCurrencyFormat() {
        NumberFormat out;

        if (AppState.language.equals("fr"))
            out = new DecimalFormat("0.00$");
        else
            out = new DecimalFormat("$0.00");

        return out;
    }

    private static NumberFormat createPreciseFormat() {
        NumberFormat out;

        if (AppState.language.equals("fr"))
            out = new DecimalFormat("0.0000$");
        else
            out = new DecimalFormat("$0.0000");

        return out;
    }

    static {
        // Runs once at class load, so AppState.language must be set before first use; later
        // changes to it don't affect these formats.
        currencyFormat = createCurrencyFormat();
        preciseFormat = createPreciseFormat();
    }
}
