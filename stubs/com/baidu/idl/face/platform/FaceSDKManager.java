// Stand-in for Baidu's face SDK (licensed, not served by any registry): initialises the SDK under a licence. No licence exists for
// this project, so the licence check always refuses.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {
    private static final FaceSDKManager sInstance = new FaceSDKManager();

    public static FaceSDKManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        callback.initFailure(-1, "license " + licenseId + " (" + licenseFileName + ") is not valid");
    }
}
