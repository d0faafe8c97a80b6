/*
 * Holds app-wide user state in one lazily created Observable instance. It keeps the current User,
 * broadcasts login, logout and input events to registered observers, and maps a birth month and
 * day to a zodiac key, a Chinese sign name or a drawable. Every notify method first sets the
 * changed flag through setStateChanged and then calls notifyObservers, because Observable skips
 * delivery while the flag is clear. isPerfectInformation fetches the profile and either stores it
 * through setUser or opens the profile completion screen.
 */
package com.cytavio.treehole.personal;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.R;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.perfecting.PerfectingUserInfoActivity;
import com.cytavio.treehole.personal.perfecting.bean.User;
import com.cytavio.treehole.personal.perfecting.bean.UserInfo;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.widget.event.Event;

import java.io.Serializable;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserModel extends Observable implements Serializable {
    /**
     * Event codes carried in Event objects; observers branch on these values, so each code must
     * stay distinct.
     */
    public final static int EVENT_USER_LOGIN_SUCCESS = 50010;
    public final static int EVENT_USER_LOGOUT_SUCCESS = 50011;
    public final static int EVENT_USER_LOGIN_FAIL = 50012;

    public final static int EVENT_USER_CHAT_LOGIN_SUCCESS = 50020;


    public final static int EVENT_USER_INPUT_NAME = 5008;
    public final static int EVENT_USER_INPUT_PASSWORD = 5009;

    private boolean isLoading = false;
    private boolean mIsLoadSuccess = false;

    public User mUser = new User();

    /**
     * Thirteen entries indexed by getConstellationIndex, whose result runs from 0 to 12; capricorn
     * sits at both ends because early January maps to 0 and late December to 12.
     */
    String[] constellationData = {
            "capricorn",//魔蝎座;摩羯座
            "aquarius",//水瓶座
            "pisces",//双鱼座
            "aries",//白羊座
            "taurus",//金牛座
            "gemini",//双子座
            "cancer",//巨蟹座
            "leo",//狮子座
            "virgo",//处女座
            "libra",//天秤座
            "scorpio",//天蝎座
            "sagittarius",//射手座
            "capricorn",//摩羯座
    };
    /**
     * Parallel to constellationData: the same index gives the Chinese name of the same sign, so
     * both arrays must keep the same order and length.
     */
    String[] astro = {
            "摩羯座",//魔蝎座;摩羯座
            "水瓶座",//水瓶座
            "双鱼座",//双鱼座
            "白羊座",//白羊座
            "金牛座",//金牛座
            "双子座",//双子座
            "巨蟹座",//巨蟹座
            "狮子座",//狮子座
            "处女座",//处女座
            "天秤座",//天秤座
            "天蝎座",//天蝎座
            "射手座",//射手座
            "摩羯座",//摩羯座
    };

    /**
     * Returns the single instance held by UserModelHolder; the holder class loads on first call,
     * so creation is lazy and class initialisation makes it happen once even across threads.
     */
    public static UserModel getInstance() {
        return UserModelHolder.mModelSp;
    }


    private static class UserModelHolder {
        private static final UserModel mModelSp = new UserModel();
    }

    public void notifyLoginSuccess() {
        setStateChanged();
        notifyObservers(new Event(EVENT_USER_LOGIN_SUCCESS));
    }

    public void notifyChatLoginSuccess() {
        setStateChanged();
        notifyObservers(new Event(EVENT_USER_CHAT_LOGIN_SUCCESS));
    }

    public void notifyLoginFail() {
        setStateChanged();
        notifyObservers(new Event(EVENT_USER_LOGIN_FAIL));
    }

    /**
     * The Boolean flag travels in event.data, so observers read it back from the Event rather than
     * from the event code.
     */
    public void notifyInputName(boolean isInput) {
        setStateChanged();
        Event event = new Event(EVENT_USER_INPUT_NAME);
        event.data = isInput;
        notifyObservers(event);
    }

    public void notifyInputPassword(boolean isInput) {
        setStateChanged();
        Event event = new Event(EVENT_USER_INPUT_PASSWORD);
        event.data = isInput;
        notifyObservers(event);
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Precondition: month is 1 to 12, otherwise dayArr[month - 1] throws
     * ArrayIndexOutOfBoundsException. The result is month when day is on or after that month's
     * cutoff, else month minus 1. Examples: March 20 gives 20 < 21, so index 2 (pisces); March 21
     * gives 3 (aries); January 5 gives 0 and December 25 gives 12, both capricorn.
     */
    private int getConstellationIndex(int month, int day) {
        // Cutoff for each month, indexed by month minus 1: the first day of the sign that starts
        // in that month.
        int dayArr[] = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};// 两个星座分割日
        int index = month;
        // 所查询日期在分割日之前，索引-1，否则不变
        if (day < dayArr[month - 1]) {
            index = index - 1;
        }
        return index;
    }

    public String getAstroTxt(int month, int day) {
        int index = getConstellationIndex(month, day);
        return astro[index];
    }

    public int getAstroImg(int month, int day) {
        int index = getConstellationIndex(month, day);
        // Same 0 to 12 order as constellationData, so one index picks the matching drawable.
        int IMG[] = {
                R.drawable.capricorn,
                R.drawable.aquarius,
                R.drawable.pisces,
                R.drawable.aries,
                R.drawable.taurus,
                R.drawable.gemini,
                R.drawable.cancer,
                R.drawable.leo,
                R.drawable.virgo,
                R.drawable.libra,
                R.drawable.scorpio,
                R.drawable.sagittarius,
                R.drawable.capricorn
        };
        return IMG[index];
    }

    public String getConstellationData(int month, int day) {
        int index = getConstellationIndex(month, day);
        return constellationData[index];
    }

    public void notifyLogout() {
        setStateChanged();
        notifyObservers(new Event(EVENT_USER_LOGOUT_SUCCESS));
    }

    /**
     * Public wrapper over the protected Observable.setChanged, so code outside the class can arm
     * the next notifyObservers.
     */
    public void setStateChanged() {
        this.setChanged();
    }



    /**
     * The result arrives asynchronously. If the profile is missing, the completion screen is
     * started from context. On failure, an error status or a refusal nothing happens, and the
     * current user is kept.
     */
    public void isPerfectInformation(final Context context, String from){
        Call<UserInfo> call = NetRequest.getHttpRequst()
                .getUserInfo("v1/user/profile", AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(context));
        call.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                // A null body covers non-2xx replies and empty bodies; code is compared as the
                // text "200", so any other code leaves the stored user untouched.
                if (response.body() == null || !"200".equals(response.body().getCode())) {
                    return;
                }
                // A 200 reply with no data or no profile counts as an incomplete profile.
                if (response.body().getData() != null && response.body().getData().getProfile() != null) {
                    UserModel.getInstance().setUser(response.body().getData().getProfile());
                }else{
                    Intent intent = new Intent(context,PerfectingUserInfoActivity.class);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {

            }
        });
    }


}
