/*
 * Home-screen widget that shows one sentence's content, article and writer. The static
 * notifySentenceUpdate sends an explicit broadcast carrying a Sentence. onReceive routes that
 * action to onUpdateWidget, which rebuilds the RemoteViews and pushes them to every instance of
 * this provider; it hands all other actions to the framework. Both system update requests and taps
 * on the widget start WidgetUpdateService, and onDisabled stops that service once the last
 * instance is removed.
 */
package cn.talrolor.zs.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import cn.talrolor.zs.R;
import cn.talrolor.zs.bean.Sentence;
import cn.talrolor.zs.service.WidgetUpdateService;

public class SentenceWidget extends AppWidgetProvider {
    private static final String TAG = "SentenceWidgetX";
    private static final String ACTION_WIDGET_UPDATE = "cn.example.juzimi.ui.widget.SentenceWidget.ACTION_UPDATE_WIDGET";
    private static final String EXTRA_SENTENCE = "extra_sentence";

    /**
     * Setting the class makes the broadcast explicit, so only this provider receives it. Sentence
     * must be Parcelable both for putExtra here and for getParcelableExtra in onReceive.
     */
    public static void notifySentenceUpdate(Context context, Sentence sentence) {
        Intent intent = new Intent(ACTION_WIDGET_UPDATE);
        intent.setClass(context, SentenceWidget.class);
        intent.putExtra(EXTRA_SENTENCE, sentence);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + intent.getAction());
        if (ACTION_WIDGET_UPDATE.equals(intent.getAction())) {
            onUpdateWidget(context, AppWidgetManager.getInstance(context),
                    (Sentence) intent.getParcelableExtra(EXTRA_SENTENCE));
        } else {
            // Other actions, including the standard update and disable broadcasts, go to
            // AppWidgetProvider, which dispatches them to onUpdate and onDisabled.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // The widget ids are not used: one service start covers every instance, however many are
        // placed.
        Intent intent = new Intent(context, WidgetUpdateService.class);
        context.startService(intent);
    }

    private void onUpdateWidget(Context context, AppWidgetManager appWidgetManager,
            Sentence sentence) {
        Log.d(TAG, "onUpdateWidget: ");
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_sentence);
        views.setTextViewText(R.id.widget_sentence_content,
                sentence.getContext());
        views.setTextViewText(R.id.widget_sentence_article,
                sentence.getArticle());
        views.setTextViewText(R.id.widget_sentence_writer,
                sentence.getWriter());

        // With request code 0 and FLAG_UPDATE_CURRENT, each rebuild reuses the same PendingIntent
        // slot instead of adding a new one per update.
        Intent intent = new Intent(context, WidgetUpdateService.class);
        PendingIntent pendingIntent = PendingIntent.getService(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_sentence, pendingIntent);
        // Updating by ComponentName applies the same views to every placed instance of this
        // widget.
        ComponentName componentName = new ComponentName(context,
                SentenceWidget.class);
        appWidgetManager.updateAppWidget(componentName, views);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Intent intent = new Intent(context, WidgetUpdateService.class);
        context.stopService(intent);
    }
}
