// Stands in for SwipeToLoadLayout's OnLoadMoreListener (com.aspsine.swipetoloadlayout).
package com.aspsine.swipetoloadlayout;

/**
 * Told when the layout starts loading more, by a push past the footer or by setLoadingMore(true).
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
