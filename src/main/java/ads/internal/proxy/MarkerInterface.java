/*
 * An interface with no members; implementing it adds no methods to a type.
 */
package ads.internal.proxy;

public interface MarkerInterface {
}
