/*
 * Keeps the back callbacks in deque b and hands a back press to the most recently added enabled
 * one, or runs the Runnable given at construction when none is enabled. On API 33 and later the
 * constructor also builds a platform OnBackInvokedCallback in d. That callback is registered with
 * dispatcher e only while at least one callback in b is enabled. e() recomputes that state after
 * each registration and is installed as each callback's enabled-change hook, and d() does the
 * register or unregister step.
 */
package androidx.activity;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import collections.ArrayDequeList;
import core.BackCallback;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class v_2 {
    /**
     * Cleared to null on every c() call, before the chosen callback runs.
     */
    public BackCallback c;
    public final Runnable a;
    /**
     * Whether any callback in b was enabled at the last e() call; e() compares against it so d()
     * runs only on a change.
     */
    public boolean g;
    public OnBackInvokedCallback d;
    /**
     * Platform dispatcher; while it or d is null, d() does nothing.
     */
    public OnBackInvokedDispatcher e;
    public final ArrayDequeList b;
    /**
     * Whether d is currently registered with e, so d() never registers twice or unregisters
     * something that is not registered.
     */
    public boolean f;

    public v_2(Runnable runnable) {
        this.a = runnable;
        int sdkInt = Build.VERSION.SDK_INT;
        this.b = new ArrayDequeList();
        if (sdkInt >= 33) {
            if (sdkInt < 34) {
                this.d = q_2.a.a(new o(2, this));
                return;
            }
            this.d = s_2.a.a(new n_2(this, 0), new n_2(this, 1), new o(0, this), new o(1, this));
        }
    }

    /**
     * Ties the callback to the owner's lifecycle through a lifecycle-aware cancellable; for an
     * owner already DESTROYED nothing is attached. Unlike b(), this method does not append the
     * callback to b itself.
     */
    public final void a(androidx.lifecycle.r_2 owner, BackCallback onBackPressedCallback) {
        androidx.lifecycle.t_2 lifecycle = owner.d();
        if (lifecycle.c != androidx.lifecycle.m_2.DESTROYED) {
            OnBackPressedDispatcher$LifecycleOnBackPressedCancellable cancellable = new OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback);
            onBackPressedCallback.cancellables.add(cancellable);
            e();
            onBackPressedCallback.enabledChangedCallback = new u_2(0, this);
        }
    }

    public final t_2 b(BackCallback onBackPressedCallback) {
        // Appending to the tail gives this callback priority over older ones, since c() scans from
        // the tail.
        this.b.addLast(onBackPressedCallback);
        t_2 cancellable = new t_2(this, onBackPressedCallback);
        onBackPressedCallback.cancellables.add(cancellable);
        e();
        onBackPressedCallback.enabledChangedCallback = new u_2(1, this);
        return cancellable;
    }

    // Registers or unregisters the platform back callback.
    public final void d(boolean shouldRegister) {
        OnBackInvokedDispatcher dispatcher = this.e;
        OnBackInvokedCallback callback = this.d;
        if (dispatcher != null && callback != null) {
            q_2 invoker = q_2.a;
            // Registers with priority 0, and only when not already registered; the else branch
            // unregisters only when registered.
            if (shouldRegister && !this.f) {
                invoker.b(dispatcher, 0, callback);
                this.f = true;
            } else if (!shouldRegister && this.f) {
                invoker.c(dispatcher, callback);
                this.f = false;
            }
        }
    }

    public final void e() {
        boolean hasEnabledCallbacks = this.g;
        ArrayDequeList callbacks = this.b;
        boolean anyEnabled = false;
        if (!(callbacks instanceof Collection) || !callbacks.isEmpty()) {
            for (Iterator it = callbacks.iterator(); it.hasNext(); ) {
                if (((BackCallback) it.next()).enabled) {
                    anyEnabled = true;
                    break;
                }
            }
        }
        this.g = anyEnabled;
        // Only an actual change between "none enabled" and "some enabled" touches the platform
        // dispatcher, and only on API 33 and later.
        if (anyEnabled != hasEnabledCallbacks && Build.VERSION.SDK_INT >= 33) {
            d(anyEnabled);
        }
    }

    public final void c() {
        BackCallback onBackPressedCallback;
        List callbacks = this.b;
        // Walks backwards from the end, so the newest enabled callback wins; disabled ones are
        // skipped and an all-disabled or empty deque yields null.
        ListIterator listIterator = callbacks.listIterator(callbacks.size());
        while (true) {
            if (listIterator.hasPrevious()) {
                onBackPressedCallback = (BackCallback) listIterator.previous();
                if (onBackPressedCallback.enabled) {
                    break;
                }
            } else {
                onBackPressedCallback = null;
                break;
            }
        }
        BackCallback onBackPressedCallback2 = onBackPressedCallback;
        this.c = null;
        if (onBackPressedCallback2 != null) {
            onBackPressedCallback2.handleOnBackPressed();
            return;
        }
        // Fallback when no callback took the press; a null Runnable makes the press a no-op.
        Runnable runnable = this.a;
        if (runnable != null) {
            runnable.run();
        }
    }
}
