/*
 * Unit tests of BeautyParams' static fields through setValue, getValue and isEnabled, keyed by
 * R.id box ids. The fields are static and shared between tests, so the second test sets faceShape,
 * heavyBlurMode and blurLevel to fixed values after each part.
 */
package com.faceunity.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.faceunity.R;

import org.junit.Test;

public class BeautyParamsTest {
    @Test
    public void unknownIdReadsZeroCountsAsEnabledAndIgnoresSet() {
        // Saves colorLevel so the test can check that a set on id 0 left it unchanged.
        float color = BeautyParams.colorLevel;
        // Id 0 matches no box: a set does nothing, a get reads 0, and isEnabled returns true.
        BeautyParams.setValue(0, 0.9f);
        assertEquals(0f, BeautyParams.getValue(0), 0f);
        assertTrue(BeautyParams.isEnabled(0));
        assertEquals(color, BeautyParams.getValue(R.id.beauty_box_color_level), 0f);
    }

    @Test
    public void modesPickTheFieldAndEnabledRules() {
        // With faceShape at 4, eye enlarge writes to eyeEnlargeFaceShape4 rather than eyeEnlarge.
        BeautyParams.faceShape = 4;
        BeautyParams.setValue(R.id.beauty_box_eye_enlarge, 0.6f);
        assertEquals(0.6f, BeautyParams.eyeEnlargeFaceShape4, 0f);
        // Setting the face shape box to 3 sends eye enlarge reads back to eyeEnlarge and makes the
        // face shape box count as disabled.
        BeautyParams.setValue(R.id.beauty_box_face_shape, 3);
        assertEquals(BeautyParams.eyeEnlarge, BeautyParams.getValue(R.id.beauty_box_eye_enlarge), 0f);
        assertFalse(BeautyParams.isEnabled(R.id.beauty_box_face_shape));
        BeautyParams.faceShape = 4;

        // In heavy blur mode 1 with a heavy blur of 0, the blur level box counts as disabled.
        BeautyParams.heavyBlurMode = 1;
        BeautyParams.setValue(R.id.beauty_box_heavy_blur, 0f);
        assertFalse(BeautyParams.isEnabled(R.id.beauty_box_blur_level));
        BeautyParams.heavyBlurMode = 0;
        BeautyParams.blurLevel = 0.7f;

        // The test expects a chin value of 0.5 to count as disabled and 0.3 as enabled.
        BeautyParams.setValue(R.id.beauty_box_intensity_chin, 0.5f);
        assertFalse(BeautyParams.isEnabled(R.id.beauty_box_intensity_chin));
        BeautyParams.setValue(R.id.beauty_box_intensity_chin, 0.3f);
        assertTrue(BeautyParams.isEnabled(R.id.beauty_box_intensity_chin));
    }
}
