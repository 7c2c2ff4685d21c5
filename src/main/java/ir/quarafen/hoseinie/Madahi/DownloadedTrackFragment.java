/*
 * Fragment form of the downloaded-tracks screen, showing the stored tracks whose MP3 file exists
 * under the external "Hoseinie2" folder, through a SongAdapter that receives this fragment.
 * onCreateView inflates the layout and builds the list through loadDownloadedTracks, buildFileName
 * and isDownloaded, then sets the empty view from the result. The back button returns to
 * MainActivity.firstFragment through MainActivity.showFragment instead of finishing an activity.
 * updateEmptyView later recomputes the empty view from the adapter's current count.
 */
package ir.quarafen.hoseinie.Madahi;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.Database.HoseinieDatabase;
import ir.quarafen.hoseinie.MainActivity;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.Madahi.adapters.SongAdapter;
import ir.quarafen.hoseinie.model.ContentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedTrackFragment extends Fragment {

    RecyclerView recyclerView;
    SongAdapter adapter;
    List<ContentItem> tracks = new ArrayList<>();

    View emptyView;

    /**
     * Must build the same "title_id" name as the download step, or saved files will not be
     * found.
     */
    private String buildFileName(ContentItem c){
        StringBuffer fileName = new StringBuffer();
        fileName.append(c.getTitle()).append("_").append(c.getId());
        return fileName.toString();
    }

    private boolean isDownloaded(ContentItem trackItem){
        String fileName = buildFileName(trackItem);
        // For title "Ya" and id 3 this checks <external storage root>/Hoseinie2/Ya_3.MP3; only the
        // file's existence is tested, not its size or content.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Hoseinie2/" + fileName + ".MP3");
        return file.exists();
    }

    private List<ContentItem> loadDownloadedTracks(){
        List<ContentItem> myDownloads = new ArrayList<>();
        // getContext() is non-null only while the fragment is attached, which holds during
        // onCreateView.
        List<ContentItem> activeDownloads = HoseinieDatabase.getInstance(getContext()).trackDao().getAllTracks();
        for (ContentItem activeDownload : activeDownloads){
            if (isDownloaded(activeDownload)){
                myDownloads.add(activeDownload);
                Log.d("isExsistMusic", isDownloaded(activeDownload) + " , " + activeDownload.getTitle());
            }
        }
        return myDownloads;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search, container, false);
            recyclerView = view.findViewById(R.id.recyclerView);
            emptyView = view.findViewById(R.id.emptyList);
            ImageView backBtn = view.findViewById(R.id.backBtn);
            TextView activityHeader = view.findViewById(R.id.activityHeader);
            activityHeader.setText("دانلود شده ها");
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.showFragment(MainActivity.firstFragment);
                }
            });
            tracks = loadDownloadedTracks();
            emptyView.setVisibility(tracks.isEmpty()?View.VISIBLE:View.GONE);
            // Tells the RecyclerView that changes in its content do not change its own size, so it
            // can skip measuring itself again.
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new SongAdapter(tracks, DownloadedTrackFragment.this);
            recyclerView.setAdapter(adapter);
            return view;
    }

    /**
     * Valid only after onCreateView has set emptyView and adapter; before that both are null.
     */
    public void updateEmptyView() {
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
