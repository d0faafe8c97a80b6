/*
 * Asks the user to confirm deleting one of their own posts. The owner opens it with dialogShow,
 * passing the post id, its list position and a Handler. Confirming sends a delete request carrying
 * the id, the account token and device info. A response with code "200" shows a success toast,
 * posts a message (what = 100, obj = position) so the owner can remove that row, and dismisses.
 * Any other response shows a failure toast and dismisses. The left button only dismisses.
 */
package com.cytavio.treehole.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.ConstantConfig;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.widget.dialog.BaseImgDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 个人展区的弹框
public class DeleteListDialog extends BaseImgDialog {

    public Context context;
    int position;
    private String delteID;
    Handler handler;
    /**
     * Used as Message.what; the receiving Handler must check for 100 to learn that a deletion
     * succeeded.
     */
    private final int REFUSE_LIST = 100;


    public DeleteListDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setImg(R.drawable.dialog_deleted);
        rightBtn.setText(R.string.personal_nolist_delete_yes);
        leftBtn.setText(R.string.personal_nolist_delete_no);
        dialogContent.setText(R.string.personal_nolist_delete);
    }

    /**
     * Use this instead of show(), because rightClick reads the id, position and handler stored
     * here. A null handler is allowed; no message is then sent.
     */
    public void dialogShow(String delteID, int position, Handler handler) {
        this.delteID = delteID;
        this.position = position;
        this.handler = handler;
        show();
    }

    @Override
    public void rightClick() {
        /* 删除 */
        ReportAgent.onEvent("My_ContentDelete_PPC_wxy");
        Log.i("DeleteListDialog", "delteID=" + delteID);
        Call<ResponseBase> call = NetRequest.getHttpRequst().deleteMe(ConstantConfig.TREE_HOLE_ME_DEL_URL, delteID,
                AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(context));
        // enqueue runs the request asynchronously, and on Android Retrofit delivers these
        // callbacks on the main thread, so the toasts and dismiss below run on the UI thread.
        call.enqueue(new Callback<ResponseBase>() {
            @Override
            public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                // A null body, which Retrofit returns for non-2xx HTTP responses, counts as
                // failure. The server code is compared as the string "200".
                if (response.body() != null && "200".equals(response.body().getCode())) {
                    T_StaticMethod.toastBottom(context, R.string.personal_nolist_delete_success, Toast.LENGTH_SHORT).show();
                    Message message = new Message();
                    message.what = REFUSE_LIST;
                    // The position is autoboxed to Integer, so the handler must unbox it when it
                    // removes the row.
                    message.obj = position;

                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                    destoryDialog();
                } else {
                    T_StaticMethod.toastBottom(context, R.string.personal_nolist_delete_fail, Toast.LENGTH_SHORT).show();
                    destoryDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBase> call, Throwable t) {
            }
        });
    }


    @Override
    public void leftClick() {
        destoryDialog();
    }

    /**
     * Dismisses the dialog, then hides the soft keyboard if a view still holds focus, so no
     * keyboard stays on screen after the dialog closes.
     */
    @Override
    public void destoryDialog() {
        dismiss();
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) focusView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), 0);
        }
    }
}
