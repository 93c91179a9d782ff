/*
 * Shows the names of the ad items AdManager holds in one text view, one per line; tapping the
 * names records the click in preferences and opens the full list, while the close button only
 * leaves.
 */
package quanolia.pocketeyes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quanolia.moreapps.AdItem;
import com.quanolia.moreapps.AdManager;
import com.quanolia.moreapps.MoreAppsActivity;

import quanolia.pocketeyes.utils.UserDefaults;

/**
 * The custom ad: advertises the apps registered in AdManager. A click on it is remembered, so the
 * camera screen stops showing it, and opens the full list in MoreAppsActivity.
 */
public class AdActivity extends AppCompatActivity {
    public static void showAd(Context context) {
        context.startActivity(new Intent(context, AdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        // Each name is followed by a newline and trim drops the last one, so three apps give three
        // lines with no blank fourth; with no items the view stays empty.
        StringBuilder names = new StringBuilder();
        for (AdItem adItem : AdManager.getInstance().getAdItems()) {
            names.append(adItem.getAppName()).append('\n');
        }
        TextView txtApps = (TextView) findViewById(R.id.txtApps);
        txtApps.setText(names.toString().trim());
        txtApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key must match the one the camera screen reads to decide whether to show
                // this ad again; UserDefaults writes it with apply, so it is saved in the
                // background.
                UserDefaults.putBoolean(AdActivity.this, "AdActivityClicked", true);
                startActivity(new Intent(AdActivity.this, MoreAppsActivity.class));
                // Finishing here means leaving the app list goes back to the screen under this ad,
                // not to the ad.
                finish();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
