// Stand-in for the QQ wallet open-pay SDK's factory (com.tencent.mobileqq.openpay.api.OpenApiFactory).
// No QQ wallet is here, so no payment is ever made: a return to the app (an intent whose scheme is
// "qwallet" + the app id, as the wallet calls back) is answered as not paid, retCode -1.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public final class OpenApiFactory {

    /** The wallet's result code for a payment that was not made (cancelled). */
    static final int RET_NOT_PAID = -1;

    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return (intent, listener) -> {
            Uri data = intent == null ? null : intent.getData();
            if (data == null || !("qwallet" + appId).equals(data.getScheme())) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.retCode = RET_NOT_PAID;
            listener.onOpenResponse(response);
            return true;
        };
    }
}
