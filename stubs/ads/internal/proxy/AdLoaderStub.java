// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public class AdLoaderStub implements AdLoader {
    public final AdLoaderBuilderStub builder;
    public final Object extra;

    public AdLoaderStub(AdLoaderBuilderStub builder, Object extra) {
        this.builder = builder;
        this.extra = extra;
    }
}
