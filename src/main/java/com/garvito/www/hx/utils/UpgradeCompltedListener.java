/*
 * Declares callbacks for the stages of an upgrade check, through error or cancellation.
 */
package com.garvito.www.hx.utils;

/**
 * 升级的时候的相关的监听器
 * 
 */
public interface UpgradeCompltedListener {
	void onStartCheck();

	void onServerResponse();

	void onCompleted();

	void onNotToUpdate();
	
	void onError();
	
	void onDownloading();
	
	void onCancel(int code);
}
