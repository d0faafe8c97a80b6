/*
 * Variant of the timed push handler that takes the button image and link from "btn" and "btnurl"
 * and uses its own action string.
 */
package com.cytavio.treehole.push;

import org.json.JSONObject;

public class CustomUpgradeHanlder extends CustomPushHanlder {
	
	@Override
	protected String initAction(JSONObject jso){
		return jso.optString("btnurl");
	}
	
	@Override
	protected String initImage(JSONObject jso){
		return jso.optString("btn");
	}
	
	@Override
	protected String getActionString(){
		return "treehole.custom.version.upgrade.notification";
	}
	
	
}
