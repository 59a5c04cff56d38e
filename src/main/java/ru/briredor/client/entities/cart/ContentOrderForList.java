/*
 * Pairs a list of OrderForList entries with an isNeedUpdate flag. Both are fixed in the
 * constructor and only read back through the getters.
 */
package ru.briredor.client.entities.cart;

import java.util.List;

public class ContentOrderForList {
    private boolean isNeedUpdate;
    private List<OrderForList> orderForLists;

    public ContentOrderForList(boolean isNeedUpdate, List<OrderForList> orderForLists) {
        this.isNeedUpdate = isNeedUpdate;
        this.orderForLists = orderForLists;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public List<OrderForList> getOrderForLists() {
        return orderForLists;
    }
}
