/*
 * Keeps app-wide settings in two forms: static request codes, flags and avatar ids that other
 * classes read directly, and one shared instance that caches three lists of MoodInfo tags (hot
 * recommended, new recommended and mood). Callers get the instance through getInstance, store each
 * list with its setter and read it back with its getter. A getter returns null until its setter
 * has run. Several static fields are non-final and act as mutable global state.
 */
package com.cytavio.treehole.configs;

import com.cytavio.treehole.Bean.MoodInfo;
import com.cytavio.treehole.R;

import java.util.List;

public class BaseDataConfig {


    /*** 首页跳转到写心情页面时带过来的参数 ***/
    public static final int HOME_TO_WRITE_RESQUEST_CODE = 100;

    /*** 完善用户信息后成功的标记  ***/
    public static final int PERFECT_USER_INFO_SUCCESS = 200;

    /***  秘密页面跳转到写心情页面时带过来的参数 **/
    public static final int SECRECT_TO_WRITE_RESQUEST_CODE = 101;

    /**** 设置 修改生日  ****/
    public static final int SETTINT_CHANGE_BRITHDAY = 103;

    /** 设置默认选中的发现页面的标记  **/
    public static int HOME_WE_DEFAULT_TAB = 1;

    /** 秘密首次显示列表   **/
    public static boolean SECRECT_TO_WRITE_CHANGED_RESQUEST_CODE = false;

    /** 设置弹出新版本对话框时候用到的新版本号  **/
    public static String SETTINT_NEW_VERSION = "";

    /**
     * Holds five avatar drawable ids, so valid indexes run from 0 to 4. The array is public and
     * non-final, so any caller can replace it or change its entries.
     */
    public static  Integer[] imgs = {R.drawable.avatar_icon1, R.drawable.avatar_icon2,
            R.drawable.avatar_icon3, R.drawable.avatar_icon4, R.drawable.avatar_icon5};

    /* 个推id */
    public static String PUSH_CHLIENT_ID = "";

    private List<MoodInfo> HotRecommendTags;
    private List<MoodInfo> NewRecommendTags;
    private List<MoodInfo> MoodTags;

    public static BaseDataConfig getInstance() {
        return BaseDataHolder.mModelSp;
    }

    /**
     * The JVM initializes this nested class only on the first getInstance call, so the instance is
     * built lazily and exactly once, with no explicit locking even when callers are concurrent.
     */
    private static class BaseDataHolder {
        private static final BaseDataConfig mModelSp = new BaseDataConfig();
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getHotRecommendTags. The other two setters work the same way.
     */
    public void setHotRecommendTags(List<MoodInfo> RecommendTags) {
        this.HotRecommendTags = RecommendTags;
    }
    public List<MoodInfo> getHotRecommendTags() {
        return HotRecommendTags;
    }

    public void setNewRecommendTags(List<MoodInfo> RecommendTags) {
        this.NewRecommendTags = RecommendTags;
    }
    public List<MoodInfo> getNewRecommendTags() {
        return NewRecommendTags;
    }

    public void setMoodTags(List<MoodInfo> MoodTags) {
        this.MoodTags = MoodTags;
    }
    public List<MoodInfo> getMoodTags() {
        return MoodTags;
    }

}
