// Stands in for SwipeToLoadLayout's OnRefreshListener (com.aspsine.swipetoloadlayout).
package com.aspsine.swipetoloadlayout;

/**
 * Told when the layout starts refreshing, by a pull past the header or by setRefreshing(true).
 */
public interface OnRefreshListener {
    void onRefresh();
}
