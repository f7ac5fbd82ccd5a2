/*
 * Holds the process-wide beauty settings as mutable static fields. It maps control ids from R.id
 * to them through three parallel if-else chains: getValue reads a setting, isEnabled decides
 * whether it counts as active, and setValue writes it. Some ids are routed by other fields, so the
 * same id can reach different storage. The heavy blur id follows heavyBlurMode, and the
 * eye-enlarge and cheek-thinning ids follow faceShape. A change to one chain needs the matching
 * change in the other two, or a control will read a field other than the one it writes.
 */
package com.faceunity.beauty;

import com.faceunity.R;
import com.faceunity.model.BundleInfo;
import com.faceunity.model.ResourceInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class BeautyParams {
    /**
     * Shared string-to-float map; it is a plain HashMap, so writers on several threads need their
     * own locking.
     */
    public static  Map<String,Float> params=new HashMap<>();
    /**
     * Default filter, taken from FilterEnum.nature_beauty when the class is first loaded.
     */
    public static ResourceInfo beautyFilter = FilterEnum.nature_beauty.filter();
    static {
        BundleInfo[] makeupNone = {
                MakeupEnum.MakeupNone.makeup(),
                MakeupEnum.MakeupNone.makeup(),
                MakeupEnum.MakeupNone.makeup(),
                MakeupEnum.MakeupNone.makeup(),
                MakeupEnum.MakeupNone.makeup(),
                MakeupEnum.MakeupNone.makeup(),
                MakeupEnum.MakeupNone.makeup(),
        };
    }

    public static float skinDetect = 1.0f;
    /**
     * Picks the field the heavy blur control uses: 1 routes it to blurLevel, and any other value
     * routes it to heavyBlurLevel.
     */
    public static float heavyBlurMode = 0;    // 美肤效果
    public static float blurLevel = 0.7f;
    public static float heavyBlurLevel = 0.7f;
    public static float colorLevel = 0.5f;    // 美白
    public static float redLevel = 0.5f;      // 红润
    public static float eyeBright = 0.0f;     //亮眼
    public static float toothWhiten = 0.0f;   //美牙
    /**
     * Compared with exact float equality: 4 switches eye enlarge and cheek thinning to their
     * FaceShape4 fields, and 3 makes isEnabled report the shape control as off.
     */
    public static float faceShape = 4;        // 变形
    /**
     * Used instead of eyeEnlarge while faceShape is 4, so each mode keeps its own strength; the
     * two cheek thinning fields pair the same way.
     */
    public static float eyeEnlargeFaceShape4 = 0.4f;    // 大眼
    public static float eyeEnlarge = 0.4f;    // 大眼
    public static float cheekThinningFaceShape4 = 0.4f;  // 瘦脸
    public static float cheekThinning = 0.4f;  // 瘦脸
    public static float chinIntensity = 0.3f;
    public static float foreheadIntensity = 0.3f;
    public static float noseIntensity = 0.5f;
    public static float mouthIntensity = 0.4f;

    /**
     * Returns the current setting for a control id, resolving routed ids through heavyBlurMode and
     * faceShape at call time; unknown ids yield 0.
     */
    public static float getValue(int id) {
        if (id == R.id.beauty_box_skin_detect) {
            return skinDetect;
        }else if (id == R.id.beauty_box_heavy_blur) {
            // Example: with heavyBlurMode 0, blurLevel 0.7 and heavyBlurLevel 0.5, this returns
            // 0.5.
            return heavyBlurMode == 1 ? blurLevel : heavyBlurLevel;
        } else if (id == R.id.beauty_box_blur_level) {
            return blurLevel;
        } else if (id == R.id.beauty_box_color_level) {
            return colorLevel;
        } else if (id == R.id.beauty_box_red_level) {
            return redLevel;
        } else if (id == R.id.beauty_box_eye_bright) {
            return eyeBright;
        } else if (id == R.id.beauty_box_tooth_whiten) {
            return toothWhiten;
        } else if (id == R.id.beauty_box_face_shape) {
            return faceShape;
        } else if (id == R.id.beauty_box_eye_enlarge) {
            // Example: after setValue(eye_enlarge, 0.6) with faceShape 4, this returns 0.6; with
            // faceShape switched to 3 it returns eyeEnlarge, still 0.4.
            if (faceShape == 4) {
                return eyeEnlargeFaceShape4;
            } else {
                return eyeEnlarge;
            }
        } else if (id == R.id.beauty_box_cheek_thinning) {
            if (faceShape == 4) {
                return cheekThinningFaceShape4;
            } else {
                return cheekThinning;
            }
        } else if (id == R.id.beauty_box_intensity_chin) {
            return chinIntensity;
        } else if (id == R.id.beauty_box_intensity_forehead) {
            return foreheadIntensity;
        } else if (id == R.id.beauty_box_intensity_nose) {
            return noseIntensity;
        } else if (id == R.id.beauty_box_intensity_mouth) {
            return mouthIntensity;
        } else {
            return 0;
        }
    }

    /**
     * Decides whether a control counts as active; most use value > 0, but some use other tests,
     * and unknown ids count as enabled.
     */
    public static boolean isEnabled(int id) {
        if (id == R.id.beauty_box_skin_detect) {
            return skinDetect == 1;
        }else if (id == R.id.beauty_box_heavy_blur) {
            return heavyBlurMode == 1 ? blurLevel > 0 : heavyBlurLevel > 0;
        } else if (id == R.id.beauty_box_blur_level) {
            return blurLevel > 0;
        } else if (id == R.id.beauty_box_color_level) {
            return colorLevel > 0;
        } else if (id == R.id.beauty_box_red_level) {
            return redLevel > 0;
        } else if (id == R.id.beauty_box_eye_bright) {
            return eyeBright > 0;
        } else if (id == R.id.beauty_box_tooth_whiten) {
            // Any nonzero value, negative ones included, counts as on.
            return toothWhiten != 0;
        } else if (id == R.id.beauty_box_face_shape) {
            // Every shape other than exactly 3 counts as on, so the default 4 is on.
            return faceShape != 3;
        } else if (id == R.id.beauty_box_eye_enlarge) {
            if (faceShape == 4) {
                return eyeEnlargeFaceShape4 > 0;
            } else {
                return eyeEnlarge > 0;
            }
        } else if (id == R.id.beauty_box_cheek_thinning) {
            if (faceShape == 4) {
                return cheekThinningFaceShape4 > 0;
            } else {
                return cheekThinning > 0;
            }
        } else if (id == R.id.beauty_box_intensity_chin) {
            // Chin, forehead and mouth are on whenever they are not exactly 0.5, so their defaults
            // of 0.3, 0.3 and 0.4 all read as on; nose uses > 0 instead.
            return chinIntensity != 0.5;
        } else if (id == R.id.beauty_box_intensity_forehead) {
            return foreheadIntensity != 0.5;
        } else if (id == R.id.beauty_box_intensity_nose) {
            return noseIntensity > 0;
        } else if (id == R.id.beauty_box_intensity_mouth) {
            return mouthIntensity != 0.5;
        } else {
            return true;
        }
    }

    /**
     * Stores a control's value with no range check. Routed ids land in whichever field
     * heavyBlurMode or faceShape selects at that moment, so set faceShape before shape-specific
     * values. Unknown ids change nothing.
     */
    public static void setValue(int id, float value) {
        if (id == R.id.beauty_box_skin_detect) {
            skinDetect = value;
        }else if (id == R.id.beauty_box_heavy_blur) {
            if (heavyBlurMode == 1) {
                blurLevel = value;
            } else {
                heavyBlurLevel = value;
            }
        } else if (id == R.id.beauty_box_blur_level) {
            blurLevel = value;
        } else if (id == R.id.beauty_box_color_level) {
            colorLevel = value;
        } else if (id == R.id.beauty_box_red_level) {
            redLevel = value;
        } else if (id == R.id.beauty_box_eye_bright) {
            eyeBright = value;
        } else if (id == R.id.beauty_box_tooth_whiten) {
            toothWhiten = value;
        } else if (id == R.id.beauty_box_face_shape) {
            faceShape = value;
        } else if (id == R.id.beauty_box_eye_enlarge) {
            if (faceShape == 4) {
                eyeEnlargeFaceShape4 = value;
            } else {
                eyeEnlarge = value;
            }
        } else if (id == R.id.beauty_box_cheek_thinning) {
            if (faceShape == 4) {
                cheekThinningFaceShape4 = value;
            } else {
                cheekThinning = value;
            }
        } else if (id == R.id.beauty_box_intensity_chin) {
            chinIntensity = value;
        } else if (id == R.id.beauty_box_intensity_forehead) {
            foreheadIntensity = value;
        } else if (id == R.id.beauty_box_intensity_nose) {
            noseIntensity = value;
        } else if (id == R.id.beauty_box_intensity_mouth) {
            mouthIntensity = value;
        }
    }
}
