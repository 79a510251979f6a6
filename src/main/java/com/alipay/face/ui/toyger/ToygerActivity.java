/*
 * Creates the fragment in each onCreate and gives that same fragment to the presenter twice, first
 * to onCreate and then to onViewAttach. Every other callback runs super first and then the
 * presenter. onDestroy is the exception and calls the presenter first.
 */
package com.alipay.face.ui.toyger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.fintech.face.verify.R;

/** The face-scan screen: shows activity_toyger and hands its life cycle to FaceShowPresenter. */
public class ToygerActivity extends Activity {
    public final FaceShowPresenter presenter = new FaceShowPresenter();
    public ToygerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toyger);
        fragment = new ToygerFragment();
        // commitNow attaches the fragment synchronously, so it is attached before the presenter
        // gets it. It is added by tag with no container, so it has no view of its own and finds
        // its views in the activity's layout.
        getFragmentManager().beginTransaction().add(fragment, "zim").commitNow();
        presenter.onCreate(fragment, this);
        presenter.onViewAttach(fragment, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own onDestroy runs.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A true result from the presenter consumes the back press; only false lets the activity
        // handle it as usual.
        if (!presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
