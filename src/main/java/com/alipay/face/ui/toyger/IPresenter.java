/*
 * Life-cycle hooks a screen forwards to its presenter. If onBackPressed returns true, the back
 * press counts as handled.
 */
package com.alipay.face.ui.toyger;

import android.app.Activity;
import android.content.Intent;

import com.alipay.face.api.IZimFragment;

public interface IPresenter {
    void onCreate(IZimFragment f, Activity activity);

    void onViewAttach(IZimFragment f, Activity activity);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isViewActive();

    boolean onBackPressed();
}
