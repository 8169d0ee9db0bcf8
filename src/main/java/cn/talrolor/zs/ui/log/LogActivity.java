/*
 * Feedback screen built on BaseActivity's default layout, with log_content inflated into its
 * activity_base_view container. Submitting trims the text and rejects empty input. It then saves a
 * Feedback object with a content field in the background, adding a log field from LogUtils.read()
 * when the launching intent asked for it, and closes after a successful save.
 */
package cn.talrolor.zs.ui.log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.talrolor.zs.R;
import cn.talrolor.zs.ui.BaseActivity;
import cn.talrolor.zs.util.Tip;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;

/**
 * 意见反馈，可附带记录的日志
 */
public class LogActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_WITH_LOG = "extra_with_log";

    /**
     * The withLog flag travels as an intent extra that is read at submit time.
     */
    public static void startLogActivity(Context context, boolean withLog) {
        Intent intent = new Intent(context, LogActivity.class);
        intent.putExtra(EXTRA_WITH_LOG, withLog);
        context.startActivity(intent);
    }

    private EditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultLayout("意见反馈");
        // Inflating with a parent and no attach flag attaches the view to that parent, so no
        // addView is needed.
        getLayoutInflater().inflate(R.layout.log_content,
                (ViewGroup) findViewById(R.id.activity_base_view));
        contentView = (EditText) findViewById(R.id.log_content);
        findViewById(R.id.log_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = contentView.getText().toString().trim();
        if (content.isEmpty()) {
            Tip.showMeg("请输入反馈内容");
            return;
        }
        AVObject feedback = new AVObject("Feedback");
        feedback.put("content", content);
        // Without the extra the default false applies, so no log is sent.
        if (getIntent().getBooleanExtra(EXTRA_WITH_LOG, false)) {
            feedback.put("log", LogUtils.read());
        }
        showLoad("提交中...");
        feedback.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                dismissLoad();
                // A null exception means the save succeeded; on failure the screen stays open with
                // the text kept for a retry.
                if (e == null) {
                    Tip.showMeg("感谢您的反馈");
                    finish();
                } else {
                    Tip.showMeg("提交失败：" + e.getMessage());
                }
            }
        });
    }
}
