/*
 * Stand-in for the vendor firmware's "skycomplex" system service interface
 * (android.os.ISkyComplexService), which drives the LED of the maker's phones. No device has it
 * here: Stub.asInterface gives null for the missing service, as for any absent binder, and the
 * callers (com.android.internal.hardware.SkyLighting) already run on without it.
 */
package android.os;

public interface ISkyComplexService extends IInterface {
    boolean openLed(int appId) throws RemoteException;
    boolean closeLed(int appId) throws RemoteException;
    int playLed(int appId, int durationMS, byte[] color) throws RemoteException;
    int playLedIC(int appId, int onMS, int offMS, byte[] color) throws RemoteException;

    public static abstract class Stub extends Binder implements ISkyComplexService {
        private static final String DESCRIPTOR = "android.os.ISkyComplexService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISkyComplexService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return (local instanceof ISkyComplexService) ? (ISkyComplexService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
