/*
 * Fills one singer row with a title, a horizontal list of tracks found by a server search, and a
 * button that opens the full result list. The constructor only looks up views inside the row. The
 * work happens in onPosted, which DelayedTask.postRun calls about 50 ms later: it sets the title,
 * builds the inner RecyclerView around the results list, wires the button and posts the search for
 * page 1. The response either replaces the adapter's items with parsed tracks or shows the
 * not-found message, and in both cases the loading indicator is hidden.
 */
package ir.quarafen.hoseinie.Madahi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.wang.avi.AVLoadingIndicatorView;

import network.connection.checker.ConnectionChecker;

import ir.quarafen.hoseinie.MainActivity;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.Madahi.adapters.SimpleListAdapter;
import ir.quarafen.hoseinie.model.ContentItem;
import ir.quarafen.hoseinie.network.ApiConstants;
import ir.quarafen.hoseinie.network.JsonParser;
import ir.quarafen.hoseinie.network.JsonRequester;
import ir.quarafen.hoseinie.network.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSection extends DelayedTask {

    private SingerItem singer;
    private final Activity activity;
    private SimpleListAdapter adapter;
    private List<ContentItem> results = new ArrayList<>();
    private Button actionButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView errorText;
    private TextView titleView;
    AVLoadingIndicatorView loadingIndicator;

    /**
     * The item must be a SingerItem; any other BaseItem makes the cast throw ClassCastException.
     */
    public SearchSection(View sectionView, final Activity activity, BaseItem item){
        this.activity = activity;
        singer = (SingerItem) item;
        actionButton = sectionView.findViewById(R.id.actionButton);
        recyclerView = sectionView.findViewById(R.id.recyclerView);
        errorText = sectionView.findViewById(R.id.listMessageTxt);
        titleView = sectionView.findViewById(R.id.categoryTitle);
        loadingIndicator = sectionView.findViewById(R.id.avi);
    }

    /**
     * Uses VibrationEffect on API 26 and later and the older millisecond overload below it;
     * duration is in milliseconds.
     */
    private void vibrate(int duration) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(duration);
        }
    }

    /**
     * Requires the adapter set by setupRecycler; the forced rebind lets the bottom-up layout
     * animation play on the new items.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Sends {"search_text": text} as a POST to BASE_URL + SEARCH_PATH with the page number
     * appended, so page 1 adds "1" to the path.
     */
    private void loadSearchResults(String search_text,final int page){
        new JsonRequester(new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                Log.d("Volley",error+"");
                loadingIndicator.setVisibility(View.GONE);
                // For pages after the first, the last entry is removed and the adapter is told,
                // before the whole list is cleared.
                if(page>1){
                    results.remove(results.size()-1);
                    adapter.notifyItemRemoved(results.size());
                }
                results.clear();
                errorText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInDown)
                        .duration(500)
                        .playOn(errorText);
                errorText.setText(R.string.not_found);
            }

            @Override
            public void onSuccess(JSONObject response, JSONArray jsonArray) {
                JsonParser parser = new JsonParser();
                // The results field is replaced by the parser's list, which the adapter then
                // receives.
                results = parser.parseTracks(response);
                adapter.replaceItems(results);
                runLayoutAnimation(recyclerView);
                errorText.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.GONE);
            }
        },activity).postJsonObject(new String(ApiConstants.BASE_URL)+new String(ApiConstants.SEARCH_PATH)+page,
                new JSONObject() {{
                    // Runs in the instance initializer of an anonymous JSONObject subclass; the
                    // try is required because put declares JSONException.
                    try {
                        put("search_text", search_text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }});
    }


    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Stops this horizontal list from dispatching nested scroll events to its scrolling
        // parents.
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter starts on the same, still empty results list and also receives the singer
        // name.
        adapter = new SimpleListAdapter(results, activity, singer.getName());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPosted() {
        super.onPosted();
        titleView.setText(singer.getName());
        setupRecycler();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate(5);

                // Opening the full list needs a connection; when offline only a short toast
                // appears.
                if (new ConnectionChecker(activity).getNetworkState().isConnected()){
                    Fragment searchFragment = new MadahiListFragment();
                    Bundle args = new Bundle();
                    args.putString(MadahiListFragment.ARG_TITLE, singer.getName());
                    args.putString(MadahiListFragment.ARG_SEARCH, singer.getSearchText());
                    args.putBoolean(MadahiListFragment.ARG_ISBACK_MAIN, true);
                    searchFragment.setArguments(args);
                    MainActivity.showFragment(searchFragment);
                } else {
                    Toast.makeText(activity, R.string.net_none, Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadSearchResults(singer.getSearchText(), 1);
    }
}
