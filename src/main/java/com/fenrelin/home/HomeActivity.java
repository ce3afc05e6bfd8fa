/*
 * Hosts the home screen: a navigation drawer whose header shows the user's name and picture, and a
 * HomeFragment in the main container. onCreate builds the drawer and colours and labels its menu.
 * It then creates HomePresenter with a HomeModelImp, the fragment and this activity before adding
 * the fragment. Menu items, the profile link and the support icon read stored values through
 * presenter.getStringByKey and open other screens, checking connectivity first for those that need
 * the network. Activity results go to the fragment, except the GPS settings result, which this
 * class handles itself.
 */
package com.fenrelin.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fenrelin.AppController;
import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.about.AboutActivity;
import com.fenrelin.fare.FareActivity;
import com.fenrelin.favourites.FavouritesActivity;
import com.fenrelin.home.model.HomeModelImp;
import com.fenrelin.mybookings.MyBookingActivity;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.profile.ProfileActivity;
import com.fenrelin.splash.SplashActivity;
import com.fenrelin.tripinprogress.TripInProgressActivity;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.GlideCropCircleTransformation;
import com.fenrelin.utils.LocationManager;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.FontTextView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends BaseActivity implements HomeContract.HomeInterface, View.OnClickListener {

    /**
     * Receives every activity result except the GPS settings one, which onActivityResult keeps.
     */
    private HomeFragment homeFragment;
    /**
     * Created at the end of onCreate. The menu, click and onResume handlers all read values
     * through it, so it must be set before any of them run.
     */
    private HomeContract.Presenter presenter;
    //Navigation menu
    private DrawerLayout drawerLayout;
    private NavigationView navigationMenuView;
    private AppCompatImageView profilePic;
    private FontTextView nameTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ViewUtils.setupWindowAnimations(getWindow(), this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_taxi_home);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationMenuView = findViewById(R.id.nav_view);
        // The drawer's first header view holds the profile picture, the name and the view-profile
        // link.
        View headerView = navigationMenuView.getHeaderView(0);
        profilePic = headerView.findViewById(R.id.iv_profile);
        nameTv = headerView.findViewById(R.id.tv_name);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        headerView.findViewById(R.id.tv_viewprofile).setOnClickListener(this);
        findViewById(R.id.iv_support).setOnClickListener(this);

        //Navigation item selected listener
        navigationMenuView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                // Each branch either closes the drawer or opens another screen. After the switch
                // the drawer is closed anyway, and true is returned to mark the item as handled.
                switch (menuItem.getItemId()) {
                    case R.id.mnu_home:
                        //close drawer
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.mnu_fav:
                        // Favourites, bookings and trip tracking need the network, so when
                        // AppController reports no connection the network error screen opens
                        // instead.
                        if (AppController.isOnline(HomeActivity.this))
                            FavouritesActivity.startActivity(HomeActivity.this);
                        else
                            NetWorkErrorActivity.startActivity(HomeActivity.this);
                        break;
                    case R.id.mnu_booking:
                        if (AppController.isOnline(HomeActivity.this))
                            MyBookingActivity.startActivity(HomeActivity.this);
                        else
                            NetWorkErrorActivity.startActivity(HomeActivity.this);
                        break;
                    case R.id.mnu_abt:
                        AboutActivity.startActivity(HomeActivity.this, presenter.getStringByKey("About"), presenter.getStringByKey("facebook_share"), presenter.getStringByKey("insta_share"));
                        break;
                    case R.id.mnu_fare:
                        FareActivity.startActivity(HomeActivity.this, presenter.getStringByKey("Currency"), presenter.getStringByKey("car_model"));
                        break;
                    case R.id.mnu_track:
                        if (AppController.isOnline(HomeActivity.this))
                            TripInProgressActivity.startActivity(HomeActivity.this, presenter.getStringByKey("trip_id"), "");
                        else
                            NetWorkErrorActivity.startActivity(HomeActivity.this);
                        break;
                    case R.id.mnu_settings:
                        // Asks for confirmation before switching language; the change button flips
                        // the stored "lang" and restarts the app through the splash screen.
                        ViewUtils.showMaterialAlertDialog(HomeActivity.this, HomeActivity.this.getString(R.string.app_nam), HomeActivity.this.getString(R.string.dia_lang),
                                getString(R.string.change), null, new CompactDialog.DialogListener() {
                                    @Override
                                    public void onClick(DialogFragment fragment) {
                                        // A stored value equal to "en" in any letter case becomes
                                        // "ar", and anything else, including "ar", becomes "en".
                                        // For example, "EN" gives "ar".
                                        AppController.getInstance().getSessionManager().setSessionValue("lang", presenter.getStringByKey("lang").equalsIgnoreCase("en") ? "ar" : "en");
                                        SplashActivity.startActivity(HomeActivity.this);
                                        finish();
                                    }
                                }, null, true);
                        break;
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });
        // A null tint list shows each menu icon in its own colours instead of tinting it.
        navigationMenuView.setItemIconTintList(null);

        /**
         * color menu item
         */
        int[][] state = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        // ColorStateList uses the first row whose states match, and every item is either enabled
        // or disabled. So disabled items take colour ac and enabled ones take colour ad.
        int color_drawer_select = ContextCompat.getColor(getApplicationContext(), R.color.ad);
        int[] color = new int[]{ContextCompat.getColor(getApplicationContext(), R.color.ac), color_drawer_select, color_drawer_select, color_drawer_select};
        navigationMenuView.setItemTextColor(new ColorStateList(state, color));

        Menu nav_Menu = navigationMenuView.getMenu();
        /*
         * Disable the first menu item and label the language item with the other language
         */
        if (nav_Menu.size() > 0) {
            // The first menu item is disabled, so it takes the disabled text colour set above and
            // cannot be selected.
            nav_Menu.getItem(0).setEnabled(false);
            for (int i = 0; i < nav_Menu.size(); i++) {
                MenuItem mitem_set = nav_Menu.getItem(i);
                if (mitem_set.getItemId() == R.id.mnu_settings) {
                    // The settings item is labelled with the language the app would switch to:
                    // English when the app is in Arabic, Arabic otherwise. The loop stops at the
                    // first match.
                    mitem_set.setTitle(getString(AppController.getInstance().isArabic() ? R.string.English : R.string.Arabic));
                    break;
                }
            }
        }
        //Home fragment
        homeFragment = HomeFragment.newInstance();
        // HomePresenter receives this activity as its HomeInterface.
        presenter = new HomePresenter(new HomeModelImp(this), homeFragment, this);
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), homeFragment, R.id.lay_fr_container);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != LocationManager.REQUEST_CHECK_SETTINGS) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            // If the user turned location on, the presenter checks GPS again. Otherwise a dialog
            // offers to check again or to close the home screen.
            if (resultCode == Activity.RESULT_OK) {
                presenter.checkGps();
            } else {
                ViewUtils.showMaterialAlertDialog(this, getString(R.string.dia_t_gps), getString(R.string.dia_m_gps_man),
                        getString(R.string.enable), getString(R.string.cancel),
                        new CompactDialog.DialogListener() {
                            @Override
                            public void onClick(DialogFragment fragment) {
                                presenter.checkGps();
                                fragment.dismiss();
                            }
                        },
                        new CompactDialog.DialogListener() {
                            @Override
                            public void onClick(DialogFragment fragment) {
                                fragment.dismiss();
                                finish();
                            }
                        }, false);
            }
        }
    }


    public static void startActivity(Activity currentActivity) {
        Intent i = new Intent(currentActivity, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity already in the task, so home becomes the
        // root and Back from it leaves the app.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        currentActivity.startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the drawer header each time the screen returns, so values stored while another
        // screen was open appear in the header.
        updateUserInformation();
    }

    /**
     * Returns null until onCreate has created the presenter.
     */
    public HomeContract.Presenter getPresenter() {
        return presenter;
    }


    @Override
    public void updateUserInformation() {
        nameTv.setText(presenter.getStringByKey("name"));

        // Glide crops the picture to a circle and shows the profile icon while loading and if
        // loading fails.
        RequestOptions requestOptions = new RequestOptions().transform(new GlideCropCircleTransformation(this)).error(R.drawable.ic_profile).placeholder(R.drawable.ic_profile);
        Glide.with(this).load(presenter.getStringByKey("profile_image")).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(profilePic);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                // Gravity.START opens the drawer from the left in left-to-right layouts and from
                // the right in right-to-left ones such as Arabic.
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.tv_viewprofile:
                // Passes six stored profile values; the drawer is closed after the profile screen
                // is started.
                ProfileActivity.startActivity(HomeActivity.this, presenter.getStringByKey("profile_image"), presenter.getStringByKey("name"), presenter.getStringByKey("phoneNumber"), presenter.getStringByKey("Email"), presenter.getStringByKey("lastname"), presenter.getStringByKey("salutation"));
                drawerLayout.closeDrawers();
                break;
            case R.id.iv_support:
                // The support icon asks before dialling; Call dismisses the dialog and goes
                // through the permission check.
                ViewUtils.showMaterialAlertDialog(HomeActivity.this, getString(R.string.info),
                        getString(R.string.info_customer),
                        getString(R.string.call), getString(R.string.no_thanks), new CompactDialog.DialogListener() {
                            @Override
                            public void onClick(DialogFragment fragment) {
                                fragment.dismiss();
                                callNumberWithPermission();
                            }
                        }, new CompactDialog.DialogListener() {
                            @Override
                            public void onClick(DialogFragment fragment) {
                                fragment.dismiss();
                            }
                        }, true);
                break;
        }
    }

    /**
     * EasyPermissions calls this method again once CALL_PHONE is granted for request code
     * Constants.CALL_PERMISSION, so the number is dialled without a second tap.
     */
    @AfterPermissionGranted(Constants.CALL_PERMISSION)
    @SuppressLint("MissingPermission")
    public void callNumberWithPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);        //Initiates the Intent
            // The number is the stored "customer_support" value; ACTION_CALL dials it directly
            // instead of opening the dialler.
            callIntent.setData(Uri.parse("tel:" + presenter.getStringByKey("customer_support")));                      //Pass the Phone Number into Intent
            startActivity(callIntent);
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.pm_call), Constants.CALL_PERMISSION, Manifest.permission.CALL_PHONE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results must be forwarded to EasyPermissions, otherwise the @AfterPermissionGranted
        // method is never run again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
