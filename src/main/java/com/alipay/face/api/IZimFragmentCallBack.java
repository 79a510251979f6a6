/*
 * Reports which message-box button was pressed: onOK or onCancel.
 */
package com.alipay.face.api;

public interface IZimFragmentCallBack {
    interface MessageBoxCallBack {
        void onOK();

        void onCancel();
    }
}
