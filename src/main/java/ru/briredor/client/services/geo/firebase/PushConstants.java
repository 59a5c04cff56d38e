/*
 * String values matched against push data values and also used as local broadcast actions, plus
 * the data keys read from those pushes.
 */
package ru.briredor.client.services.geo.firebase;

public class PushConstants {
    public static final String CHAT_HELLO = "chat_hello";
    public static final String CHAT_MESSAGE = "chat_message";
    public static final String UPDATE_CHAT_ACTION = "update_chat_action";
    public static final String KEY_FROM_ID = "from_id";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_ORDER_BONUS = "bonus";
    public static final String KEY_CAFE_ID = "cafe_id";
    public static final String PLACE_NEW = "place_new";
    public static final String PLACE_ACCEPT = "place_accept";
    public static final String ORDER_COMPLETE = "order_complete";
}
