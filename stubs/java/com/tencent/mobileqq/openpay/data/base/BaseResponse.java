// Stand-in for the QQ wallet open-pay SDK's response (com.tencent.mobileqq.openpay.data.base.BaseResponse).
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {

    /** 0 paid; -1 cancelled; other values failed. */
    public int retCode;
}
