/*
 * Gathers the app's shared literals and some mutable global state in one class: name strings, UI
 * sizes, language names and codes, media path fragments, and, in nested interfaces, JSON field
 * names, request codes, query parameter names and grievance status strings. Top-level members are
 * public static and mostly not final, so any code can reassign them at runtime. Fields declared
 * inside the nested interfaces are implicitly public static final and cannot change.
 */
package com.calvovan.utils;

import android.view.ViewGroup;

public class Constants {
    public static String  MAGIC_OTP = "*01*";
    public static String TELUGU = "Telugu";
    public static String ENGLISH = "English";
    public static String HINDI = "Hindi";
    public static long CONNECTION_TIME_OUT_PERIOD = 60;
    /**
     * A process-wide switch that starts false; see the flags further down.
     */
    public static boolean IS_MESSAGES_REFRESH_REQUIRED = false;
    /**
     * Language display names and their two-letter codes are separate constants; te and en are ISO
     * 639-1 codes.
     */
    public static String LANGUAGUE_SELECTED = "selected_lang";
    public static String TELUGU_LANGUAGE_CODE = "te";
    public static String ENGLISH_LANGUAGE_CODE = "en";

    /**
     * Each snake_case name in this block differs from every other top-level String here, so two
     * values stored under different constants cannot overwrite one another.
     */
    public static String USER_ID = "user_id";
    public static String USER_MOBILE = "user_mobile";
    public static String USER_NAME="user_name";
    public static String USER_EMAIL = "user_email";
    public static String MANDALS_VILLAGES = "mandal_village";
    public static String VILLAGE_ID = "village_id";
    public static String DISTRICT_ID = "district_id";
    public static String VILLAGE_NAME = "village_name";
    public static String MANDAL_NAME = "mandal_name";
    public static String DISTRICT_NAME = "district_name";
    public static String USER_LOCATION = "user_location";
    public static String FIRE_BASE_ID = "firebase_id";
    public static String MANDATORY_GRIEVANCE_TYPE_IDS ="mandatory_grievance_type_ids";
    public static String MESSAGE_THREAD_ID = "message_thread_id";
    public static String INIT_CACHE_TIME = "intial_cahce_time";
    public static String POP_UP_SNOOZE_TIME = "pop_up_snooze_time";
    public static String POP_VISIBLED_TIME = "current_time";
    /**
     * These flags start false and, as non-final statics, act as process-wide switches that any
     * code can set or clear; they are neither volatile nor persisted, so they return to false
     * whenever the process restarts.
     */
    public static boolean IS_REFRESH_REQUIRED = false;
    public static boolean IS_LOCATION_CHANGED = false;
    public static boolean IS_TOKEN_REFRESHED = false;
    /**
     * CARD_HEIGHT holds the WRAP_CONTENT sentinel, which Android layout params read as
     * size-to-content rather than as a height, so it must not be used in arithmetic as a pixel
     * size.
     */
    public static int HORIZONTAL_CARDS_COUNT = 5;
    public static int CARD_LEFT_RIGHT_MARGIN = 0;
    public static int CARD_WIDTH = 500;
    public static int CARD_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static int CARD_MARGIN = 10;
    /**
     * These two have no initializer, so they read 0 until some code assigns them.
     */
    public static int CARD_TOP_BOTTOM_MARGIN;
    public static int HEADER_BOTTOM_MARGIN ;

    public static String BUNDLE_KEY = "bundle";
    public static String GRIEVANCES_TYPES_KEY = "grievances";
    public static String CATEGORIES_NAME_KEY = "categoriesName";
    public static String CATEGORY_KEY = "category";
    public static String CATEGORY_ID_KEY = "category_id";
    public static String GRIEVANCES_ID_KEY = "grievances_id";
    public static String MESSAGE_KEY = "message";
    /**
     * The two request codes differ (88 and 99), so code comparing a returned code against them can
     * tell the two apart.
     */
    public static int CLOSE_ACTIVITY_REQUEST_CODE = 88;
    public static int CLOSE_CATEGORY_ACTIVITY_REQUEST_CODE = 99;
    public static String LANDING_INFO = "landing_info";
    public static String IMAGES_PATH = "images_path";
    public static String GRIEVANCE_TYPE_IDS = "grivance_type_ids";

    public static String LOCATION_UPDATE = "location_update";
    public static String OFFICER_ID = "officer_id";
    public static String GRIEVANCE_ID = "grievance_id";
    public static String GRIEVANCE_ACTION = "grievance_action";
    public static String GRIEVANCE_UPDATES = "grievance_updates";
    public static String ESCALATION_ID = "escalation_id";
    public static String MEDIA_URL = "media_url";
    public static String MEDIA_URL_LIST = "media_url_list";
    public static String MEDIA_TYPE = "media_type";
    public static String MEDIA_POSITION = "media_position";
    public static String VIDEO_SIZE = "video_size";
    public static String OFFICER_NAME = "officer_name";
    public static String OFFICER_DESIGNATION = "officer_designation";
    public static String OFFICER_AVATAR = "officer_avatar";
    public static String IS_ATTACHMENT_MANDATORY = "is_attachment_mandatory";
    public static String FROM = "FROM";
    public static String HAS_MESSAGES = "is_new_message";
    public static String EN_SELECT_DISTRICT = "Select District";
    public static String TE_SELECT_DISTRICT = "\u0c1c\u0c3f\u0c32\u0c4d\u0c32\u0c3e\u0c28\u0c41 \u0c0e\u0c02\u0c1a\u0c41\u0c15\u0c4b\u0c02\u0c21\u0c3f";
    public static String EN_SELECT_MANDAL ="Select Mandal";
    public static String TE_SELECT_MANDAL = "మండలాన్ని ఎంచుకోండి";
    public static String EN_SELECT_VILLAGE = "Select Village";
    public static String TE_SELECT_VILLAGE = "\u0c17\u0c4d\u0c30\u0c3e\u0c2e\u0c4d\u0c2e\u0c3e\u0c28\u0c4d\u0c28\u0c3f \u0c0e\u0c02\u0c1a\u0c41\u0c15\u0c4b\u0c02\u0c21\u0c3f";

    /**
     * This base ends with a slash, and the path fragments below end with one but do not start with
     * one, so they join by plain concatenation; for example, BASE_MEDIA_URL + IMAGE_CACHED_SMALL +
     * a file name gives the base, then imgcache/small/, then the name, with single slashes between
     * them.
     */
    public static String BASE_MEDIA_URL = "http://localhost:8080/";
    public static String IMAGE_CACHED_THUBNAIL = "imgcache/thumbnail/";
    public static String IMAGE_CACHED_PROFILE = "imgcache/profile/";
    public static String IMAGE_CACHED_LARGE = "imgcache/large/";
    public static String IMAGE_CACHED_MEDIUM = "imgcache/medium/";
    public static String IMAGE_CACHED_POPUP = "imgcache/popup/";
    public static String UPLOAD_POPUPS = "uploads/popups/";
    public static String IMAGE_CACHED_SMALL = "imgcache/small/";
    public static String UPDLOADS_PHOTOS = "uploads/photos/";
    public static String UPDLOADS_AUDIOS = "uploads/audios/";
    public static String UPDLOADS_VIDEOS = "uploads/videos/";



    public static int IMAGE_WIDTH = 400;
    public static int IMAGE_HEIGHT =500;
    /**
     * Unlike most top-level members, these and the three below are final and cannot be reassigned.
     */
    public static final String AUDIO_PATH = "audio_path";
    public static final String PICTURES_PATH = "pictures_path";
    public static final String VIDEOS_PATH = "videos_path";

    public static final String OFFICER_SATISFACTORY_PERCENTAGE = "officer_satisfactory_percentage";
    public static final String CATEGORIES = "categories";
    public static final  String OTP = "otp";

    /**
     * Several of these share a value, such as GRIEVANCE_ESCALATIONS_KEY and
     * GRIEVANCES_ESCALATION_KEY, or UPDATES and UPDATES_KEY, so either name of a pair reads the
     * same JSON field.
     */
    public interface JSON_KEYS {

        String ACTIONS="actions";
        String ACTION_KEY = "action";
        String ATTACHMENT_NEEDED_GRIEVANCE_TYPES = "attachment_needed_grievance_types";
        String CATEGORIES_KEY = "categories";
        String CATEGORY_KEY = "category";
        String GRIEVANCES_KEY = "grievances";
        String LATEST_UPDATES_KEY = "latest_update";
        String ATTACHMENT = "attachment";
        String ATTACHMENTS = "attachments";
        String FILE_NAME_KEY = "file_name";
        String FILE_TYPE_KEY = "file_type";
        String FEEDBACK_KEY = "feedback";
        String GRIEVANCES_TYPES_KEY = "grievance_types";
        String VILLAGES_KEY = "villages";
        String SUCCESS_KEY = "success";
        String GRIEVANCES_TYPES_ID_KEY = "grievance_type_id";
        String GRIEVANCE_ESCALATIONS_KEY = "grievance_escalation";
        String GRIEVANCES_ESCALATION_KEY = "grievance_escalation";
        String AUDIO_VALUE = "audio";
        String PHOTO_VALUE = "photo";
        String CAN_BE_CLOSED_KEY = "can_be_closed";
        String VIDEO_VALUE = "video";
        String GRIEVANCE_ID_KEY = "grievance_id";
        String CURRENT_ESCALATION_KEY = "current_escalation";
        String ESCALATIONS_ACTIONS_KEY = "escalation_actions";
        String RESOLUTION_DEADLINE_KEY = "resolution_deadline";
        String IS_HIDDEN_KEY = "is_hidden";
        String OTP = "otp";
        String TEXT_KEY = "text";
        String NAME_KEY = "name";
        String HEADING_KEY = "heading";
        String MOBILE_KEY = "mobile";
        String USER_ID = "user_id";
        String EMAIL_KEY = "email";
        String FILE_URL = "file_url";
        String AVATAR_KEY = "avatar";
        String DESIGNATION_KEY = "designation";
        String DATA_KEY = "data";
        String UPDATED_AT_KEY = "updated_at";
        String CREATED_AT_KEY = "created_at";
        String DESCRIPTION_KEY = "description";
        String BODY_KEY = "body";
        String MESSAGE_KEY = "message";
        String MESSAGE_THREAD_KEY = "message_thread";
        String USER_KEY = "user";
        String ID_KEY = "id";
        String OFFICER_KEY = "officer";
        String OFFICER_ID_KEY = "officer_id";
        String POPUP_KEY = "popup";
        String MANDAL_KEY = "mandal";
        String MANDAL_ID_KEY = "mandal_id";
        String VILLAGE = "village";
        String MANDALS_KEY = "mandals";
        String UPDATES = "updates";
        String TYPE = "type";
        String CONTENT_KEY = "content";
        String BUTTON_KEY = "button";
        String CANCEL_KEY = "cancel";
        String CONTINUE_KEY = "continue";
        String COLOR_KEY = "color";
        String STATUS = "status";
        String OFFICER_DESIGNATION = "officer_designation";
        String OFFICER_NAME = "officer_name";
        String OFFICER_RATING = "officer_rating";
        String UPDATES_KEY = "updates";
        String COMMENT_KEY = "comment";
        String SNOOZE_TIME = "snooze_time";
        String RESIZED_KEY = "resized";
        String TRANSLATION_KEY = "translation";
        String EXPIRY_TIME = "expiry_time";
        String REF_1 = "ref1";
        String REF_2 = "ref2";
        String REF_3 = "ref3";
        String MESSAGABLE_KEY = "messageable";
        String MESSAGABLE_TYPE = "messageable_type";
        String IMAGE = "image";
        String IS_READ_KEY = "is_read";
        String LAST_PAGE_KEY = "last_page";
    }

    /**
     * Besides the two key names, this holds a screen identifier and a full store page address
     * rather than a key.
     */
    public interface NOTIFICAIONS_KEYS {
        String SCREEN = "screen";
        String TYPE = "type";
        String NOTIFICATION = "Notification_screen";
        String PLAY_STORE = "https://play.google.com/store/apps/details?id=com.calvovan";


    }

    /**
     * The codes are grouped by request method: POST runs from 104 to 113, GET from 202 to 211 and
     * PUT from 301 to 302, so no two share a value and a single callback can switch on them to
     * tell each request apart.
     */
    public interface CODES {
        // POST REQUEST
        int POST_ISSUE = 104;
        int POST_ISSUE_ATTACHMENTS = 105;
        int POST_FIND_OR_CREATE = 106;
        int POST_ENDING_NOTIFICATION = 107;
        int POST_RESEND_OTP = 108;
        int POST_DEVICE_TOKEN = 109;
        int POST_GRIEVANCE_FEEDBACK = 110;
        int POST_MESSAGE_TO_OFFICER = 111;
        int POST_MESSAGE_TO_THREAD = 112;
        int POST_SEARCH_QUERY = 113;
        // PUT REQUEST
        int UPDATE_LOCATION = 301;
        int PUT_USER_PROFILE = 302;
        // GET REQUEST
        int GET_HOME_DATA = 202;
        int GET_VILLAGES = 203;
        int GET_PAST_GRIEVANCES = 204;
        int GET_GRIEVANCE_DETAILS = 205;
        int GET_NOTIFICATIONS = 206;
        int GET_OFFICER_DETAILS = 207;
        int GET_FEED = 208;
        int GET_MESSAGE_THREADS = 209;
        int GET_MESSAGES = 210;
        int GET_POPUP_DATA = 211;

    }

    /**
     * Query parameter names are camelCase, unlike the snake_case JSON keys, and OS maps to osVer,
     * so here the constant name and the sent name differ.
     */
    public interface QUERY {
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String DENSITY = "density";
        String DEVICE_MODEL = "deviceModel";
        String DEVICE_MANUFACTURER = "deviceManufacturer";
        String APP_VER = "appVer";
        String OS = "osVer";
    }

    /**
     * Statuses are lowercase and some contain spaces or a hyphen, so an exact equals check needs
     * the same form; RESSIGNED and RE_ASSIGNED are two different strings and match different
     * inputs.
     */
    public interface GRIEVANCE_STATUS {
        String REJECTED = "rejected";
        String RESSIGNED = "reassigned";
        String RE_ASSIGNED = "re-assigned";
        String RESOLVED = "resolved";
        String OPEN = "open";
        String ESCALATED = "escalated";
        String CANNOT_BE_RESOLVED = "cannot be resolved";
        String IN_PROGRESS = "in progress";
        String AUTHORIZED = "authorized";
        String PENDING_VERIFICATION = "pending verification";
    }





}
