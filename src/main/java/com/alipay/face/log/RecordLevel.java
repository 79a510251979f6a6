/*
 * Severity of a RecordService event: LOG_ERROR logs as Log.ERROR, any other as Log.INFO.
 */
package com.alipay.face.log;

public enum RecordLevel {
    LOG_INFO, LOG_ERROR
}
