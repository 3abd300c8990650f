/*
 * Declares the HTTP endpoints the app calls through Retrofit; each returns an untyped
 * Call<Object>, and the caller reads the response body. Most calls are scoped to a user: the user
 * id is put into the path and an options map is appended as query parameters, so callers build
 * that map before every request. List endpoints take a page number as a separate query parameter.
 * File uploads target an existing grievance id, so a grievance must be created before files can be
 * attached to it.
 */
package com.calvovan.api;

import com.calvovan.api.request.PostFeedBack;
import com.calvovan.api.request.PostGrievanceIssue;
import com.calvovan.api.request.PostGrievanceNoAttachments;
import com.calvovan.api.request.PostOTPRequest;
import com.calvovan.api.request.UserDetails;
import com.calvovan.model.LatestIdRequest;
import com.calvovan.model.PostContent;
import com.calvovan.model.PostToken;
import com.calvovan.model.QueryBodyRequest;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * This interfaces is used to define API services
 */

public interface ApiService {

    /**
     * Unlike the other two OTP calls, this one also appends the options map as query parameters.
     */
    @POST("users/sendOTP")
    Call<Object> postOTP(@Body PostOTPRequest postOTPRequest ,@QueryMap Map<String,Object> options);

    /**
     * Sends the same request body as the OTP calls and adds no path or query parameters.
     */
    @POST("users/findOrCreate")
    Call<Object> postCreateUser(@Body PostOTPRequest postOTPRequest);

    @POST("users/resendOTP")
    Call<Object> postReSendOTP(@Body PostOTPRequest postOTPRequest);

    /**
     * Posts to the same path as postGrievanceWithoutAttachments, so the server sees only the
     * fields that the chosen body class declares.
     */
    @POST("users/{userId}/grievances")
    Call<Object> postGrievanceIssue(@Body PostGrievanceIssue postGrievanceIssue,@Path("userId")String userId,@QueryMap Map<String,Object> options);

    /**
     * Reads the same users/{id} resource that putUserDetails writes.
     */
    @GET("users/{userId}")
    Call<Object> getHomeScreenInfo(@Path("userId")String userID,@QueryMap Map<String,Object> options);


    /**
     * The only request with no user id, body or options, so it can run before any user exists.
     */
    @GET("districtVillages")
    Call<Object> getVillagesList();

    @PUT("users/{userID}")
    Call<Object> putUserDetails(@Body UserDetails userDetails,@Path("userID")String userID,
                                @QueryMap  Map<String, Object> options);

    @GET("users/{userID}/popup")
    Call<Object> getPopupData(@Path("userID")String userID,@QueryMap Map<String, Object> options);

    /**
     * All three ids are plain strings put into the path as given.
     */
    @GET("users/{userID}/villages/{villageID}/categories/{categoryID}")
    Call<Object> getOfficerDetails(@Path("userID")String userID,@Path("villageID")String villageID,
                                   @Path("categoryID") String categoryID, @QueryMap  Map<String, Object> options);

    @POST("users/{userID}/grievances")
    Call<Object> postGrievanceWithoutAttachments(@Body PostGrievanceNoAttachments postGrievanceNoAttachments,
                                                 @Path("userID")String userID, @QueryMap Map<String, Object> options);

    /**
     * Multipart upload: the grievance id is sent in the path; the audio is one part, and each
     * element of the photo and video arrays becomes a separate part.
     */
    @Multipart
    @POST("users/{userID}/grievances/{grievanceID}/attachFiles")
    Call<Object> postAttachmentsToGrievance(@Path("userID")String userID,@Path("grievanceID")int grievanceID,
                                            @Part MultipartBody.Part audio,
                                            @Part MultipartBody.Part[] photos, @Part MultipartBody.Part[] videos,
                                            @QueryMap Map<String, Object>  options);

    @GET("users/{userID}/grievances/{grievanceID}")
    Call<Object> getGrievanceDetails(@Path("userID")String userID, @Path("grievanceID") int grievanceID,
                                   @QueryMap  Map<String, Object> options);

    /**
     * The page number is sent as its own page query parameter, alongside the options map.
     */
    @GET("users/{userID}/grievances")
    Call<Object> getPastGrievances(@Path("userID")String userID,@Query("page") int pageNo,
                                   @QueryMap  Map<String, Object> options);

    @GET("users/{userID}/messageThreads")
    Call<Object> getMessageThreads(@Path("userID")String userID,
                                   @QueryMap  Map<String, Object> options);

    /**
     * Starts a new thread; postMessageToThread below adds a message to an existing one.
     */
    @POST("users/{userID}/messageThreads")
    Call<Object> postMessageToOfficer(@Body PostContent postContent, @Path("userID")String userID,
                                      @QueryMap  Map<String, Object> options);

    /**
     * Reading and posting messages share one path and differ only by GET versus POST.
     */
    @GET("users/{userID}/messageThreads/{messageThreadID}/messages")
    Call<Object> getMessagesFromMessageThread(@Path("userID") String userID,@Path("messageThreadID") int messageThreadID,
                                              @QueryMap Map<String, Object> options);

    @POST("users/{userID}/messageThreads/{messageThreadID}/messages")
    Call<Object> postMessageToThread( @Body PostContent postContent, @Path("userID")String userID,
                                      @Path("messageThreadID") int messageThreadID,
                                      @QueryMap Map<String, Object> options);


    @GET("users/{userID}/notifications")
    Call<Object> getNotifications(@Path("userID") String userID,@Query("page") int pageNo,
                                  @QueryMap  Map<String, Object> options);

    /**
     * The id of the last notification read goes into the path, and a LatestIdRequest body is sent
     * as well.
     */
    @POST("users/{userID}/notifications/{endingNotificationId}/markAsRead")
    Call<Object> postLastReadNotification(@Path("userID") String userID, @Path("endingNotificationId")  int lastNotificationRead,
                                          @Body LatestIdRequest latestIdRequest, @QueryMap Map<String, Object> options);


    @POST("users/{userID}/setDeviceToken")
    Call<Object> postDeviceToken(@Path("userID") String userID, @Body PostToken postToken,
                                    @QueryMap Map<String, Object> options);

    @GET("users/{userID}/feed")
    Call<Object> getFeed(@Path("userID") String userID,@Query("page") int pageNo,
                                        @QueryMap Map<String, Object> options);

    /**
     * The user id here is an Integer rather than a String; Retrofit turns it into text for the
     * path and rejects a null value.
     */
    @POST("users/{userID}/grievances/{grievanceID}/feedback")
    Call<Object> posFeedBack(@Body PostFeedBack postFeedBack,
                             @Path("grievanceID") int grievanceId,
                             @Path("userID")Integer userID,
                             @QueryMap Map<String, Object> options);
    /**
     * The search terms travel in the request body, not the query string.
     */
    @POST("users/{userID}/search")
    Call<Object> postSearchQuery(@Body QueryBodyRequest body,
                                 @Path("userID") String userId,
                                 @QueryMap Map<String, Object> options);

}
