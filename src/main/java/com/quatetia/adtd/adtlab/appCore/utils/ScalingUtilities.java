/*
 * Scales images for display. decodeFile reads a file at a reduced power-of-two sample size, and
 * createScaledBitmap draws the result into a new ARGB_8888 bitmap of the final size. Both take the
 * same destination size and ScalingLogic. The private helpers work out the sample size, the part
 * of the source that is drawn and the rectangle it is drawn into.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decodes and scales bitmaps to a destination size. FIT keeps the whole image inside the size,
 * CROP fills the size and cuts off the overflow; both keep the aspect ratio.
 */
public class ScalingUtilities {

    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Decodes with the largest power-of-two sample size that still leaves the image at least as
     * large as needed for the destination size. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels. An unreadable file leaves them non-positive, so the sample size falls back to 1.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        // The output takes dstRect's size. For CROP that is exactly the destination; for FIT it
        // shrinks one side, so 4000x3000 into 1000x1000 gives 1000x750.
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // FILTER_BITMAP_FLAG turns on bilinear filtering, so downscaled pixels are smoothed rather
        // than simply picked.
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return 1;
        }
        float srcAspect = (float) srcWidth / (float) srcHeight;
        float dstAspect = (float) dstWidth / (float) dstHeight;
        int sampleSize = 1;
        // FIT is bound by the side that is relatively longer, CROP by the shorter one.
        boolean byWidth = (scalingLogic == ScalingLogic.FIT) == (srcAspect > dstAspect);
        if (byWidth) {
            // Example: 4000x3000 into 1000x1000 with FIT goes by width; 4000/2 and 4000/4 are
            // still ≥ 1000 but 4000/8 is not, so the size is 4. CROP goes by height; 3000/2 ≥ 1000
            // but 3000/4 < 1000, so the size is 2.
            while (srcWidth / (sampleSize * 2) >= dstWidth) {
                sampleSize *= 2;
            }
        } else {
            while (srcHeight / (sampleSize * 2) >= dstHeight) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                // The wider source is cut to the destination's aspect ratio and centred. For
                // example, 2000x1500 into 1000x1000 keeps a 1500x1500 area starting at x = 250.
                int srcRectWidth = (int) (srcHeight * dstAspect);
                int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                int srcRectHeight = (int) (srcWidth / dstAspect);
                int srcRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
            }
        }
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                // Math.max keeps each side at least 1 pixel, because Bitmap.createBitmap rejects a
                // zero size; a very wide source could otherwise round its height down to 0.
                return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
            } else {
                return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
            }
        }
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
