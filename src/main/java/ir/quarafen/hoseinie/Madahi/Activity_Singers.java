/*
 * Shows a three-column grid of singers fetched as a JSON array, with a search box that narrows the
 * grid by title. onCreate binds the views and builds the progress dialog. If a connection is
 * reported it calls loadSingers; otherwise it shows the no-network message and hides the search
 * controls. loadSingers fills the singers list from the response and installs the first adapter.
 * Each edit of the search box then runs filterSingers over that full list, and showSingers swaps
 * in a new adapter for the matches and lets toggleEmptyState switch between the grid and the
 * message text.
 */
package ir.quarafen.hoseinie.Madahi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import network.connection.checker.ConnectionChecker;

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

public class Activity_Singers extends AppCompatActivity {

    RecyclerView recyclerView;
    SingerAdapter adapter;
    EditText searchBox;
    /**
     * Full, unfiltered list filled by loadSingers. filterSingers always searches this list, so
     * until a load succeeds every search finds nothing and shows the empty state.
     */
    List<Passage> singers = new ArrayList<>();
    Dialog progressDialog;
    TextView emptyText;
    ImageView searchIcon;

    /**
     * Attaches the slide-from-bottom layout animation and forces a rebind, so the next layout pass
     * animates each child in. The RecyclerView must already have an adapter, since getAdapter() is
     * dereferenced.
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
     * Matching is a case-sensitive substring test on the title: key "ab" keeps "xaby" but not
     * "Ab". An empty key keeps every singer, so clearing the box restores the whole grid.
     */
    void filterSingers(String searchKey){
        List<Passage> filteredList = new ArrayList<>();
        for(Passage singer:singers){
            if(singer.getTitle().contains(searchKey)){
                filteredList.add(singer);
            }
        }
        showSingers(filteredList);
    }

    /**
     * Installs a fresh adapter over the given list and keeps whatever layout manager the grid
     * already has; the empty check uses the new adapter's count.
     */
    public void showSingers(List<Passage> filteredList) {
        // Runs on the previous adapter before it is replaced; there is none before a load has
        // succeeded.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        adapter = new SingerAdapter(filteredList,Activity_Singers.this,false);
        recyclerView.setAdapter(adapter);
        toggleEmptyState(adapter.getItemCount()==0);
    }

    /**
     * Going empty: if the grid is already hidden the text appears at once, and if it is visible
     * the grid is hidden now and the text slides in 50 ms later over 500 ms. Going non-empty acts
     * only when the grid is INVISIBLE, so a GONE or already visible grid is left as is; otherwise
     * the grid slides back in after 50 ms over 300 ms and the text is hidden.
     */
    void toggleEmptyState(boolean emptyState){
        if(emptyState){
            if(recyclerView.getVisibility()!=View.VISIBLE) {
                recyclerView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emptyText.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInDown)
                                .duration(500)
                                .playOn(emptyText);
                    }
                },50);
            }
        } else {
            if(recyclerView.getVisibility()!=View.INVISIBLE)
                return;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.INVISIBLE);
                    YoYo.with(Techniques.SlideInDown)
                            .duration(300)
                            .playOn(recyclerView);
                }
            },50);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_madahi_lists);
        recyclerView = findViewById(R.id.recyclerView);
        emptyText = findViewById(R.id.listMessageTxt);
        emptyText.setVisibility(View.INVISIBLE);
        // Must run before loadSingers, which shows the dialog created here.
        initDialog();

        searchBox = findViewById(R.id.searchBox);

        TextView activityHeader = findViewById(R.id.activityHeader);
        ImageView backBtn = findViewById(R.id.backBtn);
        searchIcon = findViewById(R.id.searchboxBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        activityHeader.setText("لیست مداح ها");
        // check internet is available
        if (new ConnectionChecker(Activity_Singers.this).getNetworkState().isConnected()){
            loadSingers();
        } else {
            // Offline path: the message takes the grid's place, the search controls are hidden and
            // no request is sent.
            emptyText.setText(R.string.net_none);
            emptyText.setVisibility(View.VISIBLE);
            searchBox.setVisibility(View.INVISIBLE);
            searchIcon.setVisibility(View.INVISIBLE);
        }

        // The watcher is added even when offline; each change refilters the full singers list from
        // scratch.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterSingers(s.toString());
            }
        });
    }

    /**
     * Shows the progress dialog, requests the singers array and dismisses the dialog on both the
     * error and success paths. A network error shows the failure message and hides the search
     * controls; a parse failure shows the same message but leaves them visible.
     */
    public void loadSingers(){
        progressDialog.show();
        new JsonRequester(new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                emptyText.setText(R.string.login_fail);
                emptyText.setVisibility(View.VISIBLE);
                searchBox.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.INVISIBLE);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(JSONObject response, JSONArray jsonArray) {
                try {
                    // Any missing or mistyped field throws JSONException and stops the loop; the
                    // grid is then not set up and the failure message shows instead.
                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject singerData = jsonArray.getJSONObject(i);
                        int singerId = singerData.getInt("singer_id");
                        String singerName = singerData.getString("singer_name");
                        String singerImage = singerData.getString("singer_image_link");
                        String headerLink = singerData.getString("singer_image_header_link");
                        // Each entry becomes a Passage of id, name, image link and header image
                        // link, appended to the full list.
                        singers.add(new Passage(singerId,singerName,singerImage,headerLink));
                        Log.d("singer_id", singers.size() + " , " + singerId);
                    }
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(Activity_Singers.this,3); //3 is column number
                    recyclerView.setLayoutManager(gridLayoutManager);
                    adapter = new SingerAdapter(singers, Activity_Singers.this,false);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setNestedScrollingEnabled(false);
                    // Runs after the adapter is attached, since runLayoutAnimation notifies that
                    // adapter.
                    runLayoutAnimation(recyclerView);
                    if(singers.size()>0)
                        emptyText.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyText.setText(R.string.login_fail);
                    emptyText.setVisibility(View.VISIBLE);
                }
                progressDialog.dismiss();
            }
        },this).requestJsonArray(new String(ApiConstants.BASE_URL)+new String(ApiConstants.SINGERS_PATH));
    }

    /**
     * Title-less dialog with the progress layout; the transparent window background leaves only
     * the layout's own drawing visible.
     */
    public void initDialog(){
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
