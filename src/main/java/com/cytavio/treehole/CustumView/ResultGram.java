package com.cytavio.treehole.CustumView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.cytavio.treehole.utils.CommUtils;

/**
 * Single rounded bar that grows step by step up to the height set by setNum.
 */
public class ResultGram extends View implements Runnable {

    private Context context;
    private Paint dataPaint;
    private int left;
    private int right;
    private int bottom;
    private float animHeight;
    private int currentHeight;
    private Handler handler = new Handler();

    public ResultGram(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ResultGram(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        dataPaint = new Paint();
        dataPaint.setColor(Color.CYAN);
        dataPaint.setAntiAlias(true);

    }

    public void setNum(int num) {
        currentHeight = CommUtils.dp2px(context, num);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dataPaint.setColor(Color.parseColor("#3ac2d9"));
        // Every draw schedules run(), which adds 1 px and redraws while the bar is below its target,
        // so a 120 px target takes about 120 draws.
        handler.postDelayed(this, 1);
        RectF dataRectF = new RectF();
        dataPaint.setColor(Color.parseColor("#3ac2d9"));
        dataRectF.left = left;
        dataRectF.right = right;
        dataRectF.bottom = bottom;
        dataRectF.top = bottom - animHeight;
        canvas.drawRoundRect(dataRectF, 10, 10, dataPaint);

    }

    /**
     * These values only take effect on the next draw, because nothing is invalidated here.
     */
    public void setPositin(int l, int r, int b) {
        this.left = l;
        this.right = r;
        this.bottom = b;
    }

    @Override
    public void run() {
        // Once the target is reached, nothing is added, no redraw is requested and the loop stops.
        // animHeight is never reset, so a later smaller setNum leaves the bar at its current height.
        if (animHeight >= currentHeight) {

        } else {
            animHeight += 1;
            invalidate();
        }
    }
}
