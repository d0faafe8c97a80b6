/*
 * Shows a bottom-anchored dialog listing three reasons for reporting a chat partner. Tapping a
 * reason reports the "Chat_Report_Click_PPC_wxy" event with type ad, wu or other and dismisses.
 * Cancel reports type cancel and dismisses. No other action is taken. The constructor must run
 * initDataList before initView, because the adapter built in initView takes the list.
 */
package com.cytavio.treehole.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.utils.CommUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportChatDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private ListView mListView;
    private TextView textCancel;
    private List<Map<String, Object>> list;

    /**
     * SimpleAdapter pairs from and to by index: the "title" value of each row map fills the view
     * R.id.item in dialog_report_item, so both arrays must stay the same length.
     */
    String[] from = {"title"};
    int[] to = {R.id.item};
    /**
     * The order matters, because onItemClick maps positions 0, 1 and 2 to ad, wu and other. An
     * added entry would reach the default branch, which only dismisses without reporting.
     */
    private static final String[] strDatas = {"Ta发小广告", "Ta很污", "其他"};
    public ReportChatDialog(Context context) {
        super(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
        setContentView(view);
        this.context = context;
        initDataList();
        initDialog();
        initView(view);

    }


    /**
     * Builds one map per string under the key "title", matching the from array, so the list holds
     * one row per reason.
     */
    private void initDataList() {
        list = new ArrayList<>();
        for (int i = 0; i < strDatas.length; i ++) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", strDatas[i]);
            list.add(map);
        }
    }

    private void initDialog() {
        Window dialogwidows = getWindow();
        // Anchors the dialog to the bottom of the screen at 293 by 264 dp. Outside touches do not
        // close it, but Back still cancels it, and cancelling that way reports no event.
        dialogwidows.setGravity(Gravity.BOTTOM);// 底部
        WindowManager.LayoutParams attrs = dialogwidows.getAttributes();
        attrs.width = CommUtils.dp2px(context, 293f);
        attrs.height = CommUtils.dp2px(context, 264f);
        dialogwidows.setAttributes(attrs);
        setCanceledOnTouchOutside(false);
    }

    private void initView(View view) {
        textCancel = view.findViewById(R.id.dialog_text_cancel);
        textCancel.setText(R.string.chat_report_dialog_cancel);
        textCancel.setOnClickListener(this);

        mListView = view.findViewById(R.id.report_chat_list);
        mListView.setAdapter(new SimpleAdapter(context, list, R.layout.dialog_report_item, from, to));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        ReportAgent.onEvent("Chat_Report_Click_PPC_wxy", "type", "ad");
                        break;
                    case 1:
                        ReportAgent.onEvent("Chat_Report_Click_PPC_wxy", "type", "wu");
                        break;
                    case 2:
                        ReportAgent.onEvent("Chat_Report_Click_PPC_wxy", "type", "other");
                        break;
                    default:
                        break;
                }
                destoryDialog();
            }
        });
        mListView.setDivider(context.getResources().getDrawable(R.drawable.chat_report_item_divider));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_text_cancel:
                ReportAgent.onEvent("Chat_Report_Click_PPC_wxy", "type", "cancel");
                destoryDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the dialog, then hides the soft keyboard if a view still holds focus.
     */
    public void destoryDialog(){
        dismiss();
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) focusView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), 0);
        }
    }

}
