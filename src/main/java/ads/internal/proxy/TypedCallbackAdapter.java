/*
 * Declares no members; it only implements zzfib with EntryType as the type argument.
 */
package ads.internal.proxy;

import com.google.android.gms.internal.zzfib;

public final class TypedCallbackAdapter implements zzfib<EntryType> {
}
