/*
 * Represents one tooth of the chart: a downsampled bitmap drawable, the rectangle it is drawn
 * into, its numeric code and its selection state. selectTooth tints the drawable with a color
 * filter and unselectTooth removes the tint. The bounds stored by setBounds are applied only when
 * draw runs, and containsPoint tests a point against them.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethView.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class DataTeethViewTooth implements Cloneable {

    private Drawable drawable;
    public String typeProsthesis;

    public int color;
    /**
     * pressed, group and typeProsthesis change together in selectTooth and unselectTooth; group
     * "-1" marks an unselected tooth.
     */
    boolean pressed = false;
    float startCoordinateX;
    float endCoordinateX;
    float startCoordinateY;
    float endCoordinateY;
    String group = "-1";
    int toothCode;
    private int idBitmap;
    private Context context;


    public DataTeethViewTooth(Context context,  int resourceImage, int toothCode) {
        this.context = context;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inDensity set to the default density and inScaled on, the decoder scales the image
        // from that density to the display's; inSampleSize 12 shrinks it first, and draw stretches
        // the result to the bounds.
        options.inScaled = true;
        options.inSampleSize = 12;
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceImage, options);
        this.idBitmap = resourceImage;
        this.toothCode = toothCode;
        this.drawable = new BitmapDrawable( context.getResources(), bitmap);
    }

    public void selectTooth(TypeProsthesis typeProsthesis_local){
        pressed = true;
        typeProsthesis = typeProsthesis_local._id + "";
        this.color = typeProsthesis_local.colorTypeProsthesis;
        // LightingColorFilter multiplies each pixel's RGB by the color's channels and then adds 1,
        // so e.g. a color of 0xFF0000 keeps red and almost zeroes green and blue.
        ColorFilter filter = new LightingColorFilter(color, 1);

        this.group = typeProsthesis + "";
        drawable.setColorFilter(filter);

    }

    public void unselectTooth(){
        group = "-1";
        pressed = false;
        typeProsthesis = null;
        drawable.setColorFilter(null);
    }

    public void setBounds(float startCoordinateX, float startCoordinateY, float endCoordinateX, float endCoordinateY){
        this.startCoordinateX  = startCoordinateX;
        this.endCoordinateX  = endCoordinateX;
        this.startCoordinateY  = startCoordinateY;
        this.endCoordinateY  = endCoordinateY;
    }

    @Override
    protected DataTeethViewTooth clone() throws CloneNotSupportedException {
        // Builds a fresh tooth from the resource id and code, decoding the bitmap again; bounds
        // and selection are not copied and start at their defaults.
        DataTeethViewTooth tooth = new DataTeethViewTooth(this.context, this.idBitmap, this.toothCode);

        return tooth;
    }

    public boolean containsPoint(float x, float y) {
        // Start edges are inclusive and end edges exclusive: with x bounds 10 to 20, x = 10 hits
        // and x = 20 misses.
        if (startCoordinateX <= x && endCoordinateX > x && startCoordinateY <= y && endCoordinateY > y) {
            return true;
        } else {
            return false;
        }

    }

    public void draw(Canvas canvas){
        canvas.save();
        // Bounds are truncated to int here, e.g. 472.75 becomes 472.
        drawable.setBounds((int) startCoordinateX, (int) startCoordinateY, (int) endCoordinateX, (int) endCoordinateY);
        drawable.draw(canvas);
        canvas.restore();
    }

}
