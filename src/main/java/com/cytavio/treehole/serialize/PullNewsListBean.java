/*
 * Gson-mapped holder for the string list that PullNewsRestoreHelper saves and restores.
 */
package com.cytavio.treehole.serialize;

import java.util.ArrayList;

public class PullNewsListBean extends GsonBean{
    public ArrayList<String> pushNewsList;

    /**
     * Returns a new list holding the field's items, or an empty list when the field is null, so it
     * never returns null.
     */
    public ArrayList<String> getPushNewsList() {
        ArrayList<String> _pushNewsList = new ArrayList<String>();
        if (pushNewsList != null) {
            _pushNewsList.addAll(pushNewsList);
        }
        return _pushNewsList;
    }

}
