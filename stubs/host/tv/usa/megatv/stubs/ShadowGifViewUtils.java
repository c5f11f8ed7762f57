// Stand-in for android-gif-drawable's native decoder (libpl_droidsonroids_gif.so, Android-only): a
// Robolectric shadow of pl.droidsonroids.gif.GifViewUtils.
package tv.usa.megatv.stubs;

import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * android-gif-drawable decodes through a bionic .so that a desktop JVM cannot load. With this shadow
 * GifImageView never builds a GifDrawable and falls back to plain ImageView behaviour (the .gif
 * becomes a static BitmapDrawable).
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) { return false; }

    @Implementation
    protected static boolean setGifImageUri(ImageView view, Uri uri) { return false; }
}
