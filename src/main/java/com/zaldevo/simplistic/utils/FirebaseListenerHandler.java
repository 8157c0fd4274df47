package com.zaldevo.simplistic.utils;

import android.util.Log;

import app.util.AppUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the listeners added to database references on behalf of a {@link LifecycleOwner} and removes them
 * automatically once the owner's lifecycle state drops below the state they were added in.
 */
public final class FirebaseListenerHandler {

    public static final String TAG = "FirebaseListenerHandler";

    public final LifecycleOwner owner;
    /**
     * Listeners are grouped by the state they were added in, then keyed by reference. Each
     * reference holds at most one listener per state.
     */
    public final EnumMap<Lifecycle.State, HashMap<DatabaseReference, ValueEventListener>> valueListeners = new EnumMap<>(
        Lifecycle.State.class);
    public final EnumMap<Lifecycle.State, HashMap<DatabaseReference, ChildEventListener>> childListeners = new EnumMap<>(
        Lifecycle.State.class);

    public FirebaseListenerHandler(LifecycleOwner owner) {
        this.owner = owner;
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            // This starts at DESTROYED, so the first event is never treated as a drop.
            public Lifecycle.State previousState = Lifecycle.State.DESTROYED;
            // cleanup based on state
            @Override public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                Lifecycle.State currentState = source.getLifecycle().getCurrentState();
                // Cleanup runs only on a downward state change.
                if (currentState.compareTo(previousState) < 0) {
                    for (Lifecycle.State state : Lifecycle.State.values()) {
                        if (state == Lifecycle.State.DESTROYED) {
                            continue;
                        }
                        // Both add methods file everything under INITIALIZED. Listeners are
                        // therefore removed only when the state falls below INITIALIZED, not on
                        // pause or stop.
                        if (state.compareTo(currentState) > 0) {
                            // remove value listeners
                            Map<DatabaseReference, ValueEventListener> vListeners = valueListeners.get(
                                state);
                            if (!AppUtils.isNull(vListeners)) {
                                for (Map.Entry<DatabaseReference, ValueEventListener> entry
                                    : vListeners.entrySet()) {
                                    entry.getKey().removeEventListener(entry.getValue());
                                }
                                // The map is cleared after the loop rather than during it, which
                                // avoids a ConcurrentModificationException.
                                vListeners.clear();
                            }

                            // remove child listeners
                            Map<DatabaseReference, ChildEventListener> cListeners = childListeners.get(
                                state);
                            if (!AppUtils.isNull(cListeners)) {
                                for (Map.Entry<DatabaseReference, ChildEventListener>
                                         entry : cListeners.entrySet()) {
                                    entry.getKey().removeEventListener(entry.getValue());
                                }
                                cListeners.clear();
                            }
                        }
                    }
                }

                // remove self from observers if the current state is destroyed
                if (event == Lifecycle.Event.ON_DESTROY) {
                    Lifecycle lifecycle
                        = FirebaseListenerHandler.this.owner.getLifecycle();
                    lifecycle.removeObserver(this);
                }

                // Saved for the next comparison.
                previousState = currentState;
            }
        });
    }

    /**
     * Adds the listener to the query if one is given, else to the reference, and keeps it
     * until the owner is destroyed.
     *
     * @param reference of the watched database location
     * @param listener associated with the reference location
     */
    public final void addChildListener(DatabaseReference reference,
                               ChildEventListener listener,
                               Query query) {

        Lifecycle.State state = Lifecycle.State.INITIALIZED;
        HashMap<DatabaseReference, ChildEventListener> registry;
        // Nothing is added once the owner is destroyed, as nothing would remove it.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            Log.e(TAG, "Can't add listeners when LifecycleOwner is destroyed");
            return;
        }

        if (childListeners.containsKey(state)) {
            registry = childListeners.get(state);
        } else {
            registry = new HashMap<>(5);
            childListeners.put(state, registry);
        }

        // Duplicates are matched by reference, not query. A second listener for the same reference
        // is logged and never attached, and the first one is kept.
        if (registry.containsKey(reference)) {
            Log.e(TAG, "Database reference " + reference
                + " already exists in registry " + state);
        } else {
            if(!AppUtils.isNull(query)) {
                query.addChildEventListener(listener);
            }else{
                reference.addChildEventListener(listener);
            }
            registry.put(reference, listener);
        }
    }

    /**
     * Adds the listener to the query if one is given, else to the reference, and keeps it
     * until the owner is destroyed.
     *
     * @param reference of the watched database location
     * @param listener associated with the reference location
     */
    public final void addValueListener(DatabaseReference reference,
                              ValueEventListener listener,
                              Query query,
                              boolean singleRead) {
        Lifecycle.State state = Lifecycle.State.INITIALIZED;
        HashMap<DatabaseReference, ValueEventListener> registry;
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            Log.e(TAG, "Can't add listeners when LifecycleOwner is destroyed");
            return;
        }

        if (valueListeners.containsKey(state)) {
            registry = valueListeners.get(state);
        } else {
            registry = new HashMap<>();
            valueListeners.put(state, registry);
        }

        if (registry.containsKey(reference)) {
            Log.e(TAG, "Database reference " + reference
                + " already exists in registry " + state);
        } else {
            // A single-value read; the registry still stores the listener. The read is made here as
            // a listener that detaches itself, since the SDK's own single-value read attaches a
            // wrapper that removing this listener would not reach.
            if (singleRead) {
                final ValueEventListener once = listener;
                // Removing it through the plain reference takes it off any query there too, as the
                // cleanup above does.
                listener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        reference.removeEventListener(this);
                        once.onDataChange(dataSnapshot);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        reference.removeEventListener(this);
                        once.onCancelled(error);
                    }
                };
            }
            if(!AppUtils.isNull(query)) {
                query.addValueEventListener(listener);
            }else{
                reference.addValueEventListener(listener);
            }
            registry.put(reference, listener);
        }
    }
}
