/*
 * Immutable pair built from two strings that are not checked, so either value may be null.
 */
package app.cart;

/**
 * The car of a curbside pick-up, sent and read back as {"vMakeModel", "vColor"}.
 */
public class Vehicle {
    private final String makeModel;
    private final String color;

    public Vehicle(String makeModel, String color) {
        this.makeModel = makeModel;
        this.color = color;
    }

    public String getMakeModel() {
        return makeModel;
    }

    public String getColor() {
        return color;
    }
}
