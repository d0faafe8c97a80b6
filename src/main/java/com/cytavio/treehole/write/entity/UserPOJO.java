/*
 * Holds a user's profile fields and turns some of them into display text. Gender is an index into
 * a fixed static label list, and region text joins the province and city codes. Inner classes
 * carry the count figures and an editable profile copy.
 */
package com.cytavio.treehole.write.entity;

import android.text.TextUtils;

import java.util.ArrayList;

public class UserPOJO {

    public String uid;
    public String avatar;
    public String nickname;
    public String appCover;
    public String slogan;
    public int gender;
    public String birthday;
    public String id;
    public String provinceCode; //省
    public String cityCode; //市
    public boolean isFollow;
    public UserCount count;
    public String avatarLarge;
    public boolean hasPhone;
    public String fans;

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing UserPOJO.
     */
    public class UserCount {
        public int publish;
        public int fans;
        public int sub;
        public int like;
        public int idols;
        public int comment;

    }

    /**
     * Filled through an anonymous subclass initializer; the list position equals the gender code
     * (0, 1, 2). getGenderList returns this same shared instance, so any change a caller makes
     * affects every user.
     */
    private static final ArrayList<String> genderList = new ArrayList<String>() {
        {
            add("保密");
            add("男");
            add("女");
        }
    };

    /**
     * Out-of-range codes give an empty string: gender 1 yields the second label, while -1 or 3
     * yield "".
     */
    public String getGenderText() {
        return gender >= 0 && gender < genderList.size() ? genderList.get(gender) : "";
    }

    /**
     * Same lookup as above for any code, for example one picked in an editor, without touching
     * this object's gender field.
     */
    public String getGenderText(int gender) {
        return gender >= 0 && gender < genderList.size() ? genderList.get(gender) : "";
    }

    public String getBirthdayText() {
        return TextUtils.isEmpty(birthday) ? "" : birthday;
    }

    /**
     * The placeholder is returned when either code is empty, or when both contain it; otherwise
     * the codes are joined by one space, so "A" and "B" give "A B".
     */
    public String getRegionText() {
        return TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(cityCode) ||(provinceCode.contains("未设置") && cityCode.contains("未设置")) ? "未设置" : provinceCode + " " + cityCode;
    }

    public ArrayList<String> getGenderList() {
        return genderList;
    }

    public int getGenderPosition() {
        return
        gender;
    }

    /**
     * Gender -1 lies outside the label list, so getGenderText on the result returns "" until a
     * real gender is set; no other field is copied from this user.
     */
    public EditUserProfile getEditUserProfile() {
        EditUserProfile editUserProfile = new EditUserProfile();
        editUserProfile.gender = -1;
        return editUserProfile;
    }

    /**
     * The count object is printed under the label "order", and id, isFollow, avatarLarge, hasPhone
     * and fans are left out.
     */
    @Override
    public String toString() {
        return "UserPOJO{" +
                "uid='" + uid + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", appCover='" + appCover + '\'' +
                ", slogan='" + slogan + '\'' +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", order=" + count +
                ", provinceCode='" + provinceCode + '\'' +
                ", cityCode='" + cityCode + '\'' +
                '}';
    }

    public class EditUserProfile extends UserPOJO {
        public int pid;
        public int cid;
    }
}
