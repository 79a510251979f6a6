package com.alipay.zoloz.toyger.face;

import com.alipay.zoloz.toyger.algorithm.Astro;

import faceverify.i;
import faceverify.j1;
import faceverify.u0;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ToygerFaceServiceClosure17 implements java.lang.Runnable {
    public final int val$result;
    public final java.util.Map val$extIno;
    public final java.util.List val$infos;
    public final com.alipay.zoloz.toyger.face.ToygerFaceService this$0;

    public ToygerFaceServiceClosure17(com.alipay.zoloz.toyger.face.ToygerFaceService service, java.util.List list, java.util.Map map, int result) {
        this.this$0 = service;
        this.val$infos = list;
        this.val$extIno = map;
        this.val$result = result;
    }

    @Override
    public void run() {
        int i2;
        i.a(1196460533, null);
        System.currentTimeMillis();
        Astro.sub_message_channel_ack(((com.alipay.zoloz.toyger.face.ToygerFaceInfo) this.val$infos.get(0)).frame.data, ((com.alipay.zoloz.toyger.face.ToygerFaceInfo) this.val$infos.get(0)).frame.data.length);
        i.a(-1178656689, null);
        StringBuilder stringBuilder = new StringBuilder();
        byte[] digest = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(((com.alipay.zoloz.toyger.face.ToygerFaceInfo) this.val$infos.get(0)).frame.data);
            digest = instance.digest();
        } catch (NoSuchAlgorithmException unused) {
        }
        if (digest != null) {
            // j1.a appends the formatted byte and advances the index
            for (int index = 0; index < digest.length; index = j1.a("%02X", new Object[]{Byte.valueOf(digest[index])}, stringBuilder, index, 1)) {
            }
        }
        String lowerCase = stringBuilder.toString().toLowerCase();
        u0.b.add(lowerCase);
        com.alipay.zoloz.toyger.blob.FaceDataFrameInfo.info_cache = lowerCase;
        i.a(-67947074, null);
        this.this$0.blobManager.isMirror = this.this$0.isMirror;
        System.currentTimeMillis();
        byte[] generateBlob = this.this$0.blobManager.generateBlob(this.val$infos, this.val$extIno);
        i.a(1127347459, null);
        byte[] key = this.this$0.blobManager.getKey();
        com.alipay.zoloz.toyger.face.ToygerFaceService.totalFrame = 0;
        com.alipay.zoloz.toyger.face.ToygerFaceService.totalProcessFrame = 0;
        com.alipay.zoloz.toyger.face.ToygerFaceService.totalDropFrame = 0;
        if (this.this$0.mToygerCallback != null) {
            int i3 = 0;
            for (int i4 = 0; i4 < u0.c.size(); i4++) {
                i3 += ((Integer) u0.c.get(i4)).intValue();
            }
            for (int i5 = 0; i5 < u0.d.size(); i5++) {
                i3 += ((Integer) u0.d.get(i5)).intValue();
            }
            Astro.sub_message_channel_init();
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(i3));
            sb.append(".");
            if (android.os.Build.VERSION.SDK_INT < 17) {
                i2 = 0;
            } else {
                i2 = 4;
                try {
                    File file = new File("/sys/fs/selinux/enforce");
                    if (file.exists()) {
                        try (FileInputStream in = new FileInputStream(file)) {
                            i2 = in.read() == 49 ? 1 : 2;
                        }
                    } else {
                        i2 = 3;
                    }
                } catch (Exception unused2) {
                }
            }
            sb.append(i2);
            com.alipay.zoloz.toyger.blob.FaceDataFrameInfo.info_cache = sb.toString();
            i.a(429088411, null);
            u0.a();
            ((com.alipay.zoloz.toyger.face.ToygerFaceCallback) this.this$0.mToygerCallback).a(i3, generateBlob, key, this.this$0.blobManager.isUTF8());
        }
    }
}
