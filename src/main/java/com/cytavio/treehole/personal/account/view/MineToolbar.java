/*
 * Title bar view that inflates its own layout, finishes the hosting Activity when its back button
 * is pressed, and shows a title once one is set.
 */
package com.cytavio.treehole.personal.account.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.treehole.R;

public class MineToolbar extends RelativeLayout {
    private ImageButton mBack;
    private TextView mTitle;

    public MineToolbar(final Context activity) {
        this(activity, null);
    }

    /**
     * The context is cast to Activity when back is pressed, so it must be an Activity or the click
     * throws ClassCastException.
     */
    public MineToolbar(final Context activity, @Nullable AttributeSet attrs) {
        super(activity, attrs);
        LayoutInflater.from(activity).inflate(R.layout.mine_toolbar, this);
        mBack = findViewById(R.id.mine_toolbar_back);
        mTitle = findViewById(R.id.mine_toolbar_title);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)activity).finish();
            }
        });
    }

    //设置标题
    public void setTitle(String title) {
        // Visibility is forced on before the text is set, so the title appears even if it was
        // hidden before.
        mTitle.setVisibility(VISIBLE);
        mTitle.setText(title);
    }

}
