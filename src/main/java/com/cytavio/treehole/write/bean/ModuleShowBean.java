/*
 * Says which content a module shows: isText and isImages each return true only when the matching
 * string is neither null nor empty.
 */
package com.cytavio.treehole.write.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ModuleShowBean implements Serializable {
    public String text;
    public String images;

    public boolean isText(){
        return !TextUtils.isEmpty(text);
    }

    public boolean isImages(){
        return !TextUtils.isEmpty(images);
    }
}
