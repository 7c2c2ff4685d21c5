/*
 * Shows a paged list of tracks, which is a singer's or archive's tracks, the newest or most
 * popular list, or search results, depending on the fragment's arguments. onCreateView reads the
 * arguments, fills the header, builds the adapter over the shared items list and asks for page 1.
 * After that, the adapter's load-more callback asks for each later page. loadMadahi picks the
 * endpoint from the page title, and its response handlers add parsed tracks to items and tell the
 * adapter exactly which positions changed. A null entry at the end of items marks a page in
 * flight, and a modal dialog covers only the first page load.
 */
package ir.quarafen.hoseinie.Madahi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import network.connection.checker.ConnectionChecker;

import ir.quarafen.hoseinie.ItemSelectListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MadahiListFragment extends Fragment {
    /**
     * Argument keys read in onCreateView. The ARG_TITLE value is also what loadMadahi switches on,
     * and ARG_ISBACK_MAIN decides where the back button returns.
     */
    public static String ARG_SIGNER_NAME = "SIGNER_NAME";
    public static String ARG_IMAGE_HEADER = "IMAGE_HEADER";
    public static String ARG_ID = "ID";
    public static String ARG_TITLE = "TITLE";
    public static String ARG_SEARCH = "SEARCH";
    public static String ARG_ISBACK_MAIN = "ISBACK_MAIN";
    RecyclerView recyclerView;
    MediaListAdapter adapter;
    /**
     * The adapter is given this same list instance, so every change here must be followed by a
     * matching notify call. While a later page loads, the list can end with one null entry.
     */
    List<ContentItem> items = new ArrayList<>();
    ImageView bannerImage;
    String pageTitle;
    TextView errorText;
    View imgContainer;
    String searchText;
    /**
     * True only when no singer name is given, and passed to the adapter when it is built.
     */
    private boolean showFooter;
    TextView titleText;
    TextView countText;
    TextView subtitleText;
    /**
     * Id placed in the singer or archive tracks URL. It stays at 0 when the arguments carry none.
     */
    int listId;
    /**
     * Total count from the last successful response, shown in countText.
     */
    private int total = 0;
    public boolean isBackMain = false;
    private Dialog loadingDialog;

    /**
     * Replays the slide-from-top layout animation. The full data-set change forces every row to be
     * laid out again, so the scheduled animation covers all of them. It is called only after the
     * first page arrives.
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
     * Requests page pageIndx of the list chosen by title and merges the response into items. For
     * page 1 on an empty list no placeholder row is added and the dialog is shown instead. For
     * later pages the null row is appended here and removed again by whichever handler runs.
     */
    private void loadMadahi(String title, final int pageIndx) {

        // null entry stands for the loading row at the end of the list
        if (!items.isEmpty()) {
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
        }

        if (pageIndx == 1) {
            loadingDialog.show();
        }
        JsonRequester jsonRequester = new JsonRequester(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject, JSONArray jsonArray) {
                if (pageIndx == 1) {
                    loadingDialog.dismiss();
                }

                try {
                    // A missing or non-integer total is only logged, so the tracks below are still
                    // added.
                    total = jsonObject.getInt("total");
                    countText.setText(FormatUtils.format("تعداد : " + total));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Drops the placeholder added before the request. The notified position equals the
                // new size: for example, 11 entries with the null at position 10 leave size 10, so
                // position 10 is notified.
                if (!items.isEmpty()) {
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                }
                JsonParser jsonParser = new JsonParser();
                // The insert start is computed before addAll. For example, 10 items plus 5 new
                // ones gives index 10 and a count of 5.
                int index = items.size();
                List<ContentItem> addedData = jsonParser.parseTracks(jsonObject);
                items.addAll(addedData);
                adapter.notifyItemRangeInserted(index, addedData.size());

                adapter.resetLoading();
                if (pageIndx == 1)
                    runLayoutAnimation(recyclerView);
                // Hides any message left by an earlier failed page.
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void onError(VolleyError apiError) {
                Log.d("Volley", String.valueOf(apiError));

                // Removes the placeholder just as onSuccess does, so a failed page leaves the rows
                // as they were before the request.
                if (!items.isEmpty()) {
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                }
                if (pageIndx == 1) {
                    loadingDialog.dismiss();
                }

                try {
                    // A 503 sets the server-problem text, any other failure the load-failed one.
                    // Any other non-400 status shows the error view. A 400 leaves the view hidden
                    // unless the 503 branch ran.
                    errorText.setText(R.string.load_failed);
                    if (apiError != null && apiError.networkResponse.statusCode == 503) {
                        errorText.setText(R.string.server_problem);
                        errorText.setVisibility(View.VISIBLE);
                    }
                    if (apiError != null && apiError.networkResponse.statusCode != 400) {
                        errorText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorText.setVisibility(View.VISIBLE);

                }
            }
        }, getActivity());

        // The endpoint is chosen by the displayed title string, so these literals must match the
        // ARG_TITLE values callers pass. A null title has already been replaced with the archive
        // title at this point: only a singer's list comes without a title, so its id is the
        // singer's, while a banner's list comes with its archive's title and id.
        switch (title) {
            case "آرشیو":
                jsonRequester.requestJsonObjectAt(new String(ApiConstants.BASE_URL) + new String(ApiConstants.SINGER_PATH) + listId + "/tracks/", pageIndx);
                break;
            case "لیست جدید ترین مداحی ها":
                jsonRequester.requestJsonObjectAt(new String(ApiConstants.BASE_URL) + new String(ApiConstants.NEWEST_PATH), pageIndx);
                break;
            case "لیست محبوب ترین مداحی ها":
                jsonRequester.requestJsonObjectAt(new String(ApiConstants.BASE_URL) + new String(ApiConstants.POPULAR_PATH), pageIndx);
                break;
            default:
                // When no title matches, search text leads to a POST search whose page number is
                // added to the path instead of being passed to the requester. Otherwise the
                // archive tracks for listId are requested.
                if (searchText != null) {
                    JSONObject jsonObjectSearch = new JSONObject();
                    try {
                        jsonObjectSearch.put("search_text", searchText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonRequester.postJsonObject(new String(ApiConstants.BASE_URL) + new String(ApiConstants.SEARCH_PATH) + pageIndx, jsonObjectSearch);

                } else {
                    jsonRequester.requestJsonObjectAt(new String(ApiConstants.BASE_URL) + new String(ApiConstants.ARCHIVE_PATH) + listId + "/tracks/", pageIndx);
                }
                break;
        }


    }

    /**
     * Builds the modal loading dialog used for first-page loads. The no-title feature has to be
     * requested before setContentView, and the transparent background leaves only the layout's own
     * drawing visible.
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

        View view = inflater.inflate(R.layout.fragment_madahi_list, container, false);
        // Must run before loadMadahi below, because that call shows the dialog for page 1.
        setupDialog();
        countText = view.findViewById(R.id.count);
        titleText = view.findViewById(R.id.title);
        subtitleText = view.findViewById(R.id.subtitle);
        ImageView back = view.findViewById(R.id.back);
        recyclerView = view.findViewById(R.id.rv_madahi_list);
        bannerImage = view.findViewById(R.id.banner_i);
        imgContainer = view.findViewById(R.id.img_container);
        errorText = view.findViewById(R.id.error_text);

        Bundle bundle = getArguments();
        String signerName = null;
        String imgHeader = null;
        pageTitle = null;
        // With no arguments, bundle is null and the first read throws. The catch then leaves the
        // title, signer and search text null, isBackMain false and listId unchanged.
        try {
            signerName = bundle.getString(ARG_SIGNER_NAME);
            imgHeader = bundle.getString(ARG_IMAGE_HEADER);
            listId = bundle.getInt(ARG_ID);
            pageTitle = bundle.getString(ARG_TITLE);
            searchText = bundle.getString(ARG_SEARCH);
            isBackMain = bundle.getBoolean(ARG_ISBACK_MAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null title becomes the archive title, and both the header and the endpoint switch use
        // that value.
        if (pageTitle != null)
            titleText.setText(FormatUtils.format(pageTitle));
        else {
            titleText.setText("آرشیو");
            pageTitle = "آرشیو";
        }
        // Without a singer name the banner area is hidden. With one, the banner image is loaded
        // and the subtitle names the singer.
        if (signerName == null) {
            imgContainer.setVisibility(View.GONE);
            showFooter = true;
        } else {
            RequestOptions requestOptions = new RequestOptions()
                    .transforms(new CenterCrop())
                    .placeholder(R.drawable.ic_img_place_holder).error(R.drawable.ic_img_place_holder);

            RequestManager requestManager = Glide.with(getActivity());
            // Center crop and the placeholder, which is also shown when loading fails, are made
            // defaults for this request manager before the load starts.
            requestManager.applyDefaultRequestOptions(requestOptions);
            requestManager
                    .load(imgHeader)
                    .into(bannerImage);

            subtitleText.setText(" لیست مداحی های " + FormatUtils.format(signerName));
            showFooter = false;
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the main page when the arguments asked for it, and to the singer
                // list otherwise.
                if (isBackMain)
                    MainActivity.showFragment(MainActivity.firstFragment);
                else
                    MainActivity.showFragment(MainActivity.singerListFragment);
            }
        });
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter's last argument is the signer name for archive lists and the page title
        // otherwise. For example, a singer list that arrives with no title passes the singer's
        // name.
        adapter = new MediaListAdapter(items, getActivity(), recyclerView, showFooter, pageTitle.equals("آرشیو") ? signerName : pageTitle);
        recyclerView.setAdapter(adapter);
        loadMadahi(pageTitle, 1);
        // The position the adapter passes is used directly as the page to load. With no connection
        // only a toast is shown, and no placeholder row is added.
        adapter.setLoadMoreListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {

                if (new ConnectionChecker(getActivity()).getNetworkState().isConnected())
                    loadMadahi(pageTitle, position);
                else
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        });


        return view;
    }


}
