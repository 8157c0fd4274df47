/*
 * Robolectric tests that drive parts of an ad SDK directly and check the values, intents and
 * callbacks they produce, mostly by reading the objects' public fields afterwards. Each test
 * builds its own objects; they share only the Robolectric application, used as the context, and
 * through it the "ads" SharedPreferences file. Asynchronous steps are made deterministic by idling
 * the main looper or by completing futures before the task runs.
 */
package ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.CalendarContract;

import ads.internal.proxy.*;
import ads.sdk.identifier.IdentifierClient;
import ads.nativead.internal.AdRequestHandler;
import ads.nativead.internal.NativeAdBuilder;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSdkJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A CompletableFuture that also satisfies ObservableFuture, so FutureCallbackTask accepts it
     * while the test completes it by hand.
     */
    static class TestFuture extends CompletableFuture<Object> implements ObservableFuture<Object> {
    }

    @Test
    public void booleanPreferenceReadsPrefsAndJsonWithDefaultAndWritesBack() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("ads", 0);
        BooleanPreference flag = new BooleanPreference(0, "flag", true);
        // Nothing is stored under "flag" yet, so the default true comes back.
        assertTrue(flag.read(prefs));
        SharedPreferences.Editor editor = prefs.edit();
        flag.write(editor, false);
        // commit() writes synchronously, so the next read already sees false.
        editor.commit();
        assertFalse(flag.read(prefs));
        // A JSON object without the key falls back to the default true; the next line shows a
        // stored false wins.
        assertTrue(flag.readJson(new JSONObject()));
        assertFalse(flag.readJson(new JSONObject().put("flag", false)));
    }

    @Test
    public void rewardItemFromJsonReadsFirstElementOnly() throws Exception {
        // The second element, "gems", is never read; only the first object becomes the item.
        RewardItem item = RewardItem.fromJson(new JSONArray("[{\"rb_type\":\"coins\",\"rb_amount\":5},{\"rb_type\":\"gems\"}]"));
        assertEquals("coins", item.type);
        assertEquals(5, item.amount);
        // An object with neither key yields an empty type and an amount of 0.
        item = RewardItem.fromJson(new JSONArray("[{}]"));
        assertEquals("", item.type);
        assertEquals(0, item.amount);
        // An empty array yields null rather than an empty item.
        assertNull(RewardItem.fromJson(new JSONArray()));
    }

    @Test
    public void calendarEventClickStartsEditEventActivity() {
        CalendarEventRequest request = new CalendarEventRequest();
        request.context = app;
        request.title = "Sale";
        request.location = "Shop";
        request.description = "Half price";
        request.startTime = 0L;
        // The final assertion expects no endTime extra for -1, while a start time of 0 still
        // produces beginTime.
        request.endTime = -1L;
        Activity activity = Robolectric.setupActivity(Activity.class);
        AlertDialog dialog = new AlertDialog.Builder(activity).setPositiveButton("Add", new CalendarEventClickListener(request)).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click is handled through the main looper, so it is idled before checking for
        // a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent is recorded on the application shadow, matching request.context being the
        // application rather than the dialog's activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals("Sale", intent.getStringExtra("title"));
        assertEquals("Shop", intent.getStringExtra("eventLocation"));
        assertEquals("Half price", intent.getStringExtra("description"));
        // The default -5 tells a missing extra apart from a stored 0.
        assertEquals(0L, intent.getLongExtra("beginTime", -5L));
        assertFalse(intent.hasExtra("endTime"));
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
        // context such as the application.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void futureCallbackTaskHandsValueOrUnwrappedCause() {
        List<Object> got = new ArrayList<>();
        CompletionListener listener = new CompletionListener() {
            public void onResult(Object result) { got.add(result); }
            public void onError(Throwable error) { got.add(error); }
        };
        // Completed before run(), so the callback fires synchronously inside run().
        TestFuture done = new TestFuture();
        done.complete("value");
        new FutureCallbackTask(listener, done).run();
        TestFuture failed = new TestFuture();
        IOException cause = new IOException("boom");
        failed.completeExceptionally(cause);
        new FutureCallbackTask(listener, failed).run();
        // onResult ran first with the value; onError then got the original IOException itself, not
        // a wrapping exception.
        assertEquals(Arrays.asList("value", cause), got);
    }

    @Test
    public void uuidTaskStoresTheIdentifierOrTheReflectedValue() throws Exception {
        SignalCollector collector = new SignalCollector();
        collector.identifierMode = true;
        collector.identifierEnabled = true;
        collector.identifierClient = new IdentifierClient() {
            @Override
            public Info getInfo() {
                Info info = new Info();
                info.id = "00000000-0000-0000-0000-000000000001";
                return info;
            }
        };
        SignalData signals = new SignalData();
        new UuidTask(collector, "c", "m", signals, 0).call();
        // The stored value differs from the id string, so the task encodes the identifier rather
        // than storing it as given.
        assertEquals("AAAAAAAAAAAAAAAAAAAAAQ==", signals.uuid);

        // With identifierMode off, the value comes from the reflected method instead of the
        // identifier client.
        collector.identifierMode = false;
        collector.context = app;
        UuidTask task = new UuidTask(collector, "c", "m", signals, 0);
        // String.valueOf(Object) is used so the result shows what argument the method received.
        task.method = String.class.getMethod("valueOf", Object.class);
        task.collectSignal();
        // Equal to String.valueOf(app), so the method was given the collector's context.
        assertEquals(String.valueOf(app), signals.uuid);
    }

    @Test
    public void activityLifecycleDispatcherForwardsThenUnregistersWhenCallbackGone() {
        List<String> events = new ArrayList<>();
        // A dynamic proxy records each callback's method name without writing out every method of
        // the interface.
        Application.ActivityLifecycleCallbacks target = (Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher(app, target);
        // Only the dispatcher is registered, so the target sees lifecycle events only through it.
        app.registerActivityLifecycleCallbacks(dispatcher);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start().resume();
        // Create, start and resume reached the target in order while it was still referenced.
        assertEquals(Arrays.asList("onActivityCreated", "onActivityStarted", "onActivityResumed"), events);
        // Clearing the reference makes the target unreachable to the dispatcher.
        dispatcher.callbacksRef.clear();
        controller.pause();
        // The next event, pause, found no target and unregistered the dispatcher.
        assertTrue(dispatcher.unregistered);
        dispatcher.unregistered = false;
        controller.stop();
        // The flag is reset and stop does not set it again, showing the dispatcher no longer
        // receives events.
        assertFalse(dispatcher.unregistered);
    }

    @Test
    public void nativeAdBuilderRefusesEmptyTemplateIdAndBuildPassesWhatWasSet() {
        NativeAdBuilder builder = new NativeAdBuilder(app, "unit", null, null, null);
        // Both the empty string and null are rejected with the same message.
        for (String id : new String[] {"", null}) {
            try {
                builder.addCustomTemplate(id, null, null);
                fail();
            } catch (IllegalArgumentException e) {
                assertEquals("Custom template ID for native custom template ad is empty. Please provide a valid template id.", e.getMessage());
            }
        }
        // Lambdas fit here because each of these listener types has one abstract method.
        AdListener adListener = () -> null;
        AppInstallAdListener appInstallListener = () -> null;
        ContentAdListener contentListener = new ContentAdListener() {};
        NativeAdOptions options = new NativeAdOptions() {};
        VideoOptions videoOptions = new VideoOptions() {};
        NativeTemplateListener templateListener = new NativeTemplateListener() {};
        TemplateClickListener clickListener = new TemplateClickListener() {};
        builder.setAdListener(adListener);
        builder.setAppInstallAdListener(appInstallListener);
        builder.setContentAdListener(contentListener);
        builder.setNativeAdOptions(options);
        builder.setVideoOptions(videoOptions);
        builder.addCustomTemplate("t1", templateListener, clickListener);
        // assertSame below checks identity: the handler holds the very objects set on the builder.
        AdRequestHandler handler = (AdRequestHandler) builder.build();
        assertSame(adListener, handler.adListener);
        assertSame(appInstallListener, handler.appInstallListener);
        assertSame(contentListener, handler.contentListener);
        assertSame(options, handler.nativeAdOptions);
        assertSame(videoOptions, handler.videoOptions);
        // Template listeners and click listeners are both kept per template id, here the single id
        // "t1".
        assertEquals(1, handler.templateListeners.size());
        assertSame(templateListener, handler.templateListeners.get("t1"));
        assertSame(clickListener, handler.templateClickListeners.get("t1"));
        // The ad unit id is the one passed to the builder's constructor.
        assertEquals("unit", handler.adUnitId);
    }
}
