/*
 * Fills the uuid field of the shared SignalData, choosing the source from the collector's mode
 * flags. In default mode, execute and call defer to the inherited SignalTask execution. In
 * identifier mode they call reportIfReady, which stores an identifier client's id. With neither
 * mode set they do nothing. collectSignal either defers to reportIfReady or stores the string
 * returned by a reflected static method. Every write to the SignalData happens while holding its
 * monitor.
 */
package ads.internal.proxy;

import ads.sdk.identifier.IdentifierClient;
import ads.util.Utils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class UuidTask extends SignalTask {
    public UuidTask(SignalCollector collector, String className, String methodName, SignalData signals, int id) {
        super(collector, className, methodName, signals, id, 24);
    }

    @Override
    public final void collectSignal() throws IllegalAccessException, InvocationTargetException {
        if (this.collector.identifierMode) {
            reportIfReady();
            return;
        }
        synchronized (this.signals) {
            SignalData signalData = this.signals;
            // Invoked with a null receiver, so the method must be static; it takes the collector's
            // context and must return a String, or the cast fails.
            String value = (String) this.method.invoke(null, this.collector.context);
            Objects.requireNonNull(signalData);
            signalData.uuid = value;
        }
    }

    /**
     * Runs only when identifier collection is enabled. If no client exists yet but a future for
     * one does, waits for that future before reading identifierClient, and returns without writing
     * when the client is still null.
     */
    public final void reportIfReady() {
        SignalCollector signalCollector = this.collector;
        IdentifierClient client = null;
        if (signalCollector.identifierEnabled) {
            if (signalCollector.identifierClient == null) {
                Future future = signalCollector.identifierFuture;
                if (future != null) {
                    try {
                        // Waits at most 2000 ms. Success drops the future so later calls skip the
                        // wait, and a timeout cancels it with interruption. Interruption or a
                        // failed future leaves it in place.
                        future.get(2000L, TimeUnit.MILLISECONDS);
                        signalCollector.identifierFuture = null;
                    } catch (InterruptedException | ExecutionException e) {
                    } catch (TimeoutException e2) {
                        signalCollector.identifierFuture.cancel(true);
                    }
                }
            }
            client = signalCollector.identifierClient;
        }
        if (client == null) {
            return;
        }
        try {
            String id = client.getInfo().id;
            int flag = SignalUtils.flag;
            // An id in UUID form is replaced by the encoding of its 16 raw bytes.
            if (id != null && id.matches("^[a-fA-F0-9]{8}-([a-fA-F0-9]{4}-){3}[a-fA-F0-9]{12}$")) {
                UUID fromString = UUID.fromString(id);
                // Example: the id 00112233-4455-6677-8899-aabbccddeeff becomes the bytes 00 11 22
                // … ee ff, because ByteBuffer writes the most significant long first and in
                // big-endian order by default.
                byte[] bytes = new byte[16];
                ByteBuffer wrap = ByteBuffer.wrap(bytes);
                wrap.putLong(fromString.getMostSignificantBits());
                wrap.putLong(fromString.getLeastSignificantBits());
                id = Utils.encodeBytes(bytes, true);
            }
            // Ids that are not in UUID form are stored as they are; a null id leaves the earlier
            // uuid value unchanged.
            if (id != null) {
                synchronized (this.signals) {
                    Objects.requireNonNull(this.signals);
                    this.signals.uuid = id;
                }
            }
        } catch (IOException e3) {
        }
    }

    @Override
    public final Void execute() throws Exception {
        if (this.collector.defaultMode) {
            super.execute();
            return null;
        } else if (this.collector.identifierMode) {
            reportIfReady();
            return null;
        } else {
            return null;
        }
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        if (this.collector.defaultMode) {
            super.execute();
            return null;
        } else if (this.collector.identifierMode) {
            reportIfReady();
            return null;
        } else {
            return null;
        }
    }
}
