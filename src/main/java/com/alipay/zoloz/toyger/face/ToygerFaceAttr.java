package com.alipay.zoloz.toyger.face;

public class ToygerFaceAttr {
    /** Mean luma, 0 to 1. */
    public float brightness;
    /** Face quality score, 0 to 1. */
    public float quality;
}
