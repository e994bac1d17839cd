/*
 * Mostly lowercase underscore keys, grouped under topic comments, with a few display texts and
 * literal words mixed in. Interface fields are implicitly public static final compile-time
 * constants, so Java copies their values into the code that reads them; after changing a value,
 * recompile every caller. Many names share one value, so a name does not mark a distinct key:
 * QUIZ_ID and QUIZ_GROUP_ID both read "grp_id". Before editing a value, search for every constant
 * that holds the same string.
 */
package garmevo.infogeonlib.Constant;

public interface ResponseParameter {

    // Insights
    String GARMEVO_INSIGHTS = "garmevo_insights";
    String INSIGHTS_URL = "garmevo_insights_url";

    String SESSION_ID = "sessid";
    String SESSION_NAME = "session_name";
    /**
     * Capitalised like the HTTP request header of that name, unlike the lowercase keys around it.
     */
    String COOKIE = "Cookie";
    String TOKEN = "token";
    String USER_ID = "uid";
    String NAME = "name";
    String AUTH_EMAIL = "authenticate_email";

    /**
     * A sentence rather than a key, so any equality check against it depends on the exact wording,
     * including the final full stop.
     */
    String NO_MATCH_FOUND = "No match found.";
    String PHONE_EXISTS = "phone_exists";

    //Profile
    String COMMENT_MANDATORY = "comment_mandatory";
    String COMPONENTS = "components";
    String ROLE = "role";
    String ROLES = "roles";
    String DETAILS = "details";
    String USER_GROUPS = "user_groups";
    String FIRST_NAME = "first_name";
    String LAST_NAME = "last_name";
    String GID = "gid";
    String GROUP_NAME = "group_name";
    String EMAIL_ID = "email_id";
    String USER_PHONE = "user_phone";
    String USER_TIMEZONE = "timezone";
    String FEATURE_LEADS = "leads";
    String FEATURE_CONTENT = "content";
    String FEATURE_REPORTING = "reporting";

    String ITEMS = "items";
    /**
     * Holds the same value as POINTS_NID.
     */
    String NID = "nid";
    /**
     * Shares "weight" with MODULE_WEIGHT and ACCOUNT_PROFILE_WEIGHT, so changing one string does
     * not change the others.
     */
    String WEIGHT = "weight";

    //Modules
    String MODULE = "module";
    /**
     * MODULE_ID, MODULE_DOCID, QUIZ_MID and MDOC_MID all hold "mid" and read the same entry.
     */
    String MODULE_ID = "mid";
    String MODULE_DOCID = "mid";
    String MODULE_NAME = "module_name";
    String MODULE_IMAGE = "module_image";
    String MODULE_TAKEN_DATE = "taken_date";
    String MODULE_RATING = "rating";
    String MODULE_DESC = "module_desc";
    String MODULE_WEIGHT = "weight";
    String MODULE_CONSUM_STATUS = "consumption_status";
    String MODULE_MGR_CONSUM_STATUS = "mgr_consumption_status";
    String MODULE_FEEDBACK = "module_feedback";
    /**
     * QUIZ_QUESTION_QID, QUIZ_OPTIONS_QID and QUIZ_GROUP_ID share this "grp_id" value, while
     * QUIZ_POOL_GROUP_ID is the separate "group_id".
     */
    String QUIZ_ID = "grp_id";
    String QUIZ_NAME = "grp_name";
    String QUIZ_MID = "mid";
    String QUIZ_TYPE = "qz_ques_type";
    String ASSIGNED_QUESTION = "assigned_question";
    String IS_POINTS = "is_points";
    String CREATED_QUESTION = "created_question";
    /**
     * The question id key is "qz_id" here, but options point back to their question through the
     * different key "qz_question_id" below.
     */
    String QUIZ_QUESTION_ID = "qz_id";
    String QUIZ_QUESTION_QID = "grp_id";
    String QUIZ_QUESTION_TYPE = "qz_type";
    String QUIZ_QUESTION_TEXT = "qz_question";
    String QUIZ_QUESTION_WEIGHT = "qz_weight";
    /**
     * Minutes and seconds are separate keys; the quiz-level limit further down uses
     * "time_limit_min" and "time_limit_sec" instead.
     */
    String QUIZ_QUESTION_MINUTE = "min";
    String QUIZ_QUESTION_SECOND = "sec";
    String QUIZ_QUESTION_IMAGE = "qa_image_path";
    String QUIZ_QUESTION_CREATED = "created_date";
    String QUIZ_QUESTION_TAGS = "qz_tags";
    String QUIZ_QUESTION_STATUS = "status";
    String ANSWER_ID = "pcaid";

    String QUIZ_OPTIONS_ID = "opt_id";
    String QUIZ_OPTIONS_QUESID = "qz_question_id";
    String QUIZ_OPTIONS_QID = "grp_id";
    String QUIZ_OPTIONS_TEXT = "qz_options";
    String QUIZ_OPTIONS_ANSWER = "qz_answer";
    /**
     * The value ends in "dec", not in the "desc" that the constant name suggests; only the string
     * is matched.
     */
    String QUIZ_OPTIONS_DESC = "qz_answer_score_dec";
    String QUIZ_OPTIONS_SCORE = "qz_answer_score";
    String QUIZ_OPTIONS_STATUS = "status";
    /**
     * The same "created_date" as QUIZ_QUESTION_CREATED, CREATED_DATE and QUIZ_CREATED_DATE.
     */
    String QUIZ_OPTIONS_DATE = "created_date";

    String MODULE_CHAT_STATUS = "chat_status";
    String MODULE_CHAT_NAME = "chat_name";
    String MODULE_STATUS = "status";
    /**
     * Shares "end_date" with QUIZ_ENDDATE.
     */
    String MODULE_ENDDATE = "end_date";

    // Home
    String EXTRA = "extra";
    String HOME_IMAGES = "home_images";
    String HOME_IMAGE = "home_image";
    String INFO_STATUS = "info_status";

    // Periodic
    String FROM_DATE = "from_date";
    /**
     * Has no underscore inside "duedate", while the two keys after it do have one before "type"
     * and "details".
     */
    String DUE_DATE = "duedate";
    String DUE_DATE_TYPE = "duedate_type";
    String DUE_DATE_DETAILS = "duedate_details";
    String QUIZ_ANSWER_TYPE = "answer_type";
    String QUIZ_FEEDBACK = "feedback_option";
    String QUIZ_ATTEMPTS = "number_of_attempt";
    String START_DATE = "start_date";

    //Quiz
    String QUIZ_DESC = "grp_desc";
    /**
     * Among the names that hold "status" are QUIZ_QUESTION_STATUS, QUIZ_OPTIONS_STATUS,
     * MODULE_STATUS, QUIZ_STATUS, MDOC_STATUS, CHANNEL_STATUS and USER_STATUS.
     */
    String STATUS = "status";
    String QUIZ_STATUS = "status";
    /**
     * Shares "type" with POINTS_TYPE.
     */
    String TYPE = "type";
    String QUIZ_POOL_DATA = "pool_data";
    String QUIZ_ENDDATE = "end_date";
    String VOLUME = "volume";
    String CREATED_DATE = "created_date";
    String QUIZ_CREATED_DATE = "created_date";
    String QUIZ_IS_POOL = "is_pool";
    String OCCURRENCE_TYPE = "occurrence_type";
    String ASSIGNED_GROUP = "assigned_group";
    String QUIZ_SHUFFLE_ANSWERS = "shuffle_answer";
    String QUIZ_SHUFFLE_QUESTIONS = "shuffle_question";
    String QUIZ_MEDIA_TYPE = "media_type";
    String QUIZ_POOL_GROUP_ID = "group_id";
    String QUIZ_GROUP_ID = "grp_id";
    /**
     * Shares "docid" with MODULE_HTML_DOCID; it is not the same key as MDOC_ID, which is "mdid".
     */
    String MDOC_DOCID = "docid";
    String QUIZ_PASS_PERC = "passing_score";
    String QUIZ_TOTAL_POINTS = "total_points";
    String QUIZ_RESTRICTIONS = "quiz_restrictions";

    // DRAFT
    String CMID = "cmid";
    String BARCODE = "barcode";
    String RDID = "rdid";
    String REVENUE = "revenue";
    String REVENUE_MANDATORY = "revenue_mandatory";
    String GPS_MANDATORY = "gps_mandatory";
    String COMMENT = "comment";

    /**
     * Shares "rid" with POINTS_RID.
     */
    String RID = "rid";
    String FID = "fid";
    String SID = "sid";
    /**
     * Holds "ntid", unlike MDOC_ENTITY_ID and PROFILE_DATA_ENTITY_ID, which both hold "entity_id".
     */
    String ENTITY_ID = "ntid";
    String GUID = "guid";


    // Module Feedback/User Reminder/Admin Review
    String MODULE_FIREBASE_ID = "firebase_id";
    String MODULE_USER_REMIN = "user_reminder";
    String MODULE_ADMIN_REMIN = "admin_reminder";
    String MODULE_DOC_FIREBASE_ID = "doc_firebase_id";

    // Document
    String MDOC_ID = "mdid";
    String MDOC_HTML_S3_URL = "html5_s3_url";

    String MDOC_MID = "mid";
    String MDOC_FILE = "doc_file";

    String MDOC_NAME = "doc_name";
    String MDOC_DESC = "doc_desc";
    String MDOC_IMAGE = "doc_image";
    String MDOC_TYPE = "doc_type";
    String MDOC_LINK = "doc_link";
    String MDOC_SEC_ID = "secid";
    String MDOC_SEC_NAME = "section_name";
    String MDOC_SEC_DESC = "section_desc";
    String MDOC_SEC_IS_COMPLETED = "is_completed";

    String MDOC_HTML_PASS_PERC = "min_pass_score";
    String MDOC_HTML_PASS = "is_pass";
    String MDOC_DOC_STATUS = "doc_status";
    String MDOC_SEC_STATUS = "sec_status";
    String MDOC_ENTITY_TYPE = "entity_type";
    String MDOC_ENTITY_ID = "entity_id";
    String MDOC_CREATED_ON = "created_on";
    String MDOC_SEC_TAGS = "section_tags";
    String MDOC_TAGS = "doc_tags";
    String MDOC_CUST_SHARE = "customer_docs";
    String MDOC_SEC_IMAGE = "section_image";
    String MDOC_WEIGHT = "md_weight";
    String MDOC_STATUS = "status";
    /**
     * Shares "uri" with CREATED_USER_PIC.
     */
    String MDOC_URi = "uri";
    String MDOC_DOC_MIN_TIME = "min_time";
    String MDOC_FILENAME = "filename";
    /**
     * The same two strings as QUIZ_TIME_LIMIT and QUIZ_TIME_SEC_LIMIT.
     */
    String MDOC_DOC_MIN_TIME_MIN = "time_limit_min";
    String MDOC_DOC_MIN_TIME_SEC = "time_limit_sec";
    String MDOC_DOC_COMPLETED = "viewed";


    String CHANNEL = "channel";
    /**
     * Shares "chid" with MODULE_CHANNEL_ID.
     */
    String CHANNEL_ID = "chid";
    String CHANNEL_NAME = "channel_name";
    String CHANNEL_DESC = "channel_desc";
    String CHANNEL_TAGS = "channel_tags";
    /**
     * Shares "created_on" with MDOC_CREATED_ON and MODULE_CREATED_DATE.
     */
    String CHANNEL_CREATED_DATE = "created_on";
    String CHANNEL_MANAGERS = "channel_managers";
    String CHANNEL_MANAGER = "channel_manager";
    /**
     * Shares "created_by" with LEAD_MANAGER and MODULE_CREATED_BY.
     */
    String CHANNEL_CREATED_BY = "created_by";
    String CHANNEL_IMAGE = "channel_image";

    /**
     * Holds "sub_channel_chid", which differs from MODULE_SUB_CHANNEL_ID's "sub_channel_id".
     */
    String MODULE_SUB_CHANNEL_CHID = "sub_channel_chid";
    String MODULE_DOCS = "module_docs";

    String CREATED_USER_PIC = "uri";
    String CREATE_USER_NAME = "created_by_name";
    String CHAT_PROFILE = "chat_profile";

    String MODULE_NEW_DOC = "new_doc";
    String USER_PIC = "user_pic";

    String USER_ACCESS = "access";

    String QUIZ_TIME_LIMIT = "time_limit_min";
    String QUIZ_TIME_SEC_LIMIT = "time_limit_sec";

    String PERIODIC_TYPE = "periodic_type";
    String DATE = "date";
    String TIME = "time";

    /**
     * Display text with dashes and spaces, not a key.
     */
    String SELECT_GROUP = "- Select group -";
    String CHANNEL_STATUS = "status";
    String CHANNEL_WEIGHT = "channel_weight";

    String MODULE_USER_POINTS = "user_points";

    /**
     * Display text, ending in three dots.
     */
    String LOADING = "Loading...";

    String ACCOUNT_WEBSITE = "website";
    String ACCOUNT_FB = "account_fburl";
    String ACCOUNT_TWITTER = "account_twitterurl";
    String ACCOUNT_LINKEDIN = "account_linkedurl";
    String ACCOUNT_CUST_ID = "customer_id";
    String ACCOUNT_LAT_LNG = "lat_lng";
    String ACCOUNT_NAME = "account_name";
    String ACCOUNT_LOGO = "account_logo";
    String ACCOUNT_STREET = "street";
    String ACCOUNT_LOCALITY = "locality";
    String ACCOUNT_CITY = "city";
    String ACCOUNT_STATE = "state";
    String ACCOUNT_COUNTRY = "country";
    /**
     * Shares "email" with EMAIL.
     */
    String ACCOUNT_EMAIL = "email";
    String ACCOUNT_CONTACT = "contact_no";
    String ACCOUNT_ADDRESS_ID = "aid";
    /**
     * A bare "id", which no other constant here holds.
     */
    String ACCOUNT_PROFILE_ID = "id";
    String ACCOUNT_PROFILE_IS_OPTION = "is_options";
    String ACCOUNT_PROFILE_ATT_NAME = "att_name";
    String ACCOUNT_PROFILE_WEIGHT = "weight";
    String ACCOUNT_PROFILE_VALUES = "values";
    String ACCOUNT_PROFILE_OP_ID = "op_id";
    String ACCOUNT_PROFILE_OP_VALUE = "op_value";

    /**
     * Written in camel case, unlike most keys, so matching depends on the exact letter case.
     */
    String IS_RESET_PASS = "isResetPass";

    String FIREBASE_TOKEN = "firebase_token";

    //OTP
    String OTP = "OTP";

    // Code
    String CODE = "code";
    String CODE_JSON = "code_json";
    String IS_CUSTOMER_FORM = "is_customer_form";
    String DISCOUNT = "discount";
    String DISCOUNT_MANDATORY= "discount_mandatory";
    /**
     * The discount keys come as a value and a "_mandatory" pair; markup has no such pair.
     */
    String MARKUP = "markup";

    // leads
    String LEAD_CID = "lead_cid";
    String LEAD_MID = "lead_mid";
    String LEAD_NAME = "lead_c_name";
    String LEAD_MOBILE = "lead_c_mobile";
    String LEAD_EMAIL_ID = "lead_c_email_id";
    String LEAD_PRODUCT = "lead_c_product";
    String LEAD_PROGRAM = "lead_c_program";
    String LEAD_PIN = "lead_c_pin";
    String LEAD_SATGE = "lead_c_stage";
    String LEAD_SOURCE = "lead_c_source";
    String LEAD_NOTES = "lead_c_notes";
    String LEAD_STATUS = "lead_c_status";
    /**
     * Holds "created_by" without the "lead_c_" prefix, while LEAD_CREATED_BY holds
     * "lead_c_created_by".
     */
    String LEAD_MANAGER = "created_by";
    String LEAD_CREATED_BY = "lead_c_created_by";
    String LEAD_UPDATED = "lead_c_updated_on";
    String LEAD_CREATED = "lead_c_created_on";
    String LEAD_CLOSED = "lead_c_closed";
    String LEAD_LAT = "lead_c_lat";
    String LEAD_LNG = "lead_c_lng";
    String LEAD_CITY = "lead_c_city";
    String LEAD_ASSIGN_TYPE = "lead_c_assigned_type";
    String LEAD_ASSIGN_ACCOUNT = "lead_c_assigned_account";
    String LEAD_CLOSURE = "lead_c_closure";

    // lead Action
    String LEAD_ACT_GUID = "lead_guid";
    String LEAD_ACT_TYPE = "lead_act_type";
    String LEAD_ACT_DESC = "lead_act_text";
    String LEAD_ACT_VALUE = "lead_act_setvalue";
    String LEAD_ACT_CREATED = "lead_act_created";
    String LEAD_ACT_NAME = "lead_act_name";

    // user
    String TOTAL_USERS = "total_users";
    /**
     * Holds "status"; USER_STATUS_ further down, with its trailing underscore, holds
     * "user_status".
     */
    String USER_STATUS = "status";
    String USER_ATTRIBUTES = "user_attributes";
    /**
     * Shares "attribute_value" with PROFILE_DATA_FIELD_VALUE.
     */
    String ATTRIBUTE_VALUE = "attribute_value";
    String ATTRIBUTE_NAME = "attribute_name";
    String ATTRIBUTE_OPTION = "attribute_option";
    String VALUE = "value";

    String AS_LIST = "aslist";
    /**
     * LEAD_PROFILE_GUID and LEAD_GUID hold the same string.
     */
    String LEAD_PROFILE_GUID = "lead_m_guid";
    String LEAD_GUID = "lead_m_guid";

    // PROFILE DATA
    String PROFILE_DATA_FIELD_ID = "eaid";
    String PROFILE_DATA_VALUE_ID = "eaoid";
    String PROFILE_DATA_ENTITY_ID = "entity_id";
    String PROFILE_DATA_FIELD_VALUE = "attribute_value";

    // Multiple Answers
    String MULTIPLE = "multiple";

    // Registration
    String USER_STATUS_ = "user_status";
    String MASTER_ACCOUNT = "master_account_name";
    String USER_LOGIN = "login";
    String PICTURE = "picture";
    String USER = "user";
    String USER_COMPANY = "cm_name";
    String EMAIL = "email";
    /**
     * COMPANY_ADMIN and IS_USER_GROUP_ADMIN are title-case texts with spaces, while GROUP_ADMIN is
     * the key "group_admin".
     */
    String COMPANY_ADMIN = "Company Admin";
    String IS_USER_GROUP_ADMIN = "Group Admin";
    String GROUP_ADMIN = "group_admin";

    // Certification
    String MODULE_CERTIFICATION = "certification";

    // Module data
    String MODULE_COMPLETED = "completed_date";
    String MODULE_SCORM_TAKEN_DATE = "taken_time";
    String MODULE_SCORM_PERCENT = "score_percent";
    String MODULE_M_STATUS = "m_status";
    String MODULE_SCORM_SUCC_STATUS = "outcome";
    String MODULE_CREATED_BY = "created_by";
    String MODULE_CREATED_DATE = "created_on";
    String MODULE_TAGS = "module_tags";
    String MODULE_POINTS = "all_docs_viewed_points";
    String MODULE_PASS_STATUS = "pass_status";
    String MODULE_DOC_LIKED = "liked";

    // html5
    String MODULE_HTML_SCORE = "score";
    String MODULE_HTML_PERCENT = "percent";
    /**
     * Camel case "maxScore", unlike the lowercase "score" and "percent" beside it.
     */
    String MODULE_HTML_MAX_SCORE = "maxScore";
    String MODULE_HTML_DOCID = "docid";

    // SCORM
    String MODULE_SCORM_COMP_STATUS = "completed";

    String MODULE_SUB_CHANNEL_NAME = "sub_channel_name";
    String MODULE_SUB_CHANNEL_ID = "sub_channel_id";
    String MODULE_DOC_COMMENTS_FLAG = "allow_comments";
    String MODULE_DOC_DOWNLOAD_FLAG = "allow_download";
    String MODULE_DOC_LIKES_FLAG = "allow_likes";
    String MODULE_DOC_VIEWS_FLAG = "allow_views";

    String SUBMISSION_ID = "submission_id";
    String SUBMITTED_TIME = "submitted_time";
    String LEAD_CONFIG_DESC = "lead_config_desc";

    /**
     * The value is "total_response", not a form of "responded".
     */
    String TOTAL_RESPONDED = "total_response";

    // Lead config
    String LEAD_CONFIG_STATUS = "lead_config_status";
    String LEAD_CONFIG_WEIGHT = "lead_config_weight";
    String LEAD_CONFIG_NAME = "lead_config_name";
    String LEAD_CONFIG_TYPE = "lead_config_type";
    String LEAD_CONFIG_DEFAULT_TYPE = "lead_default_type";
    String LEAD_CONFIG_CREATED = "lead_config_created_on";
    String LEAD_CONFIG_UPDATED = "lead_config_updated_on";
    String LEAD_CONFIG_ID = "lead_configid";

    // Features
    String FEATURE_VALUES = "values";

    // Spinner
    String SELECT = "select";

    String MODULE_QUIZ_AVG = "quiz_avg_pass_percent";

    // Points
    String POINTS_PID = "ptsid";
    String POINTS_NID = "nid";
    String POINTS_CID = "cid";
    String POINTS_RID = "rid";
    String POINTS_TYPE = "type";
    String POINTS_VALUE = "points";
    String POINTS_OPTION_ID = "option_id";
    String POINTS_RANGE_FROM = "range_from";
    String POINTS_RANGE_TO = "range_to";
    String POINTS_RULES_ID = "rules_id";
    String POINTS_RULES_INFO = "rules_info";
    String POINTS_RULES_OP = "rules_operator";
    String RULES = "rules";

    //Taxonomy
    String TAXO_VID = "vid";
    String TAXO_VOC_NAME = "voc_name";
    String TAXO_TID = "tid";
    String TAXO_ITEM_NAME = "item_name";
    String TAXO_PID = "pid";

    String MODULE_PASS_ALL_DOCS = "pass_all_docs_viewed";
    /**
     * The same "chid" as CHANNEL_ID.
     */
    String MODULE_CHANNEL_ID = "chid";

    // Conversation
    String TITLE = "title";
    String ANSWER = "answer";

    String DRAFT_ID = "draft_id";

    String EMPTY_STRING = "";
    /**
     * Lowercase type words sit here beside REQUIRED and MANDATORY, two distinct strings.
     */
    String TEXTFIELD = "textfield";
    String TEXTAREA = "textarea";
    String NUMBER = "number";
    String PHOTO = "photo";
    String VIDEO = "video";
    String REQUIRED = "required";
    String MANDATORY = "mandatory";
    String WEBFORM = "webform";
    String VOICE = "voice";
    String GPS = "gps";
    String CHECKBOX = "checkbox";

    /**
     * These are words held as strings, so comparing with them is string equality, not a boolean or
     * null test.
     */
    String TRUE = "true";
    String FALSE = "false";
    String NULL = "null";

    //converse
    String QUESTION = "question";
    String QUESTION_TYPE = "question_type";
    String RESULT = "result";
    String USERS = "users";
}
