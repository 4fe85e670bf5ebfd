/*
 * Holds the chosen payment type; Card is the enum's only value and also the default.
 */
package payment;

/**
 * How the order is paid; its type is sent as "paymentType".
 */
public class PaymentMethod {
    public enum CardType {
        Card
    }

    private CardType type = CardType.Card;

    public CardType getType() {
        return type;
    }

    public void setType(CardType type) {
        this.type = type;
    }
}
