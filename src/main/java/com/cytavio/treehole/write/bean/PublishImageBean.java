/*
 * Serializable image record used on the publish screen; it extends ResponseBase. The constructor
 * sets only url, which is how the adapter builds its add-slot placeholder. format copies url,
 * mime, width and height into a new ImageBean, setting both its url and its large url from this
 * url.
 */
package com.cytavio.treehole.write.bean;

import com.cytavio.treehole.Bean.ResponseBase;

import java.io.Serializable;

public class PublishImageBean extends ResponseBase implements Serializable {

    public int height;

    public int width;

    public String mime;

    public String url;

    public String id;

    public PublishImageBean(String url) {
        this.url = url;
    }

    /**
     * A second set of the same fields, separate from the top-level ones; toString and format read
     * only the top-level fields.
     */
    public Info data;

    public class Info {
        public String url;

        public int height;

        public int width;

        public String message;

        public String mime;

        public String id;
    }

    @Override
    public String toString() {
        return "PublishImageBean{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", mime='" + mime + '\'' +
                '}';
    }

    public ImageBean format(){
        ImageBean imageBean = new ImageBean();
        imageBean.url = url;

        imageBean.large.url = url;

        imageBean.info.mime = mime;

        imageBean.info.width = width;

        imageBean.info.height = height;
        return imageBean;
    }

}
