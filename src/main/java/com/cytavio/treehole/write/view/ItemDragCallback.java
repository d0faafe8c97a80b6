/*
 * getMovementFlags gives drag in all four directions to items the adapter reports as movable and
 * no flags to the rest. Because swipe flags are always zero, onSwiped never fires from a swipe.
 * onMove asks the adapter again about the target position before moving, so a drag onto the add
 * card is refused.
 */
package com.cytavio.treehole.write.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.cytavio.treehole.write.adapter.PublishConentAdapter;

/**
 * Drag to reorder the picked images; the add card neither moves nor takes a dragged image's
 * place. Drags are started by hand (long press), never by swipe.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    private PublishConentAdapter mAdapter;

    public ItemDragCallback(PublishConentAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!mAdapter.isItemCanMove(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Negative positions mean a holder with no current adapter position; no move is made for
        // it.
        if (from < 0 || to < 0 || !mAdapter.isItemCanMove(to)) {
            return false;
        }
        mAdapter.moveItem(from, to);
        // True tells ItemTouchHelper the move happened, so the drag keeps going from the new slot.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
