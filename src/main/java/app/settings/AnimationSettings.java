package app.settings;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Читает настройки анимации.
 * <ul>
 *     <li>animator_duration_scale - множитель длительности анимаций аниматора (по умолчанию 1.0).
 * </ul>
 */
public class AnimationSettings {

    public float getAnimatorDurationScale(ContentResolver contentResolver) {
        // Returns 1.0 when the global setting is unset or not a valid float; 0 turns animations
        // off.
        return Settings.Global.getFloat(
                contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1.0f);
    }
}
