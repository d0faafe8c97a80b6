/*
 * Registration screen: collects a phone number, SMS verification code and password, registers them
 * through the account object from AccountFactory, and on success logs in with the same credentials
 * before closing. The verification-code field is bound to the phone field, so it reads the number
 * itself when its send button is pressed. On creation it also requests the list of supported
 * products and shows them in a bottom grid, hiding that area if the request fails. A successful
 * login records the login status, reports events and notifies UserModel listeners, choosing the
 * notification by AccountActivity.from.
 */
package com.cytavio.treehole.personal.account.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.account.observer.JalmelioAccountDataObserver;
import com.jalmelio.account.observer.JalmelioAccountObserver;
import com.jalmelio.account.pojo.ProductPojo;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.personal.account.view.MxEditTextAccount;
import com.cytavio.treehole.personal.account.view.MxEditTextPassword;
import com.cytavio.treehole.personal.account.view.MxEditTextVerifyCode;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.utils.RecordUtil;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.widget.MXToolbar;

import java.util.List;

/**
 * 注册
 */

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private MxEditTextAccount mAccount;
    private MxEditTextPassword mPassword;
    private MxEditTextVerifyCode mVerifycode;
    private GridView mProductGridView;
    private LinearLayout mBottomProductsView;
    /**
     * Set by regist and reused by login; login reads it without checking, so regist must run
     * first.
     */
    private JalmelioAccount mMoxiuuAccount;
    /**
     * Adapter behind the product grid, filled by setProducts.
     */
    private ProductsGridAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_register);

        // Must come after setContentView, since initViews looks up views in that layout.
        initViews();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mx_account_regist_btn_regist:
                // Each field is trimmed, so input made only of spaces counts as empty.
                String username = mAccount.getText().toString().trim();
                String password = mPassword.getText().toString().trim();
                String verifyCode = mVerifycode.getText().toString().trim();

                // Checks run in the order phone, code, password, and only the first missing one is
                // reported; break leaves the switch without registering.
                if (TextUtils.isEmpty(username)) {
                    T_StaticMethod.toastBottom(this, "请输入手机号~", Toast.LENGTH_SHORT).show();
                    break;
                } else if (TextUtils.isEmpty(verifyCode)) {
                    T_StaticMethod.toastBottom(this, "请输入验证码~", Toast.LENGTH_SHORT).show();
                    break;
                } else if (TextUtils.isEmpty(password)) {
                    T_StaticMethod.toastBottom(this, "请输入密码~", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Reached only when all three values are non-empty.
                regist(username, password, verifyCode);
                break;

            default:
                break;
        }


    }

    public void regist(String userName, String password, String verifyCode) {
        // Stored in the field so the later login call in onSuccess uses the same account object.
        mMoxiuuAccount = AccountFactory.getJalmelioAccount();
        mMoxiuuAccount.register(userName, password, verifyCode, new JalmelioAccountObserver() {
            @Override
            protected void onSuccess() {
                T_StaticMethod.toastBottom(RegistActivity.this, R.string.account_register_success, Toast.LENGTH_SHORT).show();
                // Logs in with the credentials just registered, so the user never types them
                // twice.
                login(userName, password);
            }

            @Override
            protected void onFailure(int code, String message) {
                // The failure message from the account library is shown as is; the screen stays
                // open for another try.
                T_StaticMethod.toastBottom(RegistActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void login(String accout, String password) {
        mMoxiuuAccount.login(accout,password, new JalmelioAccountObserver() {
            @Override
            protected void onSuccess() {
                // Reported on every successful login from this screen, before any status check.
                ReportAgent.onEvent("LoginSucc_PPC_wxy","from",AccountActivity.from,"way","moli");
                // Login status is saved only when none is recorded yet and the account reports
                // that it is logged in.
                if (!RecordUtil.getLoginStatus(RegistActivity.this)) {
                    if (AccountFactory.getJalmelioAccount().isLogged()) {
                        //  保存登陆状态
                        ReportAgent.onEvent("LoginStatus_PPC_wxy");
                        RecordUtil.saveLoginStatus(RegistActivity.this);
                    }
                }
                T_StaticMethod.toastBottom(RegistActivity.this, R.string.account_login_success, Toast.LENGTH_SHORT).show();
                UserModel.getInstance().isPerfectInformation(RegistActivity.this, AccountActivity.from);
                //用于判断在哪个tab中登录，执行之后的操作
                if ("ChatTab".equals(AccountActivity.from)){
                    UserModel.getInstance().notifyChatLoginSuccess();
                }else {
                    UserModel.getInstance().notifyLoginSuccess();
                }
                // The screen closes only after a successful login; a failed login leaves it open.
                finish();
            }

            @Override
            protected void onFailure(int code, String message) {
                T_StaticMethod.toastBottom(RegistActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void initViews() {
        findViewById(R.id.mx_account_regist_btn_regist).setOnClickListener(this);
        MXToolbar toolbar = findViewById(R.id.mx_account_regist_toolbar);
        toolbar.setTitleText("注册");

        mAccount = findViewById(R.id.mx_account_regist_phone);
        mPassword = findViewById(R.id.mx_account_regist_password);
        mVerifycode = findViewById(R.id.mx_account_regist_verify_code);

        // Lets the code widget read the phone number at the moment its send button is pressed.
        mVerifycode.onBindView(mAccount);

        mProductGridView = findViewById(R.id.mx_account_regist_grid_product_list);
        mBottomProductsView = findViewById(R.id.mx_account_regist_ll_bottom_products);
        mAdapter = new ProductsGridAdapter(this);
        mProductGridView.setAdapter(mAdapter);
        // Runs after the adapter is attached, so setProducts always has an adapter to fill.
        loadSupportProducts();


        // Phone keypad for the number field.
        mAccount.setInputType(InputType.TYPE_CLASS_PHONE);
    }


    public void loadSupportProducts() {
        AccountFactory.getJalmelioAccount().getSupportProducts(new JalmelioAccountDataObserver<List<ProductPojo>>() {
            @Override
            protected void onSuccess(List<ProductPojo> products) {
                setProducts(products);
            }

            @Override
            protected void onFailure(int code, String message) {
                // Any failure hides the whole bottom area instead of showing an empty grid.
                mBottomProductsView.setVisibility(View.GONE);
            }
        });
    }


    public void setProducts(List<ProductPojo> products) {
        // Made visible again here, since the failure branch may hide it.
        mBottomProductsView.setVisibility(View.VISIBLE);
        mAdapter.setData(products);
        mAdapter.notifyDataSetChanged();
    }
}
