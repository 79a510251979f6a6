/*
 * Certificate name and number for ocrInfo, both empty strings by default.
 */
package com.alipay.face.network.model;

public class OCRInfo {
    public String certName = "";
    public String certNo = "";
}
