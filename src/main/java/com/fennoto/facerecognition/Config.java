/*
 * Static settings for the face recognition code: face group ID, API key, secret key, license file
 * name and license ID.
 */
package com.fennoto.facerecognition;

public class Config {
    public static String groupID = "替换为你的人脸组groupID";
    public static String apiKey="YOUR_API_KEY";
    public static String secretKey="YOUR_SECRET_KEY";
    public static String licenseFileName = "idl-license.face-android"; // 请替换成从官网新申请的授权文件
    public static String licenseID="YOUR_LICENSE_ID" ;       // 请替换成对应授权文件的lincese授权ID

}
