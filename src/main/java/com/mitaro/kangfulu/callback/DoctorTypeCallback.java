/*
 * Passes a chosen DoctorTypeBean to a listener, as DoctorFragment registers on DoctorTypePop.
 */
package com.mitaro.kangfulu.callback;

import com.mitaro.kangfulu.bean.DoctorTypeBean;

/**
 * 
 * 自定义回调
 * 
 */
public interface DoctorTypeCallback {

	void getDoctorType(DoctorTypeBean type);

}
