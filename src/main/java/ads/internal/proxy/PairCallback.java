/*
 * A callback that receives two byte arrays together in a single call.
 */
package ads.internal.proxy;

public interface PairCallback {
    void accept(byte[] first, byte[] second);
}
