package com.almero.app.music.assist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.library.activity.ListTabActivity;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.player.MusicPlaybackActivityTest;
import com.almero.app.music.service.MusicPlaybackService;
import com.android.providers.settings.SettingsProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicSensorControlTest {

    /** The app reads the phone's model once per process. */
    private static void forgetModel() {
        ReflectionHelpers.setStaticField(ModelInfo.class, "mModelInfo", null);
        ReflectionHelpers.setStaticField(ModelInfo.class, "mModelNameCache", "");
    }

    /** The next test gets the plain model again. */
    @After
    public void tearDown() {
        ShadowSystemProperties.reset();
        forgetModel();
    }

    /**
     * Shake to skip: on a phone with an accelerometer and the shake gesture on, a shake
     * while music plays skips to the next song; the readings of one shake count once.
     */
    @Test
    public void shakeWhilePlayingSkipsOnce() throws InterruptedException {
        ShadowSystemProperties.override("ro.product.model", "LG-F350S");
        forgetModel();
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(accelerometer);
        ContentResolver settings = app.getContentResolver();
        Settings.Secure.putInt(settings, "motion_gesture_enable", 1);
        Settings.Secure.putInt(settings, "motion_recog_shuffle", 1);
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 0);
        Robolectric.setupContentProvider(SettingsProvider.class, "settings");

        MusicPlaybackService service = ListTestSupport.setUpLibraryAndService(MusicPlaybackActivityTest.SONGS);
        ListTabActivity tabs = Robolectric.buildActivity(ListTabActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ListTestSupport.currentList(tabs).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Spoken Song", service.getTrackName());

        // The control times readings by the wall clock and takes them at most every 100 ms; the
        // swings are wide enough to pass the threshold however slowly the test runs.
        float[][] shake = {{0, 0, 9.8f}, {200, 0, 9.8f}, {-200, 0, 9.8f}};
        for (float[] reading : shake) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(reading).setTimestamp(0).build());
            Thread.sleep(120);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Sung Song", service.getTrackName());
        assertEquals(1, service.getQueuePosition());
    }
}
