/*
 * Stores an RGBA colour as public floats in the 0 to 1 range and converts it to and from Android
 * packed ints and hex strings.
 */
package ht.svbase.model;

import android.annotation.SuppressLint;
import android.graphics.Color;

public class SColor implements Cloneable {

    /**
     * 创建默认颜色
     */
    public SColor() {
        this.R = 0.9f;
        this.G = .0f;
        this.B = 0.8f;
        this.A = 1.0f;
    }

    public SColor(float r, float g, float b, float a) {
        this.setColor(r, g, b, a);
    }

    public SColor(float[] fs) {
        setColor(fs);
    }

    @Override
    public Object clone() {
        return new SColor(R, G, B, A);
    }

    public void setColor(float r, float g, float b, float a) {
        this.R = r;
        this.G = g;
        this.B = b;
        this.A = a;
    }

    public void setColor(float[] fs) {
        // Arrays of length 3 get an opaque alpha; any other length leaves the colour unchanged.
        if (fs.length == 3) {
            this.R = fs[0];
            this.G = fs[1];
            this.B = fs[2];
            this.A = 1.0f;

        } else if (fs.length == 4) {
            this.R = fs[0];
            this.G = fs[1];
            this.B = fs[2];
            this.A = fs[3];
        }
    }

    public void setIntColor(int c) {
        // Each 0-255 channel is divided by 255, so 128 becomes about 0.502.
        this.R = Color.red(c) / 255.0f;
        this.G = Color.green(c) / 255.0f;
        this.B = Color.blue(c) / 255.0f;
        this.A = Color.alpha(c) / 255.0f;
    }

    public int toColor() {
        // The int cast truncates, so 0.502 * 255 = 128.01 packs as 128.
        return Color.argb((int) (A * 255), (int) (R * 255), (int) (G * 255), (int) (B * 255));
    }

    public float[] toFloats() {
        return new float[]{R, G, B, A};
    }

    /**
     * to #AARRGGBB
     *
     * @return
     */
    @SuppressLint("DefaultLocale")
    public String toHexColorStr() {
        String hex_data = "#";
        float[] colors = new float[4];
        colors[0] = this.A;
        colors[1] = this.R;
        colors[2] = this.G;
        colors[3] = this.B;
        for (int i = 0; i < colors.length; i++) {
            // Uses the same truncation; single hex digits are zero-padded, so 10 gives "0A", and
            // the output order is A, R, G, B.
            int color = (int) (colors[i] * 255);
            String r = Integer.toHexString(color);
            r = r.toUpperCase();
            if (r.length() == 1) {
                r = "0" + r;
            }
            hex_data += r;
        }
        return hex_data;
    }

    /**
     * from #RRGGBB or #AARRGGBB
     *
     * @param hexStr
     */
    public void setColorWithHexColorStr(String hexStr) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        int color = Color.parseColor(hexStr);
        setIntColor(color);
    }

    /**
     * Public and mutable; SGraphicElement changes A directly through setTransparent.
     */
    public float R;
    public float G;
    public float B;
    public float A;
}
