/*
 * Writes each event to logcat under the tag RecordService as one line: the event name, then its
 * key=value pairs.
 */
package com.alipay.face.log;

import android.util.Log;

public class RecordService {
    private static final RecordService INSTANCE = new RecordService();

    public static RecordService getInstance() {
        return INSTANCE;
    }

    public void recordEvent(RecordLevel level, String event, String... keyValues) {
        StringBuilder sb = new StringBuilder(event);
        // Reads pairs two at a time, so a trailing key without a value is dropped; ("a","1","b")
        // gives "event a=1".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        Log.println(level == RecordLevel.LOG_ERROR ? Log.ERROR : Log.INFO, "RecordService", sb.toString());
    }
}
