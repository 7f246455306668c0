/*
 * Represents one tooth on the chart: its bitmap, its rectangle in canvas pixels, its code and
 * whether it is selected. selectTooth and unselectTooth switch the selection and tint or untint
 * the bitmap. containsPoint hit-tests a point against the rectangle, and draw paints the bitmap
 * stretched to fill it. setBounds must run before draw or containsPoint give useful results, since
 * the rectangle starts at 0.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class DataTeethViewTooth implements Cloneable {

    /**
     * toothCode - код зуба, который совпадает с его изображением по правилам
     */
    int toothCode;
    public int color;
    public String typeProsthesis;

    /**
     * Данные о том, выбран зуб или нет
     */
    boolean pressed = false;

    /**
     * group - группа зубов, нужна для того, чтобы правильно интерпретировать возвращаемое значение.
     */
    String group = "-1";

    /**
     * начальная и конечная точка координат зуба
     */
    float startCoordinateX, endCoordinateX;
    float startCoordinateY, endCoordinateY;

    private Drawable drawable;
    private Context context;
    private int idBitmap;

    /**
     * Decodes the resource with a subsample factor of 12, so the kept bitmap is much smaller than
     * the source. It is stretched back to the tooth's bounds on each draw.
     */
    public DataTeethViewTooth(Context context, int idBitmap, int toothCode) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inScaled = true;
        o.inSampleSize = 12;
        o.inDensity = DisplayMetrics.DENSITY_DEFAULT;

        this.context = context;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), idBitmap, o);

        this.idBitmap = idBitmap;
        this.toothCode = toothCode;
        this.drawable = new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * typeProsthesis must be non-null. A colour of 0 falls back to the gray resource. The
     * LightingColorFilter multiplies each pixel's channels by the colour's, tinting the bitmap.
     * group takes the prosthesis id string, which the board writes to its JSON.
     */
    public void selectTooth(TypeProsthesis typeProsthesis) {

        pressed = true;
        this.typeProsthesis = typeProsthesis._id + "";

        int c = typeProsthesis.colorTypeProsthesis;

        if (c == 0) {
            c = ADTD_Application.getContext().getResources().getColor(R.color.background_gray);
        }

        color = c;
        ColorFilter colorFilter = new LightingColorFilter(color, 1);
        group = this.typeProsthesis;
        drawable.setColorFilter(colorFilter);
    }

    /**
     * Resets group to "-1" and removes the tint, undoing the visible effect of selectTooth. color
     * keeps its last value.
     */
    public void unselectTooth() {
        group = "-1";
        pressed = false;
        this.typeProsthesis = null;
        drawable.setColorFilter(null);
    }

    public void setBounds(float startCoordinateX, float startCoordinateY, float endCoordinateX,
                          float endCoordinateY) {
        this.startCoordinateX = startCoordinateX;
        this.endCoordinateX = endCoordinateX;
        this.startCoordinateY = startCoordinateY;
        this.endCoordinateY = endCoordinateY;
    }

    /**
     * Returns a fresh tooth that reloads the same bitmap and code. Bounds, selection and colour
     * are not copied.
     */
    @Override
    protected DataTeethViewTooth clone() throws CloneNotSupportedException {

        DataTeethViewTooth clone = new DataTeethViewTooth(context, idBitmap, toothCode);
        return clone;
    }

    /**
     * Start edges are inclusive and end edges exclusive, so a point on a shared border belongs to
     * only one of two touching rectangles. Example: bounds x 160–229.5 accept x 160 but not x
     * 229.5.
     */
    public boolean containsPoint(float coordinateX, float coordinateY) {
        boolean res = false;
        if (startCoordinateX <= coordinateX && endCoordinateX > coordinateX &&
                startCoordinateY <= coordinateY && endCoordinateY > coordinateY) {
            res = true;
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Bounds are truncated to int on each call, so 229.5 becomes 229. save and restore leave the
     * canvas state unchanged for the next tooth.
     */
    public void draw(Canvas canvas) {
        canvas.save();

        drawable.setBounds((int) startCoordinateX, (int) startCoordinateY, (int) endCoordinateX, (int) endCoordinateY); // размер отображения для рисабла

        drawable.draw(canvas);

        canvas.restore();
    }
}
