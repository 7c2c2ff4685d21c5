/*
 * Navigation drawer fragment. onCreate loads the labels into a static array, and onCreateView
 * builds the list from them. onCreateView also wires a footer link and a touch listener that
 * reports a tapped row to the ItemSelectionListener and then closes the drawer. setUp binds the
 * DrawerLayout and toolbar through an ActionBarDrawerToggle. setUp and setItemListener must run
 * before the first tap, because the tap handler uses drawerLayout, containerView and itemListener
 * without null checks.
 */
package ir.quarafen.hoseinie.NavigationDrawer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarafen.hoseinie.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View containerView;
    /**
     * Static and filled in onCreate; createItems throws a NullPointerException if it runs before that.
     */
    private static String[] drawerTitles = null;
    private ItemSelectionListener itemListener;
    private RecyclerView recyclerView;
    private DrawerAdapter adapter;


    /**
     * Creates one DrawerItem per label, in array order. Row positions therefore match the label
     * positions and the adapter's icon positions.
     */
    public static List<DrawerItem> createItems() {
        List<DrawerItem> list = new ArrayList<>();
        for (int i = 0; i < drawerTitles.length; i++) {
            DrawerItem item = new DrawerItem();
            item.setTitle(drawerTitles[i]);
            list.add(item);
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        recyclerView = layout.findViewById(R.id.drawerList);
        layout.findViewById(R.id.drawerFooter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.devteam.example/"));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adapter = new DrawerAdapter(getActivity(), createItems());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Clicks come through a custom item touch listener rather than listeners on the row views.
        recyclerView.addOnItemTouchListener(new FragmentDrawer.RecyclerTouchListener(getActivity(), recyclerView, new FragmentDrawer.RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position is the row index, which is also the index into the drawer labels.
                itemListener.onItemSelected(view, position);
                drawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        return layout;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // The fragment's own view in the activity is looked up by fragmentId. It is the drawer
        // that onClick closes.
        containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilds the options menu so it can reflect the drawer being open.
                FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset goes from 0 (closed) to 1 (open), so the toolbar fades from fully
                // opaque to half transparent. For example, a half-open drawer at 0.5 gives an
                // alpha of 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }
        };
        this.drawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted so it runs after the DrawerLayout has restored its state, which lets
        // the toggle icon match whether the drawer is open.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    public void setItemListener(ItemSelectionListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemSelectionListener {
        void onItemSelected(View view, int position);
    }

    /**
     * Turns raw touches on the RecyclerView into row clicks and long clicks. Tap detection uses a
     * GestureDetector.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private FragmentDrawer.RecyclerClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final FragmentDrawer.RecyclerClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true only when a single tap completes is how onInterceptTouchEvent
                    // knows the current event finished a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }


        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Thanks to short-circuit evaluation, the detector only receives events that land on a
            // row while a listener is set.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never takes over the touch stream, so RecyclerView scrolling and the
            // rows' own handling go on as usual.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public interface RecyclerClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the static label array on every fragment creation, before onCreateView calls
        // createItems.
        drawerTitles = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
    }
}
