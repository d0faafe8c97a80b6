/*
 * Shared constants and a few path helpers for the writing and publishing screens. Nested classes
 * group event codes and error codes. The top level holds request and result codes, preference and
 * extra keys, Weibo login settings, mood-type strings and broadcast action names. The photo
 * folders are built from the external-storage root when the class is first loaded.
 */
package com.cytavio.treehole.write.utils;

import android.os.Environment;

public class Commen {

    /**
     * The event codes run from 0 to 6, and each value is distinct within this class.
     */
    public static final class Event {
        public static final int init      = 0;
        public static final int initOK    = 1;
        public static final int initFail  = 2;
        public static final int netError  = 3;
        public static final int initNull  = 4;
        public static final int clickFocus = 5;
        public static final int emptyContent = 6;
    }

    /**
     * These codes are not unique across the file: 1001 to 1003 also appear below as result codes.
     */
    public static final class ErrCode {
        public static final int ERR_OK = 1003;
        public static final int ERR_USER_CANCEL = 1001;
        public static final int ERR_EXCEPTION = 1002;
    }
    public final static String JALMELIO_WHICH_CUSTOM_BG = "jalmelio_which_custom_bg";
    public static final String SP_FILE_AUTH_INFO = "locker_auth_auth_info";
    /**
     * The Weibo scopes are joined at compile time into one comma-separated list with no spaces, so
     * any scope added must keep the trailing comma on the piece before it.
     */
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    public static final String WEIBO_REDIRECT_URL = "http://www.redirect.example";
    public static final int REQUEST_CAMERA = 67;
    public static final int RESULT_CODE_LOGIN_SUCCESS = 1002;
    public static final int RESULT_CODE_PHONE = 1003;
    public static final int RESULT_CODE_REGISTER = 1004;
    public static final int RESULT_CODE_COMPLETE_INFO = 1005;//完善信息
    public static final int RESULT_CODE_FIND_PASSWORD = 1006;//找回密码
    public static final int RESULT_CODE_MODIFY_PASSWORD = 1007;// 修改密码
    public static final int RESULT_CODE_RESET_PHONE = 1008;//修改手机号码
    public static final int RESULT_CODE_BIND_PHONE = 1009;//绑定手机号码
    public static final int RESULT_CODE_FINISH_SHARE_TASK = 1010;//完成分享任务
    public static final String EXTRA_POJO = "EXTRA_POJO";
    /**
     * The value 1001 equals ErrCode.ERR_USER_CANCEL, so a handler must know which set of codes it
     * is comparing against.
     */
    public static final int RESULT_CODE_TAKE_PHOTO = 1001;
    public static final int FROM_COVER = 6;


    /**
     * These are mutable statics, so any assignment changes the value for every caller that reads
     * them later.
     */
    public static String photoName = "vlockerTempPhoto";
    public static String photoCoverName = "vlockerAvatarPhoto";
    /**
     * The external-storage root is read only once, at class initialisation, and the trailing slash
     * lets file names be appended directly.
     */
    public static String photoDir = Environment.getExternalStorageDirectory()
            + "/treehole/picture/";

    /**
     * The result is the photo folder plus photoCoverName and ".jpg", for example
     * <root>/treehole/picture/vlockerAvatarPhoto.jpg.
     */
    public static String getPhotoTempAllPath(int mComplateFrom) {
        return photoDir + photoCoverName + ".jpg";
    }
    public static final String JALMELIO_PHOTO_PATH = "photo_path";

    //主题作者分享的文件夹
    public static final String JALMELIO_FOLDER_THEME_SHARE = Environment
            .getExternalStorageDirectory().toString()
            + "/treehole/picture/share/";

    //保存锁屏控制台的图片文件
    public static final String JALMELIO_FOLDER_SAVE = Environment
            .getExternalStorageDirectory().toString()
            + "/treehole/picture/save/";

    //截屏保存目录
    public static final String JALMELIO_FOLDER_SCREEN_SAVE = Environment
            .getExternalStorageDirectory().toString()
            + "/treehole/screen/";

    /**
     * The mood-type strings are compared as exact values, and the text, image and vote types must
     * stay distinct.
     */
    public static final String PUBLISH_MOOD_TYPE_TEXT = "text";//纯文字
    public static final String PUBLISH_MOOD_TYPE_IMAGE = "images";//纯图片
    public static final String PUBLISH_MOOD_TYPE_VOTE = "votes";//带投票


    /**
     * Action strings are used as broadcast identifiers, so sender and receiver must share the
     * exact text.
     */
    public static final String ACTION_WECHAT_SHARE_SUCCESS = "action_wechat_share_success";
    public static final String ACTION_TOPIC_FOCUS_DATA_REFRESH = "action_topic_focus_data_refresh";
    public static final String ACTION_REFRESH_LIKE_STATUS = "action_refresh_like_status";
    public static final String ACTION_HOME_CHANGE_PAGE = "action_home_change_page";
    public static final String ACTION_REFRESH_MSG = "action_refresh_msg";
    public static final String ACTION_LOGIN_CANCEL = "action_login_cancel";
    public static final String ACTION_LOGIN_SUCCESS = "action_login_success";

}
