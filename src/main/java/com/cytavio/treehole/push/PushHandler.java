/*
 * Contract for code that turns a received push JSON payload into notification work.
 */
package com.cytavio.treehole.push;

import android.content.Context;

import org.json.JSONObject;

public interface PushHandler {
	
	public void handle(Context ctx,JSONObject jsonObject);
}
