/*
 * Stand-in for the vendor firmware's "alwaysontop" system service manager
 * (android.view.alwaysontop.AlwaysOnTopManager), which runs floating mini windows (the video
 * player's) on the maker's phones. No such window runs here: none is reported running and a stop
 * does nothing. Only the members the app calls.
 */
package android.view.alwaysontop;

public class AlwaysOnTopManager {
    public boolean isAlwaysOnTopRunning(String serviceName) {
        return false;
    }

    public void stopAlwaysOnTop(String serviceName) {
    }
}
