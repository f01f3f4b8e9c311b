package com.brivavik.cloudoor.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.brivavik.cloudoor.app2.ActivityStack;

/**
 * Base of every activity of the app: the launch helpers, toasts, the up button, and the
 * process-wide ActivityStack each open activity is kept in.
 */
public class BaseActivity extends AppCompatActivity {

    public static void launchActivity(Context from, Class<? extends Activity> target) {
        launchActivity(from, null, target);
    }

    /**
     * The bundle (may be null) becomes the intent's extras; each flag is added to the intent.
     */
    public static void launchActivity(Context from, Bundle args, Class<? extends Activity> target, int... flags) {
        from.startActivity(buildIntent(from, args, target, flags));
    }

    public static void launchActivityForResult(Activity from, Bundle args, int requestCode, Class<? extends Activity> target) {
        from.startActivityForResult(buildIntent(from, args, target), requestCode);
    }

    /**
     * The result comes back to the fragment's onActivityResult.
     */
    public static void launchFragmentForResult(Fragment from, Bundle args, int requestCode, Class<? extends Activity> target) {
        from.startActivityForResult(buildIntent(from.getActivity(), args, target), requestCode);
    }

    private static Intent buildIntent(Context from, Bundle args, Class<? extends Activity> target, int... flags) {
        Intent intent = new Intent(from, target);
        if (args != null) {
            intent.putExtras(args);
        }
        for (int flag : flags) {
            intent.addFlags(flag);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * The toolbar's up button goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showToast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
