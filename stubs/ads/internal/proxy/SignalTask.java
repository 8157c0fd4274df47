// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public abstract class SignalTask implements Callable {
    public final SignalCollector collector;
    public final SignalData signals;
    public Method method;

    public SignalTask(SignalCollector collector, String className, String methodName, SignalData signals, int id, int type) {
        this.collector = collector;
        this.signals = signals;
    }

    public abstract void collectSignal() throws IllegalAccessException, InvocationTargetException;

    public Void execute() throws Exception {
        return null;
    }
}
