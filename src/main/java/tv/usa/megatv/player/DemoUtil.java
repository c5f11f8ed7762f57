/*
 * Builds ExoPlayer factories from a Context. getDataSourceFactory layers DefaultDataSource over
 * the HTTP factory, so local, asset and content URIs are read directly while network URIs go
 * through the HTTP source carrying the app-name user agent. buildRenderersFactory sets how
 * extension decoders rank against built-in ones.
 */
package tv.usa.megatv.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import tv.usa.megatv.R;

/**
 * Data source and renderer factories for the players. Cookies go through the default
 * CookieHandler, which the callers install.
 */
public class DemoUtil {

    public static DataSource.Factory getDataSourceFactory(Context context) {
        return new DefaultDataSource.Factory(context, getHttpDataSourceFactory(context));
    }

    public static DataSource.Factory getHttpDataSourceFactory(Context context) {
        return new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(context, context.getString(R.string.app_name)));
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        // PREFER puts extension renderers ahead of the built-in ones; ON keeps them available but
        // tried after the built-ins.
        int extensionRendererMode = preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        // Uses the application context, so the returned factory does not keep an activity alive.
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(extensionRendererMode);
    }
}
