/*
 * Hosts the launcher's settings screen: the activity shows a preference fragment and, while
 * resumed, listens to shared preference changes to restart itself, clear the icon cache, reset the
 * PIN and enable or disable dependent entries. The fragment wires preference clicks to dialogs and
 * pickers, lists hidden apps so they can be unhidden, and runs the widget flow: picker, id
 * allocation, binding (directly or through the system bind screen), optional configuration, then
 * saving the id in the small or large slot. Launcher results are told apart by the shared
 * pendingRequestCode and pendingWidgetSize fields, which must be set before each launch. Widget
 * configuration results come back through the activity's legacy onActivityResult, which forwards
 * them to the fragment with the slot packed in the request code's low byte.
 */
package com.lanlezo.merelauncher;

import androidx.appcompat.app.AlertDialog;

import app.icons.AppEntry;
import app.icons.AppPreference;
import core.ClearClickHandler;
import app.icons.DialogClickHandler;
import app.icons.AppList;
import app.icons.ThemedActivity;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Registers itself as the shared preference listener only between onResume and onPause, so
 * preference changes are acted on only while the screen is in front.
 */
public class SettingsActivity extends ThemedActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
   /**
    * Created in onCreate; the update methods dereference it, so they must not run before onCreate.
    */
   public SettingsFragment settingsFragment=null;
   
   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        if(item.getItemId()==android.R.id.home) { onBackPressed(); return true; }
        else return super.onOptionsItemSelected(item);
   }
   
   @Override
   public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settingsFragment=new SettingsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, settingsFragment).commit();
        ActionBar bar=getSupportActionBar();
        if(null!=bar) {
             // show the home-as-up button
             bar.setDisplayHomeAsUpEnabled(true);
        }
   }
   
   @Override
   public final void onPause() {
        super.onPause();
        // Paired with the registration in onResume so the listener is not left attached after the
        // screen leaves the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
   }
   
   @Override
   public final void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Recomputes enabled states on each resume, since the preferences they read may have
        // changed while paused.
        updateIconCachePrefs();
        updateLockingPrefs();
   }
   
   /**
    * Both icon-cache entries are enabled only when hasCustomLayout is true, and clearing
    * additionally requires the cache to be on; if either entry is not found nothing changes.
    */
   public final void updateIconCachePrefs() {
        Preference clear=settingsFragment.findPreference(SettingsFragment.KEY_CLEAR_ICON_CACHE),cache=settingsFragment.findPreference(SettingsFragment.KEY_ICON_CACHE);
        if(clear==null || cache==null) return;
        if(hasCustomLayout(this)) {
             cache.setEnabled(true);
             clear.setEnabled(isIconCacheEnabled(this));
        }
        else {
             cache.setEnabled(false);
             clear.setEnabled(false);
        }
   }
   
   /**
    * The reset-PIN and recovery entries follow the locking value: enabled only when it is
    * "enabled", and a missing value counts as "disabled".
    */
   public final void updateLockingPrefs() {
        Preference lock=settingsFragment.findPreference(SettingsFragment.KEY_ENABLE_LOCKING),reset=settingsFragment.findPreference(SettingsFragment.KEY_RESET_PIN), recovery=settingsFragment.findPreference(SettingsFragment.KEY_ENABLE_RECOVERY);
        if(lock==null || reset==null || recovery==null) return;
        boolean enabled="enabled".equals(PreferenceManager.getDefaultSharedPreferences(this).getString(SettingsFragment.KEY_ENABLE_LOCKING, "disabled"));
        reset.setEnabled(enabled);
        recovery.setEnabled(enabled);
   }
   
   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards legacy results, such as the widget configure activity started with this
        // activity, to the fragment, which decodes the slot from the request code.
        if(settingsFragment!=null) settingsFragment.onActivityResult(requestCode, resultCode, data);
   }
   
   public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener,ActivityResultCallback{
      private static final String KEY_SMALL_WIDGET="small_widget";
      private static final String KEY_LARGE_WIDGET="large_widget";
      public static final String KEY_BG_IMAGE="bg_image";
      private static final String KEY_ABOUT="about_info";
      private static final String KEY_CLEAR_ICON_CACHE="clear_icon_cache";
      private static final String KEY_CLEAR_CUSTOM_ICONS="clear_custom_icons";
      private static final String KEY_ICON_CACHE="icon_cache";
      private static final String KEY_RESET_PIN="reset_pin";
      private static final String KEY_ENABLE_LOCKING="enable_locking";
      private static final String KEY_ENABLE_RECOVERY="enable_recovery";
      
      /**
       * One launcher serves the widget picker, the bind screen and the image picker; the callback
       * chooses a branch from pendingRequestCode.
       */
      public ActivityResultLauncher pickerLauncher=null;
   
      /**
       * -1 means nothing pending; pendingWidgetSize is 1 for the small slot and 2 for the large
       * one.
       */
      public int pendingRequestCode = -1, pendingWidgetSize = -1;
   
      public AppWidgetHost appWidgetHost = null;
      public AppWidgetManager appWidgetManager = null;
   
      /**
       * Picks the slot out of a packed request code, e.g. 770 & 255 = 2.
       */
      private static final int REQUEST_CODE_MASK = 255;
      
      /**
       * The bases are multiples of 256, so they fill only the upper byte and leave the low byte
       * free for the slot: CONFIG_REQUEST_BASE | 2 = 770.
       */
      private static final int WIDGET_REQUEST_BASE = 256, BIND_REQUEST_BASE = 512;
      private static final int CONFIG_REQUEST_BASE = 768;
      
      private static final int BG_IMG_REQUEST_BASE=1024;
      
      /**
       * Created once on first use with host id 0 on the application context and reused for
       * allocating and deleting widget ids.
       */
      public final AppWidgetHost getWidgetHost() {
           return appWidgetHost==null?(appWidgetHost=new AppWidgetHost(requireActivity().getApplicationContext(),0))
           :appWidgetHost;
      }
      
      @Override
      public final boolean onPreferenceClick(Preference preference) {
           Context context=getContext();
           if(context!=null) {
                if(preference instanceof AppPreference) {
                     AppPreference hiddenAppPreference=(AppPreference)preference;
                     AppEntry entry=hiddenAppPreference.entry;
                     AlertDialog.Builder adb=new AlertDialog.Builder(context);
                     adb.setMessage(R.string.dialog_unhide_confirm);
                     // Confirming passes the hidden app's entry to the dialog handler together
                     // with the code 3.
                     adb.setPositiveButton(android.R.string.ok, new DialogClickHandler(this,3,entry));
                     adb.setNegativeButton(android.R.string.cancel, null);
                     adb.show();
                }
                else if(KEY_SMALL_WIDGET.equals(preference.getKey())) launchWidgetPicker(1);
                else if(KEY_LARGE_WIDGET.equals(preference.getKey())) launchWidgetPicker(2);
                else if(KEY_BG_IMAGE.equals(preference.getKey())) {
                   Intent bg = new Intent(Intent.ACTION_GET_CONTENT);
                   bg.setType("image/*");
                   // Set before launching so the shared callback treats the result as an image
                   // pick.
                   pendingRequestCode = BG_IMG_REQUEST_BASE;
                   pickerLauncher.launch(bg);
                }
                else if(KEY_CLEAR_ICON_CACHE.equals(preference.getKey())) {
                   AlertDialog.Builder adb=new AlertDialog.Builder(context);
                   adb.setMessage(R.string.dialog_clear_icon_cache);
                   // Both clear dialogs use the same handler class and differ only in the code
                   // passed, 0 here and 1 for custom icons.
                   adb.setPositiveButton(android.R.string.ok, new ClearClickHandler(this,0));
                   adb.setNegativeButton(android.R.string.cancel, null);
                   adb.show();
                }
                else if(KEY_CLEAR_CUSTOM_ICONS.equals(preference.getKey())) {
                   AlertDialog.Builder adb=new AlertDialog.Builder(context);
                   adb.setMessage(R.string.dialog_clear_custom_icons);
                   adb.setPositiveButton(android.R.string.ok, new ClearClickHandler(this,1));
                   adb.setNegativeButton(android.R.string.cancel, null);
                   adb.show();
                }
                else if(KEY_RESET_PIN.equals(preference.getKey())) {
                   // The PIN prompt comes from the host activity, so nothing happens if the
                   // fragment is detached.
                   ThemedActivity act=(ThemedActivity)getActivity();
                   if(act!=null) act.showTextInputDialog();
                }
           }
           return false;
      }
      
      /**
       * Passes the full screen width and a slot-dependent height, both in pixels, as the picker's
       * size limits. At density 2 with a 200px default widget height, a 1600px screen and 32px
       * spacing, the small slot gets 100dp = 200px and the large one 800 - 100 - 16 = 684dp =
       * 1368px. The int casts drop fractional dp before converting back.
       */
      public final void launchWidgetPicker(int size) {
           Context k=getContext();
           Intent intent = new Intent(k,WidgetPickerActivity.class);
           intent.putExtra(WidgetPickerActivity.EXTRA_WIDTH, getResources().getDisplayMetrics().widthPixels);
           final DisplayMetrics display = getResources().getDisplayMetrics();
           float defaultHeight = getResources().getDimension(R.dimen.widget_default_height) /display.density;
           // available height in whole dp, converted back to pixels below
           int height = size == 1?
                (int) defaultHeight:(int) ((display.heightPixels/ display.density) -defaultHeight
                      - (getResources().getDimension(R.dimen.module_spacing_vertical) /display.density));
           intent.putExtra(WidgetPickerActivity.EXTRA_HEIGHT,(int) (height * display.density));
           // The slot is remembered here because the picker's result carries no size.
           pendingRequestCode = WIDGET_REQUEST_BASE;
           pendingWidgetSize = size;
           pickerLauncher.launch(intent);
      }
      
      public final void configureWidget(int size, AppWidgetProviderInfo info, int widgetId) {
           // Providers without a configure activity are stored straight away; otherwise the id is
           // saved only when configuration succeeds.
           if(info.configure == null) saveWidgetSlot(size, widgetId);
           else {
                try {
                     // the low byte of the request code carries the widget slot
                     getWidgetHost().startAppWidgetConfigureActivityForResult(requireActivity(),widgetId, 0,(CONFIG_REQUEST_BASE | size),null);
                } catch (Exception exception) {
                     // If the configure activity cannot start, the freshly allocated id is
                     // released so it is not left unused in the host.
                     getWidgetHost().deleteAppWidgetId(widgetId);
                     exception.printStackTrace();
                     AlertDialog.Builder mDialog=new AlertDialog.Builder(requireContext());
                     mDialog.setMessage(R.string.widget_error_configure);
                     mDialog.setPositiveButton(android.R.string.ok, null);
                     mDialog.show();
                }
           }
      }
      
      /**
       * Only slots 1 and 2 map to a preference key; any other slot is ignored. The id previously
       * stored in the slot is deleted from the host before the new one replaces it, with -1
       * meaning the slot was empty, and the preference is told to redraw.
       */
      public final void saveWidgetSlot(int slot, int widgetId) {
           String prefKey;
           if (slot == 1) prefKey = KEY_SMALL_WIDGET;
           else if (slot == 2) prefKey = KEY_LARGE_WIDGET;
           else return;
           Context k=requireContext();
           SharedPreferences pm=PreferenceManager.getDefaultSharedPreferences(k);
           int oldId=pm.getInt(prefKey, -1);
           if(oldId!=-1) getWidgetHost().deleteAppWidgetId(oldId);
           pm.edit().putInt(prefKey, widgetId).apply();
           WidgetPreference preference=(WidgetPreference)findPreference(prefKey);
           if(preference!=null) preference.notifyChanged();
      }
      
      @Override
   	  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
           setPreferencesFromResource(R.xml.settings, rootKey);
           Context context=getContext();
           Preference mPreference;
           if(context!=null){
                PreferenceCategory category=(PreferenceCategory)findPreference("hidden_apps");
                if(category!=null) {
                     // Entries whose hidden flag is false are skipped, so the category shows only
                     // hidden apps.
                     for(AppEntry entry : (Iterable<AppEntry>) AppList.get()) {
                          if(entry.hidden) {
                               AppPreference hiddenAppPreference=new AppPreference(context,null);
                               hiddenAppPreference.entry=null;
                               String mLabel=entry.label;
                               hiddenAppPreference.setTitle(mLabel);
                               hiddenAppPreference.setIcon(entry.icon);
                               // The package name serves as the key, giving each added entry a
                               // distinct key per app.
                               hiddenAppPreference.setKey(entry.packageName);
                               hiddenAppPreference.entry = entry;
                               hiddenAppPreference.setOnPreferenceClickListener(this);
                               category.addPreference(hiddenAppPreference);
                          }
                     }
                }
                
                mPreference=findPreference(KEY_SMALL_WIDGET);
                if(mPreference!=null) mPreference.setOnPreferenceClickListener(this);
                mPreference=findPreference(KEY_LARGE_WIDGET);
                if(mPreference!=null) mPreference.setOnPreferenceClickListener(this);
                mPreference=findPreference(KEY_BG_IMAGE);
                if(mPreference!=null) mPreference.setOnPreferenceClickListener(this);
                mPreference=findPreference(KEY_RESET_PIN);
                if(mPreference!=null) mPreference.setOnPreferenceClickListener(this);
                mPreference=findPreference(KEY_ABOUT);
                if(mPreference!=null) {
                     mPreference.setSummary(String.format(context.getString(R.string.app_info),"1.6.9"));
                }
                mPreference=findPreference(KEY_CLEAR_ICON_CACHE);
                if(mPreference!=null) mPreference.setOnPreferenceClickListener(this);
                mPreference=findPreference(KEY_CLEAR_CUSTOM_ICONS);
                if(mPreference!=null) mPreference.setOnPreferenceClickListener(this);
           }
           
           // Registered during creation, outside the context check, so the launcher exists before
           // any click can use it; an activity-result launcher has to be registered before the
           // fragment is started.
           pickerLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),this);
   	  }
      
      @Override
      public final void onActivityResult(Object r) {
           ActivityResult result=(ActivityResult)r;
           Intent data=result.getData();
           if(data==null) return;
           // After a picker success a new id is allocated and bound to the chosen provider. If
           // binding without asking is not allowed, the system bind screen is launched through the
           // same launcher with the state switched to BIND_REQUEST_BASE and the slot kept.
           if(pendingRequestCode == WIDGET_REQUEST_BASE) {
                if(result.getResultCode() == Activity.RESULT_OK) {
                     AppWidgetProviderInfo info = data.getParcelableExtra("extra_app_widget_provider_info");
                     if(info != null) {
                          final int widgetId = getWidgetHost().allocateAppWidgetId();
                          int size = pendingWidgetSize;
                          if(appWidgetManager==null) appWidgetManager = AppWidgetManager.getInstance(requireActivity().getApplicationContext());
                          if(appWidgetManager.bindAppWidgetIdIfAllowed(widgetId,info.provider)) configureWidget(size, info, widgetId);
                          else {
                               Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                               intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                               intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
                               pendingRequestCode = BIND_REQUEST_BASE;
                               pendingWidgetSize = size;
                               pickerLauncher.launch(intent);
                          }
                     }
                }
           }
           else if(pendingRequestCode == BIND_REQUEST_BASE) {
                // The bind screen returns the id; it goes on to configuration only when the user
                // accepted and the provider info can be read, otherwise the id is released.
                int id = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                if(id != -1) {
                     if(appWidgetManager==null) appWidgetManager = AppWidgetManager.getInstance(requireActivity().getApplicationContext());
                     AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(id);
                     if(result.getResultCode() == Activity.RESULT_OK && info!=null) {
                          configureWidget(pendingWidgetSize, info, id);
                     } else getWidgetHost().deleteAppWidgetId(id);
                }
           }
           else if(pendingRequestCode == CONFIG_REQUEST_BASE) {
                int id = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                if(id != -1) {
                     if(result.getResultCode() == Activity.RESULT_OK) saveWidgetSlot(pendingWidgetSize, id);
                     else getWidgetHost().deleteAppWidgetId(id);
                }
           }
           else if(pendingRequestCode==BG_IMG_REQUEST_BASE){
                // The picked image is copied into private storage under a name with the current
                // time in milliseconds, e.g. "bg_image_" plus the millis, so each pick gets a
                // fresh file.
                if(result.getResultCode() == Activity.RESULT_OK && data.getData()!=null) {
                     Uri mUri = data.getData();
                     String fileName = KEY_BG_IMAGE + "_" + System.currentTimeMillis(), imagePath = requireContext().getFilesDir().getPath() + File.separator + fileName, oldImagePath=null;
                     boolean succes = false;
                     // Both streams are closed on failure too.
                     try (InputStream is = requireContext().getContentResolver().openInputStream(mUri)) {
                          // A null stream leaves succes false, which is reported like a failed
                          // copy.
                          if (is!=null) {
                               try (FileOutputStream os = requireContext().openFileOutput(fileName,Context.MODE_PRIVATE)) {
                                    byte[] buf = new byte[1024];
                                    int read;
                                    while ((read = is.read(buf))>0) os.write(buf,0,read);
                               }
                               succes=true;
                          }
                     } catch (IOException e) {
                          e.printStackTrace();
                     }
                     // On failure the stored path and the previous image stay untouched.
                     if (!succes) {
                          SettingsActivity act=(SettingsActivity)requireActivity();
                          act.showSnackbar("Unable to save background");
                     }
                     else {
                          Context k=requireContext();
                          SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(k);
                          // The old file is deleted only after the new copy succeeded; an empty
                          // string means no earlier image.
                          oldImagePath=sp.getString(KEY_BG_IMAGE,"");
                          if(!oldImagePath.isEmpty()){
                               File mFile =new File(oldImagePath);
                               if(mFile.exists()) mFile.delete();
                          }
                          sp.edit().putString(KEY_BG_IMAGE,imagePath).apply();
                          BgImagePreference preference=(BgImagePreference)findPreference(KEY_BG_IMAGE);
                          if (preference!=null) preference.notifyChanged();
                     }
                }
           }
      }
      
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the low byte holds the widget slot, the next byte the request type
        int size = requestCode & REQUEST_CODE_MASK;
        // Keeps only the request type, e.g. 770 & 0xff00 = 768, while the slot was taken from the
        // low byte above.
        requestCode &= 0xff00;
        if (data == null) return;
        if (requestCode == CONFIG_REQUEST_BASE) {
            int id = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if (id != -1) {
                // A rejected configuration releases the id instead of storing it in the slot.
                if (resultCode == Activity.RESULT_OK) saveWidgetSlot(size, id);
                else getWidgetHost().deleteAppWidgetId(id);
            }
        }
    }
   }
   
   /**
    * True when the value is "enable" or not stored at all.
    */
   public static boolean isIconCacheEnabled(Context context) {
       return "enable".equals(PreferenceManager.getDefaultSharedPreferences(context).getString(SettingsFragment.KEY_ICON_CACHE,"enable"));
   }
   
   /**
    * Returns true unless both layout values equal "list"; because the drawer's default is
    * "list_icons", an unset drawer layout already makes it true.
    */
   public static boolean hasCustomLayout(Context context){
      SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
      boolean homeScreenHasCustomLayout="list".equals(prefs.getString("favorites_layout","list")),
        drawerHasCustomLayout="list".equals(prefs.getString("drawer_layout","list_icons"));
      return !homeScreenHasCustomLayout || !drawerHasCustomLayout;
   }
   
   @Override
   public final void onSharedPreferenceChanged(SharedPreferences s, String key) {
        if("app_theme".equals(key) || "orientation".equals(key)) {
             finish();
             startActivity(getIntent());
        }
        else if(SettingsFragment.KEY_ICON_CACHE.equals(key)) {
             if(!isIconCacheEnabled(this)) AppList.clearIconCache(this);
             updateIconCachePrefs();
        }
        else if("favorites_layout".equals(key) || "drawer_layout".equals(key)) updateIconCachePrefs();
        else if(SettingsFragment.KEY_ENABLE_LOCKING.equals(key)) {
           setLocked(false);
           PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pin",null).apply();
           if("enabled".equals(PreferenceManager.getDefaultSharedPreferences(this).getString("enable_locking","disabled"))) {
              showTextInputDialog();
           }
           updateLockingPrefs();
        }
   }
}
