/*
 * Login screen. When the SDK already has a current user it opens MainActivity at once and never
 * sets up its own layout; otherwise it checks that both fields are filled, shows a loading view
 * while AVUser logs in in the background, and on success opens MainActivity and finishes, so Back
 * doesn't lead back here.
 */
package cn.talrolor.zs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.talrolor.zs.ui.BaseActivity;
import cn.talrolor.zs.ui.main.MainActivity;
import cn.talrolor.zs.util.Tip;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

/**
 * 登录界面：已登录的用户直接进入主界面
 */
public class loginActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AVUser.getCurrentUser() != null) {
            startMain();
            // Returning before setContentView leaves the view fields null, but no button exists
            // then, so onClick cannot run.
            return;
        }
        setContentView(R.layout.activity_login);
        nameEdit = (EditText) findViewById(R.id.login_name);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the name is trimmed; spaces in a password count, so a password of two spaces passes
        // the empty check.
        String name = nameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (name.isEmpty() || password.isEmpty()) {
            Tip.showMeg("用户名和密码不能为空");
            return;
        }
        showLoad("登录中...");
        AVUser.logInInBackground(name, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                // The loading view closes on both outcomes before branching.
                dismissLoad();
                if (user != null) {
                    startMain();
                } else {
                    // On failure the screen stays open with the typed text kept, ready for another
                    // try.
                    Tip.showMeg("登录失败：" + e.getMessage());
                }
            }
        });
    }

    private void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack after MainActivity starts.
        finish();
    }
}
