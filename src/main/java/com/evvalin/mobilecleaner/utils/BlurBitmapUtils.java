package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture in plain Java: the picture is scaled down, then a box blur runs three times in
 * each direction, which comes close to a Gaussian blur. The source bitmap is left unchanged.
 */
public class BlurBitmapUtils {
    private static final float BITMAP_SCALE = 0.4f;
    private static final int PASSES = 3;

    /**
     * Returns a new, blurred bitmap at BITMAP_SCALE of the source size; the blur radius is in
     * pixels of the scaled bitmap. The context is not needed by this implementation.
     */
    public static Bitmap blurBitmap(Bitmap image, float blurRadius, Context context) {
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        Bitmap output = Bitmap.createScaledBitmap(image, width, height, true)
                .copy(Bitmap.Config.ARGB_8888, true);

        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        int radius = Math.max(1, Math.round(blurRadius));
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, temp, width, height, radius, true);
            boxBlur(temp, pixels, width, height, radius, false);
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, reading src and writing dst. Each
     * pixel becomes the mean of the 2*radius+1 pixels around it; pixels past the edge repeat the
     * edge pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius,
                                boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            for (int k = -radius; k <= radius; k++) {
                int color = src[start + clamp(k, length) * step];
                sumA += color >>> 24;
                sumR += (color >> 16) & 0xff;
                sumG += (color >> 8) & 0xff;
                sumB += color & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((sumA / window) << 24) | ((sumR / window) << 16)
                        | ((sumG / window) << 8) | (sumB / window);
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                sumA += (in >>> 24) - (out >>> 24);
                sumR += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sumG += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sumB += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
