/*
 * Lets cart code show any chosen option through one text label.
 */
package app.option;

/**
 * A chosen option as shown in the cart.
 */
public interface LabeledOption {
    String getLabel();
}
