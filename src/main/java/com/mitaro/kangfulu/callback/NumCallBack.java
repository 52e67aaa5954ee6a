/*
 * Passes a single long value to whichever class implements it.
 */
package com.mitaro.kangfulu.callback;

/**
 * 
 * 自定义回调
 * 
 */
public interface NumCallBack {

	void getNum(long num);

}
