/*
 * Checks the two delivery-fee formats against distances in meters and subtotals. DeliveryInfo uses
 * mile bands, each with its own price bands, and DeliveryConfig maps mile tiers to a fee. The last
 * test shows that a location holding both formats reads deliveryInfo and uses its zone to refuse
 * an address.
 */
package app.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.callback.StringCallback;

@RunWith(RobolectricTestRunner.class)
public class DeliveryRulesTest {
    static final String MATRIX = "{minAmount:10, feeType:'fixed', feeMatrix:["
            + "{rangeStart:0, rangeEnd:2, feeArray:[{priceStart:0, priceEnd:50, fee:4}, {priceStart:50.01, priceEnd:1000, fee:0}]},"
            + "{rangeStart:3, rangeEnd:5, feeArray:[{priceStart:0, priceEnd:1000, fee:6}]}]}";

    @Test
    public void deliveryInfoFeesByDistanceBandAndSubtotalBand() throws Exception {
        DeliveryInfo info = new DeliveryInfo(new JSONObject(MATRIX));
        // 1000 m is about 0.62 miles, in the 0–2 band, so subtotal 30 pays 4 and subtotal 60, past
        // 50.01, pays nothing. 6000 m is about 3.73 miles, in the 3–5 band, so it pays 6.
        assertEquals(4, info.getDeliveryFee(1000, 30), 0);
        assertEquals(0, info.getDeliveryFee(1000, 60), 0);
        assertEquals(6, info.getDeliveryFee(6000, 30), 0);
        // Subtotal 9 lies inside the 0–1000 price band yet gives 0, because it is under the
        // matrix's minAmount of 10.
        assertEquals(0, info.getDeliveryFee(6000, 9), 0);
        // the radius is the last band's end, 5 miles, in meters like the distances
        assertEquals(8046, info.getMaxRangeEnd());

        DeliveryInfo percent = new DeliveryInfo(new JSONObject(MATRIX.replace("'fixed'", "'percentage'")));
        // As a percentage, the fee of 4 becomes 4 % of 40, which is 1.6.
        assertEquals(1.6, percent.getDeliveryFee(1000, 40), 0);
        // past every band the fee is the -1 marker, as for fixed fees
        assertEquals(-1, percent.getDeliveryFee(20000, 40), 0);
    }

    @Test
    public void deliveryConfigFeesByMilesTier() throws Exception {
        DeliveryConfig flat = new DeliveryConfig(new JSONObject("{minAmount:15, fee:{'0-2':3, '5':5}}"));
        // 3000 m is 1.86 miles, in the 0–2 tier, and 5000 m is 3.11 miles, in the tier up to 5.
        // 9000 m is 5.59 miles, past every tier, and gives 0 here instead of DeliveryInfo's -1.
        assertEquals(3, flat.getDeliveryFee(3000, 30), 0);
        assertEquals(5, flat.getDeliveryFee(5000, 30), 0);
        assertEquals(0, flat.getDeliveryFee(9000, 30), 0);
        // Here too 5 × 1609.344 = 8046.72 meters, cut to a whole 8046.
        assertEquals(8046, flat.getMaxRangeEnd());
        // The key is absent from this JSON, so taxing the fee is the default.
        assertTrue(flat.isTaxDeliveryFee());

        DeliveryConfig percent = new DeliveryConfig(new JSONObject("{minAmount:15, feeType:'percentage', fee:{'2':10}}"));
        // This is 10 % of a 30 subtotal, at 1000 m.
        assertEquals(3, percent.getDeliveryFee(1000, 30), 0);
    }

    @Test
    public void aLocationReadsEitherFormatAndRefusesAnAddressOutsideItsZone() throws Exception {
        String zone = "coordinates:[{lat:'40', lng:'-90'}, {lat:'40', lng:'-89'}, {lat:'41', lng:'-89'}, {lat:'41', lng:'-90'}]";
        LocationDetail location = CartPricingTest.useLocation(
                "deliveryInfo:" + MATRIX.replace("feeMatrix", zone + ", feeMatrix") + ", deliveryConfig:{minAmount:1, fee:{'1':1}}");
        // With both keys present, the location keeps the deliveryInfo reading.
        assertTrue(location.deliveryInfo instanceof DeliveryInfo);
        assertEquals(4, location.deliveryInfo.getCoordinates().size());

        ArrayList<String> answers = new ArrayList<>();
        // The zone is the square between latitudes 40 and 41 and longitudes -90 and -89, so the
        // point 42, -95 lies outside it.
        Cart.getInstance().validateDeliveryAddress(new LatLng(42, -95), new StringCallback() {
            @Override
            public void onResult(String outOfRange) {
                answers.add(outOfRange);
            }

            @Override
            public void onError(String errorMessage) {
                answers.add("error " + errorMessage);
            }
        });
        // Exactly one callback, onResult with "true", has run before this line, so the check
        // answers synchronously here.
        assertEquals("[true]", answers.toString());
    }
}
