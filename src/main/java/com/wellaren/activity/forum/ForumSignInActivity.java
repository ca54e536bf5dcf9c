package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.xenzoo.social.earn.R;

/**
 * Saves a user name and password for the forum module given by "ARG_MODULE_ID" and returns
 * RESULT_OK; the account screen signs in with them when it reloads.
 */
public class ForumSignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationContext context = (ApplicationContext) getApplicationContext();
                ForumModule module = context.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                context.forumPreferences.setUserName(module, ((EditText) findViewById(R.id.user_name)).getText().toString());
                context.forumPreferences.setPassword(module, ((EditText) findViewById(R.id.password)).getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
