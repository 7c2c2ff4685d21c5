/*
 * Builds the home screen: it inflates the layout, wires four recycler lists, a banner slider and
 * several buttons, then fetches one dashboard JSON object and spreads its sections into those
 * lists. The adapters and the loading dialog must exist before the first load, because the success
 * callback shows one and fills the other. Connectivity is checked first; with no network the
 * offline view shows and nothing is fetched, and the refresh button can start the load later. The
 * content view stays hidden until a load succeeds, and a failed request shows the error text in
 * its place. Other buttons open the search, request, download and list screens through
 * MainActivity.
 */
package ir.quarafen.hoseinie.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import network.connection.checker.ConnectionChecker;

import com.android.volley.VolleyError;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.smarteist.autoimageslider.SliderView;

import ir.quarafen.hoseinie.Madahi.BaseItem;
import ir.quarafen.hoseinie.Madahi.DownloadedTrackFragment;
import ir.quarafen.hoseinie.Madahi.ItemAdapter;
import ir.quarafen.hoseinie.Madahi.MadahiListFragment;
import ir.quarafen.hoseinie.Madahi.SingerItem;
import ir.quarafen.hoseinie.Madahi.adapters.SingerAdapter;
import ir.quarafen.hoseinie.Madahi.adapters.SimpleListAdapter;
import ir.quarafen.hoseinie.Madahi.adapters.SliderAdapter;
import ir.quarafen.hoseinie.MainActivity;
import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.model.ContentItem;
import ir.quarafen.hoseinie.model.Passage;
import ir.quarafen.hoseinie.model.Section;
import ir.quarafen.hoseinie.network.ApiConstants;
import ir.quarafen.hoseinie.network.JsonParser;
import ir.quarafen.hoseinie.network.JsonRequester;
import ir.quarafen.hoseinie.network.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * These lists start empty so the adapters built in setupRecyclers have something to hold. A
     * successful load assigns newly parsed lists to singers, lastTracks, mostViewedTracks and
     * banners, while dashboardItems stays the same object for the fragment's life and is refilled
     * in place.
     */
    private List<Passage> singers=new ArrayList<>();
    private List<ContentItem> lastTracks=new ArrayList<>();
    private List<ContentItem> mostViewedTracks=new ArrayList<>();
    private List<Section> banners=new ArrayList<>();
    private List<BaseItem> dashboardItems=new ArrayList<>();
    private RecyclerView singersRecycler,lastTracksRecycler,mostViewedRecycler,dashboardRecycler;
    private LinearLayoutManager mostViewedLayoutManager,lastTracksLayoutManager,singersLayoutManager;
    private GridLayoutManager dashboardLayoutManager;
    private SimpleListAdapter mostViewedAdapter,lastTracksAdapter;
    private SingerAdapter singersAdapter;
    private ItemAdapter dashboardAdapter;
    private SliderView bannerSlider;
    private View contentView,offlineView;
    /**
     * Built in createLoadingDialog; shown when a load starts and dismissed in both the success and
     * the error callback.
     */
    private Dialog loadingDialog;
    private TextView lastTracksEmptyText,mostViewedEmptyText,singersEmptyText,bannersEmptyText;
    private TextView errorText;

    /**
     * Loads the layout animation, sets it on the list, tells the adapter its whole data set
     * changed, then schedules the animation so the next layout pass plays it. The list's adapter
     * must already be set, since getAdapter() is used without a check.
     */
    private void animateRecyclerView(RecyclerView recyclerView) {
        LayoutAnimationController controller;
        Context context = recyclerView.getContext();
        controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_slide_from_bottom_animation_delay);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

    }

    /**
     * Vibrates for the given duration. API 26 and later use a one-shot VibrationEffect at default
     * amplitude, and older versions pass the duration directly. The button handlers pass 5.
     */
    private void vibrate(int milliseconds){///milliseconds=duration
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(milliseconds);
        }
    }

    /**
     * With a connection it starts a new load and hides the offline view. The content view is shown
     * later by the success callback, not here. Without a connection it hides the content and shows
     * the offline view.
     */
    private void refreshConnectionState(){
        if (new ConnectionChecker(getActivity()).getNetworkState().isConnected()){
            loadDashboard();
            offlineView.setVisibility(View.INVISIBLE);

        }else {
            contentView.setVisibility(View.INVISIBLE);

            offlineView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Runtime permissions exist from API 23 on, so only there is WRITE_EXTERNAL_STORAGE requested
     * through Dexter. Older versions open the downloaded list at once.
     */
    private void requestStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(getActivity())
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            openPoemList();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // A plain denial does nothing. Only a permanent denial, where the
                            // system prompt no longer appears, shows a toast and opens this app's
                            // details page in system settings so the user can grant it there.
                            if (response.isPermanentlyDenied()) {
                                Toast.makeText(getActivity(), "برای مشاهده لیست دانلود باید دسترسی حافظه داده شود.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continues without showing a rationale of its own, so the system
                            // prompt appears.
                            token.continuePermissionRequest();
                        }
                    }).check();

        } else openPoemList();

    }

    /**
     * Shows the loading dialog, then requests the dashboard JSON from the base URL plus the
     * dashboard path. Both callbacks below end the loading state.
     */
    private void loadDashboard(){
        loadingDialog.show();
        JsonRequester jsonRequester=new JsonRequester(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response, JSONArray phrase) {
                // Content is shown and any earlier error text is hidden as soon as a response
                // arrives, before any parsing.
                contentView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                JsonParser parser=new JsonParser();
                // Each section is parsed in its own try, so a missing or malformed key only skips
                // that section. For example, if "header" is absent, banners keeps its previous
                // value (empty on the first load) and the other lists still update.
                try {
                    JSONArray singersArray=response.getJSONArray("singer");
                    singers=parser.parseSingers(singersArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray bannersArray=response.getJSONArray("header");
                    banners=parser.parseHeaders(bannersArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject mostViewedObject=response.getJSONObject("most_viewed_track");
                    mostViewedTracks=parser.parseTracks(mostViewedObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject lastTracksObject=response.getJSONObject("last_track");
                    lastTracks=parser.parseTracks(lastTracksObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray badgeArray=response.getJSONArray("dashboard_item");
                    // The list is cleared first, so each reload (for example from the refresh
                    // button or a return to home) shows the server's items once.
                    dashboardItems.clear();
                    for (int i = 0; i < badgeArray.length(); i++) {
                        JSONObject row = badgeArray.getJSONObject(i);
                        // Each row becomes a SingerItem with the constant 2 as its first argument,
                        // plus the title, search text and order read from the row. A row missing
                        // one of these keys throws and ends the loop, keeping the rows added
                        // before it.
                        dashboardItems.add(new SingerItem(2,row.getString("dashboard_item_title"), row.getString("dashboard_item_search"),row.getInt("dashboard_item_order")));

                    }
                    Log.d("asaas", String.valueOf(dashboardItems.size()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("asaas", e.getMessage());
                    // Unlike the other sections, a dashboard parse failure also shows the
                    // exception message in a toast.
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

                }
                // A new SliderAdapter is built on every successful load that has banners. With no
                // banners the slider is left untouched and only the empty text is shown.
                if (!banners.isEmpty()){
                    bannerSlider.setSliderAdapter(new SliderAdapter(banners,getContext()));
                    // Slides advance every six seconds.
                    bannerSlider.setScrollTimeInSec(6);
                    bannersEmptyText.setVisibility(View.INVISIBLE);
                }else bannersEmptyText.setVisibility(View.VISIBLE);

                // The adapters receive the lists here because the fields were reassigned above,
                // while the adapters were built with the earlier list objects.
                mostViewedAdapter.replaceItems(mostViewedTracks);
                lastTracksAdapter.replaceItems(lastTracks);
                singersAdapter.setSingers(singers);

                // Each list is animated once, which also tells its adapter of the new items.
                animateRecyclerView(lastTracksRecycler);
                animateRecyclerView(mostViewedRecycler);
                animateRecyclerView(singersRecycler);
                animateRecyclerView(dashboardRecycler);

                // Each empty text shows only while its list is empty.
                if (lastTracks.isEmpty())
                    lastTracksEmptyText.setVisibility(View.VISIBLE);
                else lastTracksEmptyText.setVisibility(View.GONE);
                if (mostViewedTracks.isEmpty())
                    mostViewedEmptyText.setVisibility(View.VISIBLE);
                else mostViewedEmptyText.setVisibility(View.GONE);
                if (singers.isEmpty())
                    singersEmptyText.setVisibility(View.VISIBLE);
                else singersEmptyText.setVisibility(View.GONE);
                // The dashboard list is only ever made visible here. An empty result leaves its
                // visibility as it was.
                if (!dashboardItems.isEmpty())
                    dashboardRecycler.setVisibility(View.VISIBLE);

                // Dismissed last, after every view has been updated.
                loadingDialog.dismiss();
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("Volley", String.valueOf(error));
                loadingDialog.dismiss();
                try {
                    // Only a 503 sets a specific message; other statuses leave errorText's current
                    // text in place. Any exception here falls to the catch below, which shows the
                    // same error state.
                    if (error!=null&&error.networkResponse.statusCode == 503) {
                        errorText.setText(R.string.error_503);
                    }
                    errorText.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.INVISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                    errorText.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.INVISIBLE);

                }
            }
        },getActivity());
        // The request URL is ApiConstants.BASE_URL followed by dashboardPath.
        jsonRequester.requestJsonObject(new String(ApiConstants.BASE_URL)+new String(ApiConstants.dashboardPath));

    }

    /**
     * Shows the downloaded-tracks fragment through MainActivity. It is reached only after the
     * storage permission is granted, or directly on versions before API 23.
     */
    private void openPoemList(){
        MainActivity.showFragment(new DownloadedTrackFragment());

    }

    /**
     * Must run before loadDashboard, because it creates the adapters that the success callback
     * fills. The track and singer lists scroll horizontally, and the dashboard uses a one-column
     * grid.
     */
    private void setupRecyclers(){
        mostViewedLayoutManager=new LinearLayoutManager(getActivity());
        lastTracksLayoutManager=new LinearLayoutManager(getActivity());
        singersLayoutManager=new LinearLayoutManager(getActivity());

        mostViewedLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        lastTracksLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        singersLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        dashboardLayoutManager=new GridLayoutManager(getContext(),1);


        mostViewedRecycler.setLayoutManager(mostViewedLayoutManager);
        singersRecycler.setLayoutManager(singersLayoutManager);
        lastTracksRecycler.setLayoutManager(lastTracksLayoutManager);
        dashboardRecycler.setLayoutManager(dashboardLayoutManager);

        mostViewedRecycler.setNestedScrollingEnabled(false);
        singersRecycler.setNestedScrollingEnabled(false);
        lastTracksRecycler.setNestedScrollingEnabled(false);
        dashboardRecycler.setNestedScrollingEnabled(false);

        // The same two title strings are passed as ARG_TITLE by the newest and favorite buttons
        // below.
        lastTracksAdapter=new SimpleListAdapter(lastTracks,getActivity(),"لیست جدید ترین مداحی ها");
        singersAdapter=new SingerAdapter(singers,getActivity(),true);
        mostViewedAdapter=new SimpleListAdapter(mostViewedTracks,getActivity(),"لیست محبوب ترین مداحی ها");
        dashboardAdapter=new ItemAdapter(dashboardItems,getActivity());

        mostViewedRecycler.setAdapter(mostViewedAdapter);
        lastTracksRecycler.setAdapter(lastTracksAdapter);
        singersRecycler.setAdapter(singersAdapter);
        dashboardRecycler.setAdapter(dashboardAdapter);

    }
    /**
     * A title-less dialog showing the loading layout on a transparent window background, so only
     * the layout's own content is drawn.
     */
    private void createLoadingDialog() {
        loadingDialog = new Dialog(getContext());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_home,container,false);

        singersRecycler=view.findViewById(R.id.singersRecycler);
        lastTracksRecycler=view.findViewById(R.id.lastTracksRecyclerView);
        mostViewedRecycler=view.findViewById(R.id.most_viewed_recycler);
        dashboardRecycler=view.findViewById(R.id.dashboardRecycler);
        bannerSlider=view.findViewById(R.id.banner_slider);
        contentView=view.findViewById(R.id.contentLayout);
        offlineView=view.findViewById(R.id.offline_layout);

        // Stays hidden until loadDashboard's success callback shows it.
        contentView.setVisibility(View.GONE);
        lastTracksEmptyText=view.findViewById(R.id.last_track_empty_text);
        mostViewedEmptyText=view.findViewById(R.id.most_viewed_empty_text);
        singersEmptyText=view.findViewById(R.id.singers_empty_text);
        bannersEmptyText=view.findViewById(R.id.banners_empty_text);
        errorText=view.findViewById(R.id.errortext);

        Button newestButton=view.findViewById(R.id.btn_newest);
        Button favoriteButton=view.findViewById(R.id.btn_favorite);
        Button refreshButton=view.findViewById(R.id.refresh);
        Button downloadButton=view.findViewById(R.id.download_btn);
        Button requestButton =view.findViewById(R.id.request);
        ImageView drawer=view.findViewById(R.id.drawer);
        ImageView search=view.findViewById(R.id.search_btn);

        search.setVisibility(View.VISIBLE);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showPage(MainActivity.searchPage);
            }
        });
        drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the navigation drawer from the start edge
                MainActivity.drawerLayout.openDrawer(Gravity.START);
            }
        });


        // Order matters here: the adapters and the loading dialog must exist before loadDashboard
        // runs below, since it shows the dialog and its callback fills the adapters.
        setupRecyclers();
        createLoadingDialog();
        ConnectionChecker checker = new ConnectionChecker(getActivity());
        if (!checker.getNetworkState().isConnected()) {
            offlineView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);

        } else loadDashboard();

        // Checks the connection and, when connected, calls refreshConnectionState, which checks
        // again before reloading. When offline it only shows a toast and leaves the offline view
        // as it is.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectionChecker checker = new ConnectionChecker(getActivity());
                if (checker.getNetworkState().isConnected()) {

                    refreshConnectionState();


                } else {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Opens the downloaded list through the storage permission flow.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();

            }
        });

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 5 ms vibration gives tap feedback before the request page opens.
                vibrate(5);
                MainActivity.showPage(MainActivity.requestPage);
            }
        });

        // Only when online, opens the list fragment with the newest-tracks title and
        // ARG_ISBACK_MAIN set to true.
        newestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate(5);
                ConnectionChecker checker = new ConnectionChecker(getActivity());
                if (checker.getNetworkState().isConnected()) {
                    Bundle b=new Bundle();
                    Fragment madahi=new MadahiListFragment();
                    b.putString(MadahiListFragment.ARG_TITLE,"لیست جدید ترین مداحی ها");
                    b.putBoolean(MadahiListFragment.ARG_ISBACK_MAIN,true);
                    madahi.setArguments(b);
                    MainActivity.showFragment(madahi);
                } else {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Same as the newest button except for the title, which matches the string given to
        // mostViewedAdapter.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate(5);
                ConnectionChecker checker = new ConnectionChecker(getActivity());
                if (checker.getNetworkState().isConnected()) {
                    Fragment madahi=new MadahiListFragment();
                    Bundle b=new Bundle();
                    b.putString(MadahiListFragment.ARG_TITLE,"لیست محبوب ترین مداحی ها");
                    b.putBoolean(MadahiListFragment.ARG_ISBACK_MAIN,true);
                    madahi.setArguments(b);
                    MainActivity.showFragment(madahi);
                } else {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }

        });





        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
