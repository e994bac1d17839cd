/*
 * Turns server replies into beans or string maps, one static parser per reply kind, with no shared
 * state between calls. Almost every parser goes through rows, which yields the objects of a
 * top-level array or of an array under a key. Fields are then read with opt getters, so a missing
 * key gives "" for text (or the stated default) and 0 for ints. The score parsers share score for
 * their common fields, the pulse check parsers share listBean to record the highest entity id, and
 * the quiz question and option parsers walk the same nested reply at different depths.
 */
package garmevo.infogeonlib.Util;

import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.FAQBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckListBean;
import garmevo.infogeonlib.POJO.PulseCheckResponseBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.POJO.TaxonomyTermBean;
import garmevo.infogeonlib.POJO.UserGroupBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import static garmevo.infogeonlib.Constant.ResponseParameter.*;

/**
 * Parses the server's replies into the beans and maps the database takes. Keys are those of
 * ResponseParameter. A reply that does not parse gives "" or an empty list (null for the pulse
 * check holders).
 */
public class JSONUtil {

    /** A top-level value as text; an object or array comes back as its JSON text. */
    public static String parseJSONResponse(String json, String key) {
        try {
            Object value = new JSONObject(json).opt(key);
            // A missing key (opt returns null) and an explicit JSON null (the JSONObject.NULL
            // sentinel) both become "", so callers cannot tell them apart from an empty value.
            return value == null || value == JSONObject.NULL ? "" : value.toString();
        } catch (Exception e) {
            // Malformed text, or a reply that is not a JSON object, lands here.
            return "";
        }
    }

    public static String parseJSONUserProfile(String json, String objectKey, String key) {
        try {
            // getJSONObject throws when objectKey is absent or not an object, which the catch
            // turns into "". A missing inner key gets "" from the optString default instead.
            return new JSONObject(json).getJSONObject(objectKey).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static List<UserGroupBean> parseJSONUserProfileGroupData(String json, String key) {
        List<UserGroupBean> groups = new ArrayList<>();
        // The groups come from the array under key inside a reply object. A gid or admin flag that
        // is absent or not numeric reads as 0.
        for (JSONObject row : rows(json, key)) {
            UserGroupBean bean = new UserGroupBean();
            bean.setGid(row.optInt(GID));
            bean.setGroupName(row.optString(GROUP_NAME));
            bean.setGroupAdmin(row.optInt(GROUP_ADMIN));
            groups.add(bean);
        }
        return groups;
    }

    public static List<ReportListBean> parseJSONResponseReportList(String json) {
        List<ReportListBean> reports = new ArrayList<>();
        // The reply must be a bare array. RDID and the due date default to "0" when absent, and
        // the other text fields default to "".
        for (JSONObject row : rows(json, null)) {
            ReportListBean bean = new ReportListBean();
            bean.setNid(row.optInt(NID));
            bean.setRid(row.optInt(RID));
            bean.setRdid(row.optString(RDID, "0"));
            bean.setTitle(row.optString(TITLE));
            bean.setType(row.optString(TYPE));
            bean.setPeriodicType(row.optString(PERIODIC_TYPE));
            bean.setGid(row.optString(GID));
            bean.setCode(row.optString(CODE));
            bean.setRules(row.optString(RULES));
            bean.setGps(row.optString(GPS));
            bean.setGpsMandatory(row.optString(GPS_MANDATORY));
            bean.setVolume(row.optString(VOLUME));
            bean.setRevenue(row.optString(REVENUE));
            bean.setRevenueMandatory(row.optString(REVENUE_MANDATORY));
            bean.setComment(row.optString(COMMENT));
            bean.setCommentMandatory(row.optString(COMMENT_MANDATORY));
            bean.setDiscount(row.optString(DISCOUNT));
            bean.setDiscountMandatory(row.optString(DISCOUNT_MANDATORY));
            bean.setBarcode(row.optString(BARCODE));
            bean.setIs_customer_form(row.optString(IS_CUSTOMER_FORM));
            bean.setDueDate(row.optString(DUE_DATE, "0"));
            // The single submission flag is the int under OCCURRENCE_TYPE, 0 when that key is
            // absent.
            bean.setSingleSubmission(row.optInt(OCCURRENCE_TYPE));
            reports.add(bean);
        }
        return reports;
    }

    /** Questions assigned to the user's groups: null when the reply has none. */
    public static PulseCheckListBean<PulseCheckCreatedQuestionBean> parseJSONAssignedQuestionList(String json) {
        // This shares questions with the created list and differs only in the key of the array it
        // reads.
        return questions(json, ASSIGNED_QUESTION);
    }

    /** Questions the user created: null when the reply has none. */
    public static PulseCheckListBean<PulseCheckCreatedQuestionBean> parseJSONCreatedQuestionList(String json) {
        return questions(json, CREATED_QUESTION);
    }

    private static PulseCheckListBean<PulseCheckCreatedQuestionBean> questions(String json, String key) {
        List<JSONObject> rows = rows(json, key);
        // An absent, empty or unparsable array returns null before any bean is built. Callers of
        // both question parsers must check for null, unlike the other list parsers, which return
        // empty lists.
        if (rows.isEmpty()) {
            return null;
        }
        List<PulseCheckCreatedQuestionBean> list = new ArrayList<>();
        for (JSONObject row : rows) {
            PulseCheckCreatedQuestionBean bean = new PulseCheckCreatedQuestionBean();
            bean.setGuid(row.optString(GUID));
            bean.setAssignedGroup(row.optString(ASSIGNED_GROUP));
            bean.setQuestionTitle(row.optString(QUESTION));
            bean.setQuestionType(row.optString(QUESTION_TYPE));
            bean.setCreatedDate(row.optString(CREATED_DATE));
            list.add(bean);
        }
        // The entity id is taken over the same rows the beans came from, so it matches the list.
        return listBean(list, rows);
    }

    /** The answers to the user's questions, one bean per answer. */
    public static List<PulseCheckResponseBean> parseJSONUserPulseCheckResponseData(String json) {
        List<PulseCheckResponseBean> list = new ArrayList<>();
        // Each row of the bare array gives one bean. A missing guid, submission id, time or answer
        // becomes "".
        for (JSONObject row : rows(json, null)) {
            PulseCheckResponseBean bean = new PulseCheckResponseBean();
            bean.setGuid(row.optString(GUID));
            bean.setSubmissionId(row.optString(SUBMISSION_ID));
            bean.setSubmittedTime(row.optString(SUBMITTED_TIME));
            bean.setAnsweredValue(row.optString(ANSWER));
            list.add(bean);
        }
        return list;
    }

    /** The number of answers per question, with the highest entity id of the reply. */
    public static PulseCheckListBean<PulseCheckResponseBean> parseJSONUserPulseCheckOverviewResponseData(String json) {
        // Unlike questions, this returns a holder even for an empty reply: its list is empty and
        // its entity id is null.
        List<JSONObject> rows = rows(json, null);
        List<PulseCheckResponseBean> list = new ArrayList<>();
        for (JSONObject row : rows) {
            PulseCheckResponseBean bean = new PulseCheckResponseBean();
            bean.setGuid(row.optString(GUID));
            bean.setTotalResponded(row.optString(TOTAL_RESPONDED));
            list.add(bean);
        }
        return listBean(list, rows);
    }

    private static <T> PulseCheckListBean<T> listBean(List<T> list, List<JSONObject> rows) {
        PulseCheckListBean<T> bean = new PulseCheckListBean<>();
        bean.setList(list);
        // Starting at 0 means a row without ENTITY_ID counts as 0, and negative ids never pull the
        // result below 0. For example, rows with ids 12, 40 and none give 40.
        int entityId = 0;
        for (JSONObject row : rows) {
            entityId = Math.max(entityId, row.optInt(ENTITY_ID));
        }
        // Null is stored only when there are no rows, so an empty reply differs from one whose
        // largest id is 0.
        bean.setEntityId(rows.isEmpty() ? null : entityId);
        return bean;
    }

    /** Accounts as maps of their keys (guid, account_name, street, ...) to text. */
    public static List parseJSONAccountList(String json) {
        // The list is returned raw-typed. Each element is a map of every key of its row to that
        // value's text, built by strings.
        List<HashMap<String, String>> accounts = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            accounts.add(strings(row));
        }
        return accounts;
    }

    public static List<ContentListDataBean> parseJSONContentList(String json) {
        List<ContentListDataBean> channels = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            ContentListDataBean bean = new ContentListDataBean();
            bean.setChid(row.optString(CHANNEL_ID));
            bean.setChannel_name(row.optString(CHANNEL_NAME));
            bean.setChannel_desc(row.optString(CHANNEL_DESC));
            bean.setChannel_image(row.optString(CHANNEL_IMAGE));
            bean.setChannel_tags(row.optString(CHANNEL_TAGS));
            bean.setChannel_weight(row.optString(CHANNEL_WEIGHT));
            bean.setStatus(row.optString(CHANNEL_STATUS));
            channels.add(bean);
        }
        return channels;
    }

    /** Code headers as the maps insertCodeSearchHeaderData takes: header_id, header_label, weight. */
    public static List<HashMap<String, String>> parseJSONCodeHeader(String json) {
        List<HashMap<String, String>> headers = new ArrayList<>();
        // Every key of each header row is copied as text, so keys the server adds pass through
        // unchanged.
        for (JSONObject row : rows(json, null)) {
            headers.add(strings(row));
        }
        return headers;
    }

    /** Code records: each "code_json" object (header id to value) as a map; header "1" is the code. */
    public static List<HashMap<String, String>> parseJSONCodeValues(String json) {
        List<HashMap<String, String>> records = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            // optJSONObject gives null when the row has no object under CODE_JSON, and strings
            // then returns an empty map, so the record can end up holding only "1".
            HashMap<String, String> record = strings(row.optJSONObject(CODE_JSON));
            // The row's CODE fills "1" only when code_json lacks it, so a value already in
            // code_json wins. For example, {"code":"A7","code_json":{"2":"Red"}} becomes
            // {"2":"Red","1":"A7"}.
            if (!record.containsKey("1")) {
                record.put("1", row.optString(CODE));
            }
            records.add(record);
        }
        return records;
    }

    public static List<HTMLScoreInfoDataBean> parseJSONModulesHTMLScoreList(String json) {
        List<HTMLScoreInfoDataBean> scores = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            // HTML rows are tagged "3" and read their taken date from MODULE_TAKEN_DATE, the same
            // key the quiz rows use.
            HTMLScoreInfoDataBean bean = score(row, "3", MODULE_TAKEN_DATE);
            bean.setHtmlPercent(row.optString(MODULE_HTML_PERCENT));
            bean.setMaxScore(row.optString(MODULE_HTML_MAX_SCORE));
            scores.add(bean);
        }
        return scores;
    }

    public static List<HTMLScoreInfoDataBean> parseJSONModulesScormScoreList(String json) {
        List<HTMLScoreInfoDataBean> scores = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            // SCORM rows take their date from a separate key.
            HTMLScoreInfoDataBean bean = score(row, "2", MODULE_SCORM_TAKEN_DATE);
            bean.setHtmlPercent(row.optString(MODULE_SCORM_PERCENT));
            // This overwrites the "1" status that score set, keeping "1" when MODULE_M_STATUS is
            // absent.
            bean.setDocStatus(row.optString(MODULE_M_STATUS, "1"));
            bean.setSuccess_status(row.optString(MODULE_SCORM_SUCC_STATUS));
            bean.setCompletion_status(row.optString(MODULE_SCORM_COMP_STATUS));
            scores.add(bean);
        }
        return scores;
    }

    public static List<HTMLScoreInfoDataBean> parseJSONModulesQuizScoreList(String json) {
        List<HTMLScoreInfoDataBean> scores = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            HTMLScoreInfoDataBean bean = score(row, "1", MODULE_TAKEN_DATE);
            bean.setHtmlPercent(row.optString(MODULE_HTML_PERCENT));
            // This replaces the empty score data that score set with the raw FEATURE_VALUES text.
            bean.setDocScoreData(row.optString(FEATURE_VALUES));
            scores.add(bean);
        }
        return scores;
    }

    /** FAQs; doc is the attachments' JSON array text ([{fileName, filetype}]). */
    public static List<FAQBean> parseJSONFAQList(String json) {
        List<FAQBean> faqs = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            FAQBean bean = new FAQBean();
            bean.setTitle(row.optString(TITLE));
            bean.setQuestion(row.optString(QUESTION));
            bean.setAnswer(row.optString(ANSWER));
            // optString returns the text form of whatever sits under "doc", so an array arrives as
            // its JSON text for later parsing.
            bean.setDoc(row.optString("doc"));
            faqs.add(bean);
        }
        return faqs;
    }

    /**
     * Builds the fields common to every score row and sets a baseline status of "1" and empty
     * score data. Callers overwrite these afterwards, so their own setters must run after this
     * call. A missing score defaults to "0".
     */
    private static HTMLScoreInfoDataBean score(JSONObject row, String docType, String takenKey) {
        HTMLScoreInfoDataBean bean = new HTMLScoreInfoDataBean();
        bean.setMid(row.optString(MODULE_ID));
        bean.setDocid(row.optString(MODULE_HTML_DOCID));
        bean.setScore(row.optString(MODULE_HTML_SCORE, "0"));
        bean.setTaken_date(row.optString(takenKey));
        bean.setDocType(docType);
        bean.setDocStatus("1");
        bean.setDocScoreData("");
        return bean;
    }

    public static List<ModulesDataBean> parseJSONModulesList(String json) {
        List<ModulesDataBean> modules = new ArrayList<>();
        // Counts, dates and flags default to "0", and status defaults to "1". The rating defaults
        // to "-1", so an absent rating is not read as zero.
        for (JSONObject row : rows(json, null)) {
            ModulesDataBean bean = new ModulesDataBean();
            bean.setMid(row.optString(MODULE_ID));
            bean.setChid(row.optString(MODULE_CHANNEL_ID));
            bean.setModule_name(row.optString(MODULE_NAME));
            bean.setModule_desc(row.optString(MODULE_DESC));
            bean.setModule_image(row.optString(MODULE_IMAGE));
            bean.setCreated_date(row.optString(MODULE_CREATED_DATE, "0"));
            bean.setCompleted_date(row.optString(MODULE_COMPLETED, "0"));
            bean.setModule_enddate(row.optString(MODULE_ENDDATE, "0"));
            bean.setModule_feedback(row.optString(MODULE_FEEDBACK, "0"));
            bean.setModule_tags(row.optString(MODULE_TAGS));
            bean.setCertification(row.optString(MODULE_CERTIFICATION, "0"));
            bean.setChatStatus(row.optString(MODULE_CHAT_STATUS, "0"));
            bean.setChatName(row.optString(MODULE_CHAT_NAME));
            bean.setFirebaseId(row.optString(MODULE_FIREBASE_ID));
            bean.setQuiz_avg_pass_percent(row.optString(MODULE_QUIZ_AVG, "0"));
            bean.setPass_status(row.optString(MODULE_PASS_STATUS, "0"));
            bean.setPass_all_docs_viewed(row.optString(MODULE_PASS_ALL_DOCS, "0"));
            bean.setAll_docs_viewed_points(row.optString(MODULE_POINTS, "0"));
            bean.setUser_points(row.optString(MODULE_USER_POINTS, "0"));
            bean.setRating(row.optString(MODULE_RATING, "-1"));
            bean.setWeight(row.optString(MODULE_WEIGHT, "0"));
            bean.setStatus(row.optString(MODULE_STATUS, "1"));
            bean.setSub_channel_id(row.optString(MODULE_SUB_CHANNEL_ID, "0"));
            bean.setSub_channel_name(row.optString(MODULE_SUB_CHANNEL_NAME));
            modules.add(bean);
        }
        return modules;
    }

    /** Documents, quizzes and sections of modules; the minimum time is in seconds. */
    public static List<ModuleDocumentsDataBean> parseJSONModulesDocumentsList(String json) {
        List<ModuleDocumentsDataBean> documents = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            ModuleDocumentsDataBean bean = new ModuleDocumentsDataBean();
            bean.setMdid(row.optString(MDOC_ID));
            bean.setMid(row.optString(MDOC_MID));
            bean.setDocid(row.optString(MDOC_DOCID));
            bean.setDoc_file(row.optString(MDOC_FILE));
            bean.setDoc_name(row.optString(MDOC_NAME));
            bean.setDoc_desc(row.optString(MDOC_DESC));
            bean.setDoc_type(row.optString(MDOC_TYPE));
            bean.setDoc_link(row.optString(MDOC_LINK));
            bean.setUri(row.optString(MDOC_URi));
            bean.setFilename(row.optString(MDOC_FILENAME));
            bean.setHtml_s3_url(row.optString(MDOC_HTML_S3_URL));
            // A row without an entity type is treated as "doc", with entity id "0".
            bean.setEntity_type(row.optString(MDOC_ENTITY_TYPE, "doc"));
            bean.setEntity_id(row.optString(MDOC_ENTITY_ID, "0"));
            bean.setSection_name(row.optString(MDOC_SEC_NAME));
            bean.setIs_completed(row.optString(MDOC_SEC_IS_COMPLETED, "0"));
            bean.setAllow_download_flag(row.optString(MODULE_DOC_DOWNLOAD_FLAG, "0"));
            bean.setDoc_firebase_id(row.optString(MODULE_DOC_FIREBASE_ID));
            // A ready total under MDOC_DOC_MIN_TIME is taken verbatim. Otherwise minutes times 60
            // plus seconds is used: 2 and 15 give "135", and both absent give "0".
            bean.setMin_doc_time(row.has(MDOC_DOC_MIN_TIME) ? row.optString(MDOC_DOC_MIN_TIME)
                    : String.valueOf(row.optInt(MDOC_DOC_MIN_TIME_MIN) * 60 + row.optInt(MDOC_DOC_MIN_TIME_SEC)));
            bean.setHtml_is_pass(row.optString(MDOC_HTML_PASS, "0"));
            bean.setHtml_pass_perc(row.optString(MDOC_HTML_PASS_PERC, "0"));
            bean.setWeight(row.optString(MDOC_WEIGHT, "0"));
            // The like, view and comment flags and the liked and viewed states are ints, 0 when
            // absent.
            bean.setAllow_likes(row.optInt(MODULE_DOC_LIKES_FLAG));
            bean.setAllow_views(row.optInt(MODULE_DOC_VIEWS_FLAG));
            bean.setAllow_comments(row.optInt(MODULE_DOC_COMMENTS_FLAG));
            bean.setDoc_liked(row.optInt(MODULE_DOC_LIKED));
            bean.setDoc_viewed(row.optInt(MDOC_DOC_COMPLETED));
            documents.add(bean);
        }
        return documents;
    }

    /** The quiz headers of the quiz pull; the time limit is in seconds. */
    public static List<QuizHeaderListBean> parseJSONQuizHeaderList(String json) {
        List<QuizHeaderListBean> headers = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            QuizHeaderListBean bean = new QuizHeaderListBean();
            bean.setQuiz_id(row.optString(QUIZ_ID));
            bean.setQuiz_title(row.optString(QUIZ_NAME));
            bean.setQuiz_desc(row.optString(QUIZ_DESC));
            bean.setQuiz_date(row.optString(QUIZ_CREATED_DATE));
            bean.setQuiz_status(row.optString(QUIZ_STATUS, "1"));
            bean.setQuiz_restrictions(row.optString(QUIZ_RESTRICTIONS, "0"));
            bean.setQuiz_attempts(row.optString(QUIZ_ATTEMPTS, "0"));
            bean.setQuiz_pass_perc(row.optString(QUIZ_PASS_PERC, "0"));
            // The limit is minutes times 60 plus seconds, each 0 when absent: 1 and 30 give "90".
            bean.setQuiz_limit(String.valueOf(row.optInt(QUIZ_TIME_LIMIT) * 60 + row.optInt(QUIZ_TIME_SEC_LIMIT)));
            bean.setQuiz_feedback(row.optString(QUIZ_FEEDBACK, "0"));
            bean.setShuffle_ques(row.optString(QUIZ_SHUFFLE_QUESTIONS, "0"));
            bean.setShuffle_ans(row.optString(QUIZ_SHUFFLE_ANSWERS, "0"));
            bean.setQuiz_mid(row.optString(QUIZ_MID));
            bean.setQuiz_is_pool(row.optString(QUIZ_IS_POOL, "0"));
            bean.setQuiz_pool_data(row.optString(QUIZ_POOL_DATA));
            bean.setQuiz_enddate(row.optString(QUIZ_ENDDATE, "0"));
            bean.setQuiz_group_id(row.optString(QUIZ_POOL_GROUP_ID));
            headers.add(bean);
        }
        return headers;
    }

    /** The questions nested in the quiz pull's rows; the time limit is in seconds. */
    public static List<QuizQuestionListBean> parseJSONQuizQuestionList(String json) {
        List<QuizQuestionListBean> questions = new ArrayList<>();
        for (JSONObject quiz : rows(json, null)) {
            // Each quiz object is turned back into text so rows can pull its "questions" array. A
            // quiz without that array prints a stack trace and adds nothing.
            for (JSONObject row : rows(quiz.toString(), "questions")) {
                QuizQuestionListBean bean = new QuizQuestionListBean();
                bean.setQues_id(row.optString(QUIZ_QUESTION_ID));
                // A question without its own quiz id inherits the id of the quiz it is nested in.
                bean.setQuiz_id(row.optString(QUIZ_QUESTION_QID, quiz.optString(QUIZ_ID)));
                bean.setQues_type(row.optString(QUIZ_QUESTION_TYPE));
                bean.setQues_text(row.optString(QUIZ_QUESTION_TEXT));
                bean.setQues_image(row.optString(QUIZ_QUESTION_IMAGE));
                bean.setQues_weight(row.optString(QUIZ_QUESTION_WEIGHT, "0"));
                bean.setQues_tags(row.optString(QUIZ_QUESTION_TAGS));
                bean.setQues_date(row.optString(QUIZ_QUESTION_CREATED));
                bean.setQues_status(row.optString(QUIZ_QUESTION_STATUS, "1"));
                // The minute and second fields combine into seconds the same way as the quiz
                // limit: 0 and 45 give "45".
                bean.setQues_time_limit(String.valueOf(row.optInt(QUIZ_QUESTION_MINUTE) * 60 + row.optInt(QUIZ_QUESTION_SECOND)));
                bean.setAnswer_type(row.optString(QUIZ_ANSWER_TYPE));
                bean.setMedia_type(row.optString(QUIZ_MEDIA_TYPE));
                bean.setTotal_points(row.optString(QUIZ_TOTAL_POINTS, "0"));
                questions.add(bean);
            }
        }
        return questions;
    }

    /** The answer options nested in the quiz pull's questions. */
    public static List<QuizOptionListBean> parseJSONQuizOptionList(String json) {
        // The result is one flat list across all quizzes and questions, in reply order. Each level
        // is re-serialised and re-parsed by rows.
        List<QuizOptionListBean> options = new ArrayList<>();
        for (JSONObject quiz : rows(json, null)) {
            for (JSONObject question : rows(quiz.toString(), "questions")) {
                for (JSONObject row : rows(question.toString(), "options")) {
                    QuizOptionListBean bean = new QuizOptionListBean();
                    bean.setOption_id(row.optString(QUIZ_OPTIONS_ID));
                    // Missing question and quiz ids fall back to those of the enclosing question
                    // and quiz, so every option can be linked back to both.
                    bean.setQues_id(row.optString(QUIZ_OPTIONS_QUESID, question.optString(QUIZ_QUESTION_ID)));
                    bean.setQuiz_id(row.optString(QUIZ_OPTIONS_QID, quiz.optString(QUIZ_ID)));
                    bean.setOp_text(row.optString(QUIZ_OPTIONS_TEXT));
                    bean.setOp_answer(row.optString(QUIZ_OPTIONS_ANSWER, "0"));
                    bean.setOp_ans_desc(row.optString(QUIZ_OPTIONS_DESC));
                    bean.setOp_points(row.optString(QUIZ_OPTIONS_SCORE, "0"));
                    options.add(bean);
                }
            }
        }
        return options;
    }

    public static List<LeadsBean> parseJSONLeadsList(String json) {
        List<LeadsBean> leads = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            LeadsBean bean = new LeadsBean();
            bean.setLead_guid(row.optString(LEAD_GUID));
            // Both the lead id and the cid are read from LEAD_CID, so they always hold the same
            // text.
            bean.setLead_id(row.optString(LEAD_CID));
            bean.setCid(row.optString(LEAD_CID));
            bean.setMid(row.optString(LEAD_MID));
            bean.setLeadName(row.optString(LEAD_NAME));
            bean.setLeadEmail(row.optString(LEAD_EMAIL_ID));
            bean.setLeadMobile(row.optString(LEAD_MOBILE));
            // The product, program and deal stage are ints, 0 when absent or not numeric.
            bean.setLeadProduct(row.optInt(LEAD_PRODUCT));
            bean.setLeadProgram(row.optInt(LEAD_PROGRAM));
            bean.setLeadDealStage(row.optInt(LEAD_SATGE));
            bean.setLeadEdc(row.optString(LEAD_CLOSURE, "0"));
            bean.setLeadCreatedBy(row.optString(LEAD_CREATED_BY));
            bean.setLeadManager(row.optString(LEAD_MANAGER));
            bean.setLead_updated(row.optString(LEAD_UPDATED, "0"));
            bean.setLead_created(row.optString(LEAD_CREATED, "0"));
            bean.setLeadClosed(row.optString(LEAD_CLOSED, "0"));
            bean.setLead_assign_type(row.optInt(LEAD_ASSIGN_TYPE));
            bean.setLead_account(row.optString(LEAD_ASSIGN_ACCOUNT));
            leads.add(bean);
        }
        return leads;
    }

    public static List<LeadConfigBean> parseJSONLeadConfigList(String json) {
        List<LeadConfigBean> configs = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            LeadConfigBean bean = new LeadConfigBean();
            // The id and type are ints, 0 when absent, while the weight and closure default to the
            // text "0".
            bean.setLead_configid(row.optInt(LEAD_CONFIG_ID));
            bean.setLead_config_type(row.optInt(LEAD_CONFIG_TYPE));
            bean.setLead_config_name(row.optString(LEAD_CONFIG_NAME));
            bean.setLead_config_weight(row.optString(LEAD_CONFIG_WEIGHT, "0"));
            bean.setLead_closure(row.optString(LEAD_CLOSURE, "0"));
            configs.add(bean);
        }
        return configs;
    }

    public static ArrayList<LeadActionBean> parseJSONLeadActionList(String json) {
        ArrayList<LeadActionBean> actions = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            LeadActionBean bean = new LeadActionBean();
            bean.setLead_action_guid(row.optString(LEAD_ACT_GUID));
            bean.setLead_action_name(row.optString(LEAD_ACT_NAME));
            bean.setLead_action_desc(row.optString(LEAD_ACT_DESC));
            bean.setLead_action_type(row.optInt(LEAD_ACT_TYPE));
            bean.setLead_action_value(row.optString(LEAD_ACT_VALUE));
            // The created time defaults to "0" when absent, and the type to 0.
            bean.setLead_action_created(row.optString(LEAD_ACT_CREATED, "0"));
            actions.add(bean);
        }
        return actions;
    }

    public static List<TaxonomyTermBean> parseJSONTaxonomyTerms(String json) {
        List<TaxonomyTermBean> terms = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            TaxonomyTermBean bean = new TaxonomyTermBean();
            bean.setVid(row.optString(TAXO_VID));
            bean.setVoc_name(row.optString(TAXO_VOC_NAME));
            bean.setTid(row.optString(TAXO_TID));
            bean.setItem_name(row.optString(TAXO_ITEM_NAME));
            // A term without a parent id gets "0".
            bean.setPid(row.optString(TAXO_PID, "0"));
            terms.add(bean);
        }
        return terms;
    }

    public static List<RewardsDataBean> parseJSONRewardsList(String json) {
        List<RewardsDataBean> rewards = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            RewardsDataBean bean = new RewardsDataBean();
            // The id and created time use literal keys rather than ResponseParameter constants, so
            // renaming a constant does not affect them.
            bean.setId(row.optString("id"));
            bean.setTitle(row.optString(TITLE));
            bean.setPoints(row.optString(POINTS_VALUE, "0"));
            bean.setCreated_time(row.optString("created_time", "0"));
            rewards.add(bean);
        }
        return rewards;
    }

    /** The instant alerts of the user, as the alerts list and the content download store them. */
    public static ArrayList<InstantAlertBean> parseJSONInstantAlerts(String json) {
        ArrayList<InstantAlertBean> alerts = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            InstantAlertBean bean = new InstantAlertBean();
            // Alert id, aid and discussion token are read by literal keys. Every field defaults to
            // "" when absent.
            bean.setAlertId(row.optString("alertid"));
            bean.setAid(row.optString("aid"));
            bean.setNid(row.optString(NID));
            bean.setDiscussion_token(row.optString("discussion_token"));
            bean.setStatus(row.optString(STATUS));
            bean.setTitle(row.optString(TITLE));
            alerts.add(bean);
        }
        return alerts;
    }

    /** The objects of the reply's array, or of the array under key when key is given. */
    private static List<JSONObject> rows(String json, String key) {
        List<JSONObject> rows = new ArrayList<>();
        try {
            // With key null the reply must be a bare array. Otherwise it must be an object holding
            // an array at key, and getJSONArray throws when that key is missing or is not an
            // array.
            JSONArray array = key == null ? new JSONArray(json) : new JSONObject(json).getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on the first element that is not an object, which ends the
                // loop. The objects already collected are still returned, so [{..},5,{..}] yields
                // only the first.
                rows.add(array.getJSONObject(i));
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so callers see an empty or partial list rather
            // than an exception.
            e.printStackTrace();
        }
        return rows;
    }

    private static HashMap<String, String> strings(JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        // A null object gives an empty map, which parseJSONCodeValues relies on when code_json is
        // absent.
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is stored as its text, so numbers, booleans and nested objects all
                // become strings.
                map.put(key, object.optString(key));
            }
        }
        return map;
    }
}
