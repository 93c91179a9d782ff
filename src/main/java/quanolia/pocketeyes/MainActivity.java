/*
 * Runs a full-screen camera screen that renders the live preview through a GPUImage view and takes
 * photos or videos from that rendered output. onResume checks permissions, builds a fresh GPU
 * view, opens the camera through CameraLoader and installs a filter chain of digital scale,
 * exposure and movie writer. onPause undoes these steps and persists the settings. Zoom first uses
 * the camera's hardware zoom ratios and scales the image digitally only past the last ratio.
 * Accelerometer motion plus a half-second timer drive automatic focusing, and a tap sets a focus
 * area when auto focus is off. An interstitial ad is shown on a local broadcast, at most once per
 * minute.
 */
package quanolia.pocketeyes;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import quanolia.pocketeyes.utils.CameraLoader;
import quanolia.pocketeyes.utils.FileManager;
import quanolia.pocketeyes.utils.UserDefaults;
import quanolia.pocketeyes.whiteballance.EffectItem;
import quanolia.pocketeyes.whiteballance.EffectsContainer;
import quanolia.pocketeyes.whiteballance.EffectsDialog;

/**
 * The SeekBar callbacks further down are empty; the click and sensor interfaces carry the real
 * behaviour of this screen.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        SensorEventListener {
    /**
     * Type codes for getOutputMediaFile: 1 gives an "IMG_…jpg" name, 2 gives a "VID_…mp4" name,
     * and any other value makes it return null.
     */
    public static final  int MEDIA_TYPE_IMAGE = 1;
    public static final  int MEDIA_TYPE_VIDEO = 2;
    /**
     * Upper bound of currentZoom, which covers hardware and digital zoom together; the lower bound
     * is 1.
     */
    private static final float TOTAL_ZOOM     = 35f;
    /**
     * Exposure is clamped to the range -0.4*5 = -2 up to +5, a span of 7 (1.4 * TOTAL_EXP), which
     * exposureTo uses to build its percentage.
     */
    private static final float TOTAL_EXP      = 5f;
    private GPUImageView             mGPUImageView;
    private ImageView    imgGallery, imgFocus, btnCapture, modeSwitch, gridButton;
    private View viewAnim, topPanel;
    private View          layInfo;
    private TextView      txtInfo, txtZoom, txtExposure, txtAutoFocus, txtFlash, txtLightMode, txtDuration;
    private RelativeLayout layRoot;
    private boolean isVideoMode, gridOn;
    private Button btnSwitchCamera;
    private boolean       autoFocusEnabled;
    private RelativeLayout dialogContainer;
    /**
     * Device orientation rounded to 0, 90, 180 or 270 by the orientation listener; it is passed to
     * both photo saving and video recording.
     */
    private int     screenDegree = 0;
    private boolean isFlashOn, hasFlash;
    private       boolean                  isRecording;
    /**
     * These three filters are created anew by setFilter on each resume, so zoomTo, exposureTo,
     * updateZoom and startRecording need setFilter to have run first.
     */
    private       GPUImageTransformFilter  scaleFilter;
    private       GPUImageExposureFilter   exposureFilter;
    private       GPUImageMovieWriter      mMovieWriter;
    /**
     * Focus polling timer: created by startTimer, cancelled and nulled by stopTimer, so it only
     * runs between onResume and onPause.
     */
    private       Timer                    timer;
    /**
     * Lives for the whole activity and is cancelled in onDestroy; tTask is the per-recording
     * duration task scheduled on it.
     */
    private       Timer                    timerVideo;
    private       TimerTask                tTask;
    /**
     * Seconds since recording began. It is incremented on the Timer thread and reset to 0 by
     * stopVideoTimer.
     */
    private long duration = 0;
    /**
     * Previous accelerometer reading. mInitialized seeds it from the first event, so that event
     * yields zero deltas instead of a jump from 0.
     */
    private float mLastX  = 0;
    private float mLastY  = 0;
    private float mLastZ  = 0;
    private       boolean            mInitialized;
    private OrientationEventListener myOrientationEventListener;
    private       CameraLoader             cameraLoader;
    private Sensor        mAccel;
    private SensorManager mSensorManager;
    private File    recordFile;
    /**
     * currentZoom is the total zoom the user asked for, and currentScale is the part of it applied
     * digitally by scaleFilter. The three values start at 0, 1 and 1 and are then overwritten by
     * the saved values in onCreate.
     */
    private float   currentExp   = 0, currentZoom = 1, currentScale = 1;
    /**
     * Set by needFocus on motion or tap. The focus timer calls autoFocus only once more than 1000
     * ms have passed since lastNeedFocus, so focusing waits until the device has been still for a
     * second.
     */
    private boolean needFocus;
    private long lastNeedFocus;
    /**
     * Hides the focus indicator. It is posted 1 s after a focus result, and touchFocus removes
     * pending posts so that an older hide cannot clear a newly placed indicator.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };
    private int screenWidth, screenHeight;
    /**
     * Static, so it survives recreation of this activity within the process; the delayed custom ad
     * in onResume therefore appears at most once per process.
     */
    private static boolean pagerAdWasShown = false;
    /**
     * Counts duration ticks; its parity swaps the capture button between two images each second,
     * which makes it blink while recording.
     */
    private int recordingIndex;
    private InterstitialAd mInterstitialAd;
    /**
     * lastAdShown starts at creation time in onCreate, so the first interstitial can only appear a
     * full AdInterval (one minute) later.
     */
    private long lastCapture, lastAdShown;
    private static final long AdInterval = DateUtils.MINUTE_IN_MILLIS;
    /**
     * Registered for NVApplication.SHOW_AD with the local broadcast manager in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitial();
        }
    };
    /**
     * Shared by the four zoom and exposure buttons. ACTION_DOWN starts the repeating adjustment in
     * touchedView, and ACTION_UP only clears isPressed, which ends the loop at its next tick.
     * Returning false leaves the event unconsumed.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPressed = true;
                    touchedView(v);
                    break;

                case MotionEvent.ACTION_UP:
                    isPressed = false;
                    break;

            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape before the layout is inflated.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Screen pixel size is read once here and later becomes the output size of recorded video.
        initScreenSize();

        // Starts the one-minute gap that showInterstitial requires before the first interstitial.
        lastAdShown = System.currentTimeMillis();

        layInfo = findViewById(R.id.layInfo);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtZoom = (TextView) findViewById(R.id.txtZoom);
        txtExposure = (TextView) findViewById(R.id.txtExposure);
        txtAutoFocus = (TextView) findViewById(R.id.txtAutoFocus);
        txtLightMode = (TextView) findViewById(R.id.txtLightMode);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        dialogContainer = (RelativeLayout) findViewById(R.id.dialogContainer);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = (RelativeLayout) findViewById(R.id.layRoot);
        imgFocus = (ImageView) findViewById(R.id.imgFocus);
        txtFlash = (TextView) findViewById(R.id.txtFlash);
        btnCapture = (ImageView) findViewById(R.id.btnCapture);
        imgGallery = (ImageView) findViewById(R.id.imgGallery);
        modeSwitch = (ImageView) findViewById(R.id.modeSwitch);
        gridButton = (ImageView) findViewById(R.id.gridButton);
        topPanel = findViewById(R.id.topPanel);

        // The auto-focus icon is sized to the text view's measured height, which is only known
        // after layout. Width keeps the aspect ratio, so a 48x32 drawable in a 24 px high view
        // becomes 36x24. The listener removes itself so the sizing runs once.
        txtAutoFocus.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = getResources().getDrawable(R.drawable.selector_af);
                img.setBounds(0, 0, img.getIntrinsicWidth() * txtAutoFocus.getMeasuredHeight() / img.getIntrinsicHeight(), txtAutoFocus.getMeasuredHeight());
                txtAutoFocus.setCompoundDrawables(null, null, img, null);
                txtAutoFocus.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        txtLightMode.setOnClickListener(this);
        txtAutoFocus.setOnClickListener(this);
        txtFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        findViewById(R.id.plusZoomButton).setOnTouchListener(touchListener);
        findViewById(R.id.minusZoomButton).setOnTouchListener(touchListener);
        findViewById(R.id.plusExposureButton).setOnTouchListener(touchListener);
        findViewById(R.id.minusExposureButton).setOnTouchListener(touchListener);

        //Accelerometer
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraLoader = new CameraLoader(this);

        btnSwitchCamera = (Button) findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);

        // With fewer than two cameras the switch button stays invisible, so its click handler is
        // never reached.
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }

        // Buckets the 0-359 degree reading into quarters centred on each right angle, so 320 maps
        // to 0 and 100 maps to 90. -1 is the unknown-orientation value (device lying flat) and
        // keeps the previous bucket.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == -1)
                    return;
                if (orientation >= 315 || (orientation < 45)) {
                    screenDegree = 0;
                } else if (orientation >= 45 && orientation < 135) {
                    screenDegree = 90;
                } else if (orientation >= 135 && orientation < 225) {
                    screenDegree = 180;
                } else if (orientation >= 225 && orientation < 315) {
                    screenDegree = 270;
                }
            }
        };

        // Checked once; the flash button handler uses it to refuse torch requests on devices
        // without a flash.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Created once here rather than per recording, because cancelling a Timer makes it
        // unusable; individual tasks are cancelled instead.
        timerVideo = new Timer();
        modeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode changes are ignored during recording, so the capture button cannot switch
                // to photo behaviour while a video is open.
                if (!isRecording) {
                    isVideoMode = !isVideoMode;
                    updateModeButtons();
                }
            }
        });
        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridOn = !gridOn;
                updateGridButton();
            }
        });
        // Restores the settings written by saveUserDefaults. Zoom and exposure only reach the
        // camera and filters later, when setFilter calls zoomTo and exposureTo.
        currentZoom = UserDefaults.getFloat(this, "currentZoom", 1f);
        currentScale = UserDefaults.getFloat(this, "currentScale", 1f);
        currentExp = UserDefaults.getFloat(this, "currentExp", 0f);
        autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled", true);
        isVideoMode = UserDefaults.getBoolean(this, "isVideoMode", false);
        gridOn = UserDefaults.getBoolean(this, "gridOn", true);

        cameraLoader.restoreState(this);

        txtAutoFocus.setSelected(autoFocusEnabled);
        updateModeButtons();
        updateGridButton();

        initAdMob();

        // Any sender of NVApplication.SHOW_AD within the app can ask this screen to show an
        // interstitial, subject to the checks in showInterstitial.
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(NVApplication.SHOW_AD));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that an exception there still lets the video timer be
        // cancelled below.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        timerVideo.cancel();
    }

    /**
     * Counterpart of the reads in onCreate, called from onPause so that the values survive the
     * activity being destroyed.
     */
    private void saveUserDefaults() {
        UserDefaults.putFloat(this, "currentZoom", currentZoom);
        UserDefaults.putFloat(this, "currentScale", currentScale);
        UserDefaults.putFloat(this, "currentExp", currentExp);
        UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        UserDefaults.putBoolean(this, "isVideoMode", isVideoMode);
        UserDefaults.putBoolean(this, "gridOn", gridOn);

        cameraLoader.saveState(this);
    }

    /**
     * Shows the white-balance button only when the current camera supports it; it is called again
     * after a camera switch because cameras differ.
     */
    private void updateEffectButtons() {
        if (cameraLoader.supportWhiteBalance()) {
            txtLightMode.setVisibility(View.VISIBLE);
        } else {
            txtLightMode.setVisibility(View.GONE);
        }
    }

    /**
     * Besides the icons, this shows the top panel holding the duration text only in video mode.
     */
    private void updateModeButtons() {
        if (isVideoMode) {
            modeSwitch.setImageResource(R.drawable.video_mode);
            btnCapture.setImageResource(R.drawable.video_button_background);
            topPanel.setVisibility(View.VISIBLE);
        } else {
            modeSwitch.setImageResource(R.drawable.photo_mode);
            btnCapture.setImageResource(R.drawable.photo_button_background);
            topPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The grid overlay is looked up on each call rather than held in a field.
     */
    private void updateGridButton() {
        View gridLayout = findViewById(R.id.gridLayout);
        if (gridOn) {
            gridButton.setImageResource(R.drawable.grid_on);
            gridLayout.setVisibility(View.VISIBLE);
        } else {
            gridButton.setImageResource(R.drawable.grid_off);
            gridLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A new GPU view is built on every resume and removed again in onPause. It is inserted at
     * index 0 so it draws beneath the other controls in layRoot.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cameraLoader.setGpuImageView(mGPUImageView);

        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tap-to-focus works only when auto focus is off. View-local coordinates define
                // the focus rectangle, while raw screen coordinates position the indicator.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                    float viewX = motionEvent.getRawX();
                    float viewY = motionEvent.getRawY();
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    float touchMajor = motionEvent.getTouchMajor();
                    float touchMinor = motionEvent.getTouchMinor();

                    // The rectangle is centred on the touch and sized by the contact ellipse: the
                    // major axis gives the width and the minor axis gives the height.
                    Rect touchRect = new Rect(
                            (int) (x - touchMajor / 2),
                            (int) (y - touchMinor / 2),
                            (int) (touchMajor / 2 + x),
                            (int) (touchMinor / 2 + y));

                    touchFocus(touchRect, new Point((int) viewX, (int) viewY));
                }
                return false;
            }
        });
    }

    /**
     * The filters run in group order: scale, then exposure, then the movie writer, so recorded
     * frames already carry the zoom and exposure. zoomTo and exposureTo then push the stored
     * values into the new filter instances.
     */
    private void setFilter() {
        List<GPUImageFilter> filters           = new LinkedList<>();

        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0f));

        filters.add(mMovieWriter = new GPUImageMovieWriter());

        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
        zoomTo(currentZoom);
        exposureTo(currentExp);
    }

    /**
     * Order matters here: the torch is turned off and recording is stopped while the camera is
     * still open, and only then is the camera released and the GPU view removed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        turnOffFlash();
        mSensorManager.unregisterListener(this);
        stopTimer();
        stopRecording();
        cameraLoader.releaseCamera();
        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }
        myOrientationEventListener.disable();

        saveUserDefaults();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imgFocus.setVisibility(View.GONE);



        // Without camera and both storage permissions, control passes to PermissionsActivity and
        // this activity finishes before it touches the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            Intent intent = new Intent(this, PermissionsActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // If the view or camera cannot be set up, this returns early. Filters, the focus timer and
        // the sensor listener are then not set up for this resume.
        try {
            initGpuImageView();
            cameraLoader.openCamera();
        } catch (Exception ex) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            Crashlytics.logException(ex);
            return;
        }

        // Runs after openCamera because it queries the opened camera's white-balance support.
        updateEffectButtons();
        setFilter();

        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }

        startTimer();
        //Accelerometer
        mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);
        displayImage(false);

        FileManager.getInstance().initPhotosPaths();


        // Until the stored AdActivityClicked flag is true, a one-shot 10-second countdown is
        // started on each resume. Its onFinish shows AdActivity only if some activity is visible
        // and the static flag shows it has not been shown yet.
        boolean adActivityClicked = UserDefaults.getBoolean(this, "AdActivityClicked", false);
        if (!adActivityClicked) {
            new CountDownTimer(10000, 10000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (NVApplication.isAnyActivityVisible() && !pagerAdWasShown) {
                        Answers.getInstance().logCustom(new CustomEvent("Custom Ad Shown"));
                        pagerAdWasShown = true;
                        AdActivity.showAd(MainActivity.this);
                    }
                }
            }.start();
        }
    }

    /**
     * Hold-to-repeat state. step starts at 0.1 and grows by 0.1 every 100 ms while held, so zoom
     * goes 1.0, then 1.1 after the first press, then 1.3 and 1.6 on the next ticks.
     */
    boolean isPressed;
    float   step = 0.1f;

    /**
     * On each tick this adjusts by step and reschedules itself. The first tick after release sees
     * isPressed false, resets step to 0.1 and stops the chain.
     */
    private void touchedView(final View view) {
        if (!isPressed) {
            step = 0.1f;
            return;
        }
        switch (view.getId()) {
            case R.id.minusZoomButton:
                zoomTo(currentZoom - step);
                break;

            case R.id.plusZoomButton:
                zoomTo(currentZoom + step);
                break;

            case R.id.minusExposureButton:
                exposureTo(currentExp - step);
                break;

            case R.id.plusExposureButton:
                exposureTo(currentExp + step);
                break;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                step += 0.1;
                touchedView(view);
            }
        }, 100);
    }

    /**
     * Clamps to [1, 35], so zoomTo(40) gives 35 and zoomTo(0.5) gives 1. It then provisionally
     * sets all of the zoom as digital scale, which updateZoom replaces with the part that hardware
     * zoom cannot cover.
     */
    public void zoomTo(float zoom) {
        currentZoom = zoom;

        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1f) {
            currentZoom = 1f;
        }

        currentScale = currentZoom;

        updateZoom();

    }

    /**
     * Clamps to [-2, 5]. The label shifts the value into 0..7, truncates it to tenths and divides
     * by 70. For 1.5: i = 3.5, p = 35, percent = 35 * 100 / 70 = 50, shown as "50.0%". At the
     * maximum, p = 70 gives exactly 100 and the text "100%".
     */
    public void exposureTo(float exp) {
        currentExp = exp;

        if (exp > TOTAL_EXP) {
            currentExp = TOTAL_EXP;
        } else if (currentExp < -TOTAL_EXP * 0.4f) {
            currentExp = -TOTAL_EXP * 0.4f;
        }

        exposureFilter.setExposure(currentExp);
        float i = currentExp + TOTAL_EXP * 0.4f;
        int p = (int) (i * 10);
        float percent = (float) p * 100 / (TOTAL_EXP * 1.4f * 10);
        if (percent == 100) {
            txtExposure.setText("100%");
        } else {
            txtExposure.setText(String.format(Locale.US, "%.1f%%", percent));
        }
    }

    /**
     * The gallery button shows a rounded thumbnail of FileManager's latest photo URI, or nothing
     * when that URI is null. withAnim fades the overlay up over 200 ms and then snaps it back to
     * transparent, which gives a capture flash.
     */
    private void displayImage(boolean withAnim) {
        String uri = FileManager.getInstance().getLastPhotoUri();
        if (uri == null) {
            imgGallery.setImageResource(android.R.color.transparent);
        } else {
            int radius = getResources().getDimensionPixelSize(R.dimen.gallery_icon_radius);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(radius)).build();
            ImageLoader.getInstance().displayImage(uri, imgGallery, options);
        }
        if (withAnim) {
            viewAnim.animate()
                    .alpha(1f).setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewAnim.setAlpha(0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCapture:

                // Each press first puts CameraLoader in the matching mode before starting or
                // stopping recording or taking a photo.
                if (isVideoMode) {
                    cameraLoader.changeToVideo();
                    toggleRecording();
                } else {
                    cameraLoader.changeToPhoto();
                    capture();
                }
                break;

            case R.id.btnSwitchCamera:

                if (getCamera() != null) {

                    // The torch is switched off on the old camera before switching, since
                    // isFlashOn describes only the camera that was open.
                    if (isFlashOn) {
                        turnOffFlash();
                    }
                    cameraLoader.switchCamera();
                    // Recomputes the hardware/digital zoom split against the new camera's zoom
                    // ratios.
                    updateZoom();
                    updateEffectButtons();
                }

                break;

            case R.id.imgGallery:
                Answers.getInstance().logCustom(new CustomEvent("GALLERY"));
                Intent intent = new Intent(this, GalleryActivity.class);
                startActivity(intent);
                break;

            case R.id.txtAutoFocus:
                // Besides the icon, this flag enables motion-triggered autofocus in
                // onSensorChanged and disables tap-to-focus on the GPU view.
                autoFocusEnabled = !autoFocusEnabled;
                txtAutoFocus.setSelected(autoFocusEnabled);
                break;

            case R.id.txtFlash:

                // Returns rather than breaks, so the toggle below never runs on devices without a
                // flash.
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;

            case R.id.txtLightMode:
                showWBDialog();
                break;
        }
    }

    /**
     * Toggles the white-balance picker: a non-empty container means the picker is showing and is
     * closed. Otherwise it builds the picker from the camera's supported modes and marks the
     * current mode; indexOf gives -1 if that mode is not in the list.
     */
    private void showWBDialog() {
        if (dialogContainer.getChildCount() > 0) {
            dialogContainer.removeAllViews();
        } else {
            if (getCamera() == null) {
                return;
            }
            Camera.Parameters params;
            try {
                params = getCamera().getParameters();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            List<String> effects = params.getSupportedWhiteBalance();
            String currEffect = params.getWhiteBalance();
            if (effects != null && effects.size() > 0) {
                List<EffectItem> effectItems = new ArrayList<>();
                for (String effect : effects) {
                    // Labels come from string resources named after the mode with '-' replaced by
                    // '_', so "cloudy-daylight" looks up "cloudy_daylight". A result of 0 means no
                    // such resource, and the raw mode name is shown instead.
                    int resID = getResources().getIdentifier(effect.replace('-', '_'), "string", getPackageName());
                    EffectItem effectItem;
                    if (resID == 0) {
                        effectItem = new EffectItem(effect, effect);
                    } else {
                        effectItem = new EffectItem(effect, getResources().getString(resID));
                    }

                    effectItems.add(effectItem);
                }

                EffectsContainer effectsContainer = new EffectsContainer(effectItems, effects.indexOf(currEffect));
                EffectsDialog effectDialog = new EffectsDialog();
                effectDialog.setParentView(dialogContainer, effectsContainer);
                effectDialog.setOnDismissListener(new EffectsDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(EffectItem selectedItem) {
                        try {
                            params.setWhiteBalance(selectedItem.getName());
                            cameraLoader.setCurrentWhiteBalance(selectedItem.getName());
                            getCamera().setParameters(params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Torch mode keeps the light on continuously for preview and video. isFlashOn changes only
     * after setParameters succeeds, so a failure, including a null camera, leaves the state and
     * icon as they were.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(params);

                isFlashOn = true;
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void turnOffFlash() {
        if (isFlashOn) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(params);

                isFlashOn = false;
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void toggleButtonImage() {
        txtFlash.setSelected(isFlashOn);
    }

    /**
     * Any earlier task is cancelled first so that two tasks never increment duration together. The
     * new task first fires after 1 s and then every second; it counts on the Timer thread and
     * updates views on the UI thread.
     */
    void startVideoTimer() {
        if (tTask != null)
            tTask.cancel();
        tTask = new TimerTask() {
            @Override
            public void run() {
                duration++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String durationString = "";
                        // Splits seconds into h:m:s. 3725 gives h = 1, m = (3725 - 3600) / 60 = 2
                        // and s = 3725 - 3720 = 5, shown as "01:02:05". Minutes and seconds get a
                        // leading zero below 10, and hours always get a single "0" prefix.
                        long h = duration / 3600;
                        long m = (duration - h * 3600) / 60;
                        long s = duration - (h * 3600 + m * 60);

                        String MM, SS;
                        if (m < 10)
                            MM = String.format(Locale.US, "0%d", m);
                        else
                            MM = String.valueOf(m);

                        if (s < 10)
                            SS = String.format(Locale.US, "0%d", s);
                        else
                            SS = String.valueOf(s);

                        if (h == 0) {
                            durationString = "00:" + MM + ":" + SS;
                        } else {
                            durationString = "0" + h + ":" + MM + ":" + SS;
                        }

                        txtDuration.setText(durationString);
                        if (recordingIndex % 2 == 0)
                            btnCapture.setImageResource(R.drawable.recording_button);
                        else
                            btnCapture.setImageResource(R.drawable.video_button);
                        recordingIndex++;
                    }
                });
            }

        };
        timerVideo.schedule(tTask, 1000, 1000);
    }

    /**
     * The button image is reset on every call, but duration and the label are reset only when a
     * task exists.
     */
    void stopVideoTimer() {
        btnCapture.setImageResource(R.drawable.video_button_background);
        if (tTask != null) {
            duration = 0;
            txtDuration.setText("00:00:00");
            tTask.cancel();
            tTask = null;
        }
    }

    /**
     * When the storage permission is missing, this requests it with code 100 and returns;
     * onRequestPermissionsResult calls capture again after a grant.
     */
    private void capture() {
        if (!checkPermissionsForCapture())
            return;
        if (getCamera() == null) {
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("PHOTO"));
        lastCapture = System.currentTimeMillis();
        // While recording, the frame is saved at once without a focus pass.
        if (isRecording) {
            takePicture();
        } else {
            try {
                // In continuous-picture mode the camera is already focusing, so the photo is taken
                // immediately. Otherwise one autofocus runs and the photo is taken in its callback
                // whether or not focus succeeded. Any exception still takes the photo.
                if (getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    takePicture();
                } else {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            takePicture();
                        }
                    });
                }
            } catch (Exception ex) {
                takePicture();
            }
        }
    }

    private void startRecording() {

        // Missing storage or audio permission triggers a request with code 200;
        // onRequestPermissionsResult toggles recording again after a grant.
        if (!checkPermissionsForRecord())
            return;

        if (!isRecording && getCamera() != null) {

            recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO, 0);
            Answers.getInstance().logCustom(new CustomEvent("VIDEO")
                    .putCustomAttribute("SUCCESS", Boolean.toString(recordFile != null)));
            if (recordFile == null) {
                Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            } else {
                isRecording = true;

                // The output uses the screen size read in onCreate and the orientation at the
                // moment recording starts. Changes in orientation during recording are not
                // applied.
                mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight, screenDegree);

                // The gallery and camera-switch buttons are disabled for the length of the
                // recording and re-enabled in stopRecording.
                imgGallery.setEnabled(false);
                btnSwitchCamera.setEnabled(false);
                startVideoTimer();
            }
        }
    }

    /**
     * Does nothing unless recording, which lets onPause call it unconditionally. It closes the
     * writer, registers the file with FileManager, flashes the thumbnail now and refreshes it
     * again one second later.
     */
    private void stopRecording() {
        if (isRecording) {
            isRecording = false;

            mMovieWriter.stopRecording();
            FileManager.getInstance().addVideo(recordFile);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayImage(false);
                }
            }, 1000);

            displayImage(true);
            stopVideoTimer();
            imgGallery.setEnabled(true);
            btnSwitchCamera.setEnabled(true);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // The bucket id is the hash of the lowercased full path and the bucket name is the
            // lowercased file name; "_data" carries the absolute path.
            values.put(MediaStore.Video.Media.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
            values.put("_data", recordFile.getAbsolutePath());
            addToGallery(recordFile, values, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
    }

    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Saves the GPU view's current frame into the app folder under the current epoch milliseconds
     * plus ".jpg". The callback registers the file with FileManager, flashes the thumbnail and
     * adds the file to the media store the same way stopRecording does for videos.
     */
    private void takePicture() {
        mGPUImageView.saveToPictures(getString(R.string.folder_name),
                System.currentTimeMillis() + ".jpg", screenDegree,
                new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(File file) {
                        FileManager.getInstance().addPhoto(file);
                        displayImage(true);
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                        values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
                        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
                        values.put("_data", file.getAbsolutePath());
                        addToGallery(file, values, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                });

    }

    /**
     * Inserts the prepared row into the given MediaStore collection. Only if that insert throws
     * does it fall back to asking the media scanner to index the file; the scan result is ignored.
     */
    private void addToGallery(File file, ContentValues values, Uri collection) {
        boolean failed = false;
        try
        {
            ContentResolver cr = getContentResolver();
            cr.insert(collection, values);
        } catch (Exception originalException) {
            failed = true;
        }
        if (failed) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            } catch (Exception ex) {
                // at least we tried
                ex.printStackTrace();
            }
        }
    }

    /**
     * Files go to Pictures/<folder_name>, which is created when missing; a failed mkdirs returns
     * null. A nonzero i is appended to the seconds, so i = 2 turns "…_HHmmss" into "…_HHmmss2" and
     * separates files made within the same second.
     */
    private File getOutputMediaFile(int type, int i) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (i != 0)
            timeStamp += i;
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * step is in hundredths, so zoomIn(50) adds 0.5. Clamping and the hardware/digital split
     * follow zoomTo.
     */
    public void zoomIn(float step) {
        currentZoom += step / 100;

        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1f) {
            currentZoom = 1f;
        }

        currentScale = currentZoom;

        updateZoom();
    }

    /**
     * Splits currentZoom between hardware and digital zoom. With ratios [100, 200, 400] and zoom
     * 10, the index reaches the last ratio (4x), so digital scale is 10 / 4 = 2.5. With zoom 1.5
     * the index is 0, the camera stays at 1x and scale is 1.
     */
    private void updateZoom() {

        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zoomRatios = parameters.getZoomRatios();
                // An empty or missing ratio list is treated as a single 1x ratio, so all zoom
                // becomes digital.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }

                int currZoomIdx = getCurrentZoomIndex(zoomRatios);
                int prevZoomIdx = parameters.getZoom();
                // setParameters is called only when the index actually changes, which avoids
                // reconfiguring the camera on every tick of a held button.
                if (prevZoomIdx != currZoomIdx) {
                    parameters.setZoom(currZoomIdx);
                    getCamera().setParameters(parameters);
                }

                if (currZoomIdx < zoomRatios.size() - 1) {
                    currentScale = 1;
                } else {

                    // beyond the camera's maximum zoom, scale the image digitally
                    float maxCamZoomFactor = zoomRatios.get(currZoomIdx) / 100f;
                    currentScale = currentZoom / maxCamZoomFactor;

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Whether the hardware step ran or threw, for example with no camera open, the scale
        // matrix and label are still updated. Without zoom support currentScale stays as the
        // caller set it, which is the full zoom.
        float[] transformedMatrix = new float[16];
        Matrix.setIdentityM(transformedMatrix, 0);
        Matrix.scaleM(transformedMatrix, 0, currentScale, currentScale, currentScale);
        scaleFilter.setTransform3D(transformedMatrix);
        txtZoom.setText(String.format(Locale.US, "%.1fx", currentZoom));
    }

    /**
     * Returns the lower index i of the first bracket where ratio[i] <= zoom <= ratio[i+1], in 1x
     * units. With [100, 200, 300] and zoom 2.5 that is 1, the 2x ratio. If no bracket matches, the
     * loop ends at the last index.
     */
    private int getCurrentZoomIndex(List<Integer> zoomRatios) {

        int i;
        for (i = 0; i < zoomRatios.size() - 1; i++) {
            double zoom1 = zoomRatios.get(i) / 100.0;
            double zoom2 = zoomRatios.get(i + 1) / 100.0;

            if (zoom1 <= currentZoom && currentZoom <= zoom2) {
                break;
            }
        }
        return i;
    }

    /**
     * May return null when no camera is open, so callers either check it or rely on their
     * exception handlers.
     */
    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }
        // Motion is the per-axis change between consecutive readings. If x moves from 0.1 to 0.8,
        // the delta of 0.7 exceeds 0.5 and asks for focus, but only while auto focus is enabled.
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);
        if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
            needFocus();
        }
        // The baseline moves on every event, so slow drift below 0.5 per reading never triggers
        // focusing.
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The null check prevents a second timer on repeated resumes. Every 500 ms it checks on the UI
     * thread whether focus is pending and the device has been still for more than 1 s.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();
                            if (needFocus && now - lastNeedFocus > 1000) {
                                autoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void needFocus() {
        needFocus = true;
        lastNeedFocus = new Date().getTime();
    }

    /**
     * Focuses only in auto or macro mode, and needFocus is cleared only then. In other modes the
     * flag stays set and the timer keeps checking. The callback shows success or failure and hides
     * the indicator one second later.
     */
    private void autoFocus() {
        if (getCamera() == null) {
            return;
        }
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            String mode = parameters.getFocusMode();

            if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {

                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                        focusHandler.postDelayed(focusRunnable, 1000);
                    }
                });
                needFocus = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs at least one supported focus area; otherwise it only sets the focus-pending flag.
     * needFocus at the end makes the timer run a full autofocus once the device has been still for
     * a second.
     */
    private void touchFocus(Rect touchRect, Point viewPoint) {
        if (getCamera() == null) {
            return;
        }
        try {
            focusHandler.removeCallbacks(focusRunnable);
            imgFocus.setImageResource(R.drawable.focus);
            Camera.Parameters parameters = getCamera().getParameters();

            if (parameters.getMaxNumFocusAreas() != 0) {
                Rect focusArea = new Rect();

                // map view coordinates to the camera's -1000..1000 focus area space
                focusArea.set(touchRect.left * 2000 / mGPUImageView.getWidth() - 1000, touchRect.top * 2000 / mGPUImageView.getHeight() - 1000, touchRect.right * 2000 / mGPUImageView.getWidth() - 1000, touchRect.bottom * 2000 / mGPUImageView.getHeight() - 1000);
                // Integer mapping of view pixels to the camera's -1000..1000 space. In a 1080 px
                // wide view, left = 540 maps to 540 * 2000 / 1080 - 1000 = 0. Parts of the
                // rectangle that fall outside the valid range are then clipped off.
                focusArea.intersect(-1000, -1000, 1000, 1000);

                ArrayList<Camera.Area> focusList = new ArrayList<>();
                // The single area carries weight 1000, and focus mode is forced to auto so that it
                // takes effect and autoFocus will act on it.
                focusList.add(new Camera.Area(focusArea, 1000));
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                parameters.setFocusAreas(focusList);
                getCamera().setParameters(parameters);

                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Margins centre the indicator on the raw touch point using its current size.
                relParams.setMargins(viewPoint.x - (imgFocus.getWidth() / 2), viewPoint.y - (imgFocus.getHeight() / 2), 0, 0);

                imgFocus.setVisibility(View.VISIBLE);
                imgFocus.setLayoutParams(relParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the failed-focus image is shown and hidden after the usual second.
            imgFocus.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(focusRunnable, 1000);
        }
        needFocus();
    }

    /**
     * Pixel size of the default display, used as the recorded video size.
     */
    public void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Request code 100 ties the result back to photo capture in onRequestPermissionsResult.
     */
    private boolean checkPermissionsForCapture() {

        boolean isReady = true;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            isReady = false;
        }

        return isReady;
    }

    /**
     * Request code 200 ties the result back to recording in onRequestPermissionsResult.
     */
    private boolean checkPermissionsForRecord() {

        boolean isReady = true;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 200);
            isReady = false;
        }

        return isReady;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any single denial fails the whole request. An empty result array leaves the flag true,
        // because the loop never runs.
        boolean isAllPermissionsGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllPermissionsGranted = false;
                break;
            }
        }

        switch (requestCode) {
            case 100:
                if (isAllPermissionsGranted) {
                    // After a grant, the original action is retried one second later, and only if
                    // a GPU view exists. A denial instead shows the info panel explaining which
                    // permission is needed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null)
                                capture();
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;

            case 200:
                if (isAllPermissionsGranted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null)
                                toggleRecording();
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * Hides the info panel and opens this app's system settings page, where the user can grant the
     * denied permissions.
     */
    public void btnTurnOn_Click(View view) {
        layInfo.setVisibility(View.GONE);
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        i.setData(uri);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the info panel if it is showing; only otherwise does the
        // activity handle back normally.
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void initAdMob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        // A closed ad triggers loading the next one, and a failed load is retried after 10
        // seconds.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAds();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAds();
                    }
                }, DateUtils.SECOND_IN_MILLIS * 10);
            }
        });
        // Starts the first load so that an ad may be ready by the time a show is requested.
        loadAds();
    }

    private void showInterstitial() {
        if (NVApplication.isAnyActivityVisible()) {
            // Shows only when an ad is loaded and more than a minute has passed since the last
            // one, then restarts the gap. In every other case a load is requested, and loadAds
            // ignores it if an ad is already loading or loaded.
            if (mInterstitialAd != null &&
                    mInterstitialAd.isLoaded() &&
                    System.currentTimeMillis() - lastAdShown > AdInterval) {
                lastAdShown = System.currentTimeMillis();
                mInterstitialAd.show();
            } else {
                loadAds();
            }
        }
    }

    private void loadAds() {
        // Guards against overlapping requests and against replacing an ad that is already loaded
        // but not yet shown.
        if (mInterstitialAd != null &&
                !mInterstitialAd.isLoading() &&
                !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
}
