/*
 * Liveness-check screen built on the platform liveness activity; on success it hands the images to
 * a static field of FaceRecognitionModule and closes with a result code.
 */
package com.fennoto.facerecognition;

import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;

import java.util.HashMap;

/**
 * 活体检测页面
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 活体检测完成
     *
     * @param status 活体检测状态码
     * @param message 状态信息
     * @param base64ImageMap 可见光活体图片
     */
    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        /*
          可见光活体检测正常结束，返回活体检测结果和截图
         */
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            FaceRecognitionModule.base64ImageMap = base64ImageMap;
            setResult(1);
            finish();
        }else if(status == FaceStatusEnum.Error_DetectTimeout || status == FaceStatusEnum.Error_LivenessTimeout || status == FaceStatusEnum.Error_Timeout){
            setResult(0);
            finish();
        }

    }

    @Override
    public void finish(){
        super.finish();
    }
}
