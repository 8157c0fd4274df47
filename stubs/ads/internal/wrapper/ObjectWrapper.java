// Stand-in for the ad SDK's internal type.
package ads.internal.wrapper;

public interface ObjectWrapper {
}
