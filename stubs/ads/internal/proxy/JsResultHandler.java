// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import ads.internal.client.runtime.web.EngineReference;

public class JsResultHandler {
    public final JsFunctionCall function;
    public final EngineReference engineReference;
    public final ResultFuture future;

    public JsResultHandler(JsFunctionCall function, EngineReference engineReference, ResultFuture future) {
        this.function = function;
        this.engineReference = engineReference;
        this.future = future;
    }
}
