package com.lanlezo.merelauncher;

import static org.junit.Assert.*;

import android.widget.GridLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Before
    public void setUp() {
        Apps.reset();
        Apps.installDefaults(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startShowsFavoritesAndGroupHeaders() {
        MainActivity activity = Apps.startHome();
        GridLayout grid = activity.findViewById(R.id.lyt_favorites);
        assertEquals(java.util.Arrays.asList("Mail", "Work"), Apps.texts(grid));
    }
}
