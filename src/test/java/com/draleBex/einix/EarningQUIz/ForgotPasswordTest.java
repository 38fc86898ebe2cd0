package com.draleBex.einix.EarningQUIz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.view.View;

import com.draleBex.einix.thequiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void opensOnFirstSectionAndUpArrowGoesBack() {
        forgotpassword activity = Robolectric.buildActivity(forgotpassword.class).setup().get();

        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Recover Password", bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.firstlinear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.secondlinear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.thirdlinear).getVisibility());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
