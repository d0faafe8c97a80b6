/*
 * Shows the user agreement: the protocol.txt asset is read in full into a String and set on a
 * TextView under a toolbar titled with the screen's name.
 */
package com.cytavio.treehole.personal.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.widget.MXToolbar;

import java.io.IOException;
import java.io.InputStream;

/** 用户协议界面 */
public class MineSettingProtocolActivity extends BaseActivity {

	protected TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_activity_setting_protocol);
		
		MXToolbar mxToolbar = this.findViewById(R.id.mine_rl_toobar);
		mxToolbar.setTitleText("用户协议");
		mTextView=findViewById(R.id.mine_setting_protocol_wv);
		mTextView.setText(ReadDayDayString(this));
	}
	
	
	/**
	 * Returns the whole asset as text decoded with the platform default charset, or null if
	 * opening or reading throws an IOException.
	 */
	public String ReadDayDayString(Context context) {
		String msg = null;
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open("protocol.txt");
			// The buffer is sized from available() and filled by a single read call, so the whole
			// asset is read in one step.
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			msg = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
	
}
