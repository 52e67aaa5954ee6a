package com.mitaro.kangfulu.callback;

/**
 * 
 * 搜索回调
 * 
 */
public interface CommentCallBack {

	/**
	 * Receives the text entered in DialogSearch; both fragments restart their list from page 1
	 * with it.
	 */
	void getContent(String comment);

}
