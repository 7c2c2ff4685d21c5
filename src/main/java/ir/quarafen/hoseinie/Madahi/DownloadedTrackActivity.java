/*
 * Lists the tracks recorded in the app database whose MP3 file is present on external storage.
 * onCreate calls loadDownloadedTracks, which reads every stored track and keeps each one for which
 * isDownloaded finds a file named by buildFileName. The kept list feeds a MediaListAdapter in a
 * vertical list, and an empty result shows the empty view instead.
 */
package ir.quarafen.hoseinie.Madahi;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.Database.HoseinieDatabase;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.Madahi.adapters.MediaListAdapter;
import ir.quarafen.hoseinie.model.ContentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedTrackActivity extends AppCompatActivity {

    List<ContentItem> tracks = new ArrayList<>();

    View emptyView;

    /**
     * File name is the title and id joined by an underscore, e.g. title "Ya" with id 3 gives
     * "Ya_3".
     */
    private String buildFileName(ContentItem c){
        StringBuffer fileName = new StringBuffer();
        fileName.append(c.getTitle()).append("_").append(c.getId());
        return fileName.toString();
    }

    private boolean isDownloaded(ContentItem trackItem){
        String fileName = buildFileName(trackItem);
        // For title "Ya" and id 3 this checks <external storage root>/Hoseinie2/Ya_3.MP3. The
        // extension is upper case, so a file saved as ".mp3" matches only on a case-insensitive
        // file system.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Hoseinie2/" + fileName + ".MP3");
        return file.exists();
    }

    /**
     * Keeps the database order; tracks without a file are left out of the list but stay in the
     * database.
     */
    private List<ContentItem> loadDownloadedTracks(){
        List<ContentItem> myDownloads = new ArrayList<>();
        List<ContentItem> activeDownloads = HoseinieDatabase.getInstance(this).trackDao().getAllTracks();
        for (ContentItem activeDownload : activeDownloads){
            if (isDownloaded(activeDownload)){
                myDownloads.add(activeDownload);
                Log.d("isExsistMusic", isDownloaded(activeDownload) + " , " + activeDownload.getTitle());
            }
        }
        return myDownloads;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyList);
        ImageView backBtn = findViewById(R.id.backBtn);
        TextView activityHeader = findViewById(R.id.activityHeader);
        activityHeader.setText("دانلود شده ها");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The database is read here, before the adapter is built, and the empty view is set from
        // that result.
        tracks = loadDownloadedTracks();
        emptyView.setVisibility(tracks.isEmpty()?View.VISIBLE:View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MediaListAdapter(tracks, this, recyclerView, true, "دانلود شده ها"));
    }
}
