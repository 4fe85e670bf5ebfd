/*
 * Reads a saved card from JSON. getLabel shows the last four digits with the expiry, and isUsable
 * turns down a card whose expiry month has passed.
 */
package payment;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * A saved card of the user's customer account, as the card processor keeps it:
 * {id, last4, expMonth, expYear}.
 */
public class PaymentCard {
    private final String id;
    private final String last4;
    private final int expMonth;
    private final int expYear;

    public PaymentCard(JSONObject json) {
        id = json.optString("id");
        last4 = json.optString("last4");
        expMonth = json.optInt("expMonth");
        expYear = json.optInt("expYear");
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        // %02d pads the month, so month 3 prints as 03.
        return String.format("Card ending in %s (%02d/%d)", last4, expMonth, expYear);
    }

    /** False once the card has expired (after the last day of its expiry month). */
    public boolean isUsable() {
        Calendar now = Calendar.getInstance();
        // Months are counted as year × 12 + month, and Calendar.MONTH starts at 0, hence the + 1.
        // A card with expMonth 5 therefore stays usable through every day of month 5 of its
        // expYear.
        int month = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        return expYear * 12 + expMonth >= month;
    }
}
