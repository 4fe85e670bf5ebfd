/*
 * Immutable pair of a position and a name; only the name is exposed publicly.
 */
package app.cart;

public class IndexedName {
    final int index;
    final String name;

    public IndexedName(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
