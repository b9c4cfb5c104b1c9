/*
 * Checks how a finished UiTask decides whether to replace AppList.instance.
 */
package com.lanlezo.merelauncher;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.icons.AppList;
import tasks.UiTask;

@RunWith(RobolectricTestRunner.class)
public class UiTaskTest {
    @Before
    public void setUp() {
        Apps.reset();
    }

    @Test
    public void anEqualListKeepsTheInstanceUnlessAReloadWasRequested() {
        AppList current = new AppList();
        AppList.instance = current;
        AppList.loading = true;
        // With no reload requested, a result equal to the current list keeps the current instance
        // and only clears loading. Two fresh AppLists count as equal here.
        new UiTask(3, new AppList()).run();
        assertSame(current, AppList.instance);
        assertFalse(AppList.loading);

        AppList.reloadRequested = true;
        AppList loaded = new AppList();
        // A requested reload puts the new list in place even when it is equal, and clears the
        // flag.
        new UiTask(3, loaded).run();
        assertSame(loaded, AppList.instance);
        assertFalse(AppList.reloadRequested);
    }
}
