/*
 * Converts an RGB color to chromaticity x and y and luminance Y, kept in fields and read through
 * the getters, so each conversion overwrites the last one. x and y come from weighting the three
 * channels with the CX, CY and CZ tables and dividing by the sum of the three weighted values. Y
 * uses its own fixed weights.
 */
package com.dratara.utils;

/**
 * 提供颜色值到CIE xyY的换算.
 */
public class CIExyYRGBChanger {

    /**
     * CIE的x值的各个数值
     */
    private static final float CX[] = new float[] { 0.49f, 0.31f, 0.20f };
    /**
     * CIE的y值的各个数值
     */
    private static final float CY[] = new float[] { 0.17697f, 0.81240f, 0.01063f };
    /**
     * CIE的Z值的各个数值
     */
    private static final float CZ[] = new float[] { 0.0f, 0.01f, 0.99f };

    /**
     * CIE的x值.
     */
    private float x;
    /**
     * CIE的y值.
     */
    private float y;
    /**
     * CIE的Y值,亮度.
     */
    private float Y;

    /**
     * 饱和度.
     */
    private float saturation;

    public float getCIEx() {
        return x;
    }

    public float getCIEy() {
        return y;
    }

    public float getCIEY() {
        return Y;
    }

    public float getSaturation() {
        return saturation;
    }

    /**
     * 从24位的颜色值转换为CIEx,CIey,CIEY值.
     * 
     * @param color
     *            24位的颜色值.
     */
    public void changeRGBToCIExyY24(int color) {
        // Example: 0xFF8000 gives r 255, g 128 and b 0; bits above the low 24 are masked off.
        int r = (color >> 16) & 0x0ff;
        int g = (color >> 8) & 0x0ff;
        int b = (color & 0x0ff);
        changeRGBToCIExyY(r, g, b);
    }

    /**
     * 从RGB3原色值值转换为CIEx,CIey,CIEY值.
     * 
     * @param r
     *            红色值,在0-255之间
     * @param g
     *            绿色值,在0-255之间
     * @param b
     *            蓝色值,在0-255之间
     */
    public void changeRGBToCIExyY(int r, int g, int b) {
        float xp = r * CX[0] + g * CX[1] + b * CX[2];
        float yp = r * CY[0] + g * CY[1] + b * CY[2];
        float zp = r * CZ[0] + g * CZ[1] + b * CZ[2];
        // Black (0, 0, 0) makes s zero, so x and y become NaN.
        float s = xp + yp + zp;
        x = xp / s;
        y = yp / s;
        // The weights 299, 587 and 114 add up to 1000, so dividing by 255000 maps white to 1.0 and
        // black to 0.
        Y = (r * 299 + g * 587 + b * 114) / 255000f;
    }
}
