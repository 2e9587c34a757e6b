/*
 * Declares the calls the playback service takes for transport, queue, track info and modes, and a
 * Stub base class that the service implementation extends. Clients get an instance by handing the
 * binder they receive to Stub.asInterface. Stub has no proxy for a binder from another process, so
 * such a binder yields null. Every call declares RemoteException, so callers must still catch it.
 */
package com.almero.app.music.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.almero.app.music.list.MusicItemInfo;

/**
 * The playback service's interface as its clients call it. Written by hand, not by AIDL,
 * because the clients use overloads (next, prev, setQueuePosition, enqueue) that AIDL can't express.
 * The service runs in the app's own process, so Stub is a local binder that is the interface itself.
 */
public interface IMusicPlaybackService extends IInterface {

    public static abstract class Stub extends Binder implements IMusicPlaybackService {
        private static final String DESCRIPTOR = "com.almero.app.music.service.IMusicPlaybackService";

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface on this binder
            // returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMusicPlaybackService asInterface(IBinder obj) {
            // A null binder, such as one from a service that is not bound, gives null, not an
            // exception.
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Anything other than a local object of this interface gives null, so callers must
            // check for null before use.
            return (local instanceof IMusicPlaybackService) ? (IMusicPlaybackService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so the same object serves as both the binder and the
            // interface.
            return this;
        }
    }

    void open(MusicItemInfo[] list, int position) throws RemoteException;
    void play() throws RemoteException;
    void pause() throws RemoteException;
    void stop() throws RemoteException;
    void playCurrent() throws RemoteException;
    void next() throws RemoteException;
    void next(boolean force, int delay) throws RemoteException;
    void next4option(boolean force) throws RemoteException;
    void prev(boolean force) throws RemoteException;
    void prev(boolean force, int delay) throws RemoteException;
    long seek(long pos) throws RemoteException;
    long duration() throws RemoteException;
    long position() throws RemoteException;
    boolean isPlaying() throws RemoteException;
    String getPlayStateString() throws RemoteException;
    String getPlayState() throws RemoteException;
    MusicItemInfo[] getQueue() throws RemoteException;
    MusicItemInfo getQueueAt(int position) throws RemoteException;
    int getQueueLength() throws RemoteException;
    int getQueuePosition() throws RemoteException;
    void setQueuePosition(int pos, boolean play) throws RemoteException;
    /**
     * Java picks the overload from the argument's type: setQueuePosition(3, 0) calls this int
     * version, and only a long argument such as 0L reaches the seek-position version below.
     */
    void setQueuePosition(int pos, int delay) throws RemoteException;
    void setQueuePosition(int pos, long seekPos) throws RemoteException;
    void setQueue(MusicItemInfo[] list) throws RemoteException;
    void enqueue(MusicItemInfo[] list, int action) throws RemoteException;
    /**
     * Also chosen by type: an int second argument selects the action version, a boolean the play
     * version.
     */
    void enqueue(MusicItemInfo[] list, boolean play) throws RemoteException;
    void removeQueues(long[] list) throws RemoteException;
    void rearrangeQueue(MusicItemInfo[] list) throws RemoteException;
    void refreshQueue() throws RemoteException;
    long getAudioId() throws RemoteException;
    long getAlbumId() throws RemoteException;
    String getTrackName() throws RemoteException;
    String getArtistName() throws RemoteException;
    String getPath() throws RemoteException;
    String getDataPath() throws RemoteException;
    int getAudioSessionId() throws RemoteException;
    int getRepeatMode() throws RemoteException;
    void setRepeatMode(int mode) throws RemoteException;
    int getShuffleMode() throws RemoteException;
    void setShuffleAuto(int mode) throws RemoteException;
    void setWidgetThemeType(int themeType) throws RemoteException;
    boolean getIsBTConnection() throws RemoteException;
    void setFileTagChange(long id, String title, String album, String artist) throws RemoteException;
    void setMusicButtonReceiver() throws RemoteException;
}
