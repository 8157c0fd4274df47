/*
 * Lifts the attached view while a Snackbar is shown, so the Snackbar does not cover it. Any
 * Snackbar.SnackbarLayout in the same CoordinatorLayout counts as a dependency. The view slides
 * back to its place when the Snackbar goes away.
 */
package com.zaldevo.simplistic.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import androidx.core.view.ViewCompat;

/**
 * Behavior moves the dependent view upwards when a {@link Snackbar} appears.
 */
@Keep
public class SnackbarMoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

    public SnackbarMoveUpwardBehavior() {
        super();
    }

    public SnackbarMoveUpwardBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Height 120 at translation 0 gives -120; halfway in at 60 gives -60; min keeps the view
        // from ever moving down.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        ViewCompat.setTranslationY(child, translationY);
        // Returning true tells the parent that the child's position changed.
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        ViewCompat.animate(child).translationY(0f).start();
    }
}
