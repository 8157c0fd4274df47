// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.content.Context;

import ads.sdk.identifier.IdentifierClient;

import java.util.concurrent.Future;

public class SignalCollector {
    public Context context;
    public boolean defaultMode;
    public boolean identifierMode;
    public boolean identifierEnabled;
    public IdentifierClient identifierClient;
    public Future identifierFuture;
}
