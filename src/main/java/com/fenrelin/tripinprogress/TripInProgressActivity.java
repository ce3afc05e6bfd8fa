/*
 * Hosts the trip-in-progress screen. It builds a drawer showing only the home item, reuses or
 * creates the fragment, and wires it to a presenter using the trip id and text from the intent.
 * While resumed, it binds to TripInStatusServices and listens for "com.grand.status" local
 * broadcasts, forwarding each status to the presenter, and onPause undoes both. The presenter
 * calls back through ServiceInterface to start, retry, cancel or stop the service, and those calls
 * depend on the connection having delivered the service instance.
 */
package com.fenrelin.tripinprogress;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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
import com.fenrelin.home.HomeActivity;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.profile.ProfileActivity;
import com.fenrelin.service.TripInStatusServices;
import com.fenrelin.tripinprogress.model.TripInProgressImp;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.GlideCropCircleTransformation;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.FontTextView;

public class TripInProgressActivity extends BaseActivity implements ServiceInterface,
        View.OnClickListener{

    /**
     * Built in onCreate and shared with StatusReceiver; it also supplies the profile values shown
     * in the drawer.
     */
    private TripInProgressContract.Presenter presenter;

    /**
     * Set by bindService in onResume and onServiceConnected, cleared by onServiceDisconnected and
     * unBindService.
     */
    private boolean isBound = false;

    /**
     * Null until onServiceConnected and again after a disconnect, and stopService, cancelTrip and
     * startService dereference it unchecked, so they must only run while connected.
     */
    private TripInStatusServices services;

    private NotificationManager notificationManager;

    /**
     * Created once in onCreate, registered in onResume and unregistered in onPause, so it receives
     * broadcasts only while the screen is resumed.
     */
    private StatusReceiver receiver;

    private DrawerLayout drawerLayout;

    private NavigationView navigationMenuView;

    private FontTextView nameTv;

    private AppCompatImageView profilePic;

    // Defines callbacks for service binding, passed to bindService()
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the status service: cast the IBinder and get the service instance
            TripInStatusServices.LocalBinder binder = (TripInStatusServices.LocalBinder) service;
            // The cast works only because the service hands back its LocalBinder in the same
            // process.
            services = binder.getService();
            isBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this only when the service's process dies or crashes, not on a normal
            // unbind.
            services = null;
            isBound = false;
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.act_taxi_home);
        drawerLayout =  findViewById(R.id.drawer_layout);
        navigationMenuView =  findViewById(R.id.nav_view);
        // Header 0 holds the photo and name that updateUserInformation fills on each resume.
        View header = navigationMenuView.getHeaderView(0);
        profilePic = header.findViewById(R.id.iv_profile);
        nameTv = header.findViewById(R.id.tv_name);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        header.findViewById(R.id.tv_viewprofile).setOnClickListener(this);
        findViewById(R.id.iv_support).setVisibility(View.GONE);
        navigationMenuView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Home is the only handled item: online it opens HomeActivity, offline the network
                // error screen, and the drawer closes for any item.
                if(item.getItemId()==R.id.mnu_home) {
                    if(AppController.isOnline(TripInProgressActivity.this)) {
                        HomeActivity.startActivity(TripInProgressActivity.this);
                    }else{
                        NetWorkErrorActivity.startActivity(TripInProgressActivity.this);
                    }
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });
        navigationMenuView.setItemIconTintList(null);
        // ColorStateList takes the first spec that matches, so a disabled item gets disabledColor
        // and an enabled one enabledColor.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled}, // disabled
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_pressed}  // pressed
        };
        int enabledColor = ContextCompat.getColor(getApplicationContext(), R.color.ad);
        int disabledColor = ContextCompat.getColor(getApplicationContext(), R.color.ac);
        // Indexed in step with states, so reordering one array requires reordering the other.
        int[] colors = new int[]{disabledColor,enabledColor,enabledColor,enabledColor};
        navigationMenuView.setItemTextColor(new ColorStateList(states, colors));
        Menu menu = navigationMenuView.getMenu();
        if(menu.size()>0){
            // Leaves only mnu_home visible, whatever else the menu resource declares.
            for(int i=0;i<menu.size();i++){
                int id = menu.getItem(i).getItemId();
                if(id==R.id.mnu_home){
                    menu.getItem(i).setVisible(true);
                }else{
                    menu.getItem(i).setVisible(false);
                }
            }
        }
        // After a rotation the system has restored the fragment already. It takes the new
        // presenter, as a second one beside it would leave it without any.
        TripInProgressFragment fragment = (TripInProgressFragment) getSupportFragmentManager().findFragmentById(R.id.lay_fr_container);
        if (fragment == null) fragment = TripInProgressFragment.newInstance();
        // getStringExtra returns null for either extra when the activity was not started through
        // startActivity below.
        presenter = new TripInProgressPresenter(new TripInProgressImp(this),
                fragment,getIntent().getStringExtra("trip_id"),
                getIntent().getStringExtra("extra_text"),this);
        receiver = new StatusReceiver(presenter);
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(),
                fragment, R.id.lay_fr_container);
    }

    /**
     * Finishes the calling activity, so it is removed from the back stack and does not appear
     * again when going back.
     */
    public static void startActivity(Activity activity,String tripId,String extraText){
        Intent intent = new Intent(activity,TripInProgressActivity.class);
        intent.putExtra("trip_id",tripId);
        intent.putExtra("extra_text",extraText);
        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * Unbinds if a bind was made, connected yet or not, always unregisters the receiver, and
     * resets isBound so the next onResume binds again.
     */
    private void unBindService(){
        if(isBound){
            // The guard matters because unbindService throws IllegalArgumentException for a
            // connection that is not bound.
            unbindService(serviceConnection);
        }
        if(receiver!=null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(receiver);
        }
        isBound = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void stopService(String message) {
        // Stops the service and then closes the screen, and it needs services to be connected.
        services.stopService();
        finish();
    }

    @Override
    public void cancelTrip() {
        services.cancelTrip();
    }

    @Override
    public void GenerateLocalNotification() {
        if(services!=null) {
            if (isBound) {

            }
        }
    }

    @Override
    public void CancelLocalNotification() {
        if(notificationManager!=null) {
            notificationManager.cancel(Constants.NOTIFICATION_ID);
        }
    }

    @Override
    public void retry() {
        // Does nothing until the connection has delivered the service.
        if(services!=null){
            if(isBound) {
                services.callStatusApi();
            }
        }
    }

    @Override
    public void startService() {
        // Hands the service the trip id that the presenter received from the intent.
        services.requestTripStatus(presenter.getTripId());
    }

    @Override
    public void ringNotification() {
        // getRingtone may return null when the sound cannot be loaded, and the catch covers the
        // play call in that case.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            RingtoneManager.getRingtone(this, notification).play();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;

            case R.id.tv_viewprofile:
                // The six keyed values are passed positionally, so their order must match
                // ProfileActivity.startActivity.
                ProfileActivity.startActivity(this,
                        presenter.getStringByKey("profile_image"),
                        presenter.getStringByKey("name"),
                        presenter.getStringByKey("phoneNumber"),
                        presenter.getStringByKey("Email"),
                        presenter.getStringByKey("lastname"),
                        presenter.getStringByKey("salutation"));
                drawerLayout.closeDrawers();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so that profile edits made elsewhere show on return.
        updateUserInformation();
        if(!isBound){
            // A true result means the bind was requested and isBound is set before
            // onServiceConnected arrives; registration sits in the same guard, so the receiver is
            // never registered twice.
            isBound = bindService(new Intent(this,TripInStatusServices.class),serviceConnection,BIND_AUTO_CREATE);
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(receiver,
                            new IntentFilter("com.grand.status"));
        }
    }


    @Override
    protected void onPause() {
        // Unbinding and unregistering here pairs with onResume, so no status broadcast reaches the
        // presenter while the screen is paused.
        unBindService();
        super.onPause();
    }

    /**
     * Static, so it keeps a reference only to the presenter and not to the activity.
     */
    private static class StatusReceiver extends BroadcastReceiver{

        private TripInProgressContract.Presenter presenter;

        public StatusReceiver(TripInProgressContract.Presenter presenter){
           this.presenter = presenter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
           // A missing extra reaches the presenter as status 503.
           int status = intent.getIntExtra("extra_status",503);
           presenter.updateTripStatus(status,intent.getStringExtra("extra_text"));
        }
    }

    public void updateUserInformation() {
        nameTv.setText(presenter.getStringByKey("name"));
        RequestOptions requestOptions = new RequestOptions();
        // Crops the photo to a circle and shows ic_profile both while loading and when the load
        // fails.
        requestOptions.transform(new GlideCropCircleTransformation(this));
        requestOptions.error(R.drawable.ic_profile);
        requestOptions.placeholder(R.drawable.ic_profile);
        // Glide.with(this) ties the request to this activity's lifecycle, so it is cleared when
        // the activity stops.
        Glide.with(this)
                .load(presenter.getStringByKey("profile_image"))
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(profilePic);
    }
}
