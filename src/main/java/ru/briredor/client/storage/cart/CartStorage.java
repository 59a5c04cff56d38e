/*
 * Keeps a shopping cart in a local SQLite database through Cupboard, grouped by cafe network and
 * cafe, and rebuilds loyalty-card, order-list and single-order views from it. The add methods
 * replace the network and cafe rows and then append one item row (a product or a promo action), so
 * item rows pile up while each network and cafe keeps a single current row. The get methods read
 * rows back, parse the JSON-encoded image and product fields, and total prices with Money. The
 * remove methods drop one matching item row; once a cafe has no items its cafe row is deleted, and
 * once a network has no cafes its network row is deleted. The private parse helpers convert
 * between domain objects and storage entities, and every method works through the one compartment
 * opened in the constructor.
 */
package ru.briredor.client.storage.cart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.entities.cafes.CafeNetwork;
import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.entities.cafes.products.PromoActionProduct;
import ru.briredor.client.entities.cafes.promo_action.CafePromoAction;
import ru.briredor.client.entities.cafes.promo_action.PromoActionForOrder;
import ru.briredor.client.entities.cart.LoyaltyCard;
import ru.briredor.client.entities.cart.Order;
import ru.briredor.client.entities.cart.OrderForList;
import ru.briredor.client.entities.cart.OrderItem;
import ru.briredor.client.entities.chat.CafeNetworks;
import ru.briredor.client.storage.R;
import ru.briredor.client.storage.cart.entities.CafeForStorage;
import ru.briredor.client.storage.cart.entities.ProductForStorage;
import ru.briredor.client.storage.cart.entities.PromoActionForStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.ixtalia.tools.json.JsonHelper;
import ru.ixtalia.tools.log.ALog;
import ru.ixtalia.tools.money.Money;

public class CartStorage {
    /**
     * Cupboard compartment over the cart database; every query, put and delete in this class goes
     * through it.
     */
    private DatabaseCompartment dbc;
    /**
     * Used only to read display strings from resources when views are built.
     */
    private Context context;
    /**
     * JSON keys for the product objects stored inside promo-action rows.
     * parseProductFromJSONObject writes them, and parseJSONProductFromProduct and
     * getOrdersByCafeNetworkId read them, so a renamed key would no longer match rows already
     * stored under the old one.
     */
    private final String KEY_PRODUCT_CAFE_ID = "cafe_id";
    private final String KEY_PRODUCT_ID = "product_id";
    private final String KEY_PRODUCT_IMAGES = "product_images";
    private final String KEY_PRODUCT_NAME = "product_name";
    private final String KEY_PRODUCT_DESCRIPTION = "product_description";

    /**
     * Opens the writable database once (this may create or upgrade it on disk) and wraps it for
     * Cupboard, so the object must be built before any other call.
     */
    public CartStorage(Context context){
        this.context = context;
        SQLiteOpenHelper sqLiteOH = new CartSQLiteOpenHelper(context);
        SQLiteDatabase db = sqLiteOH.getWritableDatabase();
        this.dbc = CupboardFactory.cupboard().withDatabase(db);
    }

    /**
     * Replaces the CafeNetwork, CafeNetworks and cafe rows for this network and cafe with fresh
     * copies, then appends the promo action as a new row. Earlier promo or product rows for the
     * cafe are not deleted, so they add up to the cart.
     */
    public void addPromoAction(CafeNetwork cafeNetwork, Cafe cafe, CafePromoAction cafePromoAction) throws StorageException {
        dbc.delete(CafeNetwork.class, "cafeNetworkId = " + cafeNetwork.getCafeNetworkId() , new String[0]);
        dbc.delete(CafeNetworks.class, "cafeNetworkId = " + cafeNetwork.getCafeNetworkId() , new String[0]);
        dbc.delete(CafeForStorage.class, "cafeId = " + cafe.getCafeId() , new String[0]);
        // The logo stored per network comes from the cafe passed in, so the most recently added
        // cafe decides it.
        CafeNetworks cafeNetworks = new CafeNetworks(cafeNetwork.getCafeNetworkId(),cafe.getLogo());
        dbc.put(cafeNetwork);
        dbc.put(cafeNetworks);
        dbc.put(parseCafeFromCafeStorage(cafe));
        // Stored without a prior delete, so adding the same action twice gives two rows, which
        // removePromoAction later takes away one at a time.
        dbc.put(parseCafePromoActionForPromoActionStorage(cafePromoAction));
    }

    /**
     * Delete-then-put keeps a single CafeNetworks row per network id.
     */
    public void addCafeNetworks(CafeNetworks cafeNetworks){
        dbc.delete(CafeNetworks.class, "cafeNetworkId = " + cafeNetworks.getCafeNetworkId(), new String[0]);
        dbc.put(cafeNetworks);
    }

    /**
     * Same replace-then-append order as addPromoAction, but the item appended is a product row.
     */
    public void addProduct(CafeNetwork cafeNetwork, Cafe cafe, Product product){
        dbc.delete(CafeNetwork.class, "cafeNetworkId = " + cafeNetwork.getCafeNetworkId() , new String[0]);
        dbc.delete(CafeNetworks.class, "cafeNetworkId = " + cafeNetwork.getCafeNetworkId() , new String[0]);
        dbc.delete(CafeForStorage.class, "cafeId = " + cafe.getCafeId() , new String[0]);
        CafeNetworks cafeNetworks = new CafeNetworks(cafeNetwork.getCafeNetworkId(),cafe.getLogo());
        dbc.put(cafeNetwork);
        dbc.put(cafeNetworks);
        dbc.put(parseCafeFromCafeStorage(cafe));
        dbc.put(parseProductFromProductStorage(product));
    }

    /**
     * Builds one card per stored CafeNetwork, ordered by network id, taking the name, logo and
     * images from that network's lowest-id cafe row.
     */
    public List<LoyaltyCard> getLoyaltyCards() throws StorageException{ // возвращает список Карт лояльности
        List<LoyaltyCard> loyaltyCards = new ArrayList<>();
        List<CafeNetwork> cafeNetworkList = dbc
                .query(CafeNetwork.class)
                .orderBy("cafeNetworkId")
                .list();
        for (int i=0; i<cafeNetworkList.size(); i++) {
            // get() returns the first row of the ordered query, which is the cafe with the
            // smallest cafeId in the network.
            CafeForStorage cafeForStorage = dbc
                    .query(CafeForStorage.class)
                    .withSelection("cafeNetworkId = " + cafeNetworkList.get(i).getCafeNetworkId())
                    .orderBy("cafeId")
                    .get();
            // A network row with no cafe row aborts the whole list rather than skipping that card.
            if ((cafeForStorage == null)){
                throw new StorageException("CafeForStorage not found");
            }

            // The card's own id stays 0, and the real network id is passed in the separate
            // cafeNetwork argument.
            long   cafeNetworkId         = 0;
            long   cafeNetwork           = cafeNetworkList.get(i).getCafeNetworkId();
            String cafeNetworkLogo       = cafeForStorage.getLogo();
            String logo                  = "";
            String cafeNetworkName       = cafeForStorage.getCafeNetworkName();
            // Name, status and balance are fixed placeholder texts from resources, not values read
            // from storage.
            String cardName              = context.getResources().getString(R.string.cafe_network);
            String cardStatus            = context.getResources().getString(R.string.not_activated);
            String macoins               = context.getResources().getString(R.string.macoins_zero);
            boolean pinisExist           = true;

            try {
                JSONArray logos = new JSONArray(cafeForStorage.getJSONArrayCafeImages());
                // Walking backwards leaves logo set to the first element: for ["a","b","c"], j
                // runs 2, 1, 0 and ends on "a". An empty array keeps "".
                for (int j = logos.length() - 1; j >= 0; j--) {
                    logo = logos.getString(j);
                }
                loyaltyCards.add(new LoyaltyCard(
                        cafeNetworkId, cafeNetwork, cafeNetworkLogo, logo, cafeNetworkName, cardName, cardStatus, macoins, pinisExist));
            } catch (JSONException e){
                // Malformed stored image JSON is rethrown as StorageException, so callers only
                // handle one exception type.
                throw new StorageException(e);
            }
        }
        return loyaltyCards;
    }

    /**
     * Produces one OrderForList per stored cafe in the given network (the id named loyaltyId is
     * matched against cafeNetworkId), with items and totals gathered from that cafe's product and
     * promo rows.
     */
    public List<OrderForList> getOrdersByCafeNetworkId(Long loyaltyId) throws StorageException { // возвращает список заказов по loyaltyId
        List<CafeForStorage> cafeForStorageList = dbc
                .query(CafeForStorage.class)
                .withSelection("cafeNetworkId = "+ loyaltyId)
                .orderBy("cafeId")
                .list();

        List<OrderForList> orderList = new ArrayList<>();

        for (int i=0; i<cafeForStorageList.size(); i++) {

            // No real order exists yet, so order and status ids are 0 and the status text is the
            // "waiting" placeholder.
            long   orderId               = 0;
            long   cafeId                = cafeForStorageList.get(i).getCafeId();
            long   statusId              = 0;
            String statusName            = context.getResources().getString(R.string.waiting);
            String logo                  = "";
            String cafeAddress           = cafeForStorageList.get(i).getAddress();

            try {
                List<ProductForStorage> productForStorageList = dbc
                        .query(ProductForStorage.class)
                        .withSelection("cafeId = "+ cafeForStorageList.get(i).getCafeId())
                        .list();

                List<PromoActionForStorage> promoActionForStorageList = dbc
                        .query(PromoActionForStorage.class)
                        .withSelection("cafeId = "+ cafeForStorageList.get(i).getCafeId())
                        .list();

                JSONArray logos;
                // The list logo comes from the first product's images, otherwise from the product
                // JSON of the first promo action. A cafe with neither kind of row is treated as
                // corrupt.
                if (!productForStorageList.isEmpty()) {
                    logos = new JSONArray(productForStorageList.get(0).getJSONArrayProductImages());
                } else if (!promoActionForStorageList.isEmpty()) {
                    JSONObject products = new JSONObject(promoActionForStorageList.get(0).getJSONObjectProduct());
                    logos = JsonHelper.getJsonArray(products, KEY_PRODUCT_IMAGES );
                } else{
                    // This StorageException is not a JSONException, so it passes the catch below
                    // and reaches the caller unchanged.
                    throw new StorageException("ProductForStorage or PromoActionForStorage not found");
                }

                // Same backwards walk as in getLoyaltyCards, so the first image is kept, or "" if
                // there are none.
                for (int j = logos.length()-1; j >=0; j-- ){
                    logo = logos.getString(j);
                }

                List<OrderItem> orderItems = new ArrayList<>();
                Money price = new Money(0L);
                Money priceMacoin = new Money(0L);
                Money bonusMacoin = new Money(0L);

                // Each product row adds one item and its three amounts. Two rows priced 100 and 50
                // give price 150 before promo actions are added.
                for (int j=0; j<productForStorageList.size(); j++){

                    orderItems.add(new OrderItem(0L, productForStorageList.get(j).getProductName()));
                    price=price.add(new Money(productForStorageList.get(j).getPrice()));
                    priceMacoin=priceMacoin.add(new Money(productForStorageList.get(j).getPriceMacoin()));
                    bonusMacoin=bonusMacoin.add(new Money(productForStorageList.get(j).getBonusMacoin()));
                }

                // Each promo action adds its main product's name and its own three amounts, then
                // one item per extra product. Extras contribute names only and no amounts.
                for (int j=0; j<promoActionForStorageList.size(); j++){
                    // добавим промоакцию
                    // product_images, product_name, product_description
                    JSONObject products = new JSONObject(promoActionForStorageList.get(j).getJSONObjectProduct());
                    orderItems.add(new OrderItem(0L, JsonHelper.getString(products, KEY_PRODUCT_NAME)));

                    price = price.add(new Money(promoActionForStorageList.get(j).getPrice()));
                    priceMacoin = priceMacoin.add(new Money(promoActionForStorageList.get(j).getPriceMacoin()));
                    bonusMacoin = bonusMacoin.add(new Money(promoActionForStorageList.get(j).getBonusMacoin()));
                    // array extra products добавим как товары
                    JSONArray extraProductArray = new JSONArray(promoActionForStorageList.get(j).getJSONArrayExtraProducts());
                    JSONObject extraProductJson;
                    for (int k = 0; k < extraProductArray.length(); k++) {
                        extraProductJson = extraProductArray.getJSONObject(k);
                        orderItems.add(new OrderItem(0L, JsonHelper.getString(extraProductJson, KEY_PRODUCT_NAME)));
                    }
                }

                // Item ids are 0 because no ids are stored for cart lines.
                orderList.add(new OrderForList(
                        orderId, cafeId, logo, cafeAddress, orderItems, statusId, statusName, price, priceMacoin, bonusMacoin));

            } catch (JSONException e){
                throw new StorageException(e);
            }
        }
        return orderList;
    }

    /**
     * Builds the full Order for one cafe: cafe details from its cafe row, promo actions ordered by
     * actionId, products ordered by productId, and totals over both.
     */
    public Order getOrderByCafeId(Long cafeId) throws StorageException { // возвращает Заказ по cafeId
        CafeForStorage cafeForStorage = dbc
                .query(CafeForStorage.class)
                .withSelection("cafeId = "+ cafeId)
                .orderBy("cafeId")
                .get();

        // Both item queries run before the null check below. When the cafe row is missing they are
        // wasted work but do no harm.
        List<PromoActionForStorage> promoActionForStorageList = dbc
                .query(PromoActionForStorage.class)
                .withSelection("cafeId = "+ cafeId)
                .orderBy("actionId")
                .list();

        List<ProductForStorage> productForStorageList = dbc
                .query(ProductForStorage.class)
                .withSelection("cafeId = "+ cafeId)
                .orderBy("productId")
                .list();

        if (cafeForStorage == null){
            throw new StorageException("CafeForStorage not found");
        }

        long   cafeNetworkId               = cafeForStorage.getCafeNetworkId();
        long   orderId                     = 0;
        String cafeNetworkLogo             = cafeForStorage.getLogo();
        String cafeNetworkName             = cafeForStorage.getCafeNetworkName();
        String selectedCafeName            = cafeForStorage.getAddress();
        // Throws StorageException if any stored product or extra-product JSON is malformed.
        List<PromoActionForOrder> cafePromoActionList   = parsePromoActionForStorageFromPromoActionForOrder(promoActionForStorageList);
        List<Product> productList = new ArrayList<>();
        for(int i=0; i< productForStorageList.size(); i++){
            productList.add(parseProductForStorageFromProduct(productForStorageList.get(i)));
        }

        // Only price and priceMacoin are totalled, and bonusMacoin is left out of the order.
        // Example: a promo at 200 plus products at 100 and 50 gives totalPrice 350.
        Money totalPrice = new Money(0L);
        Money totalPriceMacoin = new Money(0L);
        for (int i = 0; i<cafePromoActionList.size(); i++){
            totalPrice=totalPrice.add(cafePromoActionList.get(i).getPrice());
            totalPriceMacoin=totalPriceMacoin.add(cafePromoActionList.get(i).getPriceMacoin());
        }
        for (int i = 0; i<productList.size(); i++){
            totalPrice=totalPrice.add(productList.get(i).getPrice());
            totalPriceMacoin=totalPriceMacoin.add(productList.get(i).getPriceMacoin());
        }

        String logoProduct="";
        // Both checks are needed: with no products, or a first product with no images, logoProduct
        // stays "".
        if (!productList.isEmpty() && !productList.get(0).getProductImages().isEmpty()) {
            logoProduct = productList.get(0).getProductImages().get(0);
        }
        return new Order(
                cafeNetworkId, cafeId, orderId, cafeNetworkLogo, cafeNetworkName, selectedCafeName, cafePromoActionList, productList, totalPrice, totalPriceMacoin, logoProduct);
    }

    /**
     * Returns every stored CafeNetworks row ordered by network id and logs the count.
     */
    public List<CafeNetworks> getCafeNetworks() throws StorageException{ // возвращает список всех кафенетворков
        List<CafeNetworks> cafeNetworks = dbc
                .query(CafeNetworks.class)
                .orderBy("cafeNetworkId")
                .list();
        ALog.info("cafeNetworks.size = " + cafeNetworks.size());
        return cafeNetworks;
    }

    /**
     * Loads the whole CafeNetwork list just to test whether it is empty.
     */
    public boolean getConditionOrdersGreenPin(){ // если в базе есть хотя бы одна сеть кафе - то true
        return !dbc
                .query(CafeNetwork.class)
                .list().isEmpty();
    }

    /**
     * Net effect: the stored count of this action for the cafe drops by exactly one.
     */
    public Order removePromoAction(Long promoActionId, long cafeId) throws StorageException { // удаляет одну акцию из List<PromoActionForStorage> promoActionList
        // и возвращает обновлённый Заказ для cafeId
        // если List<PromoActionForStorage> promoActionList == пустой и
        //        List<ProductForStorage> productList == пустой
        // то удаляем кафе
        // если список не пустой, то удаляется только акция

        // сначала получим из базы данных все записи этой акции для кафе
        List<PromoActionForStorage> promoActionForStorageList = dbc
                .query(PromoActionForStorage.class)
                .withSelection("cafeId = "+ cafeId + " AND actionId = " + promoActionId)
                .list();

        // уберём одну запись из списка и удалим все записи этой акции из базы данных
        if (!promoActionForStorageList.isEmpty()) {
            // Drops one record from the in-memory list only. For example, 3 stored copies become
            // 2, all 3 rows are deleted, and then 2 are written back. With no match, the delete
            // and put steps do nothing.
            promoActionForStorageList.remove(0);
        }
        dbc.delete(PromoActionForStorage.class, "cafeId = " + cafeId + " AND actionId = " + promoActionId, new String[0]);

        // запишем в нее изменённый список
        for(int i=0; i<promoActionForStorageList.size(); i++) {
            dbc.put(promoActionForStorageList.get(i));
        }

        // Throws StorageException if the cafe row no longer exists. The returned Order is read
        // before removeCafe runs, so it still carries the cafe's details with empty item lists.
        Order order = getOrderByCafeId(cafeId);
        if ( order.getCafePromoActions().isEmpty() && order.getProducts().isEmpty() ){
            // Only a cafe with no promo actions and no products left is removed, which may in turn
            // remove its network.
            removeCafe(cafeId, order.getCafeNetworkId());
        }

        return order;
    }

    /**
     * Mirrors removePromoAction for product rows matched by cafeId and productId: one copy is
     * removed, the rest are written back, and an empty cafe is dropped.
     */
    public Order removeProduct(long productId, long cafeId) throws StorageException { // удаляет один товар
        // и возвращает обновлённый Заказ для cafeId
        // если List<PromoActionForStorage> promoActionList == пустой и
        //        List<ProductForStorage> productList == пустой
        // то удаляем кафе
        // если список не пустой, то удаляется только товар

        // сначала получим из базы данных все записи этого товара для кафе
        List<ProductForStorage> productForStorageList = dbc
                .query(ProductForStorage.class)
                .withSelection("cafeId = "+ cafeId + " AND productId = " + productId)
                .list();

        // уберём одну запись из списка и удалим все записи этого товара из базы данных
        if (!productForStorageList.isEmpty()) {
            // Same one-less rewrite as for promo actions: n matching rows become n-1 after the
            // delete and the put loop.
            productForStorageList.remove(0);
        }
        dbc.delete(ProductForStorage.class, "cafeId = " + cafeId + " AND productId = " + productId, new String[0]);

        // запишем в нее изменённый список
        for(int i=0; i<productForStorageList.size(); i++) {
            dbc.put(productForStorageList.get(i));
        }

        Order order = getOrderByCafeId(cafeId);
        if ( order.getCafePromoActions().isEmpty() && order.getProducts().isEmpty() ){
            removeCafe(cafeId, order.getCafeNetworkId());
        }

        return order;
    }

    /**
     * Deletes the cafe row, then removes the network's CafeNetwork row only when no other cafe of
     * that network is still stored.
     */
    private void removeCafe(long cafeId, long cafeNetworkId) {
        dbc.delete(CafeForStorage.class, "cafeId = " + cafeId + " AND cafeNetworkId = " + cafeNetworkId, new String[0]);
        // проверим, остались ли в сети другие кафе
        List<CafeForStorage> cafeForStorageList = dbc
                .query(CafeForStorage.class)
                .withSelection("cafeNetworkId = "+ cafeNetworkId)
                .list();
        // The check runs after the delete, so an empty result means this was the network's last
        // cafe.
        if(cafeForStorageList.isEmpty()){
            removeLoyaltyCard(cafeNetworkId);
        }
    }

    /**
     * Removes only CafeNetwork rows, which makes getConditionOrdersGreenPin and getLoyaltyCards
     * stop reporting this network.
     */
    private void removeLoyaltyCard(long cafeNetworkId) { // удаляем сеть кафе, в которой не осталось кафе
        dbc.delete(CafeNetwork.class, "cafeNetworkId = " + cafeNetworkId, new String[0]);
    }

    /**
     * Turns a domain Product into its storage row, storing the image list as a JSON array string
     * and the Money amounts as their BigDecimal values.
     */
    private ProductForStorage parseProductFromProductStorage(Product product){

        long                    cafeId             = product.getCafeId();
        long                    productId          = product.getProductId();
        // The JSONArray collection constructor makes the list serialisable, so the column holds
        // text like ["x","y"], which parseProductForStorageFromProduct parses back.
        JSONArray               productImages      = new JSONArray(product.getProductImages());
        String                  jSONObjectProductImages   = productImages.toString();
        String                  productName        = product.getProductName();
        String                  productDescription = product.getProductDescription();
        BigDecimal              price              = product.getPrice().getValue();
        BigDecimal              priceMacoin        = product.getPriceMacoin().getValue();
        BigDecimal              bonusMacoin        = product.getBonusMacoin().getValue();

        return new ProductForStorage(cafeId, productId, jSONObjectProductImages, productName, productDescription, price, priceMacoin, bonusMacoin);
    }

    /**
     * Encodes a promo-action product as a JSON object under the five KEY_ constants. Amounts are
     * not part of it, because the promo row holds its own.
     */
    private JSONObject parseProductFromJSONObject(PromoActionProduct product) throws StorageException{
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put( KEY_PRODUCT_CAFE_ID, product.getCafeId());
            jsonObject.put( KEY_PRODUCT_ID, product.getProductId());
            // Stored as a nested JSON array, which getOrdersByCafeNetworkId and
            // parseJSONProductFromProduct read back with JsonHelper.getJsonArray.
            jsonObject.put( KEY_PRODUCT_IMAGES, new JSONArray(product.getProductImages()));
            jsonObject.put( KEY_PRODUCT_NAME, product.getProductName());
            jsonObject.put( KEY_PRODUCT_DESCRIPTION, product.getProductDescription());
            return jsonObject;
        } catch (JSONException e){
            // put only throws JSONException for bad keys or non-finite numbers; it is rethrown as
            // StorageException to match the class's other failures.
            throw new StorageException(e);
        }
    }

    /**
     * Reverses parseProductFromJSONObject, rebuilding the image list element by element in stored
     * order.
     */
    private PromoActionProduct parseJSONProductFromProduct (JSONObject jsonObjectProduct) throws StorageException {
        try {
            long                cafeId = JsonHelper.getLong(jsonObjectProduct, KEY_PRODUCT_CAFE_ID );
            long                productId = JsonHelper.getLong(jsonObjectProduct, KEY_PRODUCT_ID );
            JSONArray           productImagesArray = JsonHelper.getJsonArray(jsonObjectProduct, KEY_PRODUCT_IMAGES );
            List<String>        productImages = new ArrayList<>();
            for(int i = 0; i<productImagesArray.length(); i++){
                productImages.add(productImagesArray.getString(i));
            }

            // Name and description go through the OrEmptyString lookups, while the ids and images
            // use the plain helpers.
            String productName = JsonHelper.getStringOrEmptyString(jsonObjectProduct, KEY_PRODUCT_NAME );
            String productDescription = JsonHelper.getStringOrEmptyString(jsonObjectProduct, KEY_PRODUCT_DESCRIPTION );

            return new PromoActionProduct(cafeId, productId, productImages, productName, productDescription);

        } catch (JSONException e){
            throw new StorageException( e );
        }
    }

    /**
     * Reverses parseProductFromProductStorage: parses the image JSON back into a list and wraps
     * each BigDecimal amount in Money.
     */
    private Product parseProductForStorageFromProduct (ProductForStorage productForStorage) throws StorageException{
        try{
            long cafeId = productForStorage.getCafeId();
            long productId = productForStorage.getProductId();
            JSONArray productImagesArray = new JSONArray(productForStorage.getJSONArrayProductImages());
            List<String> productImages = new ArrayList<>();
            for(int i = 0; i<productImagesArray.length(); i++){
                productImages.add(productImagesArray.getString(i));
            }
            String productName = productForStorage.getProductName();
            String productDescription = productForStorage.getProductDescription();
            Money price = new Money(productForStorage.getPrice());
            Money priceMacoin = new Money(productForStorage.getPriceMacoin());
            Money bonusMacoin = new Money(productForStorage.getBonusMacoin());

            return new Product(cafeId, productId, productImages, productName, productDescription, price, priceMacoin, bonusMacoin);

        } catch (JSONException e){
            throw new StorageException(e);
        }
    }

    /**
     * Turns a CafePromoAction into one storage row. The main product becomes a JSON object string
     * and the extra products a JSON array of such objects.
     */
    private PromoActionForStorage parseCafePromoActionForPromoActionStorage(CafePromoAction cafePromoAction) throws StorageException{

        long        cafeId          = cafePromoAction.getCafeId();
        long        actionId        = cafePromoAction.getActionId();
        String      actionLogo      = cafePromoAction.getActionLogo();
        String      actionName      = cafePromoAction.getActionName();
        String      actionDescription = cafePromoAction.getActionDescription();
        BigDecimal  price           = cafePromoAction.getPrice().getValue();
        BigDecimal  priceMacoin     = cafePromoAction.getPriceMacoin().getValue();
        BigDecimal  bonusMacoin     = cafePromoAction.getBonusMacoin().getValue();
        JSONObject  product         = parseProductFromJSONObject(cafePromoAction.getProduct());
        String      jSONObjectProduct           = product.toString();
        // An action with no extra products stores "[]", which parses back to an empty extras list
        // and adds no order items.
        JSONArray   extraProducts   = new JSONArray();
        for (int i=0; i<cafePromoAction.getExtraProducts().size(); i++){
            extraProducts.put(parseProductFromJSONObject(cafePromoAction.getExtraProducts().get(i)));
        }
        String jSONObjectExtraProducts = extraProducts.toString();

        return new PromoActionForStorage(cafeId, actionId, actionLogo, actionName, actionDescription, price, priceMacoin, bonusMacoin, jSONObjectProduct, jSONObjectExtraProducts);
    }

    /**
     * Rebuilds PromoActionForOrder objects in list order, decoding the stored main product and
     * each extra product through parseJSONProductFromProduct.
     */
    private List<PromoActionForOrder> parsePromoActionForStorageFromPromoActionForOrder(List<PromoActionForStorage> promoActionForStorageList) throws StorageException{
        List<PromoActionForOrder> promoActionForOrders = new ArrayList<>();
        for(int i=0; i<promoActionForStorageList.size(); i++) {
            try{
                long cafeId = promoActionForStorageList.get(i).getCafeId();
                long actionId = promoActionForStorageList.get(i).getActionId();
                String actionLogo = promoActionForStorageList.get(i).getActionLogo();
                String actionName = promoActionForStorageList.get(i).getActionName();
                String actionDescription = promoActionForStorageList.get(i).getActionDescription();
                // The stored product column must hold a JSON object. Malformed text raises
                // JSONException, which is rethrown as StorageException and stops the whole
                // conversion.
                PromoActionProduct product = parseJSONProductFromProduct(new JSONObject(promoActionForStorageList.get(i).getJSONObjectProduct()));
                Money price = new Money(promoActionForStorageList.get(i).getPrice());
                Money priceMacoin = new Money(promoActionForStorageList.get(i).getPriceMacoin());
                Money bonusMacoin = new Money(promoActionForStorageList.get(i).getBonusMacoin());
                JSONArray extraProductsArray = new JSONArray(promoActionForStorageList.get(i).getJSONArrayExtraProducts());
                List<PromoActionProduct> extraProducts = new ArrayList<>();
                for (int j = 0; j < extraProductsArray.length(); j++) {
                    extraProducts.add(parseJSONProductFromProduct(extraProductsArray.getJSONObject(j)));
                }
                promoActionForOrders.add(new PromoActionForOrder(cafeId, actionId, actionLogo, actionName, actionDescription, price, priceMacoin, bonusMacoin, product, extraProducts));
            } catch (JSONException e){
                throw new StorageException(e);
            }
        }
        return promoActionForOrders;
    }

    /**
     * Turns a Cafe into its storage row, with its image list stored as a JSON array string.
     */
    private CafeForStorage parseCafeFromCafeStorage (Cafe cafe) {
        long cafeNetworkId = cafe.getCafeNetworkId();
        long cafeId = cafe.getCafeId();
        JSONArray cafeImages = new JSONArray(cafe.getCafeImages());
        String jSONObjectCafeImages  = cafeImages.toString();
        String logo = cafe.getLogo();
        // The network name goes in the slot later read by getCafeNetworkName, which
        // getLoyaltyCards and getOrderByCafeId show as the network name.
        String cafeName = cafe.getCafeNetworkName();
        String address = cafe.getAddress();

        return new CafeForStorage(cafeNetworkId, cafeId, jSONObjectCafeImages, logo, cafeName, address);
    }
}
