// Stand-in for androidx.appcompat.app.AppCompatActivity with FragmentActivity and ComponentActivity (R8 name h.g; see members for short names).
package h;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuInflater;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.W_2;
import androidx.lifecycle.Y_2;

public class g_2 extends Activity implements LifecycleOwner {
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(new Runnable() {
        @Override
        public void run() {
            g_2.super.onBackPressed();
        }
    });
    private final FragmentManager fragments = new FragmentManager();
    private final e.ActivityResultRegistry activityResultRegistry = new e.ActivityResultRegistry() {
        @Override
        public void onLaunch(final int requestCode, f.a_2 contract, Object input) {
            final Object synchronousResult = contract.getSynchronousResult(g_2.this, input);
            if (synchronousResult != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchResult(requestCode, synchronousResult);
                    }
                });
                return;
            }
            Intent intent = contract.createIntent(g_2.this, input);
            if (f.a_2.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                String[] permissions = intent.getStringArrayExtra(f.a_2.EXTRA_PERMISSIONS);
                requestPermissions(permissions != null ? permissions : new String[0], requestCode);
            } else {
                startActivityForResult(intent, requestCode, null);
            }
        }
    };
    private Y_2 viewModelStore;
    private W_2 defaultFactory;
    private x_2 delegate;
    private boolean createdFragments;

    public g_2() {
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        fragments.attachController(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /** getOnBackPressedDispatcher */
    public final OnBackPressedDispatcher n() {
        return onBackPressedDispatcher;
    }

    /** getSupportFragmentManager */
    public final FragmentManager w() {
        return fragments;
    }

    /** getViewModelStore */
    public final Y_2 d() {
        if (getApplication() == null) {
            throw new IllegalStateException("Your activity is not yet attached to the Application instance. You can't request ViewModel before onCreate call.");
        }
        if (viewModelStore == null) {
            Object retained = getLastNonConfigurationInstance();
            if (retained instanceof NonConfigurationInstances) {
                viewModelStore = ((NonConfigurationInstances) retained).viewModelStore;
            }
            if (viewModelStore == null) {
                viewModelStore = new Y_2();
            }
        }
        return viewModelStore;
    }

    /** getDefaultViewModelProviderFactory */
    public final W_2 m() {
        if (defaultFactory == null) {
            defaultFactory = new W_2();
        }
        return defaultFactory;
    }

    /** getDefaultViewModelCreationExtras */
    public final p0.b_2 a() {
        p0.b_2 extras = new p0.b_2();
        Application application = getApplication();
        if (application != null) {
            extras.set(p0.b_2.APPLICATION_KEY, application);
        }
        return extras;
    }

    /** getDelegate */
    public final x_2 u() {
        if (delegate == null) {
            delegate = new x_2(this);
        }
        return delegate;
    }

    /** getSupportActionBar */
    public final H1.b_2 v() {
        return u().getSupportActionBar();
    }

    public final e.ActivityResultRegistry getActivityResultRegistry() {
        return activityResultRegistry;
    }

    public final e.c_2 registerForActivityResult(f.a_2 contract, e.b_2 callback) {
        return new e.c_2(contract, callback) {
            @Override
            protected e.ActivityResultRegistry registry() {
                return activityResultRegistry;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatchCreate();
    }

    @Override
    protected void onStart() {
        if (!createdFragments) {
            createdFragments = true;
            fragments.dispatchActivityCreated();
        }
        fragments.noteStateNotSaved();
        fragments.execPendingActions(true);
        super.onStart();
        fragments.dispatchStart();
    }

    @Override
    protected void onResume() {
        fragments.noteStateNotSaved();
        super.onResume();
        fragments.execPendingActions(true);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatchPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatchDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragments.saveAllState();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        if (viewModelStore == null) {
            return null;
        }
        NonConfigurationInstances instances = new NonConfigurationInstances();
        instances.viewModelStore = viewModelStore;
        return instances;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent()
                .putExtra(f.a_2.EXTRA_PERMISSIONS, permissions)
                .putExtra(f.a_2.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        if (!activityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public MenuInflater getMenuInflater() {
        return u().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        u().c();
    }

    void invalidatePlatformOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        u().setTitle(title);
    }

    static final class NonConfigurationInstances {
        Y_2 viewModelStore;
    }

    private final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPostStarted(Activity activity) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }

        @Override
        public void onActivityPrePaused(Activity activity) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityPreStopped(Activity activity) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityPreDestroyed(Activity activity) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            if (viewModelStore != null && !isChangingConfigurations()) {
                viewModelStore.clear();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
