/*
 * Adapter hooks for moving an item between positions and for signalling a completed change.
 */
package ru.briredor.client.activities._shared.edit_photos;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);
    void onItemChange();
}
