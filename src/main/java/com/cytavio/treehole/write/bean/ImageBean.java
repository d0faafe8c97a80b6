/*
 * Serializable image record: a url, an info part with height, width, bits and mime, and a large
 * part with its own url, size text and geo. Every nested part starts non-null, so callers can
 * assign fields directly, as PublishImageBean.format does.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
    public String url = "";
    public ImageInfoBean info = new ImageInfoBean();
    public ImageLargeInfoBean large = new ImageLargeInfoBean();

    public class ImageInfoBean implements Serializable {
        public int height;
        public int width;
        public int bits;
        public String mime = "";
    }

    public class ImageLargeInfoBean implements Serializable {
        public String size = "";
        public String url = "";
        public ImageLargeInfoGeoBean geo = new ImageLargeInfoGeoBean();

        public class ImageLargeInfoGeoBean implements Serializable {
            public int height;
            public int width;
            public String croped;
        }
    }
}
