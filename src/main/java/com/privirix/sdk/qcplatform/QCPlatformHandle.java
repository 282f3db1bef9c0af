package com.privirix.sdk.qcplatform;

import java.util.Map;

/**
 * Receives the results of the account platform's requests.
 */
public interface QCPlatformHandle {

    enum QCPlatformEvent {
        Login,
        CancelLogin,
        BindAcc,
        SendCode,
        ModifyPwd
    }

    /**
     * Called on the request's own thread. errCode 0 means success and -1 means no reply.
     */
    void handleEvent(QCPlatformEvent event, int errCode, Map<String, String> data);
}
