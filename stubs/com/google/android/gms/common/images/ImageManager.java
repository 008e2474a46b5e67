// Stand-in for Google Play services (a sign-in and games service, not rebuilt): loads the image
// at a file or content Uri.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

public class ImageManager
{
    public interface OnImageLoadedListener
    {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    /**
     * Calls the listener before returning, on the caller's thread; the library loads the image
     * asynchronously and calls it later.
     */
    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        Bitmap bitmap = null;
        if (uri != null) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        if (bitmap == null) listener.onImageLoaded(uri, null, false);
        else listener.onImageLoaded(uri, new BitmapDrawable(context.getResources(), bitmap), true);
    }
}
