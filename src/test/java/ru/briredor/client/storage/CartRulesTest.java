/*
 * Puts two lattes through the menu use case and one promo action through the cafe profile use
 * case, all into cafe 70. It then reads the cart back through the order use case and removes units
 * one by one until downloading the order fails.
 */
package ru.briredor.client.storage;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.Collections;

import ru.briredor.client.HostRunner;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.entities.cafes.CafeNetwork;
import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.entities.cafes.products.PromoActionProduct;
import ru.briredor.client.entities.cafes.promo_action.CafePromoAction;
import ru.briredor.client.entities.cart.Order;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.money.Money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The cart as the menu, promo and order screens use it: one row per unit, totals over all units,
 * one unit removed per swipe, and the cafe gone with its last unit.
 */
@RunWith(HostRunner.class)
public class CartRulesTest {

    /**
     * Network 7 and cafe 70 match the first two arguments of the cafe, and the latte's product id
     * 1 belongs to cafe 70; the removals below address the items by these ids.
     */
    private final CafeNetwork network = new CafeNetwork(7);
    private final Cafe cafe = new Cafe(7, 70, Collections.<String>emptyList(), "/logo.png", "Сеть", "Кафе", "10", "ул. Тестовая, 1", "9-21");
    private final Product latte = new Product(70, 1, Collections.singletonList("/latte.png"), "Латте", "", new Money("150"), new Money("120"), new Money("8"));

    @Test
    public void unitsAddUpAndGoOneAtATime() throws Exception {
        // Adding the same product twice gives two separate rows, so the order below lists two
        // products.
        MApp.cnt().getMenuUC().addProductForStorage(network, cafe, latte);
        MApp.cnt().getMenuUC().addProductForStorage(network, cafe, latte);
        CafePromoAction action = new CafePromoAction(70, 3, "/a.png", "Завтрак", Calendar.getInstance(), Calendar.getInstance(), "",
                new Money("250.5"), new Money("200"), new Money("10"), new PromoActionProduct(70, 1, Collections.<String>emptyList(), "Латте", ""),
                Collections.<PromoActionProduct>emptyList());
        MApp.cnt().getCafeProfileUC().addPromoActionFromStorage(network, cafe, action);

        Order order = MApp.cnt().getOrderUC().downloadOrder(70L);
        assertEquals(2, order.getProducts().size());
        assertEquals(1, order.getCafePromoActions().size());
        // 150 + 150 + 250.5 gives 550.50 for the first price of each unit.
        assertEquals("550.50", order.getTotalPrice().getValue().toPlainString());
        // The second prices add up the same way: 120 + 120 + 200 gives 440.
        assertEquals("440", order.getTotalPriceMacoin().getValue().toPlainString());
        // A non-empty cart turns on the green pin for orders.
        assertTrue(MApp.cnt().getMainActivityUC().getConditionOrdersGreenPin());

        // Each call removes one latte, not both.
        assertEquals(1, MApp.cnt().getOrderUC().removeProduct(1, 70).getProducts().size());
        MApp.cnt().getOrderUC().removeProduct(1, 70);
        // With both lattes gone, only the promo action's 250.50 remains.
        assertEquals("250.50", MApp.cnt().getOrderUC().downloadOrder(70L).getTotalPrice().getValue().toPlainString());
        // Removing the last unit removes the cafe, so downloading the order must throw
        // UCException.
        MApp.cnt().getOrderUC().removePromoAction(3L, 70);
        try {
            MApp.cnt().getOrderUC().downloadOrder(70L);
            fail("the cafe stays after its last unit");
        } catch (UCException expected) {
        }
    }
}
