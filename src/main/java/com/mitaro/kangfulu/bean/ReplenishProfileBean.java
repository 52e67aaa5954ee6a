package com.mitaro.kangfulu.bean;

/**prepareExtend/save 返回的居家康复资料*/
public class ReplenishProfileBean extends ExtendBean {
}
