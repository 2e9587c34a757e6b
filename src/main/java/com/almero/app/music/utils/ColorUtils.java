/*
 * Reads colors from resources, colors the status bar, and derives a palette from one extracted
 * color. getColorfulColor converts the color to HSV and adjusts value and saturation step by step
 * on one shared hsv array. It stores each result in a Colorful holder. The order of the steps
 * matters, because each later color starts from whatever values the earlier steps left in the
 * array.
 */
package com.almero.app.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import com.almero.app.music.R;

public class ColorUtils {
    private static final String TAG = "MusicColorUtils";

    /**
     * Resolves the resource color with a null theme.
     */
    public static int getColor(Context context, int resid) {
        return context.getResources().getColor(resid, null);
    }

    public static int getTitleColor(Context context) {
        return context.getResources().getColor(android.R.color.white, null);
    }

    public static ColorStateList getTitleColorStateList(Context context) {
        return context.getResources().getColorStateList(
                R.color.list_tablayout_text, null);
    }

    public enum Style {
        MAIN_COLOR,
        SUB_COLOR,
        POINT_COLOR,
        POINT_COLOR2,
        BLENDING_COLOR
    }

    public static void setStatusBarColor(Activity activity, int resid) {
        int color = activity.getResources().getColor(resid, null);
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Holds the derived palette. Every slot starts at -1 and keeps it until getColorfulColor sets
     * it, so PLAYBACK results still hold -1 for point color 2 and the blending color.
     */
    public static class Colorful {
        int extractedcolor = -1;
        int maincolor = -1;
        int subcolor = -1;
        int pointcolor = -1;
        int pointcolor2 = -1;
        int blendingcolor = -1;
        private int opaqueSubcolor = -1;

        public Colorful(int color) {
            extractedcolor = color;
        }
        public int getMaincolor() {
            return maincolor;
        }

        public void setMaincolor(int maincolor) {
            this.maincolor = maincolor;
        }

        public int getSubcolor() {
            return subcolor;
        }

        public void setSubcolor(int subcolor) {
            this.subcolor = subcolor;
        }

        public int getPointcolor() {
            return pointcolor;
        }

        public void setPointcolor(int pointcolor) {
            this.pointcolor = pointcolor;
        }

        public int getPointcolor2() {
            return pointcolor2;
        }

        public void setPointcolor2(int pointcolor2) {
            this.pointcolor2 = pointcolor2;
        }

        public int getBlendingcolor() {
            return blendingcolor;
        }

        public void setBlendingcolor(int blendingcolor) {
            this.blendingcolor = blendingcolor;
        }

        public int getExtractedcolor() {
            return extractedcolor;
        }

        public void setExtractedcolor(int extractedcolor) {
            this.extractedcolor = extractedcolor;
        }

        public void setOpaqueSubcolor(int opaqueSubcolor) {
            this.opaqueSubcolor = opaqueSubcolor;
        }

        public int getOpaqueSubcolor() {
            return opaqueSubcolor;
        }
    }

    public static enum Type {
        LIST,
        PLAYBACK
    }

    /**
     * Example for LIST with hue 100, saturation 0.5 and value 0.9: the value is above 0.75 and the
     * hue lies within 40 to 200, so main uses value 0.65. Sub then drops to 0.50. Point uses
     * saturation 0.2 and value 1.0, and point 2 uses saturation 0.35. Blending restores saturation
     * 0.5 at value 0.1.
     */
    public static Colorful getColorfulColor(int extracted, Type type) {
        Colorful colorful = new Colorful(extracted);

        float hsv[] = new float[3];
        Color.colorToHSV(extracted, hsv);

        float define1 = 0.75f;
        float define2 = 0.25f;
        float val_s_upper = 0.3f;
        float val_h_upper_min = 40.0f;
        float val_h_upper_max = 200.0f;
        float val_s_lower = 0.2f;
        float val_v_lower = 1.0f;
        float val_s_dark_upper = 0.35f;
        float val_s_dark_lower = 0.1f;

        float color_h = hsv[0];
        float color_s = hsv[1];
        float color_v = hsv[2];
        switch (type) {
            case LIST: {
                // Only bright colors are darkened by 0.25, and only if they have low saturation or
                // a hue between 40 and 200; all others keep their value.
                if(color_v > define1) {
                    if (color_s < val_s_upper
                            || (color_h >= val_h_upper_min && color_h <= val_h_upper_max)) {
                        hsv[2] = color_v - define2;
                    } else {
                        hsv[2] = color_v;
                    }
                } else {
                    hsv[2] = color_v;
                }

                int alpha = 255;
                colorful.setMaincolor(Color.HSVToColor(alpha, hsv));

                // The test uses the original value, not the adjusted one: values up to 0.25 are
                // raised by 0.10, and others are lowered by 0.15. Value stays within 0 to 1 on
                // both branches, because anything reaching the lowering branch is still above
                // 0.25.
                if (color_v <= define2) {
                    hsv[2] = hsv[2] + 0.10f;
                } else {
                    hsv[2] = hsv[2] - 0.15f;
                }
                // The sub color is stored twice from the same hsv, once at alpha 243 and once
                // fully opaque.
                alpha = 243;
                colorful.setSubcolor(Color.HSVToColor(alpha, hsv));
                alpha = 255;
                colorful.setOpaqueSubcolor(Color.HSVToColor(alpha, hsv));

                // The point colors keep the extracted hue but replace the saturation and set the
                // value to full brightness.
                hsv[1] = val_s_lower;
                hsv[2] = val_v_lower;
                alpha = 255;
                colorful.setPointcolor(Color.HSVToColor(alpha, hsv));

                hsv[1] = val_s_dark_upper;
                hsv[2] = val_v_lower;
                alpha = 255;
                colorful.setPointcolor2(Color.HSVToColor(alpha, hsv));

                // Blending restores the original saturation, which the point steps overwrote, and
                // uses a dark value of 0.1 at alpha 204.
                hsv[1] = color_s;
                hsv[2] = val_s_dark_lower;
                alpha = 204;
                colorful.setBlendingcolor(Color.HSVToColor(alpha, hsv));

            }
            break;
            // PLAYBACK repeats the LIST steps up to the first point color and stops there.
            case PLAYBACK: {
                if(color_v > define1) {
                    if (color_s < val_s_upper
                            || (color_h >= val_h_upper_min && color_h <= val_h_upper_max)) {
                        hsv[2] = color_v - define2;
                    } else {
                        hsv[2] = color_v;
                    }
                } else {
                    hsv[2] = color_v;
                }

                int alpha = 255;
                colorful.setMaincolor(Color.HSVToColor(alpha, hsv));

                if (color_v <= define2) {
                    hsv[2] = hsv[2] + 0.10f;
                } else {
                    hsv[2] = hsv[2] - 0.15f;
                }
                alpha = 243;
                colorful.setSubcolor(Color.HSVToColor(alpha, hsv));
                alpha = 255;
                colorful.setOpaqueSubcolor(Color.HSVToColor(alpha, hsv));

                hsv[1] = val_s_lower;
                hsv[2] = val_v_lower;
                alpha = 255;
                colorful.setPointcolor(Color.HSVToColor(alpha, hsv));
            }
            break;
        }
        return colorful;
    }
}
