/*
 * Service, notification and retry actions that the trip-in-progress activity implements.
 */
package com.fenrelin.tripinprogress;

public interface ServiceInterface {

    void stopService(String message);

    void cancelTrip();

    void GenerateLocalNotification();

    void CancelLocalNotification();

    void retry();

    void startService();

    void ringNotification();

}
