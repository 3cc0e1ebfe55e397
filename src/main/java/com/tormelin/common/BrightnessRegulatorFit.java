/*
 * Checks once whether the device's Build.MODEL matches one of four known models and records
 * per-model brightness tweaks: a minimum day brightness, a fixed night brightness, or nothing. The
 * single instance is built lazily through the Holder class, so the model check runs once per
 * process. The getters return the stored values only when the matching flag is set, and 0
 * otherwise. The two conversion methods map between real and perceived brightness, and they change
 * the value only on the model matched by the meizu_m9 entry.
 */
package com.tormelin.common;

import android.os.Build;

public class BrightnessRegulatorFit {

    private Entry entry;
    private boolean isFit;
    private boolean isDayFit;
    private boolean isNightFit;

    public static BrightnessRegulatorFit getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The branches are tried in order and the first match wins, so a model matching none keeps
     * every flag false and minBright 0. Only the ZTE entry sets isDayFit, and the M032 entry sets
     * only isNightFit with nightBrightness 155, which leaves minBright at 0.
     */
    private BrightnessRegulatorFit() {
        entry = new Entry();
        entry.model = Build.MODEL;
        entry.minBright = 0;
        isFit = false;
        isDayFit = false;
        isNightFit = false;

        if (entry.equals(Const.ZTE_U_V880)) { // 中兴U V880
            isFit = true;
            isDayFit = true;
            entry.minBright = Const.ZTE_U_V880.minBright;
        } else if (entry.equals(Const.MI_1S)) { // 小米 1S
            isFit = true;
            entry.minBright = Const.MI_1S.minBright;
        } else if (entry.equals(Const.MEIZU_M9)) { // 魅族 M9
            isFit = true;
            entry.minBright = Const.MEIZU_M9.minBright;
        } else if (entry.equals(Const.MEIZU_MX)) { // 魅族 MX
            isNightFit = true;
            entry.nightBrightness = Const.MEIZU_MX.nightBrightness;
        }
    }

    public Entry getEntry() {
        return entry;
    }

    // ///////////////////////////////////////////////////////////////////////
    // properties
    // ///////////////////////////////////////////////////////////////////////

    /**
     * 是否适配
     * 
     * @return
     */
    public boolean isFit() {
        return isFit;
    }

    /**
     * 日间是否适配
     * 
     * @return
     */
    public boolean isDayFit() {
        return isDayFit;
    }

    /**
     * 夜间是否适配
     * 
     * @return
     */
    public boolean isNightFit() {
        return isNightFit;
    }

    /**
     * 最小亮度 日间
     * 
     * @return Float
     */
    public float getMinBright() {
        // For the M032 match isFit stays false, so this returns 0 even though that device is
        // night-fitted.
        return isFit ? entry.minBright : 0;
    }

    /**
     * 夜间亮度
     * 
     * @return int
     */
    public int getNightBrightness() {
        return isNightFit ? entry.nightBrightness : 0;
    }

    // ///////////////////////////////////////////////////////////////////////
    // method
    // ///////////////////////////////////////////////////////////////////////
    /**
     * 测量亮度感受
     * 
     * @param value 真实亮度
     * @return float 感受亮度
     */
    public float measureBrightPerence(float value) {
        // On the matched model this computes 0.47 + 0.53 * value, so 0 becomes 0.47 and 1 stays 1:
        // the low end is lifted and the top is unchanged. Every other device gets the value back
        // as is.
        float result = value;

        if (entry.equals(Const.MEIZU_M9)) { // 魅族 M9
            result = 0.47f + value * 0.53f;
        }
        return result;
    }

    /**
     * 反测量亮度感受
     * 
     * @param value 感受亮度
     * @return int 真实亮度
     */
    public int inverseBrightPerence(int value) {
        int result = value;

        if (entry.equals(Const.MEIZU_M9)) { // 魅族 M9
            // Undoes the forward formula on a 0–255 scale. For example, 200 gives ((200/255 −
            // 0.47) / 0.53) * 255 ≈ 151.2, which truncates to 151. Inputs below 120 come out
            // negative and are clamped to 0, and 120 itself truncates to 0.
            result = (int) (((value / 255f - 0.47) / 0.53f) * 255.0);
            if (result < 0)
                result = 0;
        }
        return result;
    }

    // ///////////////////////////////////////////////////////////////////////
    // inner class
    // ///////////////////////////////////////////////////////////////////////
    private static class Holder {
        // Static final Fields
        public static final BrightnessRegulatorFit INSTANCE = new BrightnessRegulatorFit();
    }

    /**
     * Holds a model string and its tuning values. The no-arg constructor is used for the device's
     * own entry, which the outer constructor then fills field by field.
     */
    private static class Entry {
        public Entry() {

        }

        public Entry(String model, float minBrightness) {
            this.model = model;
            minBright = minBrightness;
        }

        public Entry(String model, float minBrightness, int nightBrightness) {
            this.model = model;
            minBright = minBrightness;
            this.nightBrightness = nightBrightness;
        }

        public String model;
        public float minBright;
        public int nightBrightness;

        @Override
        public boolean equals(Object o) {
            // Identity is checked first. Otherwise the receiver's model matches when it equals or
            // starts with the other entry's model, so the argument's model acts as the prefix. For
            // example, a device model beginning with "M032" followed by more characters still
            // matches MEIZU_MX.
            boolean result = super.equals(o);
            if (!result && o != null && o instanceof Entry) {
                Entry e = (Entry) o;
                result = model.equals(e.model) || model.startsWith(e.model);
            }

            return result;
        }
    }

    /**
     * These are the known devices; each model string is tested as a prefix of Build.MODEL through
     * Entry.equals.
     */
    private static class Const {
        // 15/255
        public static final Entry ZTE_U_V880 = new Entry("ZTE-U V880", 0.05882353f);
        public static final Entry MI_1S = new Entry("MI 1S", 0.01f);
        public static final Entry MEIZU_M9 = new Entry("meizu_m9", 0.04f);
        public static final Entry MEIZU_MX = new Entry("M032", 0f, 155);
    }
}
