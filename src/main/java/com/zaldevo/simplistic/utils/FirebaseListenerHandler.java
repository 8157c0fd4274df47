package com.zaldevo.simplistic.utils;

import android.util.Log;

import app.utils.AppUtils;

import b.e.c.s.b_2;
import b.e.c.s.o;
import b.e.c.s.p;
import b.e.c.s.u;
import b.e.c.s.y.d;
import b.e.c.s.y.u0;

import g.r.h_2;
import g.r.j;
import g.r.l;
import g.r.m;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the listeners added to database references on behalf of a {@link l} and removes them
 * automatically once the owner's lifecycle state drops below the state they were added in.
 */
public final class FirebaseListenerHandler {

    public static final String TAG = "FirebaseListenerHandler";

    public final l owner;
    /**
     * Listeners are grouped by the state they were added in, then keyed by reference. Each
     * reference holds at most one listener per state.
     */
    public final EnumMap<h_2.b_2, HashMap<b.e.c.s.h_2, b_2>> valueListeners = new EnumMap<>(
        h_2.b_2.class);
    public final EnumMap<h_2.b_2, HashMap<b.e.c.s.h_2, u>> childListeners = new EnumMap<>(
        h_2.b_2.class);

    public FirebaseListenerHandler(l owner) {
        this.owner = owner;
        owner.getLifecycle().a(new j() {
            // This starts at DESTROYED, so the first event is never treated as a drop.
            public h_2.b_2 previousState = h_2.b_2.DESTROYED;
            // cleanup based on state
            @Override public void d(l source, h_2.a event) {
                h_2.b_2 currentState = ((m) source.getLifecycle()).b_4;
                // Cleanup runs only on a downward state change.
                if (currentState.compareTo(previousState) < 0) {
                    for (h_2.b_2 state : h_2.b_2.values()) {
                        if (state == h_2.b_2.DESTROYED) {
                            continue;
                        }
                        // Both add methods file everything under INITIALIZED. Listeners are
                        // therefore removed only when the state falls below INITIALIZED, not on
                        // pause or stop.
                        if (state.compareTo(currentState) > 0) {
                            // remove value listeners
                            Map<b.e.c.s.h_2, b_2> vListeners = valueListeners.get(
                                state);
                            if (!AppUtils.isNull(vListeners)) {
                                for (Map.Entry<b.e.c.s.h_2, b_2> entry
                                    : vListeners.entrySet()) {
                                    entry.getKey().f(entry.getValue());
                                }
                                // The map is cleared after the loop rather than during it, which
                                // avoids a ConcurrentModificationException.
                                vListeners.clear();
                            }

                            // remove child listeners
                            Map<b.e.c.s.h_2, u> cListeners = childListeners.get(
                                state);
                            if (!AppUtils.isNull(cListeners)) {
                                for (Map.Entry<b.e.c.s.h_2, u>
                                         entry : cListeners.entrySet()) {
                                    entry.getKey().g(entry.getValue());
                                }
                                cListeners.clear();
                            }
                        }
                    }
                }

                // remove self from observers if the current state is destroyed
                if (event == h_2.a.ON_DESTROY) {
                    m lifecycle
                        = (m) FirebaseListenerHandler.this.owner.getLifecycle();
                    lifecycle.d("removeObserver");
                    lifecycle.a_4.n(this);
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
    public final void addValueListener(b.e.c.s.h_2 reference,
                               b_2 listener,
                               p query) {

        h_2.b_2 state = h_2.b_2.INITIALIZED;
        HashMap<b.e.c.s.h_2, b_2> registry;
        // This only logs; the listener is still added.
        if (((m) owner.getLifecycle()).b_4 == h_2.b_2.DESTROYED) {
            Log.e(TAG, "Can't add listeners when LifecycleOwner is destroyed");
        }

        if (valueListeners.containsKey(state)) {
            registry = valueListeners.get(state);
        } else {
            registry = new HashMap<>(5);
            valueListeners.put(state, registry);
        }

        // Duplicates are matched by reference, not query. A second listener for the same reference
        // is logged and never attached, and the first one is kept.
        if (registry.containsKey(reference)) {
            Log.e(TAG, "Database reference " + reference
                + " already exists in registry " + state);
        } else {
            if(!AppUtils.isNull(query)) {
                query.a(new d(query.a_4, listener, query.b()));
            }else{
                reference.a(new d(reference.a_4, listener, reference.b()));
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
    public final void addChildListener(b.e.c.s.h_2 reference,
                              u listener,
                              p query,
                              boolean postRemovedEventWhenOutOfScope) {
        h_2.b_2 state = h_2.b_2.INITIALIZED;
        HashMap<b.e.c.s.h_2, u> registry;
        if (((m) owner.getLifecycle()).b_4 == h_2.b_2.DESTROYED) {
            Log.e(TAG, "Can't add listeners when LifecycleOwner is destroyed");
        }

        if (childListeners.containsKey(state)) {
            registry = childListeners.get(state);
        } else {
            registry = new HashMap<>();
            childListeners.put(state, registry);
        }

        if (registry.containsKey(reference)) {
            Log.e(TAG, "Database reference " + reference
                + " already exists in registry " + state);
        } else {
            // When wrapped in o, the registry still stores the unwrapped listener.
            if (postRemovedEventWhenOutOfScope) {
                if(!AppUtils.isNull(query)) {
                    query.a(new u0(query.a_4, new o(query, listener), query.b()));
                }else{
                    reference.a(new u0(reference.a_4, new o(reference, listener), reference.b()));
                }
            } else {
                if(!AppUtils.isNull(query)) {
                    query.a(new u0(query.a_4, listener, query.b()));
                }else{
                    reference.a(new u0(reference.a_4, listener, reference.b()));
                }
            }
            registry.put(reference, listener);
        }
    }
}
