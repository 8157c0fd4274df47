/*
 * Sets up the analytics, ads and database SDKs when the process starts, records when the app was
 * last opened, and tracks the foreground activity so update prompts can be shown on it. The first
 * activity created, or the first one created after the tracked one is destroyed, attaches a
 * RemoteConfigListener to the production/version database node and replaces any earlier one. While
 * updatePromptPending is true, creating or resuming an activity schedules a debounced
 * UpdateCheckRunnable through a Handler. RemoteConfigListener and UpdateCheckRunnable both get
 * this instance, so the public fields are the state shared with them.
 */
package com.zaldevo.simplistic.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import app.update.RemoteConfigListener;
import app.update.UpdateCheckRunnable;
import app.util.AppUtils;

import com.adadapted.android.sdk.AdAdapted;
import com.adadapted.android.sdk.ui.messaging.AaSdkSessionListener;

import java.util.Calendar;

public class SimpListicApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public Activity currentActivity;
    public boolean updatePromptPending;
    public boolean updateRequired;

    public Handler handler;
    public Runnable updateCheckRunnable;

    public RemoteConfigListener versionListener;

    @Override
    public void onCreate(){
        super.onCreate();


        AppUtils.appStarted = true;
        // enable disk persistence before the database is used
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        FacebookSdk.sdkInitialize(getApplicationContext());

        // activateApp runs after sdkInitialize so the Facebook SDK is set up before app events are
        // logged.
        AppEventsLogger.activateApp(this, null);

        // The ad SDK is given an app id and the production environment, then started with this
        // application as its context.
        AdAdapted.INSTANCE
                .withAppId("YOUR_ADADAPTED_APP_ID")
                .inEnv(AdAdapted.Env.PROD)
                .setSdkSessionListener(new AaSdkSessionListener() {

                    @Override
                    public void onHasAdsToServe(boolean hasAds) {
                        // Log the results to logcat, so we can observe this behavior.
                        Log.d("AdAdapted", "App has ads available: " + hasAds);

                        // Cleared on every report, whether or not ads are available.
                        AppUtils.awaitingAds = false;
                    }
                }).start(this);

        // Saves the open time in milliseconds under dateAppLastOpened in the private "sharedPrefs"
        // file; apply writes it asynchronously.
        SharedPreferences sharedPrefs = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("dateAppLastOpened", Calendar.getInstance().getTimeInMillis());
        editor.apply();

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState){
        // currentActivity is also null after the tracked activity is destroyed, so a later
        // creation replaces the listener on the same path with a new one.
        if(AppUtils.isNull(currentActivity)){
            currentActivity = activity;
            Query versionRef = FirebaseDatabase.getInstance().getReference().child("production").child("version");
            if(!AppUtils.isNull(versionListener)){
                versionRef.removeEventListener(versionListener);
            }
            RemoteConfigListener listener = new RemoteConfigListener(this);
            versionRef.addValueEventListener(listener);
            versionListener = listener;
        }else{
            // An activity is already tracked, so the new one is not stored and the check is
            // scheduled against the tracked activity.
            if(updatePromptPending){
                scheduleUpdateCheck(currentActivity, updateRequired);
            }
        }

    }

    @Override public void onActivityStarted(Activity activity){

    }

    @Override
    public void onActivityResumed(Activity activity){
        // The resumed activity always becomes the current one, even when another is already
        // tracked.
        currentActivity = activity;

        if(updatePromptPending){
            scheduleUpdateCheck(currentActivity, updateRequired);
        }

    }

    @Override public void onActivityPaused(Activity activity){

    }

    @Override public void onActivityStopped(Activity activity){

    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState){

    }

    @Override public void onActivityDestroyed(Activity activity){
        // Only the tracked activity clears the reference; destroying any other activity leaves it
        // in place.
        if(currentActivity == activity){
            currentActivity = null;
        }
    }

    /**
     * Debounces the check: only one post is pending at a time, and each call restarts the 500 ms
     * delay. The runnable is built on the first call only, so later context and forceUpdate
     * values are not used.
     */
    public final void scheduleUpdateCheck(Context context, boolean forceUpdate){
        if(AppUtils.isNull(updateCheckRunnable)){
            updateCheckRunnable = new UpdateCheckRunnable(this, forceUpdate, context);
        }

        if(!AppUtils.isNull(handler)){
            handler.removeCallbacks(updateCheckRunnable);
        }

        // Handler() binds to the calling thread's Looper, and the old handler's pending post was
        // removed first, so only this one runs.
        handler = new Handler();
        handler.postDelayed(updateCheckRunnable, 500);
    }

}
