/*
 * Declares a lifecycle API for camera-based gesture detection: initialization with an optional
 * algorithm choice, start by camera id, stop and release. It also covers preview registration,
 * orientation and tuning switches. Six setters attach listeners for init completion, detection
 * start and stop, gestures, status changes and errors, and newInstance hands back another object
 * of the same interface.
 */
package android.vts;

import android.content.Context;
import android.view.SurfaceHolder;

public interface VTSAPIInterface {

    public void Init(Context ctx);
    public void Init(Context ctx, int algorithm);
    public void StartVTS(int cameraId);
    public void stopVTS();
    public void release();
    public void RegisterPreview(SurfaceHolder holder, int width, int height);
    public void RecordGesture(boolean on);
    public int SetOrientation(int ori);
    public void SetVisiblePreview(boolean enable);



    public void SetParameter(int mode, int param);
    public int EnableWaveAction(boolean enable);
    public void SetAccelerometerFilter(boolean enable);

    public void SetConfig(int config, int enable);
    public void InitCameraParameter();

    /**
     * Add for return instance
     * */
    public VTSAPIInterface newInstance();

    /**
     * Interface for Listener
     * */
    public void SetOnInitDoneListener(OnInitDoneListener _listener);
    public void SetOnDetectionStartListener(OnDetectionStartListener _listener);
    public void SetOnDetectionStopListener(OnDetectionStopListener _listener);
    public void SetOnGestureDetectedListener(OnGestureDetectedListener _listener);
    public void SetOnStatusChangeDetectedListener(OnStatusChangeDetectedListener _listener);
    public void SetOnErrorDetectedListener(OnErrorDetectedListener _listener);



}
