// Stand-in for the Android Image Cropper library view com.theartofdev.edmodo.cropper.CropImageView: shows an
// image fitted to the view with a crop window over it (centred, the largest rectangle of the aspect ratio when
// that is fixed). The user drags the window to move it, or a corner to resize it; getCroppedImage() returns a
// new bitmap of that window in the image's own pixels.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class CropImageView extends View {

    private static final int MAX_SIDE = 2048; // bigger images are downsampled when decoded

    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;
    private final RectF crop = new RectF();   // in bitmap pixels
    private final RectF shown = new RectF();  // where the bitmap is drawn, in view pixels
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scale = 1, lastX, lastY;
    private int corner = -1; // 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; 4 = moving; -1 none

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * The image is decoded on the calling thread, and its EXIF orientation is not applied in this
     * stub, while the library rotates loaded images by their EXIF data. A failure only prints the
     * stack trace.
     */
    public void setImageUri(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) {
                o.inSampleSize *= 2;
            }
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap b = BitmapFactory.decodeStream(in, null, o);
            in.close();
            setImageBitmap(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImageBitmap(Bitmap b) {
        bitmap = b;
        resetCrop();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCrop();
    }

    /**
     * In this stub, setAspectRatio leaves fixedAspectRatio unchanged, whereas the library also
     * turns the fixed ratio on. setFixedAspectRatio(true) must be called as well to get a fixed
     * window here.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        resetCrop();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int w = Math.max(1, Math.min(Math.round(crop.width()), bitmap.getWidth()));
        int h = Math.max(1, Math.min(Math.round(crop.height()), bitmap.getHeight()));
        int x = Math.max(0, Math.min(Math.round(crop.left), bitmap.getWidth() - w));
        int y = Math.max(0, Math.min(Math.round(crop.top), bitmap.getHeight() - h));
        Bitmap out = Bitmap.createBitmap(bitmap, x, y, w, h);
        return out == bitmap ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : out;
    }

    private void resetCrop() {
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            if (fixedAspectRatio) {
                float cw = Math.min(w, h * aspectX / aspectY);
                float ch = cw * aspectY / aspectX;
                crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
            } else {
                crop.set(0, 0, w, h);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float dw = bitmap.getWidth() * scale, dh = bitmap.getHeight() * scale;
        shown.set((getWidth() - dw) / 2, (getHeight() - dh) / 2, (getWidth() + dw) / 2, (getHeight() + dh) / 2);
        canvas.drawBitmap(bitmap, null, shown, null);
        float l = shown.left + crop.left * scale, t = shown.top + crop.top * scale;
        float r = shown.left + crop.right * scale, b = shown.top + crop.bottom * scale;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(shown.left, shown.top, shown.right, t, paint);
        canvas.drawRect(shown.left, b, shown.right, shown.bottom, paint);
        canvas.drawRect(shown.left, t, l, b, paint);
        canvas.drawRect(r, t, shown.right, b, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(l, t, r, b, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (bitmap == null || scale <= 0) {
            return false;
        }
        // touch point in bitmap pixels
        float x = (ev.getX() - shown.left) / scale, y = (ev.getY() - shown.top) / scale;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = 24 * getResources().getDisplayMetrics().density / scale;
                float[] cx = {crop.left, crop.right, crop.right, crop.left};
                float[] cy = {crop.top, crop.top, crop.bottom, crop.bottom};
                corner = crop.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - cx[i]) < reach && Math.abs(y - cy[i]) < reach) {
                        corner = i;
                    }
                }
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                return corner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (corner == 4) {
                    float dx = Math.max(-crop.left, Math.min(x - lastX, bitmap.getWidth() - crop.right));
                    float dy = Math.max(-crop.top, Math.min(y - lastY, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else if (corner >= 0) {
                    resize(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                corner = -1;
                return true;
        }
    }

    // Moves the dragged corner towards (x, y); the opposite corner stays, the window stays inside the image
    // and keeps the aspect ratio when it is fixed.
    private void resize(float x, float y) {
        boolean right = corner == 1 || corner == 2, bottom = corner == 2 || corner == 3;
        float ax = right ? crop.left : crop.right, ay = bottom ? crop.top : crop.bottom;
        float maxW = right ? bitmap.getWidth() - ax : ax, maxH = bottom ? bitmap.getHeight() - ay : ay;
        float min = Math.min(48 / scale, Math.min(maxW, maxH));
        float w = Math.max(min, Math.min(maxW, right ? x - ax : ax - x));
        float h = Math.max(min, Math.min(maxH, bottom ? y - ay : ay - y));
        if (fixedAspectRatio) {
            w = Math.min(w, h * aspectX / aspectY);
            h = w * aspectY / aspectX;
        }
        crop.set(right ? ax : ax - w, bottom ? ay : ay - h, right ? ax + w : ax, bottom ? ay + h : ay);
    }
}
