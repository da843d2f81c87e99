package com.zaldatix.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;

import com.zaldatix.util.FileUtil;
import com.zaldatix.util.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

import ly.appt.home.MainActivity;
import ly.appt.oldify.R;

public class Launcher extends Activity {

    private ProgressDialog progressDialog;
    private Context context;
    private Timer timer = new Timer();
    Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileUtil.getInstance().setContext(this);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.launcher);

        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        FileUtil.getInstance().createFilePath();
        // Only null versus non-null matters here: the key becomes "true" on first launch and
        // "false" afterwards, so any stored value means a later run.
        String isFirstTime = app_preferences.getString("ISFIRSTLAUNCH", null);
        SharedPreferences.Editor editor = app_preferences.edit();

        if (isFirstTime == null) {
            progressDialog = ProgressDialog.show(this, "", "Loading...", true, true);
            // Overrides the cancelable flag passed to show, so back cannot close the dialog during
            // the copy.
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failed copy is only logged; the dismiss and the move to the next
                        // screen still happen. The flag is stored only after a copy that succeeds,
                        // so a failed one is tried again on the next launch.
                        UIUtils.getInstance().copyAssetsToFilesDir(context);
                        editor.putString("ISFIRSTLAUNCH", "true");
                        editor.commit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // mHandler was created on the main thread, so the dismiss and the timer start
                    // run there.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onDestroy may already have dismissed and cleared the dialog
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            // Both branches wait 2000 ms before leaving; on first launch the wait
                            // begins only after copying ends, unless the screen is gone by then.
                            if (!isDestroyed()) timer.schedule(new MyTimerTask(),2000);
                        }
                    });
                }
            }).start();
            UIUtils.getInstance().setFirstRun(true);

        } else {
            editor.putString("ISFIRSTLAUNCH", "false");
            editor.commit();
            UIUtils.getInstance().setFirstRun(false);
            timer.schedule(new MyTimerTask(),2000);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving its window.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A screen left within the wait opens no next screen.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer thread, so the activity switch is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Launcher.this, MainActivity.class);
                    startActivity(intent);
                    finishscreen();
                }
            });
        }
    }

    private void finishscreen() {
        finish();
    }
}
