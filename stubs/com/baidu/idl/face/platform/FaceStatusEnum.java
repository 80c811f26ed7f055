// Stand-in for Baidu's face SDK (licensed, not served by any registry): the statuses of a liveness check.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout
}
