/*
 * Lets a test drive gesture handling without a camera. Each Init call fires the registered
 * init-done listener at once. StartVTS records this instance in the static running field and fires
 * the start listener, and stopVTS clears that field and fires the stop listener. A test then calls
 * gesture, which hands its code straight to the gesture listener of the running instance. The
 * listener setters must be called before Init, StartVTS or stopVTS, since those call their
 * listener without a null check.
 */
package android.vts.motion;

import android.content.Context;
import android.view.SurfaceHolder;
import android.vts.OnDetectionStartListener;
import android.vts.OnDetectionStopListener;
import android.vts.OnErrorDetectedListener;
import android.vts.OnGestureDetectedListener;
import android.vts.OnInitDoneListener;
import android.vts.OnStatusChangeDetectedListener;
import android.vts.VTSAPIInterface;

/**
 * For the tests: the camera gesture engine of the maker's phones, which the player loads by this
 * name. It starts at once and reports the gestures a test makes with {@link #gesture(int)}.
 */
public class VTSAPI implements VTSAPIInterface {
    /**
     * Set by StartVTS and cleared by stopVTS; gesture reads it, so StartVTS must have run on some
     * instance before a test sends a gesture.
     */
    public static VTSAPI running;
    private OnInitDoneListener init;
    private OnDetectionStartListener start;
    private OnDetectionStopListener stop;
    private OnGestureDetectedListener gestures;

    /** 0 left, 1 right, 2 cover. */
    public static void gesture(int code) {
        // Runs synchronously on the caller's thread, so whatever the listener does has started
        // before gesture returns.
        running.gestures.OnGestureDetected(code);
    }

    public void Init(Context ctx) { init.OnInitDone(); }
    public void Init(Context ctx, int algorithm) { init.OnInitDone(); }
    public void StartVTS(int cameraId) { running = this; start.OnDetectionStart(cameraId); }
    public void stopVTS() { running = null; stop.OnDetectionStop(); }
    public void release() { }
    public void RegisterPreview(SurfaceHolder holder, int width, int height) { }
    public void RecordGesture(boolean on) { }
    public int SetOrientation(int ori) { return 0; }
    public void SetVisiblePreview(boolean enable) { }
    public void SetParameter(int mode, int param) { }
    public int EnableWaveAction(boolean enable) { return 0; }
    public void SetAccelerometerFilter(boolean enable) { }
    public void SetConfig(int config, int enable) { }
    public void InitCameraParameter() { }
    /**
     * Returns a new instance with no listeners set; nothing is carried over from this one.
     */
    public VTSAPIInterface newInstance() { return new VTSAPI(); }
    public void SetOnInitDoneListener(OnInitDoneListener l) { init = l; }
    public void SetOnDetectionStartListener(OnDetectionStartListener l) { start = l; }
    public void SetOnDetectionStopListener(OnDetectionStopListener l) { stop = l; }
    public void SetOnGestureDetectedListener(OnGestureDetectedListener l) { gestures = l; }
    public void SetOnStatusChangeDetectedListener(OnStatusChangeDetectedListener l) { }
    public void SetOnErrorDetectedListener(OnErrorDetectedListener l) { }
}
