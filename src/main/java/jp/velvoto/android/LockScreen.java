/*
 * Runs a four-digit passcode screen whose behaviour depends on the integer "mode" extra of the
 * starting intent: mode 0 checks the code and then deletes it, mode 1 has the user enter a new
 * code twice and saves it, and mode 2 checks the code and finishes with RESULT_OK. onCreate wires
 * this activity into the layout's keypad, caches the default background of the first digit box and
 * picks the mode. From then on, inputNumber and inputClear move a cursor, digitCount, across four
 * digit fields and matching boxes. The code lives in default shared preferences under keys p0 to
 * p3, with the flag setting_passcode. A wrong entry posts a BlinkRunnable on a main-thread
 * handler, and clearDigitViews cancels it.
 */
package jp.velvoto.android;

import util.BlinkRunnable;

import app.back.ActionClickListener;
import app.back.BackCallback;
import app.back.KeypadListener;
import app.back.MainActivityViewModel;

import databinding.LockScreenBinding;
import databinding.LockScreenBindingImpl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.appcompat.app.ToolbarActionBar;
import androidx.appcompat.app.WindowDecorActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.preference.PreferenceManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import java.util.List;

/**
 * The keypad in the layout reports key presses through the KeypadListener methods. It reaches this
 * activity only after onCreate has stored it as the binding's listener.
 */
public final class LockScreen extends AppCompatActivity implements KeypadListener {
   public static final int MODE_NONE;
   public LockScreenBinding binding;
   /**
    * Holds 0, 1 or 2 as read from the intent in onCreate. Every branch in the input methods
    * compares against these three literal values.
    */
   public int mode;
   public SharedPreferences prefs;
   /**
    * Holds the background of pass0 as inflated. In modes 0 and 2 it is put back on a box to show
    * it as empty. It must be set in onCreate before any clear or reset runs in those modes, or the
    * null checks below throw.
    */
   public Drawable originalBackground;

   /**
    * Keeps the most recently posted blink task so that clearDigitViews can remove it from the
    * handler.
    */
   public BlinkRunnable blinkRunnable;
   /**
    * Each digit entered so far, with -1 meaning "not entered". pinN is written when digitCount
    * equals N.
    */
   public int pin0;
   public int pin1;
   public int pin2;
   public int pin3;
   /**
    * Stores the first of the two entries in setup mode, so the second entry can be compared to it.
    */
   public int firstPin0;
   public int firstPin1;
   public int firstPin2;
   public int firstPin3;
   /**
    * Setup progress in mode 1: 0 while the first entry is typed, 1 while the confirmation is
    * typed.
    */
   public int setupStage;
   /**
    * Counts digits typed, from 0 to 4, and selects which field the next key or clear affects. A
    * value of 4 means a full code is shown, so the next key press resets the input instead of
    * adding a digit.
    */
   public int digitCount;
   public final BackCallback backCallback;
   /**
    * Bound to the main looper, so blink tasks run on the UI thread alongside the view updates they
    * touch.
    */
   public final Handler handler;
   public boolean enabled;
   /**
    * Prevents a second blink task from being posted while one is pending. clearDigitViews resets
    * it to false.
    */
   public boolean blinkScheduled;

   static {
      MODE_NONE = 0;
   }

   public LockScreen() {
      // All eight digit slots start at the -1 sentinel, the same value resetInput restores.
      this.pin0 = -1;
      this.pin1 = -1;
      this.pin2 = -1;
      this.pin3 = -1;
      this.firstPin0 = -1;
      this.firstPin1 = -1;
      this.firstPin2 = -1;
      this.firstPin3 = -1;
      this.backCallback = new BackCallback(this, 0);
      this.handler = new Handler(Looper.getMainLooper());
      this.enabled = true;
   }

   /**
    * Converts 40dp to whole pixels by multiplying by the display density and truncating. For
    * example, a density of 2.75 gives 110 and a density of 1.5 gives 60.
    */
   public static int digitSizePx(Context context) {
      Resources r = context.getResources();
      float density = r.getDisplayMetrics().density;
      return (int) (40 * density); // 40dp
   }

   /**
    * Returns the screen to a blank first entry. Only modes 0 and 1 restore their title and prompt;
    * mode 2 keeps whatever message is shown. It also resets setupStage, so in mode 1 the user has
    * to type the first entry again.
    */
   public final void resetInput() {
      if (this.mode == 0) {
         this.binding.toolbar.setTitle(this.getString(R.string.passcode_title_verify));
         this.binding.messageText.setText(this.getString(R.string.passcode_message_verify));
      }

      if (this.mode == 1) {
         this.binding.toolbar.setTitle(this.getString(R.string.passcode_title_set));
         this.binding.messageText.setText(this.getString(R.string.passcode_message_set));
      }

      // The fields are cleared before the views, and clearDigitViews then cancels any pending
      // blink as well.
      this.setupStage = 0;
      this.digitCount = 0;
      this.pin0 = -1;
      this.pin1 = -1;
      this.pin2 = -1;
      this.pin3 = -1;
      this.firstPin0 = -1;
      this.firstPin1 = -1;
      this.firstPin2 = -1;
      this.firstPin3 = -1;
      this.clearDigitViews();
   }

   /**
    * Empties all four boxes without touching the pin fields. Setup mode shows the digits as text,
    * so that text is removed; the other modes show a filled background, so the cached empty
    * background is put back.
    */
   public final void clearDigitViews() {
      if (this.mode == 1) {
         this.binding.pass0.setText(null);
         this.binding.pass1.setText(null);
         this.binding.pass2.setText(null);
         this.binding.pass3.setText(null);
      } else {
         LockScreenBinding viewBinding = this.binding;
         Drawable background = this.originalBackground;
         // These checks throw if onCreate has not yet stored the pass0 background.
         if (background == null) {
            Intrinsics.throwJavaNpe("lateinit property originalDrawable has not been initialized");
            throw null;
         }

         viewBinding.pass0.setBackground(background);
         viewBinding = this.binding;
         background = this.originalBackground;
         if (background == null) {
            Intrinsics.throwJavaNpe("lateinit property originalDrawable has not been initialized");
            throw null;
         }

         viewBinding.pass1.setBackground(background);
         viewBinding = this.binding;
         background = this.originalBackground;
         if (background == null) {
            Intrinsics.throwJavaNpe("lateinit property originalDrawable has not been initialized");
            throw null;
         }

         viewBinding.pass2.setBackground(background);
         viewBinding = this.binding;
         background = this.originalBackground;
         if (background == null) {
            Intrinsics.throwJavaNpe("lateinit property originalDrawable has not been initialized");
            throw null;
         }

         viewBinding.pass3.setBackground(background);
      }

      // The blink task is removed so that it does not change boxes that have just been emptied.
      // The flag is also cleared so that the next wrong entry can start a new blink.
      if (this.blinkScheduled) {
         this.handler.removeCallbacks(this.blinkRunnable);
         this.blinkScheduled = false;
      }

   }

   /**
    * Handles the clear key, which deletes the last digit typed. With no digits typed it leaves the
    * screen instead. For example, with two digits typed digitCount is 2, so pin1 and pass1 are
    * cleared and digitCount drops to 1.
    */
   @Override
   public void inputClear(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      switch(this.digitCount) {
      case 0:
         // An empty input turns the clear key into a cancel, and the canceled result is set before
         // either exit path.
         this.setResult(RESULT_CANCELED);
         int currentMode = this.mode;
         // Modes 0 and 1 just close this screen. Any other mode, such as 2, closes the whole task
         // and ends the process, so cancelling there does not return to an earlier screen.
         if (currentMode != 0 && currentMode != 1) {
            this.finishAffinity();
            System.exit(0);
         } else {
            this.finish();
         }
         return;
      case 1:
         this.pin0 = -1;
         TextView digitView;
         if (this.mode == 1) {
            digitView = this.binding.pass0;
            digitView.setText(null);
         } else {
            digitView = this.binding.pass0;
            Drawable background = this.originalBackground;
            if (background == null) {
               Intrinsics.throwJavaNpe("lateinit property originalDrawable has not been initialized");
               throw null;
            }

            digitView.setBackground(background);
         }
         break;
      case 2:
         this.pin1 = -1;
         if (this.mode == 1) {
            digitView = this.binding.pass1;
            digitView.setText(null);
         } else {
            digitView = this.binding.pass1;
            Drawable background = this.originalBackground;
            if (background == null) {
               Intrinsics.throwJavaNpe("lateinit property originalDrawable has not been initialized");
               throw null;
            }

            digitView.setBackground(background);
         }
         break;
      case 3:
         this.pin2 = -1;
         if (this.mode == 1) {
            digitView = this.binding.pass2;
            digitView.setText(null);
         } else {
            digitView = this.binding.pass2;
            Drawable background = this.originalBackground;
            if (background == null) {
               Intrinsics.throwJavaNpe("lateinit property originalDrawable has not been initialized");
               throw null;
            }

            digitView.setBackground(background);
         }
         break;
      // Once all four digits are in, the clear key wipes the whole entry instead of only the last
      // digit.
      case 4:
         this.resetInput();
         return;
      default:
         return;
      }

      // Only the cases for one to three digits reach this line, because the other cases return
      // early.
      --this.digitCount;
   }

   /**
    * Handles a digit key. The digit is stored at position digitCount and its box is updated. When
    * the fourth digit arrives, the action for the current mode runs. After a wrong code digitCount
    * stays at 4, so the next key press only resets the input and clears the error message, and
    * that key's digit is not recorded.
    */
   @Override
   public void inputNumber(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      // The digit comes from the label of the key that was pressed, so the key view must be a
      // TextView whose text parses as an integer; otherwise parseInt throws.
      int digit = Integer.parseInt(((TextView) view).getText().toString());
      switch(this.digitCount) {
      case 0:
         this.pin0 = digit;
         TextView digitView;
         if (this.mode == 1) {
            digitView = this.binding.pass0;
            // In setup mode the digit is shown in plain text at size 24, which fits the 40dp boxes
            // that onCreate sets up for this mode. The other modes only mark the box as filled.
            String str = String.valueOf(digit);
            digitView.setText(str);
            this.binding.pass0.setTextSize(24.0F);
         } else {
            this.binding.pass0.setBackgroundResource(R.drawable.passcode_filled);
         }
         ++this.digitCount;
         return;
      case 1:
         this.pin1 = digit;
         if (this.mode == 1) {
            digitView = this.binding.pass1;
            String str = String.valueOf(digit);
            digitView.setText(str);
            this.binding.pass1.setTextSize(24.0F);
         } else {
            this.binding.pass1.setBackgroundResource(R.drawable.passcode_filled);
         }
         ++this.digitCount;
         return;
      case 2:
         this.pin2 = digit;
         if (this.mode == 1) {
            digitView = this.binding.pass2;
            String str = String.valueOf(digit);
            digitView.setText(str);
            this.binding.pass2.setTextSize(24.0F);
         } else {
            this.binding.pass2.setBackgroundResource(R.drawable.passcode_filled);
         }
         ++this.digitCount;
         return;
      case 3:
         this.pin3 = digit;
         if (this.mode == 1) {
            digitView = this.binding.pass3;
            String str = String.valueOf(digit);
            digitView.setText(str);
            this.binding.pass3.setTextSize(24.0F);
         } else {
            this.binding.pass3.setBackgroundResource(R.drawable.passcode_filled);
         }
         // Unlike the first three cases, this case falls through to the mode action below.
         break;
      case 4:
         this.resetInput();
         this.binding.errorText.setText(null);
         return;
      default:
         return;
      }

      // All four digits entered
      ++this.digitCount;
      // From here digitCount is 4 and the four pin fields hold the complete entry.
      int currentMode = this.mode;
      BlinkRunnable runnable;
      if (currentMode != 0) {
         if (currentMode != 1) {
            if (currentMode == 2) {
               // Mode 2 shows the verifying overlay and progress indicator while the digits are
               // compared. They are hidden again on any mismatch; on a match the activity finishes
               // with them still showing.
               this.binding.verifyingOverlay.setVisibility(View.VISIBLE);
               this.binding.verifyingProgress.setVisibility(View.VISIBLE);
               int entered = this.pin0;
               SharedPreferences preferences = this.prefs;
               if (preferences == null) {
                  Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
                  throw null;
               } else if (entered == preferences.getInt("p0", -1)) {
                  entered = this.pin1;
                  preferences = this.prefs;
                  if (preferences == null) {
                     Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
                     throw null;
                  } else if (entered == preferences.getInt("p1", -1)) {
                     entered = this.pin2;
                     preferences = this.prefs;
                     if (preferences == null) {
                        Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
                        throw null;
                     } else if (entered == preferences.getInt("p2", -1)) {
                        entered = this.pin3;
                        preferences = this.prefs;
                        if (preferences == null) {
                           Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
                           throw null;
                        } else if (entered == preferences.getInt("p3", -1)) {
                           // A full match reports RESULT_OK to the caller and leaves the stored
                           // code unchanged.
                           this.setResult(RESULT_OK);
                           this.finish();
                        } else {
                           this.binding.verifyingOverlay.setVisibility(View.GONE);
                           this.binding.verifyingProgress.setVisibility(View.GONE);
                           this.binding.errorText.setText(this.getString(R.string.passcode_wrong));
                           EditText pass0 = this.binding.pass0;
                           EditText pass1 = this.binding.pass1;
                           EditText pass2 = this.binding.pass2;
                           EditText pass3 = this.binding.pass3;
                           // Each mismatch branch builds the same four-box list to pass to the
                           // blink task.
                           List digitViews = CollectionsKt.listOf(new EditText[]{pass0, pass1, pass2, pass3});
                           // If a blink is already pending, the error text is still updated but no
                           // second task is posted.
                           if (this.blinkScheduled) {
                              return;
                           }

                           this.blinkScheduled = true;
                           // The task gets this activity, the value 10 and the four boxes, and is
                           // posted to run on the main thread.
                           runnable = new BlinkRunnable(this, 10, digitViews);
                           this.blinkRunnable = runnable;
                           this.handler.post(runnable);
                        }
                     } else {
                        this.binding.verifyingOverlay.setVisibility(View.GONE);
                        this.binding.verifyingProgress.setVisibility(View.GONE);
                        this.binding.errorText.setText(this.getString(R.string.passcode_wrong));
                        EditText pass0 = this.binding.pass0;
                        EditText pass1 = this.binding.pass1;
                        EditText pass2 = this.binding.pass2;
                        EditText pass3 = this.binding.pass3;
                        List digitViews = CollectionsKt.listOf(new EditText[]{pass0, pass1, pass2, pass3});
                        if (this.blinkScheduled) {
                           return;
                        }

                        this.blinkScheduled = true;
                        runnable = new BlinkRunnable(this, 10, digitViews);
                        this.blinkRunnable = runnable;
                        this.handler.post(runnable);
                     }
                  } else {
                     this.binding.verifyingOverlay.setVisibility(View.GONE);
                     this.binding.verifyingProgress.setVisibility(View.GONE);
                     this.binding.errorText.setText(this.getString(R.string.passcode_wrong));
                     EditText pass0 = this.binding.pass0;
                     EditText pass1 = this.binding.pass1;
                     EditText pass2 = this.binding.pass2;
                     EditText pass3 = this.binding.pass3;
                     List digitViews = CollectionsKt.listOf(new EditText[]{pass0, pass1, pass2, pass3});
                     if (this.blinkScheduled) {
                        return;
                     }

                     this.blinkScheduled = true;
                     runnable = new BlinkRunnable(this, 10, digitViews);
                     this.blinkRunnable = runnable;
                     this.handler.post(runnable);
                  }
               } else {
                  this.binding.verifyingOverlay.setVisibility(View.GONE);
                  this.binding.verifyingProgress.setVisibility(View.GONE);
                  this.binding.errorText.setText(this.getString(R.string.passcode_wrong));
                  EditText pass0 = this.binding.pass0;
                  EditText pass1 = this.binding.pass1;
                  EditText pass2 = this.binding.pass2;
                  EditText pass3 = this.binding.pass3;
                  List digitViews = CollectionsKt.listOf(new EditText[]{pass0, pass1, pass2, pass3});
                  if (this.blinkScheduled) {
                     return;
                  }

                  this.blinkScheduled = true;
                  runnable = new BlinkRunnable(this, 10, digitViews);
                  this.blinkRunnable = runnable;
                  this.handler.post(runnable);
               }
            }
         } else if (this.setupStage == 0) {
            // First entry in setup: the digits are copied and the boxes emptied, and the prompt
            // asks for the code again. Because digitCount returns to 0, the next key starts the
            // confirmation instead of triggering a reset.
            this.firstPin0 = this.pin0;
            this.firstPin1 = this.pin1;
            this.firstPin2 = this.pin2;
            this.firstPin3 = this.pin3;
            this.clearDigitViews();
            this.binding.messageText.setText(this.getString(R.string.passcode_enter_again));
            this.binding.errorText.setText("");
            this.digitCount = 0;
            ++this.setupStage;
         } else if (this.firstPin0 == this.pin0 && this.firstPin1 == this.pin1 && this.firstPin2 == this.pin2 && this.firstPin3 == this.pin3) {
            // Both entries match, so the code is saved digit by digit and the flag is set.
            SharedPreferences preferences = this.prefs;
            if (preferences == null) {
               Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
               throw null;
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("setting_passcode", true);
            editor.putInt("p0", this.pin0);
            editor.putInt("p1", this.pin1);
            editor.putInt("p2", this.pin2);
            editor.putInt("p3", this.pin3);
            // apply() writes to disk asynchronously, so the activity can finish immediately while
            // the new values are already visible to reads from these preferences.
            editor.apply();
            this.setResult(RESULT_OK);
            this.finish();
         } else {
            // When the confirmation differs, digitCount and setupStage stay as they are. The next
            // key therefore goes through resetInput, which discards both entries, and setup starts
            // over from the first entry.
            this.binding.errorText.setText(this.getString(R.string.passcode_differ));
         }
      } else {
         // Mode 0 checks the entered code the same way mode 2 does, but without showing the
         // overlay.
         int entered = this.pin0;
         SharedPreferences preferences = this.prefs;
         if (preferences == null) {
            Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
            throw null;
         } else if (entered == preferences.getInt("p0", -1)) {
            entered = this.pin1;
            preferences = this.prefs;
            if (preferences == null) {
               Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
               throw null;
            } else if (entered == preferences.getInt("p1", -1)) {
               entered = this.pin2;
               preferences = this.prefs;
               if (preferences == null) {
                  Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
                  throw null;
               } else if (entered == preferences.getInt("p2", -1)) {
                  entered = this.pin3;
                  preferences = this.prefs;
                  if (preferences == null) {
                     Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
                     throw null;
                  } else if (entered == preferences.getInt("p3", -1)) {
                     // A correct code in mode 0 clears the flag and removes all four stored digits
                     // before reporting RESULT_OK.
                     SharedPreferences prefsToClear = this.prefs;
                     if (prefsToClear == null) {
                        Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
                        throw null;
                     }

                     SharedPreferences.Editor editor = prefsToClear.edit();
                     editor.putBoolean("setting_passcode", false);
                     editor.remove("p0");
                     editor.remove("p1");
                     editor.remove("p2");
                     editor.remove("p3");
                     editor.apply();
                     this.setResult(RESULT_OK);
                     this.finish();
                  } else {
                     // Mode 0 mismatches show the error and blink the boxes. Mode 0 has no
                     // overlay, so there is nothing to hide.
                     this.binding.errorText.setText(this.getString(R.string.passcode_wrong));
                     EditText pass0 = this.binding.pass0;
                     EditText pass1 = this.binding.pass1;
                     EditText pass2 = this.binding.pass2;
                     EditText pass3 = this.binding.pass3;
                     List digitViews = CollectionsKt.listOf(new EditText[]{pass0, pass1, pass2, pass3});
                     if (this.blinkScheduled) {
                        return;
                     }

                     this.blinkScheduled = true;
                     runnable = new BlinkRunnable(this, 10, digitViews);
                     this.blinkRunnable = runnable;
                     this.handler.post(runnable);
                  }
               } else {
                  this.binding.errorText.setText(this.getString(R.string.passcode_wrong));
                  EditText pass0 = this.binding.pass0;
                  EditText pass1 = this.binding.pass1;
                  EditText pass2 = this.binding.pass2;
                  EditText pass3 = this.binding.pass3;
                  List digitViews = CollectionsKt.listOf(new EditText[]{pass0, pass1, pass2, pass3});
                  if (this.blinkScheduled) {
                     return;
                  }

                  this.blinkScheduled = true;
                  runnable = new BlinkRunnable(this, 10, digitViews);
                  this.blinkRunnable = runnable;
                  this.handler.post(runnable);
               }
            } else {
               this.binding.errorText.setText(this.getString(R.string.passcode_wrong));
               EditText pass0 = this.binding.pass0;
               EditText pass1 = this.binding.pass1;
               EditText pass2 = this.binding.pass2;
               EditText pass3 = this.binding.pass3;
               List digitViews = CollectionsKt.listOf(new EditText[]{pass0, pass1, pass2, pass3});
               if (this.blinkScheduled) {
                  return;
               }

               this.blinkScheduled = true;
               runnable = new BlinkRunnable(this, 10, digitViews);
               this.blinkRunnable = runnable;
               this.handler.post(runnable);
            }
         } else {
            this.binding.errorText.setText(this.getString(R.string.passcode_wrong));
            EditText pass0 = this.binding.pass0;
            EditText pass1 = this.binding.pass1;
            EditText pass2 = this.binding.pass2;
            EditText pass3 = this.binding.pass3;
            List digitViews = CollectionsKt.listOf(new EditText[]{pass0, pass1, pass2, pass3});
            if (this.blinkScheduled) {
               return;
            }

            this.blinkScheduled = true;
            runnable = new BlinkRunnable(this, 10, digitViews);
            this.blinkRunnable = runnable;
            this.handler.post(runnable);
         }
      }

   }

   /**
    * Builds the view, installs the toolbar and sets up the screen for the requested mode. The
    * order matters: binding, preferences and originalBackground must all be set before the back
    * callback is registered and input can arrive.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      LayoutInflater layoutInflater = this.getLayoutInflater();
      // The layout is inflated without a parent, and the binding is then looked up for the
      // resulting root view.
      View root = layoutInflater.inflate(R.layout.lock_screen, null, false);
      LockScreenBinding viewBinding = (LockScreenBinding) DataBindingUtil.sMapper.getDataBinder(root);
      Intrinsics.checkNotNullExpressionValue(viewBinding, "inflate(...)");
      this.binding = viewBinding;
      // Attach this activity as the keypad listener and request a rebind
      LockScreenBindingImpl bindingImpl = (LockScreenBindingImpl) viewBinding;
      // The binding gets this activity as its keypad listener. The dirty flag and rebind make the
      // generated binding push the listener to the key views on its next pass.
      bindingImpl.listener = this;
      synchronized (bindingImpl) {
         bindingImpl.dirtyFlags |= LockScreenBindingImpl.DIRTY_LISTENER;
      }
      synchronized (bindingImpl) {}
      bindingImpl.requestRebind();
      viewBinding = this.binding;
      if (viewBinding != null) {
         this.setContentView(viewBinding.getRoot());
         ViewModelStore store = this.getViewModelStore();
         ViewModelProvider.Factory factory = this.getDefaultViewModelProviderFactory();
         CreationExtras creationExtras = this.getDefaultViewModelCreationExtras();
         Intrinsics.checkNotNullParameter(factory, "factory");
         ViewModelProvider provider = new ViewModelProvider(store, factory, creationExtras);
         KClass modelClass = Reflection.getOrCreateKotlinClass(MainActivityViewModel.class);
         String qualifiedName = modelClass.getQualifiedName();
         if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
         }
         MainActivityViewModel vm = (MainActivityViewModel) provider.getViewModel(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName));
         viewBinding = this.binding;
         if (viewBinding != null) {
            // This title only remains for mode values other than 0, 1 and 2; each of those modes
            // replaces it below.
            viewBinding.toolbar.setTitle("\u30a8\u30ea\u30a2\u9078\u629e");
            Toolbar tb = viewBinding.toolbar;
            // Install the toolbar as the support action bar
            AppCompatDelegateImpl delegate = this.getDelegate();
            // This is the toolbar-as-support-action-bar setup, inlined. It runs only when the
            // delegate's host is an Activity.
            if (delegate.mHost instanceof Activity) {
               delegate.initWindowDecorActionBar();
               ActionBar previousActionBar = delegate.mActionBar;
               if (previousActionBar instanceof WindowDecorActionBar) {
                  // A toolbar cannot replace an action bar that the window decor already supplies.
                  // The theme must not provide one, or this throws.
                  throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
               }
               delegate.mMenuInflater = null;
               if (previousActionBar != null) {
                  previousActionBar.onDestroy();
               }
               delegate.mActionBar = null;
               if (tb != null) {
                  Object host;
                  // The new action bar takes the activity title and is connected to the window
                  // callback so that menu events reach the toolbar.
                  ToolbarActionBar toolbarActionBar = new ToolbarActionBar(tb, (host = delegate.mHost) instanceof Activity ? ((Activity) host).getTitle() : delegate.mTitle, delegate.mAppCompatWindowCallback);
                  delegate.mActionBar = toolbarActionBar;
                  delegate.mAppCompatWindowCallback.mActionBarCallback = toolbarActionBar.mMenuCallback;
                  tb.setBackInvokedCallbackEnabled(true);
               } else {
                  delegate.mAppCompatWindowCallback.mActionBarCallback = null;
               }
               delegate.invalidateOptionsMenu();
            }
            // Modes 0 and 1 keep this up arrow. onOptionsItemSelected turns it into a plain
            // finish.
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
               actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // The navigation icon is tinted white after it is mutated, so that other users of the
            // same drawable keep their original colour.
            Drawable navIcon = this.binding.toolbar.getNavigationIcon();
            if (navIcon != null) {
               // The icon is mutated before tinting so that the tint does not spread to other
               // users of the same drawable's shared state.
               Drawable mutableDrawable = navIcon.mutate();
               if (mutableDrawable != null) {
                  mutableDrawable.setTint(Color.WHITE);
                  this.binding.toolbar.setNavigationIcon(mutableDrawable);
               }
            }

            // The overlay starts hidden, and only mode 2 shows it, while a full entry is being
            // checked.
            this.binding.verifyingOverlay.setVisibility(View.GONE);
            this.binding.verifyingProgress.setVisibility(View.GONE);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            Intrinsics.checkNotNullExpressionValue(preferences, "getDefaultSharedPreferences(...)");
            this.prefs = preferences;
            int defaultVal = 0;
            viewBinding = this.binding;
            if (viewBinding != null) {
               // The inflated background of pass0 is cached as the "empty box" look before any box
               // is changed. resetInput, clearDigitViews and inputClear depend on it in modes 0
               // and 2.
               Drawable originalDrawable = viewBinding.pass0.getBackground();
               Intrinsics.checkNotNullExpressionValue(originalDrawable, "getBackground(...)");
               this.originalBackground = originalDrawable;
               BaseBundle extras = this.getIntent().getExtras();
               // The intent must carry an extras bundle, or this check throws. A bundle without
               // "mode" falls back to 0.
               Intrinsics.checkNotNull(extras);
               int mode = extras.getInt("mode", defaultVal);
               // For a mode value other than 0, 1 or 2, the field keeps its default of 0, so input
               // behaves as in mode 0, while extraButton stays visible and the earlier title
               // remains.
               if (mode == 0) {
                  this.mode = 0;
                  this.binding.toolbar.setTitle(this.getString(R.string.passcode_title_verify));
                  this.binding.messageText.setText(this.getString(R.string.passcode_message_verify));
                  this.binding.extraButton.setVisibility(View.GONE);
               } else if (mode == 1) {
                  this.mode = 1;
                  this.binding.toolbar.setTitle(this.getString(R.string.passcode_title_set));
                  this.binding.messageText.setText(this.getString(R.string.passcode_message_set));
                  viewBinding = this.binding;
                  // Setup mode gives each digit box a fixed 40dp square through digitSizePx, which
                  // leaves room for the visible digit text.
                  TextView digit0 = viewBinding.pass0;
                  digit0.getLayoutParams().width = digitSizePx(digit0.getContext());
                  ViewGroup.LayoutParams params0 = digit0.getLayoutParams();
                  defaultVal = digitSizePx(digit0.getContext());
                  params0.height = defaultVal;
                  digit0.setLayoutParams(params0);

                  viewBinding = this.binding;
                  TextView digit1 = viewBinding.pass1;
                  digit1.getLayoutParams().width = digitSizePx(digit1.getContext());
                  ViewGroup.LayoutParams params1 = digit1.getLayoutParams();
                  defaultVal = digitSizePx(digit1.getContext());
                  params1.height = defaultVal;
                  digit1.setLayoutParams(params1);

                  viewBinding = this.binding;
                  TextView digit2 = viewBinding.pass2;
                  digit2.getLayoutParams().width = digitSizePx(digit2.getContext());
                  ViewGroup.LayoutParams params2 = digit2.getLayoutParams();
                  defaultVal = digitSizePx(digit2.getContext());
                  params2.height = defaultVal;
                  digit2.setLayoutParams(params2);

                  viewBinding = this.binding;
                  TextView digit3 = viewBinding.pass3;
                  digit3.getLayoutParams().width = digitSizePx(digit3.getContext());
                  ViewGroup.LayoutParams params3 = digit3.getLayoutParams();
                  defaultVal = digitSizePx(digit3.getContext());
                  params3.height = defaultVal;
                  digit3.setLayoutParams(params3);

                  // The extra button is hidden in modes 0 and 1 and only wired up in mode 2.
                  this.binding.extraButton.setVisibility(View.GONE);
               } else if (mode == 2) {
                  // Mode 2 removes the up arrow, so from here the screen can be left only by the
                  // back callback, the clear key on an empty entry, the extra button or a correct
                  // code.
                  this.mode = 2;
                  this.binding.toolbar.setTitle(this.getString(R.string.passcode_title_verify));
                  this.binding.messageText.setText(this.getString(R.string.passcode_message_verify));
                  ActionBar supportActionBar = this.getSupportActionBar();
                  if (supportActionBar != null) {
                     supportActionBar.setDisplayHomeAsUpEnabled(false);
                  }

                  this.binding.extraButton.setOnClickListener(new ActionClickListener(0, this));
               }

               // The back callback is registered only after every mode has been set up.
               OnBackPressedDispatcher dispatcher = this.getOnBackPressedDispatcher();
               BackCallback callback = this.backCallback;
               dispatcher.getClass();
               Intrinsics.checkNotNullParameter(callback, "onBackPressedCallback");
               dispatcher.addCallback(callback);
               return;
            }
         }

         // These throws are reached only if the binding is null after inflation.
         Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
         throw null;
      }

      Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
      throw null;
   }

   /**
    * The home or up item finishes the activity without setting a result here, and the item is
    * still passed to the superclass.
    */
   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      if (item.getItemId() == android.R.id.home) {
         this.finish();
      }

      return super.onOptionsItemSelected(item);
   }

   /**
    * Every pause sets a canceled result and finishes the screen, so switching away from it ends
    * the passcode prompt and the user starts over next time.
    */
   @Override
   public final void onPause() {
      this.setResult(RESULT_CANCELED);
      this.finish();
      super.onPause();
   }
}
