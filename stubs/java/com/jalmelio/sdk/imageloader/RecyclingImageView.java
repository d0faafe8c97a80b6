// Stand-in for the maker's image loader SDK: an ImageView that loads a URL or local file through Picasso
// (ROUND crops to a circle; ROUND_CORNER is drawn by the subclass).
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, CacheConfig.LoadType.NET);
    }

    public void setImageUrl(String url, CacheConfig.LoadType loadType) {
        setImageUrl(url, loadType, null);
    }

    public void setImageUrl(String url, CacheConfig.LoadType loadType, CacheConfig.ShowType showType) {
        if (TextUtils.isEmpty(url)) {
            Picasso.with(getContext()).cancelRequest(this);
            setImageDrawable(null);
            return;
        }
        RequestCreator request = loadType == CacheConfig.LoadType.LOCAL && Uri.parse(url).getScheme() == null
                ? Picasso.with(getContext()).load(new File(url))
                : Picasso.with(getContext()).load(url);
        if (showType == CacheConfig.ShowType.ROUND) {
            request = request.transform(CIRCLE);
        }
        request.into(this);
    }

    private static final Transformation CIRCLE = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            return "circle";
        }
    };
}
