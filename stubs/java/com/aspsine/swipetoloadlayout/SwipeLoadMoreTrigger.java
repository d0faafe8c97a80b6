// Stands in for SwipeToLoadLayout's SwipeLoadMoreTrigger (com.aspsine.swipetoloadlayout).
package com.aspsine.swipetoloadlayout;

/**
 * Implemented by a load-more footer: called when loading more starts.
 */
public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
