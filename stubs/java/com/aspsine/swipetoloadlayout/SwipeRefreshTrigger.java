// Stands in for SwipeToLoadLayout's SwipeRefreshTrigger (com.aspsine.swipetoloadlayout).
package com.aspsine.swipetoloadlayout;

/**
 * Implemented by a refresh header: called when refreshing starts.
 */
public interface SwipeRefreshTrigger {
    void onRefresh();
}
