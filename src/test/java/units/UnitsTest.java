/*
 * Checks UnitConverter, UnitType and AmountFormatter together on a few amounts held in
 * micro-millilitres.
 */
package units;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Amounts (micro-millilitres) converted and formatted in ml and in US fluid ounces. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    @Test
    public void convertsAndFormatsMillilitresAndFluidOunces() {
        long twelveOunces = UnitConverter.fromUsValue(12.0);
        // 12 × 29,573,529 micro-ml; toMilliliters then rounds 354.88 ml to 355.
        assertEquals(354882348L, twelveOunces);
        assertEquals(355L, UnitConverter.toMilliliters(twelveOunces));
        // 500 ml shown in US units is rounded to 17 fl oz
        assertEquals(UnitConverter.fromUsValue(17), UnitConverter.convert(UnitType.US, 500000000L));
        assertEquals(UnitType.US, UnitType.fromValue(2));
        // A missing unit id falls back to METRIC.
        assertEquals(UnitType.METRIC, UnitType.fromValue(null));

        assertEquals("1,250 ml", new AmountFormatter(UnitType.METRIC, Locale.US).format(1250000000L));
        assertEquals("12 oz", new AmountFormatter(UnitType.US, Locale.US).format(twelveOunces));
        // 8.5 keeps its one decimal, while 12 prints without one.
        assertEquals("8.5 oz", new AmountFormatter(UnitType.US, Locale.US).format(UnitConverter.fromUsValue(8.5)));
    }
}
