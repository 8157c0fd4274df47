/*
 * A binder interface that declares nothing beyond what IInterface already provides.
 */
package ads.internal.proxy;

import android.os.IInterface;

import com.google.android.gms.common.internal.Hide;

@Hide
public interface EmptyBinder extends IInterface {
}
