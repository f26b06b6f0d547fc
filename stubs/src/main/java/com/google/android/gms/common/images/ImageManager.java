// Stand-in for Google Play services: loads the pictures behind Play games Uris (player icons).
// Nothing is downloaded: every picture asked for is the same small solid-colour square, delivered
// on the main Looper.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public final class ImageManager {

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private static final int PICTURE_SIZE = 64;
    private static final int PICTURE_COLOUR = 0xFF7FA0C8;

    private final Context mContext;

    private ImageManager(Context context) {
        mContext = context;
    }

    public static ImageManager create(Context context) {
        Context app = context.getApplicationContext();
        return new ImageManager(app != null ? app : context);
    }

    /**
     * A null Uri gets no picture (null, not the requested drawable).
     */
    public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uri == null) {
                    listener.onImageLoaded(null, null, false);
                    return;
                }
                Bitmap picture = Bitmap.createBitmap(PICTURE_SIZE, PICTURE_SIZE, Bitmap.Config.ARGB_8888);
                picture.eraseColor(PICTURE_COLOUR);
                listener.onImageLoaded(uri, new BitmapDrawable(mContext.getResources(), picture), true);
            }
        });
    }
}
