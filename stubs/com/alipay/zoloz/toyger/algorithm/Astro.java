// Stand-in for the native security channel of the face engine: it only counts the frames acknowledged.
package com.alipay.zoloz.toyger.algorithm;

public class Astro {
    public static int acked;

    public static int sub_message_channel_ack(byte[] data, int length) {
        return ++acked;
    }

    public static void sub_message_channel_init() {
        acked = 0;
    }
}
