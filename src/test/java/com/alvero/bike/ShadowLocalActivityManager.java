package com.alvero.bike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of an ActivityGroup, which the platform's LocalActivityManager can't do under
 * Robolectric: builds the child with the group as its parent and returns the child's window.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    @RealObject
    private LocalActivityManager real;

    @Implementation
    @SuppressWarnings("unchecked")
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        Activity parent = ReflectionHelpers.getField(real, "mParent");
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> child = Robolectric.buildActivity(type, intent);
        shadowOf(child.get()).setParent(parent);
        child.create().start().postCreate(null).resume();
        return child.get().getWindow();
    }
}
