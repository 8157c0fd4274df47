// Stand-in for the ad SDK's internal type.
package ads.dynamic;

public interface WrappedObject {
}
