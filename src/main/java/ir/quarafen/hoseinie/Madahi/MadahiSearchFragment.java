/*
 * Searches tracks as the user types and shows at most 400 results. The text watcher debounces
 * input: each edit cancels the pending timer. Once the trimmed text has three or more characters
 * and a network is available, a new timer runs searchMadahi 800 ms later on the timer's thread.
 * searchMadahi posts the query; on success it replaces items with the parsed list and builds a new
 * adapter, and on failure it empties the list and shows an error. Shorter input clears the list
 * and shows a length message.
 */
package ir.quarafen.hoseinie.Madahi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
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
import ir.quarafen.hoseinie.Madahi.adapters.MediaListAdapter;
import ir.quarafen.hoseinie.model.ContentItem;
import ir.quarafen.hoseinie.network.ApiConstants;
import ir.quarafen.hoseinie.network.JsonParser;
import ir.quarafen.hoseinie.network.JsonRequester;
import ir.quarafen.hoseinie.network.ResponseListener;
import ir.quarafen.hoseinie.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MadahiSearchFragment extends Fragment {

    RecyclerView recyclerView;
    MediaListAdapter adapter;
    /**
     * Replaced by a new list on each successful search, and the current adapter is always built
     * over whichever list this field holds.
     */
    List<ContentItem> items = new ArrayList<>();
    TextView errorText;
    /**
     * Pending delayed search. It is cancelled on each text change, so only the last edit within
     * 800 ms sends a request.
     */
    private Timer searchTimer;
    EditText searchInput;
    AVLoadingIndicatorView progressBar;
    Dialog loadingDialog;

    /**
     * Replays the slide-from-top layout animation over every row. It runs once, on the empty list,
     * when the view is created.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_slide_from_top);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Posts query to the search path with the suffix all, so pageIndx is never sent. It only
     * decides whether a trailing row is removed, and the watcher always passes 1. Because this
     * runs on the timer thread, the view changes at the start go through runOnUiThread.
     */
    private void searchMadahi(String query, final int pageIndx) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInDown)
                        .duration(500)
                        .playOn(errorText);
            }
        });


        JsonRequester jsonRequester = new JsonRequester(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {

                if (pageIndx > 1) {
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                }

                JsonParser jsonParser = new JsonParser();
                // Replaces the list instead of appending to it, so each search shows only its own
                // results.
                items = jsonParser.parseTracks(jsonObject);

                // A new layout manager and adapter are set for the new list, and the typed text
                // becomes the adapter's last argument.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                // Results past 400 are cut off in place. For example, 523 parsed tracks keep only
                // positions 0 to 399.
                if(items.size()>400)
                    items.subList(400,items.size()).clear();
                adapter = new MediaListAdapter(items,getActivity(),recyclerView,true, searchInput.getText().toString());
                recyclerView.setAdapter(adapter);

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(VolleyError apiError) {
                Log.d("Volley", String.valueOf(apiError));

                if (pageIndx > 1) {
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                }


                // On failure the list is cleared and the adapter told, so no stale rows stay.
                items.clear();
                adapter.notifyDataSetChanged();
                errorText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInDown)
                        .duration(500)
                        .playOn(errorText);
                // The message text is set after the view has been made visible and its animation
                // started.
                errorText.setText(R.string.substitude_api_error);
                progressBar.setVisibility(View.GONE);

            }
        }, getActivity());
        JSONObject json = new JSONObject();
        try {
            json.put("search_text", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonRequester.postJsonObject(new String(ApiConstants.BASE_URL) + new String(ApiConstants.SEARCH_PATH) + "all", json);
    }


    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cancelling here and scheduling in afterTextChanged restarts the 800 ms wait on each
            // keystroke. A cancelled Timer cannot be scheduled again, so a new one is created
            // every time.
            if (searchTimer != null)
                searchTimer.cancel();
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // The trimmed length decides the branch. For example, " ab " trims to 2 characters and
            // clears the list, while "abc" schedules a search.
            if (s.toString().trim().length() >= 3) {
                // The network is checked when the search is scheduled, not when the timer fires.
                if (new ConnectionChecker(getActivity()).getNetworkState().isConnected()) {
                    errorText.setVisibility(View.GONE);
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                                searchMadahi(s.toString().trim(), 1);
                        }
                    }, 800);
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInDown)
                            .duration(500)
                            .playOn(errorText);
                    errorText.setText(R.string.no_internet);
                }
            } else {
                // Short input empties the list in place, which the current adapter still wraps,
                // and then notifies it.
                items.clear();
                adapter.notifyDataSetChanged();
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(FormatUtils.format("تعداد کاراکتر جستجو باید بیشتر از 3 حرف باشد."));
            }
        }
    };


    /**
     * Builds a modal, untitled loading dialog with a transparent window. The no-title feature has
     * to be requested before setContentView.
     */
    private void setupDialog() {
        loadingDialog = new Dialog(getActivity());

        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        loadingDialog.setContentView(R.layout.loading_dialog);

        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_madahi_search, container, false);
        setupDialog();

        recyclerView = view.findViewById(R.id.rv_madahi_list);
        errorText = view.findViewById(R.id.error_text);
        searchInput = view.findViewById(R.id.et_search);
        TextView title = view.findViewById(R.id.title);
        ImageView back = view.findViewById(R.id.back);
        progressBar = view.findViewById(R.id.progress_bar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showFragment(MainActivity.firstFragment);
            }
        });

        title.setText("جستجو");
        // Tapping the title opens the main activity's navigation drawer from the start edge.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Starts over the empty list, so the watcher can clear it and notify the adapter before
        // any search returns.
        adapter = new MediaListAdapter(items, getActivity(), recyclerView, true  ,"جستجو");
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);

        // The watcher is attached last, once the adapter it notifies exists.
        searchInput.addTextChangedListener(searchWatcher);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
