/*
 * Drives a face-scan screen. It puts a camera preview and overlay views into the host fragment and
 * runs a timed scan with retry prompts. After a completed scan it uploads the captured files, asks
 * the server to verify them, and finishes the activity with a result code. Lifecycle calls arrive
 * through IPresenter, and onViewAttach starts initToyger, which builds the camera view, starts
 * preview, initialises the shared ToygerPresenter singleton with uiControlHandler and starts the
 * countdown. Results are turned into message 903 by sendErrorCode and settled by onErrorCode,
 * while dialogs pause the countdown and shared WorkState until they are answered.
 */
package com.alipay.face.ui.toyger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.face.ToygerConst;
import com.alipay.face.ToygerPresenter;
import com.alipay.face.api.IZimFragment;
import com.alipay.face.api.IZimFragmentCallBack;
import com.alipay.face.camera.CameraSurfaceView;
import com.alipay.face.camera.ICameraInterface;
import com.alipay.face.config.OSSConfig;
import com.alipay.face.log.RecordLevel;
import com.alipay.face.log.RecordService;
import com.alipay.face.network.OssClientHelper;
import com.alipay.face.network.model.OCRInfo;
import com.alipay.face.network.model.ValidateParams;
import com.alipay.face.utils.CountdownUpdater;
import com.alipay.face.utils.MiscUtil;
import com.alipay.fintech.face.verify.R;
import com.alipay.zoloz.toyger.face.ToygerFaceAttr;
import com.alipay.zoloz.toyger.face.ToygerFaceService;

import faceverify.CameraConfig;
import faceverify.Network;
import faceverify.ScanConfig;
import faceverify.ScanStats;
import faceverify.VerifyCallback;
import faceverify.VerifyUtil;
import faceverify.WorkState;

public class FaceShowPresenter implements IPresenter {
    /**
     * Joins an error code and its business data into one string for message 903, which onErrorCode
     * splits apart again; for example "X" plus "msg" travels as "X~_~msg".
     */
    public static final String CODE_SPLIT_SIGN = "~_~";
    /**
     * Prompt code for the photinus phase, mapped to its top text by getPromptTitle alongside the
     * small codes 1 to 15.
     */
    public static final int TG_TIPS_DO_PHOTIUS = 100;

    /**
     * Values for pageStatus: onCreate and each retry set INIT, onPause sets PAUSE and onStop sets
     * STOP.
     */
    public static int STATUS_INIT = 0;
    public static int STATUS_PAUSE = 1;
    public static int STATUS_STOP = 2;

    /**
     * Reset in initToyger and read in onFaceComplete to log how long the scan took.
     */
    public long faceScanStartTime = System.currentTimeMillis();
    /**
     * Read in onDestroy to log how long the screen stayed alive.
     */
    public long activityStartTime = System.currentTimeMillis();

    /**
     * Created lazily by onBackPressed if onViewAttach has not installed one yet.
     */
    public IZimFragment.ICloseCallBack closeCallBack;
    public Activity mActivity;
    public IZimFragment mBizFragment;
    public FrameLayout mCameraContainer;
    public CameraSurfaceView mCameraSurfaceView;
    public ImageView mAvatarView;
    public FrameLayout mPhotinusContianer;
    public View mPhotinusView;
    /**
     * Counts the retries the user has accepted; checkRetryCount compares it with the configured
     * limit, and initToyger resets it to 0.
     */
    public int faceScanRetryCnt = 0;
    /**
     * Replaced on every retryFaceScan; paused while a dialog shows and cleaned up when the scan
     * completes, the page pauses or the screen is destroyed.
     */
    public CountdownUpdater mCountDown;

    /**
     * Last action code sent to the face service; starting at -1 means the first call to
     * updateUiShowAction always differs and posts message 914.
     */
    public int currentShowAction = -1;

    /**
     * Read by cleanAndRetryFaceScan to decide whether to restart the preview, by onResume to treat
     * a return from STOP as a user exit, and by the countdown to choose the dialog title.
     */
    public int pageStatus = STATUS_INIT;

    /**
     * Restarts the scan after the user accepts a retry dialog, then starts a new countdown through
     * message 910.
     */
    private void cleanAndRetryFaceScan() {
        // Only a pause stopped the camera preview (see onPause), so only then must it be started
        // again here.
        if (pageStatus == STATUS_PAUSE && mCameraSurfaceView != null) {
            ICameraInterface cameraInterface = mCameraSurfaceView.getCameraInterface();
            if (cameraInterface != null) {
                cameraInterface.getCamera().startPreview();
            }
        }
        pageStatus = STATUS_INIT;
        VerifyUtil.clearCheckpoints();
        // Logged before the increment, so the first retry is recorded as "user retry:0" followed
        // by the scan statistics summary.
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "faceScan", "status", "time out, user retry:" + faceScanRetryCnt + ScanStats.INSTANCE.summary());
        faceScanRetryCnt++;
        ScanStats.INSTANCE.clear();
        ScanStats.INSTANCE.restart();
        ToygerFaceService faceService = ToygerPresenter.instance.faceService;
        if (faceService != null) {
            try {
                // Face-service failures are swallowed so that the fragment is still told about the
                // retry and the countdown still restarts.
                faceService.retry(faceScanRetryCnt);
            } catch (Exception e) {
            }
        }
        mBizFragment.onRetry(faceScanRetryCnt);
        // Posted instead of calling retryFaceScan directly, so the new countdown starts on the
        // handler's thread after the current callback returns.
        uiControlHandler.sendEmptyMessage(910);

    }

    /**
     * Handles message 903: it splits off the business data, then either finishes at once or first
     * shows an error dialog chosen by showErrorMsgBox.
     */
    private void onErrorCode(String errCode) {
        String errorReason = "";
        if (errCode.contains(CODE_SPLIT_SIGN)) {
            // A limit of -1 keeps trailing empty parts, so "X~_~" still yields two elements and
            // codeContent[1] is the empty string rather than an index error.
            String[] codeContent = errCode.split(CODE_SPLIT_SIGN, -1);
            errCode = codeContent[0];
            errorReason = codeContent[1];
        }

        // An empty code, such as one coming from "~_~msg", is replaced by the system-exception
        // code so the response always carries a code.
        if (TextUtils.isEmpty(errCode)) {
            errCode = ToygerConst.ZcodeConstants.ZCODE_SYSTEM_EXC;
        }
        final String returnCode = errCode;
        mBizFragment.onVerifyEnd();
        boolean userCancelResult = returnCode.equals("3003");
        // With message boxes turned off in ToygerPresenter, or for code "3003", the result is sent
        // straight away and the business data split off above is passed along.
        if (!ToygerPresenter.instance.showMessageBox || userCancelResult) {
            sendResponseAndFinish(returnCode, errorReason);
            return;
        }

        // When a dialog is shown, the activity finishes only after OK, and with empty business
        // data; cancelling leaves the screen open.
        if (!showErrorMsgBox(errCode, new IZimFragmentCallBack.MessageBoxCallBack() {
            @Override
            public void onOK() {
                sendResponseAndFinish(returnCode, "");
            }

            @Override
            public void onCancel() {

            }
        })) {
            // Codes that showErrorMsgBox does not group into a dialog category finish immediately
            // with empty business data.
            sendResponseAndFinish(errCode, "");
        }
    }

    /**
     * Handles message 902: logs the scan cost, stops the camera and countdown, closes the
     * verification video and starts the upload, which later leads to server verification.
     */
    private void onFaceComplete() {
        long cost = System.currentTimeMillis() - faceScanStartTime;
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "faceScanCost", "cost", String.valueOf(cost));
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "faceScan", "status", "face completed");
        stopPreview();
        if (mCountDown != null) {
            mCountDown.cleanup();
        }
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "uploadFaceImage", "status", "start upload face image");
        ToygerPresenter.instance.closeVerifyVideo();
        uploadOss();
    }

    /**
     * WorkState in force before a dialog paused the scan; pauseFaceScanProcess(false) restores it.
     */
    public WorkState prevWorkState = null;

    /**
     * Pauses or resumes the countdown and the shared WorkState around a modal dialog;
     * showMessageBox calls it with true when a dialog opens and with false when it is answered.
     */
    private void pauseFaceScanProcess(boolean isPause) {
        // If the scan is already paused, only the countdown is paused, so prevWorkState keeps the
        // state from before the first pause and is not overwritten with PAUSE.
        if (isPause && ToygerPresenter.instance.workState == WorkState.PAUSE) {
            if (mCountDown != null) {
                mCountDown.pause();
                return;
            }
            return;
        }
        if (isPause) {
            if (mCountDown != null) {
                mCountDown.pause();
            }
            // setWorkState returns the previous state, which is kept so resuming can go back to
            // it.
            prevWorkState = ToygerPresenter.instance.setWorkState(WorkState.PAUSE);
            return;
        }
        if (mCountDown != null) {
            mCountDown.resume();
        }
        ToygerPresenter.instance.setWorkState(prevWorkState);
    }

    /**
     * Final step for every path through onErrorCode: logs the code, hands the result to
     * ToygerPresenter and closes the activity.
     */
    private void sendResponseAndFinish(String errCode, String bizData) {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "ToygerActivityClose", "errCode", errCode);
        ToygerPresenter.instance.sendResponse(errCode, bizData);
        mActivity.finish();
    }

    /**
     * Shows or hides the overlay image; when showing, it draws a shrunken, blurred copy of the
     * captured avatar over the camera area.
     */
    private void showAvatar(boolean show) {
        if (mAvatarView == null) {
            return;
        }

        if (!show) {
            mAvatarView.setVisibility(View.GONE);
            return;
        }
        mAvatarView.setVisibility(View.VISIBLE);

        Bitmap avatarMask = null;
        Bitmap avatar = ToygerPresenter.instance.avatar;
        if (avatar != null) {
            try {
                // The mask is one sixth of the avatar in each direction; for example a 600 by 800
                // avatar gives a 100 by 133 bitmap, since 800 / 6 = 133.3 is truncated.
                int avatarMaskWidth = (int) (avatar.getWidth() / 6.0f);
                int avatarMaskHeight = (int) (avatar.getHeight() / 6.0f);
                avatarMask = Bitmap.createBitmap(avatarMaskWidth, avatarMaskHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(avatarMask);
                // Scaling the canvas by the same 1/6 makes drawBitmap fit the whole avatar into
                // the small bitmap, and FILTER_BITMAP_FLAG smooths the downsampling.
                canvas.scale(1.0f / 6, 1.0f / 6);
                Paint paint = new Paint();
                paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                canvas.drawBitmap(avatar, 0, 0, paint);
                avatarMask = VerifyUtil.blur(avatarMask, 1, true);
            } catch (OutOfMemoryError e) {
            }
        }

        // With no avatar the view is made visible but its image is not changed.
        if (avatarMask != null) {
            mAvatarView.setImageBitmap(avatarMask);
        }
    }

    /**
     * Maps a face-tip code to an action code for the face service and posts it as message 914 only
     * when it differs from currentShowAction.
     */
    private void updateUiShowAction(int actionCode) {
        int showAction;

        switch (actionCode) {
            case 0: // normal status
                // Code 0 keeps the current action, so with currentShowAction at 3 the method
                // returns without posting anything.
                showAction = currentShowAction;
                break;
            case 11:
                showAction = 1;
                break;
            case 15: // 向右转
                showAction = 3;
                break;
            case 14: // 向左转
                showAction = 2;
                break;
            case 17:
                showAction = 5;
                break;
            default:
                // Any other code resets to action 0; for example code 7 gives 0, and this is sent
                // only if 0 is not already current.
                showAction = 0;
        }
        if (currentShowAction == showAction) {
            return;
        }
        currentShowAction = showAction;

        // Dropping a pending 914 first means only the newest action reaches the face service when
        // tips change quickly.
        uiControlHandler.removeMessages(914);
        Message msg = Message.obtain(uiControlHandler);
        msg.what = 914;
        msg.arg1 = currentShowAction;

        // Action 0 is posted at once, while other actions wait 100 ms; for example code 14 gives
        // action 2, delivered after 100 ms unless replaced first.
        uiControlHandler.sendMessageDelayed(msg, msg.arg1 == 0 ? 0 : 100);
    }

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that builds this
     * presenter. It is also handed to ToygerPresenter.init, and every case returns true so no
     * message falls through to another handler.
     */
    public final Handler uiControlHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 903:
                    // msg.obj carries the string built by sendErrorCode, possibly holding business
                    // data after "~_~".
                    onErrorCode((String) msg.obj);
                    break;
                case 904:
                    showFaceTips(msg.arg1, msg.arg2, msg.peekData());
                    break;
                case 911:
                    startPhotinus();
                    break;
                case 913:
                    if (mCountDown != null) {
                        mCountDown.pause();
                    }
                    // Covers the camera area with the blurred avatar while verification starts,
                    // with the countdown paused.
                    showAvatar(true);
                    mBizFragment.onPhotinusEnd();
                    mBizFragment.onVerifyBegin();
                    break;
                case 912:
                    onChangePhotinusColor(msg.arg1);
                    break;
                case 901:
                    // The int arguments are widened to doubles for onCameraSizeChanged.
                    onCameraSizeChanged(msg.arg1, msg.arg2);
                    break;
                case 902:
                    onFaceComplete();
                    break;
                case 910:
                    retryFaceScan();
                    break;
                case 914: {
                    ToygerFaceService faceService = ToygerPresenter.instance.faceService;
                    if (faceService != null) {
                        try {
                            // Face-service errors are swallowed, but the action is still recorded
                            // as current below.
                            faceService.setUiShowAction(msg.arg1);
                        } catch (Exception e) {
                        }
                    }
                    currentShowAction = msg.arg1;
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Picks the action line for a tip: action 0 shows the common tip text unless the tip code is
     * 0, action 1 shows the common tip, actions 2 and 3 the left or right turn guide, and any
     * other action, such as 5, shows nothing.
     */
    public String getActionTitle(int errCode, int showAction) {
        switch (showAction) {
            case 0:
                if (errCode == 0) {
                    return "";
                }
                // show normal;
                return getString(R.string.face_comm_tips_text);
            case 2:
                return getString(R.string.static_message_left_yaw_liveness);

            case 3:
                return getString(R.string.static_message_right_yaw_liveness);

            case 1:
                // show normal;
                return getString(R.string.face_comm_tips_text);
            default:
                return "";
        }
    }

    /**
     * Builds the exit handler used by the close button and by back presses.
     */
    public IZimFragment.ICloseCallBack getCloseCallBack() {
        return new IZimFragment.ICloseCallBack() {
            @Override
            public void onClose() {
                // showMessageBox returns true only if the dialog was actually shown; OK reports a
                // user exit, and Cancel simply lets the paused scan resume.
                if (FaceShowPresenter.this.showMessageBox(getString(R.string.message_box_title_exit_tip), getString(R.string.message_box_message_exit_tip), getString(R.string.message_box_btn_ok_tip), getString(R.string.message_box_btn_cancel_tip), new IZimFragmentCallBack.MessageBoxCallBack() {
                    @Override
                    public void onOK() {
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "userBack", "type", "pressCloseButton");
                        FaceShowPresenter.this.sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
                    }

                    @Override
                    public void onCancel() {

                    }
                })) {
                    // While the exit dialog is open, the scan statistics and the face service are
                    // reset so that scanning starts fresh if the user stays.
                    ScanStats.INSTANCE.clear();
                    ScanStats.INSTANCE.restart();
                    ToygerFaceService faceService = ToygerPresenter.instance.faceService;
                    if (faceService != null) {
                        try {
                            faceService.reset();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
    }

    /**
     * Maps a face-service tip code to its prompt text; codes 5 and 6 share one text, and 13 or any
     * code not listed gives an empty string.
     */
    public String getPromptTitle(int code) {
        switch (code) {
            case 1:
                return getString(R.string.no_face);

            case 2:
                return getString(R.string.distance_too_far);

            case 3:
                return getString(R.string.distance_too_close);

            case 4:
                return getString(R.string.face_not_in_center);

            case 5:
            case 6:
                return getString(R.string.bad_pitch);

            case 7:
                return getString(R.string.is_moving);

            case 8:
                return getString(R.string.bad_brightness);

            case 9:
                return getString(R.string.bad_quality);

            case 10:
                return getString(R.string.bad_eye_openness);

            case 11:
                return getString(R.string.blink_openness);

            case 12:
                return getString(R.string.stack_time);

            case TG_TIPS_DO_PHOTIUS:
                return getString(R.string.topText_do_photinus);

            case 14:
                return getString(R.string.left_yaw_guide);

            case 15:
                return getString(R.string.right_yaw_guide);

            default:
                return "";
        }
    }

    /**
     * Starts the scan: logs, builds and starts the camera view, initialises ToygerPresenter with
     * the camera interface and this handler, then starts the first countdown.
     */
    public void initToyger() {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "faceScan", "status", "start preview");
        VerifyUtil.checkpoint(-11706411, null);

        ToygerPresenter toygerPresenter = ToygerPresenter.instance;
        // Without the shared presenter nothing is started and no error code is sent.
        if (toygerPresenter == null) {
            return;
        }
        // startPreview uses mCameraSurfaceView without checking it, so it runs only after
        // initCameraView has succeeded.
        if (initCameraView()) {
            startPreview();
        }

        // A missing camera container leaves mCameraSurfaceView null, which is reported in the same
        // way as a failed presenter init.
        if (mCameraSurfaceView == null || !toygerPresenter.init(this.mActivity, this.uiControlHandler, mCameraSurfaceView.getCameraInterface())) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "faceScan", "status", "init toyger presenter fail");
            sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_INIT_TOYGER_ERROR);
            return;
        }
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "faceScan", "status", "faceScan init Success");
        // The retry count and scan start time are reset only after a successful init, so the scan
        // cost measures from this point.
        faceScanRetryCnt = 0;
        faceScanStartTime = System.currentTimeMillis();
        retryFaceScan();
    }

    /**
     * Returns true when another retry is allowed; if the limit is reached it shows a time-out
     * dialog whose OK sends the over-time code, and it returns false.
     */
    public boolean checkRetryCount() {
        WorkState state = ToygerPresenter.instance.workState;
        // Once the face is complete or the photinus phase runs, no retry prompt is shown at all.
        if (WorkState.FACE_COMPLETED == state || WorkState.PHOTINUS == state) {
            return false;
        }
        // The default limit of 4 applies when there is no scan config; otherwise retryTimes is
        // used as given, so with a value of 0 the very first check already shows the time-out
        // dialog.
        int times = 4;
        ScanConfig config = ToygerPresenter.instance.getConfig();
        if (config != null && config.getColl() != null) {
            times = config.getColl().retryTimes;
        }

        // For example, with a limit of 3, the check after the third accepted retry
        // (faceScanRetryCnt 3) shows the time-out dialog.
        if (faceScanRetryCnt >= times) {
            showMessageBox(getString(R.string.message_box_title_retry_face_scan_time_out), getString(R.string.message_box_message_retry_face_scan_time_out), getString(R.string.message_box_message_btn_retry_ok_time_out), null, new IZimFragmentCallBack.MessageBoxCallBack() {
                @Override
                public void onOK() {
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "faceScan", "status", "time out, not success");
                    FaceShowPresenter.this.sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_OVER_TIME);
                }

                @Override
                public void onCancel() {

                }
            });
            return false;
        }
        return true;

    }

    /**
     * Queues the files for upload under fixed indices: 0 for the face image, 1 and 2 for the
     * photinus color info and video, and 5 for the verification video; generateVerifyContent reads
     * their names back by these indices.
     */
    public void generateOSSContent(byte[] faceImageBytes, OSSConfig ossCfg) {
        OssClientHelper.getInstance().addUploadFile(0, ossCfg.BucketName, ossCfg.FileNamePrefix + "_0.jpeg", faceImageBytes);
        ToygerPresenter toygerPresenter = ToygerPresenter.instance;
        byte[] uploadFileContent;
        // Both photinus files must be readable; if either is missing neither is queued and the
        // photinus flag is cleared, so generateVerifyContent leaves both photinus paths empty.
        if (toygerPresenter.photinus) {
            uploadFileContent = MiscUtil.readFileContent(toygerPresenter.colorInfoFile);
            byte[] colorVideoBytes = MiscUtil.readFileContent(ToygerPresenter.instance.colorVideoFile);
            if (uploadFileContent != null && colorVideoBytes != null) {
                OssClientHelper.getInstance().addUploadFile(1, ossCfg.BucketName, MiscUtil.genOssFileName(ossCfg.FileNamePrefix, "colorinfo", "json"), uploadFileContent);
                OssClientHelper.getInstance().addUploadFile(2, ossCfg.BucketName, MiscUtil.genOssFileName(ossCfg.FileNamePrefix, "colorvideo", "mp4"), colorVideoBytes);
            } else {
                ToygerPresenter.instance.photinus = false;
            }
        }

        String verifyVideoFile = toygerPresenter.verifyVideoFile;
        // The null check comes before TextUtils.isEmpty, which returns true for null anyway, so
        // either way an unset path skips the video.
        if (toygerPresenter.verifyVideo && verifyVideoFile != null && !TextUtils.isEmpty(verifyVideoFile)) {
            byte[] verifyVideoFileContent = MiscUtil.readFileContent(verifyVideoFile);
            // At least three bytes are needed before the first two are checked for the archive
            // header; shorter content is not uploaded.
            if (verifyVideoFileContent != null && verifyVideoFileContent.length > 2) {
                String suffix = "mp4";
                // "PK" header marks a zip archive
                if (verifyVideoFileContent[0] == 80 && verifyVideoFileContent[1] == 75) {
                    suffix = "zip";
                }
                OssClientHelper.getInstance().addUploadFile(5, ossCfg.BucketName, MiscUtil.genOssFileName(ossCfg.FileNamePrefix, "verifyvideo", suffix), verifyVideoFileContent);
            }
        }
    }

    /**
     * Builds the request sent to the server after the upload, using file names recorded by
     * OssClientHelper and the state held on ToygerPresenter.
     */
    public ValidateParams generateVerifyContent() {
        Bitmap faceImage;
        ToygerPresenter toygerPresenter = ToygerPresenter.instance;
        String zimId = toygerPresenter.zimId;
        ToygerFaceAttr faceAttr = toygerPresenter.faceAttr;
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "startNetVerify", "status", "start net verify");

        String ossVerifyVideo = "";
        String ossVerifyVideoMd5 = "";
        // The MD5 and upload name are set only when a video path exists; otherwise both stay empty
        // and a failed video is logged.
        if (ToygerPresenter.instance.verifyVideo) {
            if (!TextUtils.isEmpty(ToygerPresenter.instance.verifyVideoFile)) {
                //local video file

                ossVerifyVideoMd5 = MiscUtil.getFileMd5(ToygerPresenter.instance.verifyVideoFile);
                ossVerifyVideo = OssClientHelper.getInstance().getUploadFileName(5);
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "makeVideo", "status", "true");
            } else {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "makeVideo", "status", "false");
            }
        }
        OSSConfig ossConfig = ToygerPresenter.instance.ossConfig;
        // Only the photinus file names get this "/bucket/" prefix; the face file and verification
        // video names are used without it, and with no OSS config the prefix is just "/".
        String ossPrefix = "/";
        if (ossConfig != null) {
            ossPrefix = "/" + ossConfig.BucketName + "/";
        }

        String ossFaceFile = OssClientHelper.getInstance().getUploadFileName(0);
        String ossPhotinusMetaFile = "";
        String ossPhotinusVideoFile = "";
        if (ToygerPresenter.instance.photinus) {
            ossPhotinusMetaFile = ossPrefix + OssClientHelper.getInstance().getUploadFileName(1);
            ossPhotinusVideoFile = ossPrefix + OssClientHelper.getInstance().getUploadFileName(2);
        }

        OCRInfo ocrInfo = ToygerPresenter.instance.ocrInfo;
        byte[] bestFaceImageContent = ToygerPresenter.instance.getBestFace();
        // A null or empty best-face array leaves faceImage null, and a non-empty array that cannot
        // be decoded also yields null.
        if (bestFaceImageContent != null && bestFaceImageContent.length != 0) {
            faceImage = BitmapFactory.decodeByteArray(bestFaceImageContent, 0, bestFaceImageContent.length);
        } else {
            faceImage = null;
        }

        // setFaceImage is called first with the decoded bitmap and then with the raw bytes from
        // getBestFace.
        ValidateParams validateParams = new ValidateParams().setEnv(ToygerPresenter.instance.env).setZimId(zimId).setMetaInfo(ToygerPresenter.instance.metaInfo).setOssVerifyVideo(ossVerifyVideo).setOssVerifyVideoMd5(ossVerifyVideoMd5).setOssFaceFile(ossFaceFile).setOssPhotinusMetaFile(ossPhotinusMetaFile).setOssPhotinusVideoFile(ossPhotinusVideoFile)
                .setFaceImage(faceImage).setFaceImage(ToygerPresenter.instance.getBestFace()).setFaceAttr(faceAttr).setOcrInfo(ocrInfo).setFaceInfo(ToygerPresenter.instance.faceInfo);

        return validateParams;
    }

    /**
     * Needs mActivity, so it may be called only after onCreate or onViewAttach.
     */
    public String getString(int strId) {
        return mActivity.getString(strId);
    }

    /**
     * Creates the camera view and a hidden avatar overlay once and stacks both full-size in the
     * fragment's camera container; it returns false only when the fragment has no container.
     */
    public boolean initCameraView() {
        if (mCameraSurfaceView != null) {
            return true;
        }
        mCameraContainer = mBizFragment.getCameraContainer();
        if (mCameraContainer == null) {
            return false;
        }
        mCameraContainer.setVisibility(View.VISIBLE);

        mCameraSurfaceView = new CameraSurfaceView(mActivity, null);
        mAvatarView = new ImageView(mActivity, null);
        mAvatarView.setVisibility(View.GONE);
        mAvatarView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The avatar view is added after the camera view, so it is drawn above the preview when
        // made visible.
        mCameraContainer.addView(mCameraSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mCameraContainer.addView(mAvatarView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return true;
    }

    @Override
    public boolean isViewActive() {
        return mBizFragment.isActive();
    }

    /**
     * Always consumes the back press: the fragment gets the first chance, an open dialog swallows
     * it, and otherwise the exit dialog from the close callback is shown.
     */
    @Override
    public boolean onBackPressed() {
        if (mBizFragment.onBackPressed()) {
            return true;
        }

        if (mBizFragment.hasShowMessageBox()) {
            return true;
        }
        if (closeCallBack == null) {
            closeCallBack = getCloseCallBack();
        }
        closeCallBack.onClose();
        return true;
    }

    /**
     * Does nothing before the camera view exists; afterwards it passes the scale to the fragment
     * and makes the camera view's background transparent.
     */
    public void onCameraSizeChanged(double scaleWidth, double scaleHeight) {
        if (mCameraSurfaceView == null) {
            return;
        }
        mBizFragment.onCameraSizeChanged(scaleWidth, scaleHeight);
        mCameraSurfaceView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Colours the full-screen photinus view if it exists and always tells the fragment about the
     * new colour.
     */
    public void onChangePhotinusColor(int color) {
        if (mPhotinusView != null) {
            mPhotinusView.setBackgroundColor(color);
        }
        mBizFragment.onPhotinusColorUpdate(color);
    }

    /**
     * Same pattern as initCameraView: creates the full-size photinus view once in the fragment's
     * container and returns false only when there is no container.
     */
    public boolean initPhotinusView() {
        if (mPhotinusView != null) {
            return true;
        }
        mPhotinusContianer = mBizFragment.getPhotinusContainer();
        if (mPhotinusContianer == null) {
            return false;
        }
        mPhotinusContianer.setVisibility(View.VISIBLE);

        mPhotinusView = new View(mActivity, null);
        mPhotinusContianer.addView(mPhotinusView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return true;
    }

    /**
     * Only stores the fragment and activity; scanning starts later from onViewAttach.
     */
    @Override
    public void onCreate(IZimFragment f, Activity activity) {
        mBizFragment = f;
        mActivity = activity;
        pageStatus = STATUS_INIT;
    }

    /**
     * Tears down the scan: the countdown, face service, worker threads and avatar bitmap are
     * released, ToygerPresenter drops its references to the activity, handler, camera and face
     * data, and OSS uploads are released.
     */
    @Override
    public void onDestroy() {

        if (mCountDown != null) {
            mCountDown.cleanup();
        }
        ToygerPresenter toygerPresenter = ToygerPresenter.instance;
        ToygerFaceService faceService = toygerPresenter.faceService;
        if (faceService != null) {
            try {
                faceService.release();
            } catch (Exception e) {
            }
        }
        // Both workers are shut down before release, so no frame or file work keeps running
        // against the released presenter.
        toygerPresenter.shutdown(toygerPresenter.frameWorker);
        toygerPresenter.shutdown(toygerPresenter.fileWorker);
        Bitmap avatarBitmap = toygerPresenter.avatar;
        // The bitmap is recycled only once and the field is cleared, so later readers such as
        // showAvatar find null rather than a recycled bitmap.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            toygerPresenter.avatar.recycle();
            toygerPresenter.avatar = null;
        }

        toygerPresenter.release();
        toygerPresenter.activity = null;
        toygerPresenter.handler = null;
        toygerPresenter.cameraInterface = null;
        toygerPresenter.faceService = null;
        toygerPresenter.faceAttr = null;
        OssClientHelper.getInstance().release();

        String timeCost = Long.toString((System.currentTimeMillis() - activityStartTime));
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "destroyToygerActivity", "timeCost", timeCost);
        // Removing all queued callbacks and messages keeps delayed 914 actions or reposted
        // countdown updates from running after destruction.
        uiControlHandler.removeCallbacksAndMessages(null);
        uiControlHandler.removeMessages(0);
    }

    /**
     * Sends the verification request; every callback ends in sendErrorCode, so the outcome returns
     * to the handler as message 903.
     */
    public void onFilesUploadSuccess(boolean retry) {
        ValidateParams validateParams = generateVerifyContent();
        Network.client.verify(validateParams, retry, new VerifyCallback() {
            public void onNextVerify(int retCode, String retMsg) {
                // The numeric code is converted to a string, and the message travels as business
                // data after "~_~".
                FaceShowPresenter.this.sendErrorCode(retCode + "", retMsg);
            }

            @Override
            public void onValidateFail(String code, String msg, String bizData) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "netVerifyRes", "status", "success", "verify", "false", "msg", "Face Compare onValidateFail, retCodeSub=" + code + " retMessageSub=" + msg + " srvRes=" + bizData);
                // The server sub-code is appended to the verify-fail prefix, so it shows up in the
                // final result code.
                FaceShowPresenter.this.sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_VERIFY_FAIL_PREFIX + code);
            }

            @Override
            public void onError(String code, String msg) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "netVerifyRes", "status", "fail", "msg", "Face Compare onError, code=" + code + " errMsg=" + msg);
                Network.client.setNetworkError(code);
                FaceShowPresenter.this.sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NET_VERIFY_ERROR);
            }

            @Override
            public void onServerError(String code, String msg) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "netVerifyRes", "status", "fail", "msg", "Server Internal onError, code=" + code + " errMsg=" + msg);
                FaceShowPresenter.this.sendErrorCode(code);
            }

            @Override
            public void onSuccess() {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "netVerifyRes", "status", "success", "verify", "success");
                FaceShowPresenter.this.sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NET_VERIFY_SUCCESS);
            }
        });
    }

    /**
     * A full upload verifies with retry false; any shortfall, for example 3 of 4 files, still
     * verifies but with retry true.
     */
    public void onOSSUploadFinish(int filesUploaded, int total) {
        if (filesUploaded == total) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "ossUploadFileSuccess", "count", total + "");
            onFilesUploadSuccess(false);
            return;
        }
        onFilesUploadSuccess(true);
    }

    /**
     * Stops the preview and countdown when the screen is left during scanning and offers a retry
     * dialog; during result, completed or photinus states it returns without changing pageStatus.
     */
    @Override
    public void onPause() {
        WorkState state = ToygerPresenter.instance.workState;
        if (WorkState.RET == state || WorkState.FACE_COMPLETED == state || WorkState.PHOTINUS == state) {
            return;
        }
        if (mCameraSurfaceView != null) {
            ICameraInterface cameraInterface = mCameraSurfaceView.getCameraInterface();
            if (cameraInterface != null) {
                cameraInterface.getCamera().stopPreview();
            }
        }
        if (mCountDown != null) {
            mCountDown.cleanup();
        }
        // checkRetryCount may itself show the time-out dialog and return false, so only one of the
        // two dialogs is offered.
        if (checkRetryCount()) {
            showMessageBox(getString(R.string.message_box_title_operation_fail), "", getString(R.string.message_box_btn_retry_ok), getString(R.string.message_box_btn_retry_exit), new IZimFragmentCallBack.MessageBoxCallBack() {
                @Override
                public void onCancel() {
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "userBack", "type", "pressCloseButton");
                    FaceShowPresenter.this.sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
                }

                @Override
                public void onOK() {
                    FaceShowPresenter.this.cleanAndRetryFaceScan();
                }
            });
        }
        // Marks the pause so that accepting the retry later restarts the stopped preview in
        // cleanAndRetryFaceScan.
        pageStatus = STATUS_PAUSE;
    }

    @Override
    public void onResume() {
        // Returning from a stopped state counts as the user leaving, so the user-back code is sent
        // instead of resuming the scan.
        if (pageStatus == STATUS_STOP) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "userBack", "type", "pressBackClose");
            sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // onStop also hides any open dialog, and the next onResume reads STOP.
        pageStatus = STATUS_STOP;
        mBizFragment.hideMessageBox();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Entry point of the scan: stores the fragment and activity, installs the exit handler on the
     * fragment, then runs initToyger.
     */
    @Override
    public void onViewAttach(IZimFragment f, Activity activity) {
        mBizFragment = f;
        mActivity = activity;
        closeCallBack = getCloseCallBack();
        f.setCloseCallBack(closeCallBack);
        initToyger();
    }

    /**
     * Starts a countdown of the configured length, or of 20 seconds when the config is missing or
     * not positive; its updates go to the fragment and its end offers a retry.
     */
    public void retryFaceScan() {
        int second = 20;
        final ScanConfig config = ToygerPresenter.instance.getConfig();
        if (config != null && config.getColl() != null) {
            int seconds = config.getColl().seconds;
            if (seconds > 0) {
                second = seconds;
            }
        }

        final int countTime = second;
        mCountDown = CountdownUpdater.startCountDown(second, new CountdownUpdater.Callback() {

            @Override
            public void onCountDownUpdate(final int countdown) {
                // Countdown callbacks can come from another thread; each one reposts itself
                // through uiControlHandler so that the fragment is called on the main thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    uiControlHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCountDownUpdate(countdown);
                        }
                    });
                    return;
                }
                mBizFragment.onTimeChanged(countdown, countTime);
            }

            @Override
            public void onCountdownCompleted() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    uiControlHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCountdownCompleted();
                        }
                    });
                    return;
                }


                // On time-out, a retry dialog appears only if retries remain; OK retries and
                // Cancel sends the over-time code.
                if (checkRetryCount()) {
                    int retryTitle = R.string.message_box_title_retry_face_scan;
                    // The title changes to the operation-fail text when the page is not in its
                    // initial state, for example after a pause.
                    if (pageStatus != STATUS_INIT) {
                        retryTitle = R.string.message_box_title_operation_fail;
                    }

                    showMessageBox(getString(retryTitle), getString(R.string.message_box_message_retry_face_scan), getString(R.string.message_box_btn_retry_ok), null, new IZimFragmentCallBack.MessageBoxCallBack() {
                        @Override
                        public void onOK() {
                            FaceShowPresenter.this.cleanAndRetryFaceScan();
                        }

                        @Override
                        public void onCancel() {
                            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "faceScan", "status", "time out, user back");
                            FaceShowPresenter.this.sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_OVER_TIME);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the code without business data, so no "~_~" separator is appended.
     */
    public void sendErrorCode(String errCode) {
        sendErrorCode(errCode, null);
    }

    /**
     * Shows one of three dialogs for network, system or unsupported-device codes, compared without
     * regard to case; it returns false for any other code, and onErrorCode then finishes without a
     * dialog.
     */
    public boolean showErrorMsgBox(String errCode, IZimFragmentCallBack.MessageBoxCallBack callBack) {
        if (errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_INIT_ERROR) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_OVER_RATE_LIMIT) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_UPLOAD_IMAGE_ERROR) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NET_VERIFY_ERROR) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NETWORK_TIMEOUT) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NETWORK_ERROR)) {
            showMessageBox(getString(R.string.message_box_title_network), getString(R.string.message_box_message_network), getString(R.string.message_box_btn_ok_tip), null, callBack);
            return true;
        } else if (errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_INIT_TOYGER_ERROR) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_LIVENESS_ERROR) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_MODEL_LOAD_ERROR)) {
            showMessageBox(getString(R.string.message_box_title_sys_error), getString(R.string.message_box_message_sys_error), getString(R.string.message_box_btn_ok_tip), null, callBack);
            return true;
        } else if (errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_NO_DEVICE) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_OPEN_FAILED) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_STREAM_ERROR) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_NO_FRANT_CAMERA) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_OS_VERSION_LOW) || errCode.equalsIgnoreCase(ToygerConst.ZcodeConstants.ZCODE_UNSUPPORTED_CPU)) {
            showMessageBox(getString(R.string.message_box_title_not_support), getString(R.string.message_box_message_not_support), getString(R.string.message_box_btn_ok_tip), null, callBack);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles message 904: shows the prompt and action text for a tip code, then passes the same
     * code on to updateUiShowAction.
     */
    public void showFaceTips(int errCode, int showAction, Bundle bundle) {
        String promptTitle = getPromptTitle(errCode);
        String actionTitle = getActionTitle(errCode, showAction);

        mBizFragment.onFaceTipsUpdateFace(actionTitle, promptTitle);

        updateUiShowAction(errCode);
    }

    /**
     * Shows a dialog through the fragment unless one is already open; while it is open the scan is
     * paused, and either button resumes it before running the caller's callback.
     */
    public boolean showMessageBox(String title, String message, String okText, String cancelText, final IZimFragmentCallBack.MessageBoxCallBack callBack) {

        // A second dialog is refused and false is returned, so callers such as the exit handler
        // skip their follow-up work.
        if (mBizFragment.hasShowMessageBox()) {
            return false;
        }
        if (mBizFragment.onMessageBoxShow(title, message, okText, cancelText, new IZimFragmentCallBack.MessageBoxCallBack() {
            @Override
            public void onOK() {
                FaceShowPresenter.this.pauseFaceScanProcess(false);
                if (callBack != null) {

                    callBack.onOK();
                }
            }

            @Override
            public void onCancel() {
                FaceShowPresenter.this.pauseFaceScanProcess(false);
                if (callBack != null) {
                    callBack.onCancel();
                }
            }
        })) {
            pauseFaceScanProcess(true);
            return true;
        }
        return false;
    }

    /**
     * Handles message 911: creates the photinus view if needed and tells the fragment that the
     * phase has begun.
     */
    public void startPhotinus() {
        this.initPhotinusView();
        this.mBizFragment.onPhotinusBegin();
    }

    /**
     * Hides the avatar overlay and starts the camera with ToygerPresenter receiving its frames;
     * the preview width is set before init, and the fragment is notified even when the presenter
     * is missing.
     */
    public void startPreview() {
        showAvatar(false);
        ToygerPresenter toygerPresenter = ToygerPresenter.instance;
        if (toygerPresenter != null) {
            mCameraSurfaceView.setVisibility(View.VISIBLE);
            CameraConfig.previewWidth = 600;
            mCameraSurfaceView.init(mActivity, true, true, null);
            mCameraSurfaceView.setCameraCallback(toygerPresenter);
        }
        mBizFragment.onCameraPreviewBegin();
    }

    /**
     * Safe to call before the camera view exists; the fragment is always told that the preview
     * ended.
     */
    public void stopPreview() {
        ICameraInterface cameraInterface = null;
        if (mCameraSurfaceView != null) {
            cameraInterface = mCameraSurfaceView.getCameraInterface();
        }
        if (cameraInterface != null) {
            cameraInterface.stopPreview();
        }
        mBizFragment.onCameraPreviewEnd();
    }

    /**
     * Checks that a best face image and an OSS config exist, reporting an error code otherwise,
     * then queues the files and starts the upload, whose finish callback leads to
     * onOSSUploadFinish.
     */
    public void uploadOss() {
        byte[] bestface = ToygerPresenter.instance.getBestFace();
        if (bestface == null) {
            sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_FACE_IMAGE_ERROR);
            return;
        }
        OSSConfig ossConfig = ToygerPresenter.instance.ossConfig;
        if (ossConfig == null) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "uploadFaceImage", "status", "false", "errMsg", "ossConfig is invalid");
            sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_NET_INIT_ERROR);
            return;
        }

        // The helper is initialised before generateOSSContent queues files into it.
        OssClientHelper.getInstance().init();
        generateOSSContent(bestface, ossConfig);
        OssClientHelper.getInstance().startUploadFiles(ToygerPresenter.instance.context, ossConfig.OssEndPoint, ossConfig.AccessKeyId, ossConfig.AccessKeySecret, ossConfig.SecurityToken, new OssClientHelper.OssClientUploadListener() {

            @Override
            public void onFinish(int succFileCount, int total) {
                FaceShowPresenter.this.onOSSUploadFinish(succFileCount, total);
            }

            @Override
            public boolean onUploadSuccess(int index, String bucketName, String objectKey) {
                return true;
            }

            @Override
            public boolean onUploadError(int index, String bucketName, String objectKey, String errMsg) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "ossUploadFileError", "idx", index + "", "fileName", objectKey, "errMsg", errMsg);
                // Only an invalid access key ends the flow with its own code; other upload errors
                // are just logged and leave the decision to the finish count.
                if ("InvalidAccessKeyId".equalsIgnoreCase(errMsg)) {
                    FaceShowPresenter.this.sendErrorCode(ToygerConst.ZcodeConstants.ZCODE_OSS_TOKEN_INVALID);
                }
                return false;
            }
        });
    }

    /**
     * Packs the code and any business data into message 903 so that onErrorCode handles them on
     * the handler's thread; for example ("X", "msg") is sent as "X~_~msg".
     */
    public void sendErrorCode(String errCode, String bizData) {
        Message msg = Message.obtain();
        msg.what = 903;
        if (bizData != null) {
            errCode += CODE_SPLIT_SIGN + bizData;
        }
        msg.obj = errCode;
        uiControlHandler.sendMessage(msg);
    }
}
