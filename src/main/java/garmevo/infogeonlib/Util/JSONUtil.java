package garmevo.infogeonlib.Util;

import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.FAQBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckListBean;
import garmevo.infogeonlib.POJO.PulseCheckResponseBean;
import garmevo.infogeonlib.POJO.ReportListBean;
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
            return value == null || value == JSONObject.NULL ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String parseJSONUserProfile(String json, String objectKey, String key) {
        try {
            return new JSONObject(json).getJSONObject(objectKey).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static List<UserGroupBean> parseJSONUserProfileGroupData(String json, String key) {
        List<UserGroupBean> groups = new ArrayList<>();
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
            bean.setSingleSubmission(row.optInt(OCCURRENCE_TYPE));
            reports.add(bean);
        }
        return reports;
    }

    /** Questions assigned to the user's groups: null when the reply has none. */
    public static PulseCheckListBean<PulseCheckCreatedQuestionBean> parseJSONAssignedQuestionList(String json) {
        return questions(json, ASSIGNED_QUESTION);
    }

    /** Questions the user created: null when the reply has none. */
    public static PulseCheckListBean<PulseCheckCreatedQuestionBean> parseJSONCreatedQuestionList(String json) {
        return questions(json, CREATED_QUESTION);
    }

    private static PulseCheckListBean<PulseCheckCreatedQuestionBean> questions(String json, String key) {
        List<JSONObject> rows = rows(json, key);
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
        return listBean(list, rows);
    }

    /** The answers to the user's questions, one bean per answer. */
    public static List<PulseCheckResponseBean> parseJSONUserPulseCheckResponseData(String json) {
        List<PulseCheckResponseBean> list = new ArrayList<>();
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
        int entityId = 0;
        for (JSONObject row : rows) {
            entityId = Math.max(entityId, row.optInt(ENTITY_ID));
        }
        bean.setEntityId(rows.isEmpty() ? null : entityId);
        return bean;
    }

    /** Accounts as maps of their keys (guid, account_name, street, ...) to text. */
    public static List parseJSONAccountList(String json) {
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
        for (JSONObject row : rows(json, null)) {
            headers.add(strings(row));
        }
        return headers;
    }

    /** Code records: each "code_json" object (header id to value) as a map; header "1" is the code. */
    public static List<HashMap<String, String>> parseJSONCodeValues(String json) {
        List<HashMap<String, String>> records = new ArrayList<>();
        for (JSONObject row : rows(json, null)) {
            HashMap<String, String> record = strings(row.optJSONObject(CODE_JSON));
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
            HTMLScoreInfoDataBean bean = score(row, "2", MODULE_SCORM_TAKEN_DATE);
            bean.setHtmlPercent(row.optString(MODULE_SCORM_PERCENT));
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
            bean.setDoc(row.optString("doc"));
            faqs.add(bean);
        }
        return faqs;
    }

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

    /** The objects of the reply's array, or of the array under key when key is given. */
    private static List<JSONObject> rows(String json, String key) {
        List<JSONObject> rows = new ArrayList<>();
        try {
            JSONArray array = key == null ? new JSONArray(json) : new JSONObject(json).getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                rows.add(array.getJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    private static HashMap<String, String> strings(JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        }
        return map;
    }
}
