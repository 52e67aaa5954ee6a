package com.mitaro.kangfulu.callback;

/**
 * 
 * 搜索回调
 * 
 */
public interface CommentCallBack {

	/**
	 * Receives the text entered in DialogSearch or DialogComment, "" from DialogShowMsg's OK, or
	 * the time slot picked in TimesAdapter.
	 */
	void getContent(String comment);

}
