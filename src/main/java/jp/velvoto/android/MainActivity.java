package jp.velvoto.android;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import app.back.BackCallback;
import app.back.FragmentCallback;
import app.back.MainActivityViewModel;
import app.back.MainMenuCallbacks;
import app.back.NavigationClickListener;
import app.back.PopinfoResponseCallback;
import app.back.ScaleAnimationListener;
import app.back.SwitchStateObserver;
import app.binding.ActivityBinding;
import app.layout.ContentBinding;
import app.layout.DrawerBinding;
import app.lifecycle.ForegroundState;
import app.lifecycle.LifecycleDispatcher;
import app.ui.MainWebViewFragment;
import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.PopinfoUtilsAsync;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/**
 * The app's start screen: six pages in a pager (1 top, 2 search, 3 reservation, 4 notifications,
 * 5 articles and other site pages, 6 hotel details; fragment tags f0..f5), the bottom tabs for the
 * first four, the side drawer, and the toolbar with its menu. Pages are numbered from 1 as
 * selectPage takes them.
 */
public final class MainActivity extends AppCompatActivity implements FragmentCallback {
    /** The page shown at start. */
    public static int defaultPage = 1;
    public static final int PAGE_COUNT = 6;
    /** Scale of the tab of the page being shown; the others are at 1. */
    public static final float TAB_SCALE_EXPANDED = 1.2f;
    public static final long TAB_SCALE_DURATION_MS = 200L;
    public static final String PREF_PASSCODE = "setting_passcode";
    public static final String EXTRA_MODE = "mode";
    /** LockScreen mode that verifies the stored passcode. */
    public static final int LOCK_MODE_VERIFY = 2;

    public ActivityBinding binding;
    public ViewPager2 viewPage2;
    public MyApp myApp;
    public SharedPreferences myPrefs;
    public MainActivityViewModel mainActivityViewModel;
    /** Whether each of the four tabs (layout1..layout4) is scaled up. */
    public final boolean[] expandedFlags = new boolean[4];
    /** Starts LockScreen; its result refreshes the passcode state the drawer switch shows. */
    public final ActivityResultLauncher lockScreenLauncher = registerForActivityResult(
            new ActivityResultContract(ActivityResultContract.START_ACTIVITY_FOR_RESULT), new MainMenuCallbacks(this));
    public final BackCallback backCallback = new BackCallback(this, 1);
    public ForegroundState foregroundState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        myPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        binding = ActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        ContentBinding content = binding.content;
        DrawerBinding drawer = binding.drawer;

        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras());
        KClass modelClass = Reflection.getOrCreateKotlinClass(MainActivityViewModel.class);
        mainActivityViewModel = (MainActivityViewModel) provider.getViewModel(modelClass,
                "androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getQualifiedName());

        content.toolbar.inflateMenu(R.menu.main_menu);
        content.toolbar.setOnMenuItemClickListener(new MainMenuCallbacks(this));
        content.menuButton.setOnClickListener(new NavigationClickListener(this, 11));

        viewPage2 = content.viewPager;
        viewPage2.setUserInputEnabled(false);
        viewPage2.setAdapter(new MainPagesAdapter(this));

        content.layout1.setOnClickListener(new NavigationClickListener(this, 17));
        content.layout2.setOnClickListener(new NavigationClickListener(this, 4));
        content.layout3.setOnClickListener(new NavigationClickListener(this, 9));
        content.layout4.setOnClickListener(new NavigationClickListener(this, 10));

        drawer.close.setOnClickListener(new NavigationClickListener(this, 12));
        drawer.search.setOnClickListener(new NavigationClickListener(this, 13));
        drawer.articleSeason.setOnClickListener(new NavigationClickListener(this, 0));
        drawer.articleSpot.setOnClickListener(new NavigationClickListener(this, 1));
        drawer.articleColumn.setOnClickListener(new NavigationClickListener(this, 2));
        drawer.articleCampaign.setOnClickListener(new NavigationClickListener(this, 3));
        drawer.articlePickup.setOnClickListener(new NavigationClickListener(this, 5));
        drawer.articleRecommended.setOnClickListener(new NavigationClickListener(this, -1));
        drawer.prefHotelAreas.setOnClickListener(new NavigationClickListener(this, 14));
        drawer.prefRoutes.setOnClickListener(new NavigationClickListener(this, 15));
        drawer.prefSpots.setOnClickListener(new NavigationClickListener(this, 16));
        drawer.prefRoads.setOnClickListener(new NavigationClickListener(this, 19));
        drawer.prefCoupons.setOnClickListener(new NavigationClickListener(this, 20));
        drawer.prefReservations.setOnClickListener(new NavigationClickListener(this, 21));
        drawer.themes.setOnClickListener(new NavigationClickListener(this, 22));
        drawer.hotelGroups.setOnClickListener(new NavigationClickListener(this, 23));
        drawer.passcode.setOnClickListener(new NavigationClickListener(this, 6));
        drawer.location.setOnClickListener(new NavigationClickListener(this, 7));
        drawer.privacy.setOnClickListener(new NavigationClickListener(this, 8));

        mainActivityViewModel.passcodeState.observe(this, new SwitchStateObserver(this));
        mainActivityViewModel.passcodeState.setValue(Boolean.valueOf(myPrefs.getBoolean(PREF_PASSCODE, false)));

        getOnBackPressedDispatcher().addCallback(backCallback);

        foregroundState = new ForegroundState(myApp);
        getLifecycle().addObserver(new LifecycleDispatcher(0, foregroundState));

        selectPage(defaultPage);
        expandedFlags[0] = true;
        animateScaleUp(content.layout1);

        Popinfo.start(this, false);

        if (myPrefs.getBoolean(PREF_PASSCODE, false)) {
            Intent intent = new Intent(this, LockScreen.class);
            intent.putExtra(EXTRA_MODE, LOCK_MODE_VERIFY);
            lockScreenLauncher.launch(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PopinfoUtilsAsync.getUnreadMessagesCount(this, new PopinfoResponseCallback(0, this));
    }

    /**
     * Shows page {@code page} (1..6). Opening page 5 or 6 from another page records that page in
     * myApp.messageCount, where their back navigation and the first tab lead; leaving page 6 gives
     * the first tab back its own look and action. Each page gets its title in the toolbar.
     */
    public void selectPage(int page) {
        if (page < 1 || page > PAGE_COUNT) {
            throw new IllegalArgumentException("No page " + page);
        }
        int current = viewPage2.getCurrentItem() + 1;
        if (page >= 5 && page != current) {
            myApp.messageCount = current;
        }
        if (current == PAGE_COUNT && page != PAGE_COUNT) {
            restoreHomeTab();
        }
        setToolbarTitle(getString(pageTitle(page)));
        viewPage2.setCurrentItem(page - 1, false);
    }

    /** Page 6 turns the first tab into a way back; this gives it its own look and action again. */
    private void restoreHomeTab() {
        ContentBinding content = binding.content;
        content.iconView.setImageResource(R.drawable.ic_tab_home);
        content.titleText.setText(R.string.tab_home);
        content.layout1.setOnClickListener(new NavigationClickListener(this, 18));
    }

    private static int pageTitle(int page) {
        switch (page) {
            case 2:
                return R.string.tab_search;
            case 3:
                return R.string.tab_reserve;
            case 4:
                return R.string.settings_header_1;
            default:
                return R.string.app_name;
        }
    }

    /** Opens the side drawer, or closes it when it is open. */
    public void toggleDrawer() {
        DrawerLayout drawerLayout = binding.drawerLayout;
        View drawer = drawerLayout.findDrawerWithGravity(Gravity.START);
        if (drawer != null && DrawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /** Hands {@code url} to page 5, which loads it when it is shown (now, if it shows), and shows page 5. */
    public void setPendingUrl(String url) {
        myApp.optInDone = true;
        myApp.currentUrl = url;
        if (viewPage2.getCurrentItem() == 4) {
            LifecycleDispatcher.loadPendingUrl((MainWebViewFragment) getSupportFragmentManager().findFragmentByTag("f4"));
        }
        selectPage(5);
    }

    public void setToolbarTitle(String title) {
        binding.content.toolbar.setTitle(title);
    }

    /** Marks the notifications tab while unread messages wait. */
    public void updateNotificationIcon(boolean hasUnread) {
        binding.content.notificationBadge.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
    }

    /** Scales a tab up to mark it as the one shown. */
    public static void animateScaleUp(View view) {
        animateScale(view, TAB_SCALE_EXPANDED, 0);
    }

    /** Scales a tab back to its normal size. */
    public static void animateScaleDown(View view) {
        animateScale(view, 1f, 1);
    }

    private static void animateScale(View view, float to, int variant) {
        ValueAnimator animator = ValueAnimator.ofFloat(view.getScaleX(), to);
        animator.setDuration(TAB_SCALE_DURATION_MS);
        animator.addUpdateListener(new ScaleAnimationListener(view, variant));
        animator.start();
    }
}
