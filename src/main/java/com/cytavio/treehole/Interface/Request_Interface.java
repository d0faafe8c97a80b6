/*
 * Declares the HTTP endpoints as a Retrofit service: each method returns a Call, which callers
 * enqueue to run off the main thread. The path is given at call time through the @Url argument
 * rather than fixed in the annotation. GET methods send their arguments as query-string
 * parameters, and POST methods send them as form fields. Every method also sends a mobileInfo
 * value.
 */
package com.cytavio.treehole.Interface;

import com.cytavio.treehole.Bean.BannersBean;
import com.cytavio.treehole.Bean.CommentBean;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.Bean.TopicBean;
import com.cytavio.treehole.Bean.TopicListBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Request_Interface {
    @GET
    Call<BannersBean> getBanner(@Url String url, @Query("mobileInfo") String mobileInfo);

    @GET
    Call<TopicListBean> getTopicList(@Url String url, @Query("source") String source,
                                     @Query("page") int page, @Query("mobileInfo") String mobileInfo);

    @GET
    Call<TopicBean> getTopic(@Url String url, @Query("topicId") String topicId, @Query("mobileInfo") String mobileInfo);

    /**
     * page and limit go out as numbers; sort and order are passed as given, with no check here on
     * what values are allowed.
     */
    @GET
    Call<CommentBean> getCommentList(@Url String url, @Query("topicId") String topicId,
                                     @Query("page") int page, @Query("limit") int limit,
                                     @Query("sort") String sort, @Query("order") String order,
                                     @Query("mobileInfo") String mobileInfo);

    @FormUrlEncoded
    @POST()
    Call<ResponseBase> getPublishResponse(@Url String url,@Field("contents") String contents,@Field("mobileInfo") String mobileInfo);

    @FormUrlEncoded
    @POST()
    Call<ResponseBase> sendVote(@Url String url, @Field("topicId") String topicId, @Field("status") String status,@Field("mobileInfo") String mobileInfo);


    @FormUrlEncoded
    @POST()
    Call<ResponseBase> sendTopicPublic(@Url String url, @Field("topicId") String topicId, @Field("contents") String contents,@Field("mobileInfo") String mobileInfo);

}
