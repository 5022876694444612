// Stand-in for the QQ wallet open-pay SDK's API (com.tencent.mobileqq.openpay.api.IOpenApi): reads
// the intent the wallet returns with. Only the member the app calls.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

public interface IOpenApi {

    /** True when the intent is the wallet's return; then the listener hears the response. */
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
