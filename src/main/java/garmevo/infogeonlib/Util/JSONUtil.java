package garmevo.infogeonlib.Util;

import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckListBean;
import garmevo.infogeonlib.POJO.PulseCheckResponseBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JSONUtil {
    // TODO(server)

    public static String parseJSONResponse(String json, String key) {
        return "";
    }

    public static String parseJSONUserProfile(String json, String objectKey, String key) {
        return "";
    }

    public static List<UserGroupBean> parseJSONUserProfileGroupData(String json, String key) {
        return new ArrayList<>();
    }

    public static List<ReportListBean> parseJSONResponseReportList(String json) {
        return new ArrayList<>();
    }

    public static PulseCheckListBean<PulseCheckCreatedQuestionBean> parseJSONAssignedQuestionList(String json) {
        return null;
    }

    public static PulseCheckListBean<PulseCheckCreatedQuestionBean> parseJSONCreatedQuestionList(String json) {
        return null;
    }

    public static List<PulseCheckResponseBean> parseJSONUserPulseCheckResponseData(String json) {
        return new ArrayList<>();
    }

    public static PulseCheckListBean<PulseCheckResponseBean> parseJSONUserPulseCheckOverviewResponseData(String json) {
        return null;
    }

    public static List parseJSONAccountList(String json) {
        return new ArrayList<>();
    }

    public static List<ContentListDataBean> parseJSONContentList(String json) {
        return new ArrayList<>();
    }

    public static List<HashMap<String, String>> parseJSONCodeHeader(String json) {
        return new ArrayList<>();
    }

    public static List<HashMap<String, String>> parseJSONCodeValues(String json) {
        return new ArrayList<>();
    }

    public static List<HTMLScoreInfoDataBean> parseJSONModulesHTMLScoreList(String json) {
        return new ArrayList<>();
    }

    public static List<HTMLScoreInfoDataBean> parseJSONModulesScormScoreList(String json) {
        return new ArrayList<>();
    }

    public static List<HTMLScoreInfoDataBean> parseJSONModulesQuizScoreList(String json) {
        return new ArrayList<>();
    }
}
