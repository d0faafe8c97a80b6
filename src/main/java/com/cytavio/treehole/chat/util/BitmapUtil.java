package com.cytavio.treehole.chat.util;

import android.graphics.BitmapFactory;

/**
 * Bitmap helpers of the chat screen.
 */
public class BitmapUtil {

    /**
     * Width and height in px of the image file at path, read from its header only
     * (inJustDecodeBounds); {0, 0} when it cannot be read.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }
}
