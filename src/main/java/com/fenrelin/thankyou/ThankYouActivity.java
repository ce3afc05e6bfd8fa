package com.fenrelin.thankyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.home.HomeActivity;

/**
 * Thanks the passenger once the driver is rated; done or back goes to Home.
 */
public class ThankYouActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_thank_you);
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.startActivity(ThankYouActivity.this);
            }
        });
    }

    /**
     * Clears the task, so the finished trip's screens (the rating screen blocks back) are gone.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, ThankYouActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        HomeActivity.startActivity(this);
    }
}
