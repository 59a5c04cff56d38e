/*
 * Fills a cart with the nearest cafe's promo and places orders through the order screen. The tests
 * then check the stub server's order and loyalty card records against what the screens show.
 * addPromos puts units straight in through the cafe profile use case, and toOrderScreen adds one
 * more through the UI, so orderScreenWithPromo(n) leaves n + 1 units in the cart. placeOrder
 * scrolls to the blue button at the end of the list and returns the created-order screen, where
 * the same button id toggles macoin payment. orders() lists the user's server orders, oldest
 * first.
 */
package ru.briredor.client.activities.cafe;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.R;
import ru.briredor.client.Touch;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.main.a.orders.OrdersActivity;
import ru.briredor.client.activities.main.a.orders.create_order.CreatedOrderActivity;
import ru.briredor.client.activities.main.a.orders.order.OrderActivity;
import ru.briredor.client.activities.main.m.map.cafe_profile.CafeProfileActivity;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cafes.CafeProfile;
import ru.briredor.client.usecases.exception.UCException;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Loyalty cards, the orders of a card, the cart and the placed order. */
@RunWith(HostRunner.class)
public class OrderJobsTest {

    private final Host host = new Host();

    /**
     * Signed in, with the nearest cafe's promo put into the cart from its profile (after as many
     * units more), on the order screen.
     */
    private void orderScreenWithPromo(int moreUnits) throws UCException {
        host.signIn("Вера");
        addPromos(moreUnits);
        toOrderScreen();
    }

    private void toOrderScreen() {
        host.click(R.id.button_list);
        CafeProfileTest.tapNearestCafe(host);
        // The profile's add puts in one unit and shows the alert whose go-to link leads to the
        // order screen.
        host.click(R.id.image_view_add);
        host.click(R.id.text_view_go_to);
        host.await(OrderActivity.class);
    }

    /** Back to the cafe profile, and back from it to the main screen. */
    private void leaveTheCafe() {
        host.back();
        host.await(CafeProfileActivity.class);
        // The second back leaves the cafe profile; callers that need the main screen wait for it
        // themselves.
        host.back();
    }

    private CreatedOrderActivity placeOrder() {
        Touch.scrollToEnd(host, R.id.recycler_view);
        host.click(R.id.blue_button);
        return host.await(CreatedOrderActivity.class);
    }

    /** Swipes the order screen's item at the position to the left, off the screen. */
    private void swipeLeft(int position) {
        RecyclerView list = (RecyclerView) host.top().findViewById(R.id.recycler_view);
        // The position's holder must be bound: findViewHolderForAdapterPosition returns null for a
        // position that is not laid out, and this line would then throw NullPointerException.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float y = item.getTop() + item.getHeight() / 2f;
        // Starts 10 px inside the right edge and drags one full item width to the left, so the
        // item leaves the screen.
        float x = item.getRight() - 10;
        Touch.drag(host, list, x, y, x - item.getWidth(), y);
    }

    /** The user's orders on the server, oldest first. */
    private List<JSONObject> orders() {
        return StubServer.get().orders(host.userId());
    }

    /** More units of the nearest cafe's promo, put in as its profile's "add" does. */
    private static void addPromos(int units) throws UCException {
        // Cafe 1 is the one tapNearestCafe opens; each unit is the first promo in that cafe's
        // list.
        CafeProfile cafe = MApp.cnt().getCafeProfileUC().downloadCafeProfile(1L);
        for (int i = 0; i < units; i++) {
            MApp.cnt().getCafeProfileUC().addPromoActionFromStorage(cafe.getCafeNetwork(), cafe.getCafe(),
                    cafe.getContentCafePromoActions().getCafePromoActions().get(0));
        }
    }

    @Test
    public void placedOrderReachesTheServerAndEmptiesTheCart() throws Exception {
        orderScreenWithPromo(0);
        placeOrder();
        assertEquals(1, orders().size());
        JSONObject order = orders().get(0);
        assertEquals(1, order.getJSONObject("cafe").getLong("id"));
        assertEquals(1, order.getJSONArray("items").getJSONObject(0).getLong("id"));
        // One promo unit at 150 ₽ gives a price_total of 150.
        assertEquals(150, order.getLong("price_total"));
        host.assertShown("[Заказ №" + order.getLong("id") + "] [Новый] [ул. Никольская, 10]");
        // Once the order is placed, downloading cart 1 throws UCException; that is how the empty
        // cart shows.
        try {
            MApp.cnt().getOrderUC().downloadOrder(1L);
            fail("the ordered units stay in the cart");
        } catch (UCException expected) {
        }
    }

    @Test
    public void swipeRemovesOneUnitAndTheOrderHasTheRest() throws Exception {
        orderScreenWithPromo(1);
        assertEquals(2, MApp.cnt().getOrderUC().downloadOrder(1L).getCafePromoActions().size());
        // Position 2 of the order list is the promo row in these tests. With two units, one swipe
        // takes the count from 2 to 1, and the order then totals one unit's 150.
        swipeLeft(2);
        assertEquals(1, MApp.cnt().getOrderUC().downloadOrder(1L).getCafePromoActions().size());
        placeOrder();
        assertEquals(150, orders().get(0).getLong("price_total"));
    }

    @Test
    public void emptiedCartSendsNothing() throws Exception {
        orderScreenWithPromo(0);
        swipeLeft(2);
        Touch.scrollToEnd(host, R.id.recycler_view);
        host.click(R.id.blue_button);
        // With the only unit swiped away, the blue button shows the select_goods toast, the order
        // screen stays, and nothing reaches the server.
        assertEquals(host.app.getString(R.string.select_goods), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof OrderActivity);
        assertTrue(orders().isEmpty());
    }

    @Test
    public void createdOrderShowsItsCodeAndTotalsAndTheCompletePush() throws Exception {
        orderScreenWithPromo(0);
        CreatedOrderActivity screen = placeOrder();
        long id = orders().get(0).getLong("id");
        assertEquals(String.valueOf(id), ((TextView) screen.findViewById(R.id.qr_code_id)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.qr_code)).getDrawable());
        host.assertShown("[Итого] [150 ₽] [120] [+ 15] [Доступно: 500] [Оплатить макоинами]");
        assertNull("Blurry covers the children of the background layer",
                screen.findViewById(R.id.background_layout).findViewById(R.id.order_id));

        // An order_complete push for this order raises a dialog naming the bonus. After the dialog
        // is answered, the order screen is still shown with its status New.
        host.push("type", "order_complete", "order_id", String.valueOf(id), "bonus", "15");
        host.assertShown("dialog: [Заказ №" + id + " выполнен, +15 макоинов]");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.assertShown("[Заказ №" + id + "] [Новый]");
    }

    @Test
    public void payWithMacoinsAndBackToCash() throws Exception {
        orderScreenWithPromo(0);
        placeOrder();
        host.click(R.id.blue_button);
        // Payment type 2 is macoins and 1 is cash. The card drops from 500 to 380, which is 120
        // macoins, the macoin price shown for the 150 ₽ promo.
        assertEquals(2, orders().get(0).getInt("payment_type"));
        assertEquals(380, StubServer.get().cards(host.userId()).get(0).getLong("value"));
        host.assertShown("[Доступно: 380] [" + host.app.getString(R.string.cancel_pay_macoins) + "]");

        host.click(R.id.blue_button);
        assertEquals(1, orders().get(0).getInt("payment_type"));
        assertEquals(500, StubServer.get().cards(host.userId()).get(0).getLong("value"));
        host.assertShown("[Доступно: 500] [Оплатить макоинами]");
    }

    @Test
    public void noMacoinPaymentWhenTheCardHasTooFew() throws Exception {
        // Four more units plus the UI one make five, 5 × 120 = 600 macoins. That is more than the
        // card's 500, so the pay button's container is hidden.
        orderScreenWithPromo(4);
        placeOrder();
        assertEquals(600, orders().get(0).getLong("macoin_total"));
        assertFalse(host.top().findViewById(R.id.container_button).isShown());
    }

    @Test
    public void cancelledOrderShowsNoCodeAndNoActions() throws Exception {
        orderScreenWithPromo(0);
        placeOrder();
        host.click(R.id.three_white_points);
        host.click(R.id.cancel_order);
        // Cancelling sets status 3 on the server, and the screen then hides the QR code, the
        // three-point menu and the buttons.
        assertEquals(3, orders().get(0).getInt("status"));
        host.assertShown("[Отменён]");
        assertFalse(host.top().findViewById(R.id.qr_code_layout).isShown());
        assertFalse(host.top().findViewById(R.id.three_white_points).isShown());
        assertFalse(host.top().findViewById(R.id.container_button).isShown());
    }

    @Test
    public void loyaltyTabShowsTheCartAsANewCardThenTheServerCard() {
        host.signIn("Вера");
        host.click(R.id.tab_a);
        // Before any cart or order exists, the loyalty tab shows its empty-card text.
        assertTrue(host.top().findViewById(R.id.text_view_if_loyalty_card_is_empty).isShown());

        host.click(R.id.tab_m);
        toOrderScreen();
        leaveTheCafe();
        host.await(MainActivity.class);
        host.click(R.id.tab_a);
        // A cart left unordered shows its cafe in tab A as a card that is not activated, with 0
        // macoins.
        host.assertShown("[Coffee Point] [Не активирована] [Макоины: 0]");
    }

    @Test
    public void ordersOfACardComePageByPageAndOpen() throws Exception {
        orderScreenWithPromo(0);
        placeOrder();
        // Ten more orders go straight through the use case, each from one fresh unit, making 11
        // with the one placed on screen.
        for (int i = 0; i < 10; i++) {
            addPromos(1);
            MApp.cnt().getOrderUC().createOrder(MApp.cnt().getOrderUC().downloadOrder(1L));
        }
        leaveTheCafe();
        host.click(R.id.tab_a);
        host.assertShown("[Coffee Point] [" + StubServer.get().cards(host.userId()).get(0).getLong("id") + "] [Макоины: 500]");
        Touch.tapRow(host, R.id.list_view_layout, 0, R.id.layout_click_listener);
        host.await(OrdersActivity.class);
        // Two scrolls to the end are made; after them the adapter holds all 11 orders.
        Touch.scrollToEnd(host, R.id.recycler_view);
        Touch.scrollToEnd(host, R.id.recycler_view);
        long first = orders().get(0).getLong("id");
        host.assertShown("[№" + first + "]");
        assertEquals(11, ((RecyclerView) host.top().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Item 10, the last, is the oldest order, orders().get(0), so the list runs newest first.
        host.clickItem(R.id.recycler_view, 10);
        host.await(CreatedOrderActivity.class);
        host.assertShown("[Заказ №" + first + "]");
    }

    @Test
    public void cartOfACardIsOrderedFromItsListAndShowsThereAfter() throws Exception {
        orderScreenWithPromo(0);
        placeOrder();
        // Two units left in the cart after the first order appear as a waiting new order at 300 ₽
        // in the card's order list.
        addPromos(2);
        leaveTheCafe();
        host.click(R.id.tab_a);
        Touch.tapRow(host, R.id.list_view_layout, 0, R.id.layout_click_listener);
        host.await(OrdersActivity.class);
        host.assertShown("[Новый заказ] [ул. Никольская, 10] [Ожидает] [300 ₽]");

        // Item 0 is that waiting cart. Ordering it creates a second server order at 300 ₽, and the
        // waiting entry leaves the list.
        host.clickItem(R.id.recycler_view, 0);
        host.await(OrderActivity.class);
        placeOrder();
        host.back();
        host.await(OrdersActivity.class);
        assertEquals(2, orders().size());
        host.assertShown("[№" + orders().get(1).getLong("id") + "] [ул. Никольская, 10] [Новый] [300 ₽]");
        assertFalse(host.describe().contains("[Новый заказ]"));
    }
}
