// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;

public class ImageInfo implements RemoteMediaInfo {
    public final Drawable drawable;
    public final Uri uri;
    public final double scale;

    public ImageInfo(Drawable drawable, Uri uri, double scale) {
        this.drawable = drawable;
        this.uri = uri;
        this.scale = scale;
    }

    @Override
    public IObjectWrapper getWrapper() {
        return null;
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }

    @Override
    public double getAspectRatio() {
        return this.scale;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
