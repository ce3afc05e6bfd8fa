/*
 * Contract for sending a profile update; results arrive asynchronously through the supplied
 * CallBack.
 */
package com.fenrelin.profile.model;

import com.fenrelin.profile.model.data.ProfileResponse;
import com.fenrelin.utils.CallBack;

public interface ProfileModel {
    void callProfile(String image, String firstname, String mobile, String email, String lastName,String salutation,String password, CallBack<ProfileResponse> callBack);
}
