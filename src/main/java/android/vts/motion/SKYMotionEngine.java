/*
 * Captures 320x240 camera preview frames, converts them to RGBA with OpenCV and passes each one to
 * the native core, which returns a motion code that sendEvent turns into action callbacks on the
 * owning API object. The camera callback thread stores each frame and notifies a worker thread
 * started by start(), which waits on the same monitor and processes the latest frame; stop()
 * clears the run flag and notifies to end that loop. An optional accelerometer listener reports
 * stable and not-stable status, and RecordGesture appends raw frames to a file. Call a
 * constructor, optionally setPreview and setOrientation, then start, and stop before release.
 */
package android.vts.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Runnable for the frame worker thread and SensorEventListener for the accelerometer; frame
 * handoff and recording state are guarded by the engine's own monitor.
 */
class SKYMotionEngine implements Runnable, SensorEventListener {

    private static final String TAG = "SKYMotion";
    public static final String VERSION = "SKYMotionEngine v0.0.2 (Build.2012.02.01)";

    /**
     * WAVE_ENABLE makes sendEvent pair opposite directions into wave gestures; WAVE_DISABLE
     * reports only changes in the raw motion code.
     */
    private int waveState = 0;
    /**
     * Set while a LEFT or RIGHT is pending, either to be paired with the opposite direction or to
     * be sent again after 2000 ms of idle frames.
     */
    private boolean MOTION_EVENT_CHECK = false;
    private static final int WAVE_DISABLE = 0;
    private static final int WAVE_ENABLE = 1;
    /**
     * Action codes sent to the callback: WLEFT and WRIGHT echo each single direction, while
     * WAVE_LEFT_RIGHT and WAVE_RIGHT_LEFT mark a pair of opposite directions.
     */
    private static final int WLEFT = 6;
    private static final int WRIGHT = 7;
    private static final int WAVE_LEFT_RIGHT = 4;
    private static final int WAVE_RIGHT_LEFT = 5;

    /**
     * lastTimeForWAVE holds when the latest LEFT or RIGHT arrived; gabOfTimeForWAVE2 is the gap
     * measured on the latest idle frame and decides whether the next direction may pair.
     */
    private long lastTimeForWAVE;
    private long currentTimeForWAVE;
    private long gabOfTimeForWAVE;
    private long currentTimeForWAVE2;
    private long gabOfTimeForWAVE2;

    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    private boolean ACC_ENABLE = true;
    private static final int DATA_X = SensorManager.DATA_X;
    private static final int DATA_Y = SensorManager.DATA_Y;
    private static final int DATA_Z = SensorManager.DATA_Z;

    /**
     * Time of the last accelerometer sample that was used; samples closer than 50 ms to it are
     * skipped.
     */
    private long lastTimeForACC;
    private float x, y, z, speed;
    private float lastX, lastY, lastZ;

    /**
     * Starts at SHAKING_STATE_STOP and tracks whether this engine is registered with the sensor
     * manager, so registration and unregistration each happen once per switch.
     */
    private int shakingState = 1;
    private static final int SHAKING_STATE_START = 0;
    private static final int SHAKING_STATE_STOP = 1;

    /**
     * Compared against the scaled change in x+y+z computed in onSensorChanged.
     */
    private static final int SHAKE_THRESHOLD = 500;

    public static final int STATUS_START = 0;
    public static final int STATUS_STABLE = 1;
    public static final int STATUS_NOT_STABLE = 2;
    public static final int STATUS_STOP = 3;

    private boolean accOn = false;
    /**
     * isShaking counts fast samples since the last stable report; isNotShaking counts slow samples
     * since the last fast one.
     */
    private int isShaking = 0;
    private int isNotShaking = 0;
    /**
     * Motion codes returned by the native core; sendEvent treats 0 as no motion.
     */
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int COVER = 3;

    /**
     * Each recording goes to this path with an underscore and the start time in milliseconds
     * appended.
     */
    private static final String OUTPUT_FILE = "/sdcard/videooutput";
    File outputFile;
    FileOutputStream outStream;

    /**
     * recordingState is set by RecordGesture and acted on by record() from the preview callback,
     * both under the engine monitor.
     */
    private static final int RECORDING_STATE_IDLE = 0;
    private static final int RECORDING_STATE_START = 1;
    private static final int RECORDING_STATE_STOP = 2;

    private static final int SKYMOTION_TYPE_MOTION_HISTORY = 0;
    private static final int SKYMOTION_TYPE_MOTION_EST = 1;
    private static final int SKYMOTION_TYPE_MOTION_DETECT = 2;
    private static final int SKYMOTION_TYPE_MOTION_EST_COVER_1 = 3;
    private static final int SKYMOTION_TYPE_MOTION_EST_COVER_2 = 4;
    private static final int SKYMOTION_TYPE_MOTION_EST_COVER_3 = 6;
    private static final int SKYMOTION_TYPE_MOTION_DETECT_COVER = 5;
    /**
     * Static, so every engine shares it and the latest constructor's value wins.
     */
    private static int mAlgorithm;

    private static final int ANDROID_VERSION_GB = 0;
    private static final int ANDROID_VERSION_ICS = 1;
    private static int ANDROID_VERSION = ANDROID_VERSION_ICS;

    private Context mContext;
    private SKYMotionCore mCore;
    private SKYMotionAPI mEngineAPI;
    private SKYMotionView mView;
    private boolean mPreview, mThreadRun;
    private Camera mCamera;
    /**
     * Latest preview buffer from the camera callback, read by the worker under the same monitor.
     */
    private byte[] mFrame;
    /**
     * mRotation holds a Surface rotation constant from 0 to 3 and is passed to the native core
     * with every frame.
     */
    private int mFrameWidth, mFrameHeight, mMotion, mRotation, mOrientation;

    private int mPreviewWidth, mPreviewHeight;
    private Mat mPreviewFrame;

    /**
     * mYuv holds an NV21 frame as 360 rows of 320 bytes (240 luma rows plus 120 interleaved chroma
     * rows); mYuv2 holds the rotated frame as 480 rows of 240 bytes.
     */
    private Mat mYuv, mYuv2, mRgba;
    private SKYMotionFpsMeter mFps;
    private boolean mVisiblePreview;
    private int recordingState = RECORDING_STATE_IDLE;
    private SurfaceHolder mHolder;

    /**
     * Requested preview size; the rotation loops in processFrame hard-code these same numbers.
     */
    private static final int INPUT_FRAME_WIDTH = 320;
    private static final int INPUT_FRAME_HEIGHT = 240;

    /**
     * Uses SKYMOTION_TYPE_MOTION_EST_COVER_3 as the algorithm and sets up the native core before
     * any frame can arrive.
     */
    public SKYMotionEngine(SKYMotionAPI api, Context ctx) {
        Log.d(TAG, "[ENGINE] instanciation() : (ptr)" + this);
        mContext = ctx;
        mEngineAPI = api;
        mAlgorithm = SKYMotionEngine.SKYMOTION_TYPE_MOTION_EST_COVER_3;
        mCore = new SKYMotionCore();
        mCore.NativeSetup(mAlgorithm);
        mFrameWidth = INPUT_FRAME_WIDTH;
        mFrameHeight = INPUT_FRAME_HEIGHT;
        mOrientation = SKYMotionAPI.DISPLAY_AUTO;
        mYuv = new Mat(mFrameHeight + (mFrameHeight / 2), mFrameWidth,
                CvType.CV_8UC1);
        mYuv2 = new Mat(mFrameWidth + (mFrameWidth / 2), mFrameHeight,
                CvType.CV_8UC1);
        mRgba = new Mat();
        mPreview = false;
        mFps = new SKYMotionFpsMeter();
        mFps.init();

        // getDefaultSensor may return null on a device without an accelerometer;
        // SetAccelerometerFilter checks for that before registering.
        if (ACC_ENABLE) {
            sensorManager = (SensorManager) mContext
                    .getSystemService(Context.SENSOR_SERVICE);
            accelerometerSensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    /**
     * Same as the two-argument constructor, but passes the given algorithm to NativeSetup.
     */
    public SKYMotionEngine(SKYMotionAPI api, Context ctx, int algorithm) {
        Log.d(TAG, "[ENGINE] instanciation() : (ptr)" + this);
        mContext = ctx;
        mEngineAPI = api;
        mAlgorithm = algorithm;
        mCore = new SKYMotionCore();
        mCore.NativeSetup(mAlgorithm);
        mFrameWidth = INPUT_FRAME_WIDTH;
        mFrameHeight = INPUT_FRAME_HEIGHT;
        mOrientation = SKYMotionAPI.DISPLAY_AUTO;
        mYuv = new Mat(mFrameHeight + (mFrameHeight / 2), mFrameWidth,
                CvType.CV_8UC1);
        mYuv2 = new Mat(mFrameWidth + (mFrameWidth / 2), mFrameHeight,
                CvType.CV_8UC1);
        mRgba = new Mat();
        mPreview = false;
        mFps = new SKYMotionFpsMeter();
        mFps.init();

        if (ACC_ENABLE) {
            sensorManager = (SensorManager) mContext
                    .getSystemService(Context.SENSOR_SERVICE);
            accelerometerSensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    /**
     * Opens the camera, configures a 320x240 preview, installs the frame callback, starts the
     * worker thread and then the preview; it returns 0 in every path.
     */
    public int start(int cameraId) {
        Log.d(TAG, "[ENGINE] start() : (cameraId)" + cameraId);
        // Only DISPLAY_AUTO reads the current display rotation here; fixed orientations keep the
        // rotation set earlier by setOrientation.
        if (mOrientation == SKYMotionAPI.DISPLAY_AUTO) {
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            mRotation = display.getRotation();
            Log.d(TAG, "[ENGINE] start() : Display Rotation (rotation)"
                    + mRotation);
        }
        mCamera = Camera.open(cameraId);
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            // This size must match mYuv and the hard-coded loops in processFrame, because incoming
            // buffers are copied into them without a size check.
            params.setPreviewSize(mFrameWidth, mFrameHeight);
            params.set("preview-frame-rate", 24);
            params.set("whitebalance", "daylight");

            Log.d(TAG, "[ENGINE] start() : (mVisiblePreview)" + mVisiblePreview);
            // A camera parameter specific to this device, set off when the preview is to be shown
            // and on otherwise.
            if (mVisiblePreview)
                params.set("almero-vts", "off");
            else
                params.set("almero-vts", "on");

            params.set("auto-exposure", "frame-average");
            if (ANDROID_VERSION == ANDROID_VERSION_ICS) {
                if (params.isAutoWhiteBalanceLockSupported())
                    Log.e(TAG,
                            "[ENGINE] start() : set AutoWhiteBalanceLock - not yet");
            }
            mCamera.setParameters(params);

            try {
                if (ANDROID_VERSION == ANDROID_VERSION_GB)
                    mCamera.setPreviewDisplay(null);
                else if (ANDROID_VERSION == ANDROID_VERSION_ICS) {
                    // Rotations 0 and 2 are the portrait ones, so the preview is turned 90 degrees
                    // to match the landscape 320x240 frames.
                    if (mRotation == 0 || mRotation == 2)
                        mCamera.setDisplayOrientation(90);
                    mCamera.setPreviewDisplay(mHolder);
                }
                // Runs on the camera callback thread: under the engine monitor it hands the buffer
                // to record(), stores it as the newest frame and wakes the worker. A notify sent
                // while the worker is drawing outside the lock is not queued, so the worker
                // handles whatever frame is stored when it next wakes.
                mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        synchronized (SKYMotionEngine.this) {
                            record(data);
                            mFrame = data;
                            SKYMotionEngine.this.notify();
                        }
                    }
                });
                (new Thread(this)).start();
            } catch (IOException e) {
                Log.e(TAG, "mCamera.setPreviewDisplay fails: " + e);
            }
            mCamera.startPreview();

        }
        // STATUS_START is reported only while the accelerometer filter is on.
        if (accOn)
            mEngineAPI.mCallback.HandleSKYMotionStatus(STATUS_START);
        return 0;
    }

    /**
     * Called from the preview callback under the engine monitor. In START state each raw NV21
     * buffer is appended to the file, 115200 bytes per 320x240 frame. In STOP state the stream is
     * closed on the next frame and the state returns to IDLE, so closing waits until a frame
     * arrives.
     */
    public void record(byte[] data) {
        if (recordingState == RECORDING_STATE_START) {
            try {
                outStream.write(data, 0, data.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (recordingState == RECORDING_STATE_STOP) {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recordingState = RECORDING_STATE_IDLE;
        }
    }

    /**
     * Clears both flags and turns off the accelerometer listener, then under the monitor stops and
     * releases the camera and notifies the worker. The worker wakes, sees mThreadRun false and
     * leaves its loop; holding the monitor keeps the callback from storing a frame while the
     * camera is torn down.
     */
    public int stop() {
        Log.d(TAG, "[ENGINE] stop()");
        mPreview = false;
        mThreadRun = false;

        if (accOn)
            this.SetAccelerometerFilter(false);

        if (mCamera != null) {
            synchronized (this) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
                this.notify();
                if (accOn)
                    mEngineAPI.mCallback.HandleSKYMotionStatus(STATUS_STOP);
            }
        }
        return 0;
    }

    /**
     * Frees native resources and drops the core; call it only after stop(), because a later frame
     * would reach mCore through processFrame.
     */
    public void release() {
        Log.d(TAG, "[ENGINE] release()");
        mCore.NativeRelease();
        mCore = null;
        mYuv = null;
        mRgba = null;
    }

    /**
     * Call this before start for the holder to become the preview display; setting mPreview also
     * lets setOrientation adjust the camera.
     */
    public void setPreview(SurfaceHolder holder, int width, int height) {
        Log.d(TAG, "[ENGINE] setPreview() : (holder)" + holder + " (width)"
                + width + " (height)" + height);
        mView = new SKYMotionView(holder);
        mHolder = holder;
        mPreview = true;
        mPreviewWidth = width;
        mPreviewHeight = height;
        mPreviewFrame = new Mat(width, height, 4);
    }

    /**
     * AUTO reads the current display rotation, PORTRAIT gives ROTATION_0, LANDSCAPE ROTATION_90
     * and REV_LANDSCAPE ROTATION_270; any other value keeps the previous rotation. Returns 0.
     */
    public int setOrientation(int ori) {
        Log.d(TAG, "[ENGINE] setOrientation() : (ori)" + ori);
        mOrientation = ori;
        switch (mOrientation) {
            case SKYMotionAPI.DISPLAY_AUTO:
                WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                mRotation = display.getRotation();
                break;
            case SKYMotionAPI.DISPLAY_PORTRAIT:
                mRotation = Surface.ROTATION_0;
                break;
            case SKYMotionAPI.DISPLAY_LANDSCAPE:
                mRotation = Surface.ROTATION_90;
                break;
            case SKYMotionAPI.DISPLAY_REV_LANDSCAPE:
                mRotation = Surface.ROTATION_270;
                break;
        }

        // With a preview registered this also resets the camera display orientation, so the camera
        // is expected to be open, between start and stop.
        if (ANDROID_VERSION == ANDROID_VERSION_ICS && mPreview) {
            if (mRotation == 0 || mRotation == 2)
                mCamera.setDisplayOrientation(90);
            else
                mCamera.setDisplayOrientation(0);
        }

        Log.d(TAG, "[ENGINE] setOrientation() : set rotation (rotation)"
                + mRotation);
        return 0;
    }


    /**
     * Converts one NV21 buffer to RGBA in mRgba, rotating it first for the portrait rotations 0
     * and 2, then runs the native core and sends the resulting motion code. It returns a preview
     * bitmap only in GB mode with a preview registered, and null otherwise.
     */
    private Bitmap processFrame(byte[] data) {

        if (mRotation == 0 || mRotation == 2) {
            byte rotated_Img[] = new byte[data.length];
            // For a 320x240 NV21 frame this is the 38400 chroma bytes that follow the 76800 luma
            // bytes.
            byte Tmp_Img[] = new byte[data.length - (320 * 240)];

            int cnt = 0, cnt_ = 0;
            // Rotates the luma plane 90 degrees counterclockwise into a 240-wide image: source row
            // j, column i goes to row 319-i, column j. For example data[319], the top right pixel,
            // lands at index 0, and data[0] lands at 319*240 = 76560.
            for (int j = 0; j < 240; j++) {
                for (int i = 0; i < 320; i++) {
                    rotated_Img[((320 - i - 1) * 240) + j] = data[(j * 320)
                            + i];
                }
            }

            // In GB mode the 120 chroma rows are also copied out, and each V/U byte pair is
            // rotated like a 2x2 luma block into 160 rows of 120 pairs, starting at offset 76800.
            if (ANDROID_VERSION == ANDROID_VERSION_GB) {
                for (int j = 240; j < (240 + 120); j++) {
                    for (int i = 0; i < 320; i++)
                        Tmp_Img[cnt_++] = data[(j * 320) + i];
                }

                for (int j = 0; j < 120; j++) {
                    for (int i = 0; i < 160; i++) {
                        rotated_Img[76800 + ((160 - i - 1) * 240) + (j * 2)] = Tmp_Img[cnt++];
                        rotated_Img[76800 + ((160 - i - 1) * 240) + (j * 2) + 1] = Tmp_Img[cnt++];
                    }
                }
            }

            mYuv2.put(0, 0, rotated_Img);
            // 92: YUV420sp (NV21) to RGB, 4 output channels
            Imgproc.cvtColor(mYuv2, mRgba, 92, 4);
            // The rotated image is 240 wide and 320 tall; resizing it to 320x240 keeps the input
            // size the native core receives the same for every rotation.
            Imgproc.resize(mRgba, mRgba, new Size(320, 240));
        } else {
            // Landscape rotations need no pixel rotation, so the buffer is copied straight into
            // the 360x320 NV21 Mat.
            mYuv.put(0, 0, data);
            Imgproc.cvtColor(mYuv, mRgba, 92, 4);
        }
        int motion;
        // Passes the native address of mRgba so the core reads the pixels in place, together with
        // the current rotation.
        motion = mCore.NativeProcessFrame(mRgba.getNativeObjAddr(), mRotation);
        sendEvent(motion);
        Bitmap bitmap = null;
        // If matToBitmap returns false the bitmap is freed and null is returned, which run()
        // treats as nothing to draw.
        if (ANDROID_VERSION == ANDROID_VERSION_GB && mPreview) {
            Imgproc.resize(mRgba, mPreviewFrame, new Size(mPreviewWidth,
                    mPreviewHeight));
            bitmap = Bitmap.createBitmap(mPreviewWidth, mPreviewHeight,
                    Bitmap.Config.ARGB_8888);
            if (Utils.matToBitmap(mPreviewFrame, bitmap) == false) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * With waves disabled, only changes of motion code are reported, including a return to 0, so a
     * held gesture gives one callback. With waves enabled, LEFT and RIGHT are reported at once as
     * WLEFT or WRIGHT and may be paired, idle frames (0) may repeat a lone direction after 2000
     * ms, and COVER is passed on every frame.
     */
    public void sendEvent(int motion) {
        if (waveState == WAVE_ENABLE) {
            if ((motion == LEFT) || (motion == RIGHT)) {
                if (motion == LEFT)
                    mEngineAPI.mCallback.HandleSKYMotionAction(WLEFT);
                else
                    mEngineAPI.mCallback.HandleSKYMotionAction(WRIGHT);
                MOTION_EVENT_CHECK = true;
                currentTimeForWAVE = System.currentTimeMillis();
                gabOfTimeForWAVE = currentTimeForWAVE - lastTimeForWAVE;

                // gabOfTimeForWAVE2 was measured on the latest idle frame. Example: LEFT at t=0 ms
                // and an idle frame at t=100 set the gap to 100; RIGHT at t=500 then fires WRIGHT
                // and WAVE_LEFT_RIGHT (4), and mMotion becomes 4, so a third direction cannot pair
                // with it.
                if (gabOfTimeForWAVE2 < 2000) {
                    if ((mMotion == LEFT) && (motion == RIGHT)) {
                        motion = WAVE_LEFT_RIGHT;
                        mEngineAPI.mCallback.HandleSKYMotionAction(motion);
                        MOTION_EVENT_CHECK = false;
                    }
                    else if ((mMotion == RIGHT) && (motion == LEFT)) {
                        motion = WAVE_RIGHT_LEFT;
                        mEngineAPI.mCallback.HandleSKYMotionAction(motion);
                        MOTION_EVENT_CHECK = false;
                    }
                }
                // Stores the direction, or the combined wave code, and its time for the next
                // comparison.
                mMotion = motion;
                lastTimeForWAVE = currentTimeForWAVE;
            } else if (motion == 0) {
                // Once more than 2000 ms pass after the last direction without a pairing, that
                // stored code is sent again and the pending flag is cleared. For example, LEFT at
                // t=0 followed by an idle frame at t=2100 sends LEFT (1) a second time.
                if (MOTION_EVENT_CHECK) {
                    currentTimeForWAVE2 = System.currentTimeMillis();
                    gabOfTimeForWAVE2 = currentTimeForWAVE2 - lastTimeForWAVE;
                    if (gabOfTimeForWAVE2 > 2000) {
                        mEngineAPI.mCallback.HandleSKYMotionAction(mMotion);
                        mMotion = motion;
                        MOTION_EVENT_CHECK = false;
                        lastTimeForWAVE = currentTimeForWAVE;
                    }
                }

            } else if (motion == COVER) {
                mEngineAPI.mCallback.HandleSKYMotionAction(motion);
            }
        } else {
            if (mMotion != motion) {

                mEngineAPI.mCallback.HandleSKYMotionAction(motion);
                mMotion = motion;
            }
        }

    }

    /**
     * Worker loop: it waits on the engine monitor for a frame notification, rechecks mThreadRun so
     * that stop()'s notify ends the loop, and processes mFrame while holding the monitor. Drawing
     * happens outside the lock so it does not hold up the camera callback; an InterruptedException
     * is only printed and the loop continues.
     */
    public void run() {
        mThreadRun = true;
        while (mThreadRun) {
            Bitmap bmp = null;

            synchronized (this) {
                try {
                    this.wait();
                    if (!mThreadRun)
                        break;
                    mFps.measure();
                    bmp = processFrame(mFrame);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if ((ANDROID_VERSION == ANDROID_VERSION_GB) && mPreview
                    && (bmp != null)) {
                mView.draw(bmp);
            }
        }
    }

    /**
     * Selects the wave pairing logic in sendEvent from the next processed frame onward; always
     * returns 0.
     */
    public int EnableWaveAction(boolean enable) {
        Log.d(TAG, "[ENGINE] EnableWaveAction() : (enable)" + enable);
        if (enable)
            waveState = WAVE_ENABLE;
        else
            waveState = WAVE_DISABLE;
        return 0;
    }

    /**
     * Registers this engine for accelerometer events at game rate when turned on and unregisters
     * it when turned off. shakingState makes a repeated call with the same value change only
     * accOn; without an accelerometer the state still moves to START even though nothing is
     * registered.
     */
    public void SetAccelerometerFilter(boolean on) {
        Log.d(TAG, "[ENGINE] SetAccelerometerFilter() : (on)" + on);

        accOn = on;

        if (accOn) {
            if (shakingState == SHAKING_STATE_STOP) {
                if (accelerometerSensor != null) {
                    sensorManager.registerListener(this, accelerometerSensor,
                            SensorManager.SENSOR_DELAY_GAME);
                }
                shakingState = SHAKING_STATE_START;
            }

        } else if (!accOn) {
            if (shakingState == SHAKING_STATE_START) {
                if (sensorManager != null) {
                    Log.e(TAG, "unregisterListener");
                    sensorManager.unregisterListener(this);
                }
                shakingState = SHAKING_STATE_STOP;
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Uses no lock, unlike the frame path; the counters here are read and written only by this
     * method.
     */
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            long currentTime = System.currentTimeMillis();
            long gabOfTime = (currentTime - lastTimeForACC);

            // Uses at most one sample per 50 ms. Speed is the change in x+y+z over the gap, scaled
            // by 10000: a change of 6 over 100 ms gives 6/100*10000 = 600, above the threshold of
            // 500, while 3 over 100 ms gives 300.
            if (gabOfTime > 50) {
                lastTimeForACC = currentTime;

                x = event.values[DATA_X];
                y = event.values[DATA_Y];
                z = event.values[DATA_Z];

                speed = Math.abs(x + y + z - lastX - lastY - lastZ)
                        / gabOfTime * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    isShaking++;
                    isNotShaking = 0;
                } else {
                    isNotShaking++;
                }

                lastX = event.values[DATA_X];
                lastY = event.values[DATA_Y];
                lastZ = event.values[DATA_Z];
            }

            // NOT_STABLE is reported on each event while isShaking is exactly 1, that is from the
            // first fast sample until another one arrives. STABLE is reported while ten slow
            // samples in a row are counted, and resetting isShaking lets the next fast sample
            // report NOT_STABLE again.
            if (isShaking == 1)
                mEngineAPI.mCallback.HandleSKYMotionStatus(STATUS_NOT_STABLE);

            if (isNotShaking == 10) {
                isShaking = 0;
                mEngineAPI.mCallback.HandleSKYMotionStatus(STATUS_STABLE);
            }
        }
    }

    /**
     * Passes the mode and value straight to the native core, so it needs the core and cannot run
     * after release().
     */
    public void SetParameter(int mode, int param) {
        Log.d(TAG, "[ENGINE] SetParameter() : (param)" + mode + "(value)" + param);
        mCore.NativeSetParameter(mode, param);
    }

    /**
     * Read only by start(), so the change affects the next start and not a camera that is already
     * running.
     */
    public void SetVisiblePreview(boolean on) {
        Log.d(TAG, "[ENGINE] SetVisiblePreview() : (on)" + on);
        mVisiblePreview = on;
    }

    /**
     * Runs under the engine monitor so it cannot interleave with record() in the preview callback.
     * Turning on opens a new time-stamped file and moves to START, or stays IDLE if the file
     * cannot be opened. Turning off only requests STOP; record() closes the stream on the next
     * frame.
     */
    public void RecordGesture(boolean mRecord) {
        Log.d(TAG, "[ENGINE] StartRecordGesture() : (mRecord)" + mRecord);
        synchronized (this) {
            if (mRecord) {
                long currentTime = System.currentTimeMillis();
                outputFile = new File(OUTPUT_FILE + "_" + currentTime);

                try {
                    outStream = new FileOutputStream(outputFile);
                    recordingState = RECORDING_STATE_START;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    recordingState = RECORDING_STATE_IDLE;
                }

            } else {
                recordingState = RECORDING_STATE_STOP;
            }
        }
    }

}
