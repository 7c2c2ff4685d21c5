/*
 * Shows a paged list of text entries, fetched as JSON from the text endpoint under
 * ApiConstants.BASE_URL, in a vertical RecyclerView. refreshContent checks connectivity first:
 * when online it loads page 1, otherwise it shows an offline view with a retry button. The adapter
 * asks for later pages through its page listener, which repeats the connectivity check before
 * calling loadPage. loadPage appends a null row as a loading indicator, and the response callbacks
 * remove that row before adding parsed texts or showing an error message. The items list is shared
 * with ItemAdapter, so each change to it is followed by a notify call on the adapter.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import network.connection.checker.ConnectionChecker;

import ir.quarafen.hoseinie.ItemSelectListener;
import ir.quarafen.hoseinie.MainActivity;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.network.ApiConstants;
import ir.quarafen.hoseinie.network.JsonRequester;
import ir.quarafen.hoseinie.network.ResponseListener;
import ir.quarafen.hoseinie.ui.ItemAdapter;
import ir.quarafen.hoseinie.ui.NumberedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextFragment extends Fragment {

    /**
     * This list is handed to ItemAdapter by reference in onCreateView. A null entry stands for the
     * loading row, not a text.
     */
    private List<NumberedItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    View offlineView;
    Button retryButton;
    private ItemAdapter adapter;
    TextView errorText;
    private Dialog dialog;

    /**
     * Called from onCreateView and from the retry button.
     */
    private void refreshContent() {
        if (new ConnectionChecker(getActivity()).getNetworkState().isConnected()) {

            // The list becomes visible as soon as the request is sent, so the loading row shows
            // while page 1 is on its way.
            loadPage(1);
            recyclerView.setVisibility(View.VISIBLE);
            offlineView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            offlineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The page number is passed unchanged to requestJsonObjectAt along with the text endpoint URL.
     */
    public void loadPage(int page) {
        // A null entry at the end of the list marks the loading row. It is added unless the list
        // holds only a placeholder already, so a lone placeholder is not doubled.
        if (!(items.size() == 1 && items.get(0) == null)) {
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
        }

        JsonRequester jsonRequester = new JsonRequester(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                // Drops the trailing loading row before new items are appended.
                items.remove(items.size() - 1);
                // After the removal, items.size() equals the old last index. For example, with 10
                // texts plus the loading row, the size drops from 11 to 10 and row 10 is reported
                // as removed.
                adapter.notifyItemRemoved(items.size());
                try {
                    //Extracting wanted values
                    JSONArray jsonArray1 = jsonObject.getJSONArray("text");
                    // Each element needs an int "text_id" and a string "text_content". A missing
                    // or wrongly typed field throws JSONException, which ends the loop but keeps
                    // the items already added and leaves errorText as it was.
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                        int text_id = jsonObject1.getInt("text_id");
                        String text_content = jsonObject1.getString("text_content");

                        items.add(new NumberedItem(text_id, text_content));
                        adapter.notifyItemInserted(items.size());
                        Log.d("text_id", items.size() + " , " + text_id);
                    }
                    errorText.setVisibility(View.GONE);
                    // notifyDataSetChanged rebinds every row, including those already reported one
                    // by one, before resetLoading is called on the adapter.
                    adapter.notifyDataSetChanged();
                    adapter.resetLoading();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // For page 1 the loading row is taken to be at index 0, as on a first load into an
                // empty list. For later pages it is the last row.
                if (page == 1) {
                    items.remove(0);
                    adapter.notifyItemRemoved(0);
                } else {
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                }
                try {
                    // A 503 swaps in the updating message, any other failure the load-failed one.
                    // A 400 keeps errorText hidden, and any other status shows it.
                    errorText.setText(R.string.load_failed);
                    if (error != null && error.networkResponse.statusCode == 503)
                        errorText.setText(R.string.updating_text);
                    if (error != null && error.networkResponse.statusCode != 400) {
                        errorText.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    // If the error has no networkResponse, reading statusCode throws, so this
                    // catch shows the load-failed text already set.
                    e.printStackTrace();
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        }, getActivity());
        // new String turns each ApiConstants value into a String before they are joined into the
        // request URL. The page number goes to JsonRequester separately.
        jsonRequester.requestJsonObjectAt(new String(ApiConstants.BASE_URL) + new String(ApiConstants.TEXT_ENDPOINT), page);

    }

    /**
     * Creates a title-less dialog from the dialog_loading layout with a transparent window
     * background, so only the layout's own content is visible.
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
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        offlineView = view.findViewById(R.id.offlineView);
        retryButton = view.findViewById(R.id.retryB);
        errorText = view.findViewById(R.id.LoadingFailedButton);
        setupDialog();
        ImageView menuButton = view.findViewById(R.id.Toolbar_Icon);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.drawerLayout.openDrawer(Gravity.START);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ItemAdapter(items, getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        // setHasFixedSize tells RecyclerView that item changes do not alter its own size, so
        // single inserts and removals skip a full relayout.
        recyclerView.setHasFixedSize(true);
        // Runs only after the adapter is attached, because loadPage notifies it straight away.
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
        // The adapter reports the page it wants here. Loading starts only when online; otherwise a
        // toast is shown and no loading row is added.
        adapter.setPageListener(new ItemSelectListener() {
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


}
