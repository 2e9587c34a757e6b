/*
 * Facade that creates a SKYMotionEngine and forwards each call to it; the engine reports actions,
 * status and errors back through the public mCallback field. Register the callback and call an
 * InitSKYMotionEngine overload before any other engine call. DestroySKYMotionEngine drops the
 * engine, so Init must run again before further use.
 */
package android.vts.motion;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

public class SKYMotionAPI {
    private static final String TAG = "SKYMotion";
    /**
     * Orientation choices for SetOrientation; the engine maps PORTRAIT, LANDSCAPE and
     * REV_LANDSCAPE to Surface rotations 0, 90 and 270, and AUTO to the current display rotation.
     */
    public static final int DISPLAY_AUTO           = 0;
    public static final int DISPLAY_PORTRAIT       = 1;
    public static final int DISPLAY_LANDSCAPE      = 2;
    public static final int DISPLAY_REV_LANDSCAPE  = 3;


    private SKYMotionEngine mEngine;

    /**
     * An ordinary method that shares the class name, not a constructor; it logs the current object
     * and returns a separate new instance that has no engine or callback yet.
     */
    public SKYMotionAPI SKYMotionAPI() {
        Log.d(TAG, "[API] instanciation() : (ptr)" + this);

        return new SKYMotionAPI();
    }

    public void RegisterSKYMotionCallback(SKYMotionCallback cb) {
        mCallback = cb;
    }

    public void InitSKYMotionEngine(Context ctx) {
        mEngine = new SKYMotionEngine(this, ctx);
    }

    public void InitSKYMotionEngine(Context ctx, int algorithm) {
        mEngine = new SKYMotionEngine(this, ctx, algorithm);
    }

    public int StartSKYMotionEngine(int cameraId) {
        return mEngine.start(cameraId);
    }

    public int StopSKYMotionEngine() {
        return mEngine.stop();
    }

    public void DestroySKYMotionEngine() {
        mEngine.release();
        mEngine = null;
    }

    public void RegisterPreview(SurfaceHolder holder, int width, int height) {
        mEngine.setPreview(holder, width, height);
    }

    public String GetVersion() {
        return SKYMotionEngine.VERSION;
    }

    public int SetOrientation(int orientation) {
        return mEngine.setOrientation(orientation);
    }

    public void SetAccelerometerFilter(boolean enable) {
        mEngine.SetAccelerometerFilter(enable);
    }

    public int EnableWaveAction(boolean enable) {
        return mEngine.EnableWaveAction(enable);
    }

    public void SetParameter(int mode, int param){
        mEngine.SetParameter(mode, param);
    }

    public void SetVisiblePreview(boolean enable){
        mEngine.SetVisiblePreview(enable);
    }

    public void RecordGesture(boolean mRecord) {
        mEngine.RecordGesture(mRecord);
    }

    public interface SKYMotionCallback {
        void HandleSKYMotionAction(int action);
        void HandleSKYMotionStatus(int status);
        void HandleSKYMotionError(int error);
    }

    /**
     * The engine calls into this directly from its frame and sensor paths, so it must be set
     * before starting the engine or turning on the accelerometer filter.
     */
    public SKYMotionCallback mCallback;
}
