/*
 * Builds a vertical list from one snapshot of FileManager's files, binding each row to a name and
 * a thumbnail loaded by the image loader, and turns a tap into a view intent for the system
 * viewer. Every call to finish, including the one the default back key makes, first posts the
 * local SHOW_AD broadcast that NVApplication defines.
 */
package quanolia.pocketeyes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import quanolia.pocketeyes.utils.FileManager;

/**
 * Lists the photos and videos taken, newest first; a tap opens one in a viewer. Leaving asks the
 * camera screen to show its interstitial.
 */
public class GalleryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // getFiles returns a new newest-first copy, so this list does not change while the screen
        // is open; captures made later appear only when the activity is created again.
        final List<File> files = FileManager.getInstance().getFiles();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.galleryView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter<FileHolder>() {
            @Override
            public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
            }

            @Override
            public void onBindViewHolder(FileHolder holder, int position) {
                // position indexes the same snapshot that getItemCount sizes, so it is always in
                // range.
                final File file = files.get(position);
                holder.txtName.setText(file.getName());
                ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), holder.imgThumb);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The MIME type is chosen from the name alone: a name ending in .mp4 is
                        // sent as video, any other as an image, and the system picks the viewer.
                        String type = file.getName().endsWith(".mp4") ? "video/*" : "image/*";
                        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        });
    }

    @Override
    public void finish() {
        // Sent before super.finish, while this activity is still running; the receiver on the
        // camera screen decides whether the interstitial is due.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.finish();
    }

    /**
     * Caches the two row views so binding a recycled row needs no new lookups.
     */
    static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView imgThumb;
        final TextView txtName;

        FileHolder(View itemView) {
            super(itemView);
            imgThumb = (ImageView) itemView.findViewById(R.id.imgThumb);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }
    }
}
