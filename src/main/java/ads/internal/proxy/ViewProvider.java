/*
 * An interface for objects that can supply a View on request.
 */
package ads.internal.proxy;

import android.view.View;

import com.google.android.gms.common.internal.Hide;

@Hide
public interface ViewProvider {
    View getView();
}
