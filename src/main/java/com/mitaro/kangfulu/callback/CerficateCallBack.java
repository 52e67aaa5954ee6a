package com.mitaro.kangfulu.callback;

/**
 * 
 * 自定义回调
 * 
 */
public interface CerficateCallBack {

	/**
	 * Carries two strings to the implementer.
	 */
	void setData(String lasetStr, String leaveStr);

}
