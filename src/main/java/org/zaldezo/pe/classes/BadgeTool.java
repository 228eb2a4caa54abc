/*
 * Draws a numbered circular badge onto a copy of a drawable resource. getBitmapWithBadge first
 * gets a mutable bitmap from getMutableBitmap, because a Canvas can only draw into a mutable
 * bitmap. It then places a circle of the given radius in the chosen corner: a fill-color disc with
 * a text-color ring just inside it. The count is drawn roughly centered within the circle.
 */
package org.zaldezo.pe.classes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

public class BadgeTool {
	
    /**
     * Corner of the image where the badge's bounding square is placed.
     */
    public enum Position { TOPLEFT, TOPRIGHT, BOTTOMLEFT, BOTTOMRIGHT }
	
    /**
     * Adds a badge to an image with a number in it
     */
    public static Bitmap getBitmapWithBadge(Resources res, int resourceID, int radius, int count, Position position, String hexFillColor, String hexTextColor) {
        Bitmap result = null;
        
        // Setup circle badge paint
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor(hexFillColor));
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeWidth(5);
        
        // Setup number paint
        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.parseColor(hexTextColor));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeWidth(2);
        // Text size equals the radius, so the digits scale with the badge; a radius of 12 gives
        // 12-pixel text.
        borderPaint.setTextSize(radius);

        result = getMutableBitmap(res, resourceID);
        
        // cX and cY are the top-left of the badge's 2 × radius square. For a 100-pixel-wide image
        // with radius 12 at TOPRIGHT, cX is 76 and the circle's center is (88, 12). A null
        // position leaves the square at the top-left.
        int cX = 0;
        int cY = 0;
                
        if (position == Position.TOPLEFT) {
            cX = 0;
            cY = 0;
        } else if (position == Position.TOPRIGHT) {
            cX = (result.getWidth() - (radius * 2));
            cY = 0;
        } else if (position == Position.BOTTOMLEFT) {
            cX = 0;
            cY = (result.getHeight() - (radius * 2));
        } else if (position == Position.BOTTOMRIGHT) {
            cX = (result.getWidth() - (radius * 2));
            cY = (result.getHeight() - (radius * 2));        
        }
        
        // Draw the circle
        Canvas c = new Canvas(result);
        c.drawCircle(cX + radius, cY + radius, radius, circlePaint);
        // The ring sits 2 pixels inside the disc's edge. The count's x is then moved left by half
        // its measured width, and its baseline is moved down by the same amount, as a rough
        // vertical centering.
        c.drawCircle(cX + radius, cY + radius, radius - 2, borderPaint);
        
        // Draw the number, centered in the circle
        c.drawText("" + count, (cX + radius) - borderPaint.measureText("" + count) / 2 , (cY + radius) + borderPaint.measureText("" + count) / 2, borderPaint);

        return result;
    }
     
    /**
     * Gets an image that is mutable for doing interesting things to it
     */
    public static Bitmap getMutableBitmap(Resources res, int resourceID) {     
        // From Honeycomb on, the resource is decoded straight into a mutable ARGB_8888 bitmap; on
        // older versions it is decoded and then copied into a mutable ARGB_8888 bitmap.
        Bitmap result;
        
        // Get a mutable bitmap
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inDither = true;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inMutable = true;
            result = BitmapFactory.decodeResource(res, resourceID, opt);
        } else {
        	Bitmap bitmap = BitmapFactory.decodeResource(res, resourceID);
            result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        
        return result;
    }
}
