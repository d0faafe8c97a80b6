// Stands in for SwipeToLoadLayout's SwipeTrigger (com.aspsine.swipetoloadlayout).
package com.aspsine.swipetoloadlayout;

/**
 * The steps a header or footer goes through. SwipeToLoadLayout calls them in this order:
 * onPrepare, onMove (any number of times), onRelease (finger lifted), then onComplete when the
 * refresh or load ends, and onReset once the view is out of sight again. A pull that is let go
 * too early skips the refresh and goes from onRelease straight to onReset. A start from code
 * (setRefreshing or setLoadingMore(true)) has no onRelease.
 */
public interface SwipeTrigger {
    void onPrepare();

    /**
     * @param y         the target's offset: positive while the header shows, negative for the footer
     * @param isComplete always false: this stand-in does not call onMove once the refresh or load has ended
     * @param automatic  true when the move comes from code, not from a finger
     */
    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
