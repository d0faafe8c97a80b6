/*
 * Collects the user's gender and birthday on a profile-completion screen, works out the zodiac
 * sign from the birthday, and sends all three to the server. Tab selections and date-picker
 * callbacks update the fields genger, brithday and mConstellation, and commit() reads them when
 * the commit button is pressed. A successful modify request is followed by getUserInfo(), which
 * stores the refreshed profile in the UserModel singleton, sets result code 200 and closes the
 * screen.
 */
package com.cytavio.treehole.personal.perfecting;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.R;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.personal.perfecting.adapter.SexGenerator;
import com.cytavio.treehole.personal.perfecting.bean.UserInfo;
import com.cytavio.treehole.personal.perfecting.view.PickTimeView;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.widget.MXToolbar;

import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerfectingUserInfoActivity extends BaseActivity implements
        PickTimeView.onSelectedChangeListener,View.OnClickListener{

    private TabLayout bottomNavigation;
    private MXToolbar perfectingToolbar;
    private PickTimeView pickDate;
    private SimpleDateFormat sdfDate;
    private TextView constellationTxt;
    private ImageView constellationImg;
    private Button commitBtn;

    private Context mContext;

    /**
     * Sign string from getConstellationData for the picked month and day; it is sent unchanged in
     * the modify request.
     */
    private String mConstellation;
    // 0 until a tab is chosen; tab 0 sets 1, tab 1 sets 2
    private int genger = 0;
    /**
     * Default birthday; initDataPicker shows the sign for month 8, day 8 so the displayed sign
     * matches this date before the user scrolls the picker.
     */
    private String brithday = "2000-08-08";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfecting_user_info);

        mContext = this;

        initView();
    }

    private void initView() {

        initTabLyout();

        initDataPicker();

        perfectingToolbar = findViewById(R.id.mx_account_perfecting_toolbar);
        perfectingToolbar.setTitleText(getResources().getString(R.string.perfecting_user_info_title));

        commitBtn = findViewById(R.id.perfecting_info_commit);
        commitBtn.setOnClickListener(this);

    }

    private void initDataPicker() {
        pickDate = findViewById(R.id.pickDate);
        pickDate.setViewType(1);
        pickDate.setColor(getResources().getColor(R.color.beauty_purple_6F), getResources().getColor(R.color.white_tran30));
        // The pattern must stay "yyyy-MM-dd", because onSelected splits the formatted string on
        // "-" and reads month and day from indexes 1 and 2, and the server receives this same
        // string as the birthday.
        sdfDate = new SimpleDateFormat("yyyy-MM-dd");

        pickDate.setOnSelectedChangeListener(this);

        constellationTxt = findViewById(R.id.sex_select_constellation_txt);
        constellationImg = findViewById(R.id.sex_select_constellation_img);
        // Seeds the sign for August 8 to match the default brithday, since onSelected only fires
        // once the user moves the picker.
        constellationTxt.setText(UserModel.getInstance().getAstroTxt(8, 8));
        constellationImg.setImageResource(UserModel.getInstance().getAstroImg(8, 8));
        mConstellation = UserModel.getInstance().getConstellationData(8, 8);
    }

    private void initTabLyout() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // One tab per entry in the SexGenerator arrays, so tab 0 is the female tab and tab 1 the
        // male tab. The listener is added only after the tabs, so TabLayout's automatic selection
        // of the first added tab fires no onTabSelected, and genger stays 0 until the user taps.
        for (int i = 0; i < SexGenerator.mTabIconRes.length; i++) {
            bottomNavigation.addTab(bottomNavigation.newTab().setCustomView(SexGenerator.getTabView(this, i)));
        }

        bottomNavigation.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Redraws every tab's button so only the tapped tab shows its pressed drawable and
                // the rest show the normal one.
                for (int i = 0; i < bottomNavigation.getTabCount(); i++) {
                    ImageView icon = bottomNavigation.getTabAt(i).getCustomView().findViewById(R.id.sex_select_button);
                    if (i == tab.getPosition()) {
                        icon.setImageResource(SexGenerator.mTabButtonResPressed[i]);
                    } else {
                        icon.setImageResource(SexGenerator.mTabButtonRes[i]);
                    }
                }
                if (tab.getPosition() == 0) {
                    genger = 1;
                } else {
                    genger = 2;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the first tab straight away lands here rather than in onTabSelected,
                // because TabLayout already counts it as selected. This path must also set genger,
                // or that choice would be lost. Only this tab's image changes, since it is already
                // the selected one.
                ImageView icon = tab.getCustomView().findViewById(R.id.sex_select_button);
                icon.setImageResource(SexGenerator.mTabButtonResPressed[tab.getPosition()]);
                if (tab.getPosition() == 0) {
                    genger = 1;
                } else {
                    genger = 2;
                }
            }
        });
    }

    @Override
    public void onSelected(PickTimeView view, long timeMillis) {
        // Example: a pick formatted as "1995-03-21" splits into ["1995", "03", "21"], and parseInt
        // turns "03" into 3, so text, image and sign are all looked up for month 3, day 21.
        brithday = sdfDate.format(timeMillis);
        String[] date = brithday.split("-");
        constellationTxt.setText(UserModel.getInstance().getAstroTxt(Integer.parseInt(date[1]), Integer.parseInt(date[2])));
        constellationImg.setImageResource(UserModel.getInstance().getAstroImg(Integer.parseInt(date[1]), Integer.parseInt(date[2])));
        mConstellation = UserModel.getInstance().getConstellationData(Integer.parseInt(date[1]), Integer.parseInt(date[2]));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.perfecting_info_commit :

                // A value of 0 means no tab was ever tapped, so the request is stopped with a
                // notice. Birthday and sign need no such check because they start with default
                // values.
                if (genger == 0){
                    T_StaticMethod.toast(mContext, R.string.perfecting_user_sex_notice,Toast.LENGTH_SHORT).show();
                    return;
                }

                commit();

                break;
        }
    }

    private void commit() {

        // Sends the three collected fields plus the current account token and the device info from
        // CommUtils. The call is queued asynchronously, and the outcome arrives in the callbacks
        // below.
        Call<ResponseBase> call = NetRequest.getHttpRequst().modifyUserInfo(" v1/user/profile/modify",
                genger,
                brithday,
                mConstellation,
                AccountFactory.getJalmelioAccount().getToken(),
                CommUtils.getMoblieInfo(mContext));

        call.enqueue(new Callback<ResponseBase>() {
            @Override
            public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                // onResponse runs for any HTTP status, so only a "200" reply re-reads the profile.
                // A refusal shows the server's message; an error status leaves the screen as a
                // failed request does.
                if (response.body() == null || !"200".equals(response.body().getCode())) {
                    if (response.body() != null) {
                        T_StaticMethod.toast(mContext, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // The profile is re-read only after a "200" reply, so UserModel ends up holding
                // the copy the server stored.
                getUserInfo();
            }

            @Override
            public void onFailure(Call<ResponseBase> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the profile with the same token and device info. When the body and its data are
     * present, it stores the profile, shows the success toast, sets result 200 and finishes. A
     * null body or null data leaves the screen open with no message.
     */
    public void getUserInfo(){

        Call<UserInfo> call = NetRequest.getHttpRequst().getUserInfo("v1/user/profile",
                AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(this));
        call.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                if (response.body() != null && response.body().getData() != null){
                    //保存用户的基本信息
                    UserModel.getInstance().setUser(response.body().getData().getProfile());

                    T_StaticMethod.toast(mContext, R.string.perfecting_user_info_commit_success,Toast.LENGTH_SHORT).show();

                    // The launching screen receives 200 as the result code.
                    setResult(200);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {

            }
        });
    }

}
