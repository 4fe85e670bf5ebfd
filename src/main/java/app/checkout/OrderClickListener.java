/*
 * Callback through which OrderListAdapter reports the tapped row's location.
 */
package app.checkout;

import app.cart.LocationDetail;

public interface OrderClickListener {
    public void onOrderClick(LocationDetail location);
}
