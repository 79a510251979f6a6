/*
 * Holds string result codes and nothing else, grouped by the digit after Z. Z1 codes name local
 * outcomes such as success, user back, timeout, liveness and model errors. Z2 codes name network
 * and upload failures, and Z3 codes name camera and device checks.
 */
package com.alipay.face;

public class ToygerConst {
    public static class ZcodeConstants {
        public static final String ZCODE_NET_VERIFY_SUCCESS = "Z1000";
        public static final String ZCODE_USER_BACK = "Z1001";
        public static final String ZCODE_OVER_TIME = "Z1002";
        public static final String ZCODE_SYSTEM_EXC = "Z1003";
        public static final String ZCODE_INIT_TOYGER_ERROR = "Z1004";
        public static final String ZCODE_LIVENESS_ERROR = "Z1005";
        public static final String ZCODE_MODEL_LOAD_ERROR = "Z1006";
        public static final String ZCODE_FACE_IMAGE_ERROR = "Z1007";
        public static final String ZCODE_NET_INIT_ERROR = "Z2000";
        public static final String ZCODE_NET_OVER_RATE_LIMIT = "Z2001";
        public static final String ZCODE_NET_UPLOAD_IMAGE_ERROR = "Z2002";
        public static final String ZCODE_NET_VERIFY_ERROR = "Z2003";
        public static final String ZCODE_NETWORK_TIMEOUT = "Z2004";
        public static final String ZCODE_NETWORK_ERROR = "Z2005";
        public static final String ZCODE_OSS_TOKEN_INVALID = "Z2006";
        public static final String ZCODE_ERROR_CAMERA_NO_DEVICE = "Z3000";
        public static final String ZCODE_ERROR_CAMERA_OPEN_FAILED = "Z3001";
        public static final String ZCODE_ERROR_CAMERA_STREAM_ERROR = "Z3002";
        public static final String ZCODE_NO_FRANT_CAMERA = "Z3003";
        public static final String ZCODE_OS_VERSION_LOW = "Z3004";
        public static final String ZCODE_UNSUPPORTED_CPU = "Z3005";
        /**
         * Unlike the rest, this is a two-character prefix rather than a whole code, so a code is
         * tested against it with startsWith, not equals.
         */
        public static final String ZCODE_VERIFY_FAIL_PREFIX = "Z5";
    }
}
