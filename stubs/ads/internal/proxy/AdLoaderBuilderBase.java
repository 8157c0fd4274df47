// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public abstract class AdLoaderBuilderBase implements AdLoaderBuilder {
}
