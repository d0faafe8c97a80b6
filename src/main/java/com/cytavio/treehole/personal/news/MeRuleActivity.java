/*
 * Shows the rules text, read from the bundled asset meyan_rule.txt, under a toolbar whose title
 * comes from string resources.
 */
package com.cytavio.treehole.personal.news;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.personal.bean.SystemInfoItem;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.widget.MXToolbar;

import java.io.IOException;
import java.io.InputStream;

public class MeRuleActivity extends BaseActivity {
    private MXToolbar mxToolbar;
    private TextView mContents;
    private SystemInfoItem info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info_detail);
        initView();
    }

    private void initView() {
        mxToolbar = findViewById(R.id.system_info_detail_toolbar);
        mContents = findViewById(R.id.system_info_detail_contents);
        mxToolbar.setTitleText(getResources().getString(R.string.personal_sysetm_info_rule_title));
        mContents.setText(ReadDayDayString(MeRuleActivity.this));

    }

    /**
     * Reads the whole asset into a buffer sized by available(), using one read call, and decodes
     * it with the platform default charset. On an IOException the stack trace is printed and null
     * is returned, which leaves the text view empty. The finally block closes the stream whether
     * or not reading succeeded.
     */
    public String ReadDayDayString(Context context) {
        InputStream is = null;
        String msg = null;
        try {
            is = context.getResources().getAssets().open(
                    "meyan_rule.txt");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            msg = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

}
