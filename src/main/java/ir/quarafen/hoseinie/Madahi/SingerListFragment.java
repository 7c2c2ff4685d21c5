/*
 * Shows a searchable three-column grid of singers loaded as a JSON array from the server, with a
 * loading dialog, a connection-error view with a retry button, and an empty-set message.
 * onCreateView wires the views, then either calls loadSingers or shows the error view when
 * offline. loadSingers refills the shared singers list and puts a fresh SingerAdapter over it.
 * Each edit of the search box runs filterSingers, which builds a new filtered list from singers
 * and passes it to showSingers; showSingers swaps in another adapter and lets toggleEmptyView
 * switch between the list and the empty message. setupLoadingDialog must run before loadSingers,
 * since loadSingers shows loadingDialog at once.
 */
package ir.quarafen.hoseinie.Madahi;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import network.connection.checker.ConnectionChecker;

import ir.quarafen.hoseinie.MainActivity;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.Madahi.adapters.SingerAdapter;
import ir.quarafen.hoseinie.model.Passage;
import ir.quarafen.hoseinie.network.ApiConstants;
import ir.quarafen.hoseinie.network.JsonRequester;
import ir.quarafen.hoseinie.network.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerListFragment extends Fragment {
    /**
     * Replaced on every load and every filter pass, so after the first of these it is the adapter
     * currently set on singerRecycler.
     */
    SingerAdapter adapter;
    RecyclerView singerRecycler;
    TextView emptyText;
    /**
     * Holds the singers of the last load; filtering reads from this list and never removes from
     * it, and each successful load refills it.
     */
    List<Passage> singers = new ArrayList<>();
    /**
     * Built once by setupLoadingDialog in onCreateView; shown when a load starts and dismissed on
     * success, on a parse failure and on a network error alike.
     */
    Dialog loadingDialog;
    EditText searchBox;
    View errorView;
    Button retryButton;
    ImageView searchIcon;

    public SingerListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.activity_bottom_sheet, container, false);

        singerRecycler = result.findViewById(R.id.singer_recyclerview);
        emptyText = result.findViewById(R.id.empty_set_text);
        errorView = result.findViewById(R.id.connection_error);
        retryButton = result.findViewById(R.id.btn_retry);

        // Both overlays start hidden; the error view appears only when offline or after a failed
        // load, and the empty text is shown only through toggleEmptyView.
        emptyText.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        // Must come before the connectivity check below, because loadSingers calls
        // loadingDialog.show() immediately.
        setupLoadingDialog();

        searchBox = result.findViewById(R.id.search_box);
        TextView titleText = result.findViewById(R.id.title_text);
        ImageView backBtn = result.findViewById(R.id.back_btn);
        searchIcon = result.findViewById(R.id.search_icon);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again at click time rather than reusing the earlier
                // state, so a retry while still offline only shows a toast and leaves the error
                // view up.
                if (new ConnectionChecker(getActivity()).getNetworkState().isConnected()) {
                    errorView.setVisibility(View.INVISIBLE);
                    loadSingers();
                } else {
                    Toast.makeText(getActivity(), R.string.snackbar_no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.showFragment(MainActivity.firstFragment);
            }
        });

        titleText.setText("لیست مداح ها");

        // When offline at creation no request is sent, and the search box and icon are hidden so
        // nothing can be filtered before a list exists; the retry button is then the only way to
        // load.
        if (new ConnectionChecker(getActivity()).getNetworkState().isConnected()) {
            loadSingers();
        } else {
            errorView.setVisibility(View.VISIBLE);
            searchBox.setVisibility(View.INVISIBLE);
            searchIcon.setVisibility(View.INVISIBLE);
        }

        // Only afterTextChanged does any work, so every edit, including deleting text, filters the
        // full loaded list again.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterSingers(editable.toString());
            }
        });

        return result;
    }


    /**
     * method to display a list of singers on screen.
     *
     * @param singersList singer objects to display
     */
    public void showSingers(List<Passage> singersList) {
        // No adapter is set before the first load has answered.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // A new adapter is built over the given list on each call rather than updating the current
        // one, so a filtered list never replaces singers itself.
        adapter = new SingerAdapter(singersList, getActivity(), false);

        singerRecycler.setAdapter(adapter);

        // For example, a filter that matches none of the loaded singers gives a count of 0 and
        // swaps the list for the empty message.
        toggleEmptyView(adapter.getItemCount() == 0);
    }

    /**
     * The match is a case-sensitive substring test on the title, so an empty filter keeps every
     * singer; for titles Ali and Reza, the filter li leaves only Ali.
     */
    void filterSingers(String filter) {
        List<Passage> temp = new ArrayList<>();
        for (Passage singer : singers) {
            if (singer.getTitle().contains(filter))
                temp.add(singer);
        }

        showSingers(temp);
    }

    /**
     * Runs the visibility swap and the slide-in animation 50 ms later through a Handler created on
     * the calling thread.
     */
    void toggleEmptyView(boolean empty) {
        if (empty) {
            // The change is animated only when the list was visible; otherwise both views are set
            // directly with no delay.
            if (singerRecycler.getVisibility() == View.VISIBLE) {
                singerRecycler.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emptyText.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInDown).duration(500).playOn(emptyText);
                    }
                }, 50);
            } else {
                singerRecycler.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }


        } else if (singerRecycler.getVisibility() == View.INVISIBLE)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When items come back after an empty state, the list is shown and the message
                    // hidden together, then the list slides in over 300 ms; if the list is already
                    // visible nothing changes.
                    singerRecycler.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.INVISIBLE);
                    YoYo.with(Techniques.SlideInDown).duration(300).playOn(singerRecycler);
                }
            }, 50);
    }

    /**
     * method to get the list from api and fill the recyclerview with data.
     */

    public void loadSingers() {
        // The request is asynchronous, and both callbacks below dismiss this dialog, so each show
        // is matched by one dismiss once the server answers or the request fails.
        loadingDialog.show();

        JsonRequester jsonRequester = new JsonRequester(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject object, JSONArray result) {
                // A successful answer after an offline start or a failed load brings back the
                // search controls that were hidden then.
                if (searchBox.getVisibility() == View.INVISIBLE) {
                    searchBox.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                }

                errorView.setVisibility(View.INVISIBLE);

                try {
                    // Cleared in place rather than replaced, because the adapter built below and
                    // filterSingers both read this same list object.
                    singers.clear();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject passageJson = result.getJSONObject(i);
                        // Each element must carry singer_id, singer_name, singer_image_link and
                        // singer_image_header_link; a missing key throws JSONException, and
                        // control jumps to the catch block with the singers parsed so far left in
                        // the list.
                        int id = passageJson.getInt("singer_id");
                        String title = passageJson.getString("singer_name");
                        String subtitle = passageJson.getString("singer_image_link");
                        String body = passageJson.getString("singer_image_header_link");

                        // Passage is reused for singers: the image link goes in as subtitle and
                        // the header image link as body, and SingerAdapter reads them back through
                        // those getters.
                        Passage passage = new Passage(id, title, subtitle, body);
                        singers.add(passage);
                        Log.d("singer_id", singers.size() + " , " + id);

                    }

                    // Three cells per row; the adapter below is still built with false, so it
                    // inflates the list-cell layout into these grid cells.
                    GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 3);
                    singerRecycler.setLayoutManager(linearLayoutManager);

                    // This adapter holds singers itself, not a filtered copy, so it shows the
                    // whole load.
                    adapter = new SingerAdapter(singers, getActivity(), false);
                    singerRecycler.setAdapter(adapter);
                    singerRecycler.setNestedScrollingEnabled(false);
                    animateList(singerRecycler);

                    // The empty text is only hidden here, never shown, so a load that returns an
                    // empty array leaves it as it was.
                    if (singers.size() > 0)
                        emptyText.setVisibility(View.INVISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows the error view but, unlike onError, leaves the search
                    // controls visible.
                    errorView.setVisibility(View.VISIBLE);
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onError(VolleyError error) {
                errorView.setVisibility(View.VISIBLE);
                searchBox.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.INVISIBLE);
                loadingDialog.dismiss();
            }
        }, getActivity());

        // The endpoint is the base URL followed by the singers path, and the answer is read as a
        // JSON array.
        jsonRequester.requestJsonArray(new String(ApiConstants.BASE_URL) + new String(ApiConstants.SINGERS_PATH));

    }

    /**
     * method to animate the list
     *
     * @param recyclerView:
     */
    private void animateList(RecyclerView recyclerView) {
        // The layout animation plays only on the next layout pass, so the adapter is notified to
        // force one, and scheduleLayoutAnimation arms the animation for that pass.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_from_bottom);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    public void setupLoadingDialog() {
        // Uses getActivity, so it must run while the fragment is attached; the dialog has no title
        // and a transparent window background, so only the activity_loading layout shows.
        loadingDialog = new Dialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.activity_loading);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
