/*
 * Gives the main screen one place to read and save the default fragment setting, to read the
 * new-message and orders pin flags, and to choose which screen a notification should open. Each
 * call is passed directly to one of three storages supplied in the constructor.
 * getNotificationTransition picks the target, and the two id getters then give the chat user id or
 * the cafe and order ids that target needs.
 */
package ru.briredor.client.usecases.main;

import ru.briredor.client.entities.MDefaultFragmentSetting;
import ru.briredor.client.storage.cart.CartStorage;
import ru.briredor.client.storage.m_def.MDefaultFragmentStorage;
import ru.briredor.client.storage.push.PushStorage;

public class MainActivityUC {

    private MDefaultFragmentStorage mDefaultFragmentStorage;
    private PushStorage pushStorage;
    private CartStorage cartStorage;

    public MainActivityUC(MDefaultFragmentStorage mDefaultFragmentStorage, PushStorage pushStorage, CartStorage cartStorage) {
        this.mDefaultFragmentStorage = mDefaultFragmentStorage;
        this.pushStorage = pushStorage;
        this.cartStorage = cartStorage;
    }

    public MDefaultFragmentSetting getMDefaultFragment() {
        return mDefaultFragmentStorage.readMDefaultFragment();
    }

    public void storeMDefaultFragment(MDefaultFragmentSetting set) {
        mDefaultFragmentStorage.saveMDefaultFragment(set);
    }

    public boolean getConditionNewMessagePin() {
        return pushStorage.getConditionNewMessagePin();
    }

    public boolean getConditionOrdersGreenPin() { return cartStorage.getConditionOrdersGreenPin(); }

    /**
     * Chat is checked first, so when both transition flags are set the result is CHAT. With
     * neither flag set it returns DO_NOTE.
     */
    public NotificationTransition getNotificationTransition() {
        if (pushStorage.getNeedTransitionInChat()) {
            return NotificationTransition.CHAT;
        } else if (pushStorage.getNeedTransitionInCreateOrder()) {
            return NotificationTransition.CREATE_ORDER;
        }
        else return NotificationTransition.DO_NOTE;
    }

    public long getUserIdForTransitionInChat() {
        return pushStorage.getUserIdForTransitionInChat();
    }

    public PushStorage.CafeAndOrderIds getOrderIdForTransitionInCreateOrder() {
        return pushStorage.getOrderIdForTransitionInCreateOrder();
    }

    public enum NotificationTransition {
        CHAT,
        CREATE_ORDER,
        DO_NOTE
    }
}
