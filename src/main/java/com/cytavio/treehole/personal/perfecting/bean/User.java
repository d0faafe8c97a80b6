/*
 * Holds one user's profile fields as a Serializable value, so it can travel in an Intent or a
 * Bundle. Only birthday and constellation have setters, so only those two can be changed in place
 * after the object is filled.
 */
package com.cytavio.treehole.personal.perfecting.bean;

import java.io.Serializable;

// The signed-in user's profile; gender 0 unset, 1 female, 2 male; birthday yyyy-MM-dd.
public class User implements Serializable {
    private String uid;
    private String nickname;
    private String avatar;
    private int gender;
    private String birthday;
    private String constellation;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }
}
