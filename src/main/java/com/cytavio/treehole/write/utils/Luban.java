package com.cytavio.treehole.write.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image compression: each loaded image is scaled down (power-of-two sampling, longest side kept
 * near 1280 px), turned upright from its EXIF orientation and written as a JPEG (quality 60) into
 * the target folder. Files the filter rejects (GIFs in the writer) and files no larger than
 * ignoreBy KB are handed back as they are. launch() works on its own thread and reports on the
 * main thread: onStart, then onSuccess(file) or onError per image.
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private List<InputStreamProvider> mProviders = new ArrayList<>();
    private int mIgnoreSize = 100;
    private String mTargetDir;
    private CompressionPredicate mPredicate;
    private OnCompressListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not needed: output goes to the target folder (by default
     * <external>/treehole/compressimage/image/).
     */
    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(final String path) {
        mProviders.add(new InputStreamProvider() {
            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(path);
            }

            @Override
            public String getPath() {
                return path;
            }
        });
        return this;
    }

    /**
     * Files of at most this many KB are not compressed.
     */
    public Luban ignoreBy(int size) {
        mIgnoreSize = size;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        mTargetDir = targetDir;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        mPredicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        for (final InputStreamProvider provider : mProviders) {
            new Thread() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onStart();
                            }
                        }
                    });
                    try {
                        final File result = compress(provider);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onSuccess(result);
                                }
                            }
                        });
                    } catch (final Throwable e) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onError(e);
                                }
                            }
                        });
                    }
                }
            }.start();
        }
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    private File compress(InputStreamProvider provider) throws IOException {
        String path = provider.getPath();
        File source = new File(path);
        if ((mPredicate != null && !mPredicate.apply(path)) || source.length() <= mIgnoreSize * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = provider.open();
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            throw new IOException("not an image: " + path);
        }
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = provider.open();
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            throw new IOException("decode failed: " + path);
        }
        int degree = readDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        File dir = new File(TextUtils.isEmpty(mTargetDir) ? Environment.getExternalStorageDirectory()
                + "/treehole/compressimage/image/" : mTargetDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
