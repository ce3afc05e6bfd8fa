/*
 * Declares the Retrofit HTTP interface the app uses for each server call listed here. Most methods
 * hit one shared path, segments, and choose the server action with a fixed type query value. They
 * add the interface language as a lang query parameter and, for POSTs, send a request object as
 * the body. Methods marked with a bare GET instead take a complete URL at call time, which
 * Retrofit uses in place of the base URL. Each method only builds a Call, and nothing is sent
 * until the caller executes or enqueues it.
 */
package com.fenrelin.retrofit;

import com.fenrelin.favourites.model.data.FavouriteRequest;
import com.fenrelin.favourites.model.data.FavouriteResponse;
import com.fenrelin.home.model.data.AddFavouriteRequest;
import com.fenrelin.home.model.data.BookRequestModel;
import com.fenrelin.home.model.data.BookResponse;
import com.fenrelin.home.model.data.CancelDriverResponse;
import com.fenrelin.home.model.data.DriverUpdateRequest;
import com.fenrelin.home.model.data.LaterRequestModel;
import com.fenrelin.home.model.data.LaterResponse;
import com.fenrelin.home.model.data.NearestDriverListResponse;
import com.fenrelin.home.model.data.NearestDriverRequest;
import com.fenrelin.login.model.data.LoginRequest;
import com.fenrelin.login.model.data.LoginResponse;
import com.fenrelin.mybookings.model.data.CancelTripRequest;
import com.fenrelin.mybookings.model.data.CancelTripResponse;
import com.fenrelin.mybookings.model.data.MyBookingRequest;
import com.fenrelin.mybookings.model.data.MyBookingResponse;
import com.fenrelin.otp.model.data.OtpVerifyRequest;
import com.fenrelin.otp.model.data.OtpVerifyResponse;
import com.fenrelin.paymenttype.model.data.FareUpdateRequest;
import com.fenrelin.paymenttype.model.data.FareUpdateResponse;
import com.fenrelin.placepicker.model.data.FavouritePlaceRequest;
import com.fenrelin.placepicker.model.data.FavouritePlaceResponse;
import com.fenrelin.placepicker.model.data.NearbyPlaceResponse;
import com.fenrelin.placepicker.model.data.RecentPlaceRequest;
import com.fenrelin.placepicker.model.data.RecentPlaceResponse;
import com.fenrelin.profile.model.data.ProfileRequest;
import com.fenrelin.profile.model.data.ProfileResponse;
import com.fenrelin.rating.model.data.RatingRequest;
import com.fenrelin.register.model.data.RegisterRequest;
import com.fenrelin.splash.model.data.GetCoreResponse;
import com.fenrelin.tripdetails.model.data.TripDetailRequest;
import com.fenrelin.tripdetails.model.data.TripDetailResponse;
import com.fenrelin.tripinprogress.model.data.TripInProgressRequest;
import com.fenrelin.tripinprogress.model.data.TripInProgressResponse;
import com.fenrelin.tripinprogress.model.data.TripStatusRequest;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.googleApi.model.DirectionModel;
import com.fenrelin.utils.googleApi.model.DistanceMatrixResponse;
import com.fenrelin.wallet.model.data.WalletAddRequest;
import com.fenrelin.wallet.model.data.WalletAddResponse;
import com.fenrelin.wallet.model.data.WalletRequest;
import com.fenrelin.wallet.model.data.WalletResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiManager {
    /**
     * Shared path prefix for every typed endpoint. Annotation values need a compile-time constant,
     * and this implicitly static final field is one, so changing it moves every POST and the
     * config GET together.
     */
    String segments = "/mobileapi120/index/Z3JhbmRsaW1vX2JPSGdESVczYUZUdTNEQ05LWGJVRzdMYjlPdzJITlhEWW0=/";
    /**
     * The only typed GET here; it takes just the language and returns the core configuration.
     */
    @GET(segments + "?type=getcoreconfig")
    Call<GetCoreResponse> getConfig(@Query("lang") String lang);

    @POST(segments + "?type=savebooking")
    Call<BookResponse> bookRequest(@Query("lang") String lang, @Body BookRequestModel bookRequestModel);

    @POST(segments + "?type=get_trip_detail")
    Call<TripDetailResponse> getTripDetails(@Query("lang") String lang,
                                            @Body TripDetailRequest tripDetailRequest);

    @POST(segments + "?type=get_favourite_list")
    Call<FavouriteResponse> favouritePlaces(@Query("lang") String lang,
                                            @Body FavouriteRequest favouriteRequest);

    @POST(segments + "?type=get_recent_places")
    Call<RecentPlaceResponse> getRecentPlaces(@Query("lang") String lang,
                                              @Body RecentPlaceRequest recentPlaceRequest);

    /**
     * The parameter order differs from most methods, but Retrofit maps arguments by annotation,
     * not position, so the model still becomes the body and lang the query.
     */
    @POST(segments + "?type=passenger_later_bookings")
    Call<LaterResponse> getHome(@Body LaterRequestModel laterRequestModel,
                                @Query("lang") String lang);

    /**
     * Same server action as favouritePlaces, but the reply is parsed into FavouritePlaceResponse,
     * so both models must fit what get_favourite_list returns.
     */
    @POST(segments + "?type=get_favourite_list")
    Call<FavouritePlaceResponse> getFavouritePlaces(@Query("lang") String lang,
                                                    @Body FavouritePlaceRequest favouritePlaceRequest);

    /**
     * The caller supplies the full URL, including its query. The raw body is returned for the
     * caller to parse.
     */
    @GET
    Call<ResponseBody> getGeocodeApi(@Url String url);

    @GET
    Call<ResponseBody> getPlaceDetailFromPlaceIdApi(@Url String url);

    /**
     * Add, edit and delete all send an AddFavouriteRequest and read a CancelDriverResponse; only
     * the type value tells the server which operation to perform.
     */
    @POST(segments + "?type=add_favourite")
    Call<CancelDriverResponse> addFavourite(@Query("lang") String lang,
                                            @Body AddFavouriteRequest addFavouriteRequest);

    @POST(segments + "?type=edit_favourite")
    Call<CancelDriverResponse> editFavourite(@Query("lang") String lang,
                                             @Body AddFavouriteRequest editFavouriteRequest);

    @POST(segments + "?type=delete_favourite")
    Call<CancelDriverResponse> deleteFavourite(@Query("lang") String lang,
                                               @Body AddFavouriteRequest deleteRequest);

    /**
     * A full-URL GET parsed straight into NearbyPlaceResponse, unlike the geocode and place-detail
     * calls, which return raw bodies.
     */
    @GET
    Call<NearbyPlaceResponse> getNearestPlaceApi(@Url String url);

    @POST(segments + "?type=nearestdriver_list")
    Call<NearestDriverListResponse> nearestDriver(@Query("lang") String lang,
                                                  @Body NearestDriverRequest nearestDriverRequest);

    @POST(segments + "?type=passenger_trips_list")
    Call<MyBookingResponse> myBookings(@Query("lang") String lang,
                                       @Body MyBookingRequest myBookingRequest);

    @POST(segments + "?type=cancel_trip")
    Call<CancelTripResponse> cancelTrip(@Query("lang") String lang,
                                        @Body CancelTripRequest cancelTripRequest);

    @POST(segments + "?type=wallet_add_money")
    Call<WalletAddResponse> addWallet(@Body WalletAddRequest addRequest, @Query("lang") String lang);

    @POST(segments + "?type=passenger_wallet_history")
    Call<WalletResponse> walletHistory(@Body WalletRequest walletRequest, @Query("lang") String lang);

    /**
     * The three registration steps map to login, verify and register. resendOtp sends the same
     * request type as verify but reads its reply as a LoginResponse, like login.
     */
    @POST(segments + "?type=passenger_account_registration_step1")
    Call<LoginResponse> login(@Query("lang") String lang,
                              @Body LoginRequest loginRequest);

    @POST(segments + "?type=resend_otp")
    Call<LoginResponse> resendOtp(@Query("lang") String lang,
                                  @Body OtpVerifyRequest otpResendRequest);

    @POST(segments + "?type=passenger_account_registration_step2")
    Call<OtpVerifyResponse> verify(@Query("lang") String lang,
                                   @Body OtpVerifyRequest verifyRequest);

    @POST(segments + "?type=passenger_account_registration_step3")
    Call<OtpVerifyResponse> register(@Query("lang") String lang,
                                     @Body RegisterRequest registerRequest);

    /**
     * POST with no body. The type and device_type=1 come from the fixed string, and Retrofit
     * appends lang and then pagename in parameter order. A call for pagename about therefore ends
     * with &device_type=1&lang=...&pagename=about.
     */
    @POST(segments + "?type=dynamic_page&device_type=1")
    Call<ResponseBody> callCms(@Query("lang") String lang, @Query("pagename") String pagename);

    /**
     * check_confirmed_status, getdriver_update and getdriver_reply all send a DriverUpdateRequest
     * and read a CancelDriverResponse, differing only in the type value.
     */
    @POST(segments + "?type=check_confirmed_status")
    Call<CancelDriverResponse> checkTripStatus(@Body DriverUpdateRequest driverStatus, @Query("lang") String lang);

    @POST(segments + "?type=getdriver_update")
    Call<CancelDriverResponse> driverTripUpdate(@Body DriverUpdateRequest updateRequest, @Query("lang") String lang);


    @POST(segments + "?type=getpassenger_update")
    Call<TripStatusResponse> getTripStatus(@Body TripStatusRequest statusRequest, @Query("lang") String lang);

    @POST(segments + "?type=update_ratings_comments")
    Call<CancelDriverResponse> driverRating(@Body RatingRequest ratingRequest, @Query("lang") String lang);

    @POST(segments + "?type=getdriver_reply")
    Call<CancelDriverResponse> driverReplyCancel(@Body DriverUpdateRequest updateRequest, @Query("lang") String lang);

    /**
     * Full-URL GETs whose replies the configured converter parses into the direction and
     * distance-matrix models.
     */
    @GET
    Call<DirectionModel> getDirectionsApi(@Url String url);

    @GET
    Call<DistanceMatrixResponse> getDistanceMatrixApi(@Url String url);

    @POST(segments + "?type=edit_passenger_profile")
    Call<ProfileResponse> passengerProfile(@Body ProfileRequest profileRequest, @Query("lang") String lang);

    /**
     * Same get_trip_detail action as getTripDetails but with different request and response types,
     * so the server reply must fit both models.
     */
    @POST(segments + "?type=get_trip_detail")
    Call<TripInProgressResponse> tripDetails(@Query("lang") String lang,
                                             @Body TripInProgressRequest tripInProgressRequest);


    /**
     * The body comes before lang, as in the wallet and status calls. The fare update object is
     * sent as the body and lang as a query parameter.
     */
    @POST(segments + "?type=tripfare_update")
    Call<FareUpdateResponse> TripFareUpdate(@Body FareUpdateRequest fareUpdateRequest, @Query("lang") String lang);
}
