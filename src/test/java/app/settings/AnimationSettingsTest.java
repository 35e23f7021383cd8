/*
 * Checks that AnimationSettings reads the global animator duration scale from a Robolectric
 * content resolver, expecting the stored number when it parses and 1.0 when the setting is absent
 * or not a number.
 */
package app.settings;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationSettingsTest {

    @Test
    public void readsTheGlobalScaleAndFallsBackToOne() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        AnimationSettings settings = new AnimationSettings();
        assertEquals(1.0f, settings.getAnimatorDurationScale(resolver), 0f);

        Settings.Global.putString(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, "0.5");
        assertEquals(0.5f, settings.getAnimatorDurationScale(resolver), 0f);

        // A value that does not parse as a float is expected to yield the 1.0 fallback, not an
        // exception.
        Settings.Global.putString(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, "fast");
        assertEquals(1.0f, settings.getAnimatorDurationScale(resolver), 0f);
    }
}
