/*
 * Plain holder for OSS upload credentials, bucket and object name prefix.
 */
package com.alipay.face.config;

public class OSSConfig {
    public String OssEndPoint;
    public String AccessKeyId;
    public String AccessKeySecret;
    public String SecurityToken;
    public String BucketName;
    public String FileNamePrefix;
}
