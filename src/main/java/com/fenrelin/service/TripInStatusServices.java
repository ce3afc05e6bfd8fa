/*
 * Polls the trip status endpoint for the trip named by the start intent and reports each result
 * either to a bound screen or through a notification. onStartCommand triggers callStatusApi. Its
 * Retrofit callback stores the status, the display flag and the notification text in fields, then
 * calls updateInformation, which reads those fields to choose between a local broadcast (client
 * bound) and a notification (otherwise). Statuses 1 to 3, and 7 and 10 while unbound, schedule
 * another poll on the private HandlerThread. Statuses 6 to 10 and -1 clear the session trip id. A
 * failed call becomes the local status 503, which offers a retry action.
 */
package com.fenrelin.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.retrofit.ApiManager;
import com.fenrelin.splash.SplashActivity;
import com.fenrelin.tripinprogress.model.data.TripStatusRequest;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.Logger;
import com.fenrelin.utils.Utils;
import com.fenrelin.utils.sessionManager.SessionManager;

import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripInStatusServices extends Service {
    private static final String CHANNEL_ID = "trip_service";
    /**
     * Boolean extra set by the notification's close action. onStartCommand then stops polling and
     * clears the trip id.
     */
    private static final String CLOSE_SERVICE = "close_services";
    private SessionManager sessionManger;
    private static final String TAG = "TripServices";
    private Handler handler;
    private NotificationManager notificationManager;
    /**
     * Loaded from R.array.trip_status. Indexes 0 to 4, 6 and 7 are read, so the array needs at
     * least eight entries.
     */
    private String[] statusStrs;
    /**
     * userId and language are read from the session once in onCreate. tripId comes from the latest
     * start intent that carried one.
     */
    private String userId, language, tripId;
    /**
     * Thread for delayed polls. It is started in onCreate, and handler posts to its looper.
     */
    private HandlerThread handlerThread = new HandlerThread(TAG);
    private AtomicInteger apiHitCount = new AtomicInteger();
    /**
     * The status call in flight or last sent. A fresh clone is sent each time (see callStatusApi).
     */
    private Call<TripStatusResponse> statusCall;
    /**
     * Last status from the server, or 503 after a failed call. Both updateInformation and
     * getNotification branch on it, so it must be set before either runs.
     */
    private int currentTripStatus;
    /**
     * Server's display flag. "1" makes unbound updates for statuses 1 to 5 play the notification
     * tone.
     */
    private String display;

    /**
     * Set by the response handler. onUnbind enters the foreground with a notification only while
     * this is true.
     */
    private boolean isNotifyNeeded = false;
    /**
     * True while a client is bound. Updates then go out as local broadcasts instead of
     * notifications.
     */
    private boolean isBind = false;
    private Gson gson = new Gson();
    /**
     * Title, text and ticker of every notification that getNotification builds, taken from
     * statusStrs.
     */
    private String notifyString = "";
    private LocalBinder binder = new LocalBinder();

    private Runnable tripStatusCallRunnable = new Runnable() {
        @Override
        public void run() {
            callStatusApi();
        }
    };

    private void hitApiCall() {
        // Removing first keeps at most one poll queued, so repeated responses never stack timers.
        // The delay is SERVICE_CALL_DELAY, 5000 ms.
        handler.removeCallbacks(tripStatusCallRunnable);
        handler.postDelayed(tripStatusCallRunnable, Constants.SERVICE_CALL_DELAY);
    }

    /**
     * An empty string means no current trip; FbMessagingService writes the same key.
     */
    private void clearTripId() {
        sessionManger.setSessionValue("trip_id", "");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sessionManger = new SessionManager(this);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        statusStrs = getResources().getStringArray(R.array.trip_status);
        userId = sessionManger.getStringKey("id");
        language = sessionManger.getStringKey("lang");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (isOreo()) {
            CharSequence name = getString(R.string.app_nam);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        // The poll thread started in onCreate ends with this instance.
        handlerThread.quit();
        super.onDestroy();
    }

    private boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopService();
            return START_NOT_STICKY;
        }
        if (intent.getBooleanExtra(CLOSE_SERVICE, false)) {
            // stopService cancels the call first, so the failure callback sees "Canceled" and
            // posts nothing.
            stopService();
            clearTripId();
        } else {
            if (intent.hasExtra("trip_id"))
                tripId = intent.getStringExtra("trip_id");
            callStatusApi();
        }
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        isBind = true;
        stopForeground(true);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        isBind = true;
        stopForeground(true);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        // startForeground here is the only place the service enters the foreground, so
        // updateNotification and cancelNotification act only after such an unbind.
        isBind = false;
        if (isNotifyNeeded && getNotification("") != null)
            startForeground(Constants.NOTIFICATION_ID, getNotification(""));
        return true;
    }

    /**
     * Called by a bound client through LocalBinder. While the service is not in the foreground, it
     * sends itself a start intent carrying tripId, which reaches onStartCommand and polls.
     */
    public void requestTripStatus(String tripId) {
        if (!serviceIsRunningInForeground(this)) {
            Intent intent = new Intent(getApplicationContext(), TripInStatusServices.class);
            intent.putExtra("trip_id", tripId);
            startService(intent);
        }
    }

    /**
     * Posts under the foreground notification id, which replaces the notification already shown.
     * It does nothing unless the service is in the foreground.
     */
    private void updateNotification(String statusDesc) {
        if (serviceIsRunningInForeground(this)) {
            notificationManager.notify(Constants.NOTIFICATION_ID, getNotification(statusDesc));
        }
    }

    private void cancelNotification() {
        if (serviceIsRunningInForeground(this))
            notificationManager.cancel(Constants.NOTIFICATION_ID);
    }

    public synchronized void callStatusApi() {
        // An existing call is cancelled first. Its onFailure then sees "Canceled" and reports
        // nothing. Polls run this on handlerThread and starts on the main thread, so statusCall
        // is swapped and cancelled under this instance's lock.
        if (statusCall != null) statusCall.cancel();
        else {
            // The request is built only while statusCall is null. Trip id, user id and language
            // are therefore fixed at the first call, and every later call clones that same
            // request.
            String baseUrl = AppController.getInstance().getBaseDomain();
            TripStatusRequest tripStatusRequest = new TripStatusRequest();
            tripStatusRequest.trip_id = tripId;
            tripStatusRequest.passenger_id = userId;
            tripStatusRequest.request_type = "0";
            statusCall = Utils.getRetrofit(baseUrl, this).create(ApiManager.class).getTripStatus(tripStatusRequest, language);
        }
        // a used call cannot be enqueued again, so a fresh clone is sent each time
        statusCall = statusCall.clone();
        statusCall.enqueue(callback);
    }

    //retrofit callback
    private Callback<TripStatusResponse> callback = new Callback<TripStatusResponse>() {
        @Override
        public void onResponse(Call<TripStatusResponse> call, Response<TripStatusResponse> response) {
            // A null body or an unsuccessful response changes no field and schedules no further
            // poll.
            TripStatusResponse statusResponse = response.body();
            if (statusResponse != null && response.isSuccessful()) {
                currentTripStatus = statusResponse.getStatus();
                Logger.e("TripStatus", currentTripStatus + "");
                display = statusResponse.getDisplay();
                // Statuses 1 to 3 schedule the next poll after updating; 4 and 5 do not. A status
                // not listed here is ignored entirely.
                switch (statusResponse.getStatus()) {
                    case 1:
                        isNotifyNeeded = true;
                        notifyString = statusStrs[0];
                        updateInformation(statusResponse);
                        hitApiCall();
                        break;
                    case 2:
                        isNotifyNeeded = true;
                        notifyString = statusStrs[1];
                        updateInformation(statusResponse);
                        hitApiCall();
                        break;
                    case 3:
                        isNotifyNeeded = true;
                        notifyString = statusStrs[2];
                        updateInformation(statusResponse);
                        hitApiCall();
                        break;
                    case 4:
                        isNotifyNeeded = true;
                        notifyString = statusStrs[3];
                        updateInformation(statusResponse);
                        break;
                    case 5:
                        isNotifyNeeded = true;
                        notifyString = statusStrs[4];
                        updateInformation(statusResponse);
                        break;
                    case 6:
                        clearTripId();
                        isNotifyNeeded = true;
                        notifyString = statusStrs[6];
                        updateInformation(statusResponse);
                        break;
                    case 7:
                        clearTripId();
                        isNotifyNeeded = false;
                        updateInformation(statusResponse);
                        // For 7 and 10, notifyString is set after updateInformation, but the 7 and
                        // 10 branch there never reads it.
                        notifyString = statusStrs[6];
                        break;
                    case 8:
                        clearTripId();
                        isNotifyNeeded = false;
                        notifyString = statusStrs[6];
                        updateInformation(statusResponse);
                        break;
                    case 9:
                        clearTripId();
                        isNotifyNeeded = false;
                        notifyString = statusStrs[6];
                        updateInformation(statusResponse);
                        break;
                    case 10:
                        clearTripId();
                        isNotifyNeeded = false;
                        updateInformation(statusResponse);
                        notifyString = statusStrs[6];
                        break;
                    case -1:
                        clearTripId();
                        isNotifyNeeded = true;
                        notifyString = statusStrs[6];
                        updateInformation(statusResponse);
                        break;
                }
            }
        }

        @Override
        public void onFailure(Call<TripStatusResponse> call, Throwable t) {
            Log.i("throwable_error", String.valueOf(t.getLocalizedMessage()));
            // A cancelled call fails with "Canceled". Any other failure, one with no message
            // included, switches to the local status 503, which gets a retry action in the
            // notification and code 503 in the broadcast.
            if (!"Canceled".equalsIgnoreCase(t.getLocalizedMessage())) {
                currentTripStatus = 503;
                notifyString = statusStrs[7];
                // Worked through: status 503 reaches the default branch of updateInformation with
                // an empty response. A bound client gets extra_status 503 and extra_text "".
                // Otherwise the foreground notification is rebuilt with the retry action.
                updateInformation(null);
            }
            // Any queued poll is dropped, so after a failure polling resumes only through a new
            // start, such as the retry action.
            handler.removeCallbacks(tripStatusCallRunnable);
        }
    };

    /**
     * Routes the latest result by currentTripStatus, which the caller sets first. response is the
     * body turned back into JSON by Gson, or "" after a failure.
     */
    private void updateInformation(TripStatusResponse statusResponse) {
        String response;
        if (statusResponse == null) response = "";
        else response = gson.toJson(statusResponse);
        Logger.e("GetPassenger res-- ", String.valueOf(response));
        switch (currentTripStatus) {
            case 1:
            case 2:
            case 3:

                if (isBind)
                    sendBroadcast(1, response);
                else {
                    if (display != null && display.equals("1")) {
                        ringNotification();
                    }
                    updateNotification(response);
                }
                break;
            case 4:
                if (isBind)
                    sendBroadcast(1, response);
                else {
                    if (display != null && display.equals("1")) {
                        ringNotification();
                    }
                    updateNotification(response);
                }
                break;
            case 5:

                if (isBind)
                    sendBroadcast(1, response);
                else {
                    if (display != null && display.equals("1")) {
                        ringNotification();
                    }
                    updateNotification(response);
                }
                // Status 5 also saves the full JSON as the receipt details, with receipt_status
                // "1", whether or not a client is bound.
                sessionManger.setSessionValue("receipt_details", response);
                sessionManger.setSessionValue("receipt_status", "1");

                break;
            case 9:
            case 8:
            case -1:
            case 6:
                if (isBind) {
                    sendBroadcast(1, response);
                    stopService();
                } else {
                    // stopForeground(true) removes the foreground notification first. The final
                    // notification is then posted under the same id as an ordinary one, so it
                    // stays after the service stops.
                    stopForeground(true);
                    stopService();
                    notificationManager.notify(Constants.NOTIFICATION_ID, getNotification(response));
                }
                break;

            // While unbound, 7 and 10 keep polling instead of stopping.
            case 7:
            case 10:
                if (isBind) {
                    sendBroadcast(1, response);
                    stopService();
                } else
                    hitApiCall();
                break;

            // Reached by 503 and by any status the response switch lists but this one does not.
            default:
                if (isBind) {
                    Logger.e("Service", response);
                    sendBroadcast(currentTripStatus == 503 ? 503 : 1, response);
                } else
                    updateNotification("");
                break;
        }
    }

    /**
     * Local broadcast on action "com.grand.status", received only inside this app. extra_status is
     * 1 or 503, and extra_text is the JSON response or an empty string.
     */
    private void sendBroadcast(int statusCode, String text) {
        Intent intent = new Intent("com.grand.status");
        intent.putExtra("extra_status", statusCode);
        intent.putExtra("extra_text", text);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Scans the running services for this class with its foreground flag set. From Oreo on,
     * getRunningServices lists only the caller's own services, which still covers this check.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cancels the call in flight and drops the queued poll before stopSelf, so no later callback
     * reschedules a poll. It shares the instance lock with callStatusApi, so statusCall is not
     * replaced during the cancel.
     */
    public synchronized void stopService() {
        if (statusCall != null) statusCall.cancel();
        handler.removeCallbacks(tripStatusCallRunnable);
        stopSelf();
    }

    /**
     * Builds, without posting, a notification for currentTripStatus, and returns null if building
     * throws. statusDesc only fills the extra_text extra and the "tripinprogress" check; the
     * visible text is always notifyString.
     */
    public Notification getNotification(String statusDesc) {
        try {
            Intent intent;
            PendingIntent pendingIntent = null;

            NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this, CHANNEL_ID);

            switch (currentTripStatus) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 9:
                case 7:
                    intent = new Intent(this, SplashActivity.class);
                    intent.putExtra("extra_text", statusDesc);
                    intent.putExtra("trip_id", tripId);
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                    notificationCompat.setAutoCancel(true);
                    notificationCompat.setOngoing(false);
                    notificationCompat.setContentIntent(pendingIntent);
                    // Building a status 5 notification also ends the trip locally: cancelTrip
                    // drops polling and clears the trip id.
                    if (currentTripStatus == 5)
                        cancelTrip();
                    break;
                // The retry action is a start intent with no extras. onStartCommand handles it by
                // polling again with the stored tripId.
                case 503:

                    notificationCompat.setOngoing(false);
                    notificationCompat.setAutoCancel(true);
                    intent = new Intent(this, TripInStatusServices.class);
                    // Below Lollipop the action icon is 0, so the action shows no icon.
                    notificationCompat.addAction(Utils.isLollipopHigher() ? R.drawable.ic_book_history : 0, getString(R.string.retry), PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    break;

                default:
                    intent = new Intent(this, SplashActivity.class);
                    intent.putExtra("trip_id", tripId);
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                    notificationCompat.setOngoing(false);
                    notificationCompat.setAutoCancel(true);
                    int track_notify_icon = Utils.isLollipopHigher() ? R.drawable.ic_track_notify : 0;
                    int close_notify_icon = Utils.isLollipopHigher() ? R.drawable.ic_close_noitfy : 0;
                    // The track and close actions appear unless statusDesc is "tripinprogress".
                    // Close sends CLOSE_SERVICE back to onStartCommand.
                    if (!statusDesc.equalsIgnoreCase("tripinprogress")) {
                        notificationCompat.addAction(track_notify_icon, getString(R.string.launch_track), pendingIntent);
                        Intent cancelTripIntent = new Intent(this, TripInStatusServices.class);
                        cancelTripIntent.putExtra(CLOSE_SERVICE, true);
                        notificationCompat.addAction(close_notify_icon, getString(R.string.cls_track), PendingIntent.getService(this, 0, cancelTripIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    } else {
                        notificationCompat.setOngoing(false);
                        notificationCompat.setAutoCancel(true);
                    }
                    break;
            }

            // setOnlyAlertOnce keeps updates under the same id silent. ringNotification supplies
            // the tone when display is "1".
            notificationCompat.setContentText(notifyString)
                    .setContentTitle(notifyString)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setTicker(notifyString)
                    .setOnlyAlertOnce(true)
                    .setWhen(System.currentTimeMillis());

            return notificationCompat.build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Like stopService, but it also clears the trip id and leaves the service running.
     */
    public synchronized void cancelTrip() {
        handler.removeCallbacks(tripStatusCallRunnable);
        if (statusCall != null) statusCall.cancel();
        clearTripId();
    }

    /**
     * Bound clients in the same process use getService to call this instance directly.
     */
    public class LocalBinder extends Binder {
        public TripInStatusServices getService() {
            return TripInStatusServices.this;
        }
    }

    public void ringNotification() {
        // getRingtone returns null when the tone cannot be loaded, and the catch covers the
        // resulting NullPointerException.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            RingtoneManager.getRingtone(this, notification).play();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
