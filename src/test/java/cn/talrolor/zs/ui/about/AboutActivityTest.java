/*
 * Builds the about screen through its whole lifecycle and checks what it shows: the first two
 * children of its layout root carry the app name and the intro string, and the window's status bar
 * takes the primary colour.
 */
package cn.talrolor.zs.ui.about;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.talrolor.zs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void aboutOpensWithItsLayout() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The content frame holds the view the screen set as its content, so child 0 of it is the
        // layout root.
        ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertEquals(about.getString(R.string.app_name),
                ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals(about.getString(R.string.screens_about_intro),
                ((TextView) layout.getChildAt(1)).getText().toString());
        assertEquals(about.getResources().getColor(R.color.colorPrimary),
                about.getWindow().getStatusBarColor());
    }
}
