/*
 * Drives the home-screen widget through three updates: when it is placed, when it is tapped, and
 * when its timer fires, and checks that each one shows a different sentence. The ShadowHost shadow
 * sends a provider-wide RemoteViews update to each of that provider's widget ids, so the widget's
 * view can be read back. The test starts the update service from the intent the widget's onUpdate
 * sends, waits for real text, and then fires the widget's pending intent. Finally it advances the
 * main looper by the configured loop time.
 */
package cn.talrolor.zs.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.talrolor.zs.R;
import cn.talrolor.zs.Waits;
import cn.talrolor.zs.service.WidgetUpdateService;
import cn.talrolor.zs.ui.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

/** The home-screen widget and its service, against the site stand-in (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SentenceWidgetTest.ShadowHost.class)
public class SentenceWidgetTest {

    /** The home screen's part: an update for the provider reaches each of its widgets (Robolectric drops it). */
    @Implements(AppWidgetManager.class)
    public static class ShadowHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up each widget id of the provider and passes the same views to the per-id
            // update, so the host's view for that id changes.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetShowsSentencesOnUpdateOnTapAndOnTheTimer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // placing the widget calls its onUpdate, which starts the service
        int id = shadowOf(manager).createWidget(SentenceWidget.class, R.layout.widget_sentence);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes start id 1. The later tap uses id 2, so each delivery counts
        // as a separate start.
        ServiceController<WidgetUpdateService> service =
                Robolectric.buildService(WidgetUpdateService.class, start).create().startCommand(0, 1);

        View widget = shadowOf(manager).getViewFor(id);
        TextView content = widget.findViewById(R.id.widget_sentence_content);
        // The text shown before any sentence arrives is kept, so the wait can tell a real sentence
        // apart from it.
        String loading = content.getText().toString();
        Waits.until("a sentence", () -> !content.getText().toString().equals(loading) && content.getText().length() > 0);
        String first = content.getText().toString();

        // a tap sends the widget's pending intent (Robolectric's host keeps it off the layout's root view)
        PendingIntent.getService(app, 0, new Intent(app, WidgetUpdateService.class), PendingIntent.FLAG_NO_CREATE).send();
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), tap.getComponent().getClassName());
        service.withIntent(tap).startCommand(0, 2);
        Waits.until("the next sentence", () -> !content.getText().toString().equals(first));
        String second = content.getText().toString();

        // Moves the main looper's clock forward by the loop minutes, so the service's scheduled
        // update runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Settings.getInstance(app).getWidgetLoopTime()));
        assertNotEquals(second, content.getText().toString());
        // The timed sentence has to differ from both earlier ones, so an update that brought back
        // an old text fails.
        assertNotEquals(first, content.getText().toString());
    }
}
