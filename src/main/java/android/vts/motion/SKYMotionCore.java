/*
 * Binds to the native skymotioncore library, loaded when the class initializes, for setup,
 * per-frame processing, tuning and release.
 */
package android.vts.motion;

public class SKYMotionCore {

    static {
        System.loadLibrary("skymotioncore");
    }

    public native void NativeSetup(int algorithm);

    public native int NativeProcessFrame(long addrInput, int rotation);

    public native void NativeRelease();

    public native void NativeSetParameter(int mode, int param);
}
