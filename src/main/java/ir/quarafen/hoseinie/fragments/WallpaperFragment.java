/*
 * Shows wallpapers in a two-column grid, fetched page by page as JSON from the wallpaper endpoint
 * under ApiConstants.BASE_URL. refreshContent loads page 1 when the device is online and otherwise
 * shows an offline view whose retry button runs the same check again. The adapter's load-more
 * listener passes later page numbers to loadPage, again only when online. loadPage marks a pending
 * request with a null row, and the callbacks remove it before appending parsed wallpapers or
 * showing an error text. The items list is shared with WallpaperAdapter, so each change is
 * followed by a notify call on the adapter.
 */
package ir.quarafen.hoseinie.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import network.connection.checker.ConnectionChecker;

import ir.quarafen.hoseinie.ItemSelectListener;
import ir.quarafen.hoseinie.MainActivity;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.Wallpaper.WallpaperAdapter;
import ir.quarafen.hoseinie.model.WallpaperItem;
import ir.quarafen.hoseinie.network.ApiConstants;
import ir.quarafen.hoseinie.network.JsonRequester;
import ir.quarafen.hoseinie.network.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperFragment extends Fragment {

    /**
     * This list is handed to WallpaperAdapter by reference. A null entry is the loading row, not a
     * wallpaper.
     */
    private List<WallpaperItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    WallpaperAdapter adapter;
    View offlineView;
    Button retryButton;
    Dialog dialog;
    TextView errorText;

    private void loadPage(int page) {
        // A null entry is the loading row. It is skipped when the list holds only a placeholder.
        if (!(items.size() == 1 && items.get(0) == null)) {
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
        }
        JsonRequester jsonRequester = new JsonRequester(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                // Removes the loading row appended above. With 20 wallpapers plus that row, the
                // size drops from 21 to 20 and index 20 is reported as removed.
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
                try {
                    JSONArray jsonArray1 = jsonObject.getJSONArray("wallpaper");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                        // Each element needs an int "wallpaper_id" and a string "wallpaper_link".
                        // A bad element throws JSONException, which ends the loop and keeps the
                        // wallpapers already added.
                        int wallpaper_id = jsonObject1.getInt("wallpaper_id");
                        String wallpaper_link = jsonObject1.getString("wallpaper_link");

                        items.add(new WallpaperItem(wallpaper_id, wallpaper_link));
                        adapter.notifyItemInserted(items.size());
                        Log.d("wallpaper_id", items.size() + " , " + wallpaper_id);
                    }
                    errorText.setVisibility(View.GONE);
                    // notifyDataSetChanged rebinds every cell after the per-item inserts, and
                    // resetLoading is then called on the adapter.
                    adapter.notifyDataSetChanged();
                    adapter.resetLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Page 1 takes the loading row to be at index 0, and later pages take it to be
                // last. Both branches check isEmpty first, so an error arriving when the list is
                // empty removes nothing.
                if (page == 1) {
                    if (!items.isEmpty()) {
                        items.remove(0);
                        adapter.notifyItemRemoved(0);
                    }

                } else {
                    if (!items.isEmpty()) {
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                    }
                }
                try {
                    // A 503 shows the updating message, any other failure the load-failed one. A
                    // 400 leaves the error text hidden.
                    errorText.setText(R.string.load_failed);
                    if (error != null && error.networkResponse.statusCode == 503)
                        errorText.setText(R.string.updating_text);
                    if (error != null && error.networkResponse.statusCode != 400) {
                        errorText.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    // This is reached when reading statusCode throws, for example when the error
                    // carries no networkResponse. The load-failed text set just before is shown.
                    errorText.setVisibility(View.VISIBLE);
                }

            }
        }, getActivity());
        // The page number is sent separately from the URL, which is built from the base and
        // wallpaper endpoint constants.
        jsonRequester.requestJsonObjectAt(new String(ApiConstants.BASE_URL) + new String(ApiConstants.WALLPAPER_ENDPOINT), page);
    }

    /**
     * Called once from onCreateView and again from the retry button.
     */
    private void refreshContent() {
        if (new ConnectionChecker(getActivity()).getNetworkState().isConnected()) {

            loadPage(1);
            recyclerView.setVisibility(View.VISIBLE);
            offlineView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            offlineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Builds a title-less dialog from dialog_loading with a transparent window background. It
     * needs getContext(), so it runs during onCreateView.
     */
    private void setupDialog() {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading
        );
        //noinspection ConstantConditions
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        errorText = view.findViewById(R.id.wallpaperLoadingFailed);
        offlineView = view.findViewById(R.id.offlineView);
        retryButton = view.findViewById(R.id.retryB);
        ImageView menuButton = view.findViewById(R.id.Toolbar_Icon);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.drawerLayout.openDrawer(Gravity.START);
            }
        });
        setupDialog();
        // GridLayoutManager with span 2 places wallpapers two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new WallpaperAdapter(items, getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Runs after the adapter is attached, since loadPage notifies it immediately.
        refreshContent();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (new ConnectionChecker(getActivity()).getNetworkState().isConnected()) {
                    refreshContent();
                } else {
                    Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The adapter passes the page to load here. When offline, only a toast appears and no
        // loading row is added.
        adapter.setOnLoadMoreListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int page) {
                if (new ConnectionChecker(getActivity()).getNetworkState().isConnected()) {
                    loadPage(page);
                } else {
                    Toast.makeText(getContext(), R.string.noInternet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

}
