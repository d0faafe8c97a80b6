/*
 * The builder methods only store options in fields; launch starts a new thread that reads them,
 * runs compress and posts each callback through a handler on the main looper, so callbacks run in
 * posting order on the UI thread. compress needs setTargetDir before launch whenever a file is
 * actually compressed: a null folder makes new File throw, and that reaches onError. Each launch
 * starts another thread over the same fields.
 */
package com.cytavio.treehole.write.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image compression of one image: the loaded image is scaled down (power-of-two sampling, longest
 * side kept near 1280 px), turned upright from its EXIF orientation and written as a JPEG (quality
 * 60) into the target folder. A file the filter rejects (GIFs in the writer) or no larger than
 * ignoreBy KB is handed back as it is. launch() works on its own thread and reports on the main
 * thread: onStart, then onSuccess(file) or onError.
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private String mPath;
    /**
     * By default, files up to 100 KB are returned unchanged.
     */
    private int mIgnoreSize = 100;
    private String mTargetDir;
    private CompressionPredicate mPredicate;
    private OnCompressListener mListener;
    /**
     * Bound to the main looper, so callbacks reach the UI thread whichever thread built or
     * launched this object.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not needed: output goes to the folder given to setTargetDir.
     */
    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(final String path) {
        mPath = path;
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
        new Thread() {
            @Override
            public void run() {
                // Posted before compressing starts, so onStart always runs before onSuccess or
                // onError.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when each runnable runs; without one, the callback
                        // is dropped.
                        if (mListener != null) {
                            mListener.onStart();
                        }
                    }
                });
                try {
                    final File result = compress(mPath);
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

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    private File compress(String path) throws IOException {
        File source = new File(path);
        // With the default of 100, files of at most 102400 bytes come back as they are; a missing
        // file has length 0 and also comes back unchanged.
        if ((mPredicate != null && !mPredicate.apply(path)) || source.length() <= mIgnoreSize * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(path);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int longest = Math.max(options.outWidth, options.outHeight);
        // The sizes stay -1 when the stream cannot be decoded.
        if (longest <= 0) {
            throw new IOException("not an image: " + path);
        }
        options.inSampleSize = 1;
        // Doubles while half the decoded size would still reach 1280: 4000 px gives sample 2 and
        // 2000 px, 2560 px gives 2 and 1280 px, and 2559 px stays at 1. The decoded longest side
        // therefore ends between 1280 and 2559 px, or at the original size if that is smaller.
        while (longest / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = new FileInputStream(path);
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
            // createBitmap may hand back the same object, and recycling it then would destroy the
            // bitmap still in use.
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        File dir = new File(mTargetDir);
        if (!dir.exists()) {
            // If the folder cannot be made, opening the output stream below throws and the error
            // reaches onError.
            dir.mkdirs();
        }
        // The name comes from the current milliseconds and a random number from 0 to 999.
        File target = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Runs whether or not writing succeeds, closing the file and freeing the pixels.
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Only the three plain rotations are mapped; mirrored orientations, a missing tag or an
     * unreadable file give 0, so the bitmap is left as decoded.
     */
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
