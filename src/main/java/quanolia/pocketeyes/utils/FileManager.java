/*
 * Keeps one shared, lock-guarded list of the .jpg and .mp4 files in the app's picture folder,
 * ordered oldest first, rebuilt from disk by initPhotosPaths and extended by addPhoto as captures
 * are saved; readers get reversed copies or the newest entry's URI.
 */
package quanolia.pocketeyes.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import quanolia.pocketeyes.NVApplication;
import quanolia.pocketeyes.R;

/**
 * The photos and videos the app has taken, oldest first, as found in Pictures/<folder_name>.
 */
public class FileManager {
    /**
     * Built when the class loads, and its constructor reads a string through
     * NVApplication.getContext, so the application must have been created first.
     */
    private static final FileManager instance = new FileManager();

    private final List<File> files = new ArrayList<>();

    private FileManager() {
        initPhotosPaths();
    }

    public static FileManager getInstance() {
        return instance;
    }

    public synchronized void initPhotosPaths() {
        files.clear();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));
        File[] found = folder.listFiles();
        // listFiles gives null when the folder is missing or unreadable; the list then stays
        // empty.
        if (found == null) {
            return;
        }
        for (File file : found) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".jpg") || name.endsWith(".mp4")) {
                files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Oldest modification time first; equal times fall back to name order so scans
                // agree.
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
    }

    public synchronized void addPhoto(File file) {
        // Removing first turns a repeat add into a move to the newest position, so no file appears
        // twice.
        files.remove(file);
        files.add(file);
    }

    public void addVideo(File file) {
        addPhoto(file);
    }

    /** Newest first. */
    public synchronized List<File> getFiles() {
        List<File> newestFirst = new ArrayList<>(files);
        Collections.reverse(newestFirst);
        return newestFirst;
    }

    public synchronized String getLastPhotoUri() {
        return files.isEmpty() ? null : Uri.fromFile(files.get(files.size() - 1)).toString();
    }
}
