package com.cytavio.treehole.chat.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener telling, each time a scroll settles, whether the list stands at its first item
 * (top), its last item (bottom) or elsewhere. Positions are adapter positions, so in a reversed
 * layout "bottom" is the oldest item, shown at the top of the screen.
 */
public class RecycleViewScrollHelper extends RecyclerView.OnScrollListener {

    public interface OnScrollPositionChangedListener {
        void onScrollToTop();

        void onScrollToBottom();

        void onScrollToUnknown(boolean isTopViewVisible, boolean isBottomViewVisible);

        void scroll(int currentItemPos, RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    private final OnScrollPositionChangedListener mListener;
    private boolean mScrolled;

    public RecycleViewScrollHelper(OnScrollPositionChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx != 0 || dy != 0) {
            mScrolled = true;
        }
        int pos = recyclerView.getLayoutManager() instanceof LinearLayoutManager
                ? ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() : RecyclerView.NO_POSITION;
        mListener.scroll(pos, recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        mListener.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !mScrolled
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager) || recyclerView.getAdapter() == null) {
            return;
        }
        mScrolled = false;
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        boolean top = lm.findFirstVisibleItemPosition() == 0;
        boolean bottom = lm.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;
        if (top && !bottom) {
            mListener.onScrollToTop();
        } else if (bottom && !top) {
            mListener.onScrollToBottom();
        } else {
            mListener.onScrollToUnknown(top, bottom);
        }
    }
}
