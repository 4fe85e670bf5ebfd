/*
 * Parses orders from JSON and checks what the order list shows. That covers the number, type,
 * curbside car, schedule, coupon, lines and favourite icon, the state text and colour, the address
 * line and the tip label. State text and colour are checked for every known state name.
 * filterFavorites is checked to keep only the orders marked as favourites.
 */
package app.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.wl.usrapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * scheduledAt uses Parse's date object form with __type and iso, and the order hands back only
     * its iso string.
     */
    static final String ORDER = "{objectId:'o1', orderState:'ReadyForPickUp', orderType:'PickUp', orderNum:17, itemsToPrep:2,"
            + " subTotal:20.5, tipAmount:2, totalAmount:24.1, isFavorite:true,"
            + " userInfo:{name:'Ann', phone:'5551234567'},"
            + " locationDetailPointer:{objectId:'loc1'},"
            + " scheduledAt:{__type:'Date', iso:'2030-01-02T18:30:00.000Z'},"
            + " curbsidePickup:{vMakeModel:'Civic', vColor:'Red'},"
            + " couponInfo:{couponCode:'TEN', percentOff:10},"
            + " items:[{itemObjectId:'i1', itemQty:2, itemOrderInst:'no ice',"
            + "   itemOptionCategories:[{optionCategoryName:'Size', selectedKeys:['Large']}]}]}";

    @Test
    public void parsesAnOrderAndShowsItsStateAtThePinnedResources() throws Exception {
        Order order = new Order(new JSONObject(ORDER));

        assertEquals(17, order.getOrderNum());
        assertTrue(order.isPickUp());
        assertTrue(order.isCurbsidePickup());
        assertEquals("Civic", order.getCurbsidePickup().getMakeModel());
        // The count comes from itemsToPrep, 2, and the text keeps its space before the closing
        // bracket.
        assertEquals("Curbside Pickup (2 items )", order.getTitle());
        assertEquals("2030-01-02T18:30:00.000Z", order.getScheduledAt());
        assertTrue(order.hasCoupon());
        assertEquals(10, order.getCoupon().getPercentOff(), 0);
        ArrayList<model.OrderLine> lines = order.getItems();
        assertEquals("i1", lines.get(0).getItemId());
        assertEquals(2, lines.get(0).getQuantity());
        assertEquals("no ice", lines.get(0).getInstructions());
        // isFavorite set to true selects the filled favourite drawable.
        assertEquals(R.drawable.ic_favorite_filled, order.getFavoriteIconRes());

        assertEquals("Ready for Pick Up", order.getStateText());
        assertEquals(Color.parseColor("#EF6C00"), order.getStateColor());
        // These two asserts compare generated resource ids with fixed numbers, so they fail
        // whenever the resource build assigns different ids.
        assertEquals(2131099653, R.color.state_ready_for_pickup);
        assertEquals(2131886551, R.string.state_ready_for_pickup);
    }

    @Test
    public void everyStateHasItsTextAndColour() throws Exception {
        // New maps to empty text while keeping Created's colour, and PickedUp and OrderPickedUp
        // share one text and one colour.
        String[][] states = {
                {"Created", "Order Placed", "#1565C0"}, {"New", "", "#1565C0"},
                {"Accepted", "Accepted", "#2E7D32"}, {"Rejected", "Rejected", "#C62828"},
                {"OutForDelivery", "Out for Delivery", "#6A1B9A"}, {"Delivered", "Delivered", "#616161"},
                {"PickedUp", "Picked Up", "#616161"}, {"OrderPickedUp", "Picked Up", "#616161"},
                {"NotCompleted", "Not Completed", "#616161"}};
        for (String[] state : states) {
            Order order = new Order(new JSONObject().put("orderState", state[0]));
            // The state name is the failure message, so a failing assert names the state.
            assertEquals(state[0], state[1], order.getStateText());
            assertEquals(state[0], Color.parseColor(state[2]), order.getStateColor());
        }
    }

    @Test
    public void aDeliveryOrderNamesItsAddressAndAnUnsetFavouriteIsNotOne() throws Exception {
        Order order = new Order(new JSONObject("{orderType:'Delivery', userInfo:{name:'Ann', phone:'5551234567',"
                + " deliveryAddLine1:'1 Main St', deliveryAddLine2:'', deliveryCity:'Springfield',"
                + " deliveryState:'IL', deliveryZip:'62701'}}"));

        // The phone 5551234567 is shown as (555) 123-4567. The empty second line is dropped, and
        // city, state and zip are joined by spaces.
        assertEquals("Deliver To: Ann, (555) 123-4567. Address: 1 Main St, Springfield IL 62701",
                order.getAddressSpan().toString());
        SpannableString pickUp = new Order(new JSONObject("{orderType:'PickUp', userInfo:{name:'Ann', phone:'5551234567'}}")).getAddressSpan();
        // In the pick-up line, bold spans end at character 11, and the other style spans run to
        // the end of the text.
        for (StyleSpan style : pickUp.getSpans(0, pickUp.length(), StyleSpan.class)) {
            assertEquals(style.getStyle() == Typeface.BOLD ? 11 : pickUp.length(), pickUp.getSpanEnd(style));
        }
        // DineIn has no address line at all.
        assertEquals("", new Order(new JSONObject("{orderType:'DineIn'}")).getAddressSpan().toString());
        // Delivery orders label the tip for the driver.
        assertEquals("Driver Tip:", order.getTipLabel());
        // Without isFavorite or curbsidePickup in the JSON, the order is not a favourite and has
        // no curbside details.
        assertFalse(order.isFavorite());
        assertNull(order.getCurbsidePickup());
        // Of the two orders, only the one with isFavorite:true survives the filter.
        assertEquals(1, Order.filterFavorites(new ArrayList<>(java.util.Arrays.asList(order,
                new Order(new JSONObject("{isFavorite:true}"))))).size());
    }
}
