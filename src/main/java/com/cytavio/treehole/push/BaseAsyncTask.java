/*
 * Adds start, which runs the task on AsyncTask's shared thread pool from Honeycomb on, and through
 * plain execute on older releases.
 */
package com.cytavio.treehole.push;

import android.os.AsyncTask;
import android.os.Build;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	public void start(Params... params){
		if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.HONEYCOMB){
			super.executeOnExecutor(THREAD_POOL_EXECUTOR,params);
		}else{
			super.execute(params);
		}
	}
}
