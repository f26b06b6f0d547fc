/*
 * Loads player pictures from Play services through ImageManager into GpUserPicture sprites.
 * setMain must be called before execute, because it supplies the activity used for thread hops and
 * creates the ImageManager. The background pass marks pictures without a URI ready and starts
 * spinners on the others, then asks for each picture that is not ready. Each request is issued on
 * the UI thread. Its callback hands the bitmap to configureBitmap, which builds a texture on the
 * GL thread and scales it to the picture's previous size. doInBackground returns as soon as the
 * requests are issued, and completion arrives only through the listeners.
 */
package com.hg.cloudsandsheep.googleplus;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.common.images.ImageManager;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.cloudsandsheep.MainGroup;

import java.util.ArrayList;

public class GpDownloadImageTask extends AsyncTask<GpUserPicture, Void, Void> {

    private MainGroup mMain = null;
    private ImageManager mImageManager = null;
    
    /**
     * Keeps each listener reachable until its image arrives; each one removes itself in
     * onImageLoaded.
     */
    ArrayList<ImageManager.OnImageLoadedListener> mListeners = new ArrayList<ImageManager.OnImageLoadedListener>();

    public GpDownloadImageTask() {
        super();
    }

    public void setMain(MainGroup main) {
        mMain = main;
        mImageManager = ImageManager.create(mMain.getApplicationContext());
    }

    @Override
    protected Void doInBackground(GpUserPicture... params) {

        // Start spinner only if necessary
        for (int i = 0; i < params.length; ++i) {
            final GpUserPicture sprite = params[i];
            // A picture with no URI is marked ready at once and gets no spinner or download.
            if (sprite.getUriTag() == null) {
                sprite.setReady(true);
            } else {

                sprite.setReady(false);

                mMain.runOnGlThread(new Runnable() {

                    @Override
                    public void run() {
                        sprite.startSpinner(0.3f);
                    }
                });
            }
        }

        GpUserPicture sprite;
        Uri uri;
        for (int i = 0; i < params.length; ++i) {
            sprite = params[i];
            // Only pictures marked not ready in the first pass are requested.
            if (!sprite.isReady()) {
                uri = sprite.getUriTag();
                download_Image(uri, sprite);
            }
        }
        
        return null;
    }

    /**
     * Always returns null; the result reaches the sprite through configureBitmap.
     */
    private Bitmap download_Image(final Uri uri, final GpUserPicture sprite) {

        mMain.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ImageManager.OnImageLoadedListener listener = new ImageManager.OnImageLoadedListener() {
                    
                    @Override
                    public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
                        // On finished download
                        mListeners.remove(this);
                        // Anything that is not a BitmapDrawable, including null, goes to
                        // configureBitmap as null, which stops the spinner and leaves the sprite
                        // not ready.
                        if (drawable instanceof BitmapDrawable) {
                            BitmapDrawable bd = (BitmapDrawable) drawable;
                            Bitmap bm = bd.getBitmap();
                            configureBitmap(sprite, bm);
                        } else {
                            // Apparently there was a problem. Stop the spinner.
                            configureBitmap(sprite, null);
                        }
                    }
                };
                mImageManager.loadImage(listener, uri);
                mListeners.add(listener);
            }
        });
        
        return null;
    }

    /**
     * Runs on the GL thread because it changes the sprite's texture; the spinner is stopped in
     * both branches.
     */
    protected void configureBitmap(final GpUserPicture sprite, final Bitmap result) {

        mMain.runOnGlThread(new Runnable() {

            @Override
            public void run() {

                if (result == null) {
                    sprite.stopSpinner(0.3f);
                } else {
                    sprite.stopSpinner(0.3f);
                    
                    // Fill to old size
                    float oldW = sprite.contentSize().width;
                    float oldH = sprite.contentSize().height;
                    
                    CCTexture2D texture2d = new CCTexture2D();
                    texture2d.initWithImage(result);
                    sprite.setTexture(texture2d);

                    CGGeometry.CGRect rect = new CGGeometry.CGRect();
                    CGGeometry.CGSize size = texture2d.contentSizeInPixels();
                    // Divides pixel sizes by the content scale factor to get points: a 96 by 96
                    // texture with factor 2 gives 48 by 48, and a 32 by 32 old box at scale 1
                    // gives min(32/48, 32/48), a scale of about 0.67.
                    float csf = CCDirector.ccContentScaleFactor();
                    rect.set(0, 0, size.width, size.height);
                    sprite.setTextureRectInPixels(rect, false, rect.size);
                    sprite.updateTextureCoords(rect);
                    
                    CGGeometry.CGSize contentSize = new CGGeometry.CGSize();
                    contentSize.set(rect.size.width / csf, rect.size.height / csf);

                    // Scale to old size
                    float factorX = oldW / contentSize.width;
                    float factorY = oldH / contentSize.height;
                    float factor = Math.min(factorX, factorY);
                    factor *= sprite.scale();
                    sprite.setScale(factor);

                    // The content size is set after scaling, and ready is set last, once the
                    // texture is in place.
                    sprite.setContentSize(contentSize);
                    sprite.setReady(true);
                }
            }
        });
    }
}
