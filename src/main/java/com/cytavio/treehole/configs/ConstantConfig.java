/*
 * Holds the app's constants: test flags (all false), directory names for logs, crash logs and
 * cached images, the click and load throttling intervals, the API base URL with its endpoint
 * paths, and the danmu refresh interval. Each endpoint path has no leading slash, and
 * TREE_HOLE_BASE_URL ends in "/", so joining them gives one separator, for example base plus
 * "v1/hole/del". DeleteListDialog passes TREE_HOLE_ME_DEL_URL straight into its request call, so
 * the paths reach the network layer as arguments. TREE_HOLE_MAIN_URL holds the same text that
 * ConfigGetter.getTreeHoleMainUrl builds.
 */
package com.cytavio.treehole.configs;

/**
 * Java inlines static final primitives and Strings into the classes that use them, so changing one
 * of these values requires recompiling its users. MIN_CLICK_DELAY_TIME (1 * 1000 = 1000 ms) and
 * MIN_LOAD_DELAY_TIME (5 * 1000 = 5000 ms) are not final, so they are read at run time and can be
 * reassigned.
 */
public class ConstantConfig {
    
    /** 测试守护运营参数的统计事件  */
    public static final boolean STATISTIC_TEST = false;
    
    /**  日志记录路径   */
    public static final String ROOT_DIR_NAME = "treehole";
    
    /**  crash日志记录路径   */
    public static final String CRASH_LOG_DIR_NAME = "crash";
    
    /**
     * Holds "xml" as a bare directory name with no separator, like ROOT_DIR_NAME,
     * CRASH_LOG_DIR_NAME and IMG_CACHE_DIR_NAME, so it must be joined to a parent directory before
     * use.
     */
    public static final String HERRT_LOACL_DIR_NAME = "xml";


    /** 两次点击 按钮之间的点击间隔不能少于1000毫秒  **/
    public static long MIN_CLICK_DELAY_TIME = 1 * 1000;

    /** 避免频繁点击加载操作 设置 5 秒内不进行操作 **/
    public static long MIN_LOAD_DELAY_TIME = 5 * 1000;

    /*** 图片缓存目录名字   **/
    public static final String IMG_CACHE_DIR_NAME = "picture";

    /** 页面请求的基础域名  **/
    public static final String TREE_HOLE_BASE_URL = "http://api.backend.example/";

    /** 首页链接地址  **/
    public static final String TREE_HOLE_MAIN_URL = "https://web.frontend.example/activity/tree_hole.html?";

    /** 首页启动界面时候访问的接口   **/
    public static final String TREE_HOLE_SPLASH_URL = "v1/nav/hint";

    /** 首页获取当前最后一页的接口   **/
    public static final String TREE_HOLE_WE_DEFAULT_TAB_URL = "v1/nav/site";

    /** 发布心情前上传图片获取地址的接口   **/
    public static final String TREE_HOLE_UPLOAD_IMG_URL = "v1/image/add";
    /** 发布心情上传数据的接口   **/
    public static final String TREE_HOLE_PUBLISH_URL = "v1/hole/publish";
    /** 我的展开页面数据的接口   **/
    public static final String TREE_HOLE_ME_INFO_URL = "v1/hole/mine";
    /** 我的->我的展区 **/
    public static final String TREE_HOLE_ME_ZHAN_URL_NEW = "v1/hole/topic/list";
    /** 我的展开页面删除数据的接口   **/
    public static final String TREE_HOLE_ME_DEL_URL = "v1/hole/del";

    /** 秘密首页banner数据的接口   **/
    public static final String TREE_HOLE_BANNER_URL = "v1/nav/main";

    /** 秘密列表数据的接口   **/
    public static final String TREE_HOLE_WE_INFO_URL = "v1/hole/list";

    /** 秘密首页详情卡片点击喜欢数据的接口   */
    public static final String TREE_HOLE_WE_LIKE_URL = "v1/hole/like";

    /**  秘密首页展开卡片详情的数据接口   */
    public static final String TREE_WE_HEART_DETAIL_URL = "v1/hole/detail";

    /**  秘密首页点击评论数展开评论的详情的数据接口   */
    public static final String TREE_COMMENT_LIST_URL = "v1/hole/cmt/list";

    /**  秘密首页点击展开话题的数据接口   */
    public static final String TREE_TOPICS_LIST_URL = "v1/topic/list";

    /**  推荐标签的数据接口   */
    public static final String TREE_RECOMMEND_TAGS_URL = "v1/hole/type";

    /**  秘密页面点击评论后提交评论的接口  */
    public static final String TREE_WE_COMMENT_PUBLISH_URL = "v1/hole/cmt/publish";

    /**  秘密页面点击评论的喜欢   */
    public static final String TREE_WE_COMMENT_LIKE_URL = "v1/hole/cmt/like";


    /**  秘密页面评论的回复   */
    public static final String TREE_WE_COMMENT_REPLY_NEW_URL = "v1/hole/cmt/replys";


    /**  发现页面话题详情页面布局数据的接口   */
    public static final String TREE_TOPIC_LIST_URL = "v1/topic/cmt/list";

    /**  消息页面点击一个个人的聊天 *显示聊天列表的接口  */
    public static final String TREE_CHAT_REPLY_URL = "v1/chat/reply";

    /**  消息页面详情页面给对方留言 *的接口  */
    public static final String TREE_CHAT_RECORD = "v1/chat/record";


    /** 个推上传cid的接口 */
    public static final String TREE_GTUI_PUSH_CID_URL = "v1/push/add";


    /** 个推获取系统通知的接口 */
    public static final String TREE_NEWS_SYSTEM_INFO_LIST_URL = "v1/push/list";

    /**  消息页面点击评论展开评论的详情的数据接口   */
    public static final String TREE_NEWS_COMMENT_LIST_URL = "v1/notify/cmt";

    /**  获取个人信息的接口   */
    public static final String TREE_PERSAONAL_INFO_GET = "v1/user/profile";

    /**  修改个人信息的接口   */
    public static final String TREE_PERSAONAL_INFO_MODIFY = " v1/user/profile/modify";

    /**  发现页面-发话题接口   */
    public static final String TREE_TOPIC_PUBLISH_URL = "v1/topic/cmt/publish";

    /**  秘密详情页面K点击后统计浏览量的接口   */
    public static final String TREE_DETAIL_VIEW_ADD = "v1/hole/view";

    /**  发话题统计浏览量的接口   */
    public static final String TREE_TOPIC_VIEW_ADD = "v1/hole/topic/view";

    /**  话题详情页面投票的接口   */
    public static final String TREE_HOLE_VOTE_URL = "v1/topic/vote";


    /** 秘密页面时间开启的接口 */
    public static final String WE_CHAT_TIME_ENTER = "v1/chat/timing";

    /** 聊天倒计时提醒发送接口 */
    public static final String WE_CHAT_TIME_REMIND = "v1/chat/remind";

    /** 聊天检查提交的判断伙伴的id的信息*/
    public static final String WE_CHAT_TO_CHECK_ID = "v1/chat/figure";

    /** 聊天匹配伙伴的接口*/
    public static final String WE_CHAT_TO_MATCH_FRIEND = "v1/chat/match";


    /** 聊天结束后提交的接口   */
    public static final String TREE_CHAT_ENDING = "v1/chat/ending";

    /** 应用更新测试 **/
    public static final boolean APP_UPDATE_TEST = false;

    /** 账号测试  **/
    public static final boolean ACCOUNT_TEST = false;


    /** 弹幕刷新间隔  **/
    public static final int DANMU_INTERVAL_TIME = 1500;
}
