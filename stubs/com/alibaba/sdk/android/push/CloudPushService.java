// Stand-in for the cloud push service interface (com.alibaba.sdk.android.push): no push is rebuilt; only the device id the app reads.
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    /** An id for this install, stable across launches. */
    String getDeviceId();
}
