/*
 * Wraps a second native DRM library, loaded in the static initializer, whose result is stored in
 * loadlib. SKT_DRMInit is the only wrapper that checks that flag. SKT_DRMOpen and SKT_DRMCheckDCF
 * encode the file name as UTF-8 bytes before calling native code. The other wrappers pass their
 * short fd or String arguments through and return the native result.
 */
package DaldaVo.SKT.DRM;

import java.io.UnsupportedEncodingException;

public class DRMInterface {

    private static boolean loadlib = false;

    static {
        try {
            System.loadLibrary("sktdrmsimplejni");
            loadlib = true;
        } catch (UnsatisfiedLinkError ude) {
            loadlib = false;
        }
    }

    /**
     * Returns -1 without touching native code when the library did not load.
     */
    public short SKT_DRMInit() {
        if(loadlib)
            return DRMInit();
        else {
            return -1;
        }
    }

    public void SKT_DRMDestroy() {
        DRMDestroy();
    }

    /**
     * UTF-8 is supported on every Java platform, so the catch branch and its -1 result are not
     * reached in practice.
     */
    public short SKT_DRMOpen(String filename, int flag) {
        byte[] filename_bytearray = null;
        try {
            filename_bytearray = filename.getBytes("UTF-8");
            return DRMOpen(filename_bytearray, flag);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public short SKT_DRMClose(short fd) {
        return DRMClose(fd);
    }

    public long SKT_DRMGetErrorCode(short fd) {
        return DRMGetErrorCode(fd);
    }

    public String SKT_DRMGetValidPeriod(short fd) {
        return DRMGetValidPeriod(fd);
    }

    /**
     * Returns null only if the encoding fails; otherwise it returns whatever DRMCheckDCF returns.
     */
    public String SKT_DRMCheckDCF(String filename) {
        byte[] filename_byte_array = null;
        try {
            filename_byte_array = filename.getBytes("UTF-8");
            return DRMCheckDCF(filename_byte_array);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public long SKT_DRMSetClientID(String ClientID) {
        return DRMSetClientID(ClientID);
    }

    /**
     * The native methods are public, so a caller can call them directly and skip the wrappers and
     * the load check.
     */
    public native short DRMInit();


    public native void DRMDestroy();


    public native short DRMOpen(byte[] filename, int flag);


    public native short DRMClose(short fd);


    public native long DRMGetErrorCode(short fd);


    public native String DRMGetValidPeriod(short fd);


    public native String DRMCheckDCF(byte[] filename);


    public native long DRMSetClientID(String ClientID);


}
