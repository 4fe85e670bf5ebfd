/*
 * Exercises option categories. It covers single-choice and ranged limits, option quantities
 * counted against the maximum, and the check-box handler refusing a box when the category is full.
 * It also covers choosing options by name, and an item's categories checking and pricing a past
 * order's choices.
 */
package app.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OptionCategoryTest {
    static OptionCategory category(String json) throws Exception {
        return new OptionCategory(0, new JSONObject(json));
    }

    @Test
    public void singleChoiceRequiredCategory() throws Exception {
        OptionCategory size = category("{category:'Size', required:true, minChoose:1, maxChoose:1,"
                + " options:[{Small:{price:0}}, {Large:{price:2}}]}");
        // minChoose and maxChoose both set to 1 make the category single choice.
        assertTrue(size.isSingleChoice());
        assertEquals("Size", size.getDisplayName());
        // Nothing is selected yet, so the required category reports its rule.
        assertEquals("Size must choose 1 option", size.validationError());

        ItemOption large = (ItemOption) size.getItemOptions().get(1);
        // The handler selects Large as if its box had been ticked, which satisfies the category.
        new OptionCategory.CheckChangeHandler().onCheckChanged(
                new CheckBox(RuntimeEnvironment.getApplication()), size, large, true);
        assertNull(size.validationError());
        assertEquals("Large +$2.00", large.getFullLabel());
        // selectOnly(0) moves the single choice to Small and clears Large.
        size.selectOnly(0);
        assertEquals(1, size.countSelected());
        assertFalse(large.isSelected());

        // parsing the same JSON again keeps a sold-out option sold out
        JSONObject soldOut = new JSONObject("{Large:{price:2, oos:true}}");
        new ItemOption(1, soldOut);
        assertTrue(new ItemOption(1, soldOut).toString().contains("oos=true"));
    }

    @Test
    public void limitsAndQuantities() throws Exception {
        OptionCategory toppings = category("{category:'Toppings', required:true, minChoose:2, maxChoose:3, allowOptionQty:true,"
                + " options:[{Olives:{price:0.5}}, {Onion:{price:0.25}}, {Ham:{price:1}}, {Egg:{price:1}}]}");
        assertEquals("Toppings (Choose min 2, max 3)", toppings.getDisplayName());
        toppings.toggleOption(0);
        // Only one of a minimum of two is selected, so the error names the minimum.
        assertEquals("Toppings must choose 2 options", toppings.validationError());

        OptionCategory.QuantityChangeHandler quantity = new OptionCategory.QuantityChangeHandler();
        ItemOption ham = (ItemOption) toppings.getItemOptions().get(2);
        // Olives already counts as one, so Ham reaches 2 and the third increase is refused.
        // Quantities count against maxChoose 3 (1 + 2).
        quantity.onQuantityChanged(toppings, ham, true);
        quantity.onQuantityChanged(toppings, ham, true);
        quantity.onQuantityChanged(toppings, ham, true);
        assertEquals(2, ham.getQuantity());
        assertFalse(toppings.canSelectMore());
        // The category is full, so toggling Egg leaves it unselected with quantity 0.
        toppings.toggleOption(3);
        assertEquals(0, ((ItemOption) toppings.getItemOptions().get(3)).getQuantity());

        // Three decreases from 2 stop at 0 rather than going below it.
        quantity.onQuantityChanged(toppings, ham, false);
        quantity.onQuantityChanged(toppings, ham, false);
        quantity.onQuantityChanged(toppings, ham, false);
        assertEquals(0, ham.getQuantity());

        // An unknown name returns this message, and afterwards the count shows only one option
        // selected.
        assertEquals("Option 'Bread' doesn't exist under 'Toppings'", toppings.selectOptions(new ArrayList<>(Arrays.asList("Onion", "Bread"))));
        assertEquals(1, toppings.countSelected());
        // A leading space and lower case still match Onion. The call returns null on success and
        // brings the count to three.
        assertNull(toppings.selectOptions(new ArrayList<>(Arrays.asList(" onion", "Egg"))));
        assertEquals(3, toppings.countSelected());

        // checking boxes of a category that allows two adds to the choice, and a third finds no room
        OptionCategory extras = category("{category:'Extras', maxChoose:2, options:[{Cheese:{price:1}}, {Bacon:{price:2}}, {Egg:{price:1}}]}");
        // Each pass uses a fresh checked box, so box ends up holding the third one.
        CheckBox box = null;
        for (int i = 0; i < 3; i++) {
            box = new CheckBox(RuntimeEnvironment.getApplication());
            box.setChecked(true);
            new OptionCategory.CheckChangeHandler().onCheckChanged(box, extras, (ItemOption) extras.getItemOptions().get(i), true);
        }
        assertEquals(2, extras.countSelected());
        // The handler unchecks the box it refused, so the view stays in step with the category.
        assertFalse(box.isChecked());
    }

    @Test
    public void anItemsCategoriesValidateAndReorderFromAPastOrder() throws Exception {
        // The Sauce category lists its options as name-to-price keys rather than as an options
        // array, and still yields two options.
        ItemDetail pizza = new ItemDetail(new JSONObject("{objectId:'p', itemName:'Pizza', itemPrice:9, optionCategories:["
                + "{category:'Size', required:true, minChoose:1, maxChoose:1, options:[{Small:{price:0}}, {Large:{price:3}}]},"
                + "{category:'Sauce', Ketchup:0, Mayo:0.5}]}"), new MenuManager());
        OptionCategories variant = pizza.getOptionCategories().copy();
        assertEquals(2, variant.get(1).getItemOptions().size());
        // With nothing chosen, the first error is the one for the required Size.
        assertEquals("Size must choose 1 option", variant.getFirstError());

        CartItem line = new CartItem(pizza, pizza.getOptionCategories(), 1, null);
        // A past order's key 'Large - 3.00' still matches Large, and Mayo is found by its name.
        // The unit price becomes 9 + 3 + 0.5 = 12.5.
        assertTrue(line.validateOptions(new JSONArray("[{optionCategoryName:'Size', selectedKeys:['Large - 3.00']},"
                + " {optionCategoryName:'Sauce', selectedKeys:['Mayo']}]")));
        assertEquals(12.5, line.getUnitPrice(), 0);
        assertNull(line.getVariant().getFirstError());
        // The saved choices come back as bare option names, without the price suffix.
        assertEquals("[{\"optionCategoryName\":\"Size\",\"selectedKeys\":[\"Large\"]},"
                + "{\"optionCategoryName\":\"Sauce\",\"selectedKeys\":[\"Mayo\"]}]", line.getVariant().getSelectedJson().toString());
        // A category the item doesn't have makes the old choices invalid.
        assertFalse(new CartItem(pizza, pizza.getOptionCategories(), 1, null).validateOptions(
                new JSONArray("[{optionCategoryName:'Crust', selectedKeys:['Thin']}]")));
    }
}
