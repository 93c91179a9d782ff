/*
 * Requests the three permissions as soon as it is created and again on each tap of the ask-again
 * button; the result either reveals the refusal panel or starts MainActivity and closes this
 * screen.
 */
package quanolia.pocketeyes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Asks for the camera and storage permissions the camera screen needs and goes back to it once
 * they are granted; when refused it explains why and offers to ask again.
 */
public class PermissionsActivity extends AppCompatActivity {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private View layRefused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        layRefused = findViewById(R.id.layRefused);
        findViewById(R.id.btnAskAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPermissions();
            }
        });
        askPermissions();
    }

    /**
     * Hides the panel first so it shows again only if this new request is refused.
     */
    private void askPermissions() {
        layRefused.setVisibility(View.GONE);
        // Request code 1 is sent, but the result handler below does not look at it.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One refusal among the results is enough to show the panel and stop; an empty result
        // array, as when a request is cancelled, skips the loop and goes on to MainActivity.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                layRefused.setVisibility(View.VISIBLE);
                return;
            }
        }
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so back from MainActivity does not
        // land here.
        finish();
    }
}
