/*
 * Gson-mapped push payload with public fields filled straight from JSON. getMessage and getUrl
 * simply return the fields m and r.
 */
package com.cytavio.treehole.serialize;

public class PushItem extends GsonBean {

    private static final long serialVersionUID = 1L;

    public String title;
    public String m;
    public String icon;
    public String bigIcon;
    public String r;
    public String data_type;
    public String type;

    /**
     * Fields absent from the JSON keep their Java defaults, false and 0.
     */
    public boolean showFloatingPopup;
    public long floatingShowTime;
    public long delayShowTime;

    public String tag_id;
    public String push_id;
    public String notification_id;
    public String appid;
    public String backurl;

    public String getMessage() {
        return m;
    }

    public String getUrl() {
        return r;
    }

}
