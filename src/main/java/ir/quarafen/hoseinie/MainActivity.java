/*
 * Hosts the app's pages. onCreate finds the drawer, the sliding player panel and the toolbar,
 * wires the FragmentDrawer to call back onItemSelected, creates the home and singer-list pages
 * once and shows page 0. After that, drawer rows and the other pages all go through the static
 * showPage. It swaps the fragment in the main container through showFragment or, for requestPage,
 * opens a ReportDialog. The static fields and the instance they use are set only in onCreate, so
 * no static call may come before the activity has been created.
 */
package ir.quarafen.hoseinie;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ir.quarafen.hoseinie.Madahi.MadahiSearchFragment;
import ir.quarafen.hoseinie.Madahi.SingerListFragment;
import ir.quarafen.hoseinie.NavigationDrawer.FragmentDrawer;
import ir.quarafen.hoseinie.fragments.CounterFragment;
import ir.quarafen.hoseinie.fragments.HomeFragment;
import ir.quarafen.hoseinie.fragments.TextFragment;
import ir.quarafen.hoseinie.fragments.WallpaperFragment;
import ir.quarafen.hoseinie.fragments.ZiaratMenuFragment;
import ir.quarafen.hoseinie.report.ReportDialog;

/**
 * The app's shell: the drawer, the main container that shows one page at a time, and the sliding
 * player panel. Its static members let the pages open each other.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.ItemSelectionListener {

    /**
     * These continue the numbering after the drawer's rows 0 to 5, so the switch in showPage can
     * tell them apart.
     */
    public static final int searchPage = 6;
    public static final int requestPage = 7;

    public static DrawerLayout drawerLayout;
    public static SlidingUpPanelLayout slidingPanel;
    /**
     * These are kept across page changes: going back to home or the singer list shows these same
     * objects, so a caller can compare the page shown with them.
     */
    public static Fragment firstFragment;
    public static Fragment singerListFragment;

    private static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        drawerLayout = findViewById(R.id.drawer_layout);
        slidingPanel = findViewById(R.id.sliding_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);

        FragmentDrawer drawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawer.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);
        drawer.setItemListener(this);

        firstFragment = new HomeFragment();
        singerListFragment = new SingerListFragment();
        // This has to follow the two assignments above, since case 0 shows firstFragment.
        showPage(0);
    }

    @Override
    public void onItemSelected(View view, int position) {
        showPage(position);
    }

    /**
     * Puts the fragment in the main container in place of the page shown before.
     */
    public static void showFragment(Fragment fragment) {
        instance.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
    }

    /**
     * 0 to 5 are the drawer's rows in order; searchPage and requestPage are opened from home.
     */
    public static void showPage(int page) {
        // Any other number, for example 8, matches no case and leaves the current page as it is.
        switch (page) {
            case 0:
                showFragment(firstFragment);
                break;
            case 1:
                showFragment(singerListFragment);
                break;
            case 2:
                showFragment(new TextFragment());
                break;
            case 3:
                showFragment(new WallpaperFragment());
                break;
            case 4:
                showFragment(new ZiaratMenuFragment());
                break;
            case 5:
                showFragment(new CounterFragment());
                break;
            case searchPage:
                showFragment(new MadahiSearchFragment());
                break;
            case requestPage:
                // The dialog is drawn over whatever page is shown, and the container is not
                // touched.
                new ReportDialog(instance).show();
                break;
        }
    }
}
