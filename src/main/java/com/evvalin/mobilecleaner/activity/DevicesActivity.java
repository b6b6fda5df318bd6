/*
 * Shows a device information screen with brand, model, Android version, screen size, device ID,
 * cameras, storage, RAM, CPU, GPU, battery level and battery temperature. onCreate fills the quick
 * Build fields directly and starts three sources: getDevicesInfoThread for the slow CPU, memory
 * and camera values, a hidden GL surface whose renderer reports the GPU name and vendor, and a
 * battery broadcast receiver. The worker thread and the GL thread cannot touch views, so both post
 * to mHandler, which writes the text on the main thread. The receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.evvalin.mobilecleaner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.CameraUtils;
import com.evvalin.mobilecleaner.utils.CpuUtils;
import com.evvalin.mobilecleaner.utils.TempUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DevicesActivity extends BaseActivity {

    /**
     * Views found in initView; onCreate calls initView before writing any of them.
     */
    TextView brand, model, camera, androidVersion, resolution, imei, temperature,
            ram, internal_Storage, cpu_Model, clock_range, cores, gpumodel,
            clock_Speed, battery_Level, manufacturer;

    /**
     * Fields from memorySize to clockSpeed are written by getDevicesInfoThread and read by
     * mHandler only after that thread's message with what 1 arrives.
     */
    String memorySize;

    String ram_size;

    String clockRange;
    String frontcameraPixels;
    String backcameraPixels;

    String cpuInfo;
    TelephonyManager mTm;



    String numCores;

    String clockSpeed;

    private BatterReceiver batterReceiver;

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
     * state at once and then each change.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        batterReceiver = new BatterReceiver();
        registerReceiver(batterReceiver, intentFilter);
    }

    @Override
    public void initView() {
        BannerUtils.setTitle(this, R.string.menu_deviceinfo);
        brand = (TextView) findViewById(R.id.brand);
        model = (TextView) findViewById(R.id.model);
        androidVersion = (TextView) findViewById(R.id.android);
        resolution = (TextView) findViewById(R.id.resolution);
        camera = (TextView) findViewById(R.id.camera);
        imei = (TextView) findViewById(R.id.imei);
        ram = (TextView) findViewById(R.id.ram);
        internal_Storage = (TextView) findViewById(R.id.internal_storage);
        cpu_Model = (TextView) findViewById(R.id.cpu_model);
        cores = (TextView) findViewById(R.id.cores);
        clock_range = (TextView) findViewById(R.id.clock_range);
        manufacturer = (TextView) findViewById(R.id.manufacturer);
        gpumodel = (TextView) findViewById(R.id.gpumodel);
        clock_Speed = (TextView) findViewById(R.id.clock_speed);
        battery_Level = (TextView) findViewById(R.id.battery_level);
        temperature = (TextView) findViewById(R.id.temperature);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_devices);
        // The GL view is added to the layout only so that a GL context is created; its renderer
        // reads the GPU strings and draws nothing.
        GLSurfaceView view = new DemoGLSurfaceView(this);

        LinearLayout ll_root = (LinearLayout) findViewById(R.id.ll_root);

        ll_root.addView(view);
        initView();
        mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        brand.setText(Build.BRAND);
        model.setText(Build.MODEL);
        androidVersion.setText(Build.VERSION.RELEASE);
        String widthHeight = CpuUtils.screenWidthHeight(this);
        resolution.setText(widthHeight);
        // getDeviceId needs the phone state permission, and from Android 10 it is refused to
        // ordinary apps; the row then stays empty.
        try {
            imei.setText(mTm.getDeviceId());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // The thread starts after initView, so the handler's message always finds the views set.
        new getDevicesInfoThread().start();
        registerBroadcast();

    }

    /**
     * Built when the activity is constructed on the main thread, so handleMessage runs there. what
     * 1 carries no payload and copies the fields set by the worker thread. Any other value expects
     * obj to be an Object array of GPU renderer and vendor.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Shown as front/back, for example "8MP/13MP" if CameraUtils returns such strings.
                String cameraInfo = frontcameraPixels + "/" + backcameraPixels;
                camera.setText(cameraInfo);
                internal_Storage.setText(memorySize);
                ram.setText(ram_size);
                cpu_Model.setText(cpuInfo);
                cores.setText(numCores);
                clock_range.setText(clockRange);
                clock_Speed.setText(clockSpeed);
            } else {
                Object[] objects = (Object[]) msg.obj;
                gpumodel.setText(objects[0].toString());
                manufacturer.setText(objects[1].toString());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batterReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    public class DemoGLSurfaceView extends GLSurfaceView {
        DemoRenderer mRenderer;

        public DemoGLSurfaceView(Context context) {
            super(context);
            // 设置Renderer到GLSurfaceView
            this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);

            mRenderer = new DemoRenderer();
            setRenderer(mRenderer);
        }
    }

    /**
     * Runs on the GL thread; onSurfaceCreated reads the GPU strings once the context exists, and
     * the other two callbacks do nothing.
     */
    public class DemoRenderer implements GLSurfaceView.Renderer {

        // 当系统创建GLSurfaceView时被调用
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            /*
             * 使用OpenGL ES API获取GPU信息 */
            String RENDERER = gl.glGetString(GL10.GL_RENDERER);

            System.out.println("GL_RENDERER = " + RENDERER);

            Message message = new Message();

            message.what = 0;

            // Index 0 is the renderer and index 1 the vendor, the order mHandler reads them in.
            Object[] objects = {gl.glGetString(GL10.GL_RENDERER),
                    gl.glGetString(GL10.GL_VENDOR)};

            message.obj = objects;
            mHandler.sendMessage(message);

        }


        public void onDrawFrame(GL10 gl) {
        }


        public void onSurfaceChanged(GL10 gl, int width, int height) {


        }
    }

    /**
     * Collects the values that need file or hardware reads off the main thread, then signals
     * mHandler with what 1 to show them all at once.
     */
    class getDevicesInfoThread extends Thread {
        public void run() {
            super.run();
            frontcameraPixels = CameraUtils.getCameraPixels(DevicesActivity.this, CameraUtils.HasFrontCamera());
            backcameraPixels = CameraUtils.getCameraPixels(DevicesActivity.this, CameraUtils.HasBackCamera());
            memorySize = CpuUtils.getAllMemorySize(DevicesActivity.this);
            ram_size = CpuUtils.getTotalMemorySize(DevicesActivity.this);
            // All spaces are removed, so "ARMv7 Processor" becomes "ARMv7Processor".
            cpuInfo = CpuUtils.getCpuName().replace(" ", "");
            numCores = CpuUtils.getNumCores() + "";
            // Shown as minimum-maximum, joined with a hyphen.
            clockRange = CpuUtils.getCpuMinFrequence() + "-"
                    + CpuUtils.getCpuMaxFrequence();
            // Only the first entry of the per-core list is shown.
            clockSpeed = CpuUtils.getEveryCpuState(DevicesActivity.this).get(0);

            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);

        }
    }


    class BatterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras fall back to 0 when missing, showing 0% and 0 degrees.
            int temp = intent.getIntExtra("temperature", 0);
            int level = intent.getIntExtra("level", 0);
            battery_Level.setText(level + "%");
            // The temperature extra is in tenths of a degree Celsius, shown in the stored unit.
            // For example, 305 gives 30℃ or 86℉.
            temperature.setText(TempUtils.showTemp(context, temp / 10.0));
        }

    }
}
