package com.alipay.zoloz.toyger.blob;

/**
 * Holds info_cache, which the presenter copies into faceInfo when a scan completes.
 */
public class FaceDataFrameInfo {
    public static String info_cache;
}
