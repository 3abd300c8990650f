/*
 * Main screen that places the home fragment under a toolbar with a side navigation drawer and
 * handles picks from the drawer. onCreate builds the views first and then takes the shared
 * preference helper, which the language dialog, the logout dialog and the menu checks use later.
 * Drawer items open the profile, notifications, feed or officer conversation screens, the language
 * dialog, or a logout confirmation. Changing the language saves the choice, applies the locale and
 * restarts this activity; logging out calls the helper's logout and goes back to language
 * selection.
 */
package com.calvovan.features.host;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.feed.FeedScreenActivity;
import com.calvovan.features.language_selection.LanguageSelectonActivity;
import com.calvovan.features.message_to_officer.OfficerConversationActivity;
import com.calvovan.features.notifications.NotificationsActivity;
import com.calvovan.features.profile.ProfileScreenActivity;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

public class HostActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    //class members declaration
    private Toolbar toolbar;
    /**
     * Stays null if findViews throws in onCreate, since it is assigned only after the views are
     * built.
     */
    private SharedPreferenceHelper mSharedPreferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while setting up is only logged, so the activity can stay open with some
        // views not set up.
        try {
            Util.constructDiemensions(this);
            findViews();
            mSharedPreferenceHelper = SharedPreferenceHelper.getInstance(this);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    protected int getContentView() {
        // Layout that holds the toolbar, drawer_layout and nav_view that findViews and
        // layNavigationDrawer look up.
        return R.layout.activity_host_container;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling, so this activity is closed as well.
        finish();
    }

    private void findViews() {
        //Initialize HomeScreenFragment to display various modules
        Util.replace(new HomeScreenFragment(), this);
        toolbar = findViewById(R.id.toolbar);
        // The action bar is set up only when the layout has a toolbar; the drawer is built either
        // way.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }

        layNavigationDrawer();
    }

    private void layNavigationDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's button, and syncState makes its icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Set the logo to navigation header view
        ImageView mImCalvovanLogo = navigationView.getHeaderView(0).findViewById(R.id.id_im_logo);
        // The header logo is chosen for the current locale.
        mImCalvovanLogo.setImageResource(Util.getLocaleCalvovanLogo(this));
    }

    private void showLanguageSelectorDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so it closes only through the save button.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alert_layout_choose_language);
        dialog.show();
        RadioButton rbTelugu = dialog.findViewById(R.id.id_rb_telugu);
        RadioButton rbEnglish = dialog.findViewById(R.id.id_rb_english);
        Button btnSave = dialog.findViewById(R.id.id_save_lang_pref);
        btnSave.setOnClickListener(view -> {
            String langPref;
            // If English is not checked, Telugu is saved, whichever button the user left selected.
            if (rbEnglish.isChecked()) {

                langPref = Constants.ENGLISH_LANGUAGE_CODE;
            } else {
                langPref = Constants.TELUGU_LANGUAGE_CODE;
            }
            changeLocale(langPref);
            showToast(getString(R.string.text_info_lang_pref_changed));
            dialog.dismiss();
        });
        //set highlighted text
        if (mSharedPreferenceHelper.getSelectedLangSelection().equalsIgnoreCase(Constants.ENGLISH_LANGUAGE_CODE)) {
            // The stored language is highlighted before the listeners below are attached, so this
            // first check does not fire them.
            highlightRadioButton(rbEnglish);
        } else {
            highlightRadioButton(rbTelugu);
        }
        // Each listener unchecks the other button by hand, as the two buttons are not grouped in
        // the layout; only a button being checked acts, so the other's unchecking does not
        // re-highlight it.
        rbEnglish.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (!isChecked) return;
            underStateRadioButton(rbTelugu);
            highlightRadioButton(rbEnglish);
        });
        rbTelugu.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (!isChecked) return;
            underStateRadioButton(rbEnglish);
            highlightRadioButton(rbTelugu);
        });
    }

    //Low key the color for an unselected radio button
    private void underStateRadioButton(RadioButton radioButton) {
        // Called from the other button's listener, so this unchecking fires this button's own
        // listener with false, which returns at once.
        radioButton.setChecked(false);
        radioButton.setTextColor(ContextCompat.getColor(this, R.color.gray));
    }

    //Highlight color for a selected radio button
    private void highlightRadioButton(RadioButton radioButton) {
        radioButton.setChecked(true);
        radioButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    //function to change the current locale respectively
    private void changeLocale(String localeCode) {
        // The choice is saved first and the locale applied to the app.
        mSharedPreferenceHelper.saveLanguageSelection(localeCode);
        //change the language
        Util.setLocaleSettings(this, localeCode);

        //recreate
        startActivity(new Intent(this, HostActivity.class));
        // The activity is started again and this instance finished, so every view is rebuilt with
        // the new language's resources.
        finish();
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_logout)).setMessage(getString(R.string.text_logout_warning))
                .setNegativeButton(R.string.text_no, (dialogInterface, which) -> dialogInterface.dismiss())
                .setPositiveButton(R.string.text_yes, (dialogInterface, which) -> {
                    try {
                        // Uses the helper kept from onCreate.
                        mSharedPreferenceHelper.logout();
                    } catch (NullPointerException npe) {
                        // The helper is null when onCreate failed before setting it; the shared
                        // instance logs out in its place.
                        SharedPreferenceHelper.getInstance(this).logout();
                    }
                    // This screen closes and language selection opens, so this screen is not left
                    // behind the new one after logout.
                    finish();
                    startActivity(new Intent(this, LanguageSelectonActivity.class));
                    showToast(getString(R.string.text_show_logout_acknowledgement));
                }).show();
    }



    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            int itemID = item.getItemId();
            if (itemID == R.id.nav_translation) {
                // Language change is offered only on API 17 (JELLY_BEAN_MR1) and later; older
                // devices get an alert saying it is not supported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    showLanguageSelectorDialog();
                } else {

                    showLanguageSelectionNotSupported();
                }
            } else if (itemID == R.id.nav_profile) {
                startActivity(new Intent(this, ProfileScreenActivity.class));
            } else if (itemID == R.id.nav_notifications) {
                startActivity(new Intent(this, NotificationsActivity.class));
            } else if (itemID == R.id.nav_feed) {
                // Same name rule as the category cards: a blank name or the default "Calvovan
                // User" leads to the profile screen with an empty name extra.
                if(SharedPreferenceHelper.getInstance(this).getUserName() != null && !SharedPreferenceHelper.getInstance(this).getUserName().isEmpty() && !SharedPreferenceHelper.getInstance(this).getUserName().equalsIgnoreCase("Calvovan User")) {
                    startActivity(new Intent(this, FeedScreenActivity.class));
                }else {
                    Toast.makeText(this,"Please update your name!",Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, ProfileScreenActivity.class).putExtra(Constants.USER_NAME,""));
                }
            } else if (itemID == R.id.nav_msg_to_collector) {
                startActivity(new Intent(this, OfficerConversationActivity.class));
            } else if (itemID == R.id.nav_logout) {
                showLogoutDialog();
            }
            // The drawer closes after any pick, including ids that match no branch.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
        } catch (Exception ex) {
            // An error while handling a pick is only logged, and the drawer may then stay open.
            Crashlytics.logException(ex);
        }
        // Always returns true, so the picked item is shown as selected.
        return true;
    }

    //If the low devices don't support language change,please show this alert
    private void showLanguageSelectionNotSupported() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your device  doesn't support changing language!");
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
