/*
 * Picks a module from the app data, titles the screen with its name and colours the action bar
 * from the theme. It then fills the content area with the forum account screen for type "Forum" or
 * the web screen for any other type. reload() swaps that screen, and results from the sign-in and
 * sign-up requests call it, so the account screen is rebuilt after either.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

/**
 * Shows one module: the one named by the intent extra "ARG_MODULE_ID", else the first.
 */
public class MainActivity extends AppCompatActivity {

    private Module module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext context = (ApplicationContext) getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.metadata.theme.ActionBarBgColor)));

        // Without the extra the first listed module is used, so the app data must list at least
        // one module.
        long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", context.dataManager.modules.get(0).getId());
        // The id must match a listed module, because getModule returns null otherwise.
        module = context.dataManager.getModule(moduleId);
        setTitle(module.getName());
        // After recreation the fragment manager restores the shown fragment itself, so adding one
        // here too would stack a second screen.
        if (savedInstanceState == null) {
            reload();
        }
    }

    /**
     * Shows the module afresh.
     */
    public void reload() {
        Fragment fragment;
        Bundle args = new Bundle();
        // The two screens read the module id under different argument keys.
        if (module.getType().equals("Forum")) {
            fragment = new ForumAccountFragment();
            args.putLong("ARG_MODULE_ID", module.getId());
        } else {
            fragment = new WebFragment();
            args.putLong("ModuleId", module.getId());
        }
        fragment.setArguments(args);
        // The old screen goes first: the new one looks its views up in the whole activity.
        FragmentManager manager = getSupportFragmentManager();
        Fragment old = manager.findFragmentById(android.R.id.content);
        if (old != null) {
            manager.beginTransaction().remove(old).commitNow();
        }
        manager.beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: sign in, 7: sign up
        if (requestCode == 3 || requestCode == 7) {
            // Runs whatever the result code is, so a cancelled sign-in also rebuilds the screen.
            reload();
        }
    }
}
