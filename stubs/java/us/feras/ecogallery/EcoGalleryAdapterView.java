// Stands in for EcoGallery's EcoGalleryAdapterView (us.feras.ecogallery): the selection and its listener.
package us.feras.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children are the items of an adapter, child i showing position i, with one
 * selected item and a listener told whenever the selection changes.
 */
public abstract class EcoGalleryAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemSelectedListener {
        void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }

    /** Selected position, -1 for none. */
    int mSelectedPosition = -1;
    private OnItemSelectedListener mOnItemSelectedListener;

    public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract T adapter();

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Makes position (-1 for none) the selected one and tells the listener if it changed.
     */
    void selectPosition(int position) {
        if (position == mSelectedPosition) {
            return;
        }
        mSelectedPosition = position;
        if (mOnItemSelectedListener == null) {
            return;
        }
        if (position < 0) {
            mOnItemSelectedListener.onNothingSelected(this);
        } else {
            mOnItemSelectedListener.onItemSelected(this, getChildAt(position), position,
                    adapter().getItemId(position));
        }
    }
}
