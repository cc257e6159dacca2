/*
 * Shows a camera preview that either the user or a paired watch can trigger, and tells the watch
 * to leave its camera screen when the preview closes. onCreate asks for storage and camera
 * permission and only after a grant inflates the layout, wires the two buttons and registers for
 * EventBus; until then the camera view stays null, which the lifecycle methods and takePicture
 * check. Taps and watch TAKE events both end in takePicture, which captures and plays a shutter
 * sound 200 ms later. onDestroy releases the camera and the player, then sends an exit request
 * unless the watch already closed the screen.
 */
package com.valbelia.fundo.btnotification.newui2.TakePictures;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.obvelio.fundo.Callback;
import com.obvelio.fundo.FunDo;
import com.obvelio.fundo.Request;
import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.utils.Log;
import com.obvelio.utils.VersionUtils;
import com.valbelia.bluetooth.HandlerMain;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.Utils;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.utils.ButtonUtils;
import com.mtk.app.remotecamera.AspectCameraView;
import com.pelrinor.bluetoothgyl.BluetoothMtkChat;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageCameraActivity extends BaseActivity {

    private static final String TAG = ImageCameraActivity.class.getSimpleName();
    /**
     * Used only to delay the shutter sound in takePicture.
     */
    private HandlerMain<ImageCameraActivity> mHandler = new HandlerMain<>(this);
    private ImageButton btnToggle;
    private ImageView ivTakePicture;
    private RxPermissions rxPermissions;
    private AspectCameraView customCameraView;
    /**
     * Created on the first capture and reused for later ones; released and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops a rapid second tap so that one double tap cannot fire two captures or two
            // camera switches.
            if (ButtonUtils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.iv_take_picture:
                    takePicture();
                    break;
                case R.id.toggle:
                    customCameraView.switchCamera();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and the later setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        rxPermissions = new RxPermissions(this);
        // The subscriber gets true only when both permissions are granted; on false the activity
        // keeps an empty window and never registers with EventBus.
        rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .subscribe(permission -> {
                    if (permission) {
                        setContentView(R.layout.activity_cameras);
                        customCameraView = (AspectCameraView) findViewById(R.id.cc_camera);
                        btnToggle = (ImageButton) findViewById(R.id.toggle);
                        ivTakePicture = (ImageView) findViewById(R.id.iv_take_picture);
                        btnToggle.setOnClickListener(onClickListener);
                        ivTakePicture.setOnClickListener(onClickListener);
                        EventBus.getDefault().register(this);
                    } else {
                        toast(R.string.permission_deny);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when permissions were denied, because the view is looked up only after a grant.
        if (customCameraView != null) {
            customCameraView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (customCameraView != null) {
            customCameraView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Registration happens only on the grant path, so the check avoids unregistering an
        // activity that never registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (customCameraView != null) {
            customCameraView.onDestroy();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // 已收到手表的 CLOSE 消息时不再发送退出拍照界面的消息, 否则通知手表退出拍照界面
        MessageEvent.ImageCamera imageCamera = EventBus.getDefault().getStickyEvent(MessageEvent.ImageCamera.class);
        if (imageCamera != null && imageCamera.state == MessageEvent.ImageCamera.State.CLOSE) {
            return;
        }
        // Type 3 sends the close through a singleton chat helper; every other type enqueues an
        // exit request instead.
        int watchType = SharedPreUtil.getWatchType(this);
        if (watchType == 3){
            BluetoothMtkChat.getInstance().sendCloseCramer();
        }else{
            final String method;
            final Request<Boolean> exitImageCameraReq;
            // Type 1 devices whose stored protocol version compares at or above V1.1.36 get the
            // newer exit command; all others, including type 1 below that version, get the older
            // one.
            if (watchType == 1 && VersionUtils.versionCompare(SharedPreUtil.getDeviceProtocolVersion(this), "V1.1.36") >= 0){
                method = "exitImageCameraNew";
                exitImageCameraReq = FunDo.with(this).exitImageCameraNew();
            }else{
                method = "exitImageCamera";
                exitImageCameraReq = FunDo.with(this).exitImageCamera();
            }
            // The result only feeds the log, since the activity is already being destroyed; method
            // is captured so each log line names which request was sent.
            exitImageCameraReq.enqueue(new Callback<Boolean>() {
                @Override
                public void onDone(BluetoothLeDevice bluetoothLeDevice, Conn conn, Cmd cmd, List<Pkt> responsePkts, Boolean isExit) {
                    Log.i(TAG, "onDestroy " + method + ": onDone: " + isExit);
                }

                @Override
                public void onUnsupported(BluetoothLeDevice bluetoothLeDevice, Conn conn, Cmd cmd, List<Pkt> responsePkts) {
                    Log.w(TAG, "onDestroy " + method + ": onUnsupported");
                }

                @Override
                public void onFailure(BluetoothLeDevice bluetoothLeDevice, Conn conn, Cmd cmd, Throwable t) {
                    Log.w(TAG, "onDestroy " + method + ": onFailure: " + Utils.getThrowableMessage(t));
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageCamera(MessageEvent.ImageCamera imageCamera) {
        switch (imageCamera.state){
            case TAKE:
                // Watch shutter requests that arrive while the activity is not in the foreground
                // are ignored, since onPause has already paused the camera view.
                if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    takePicture();
                }
                break;
            case CLOSE: {
                // finish leads to onDestroy, which checks the sticky ImageCamera event before
                // deciding whether to notify the watch.
                finish();
            }
            break;
        }
    }

    /**
     * Both the capture button and the watch TAKE event call this; it returns at once when
     * permissions were never granted.
     */
    private void takePicture() {
        if (customCameraView == null) {
            return;
        }
        try {
            customCameraView.takePicture();
            // The sound starts 200 ms after the capture call; errors while creating or starting
            // the player are printed and swallowed here.
            mHandler.postDelayed(() -> {
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = MediaPlayer.create(this, R.raw.paizhaook);
                    }
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 200);
        } catch (Exception e) {
            // If the capture call itself throws, the delayed sound is never posted, so a failed
            // capture plays no sound.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected boolean isSetStatusBar() {
        return false;
    }
}
