/*
 * Turns a camera flash on and off through the android.hardware.Camera API, and keeps the switch
 * image, a stored flashlight state and a notification service in step with it. The launch intent's
 * "state" extra and later "com.refresh.lightstate" broadcasts both drive turnOnYourFlashLight and
 * turnOffYourFlashLight. A tap on the switch instead toggles from the state stored by
 * ResidenNotifyUtil. The camera and parameters fields are shared: onCreate may open the camera
 * early, turn-on opens it only while it is still null, and turn-off and onDestroy release it and
 * null it. Constants.isOpenFlight is set true after onCreate's open attempt and false in
 * onDestroy.
 */
package com.evvalin.mobilecleaner.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.permissions.PermissionsManager;
import com.evvalin.mobilecleaner.permissions.PermissionsResultAction;
import com.evvalin.mobilecleaner.service.ResidentNotifyService;
import com.evvalin.mobilecleaner.utils.Constants;
import com.evvalin.mobilecleaner.utils.DLog;
import com.evvalin.mobilecleaner.utils.ResidenNotifyUtil;

import java.util.List;

public class FlashLightActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fetched only right after Camera.open, so it always belongs to the camera currently held.
     * Turn-on edits it and writes it back.
     */
    private Camera.Parameters parameters;
    ImageView iv_flashlight_open;
    RelativeLayout rl_flashlight_bg;
    /**
     * The last state asked for by the intent or a broadcast. A tap on the switch neither reads nor
     * changes it.
     */
    boolean state ;
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false. An off broadcast turns the light off and also
            // closes this screen, while an on broadcast keeps it open.
            state = intent.getBooleanExtra("state",false);
            if (state){
                turnOnYourFlashLight();
            }else{
                turnOffYourFlashLight();
                finish();
            }
        }
    };

    /**
     * 点亮闪光灯时专用
     */
    Camera camera = null;
    /** The preview target, made once and reused by every turn-on; released in onDestroy. */
    private SurfaceTexture previewTexture;

    /**
     * 关闭闪光灯
     */
    private void turnOffYourFlashLight() {

        // The preview is stopped before release, and the field is nulled so the next turn-on opens
        // a fresh camera instead of reusing a released one.
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            // The stored state is set to off and the notification service is started again so it
            // can show the new state.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    iv_flashlight_open.setImageResource(R.drawable.cmt_flashlight_swith_off);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.cmt_flashlight_close);
                    ResidenNotifyUtil.swichFlashLight(FlashLightActivity.this,false);
                    startService(new Intent(FlashLightActivity.this, ResidentNotifyService.class));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If stopping or releasing throws, the switch shows the on images, and the stored
            // state is not changed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_flashlight_open.setImageResource(R.drawable.cmt_flashlight_swith_on);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.cmt_flashlight_open);
                }
            });


        }
    }

    /**
     * 打开闪光灯
     */
    private void turnOnYourFlashLight() {
        try {
            // Reuses a camera that onCreate or an earlier turn-on already opened.
            if (camera == null) {
                camera = Camera.open();
                parameters = camera.getParameters();
            }
            List<String> flashModes = parameters.getSupportedFlashModes();

            // Torch mode is preferred, then ON. For example, supported modes [off, auto, on] pick
            // ON. A null or empty list still gets torch set. A list with neither mode leaves the
            // mode as it was.
            if (flashModes != null && flashModes.size() > 0) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    // Turn on the flash
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(parameters);
            // The texture is created once and kept in the field. Every later turn-on sets the same
            // one as the preview target before starting the preview.
            if (previewTexture == null)
                previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_flashlight_open.setImageResource(R.drawable.cmt_flashlight_swith_on);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.cmt_flashlight_open);
                    // The stored state is set to on only after the camera calls have all returned
                    // without throwing.
                    ResidenNotifyUtil.swichFlashLight(FlashLightActivity.this,true);
                    startService(new Intent(FlashLightActivity.this, ResidentNotifyService.class));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as open throwing while the camera permission is not granted, shows
            // the off images and leaves the stored state unchanged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_flashlight_open.setImageResource(R.drawable.cmt_flashlight_swith_off);
                    rl_flashlight_bg.setBackgroundResource(R.drawable.cmt_flashlight_close);
                }
            });
        }
    }
    @Override
    public void initView() {
        iv_flashlight_open = (ImageView) findViewById(R.id.iv_flashlight_open);
        iv_flashlight_open.setOnClickListener(this);
        rl_flashlight_bg = (RelativeLayout) findViewById(R.id.rl_flashlight_bg);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_flashlight_open:

                DLog.e("************",v.toString());
                // The toggle follows the stored state, so it agrees with what the notification
                // shows, not with the state field.
                if (ResidenNotifyUtil.getFlashLightState(this)){
                    turnOffYourFlashLight();
                }else{
                    turnOnYourFlashLight();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light);

        // Registered before the camera is opened, so broadcasts that arrive while the permission
        // prompt is up are handled too. It is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.refresh.lightstate");
        registerReceiver(broadcastReceiver,filter);
        String permissions[] = {Manifest.permission.CAMERA};
        //针对6.0及以上系统，做动态权限申请
        boolean checkPermission=false;
        // checkPermission becomes true as soon as one listed permission is not granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                checkPermission=true;
                break;
            }
        }
        if (checkPermission){

            // On grant, the camera is opened in advance and the flag is set. On denial nothing
            // happens: the camera stays null, and each turn-on tries to open it again.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    try {

                        camera = Camera.open();
                        parameters = camera.getParameters();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Constants.isOpenFlight=true;
                }

                @Override
                public void onDenied(String permission) {
                }
            });
        }else{

            // The permission is already held, so the camera is opened at once. A failure is only
            // logged, and turn-on will try to open it again.
            try {

                camera = Camera.open();
                parameters = camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Constants.isOpenFlight=true;
        }
        // The launch intent's state is applied once, when the screen is created. With the
        // permission still pending, opening may throw, and the screen then shows off.
        state = getIntent().getBooleanExtra("state",false);
        if (state){
            turnOnYourFlashLight();
        }else{
            turnOffYourFlashLight();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver!=null){
            unregisterReceiver(broadcastReceiver);
        }
        //关闭摄像头
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (previewTexture != null)
            previewTexture.release();
        // Leaving the screen always stores the off state and refreshes the notification, whatever
        // the light was doing.
        ResidenNotifyUtil.swichFlashLight(FlashLightActivity.this,false);
        startService(new Intent(FlashLightActivity.this, ResidentNotifyService.class));
        Constants.isOpenFlight=false;
    }
}
