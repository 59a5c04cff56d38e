/*
 * Holds push-notification state in the "push" preferences file: a new-message flag with the list
 * of sender ids behind it, two pending navigation requests (one into a chat, one into an order
 * screen) and an order-completion text. A notification handler records a request with its ids, the
 * UI checks the matching getNeed... flag, then calls the matching get...ForTransition method,
 * which lowers the flag before reading the ids so each request is acted on once. The new-message
 * flag is kept in step with the id list by the add and clear methods for the message pin.
 */
package ru.briredor.client.storage.push;

import android.content.Context;

import java.util.List;

import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class PushStorage {

    private SharedPreferencesStorage sharedPreferences;
    private Context context;

    private final String FILE_NAME_PUSH = "push";
    private final String KEY_NEW_MESSAGE_PIN = "new_message_pin";
    private final String KEY_NEW_MESSAGE_PIN_USER_IDS = "new_message_pin_user_ids";
    private final String KEY_IS_NEED_TRANSITION_IN_CHAT = "is_need_transition_in_chat";
    private final String KEY_CHAT_USER_ID = "chat_user_id";
    private final String KEY_IS_NEED_TRANSITION_IN_CREATE_ORDER = "is_need_transition_in_create_order";
    private final String KEY_ORDER_ID = "order_id";
    private final String KEY_CAFE_ID = "cafe_id";
    private final String KEY_ORDER_COMPLETE_TEXT = "order_complete_text";

    public PushStorage(Context context){
        this.context = context;
        sharedPreferences = new SharedPreferencesStorage(context, FILE_NAME_PUSH);
    }

    /**
     * Appends without checking for duplicates, so two messages from the same user store that id
     * twice.
     */
    public void addNewUserIdFromNewMessagePin(long userId){
        //установить что есть новое сообщение
        sharedPreferences.saveSharedPrefBoolean(KEY_NEW_MESSAGE_PIN, true);
        //добавить userId
        List<Long> userNewMessages = sharedPreferences.getSharedPrefLongList(KEY_NEW_MESSAGE_PIN_USER_IDS);
        userNewMessages.add(userId);
        sharedPreferences.saveSharedPrefLongList(KEY_NEW_MESSAGE_PIN_USER_IDS, userNewMessages);
    }

    /**
     * Only the first matching id is removed, so a list [5, 5] becomes [5] after clearing 5 and the
     * flag stays true until 5 is cleared again.
     */
    public void clearUserIdFromNewMessagePin(long userId){
        //удаяем userId существующего и если список становится пустым (=> нет новых сообщений) устанавливаем флаг
        List<Long> userNewMessages = sharedPreferences.getSharedPrefLongList(KEY_NEW_MESSAGE_PIN_USER_IDS);
        for (int i = 0; i < userNewMessages.size(); i++) {
            // Compares by value, because the Long element is unboxed to long.
            if(userId == userNewMessages.get(i)){
                // remove(int) removes by position here, not by value; the break ends the loop
                // before the shifted indices are visited.
                userNewMessages.remove(i);
                break;
            }
        }
        sharedPreferences.saveSharedPrefLongList(KEY_NEW_MESSAGE_PIN_USER_IDS, userNewMessages);

        // The flag is lowered only here, once the last id is gone; clearing an id that is not in
        // the list saves the list unchanged.
        if(userNewMessages.isEmpty()){
            sharedPreferences.saveSharedPrefBoolean(KEY_NEW_MESSAGE_PIN, false);
        }
    }

    public boolean getConditionNewMessagePin(){
        return sharedPreferences.getSharedPrefBoolean(KEY_NEW_MESSAGE_PIN);
    }

    public void setUserIdFromChatTransition(long fromId){
        sharedPreferences.saveSharedPrefBoolean(KEY_IS_NEED_TRANSITION_IN_CHAT, true);
        sharedPreferences.saveSharedPrefLong(KEY_CHAT_USER_ID, fromId);
    }

    public boolean getNeedTransitionInChat(){
        return sharedPreferences.getSharedPrefBoolean(KEY_IS_NEED_TRANSITION_IN_CHAT);
    }

    /**
     * Lowers the request flag first; the id itself stays stored, so a second call returns the same
     * id while getNeedTransitionInChat now reports false.
     */
    public long getUserIdForTransitionInChat(){
        sharedPreferences.saveSharedPrefBoolean(KEY_IS_NEED_TRANSITION_IN_CHAT, false);
        return sharedPreferences.getSharedPrefLong(KEY_CHAT_USER_ID);
    }

    public void setOrderCompleteText(String text) {
        sharedPreferences.saveSharedPrefString(KEY_ORDER_COMPLETE_TEXT, text);
    }

    public String getOrderCompleteText() {
        String text = sharedPreferences.getSharedPrefString(KEY_ORDER_COMPLETE_TEXT);
        return text;
    }

    public void setOrderIdFromCreateOrderTransition(long orderId, long cafeId){
        sharedPreferences.saveSharedPrefBoolean(KEY_IS_NEED_TRANSITION_IN_CREATE_ORDER, true);
        sharedPreferences.saveSharedPrefLong(KEY_ORDER_ID, orderId);
        sharedPreferences.saveSharedPrefLong(KEY_CAFE_ID, cafeId);
    }

    public boolean getNeedTransitionInCreateOrder(){
        return sharedPreferences.getSharedPrefBoolean(KEY_IS_NEED_TRANSITION_IN_CREATE_ORDER);
    }

    /**
     * Same consuming read as for chat: the flag is lowered, both ids stay stored, and they are
     * passed cafe id first to match the constructor's order.
     */
    public CafeAndOrderIds getOrderIdForTransitionInCreateOrder() {
        sharedPreferences.saveSharedPrefBoolean(KEY_IS_NEED_TRANSITION_IN_CREATE_ORDER, false);
        long orderId = sharedPreferences.getSharedPrefLong(KEY_ORDER_ID);
        long cafeId = sharedPreferences.getSharedPrefLong(KEY_CAFE_ID);

        return new CafeAndOrderIds(cafeId, orderId);
    }

    /**
     * Wipes every key in the "push" file, including the new-message ids and any pending request.
     */
    public void clearStorage(){
        sharedPreferences.clearAll();
    }


    /**
     * Inner, non-static class, so each instance keeps a reference to the PushStorage that created
     * it.
     */
    public class CafeAndOrderIds{
        long cafeId, orderId;

        public CafeAndOrderIds(long cafeId, long orderId){
            this.cafeId = cafeId;
            this.orderId = orderId;
        }

        public long getCafeId() {
            return cafeId;
        }

        public long getOrderId() {
            return orderId;
        }
    }
}
