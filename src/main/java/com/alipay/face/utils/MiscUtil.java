package com.alipay.face.utils;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MiscUtil {
    /** The file's bytes, or null when it can't be read. */
    public static byte[] readFileContent(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static String genOssFileName(String prefix, String name, String suffix) {
        return prefix + "_" + name + "." + suffix;
    }

    /** Hex MD5 of the file, "" when it can't be read. */
    public static String getFileMd5(String path) {
        byte[] content = readFileContent(path);
        try {
            return content == null ? "" : String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
