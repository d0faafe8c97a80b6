/*
 * Declares the Retrofit service for the tree-hole backend. Each method describes one HTTP call
 * whose path is passed at call time through @Url and resolved against the Retrofit instance's base
 * URL. GET methods send their arguments as query parameters, and POST methods send them as form
 * fields or a multipart part. Most calls end with a token and a mobileInfo value, so callers
 * gather both before building the call. Nothing is sent until the returned Call is executed or
 * enqueued, and each Call can run only once.
 */
package com.cytavio.treehole.netRequest;

import com.cytavio.treehole.Bean.BannersBean;
import com.cytavio.treehole.Bean.CommentBean;
import com.cytavio.treehole.Bean.GTuiCidBean;
import com.cytavio.treehole.Bean.RecommendTagsBean;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.Bean.SplashBean;
import com.cytavio.treehole.Bean.TopicBean;
import com.cytavio.treehole.Bean.TopicListBean;
import com.cytavio.treehole.Bean.WeInfoBean;
import com.cytavio.treehole.mechat.bean.ChatIdInfoBean;
import com.cytavio.treehole.mechat.bean.EnterChatInfoBean;
import com.cytavio.treehole.mechat.bean.MatchInfoBean;
import com.cytavio.treehole.personal.bean.HeartDetailResponse;
import com.cytavio.treehole.personal.bean.SystemInfoBean;
import com.cytavio.treehole.personal.perfecting.bean.UserInfo;
import com.cytavio.treehole.wefragment.bean.DefaultTabBean;
import com.cytavio.treehole.wefragment.bean.WeDetailBean;
import com.cytavio.treehole.wefragment.bean.sendSuccessBean;
import com.cytavio.treehole.wefragment.topic.bean.MeZhanTopicNewBean;
import com.cytavio.treehole.write.bean.PublishImageBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Request_Interface {

    /**
     * 树洞首页
     */
    @GET
    public Call<TopicListBean> getTopicList(@Url String url, @Query("source") String source, @Query("page") int page , @Query("token") String token, @Query("mobileInfo") String
                                            mobileInfo);


    /**
     * 树洞详情
     */
    @GET
    public Call<TopicBean> getTopic(@Url String url, @Query("topicId") String topicId, @Query("token") String token, @Query("mobileInfo") String mobileInfo);


    /**
     * 评论列表
     */
    @GET
    public Call<CommentBean> getCommentList(@Url String url, @Query("topicId") String topicId, @Query("page")int page, @Query("limit")int limit, @Query("sort")String
            sort, @Query("order") String order, @Query("token") String token, @Query("mobileInfo") String mobileInfo);


    /**
     * 发布树洞内容
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> getPublishResponse(@Url String url, @Field("contents") String contents, @Field("mood") String mood, @Field("tag") String tag, @Field("tagId")
            String tagId, @Field("isPublic") int isPublic, @Field("picList") String picList, @Field("token") String token, @Field("mobileInfo") String mobileInfo);

    /**
     * 发布树洞图片
     */
    @Multipart
    @POST
    public Call<PublishImageBean> uploadImageFile(@Url String url, @Query("title") String title, @Query("desc") String desc, @Part("file\"; filename=\"image.png") RequestBody file);

    /**
     * 树洞内容投票
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> sendVote(@Url String url, @Field("topicId")String topicId, @Field("status")String status, @Field("token") String token, @Field("mobileInfo") String
            mobileInfo);

    /**
     * 点赞树洞
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> sendLike(@Url String url, @Field("targetId")String targetId, @Field("token") String token, @Field("mobileInfo") String mobileInfo);

    /**
     * Posts the cid with sign and timestamp and no token field, so this request carries no account
     * token; the int timestamp goes out as its decimal text.
     */
    @FormUrlEncoded
    @POST
    public Call<GTuiCidBean> sendGTuiCid(@Url String url, @Field("cid") String cid, @Field("sign") String sign, @Field("timestamp") int timestamp, @Field("mobileInfo") String
            mobileInfo);

    /**
     * 阅读数
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> sendView(@Url String url, @Field("targetId") String targetId, @Field("token") String token, @Field("mobileInfo") String mobileInfo);

    /**
     * 举报和删除树洞内容
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> sendTopicPublic(@Url String url, @Field("topicId") String topicId, @Field("contents") String contents, @Field("token") String token, @Field("mobileInfo") String
            mobileInfo);


    /**
     * 获取启动页图片
     */
    @GET
    public Call<SplashBean> getSplashString(@Url String url, @Query("date")String date, @Query("token") String token, @Query("mobileInfo") String mobileInfo);


    /**
     * 个人页面系统消息列表
     */
    @GET
    public Call<SystemInfoBean> getSystemInfoList(@Url String url, @Query("page")int page, @Query("limit")int limit, @Query("sort")String sort, @Query("order") String order, @Query("token") String
            token, @Query("mobileInfo") String mobileInfo);


    /**
     * 我的页面树洞消息列表
     */
    @GET
    public Call<WeInfoBean> getMeInfoList(@Url String url, @Query("source")String source, @Query("page")int page, @Query("limit")int limit, @Query("sort")String sort, @Query("order") String
            order, @Query("from") String from, @Query("isPublic") boolean ispublic, @Query("token") String token, @Query("mobileInfo") String mobileInfo);
    /**
     * 主页页面树洞消息列表
     */
    @GET
    public Call<WeInfoBean> getWeInfoList(@Url String url, @Query("source")String source, @Query("page")int page, @Query("limit")int limit, @Query("sort")String sort, @Query("mood")String mood,
                                          @Query("order") String order, @Query("from") String from, @Query("token") String token, @Query("mobileInfo") String mobileInfo);


    /**
     * get Banners
     */
    @GET
    public Call<BannersBean> getBanner(@Url String url, @Query("token")String token, @Query("mobileInfo") String mobileInfo);

    /**
     * get Person's Info
     */
    @GET
    public Call<UserInfo> getUserInfo(@Url String url, @Query("token")String token, @Query("mobileInfo") String mobileInfo);


    /**
     * send User's Info
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> modifyUserInfo(@Url String url, @Field("gender")int gender, @Field("birthday")String birthday, @Field("constellation")String constellation, @Field("token") String
            token, @Field("mobileInfo") String mobileInfo);


    /**
     * send ChatEnding Info
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> sendChatEnding(@Url String url, @Field("token") String token, @Field("mobileInfo") String mobileInfo);


    /**
     * send ChatRecord Info
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> sendChatRecord(@Url String url, @Field("targetId") String targetId, @Field("second") int second, @Field("token") String token, @Field("mobileInfo") String
            mobileInfo);
    /**
     * send chat reminder
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> remindChat(@Url String url, @Field("token") String token, @Field("mobileInfo") String mobileInfo);


    /**
     * Sends only token and mobileInfo as query parameters; the path passed in decides what the
     * server returns, which is parsed as ChatIdInfoBean.
     */
    @GET
    public Call<ChatIdInfoBean> getChatID(@Url String url, @Query("token") String token, @Query("mobileInfo") String mobileInfo);
    /**
     * Same query shape as getChatID, but the body is parsed as EnterChatInfoBean, so the path must
     * be one that returns that shape.
     */
    @GET
    public Call<EnterChatInfoBean> getChatTime(@Url String url, @Query("token") String token, @Query("mobileInfo") String mobileInfo);

    @FormUrlEncoded
    @POST
    public Call<ResponseBase> sendChatReply(@Url String url, @Field("message") String message, @Field("targetId") String targetid, @Field("token") String token, @Field("mobileInfo") String
            mobileInfo);

    /**
     * Reads default tab data with just token and mobileInfo as query parameters.
     */
    @GET
    public Call<DefaultTabBean> getDefaultTab(@Url String url, @Query("token") String token, @Query("mobileInfo") String mobileInfo);

    /**
     * Paged list parsed as MeZhanTopicNewBean; page and limit go out as decimal query values, and
     * sort and order are passed through as given.
     */
    @GET
    public Call<MeZhanTopicNewBean> getMeZhanTopicListNew(@Url String url, @Query("source") String source, @Query("page") int page, @Query("limit") int limit, @Query("sort") String sort, @Query(
            "order") String order, @Query("token") String token, @Query("mobileInfo") String mobileInfo);


    /**
     * Posts a comment on the topic named by topicId; the reply is parsed as sendSuccessBean rather
     * than ResponseBase, so callers can read its own fields.
     */
    @FormUrlEncoded
    @POST
    public Call<sendSuccessBean> sendWeComment(@Url String url, @Field("topicId") String topicId, @Field("contents") String contents, @Field("token") String token, @Field("mobileInfo") String
            mobileInfo);


    /**
     * Posts a reply aimed at targetId, with the same form keys and reply type as sendWeComment
     * apart from the id key.
     */
    @FormUrlEncoded
    @POST
    public Call<sendSuccessBean> sendWeReply(@Url String url, @Field("targetId") String targetId, @Field("contents") String contents, @Field("token") String token, @Field("mobileInfo") String
            mobileInfo);

    /**
     * Like sendWeReply but adds targetFid, so the server receives both target keys in one form
     * body.
     */
    @FormUrlEncoded
    @POST
    public Call<sendSuccessBean> sendWeReplysNew(@Url String url, @Field("targetId") String targetId, @Field("targetFid") String targetFid, @Field("contents") String contents, @Field("token") String
            token, @Field("mobileInfo") String mobileInfo);


    /**
     * Paged comment list for one topic; besides the paging and order keys, only mobileInfo is
     * sent, with no token query.
     */
    @GET
    public Call<WeDetailBean> getWeComments(@Url String url, @Query("topicId") String topicId, @Query("page") int page, @Query("limit") int limit, @Query("order") String order, @Query("mobileInfo")
    String mobileInfo);

    /**
     * Same reply type as getWeComments, filtered by type and lasttime; the long lasttime is
     * written as its full decimal value, so millisecond-sized numbers pass without truncation.
     */
    @GET
    public Call<WeDetailBean> getMeComments(@Url String url, @Query("type") String type, @Query("lasttime") long lasttime, @Query("page") int page, @Query("limit") int limit, @Query("order") String
            order, @Query("token") String token, @Query("mobileInfo") String mobileInfo);

    /**
     * me 托管 get topic info list
     */
    @GET
    public Call<WeInfoBean> getMeZhanTopicDetailList(@Url String url, @Query("tagId") String tagId, @Query("page") int page, @Query("limit") int limit, @Query("sort") String sort, @Query("order")
    String order, @Query("token") String token, @Query("mobileInfo") String mobileInfo);

    /**
     * get recommended tags
     */
    @GET
    public Call<RecommendTagsBean> getRecommendTags(@Url String url, @Query("channel") String channel, @Query("token") String token, @Query("mobileInfo") String
            mobileInfo);

    /**
     * Likes a comment; the int lz is sent as decimal text next to commentId.
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> sendCmtLike(@Url String url, @Field("commentId") String commentId, @Field("lz") int lz, @Field("token") String token, @Field("mobileInfo") String mobileInfo);


    /**
     * send topic view
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> sendTopicView(@Url String url, @Field("tagId") String tagId, @Field("token") String token, @Field("mobileInfo") String mobileInfo);

    /**
     * 心情详情
     */
    @GET
    public Call<HeartDetailResponse> getHeartDeatil(@Url String url, @Query("topicId") String topicId, @Query("token") String token, @Query("mobileInfo") String mobileInfo);

    /**
     * 删除树洞内容
     */
    @FormUrlEncoded
    @POST
    public Call<ResponseBase> deleteMe(@Url String url, @Field("topicId")String topicId, @Field("token") String token, @Field("mobileInfo") String mobileInfo);


    /**
     * Posts only token and mobileInfo as form fields and parses the reply as MatchInfoBean.
     */
    @FormUrlEncoded
    @POST
    public Call<MatchInfoBean> goToMatchFriend(@Url String url, @Field("token") String token, @Field("mobileInfo") String mobileInfo);

}
