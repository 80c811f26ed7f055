// Stand-in for Baidu's face SDK (licensed, not served by any registry): told how the SDK's initialisation ended.
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
