/*
 * Walks from the nearest cafe in the list to its profile, promo page, menu and product page. The
 * tests check both the texts shown and the cart that the order use case returns for id 1.
 * openNearestCafe signs in first, so each test starts from a new user. tapNearestCafe is static
 * and package-visible so OrderJobsTest can reuse it with its own host. Cart totals are sums of the
 * shown prices: the promo at 150, the latte at 150, the croissant at 90.
 */
package ru.briredor.client.activities.cafe;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.R;
import ru.briredor.client.Touch;
import ru.briredor.client.activities.main.a.orders.order.OrderActivity;
import ru.briredor.client.activities.main.m.map.cafe_profile.CafeProfileActivity;
import ru.briredor.client.activities.main.m.map.cafe_profile.menu.MenuActivity;
import ru.briredor.client.activities.main.m.map.cafe_profile.menu.product.ProductActivity;
import ru.briredor.client.activities.main.m.map.cafe_profile.promo_action.PromoActionActivity;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cart.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A cafe profile, its promo actions and menu, and what they put into the cart. */
@RunWith(HostRunner.class)
public class CafeProfileTest {

    private final Host host = new Host();

    /** Coffee Point on Nikolskaya, the nearest cafe, from the cafe list. */
    private void openNearestCafe() {
        host.signIn("Вера");
        host.click(R.id.button_list);
        tapNearestCafe(host);
    }

    /** Taps Coffee Point on Nikolskaya, the nearest cafe, on the cafe list shown, and waits for its profile. */
    static void tapNearestCafe(Host host) {
        // Row 0 is Nikolskaya because the list orders cafes by distance, as CafeListTest checks.
        Touch.tapRow(host, R.id.cafe_list_view_layout, 0, R.id.linear_layout);
        host.await(CafeProfileActivity.class);
    }

    @Test
    public void profileShowsTheCafeItsMenuAndItsPromo() {
        openNearestCafe();
        host.assertShown("[Coffee Point] [352.0 м] [ул. Никольская, 10] [8:00-23:00] [Меню] [Латте и круассан]");
        host.assertShown("[по] [31.12.2099] [Латте и круассан по цене латте]");
    }

    @Test
    public void profileWithoutNetworkShowsTheErrorOnly() {
        host.signIn("Вера");
        host.click(R.id.button_list);
        // The network is cut only after the list has loaded, so only the profile's own request
        // fails.
        host.online(false);
        tapNearestCafe(host);
        // On failure the main layout is hidden and only the error text is visible.
        assertFalse(host.top().findViewById(R.id.main_layout).isShown());
        assertTrue(host.top().findViewById(R.id.text_view_error).isShown());
    }

    @Test
    public void promoPageShowsTheActionAndPutsItIntoTheCart() {
        openNearestCafe();
        host.click(R.id.action_logo);
        host.await(PromoActionActivity.class);
        host.assertShown("[Латте и круассан] [с]");
        host.assertShown("[31.12.2099] [150 ₽] [120] [+ 15] [Латте и круассан по цене латте] [Латте] [Эспрессо с молоком, 300 мл] [Круассан] [Свежий, с маслом]");

        // Adding brings up an alert; its go-to link opens the order screen.
        host.click(R.id.image_view_add);
        host.assertShown("[Добавлено в заказ, спасибо!] [Перейти к заказу]");
        host.click(R.id.text_view_go_to);
        host.await(OrderActivity.class);
        host.assertShown("[Акции] [Латте и круассан] [Латте и круассан по цене латте] [150 ₽] [Латте] [Круассан]");
    }

    @Test
    public void promoAddedOnTheProfileGoesIntoTheCart() throws Exception {
        openNearestCafe();
        host.click(R.id.image_view_add);
        // resume_search closes the alert, as asserted next, so the second add on the same profile
        // puts in another unit.
        host.click(R.id.text_view_resume_search);
        assertFalse(host.top().findViewById(R.id.alert_view).isShown());
        host.click(R.id.image_view_add);
        host.click(R.id.text_view_go_to);
        host.await(OrderActivity.class);
        Order cart = MApp.cnt().getOrderUC().downloadOrder(1L);
        assertEquals(2, cart.getCafePromoActions().size());
        // Two units of the 150 ₽ promo: 2 × 150 = 300.
        assertEquals("300", cart.getTotalPrice().getValue().toPlainString());
    }

    @Test
    public void menuAndProductPageShowTheProducts() {
        openNearestCafe();
        host.click(R.id.layout_menu);
        host.await(MenuActivity.class);
        host.assertShown("[Латте] [Эспрессо с молоком, 300 мл] [150 ₽] [120] [+ 8] [Капучино]");

        // Row 1 of the menu is the cappuccino, matching the order of the menu text above; the tap
        // goes to the row's latout_click_listener view.
        Touch.tapRow(host, R.id.menu_list_view, 1, R.id.latout_click_listener);
        host.await(ProductActivity.class);
        host.assertShown("[Капучино] [140 ₽] [110] [+ 7] [Эспрессо с молочной пеной, 250 мл]");
    }

    @Test
    public void productsAddedOnTheMenuAndTheProductPageGoIntoTheCart() throws Exception {
        openNearestCafe();
        host.click(R.id.layout_menu);
        host.await(MenuActivity.class);
        // The add button inside row 0 (latte, 150 ₽) adds it without opening the product page.
        Touch.tapRow(host, R.id.menu_list_view, 0, R.id.image_view_add);
        host.assertShown("[Добавлено в заказ, спасибо!]");
        host.click(R.id.text_view_resume_search);

        // Row 2 opens the product page. With the latte at 150, a total of 240 leaves 90 for this
        // product, the croissant's price.
        Touch.tapRow(host, R.id.menu_list_view, 2, R.id.latout_click_listener);
        host.await(ProductActivity.class);
        host.click(R.id.image_view_add);
        host.click(R.id.text_view_go_to);
        host.await(OrderActivity.class);
        host.assertShown("[Товары] [Латте] [Эспрессо с молоком, 300 мл] [150 ₽]");
        Order cart = MApp.cnt().getOrderUC().downloadOrder(1L);
        assertEquals(2, cart.getProducts().size());
        assertEquals("240", cart.getTotalPrice().getValue().toPlainString());
    }

    @Test
    public void addingFromTheOrderScreenGoesBackToTheOrder() throws Exception {
        openNearestCafe();
        host.click(R.id.image_view_add);
        host.click(R.id.text_view_go_to);
        host.await(OrderActivity.class);

        // From the order screen, add_promo_action goes back to the cafe profile, and its add then
        // returns straight to the order screen.
        host.click(R.id.add_promo_action);
        host.await(CafeProfileActivity.class);
        host.click(R.id.image_view_add);
        host.await(OrderActivity.class);

        // Scrolls to the end so the add_product button at the bottom of the list is there to
        // click.
        Touch.scrollToEnd(host, R.id.recycler_view);
        host.click(R.id.add_product);
        host.await(MenuActivity.class);
        Touch.tapRow(host, R.id.menu_list_view, 2, R.id.image_view_add);
        host.await(OrderActivity.class);

        Order cart = MApp.cnt().getOrderUC().downloadOrder(1L);
        assertEquals(2, cart.getCafePromoActions().size());
        assertEquals(1, cart.getProducts().size());
        Touch.scrollToEnd(host, R.id.recycler_view);
        // 390 = two promo units at 150 plus the croissant at 90.
        host.assertShown("[Товары] [Круассан] [Свежий, с маслом] [90 ₽] [+ Добавить товар] [390 ₽] [Оформить заказ]");
    }
}
