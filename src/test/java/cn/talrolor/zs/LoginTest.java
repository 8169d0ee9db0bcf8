/*
 * Drives the login screen under Robolectric. Blank fields are rejected with a toast, and a valid
 * sign-in opens MainActivity with four tabs and the user's name in the drawer. Exiting from the
 * drawer signs out and returns to the form, and an already signed-in user skips the form.
 */
package cn.talrolor.zs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrolor.zs.ui.main.MainActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Signing out after every test keeps one test's signed-in user from making the next test skip
     * the form.
     */
    @After
    public void logOut() {
        AVUser.logOut();
    }

    @Test
    public void signInOpensMainWithFourTabs() {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("reader");
        login.findViewById(R.id.login_button).performClick();
        // With only a name filled in, the click shows the empty-field toast and starts nothing.
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // a name of blanks counts as empty
        ((EditText) login.findViewById(R.id.login_name)).setText("   ");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        // Resetting makes the next assertion see only the toast from this click.
        ShadowToast.reset();
        login.findViewById(R.id.login_button).performClick();
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.login_name)).setText("reader");

        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // Idling the main looper lets work the sign-in posted to the main thread run before the
        // started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.activity_main_tab);
        String[] titles = {"图片", "主页", "分类", "历史今日"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            // Each tab uses a TextView as its custom view, which is where the title is read from.
            TextView title = (TextView) tabs.getTabAt(i).getCustomView();
            assertEquals(titles[i], title.getText().toString());
        }

        NavigationView nav = (NavigationView) main.findViewById(R.id.activity_main_nav);
        TextView name = (TextView) nav.getHeaderView(0).findViewById(R.id.tv_username);
        assertEquals("reader", name.getText().toString());
        // Choosing exit must sign out, finish the main screen and start the login screen, as the
        // checks below assert.
        nav.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertNull(AVUser.getCurrentUser());
        assertTrue(main.isFinishing());
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(loginActivity.class.getName(), next.getComponent().getClassName());
        // With no user signed in, the new login screen keeps its form and starts nothing.
        login = Robolectric.buildActivity(loginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.login_button));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signedInUserSkipsTheForm() {
        // Signs in directly, bypassing the form, with a callback that ignores the outcome. The
        // idle below is relied on for the sign-in to finish.
        AVUser.logInInBackground("reader", "secret", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        // No login button means the form layout was never set, because the screen went straight on
        // to MainActivity.
        assertNull(login.findViewById(R.id.login_button));
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
