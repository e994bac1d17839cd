package garmevo.infogeonlib.WebServices;

public class WebServiceUtil {
    // TODO(server)

    public static String responseMessageCode = "";

    public static String callWebserviceLoginUser(String email, String password, String url) {
        return "";
    }

    public static String callWebserviceAmazonLoginUser(String email, String url) {
        return "";
    }

    public static String callWebServicesTopushNotification(String cookie, String token, String baseUrl, String registrationId) {
        return "";
    }

    public static String callWebServicesToGetFirebaseToken(String cookie, String token, String url, String uid) {
        return "";
    }

    public static String callWebServiceDeletePushToken(String cookie, String token, String registrationId) {
        return "";
    }

    public static String callWebServicesUserProfile(String cookie, String token) {
        return "";
    }

    public static String callWebServicesToCheckAppUpdaes(String cookie, String token, int versionCode) {
        return "";
    }

    public static String callProfileImageUploadWebservice(byte[] image, String ext, String cookie, String token) {
        return "";
    }

    public static String callFilePathUploadWebservice(String storageFileName, String ext, String cookie, String token) {
        return "";
    }

    public static String callWebServiceAccountList(String cookie, String token, String lastPulledTime) {
        return "";
    }

    public static String callWebServiceAccountProfileFieldList(String cookie, String token, String lastPulledTime) {
        return "";
    }

    public static String callWebServiceAccountProfileFieldUserDataList(String cookie, String token, String lastPulledTime) {
        return "";
    }

    public static String callWebServiceContentList(String cookie, String token, String lastPulledTime) {
        return "";
    }

    public static String callWebServiceCodeSearchHeader(String cookie, String token, String lastPulledTime) {
        return "";
    }

    public static String callWebServiceCodeSearchValues(String cookie, String token, String lastPulledTime) {
        return "";
    }

    public static String callWebServiceFormFieldPoints(String cookie, String token, String lastPulledTime) {
        return "";
    }

    public static String callWebServiceReportList(String cookie, String token, String lastPulledTime) {
        return "";
    }

    public static String callWebServiceModulesHTMLScoreList(String cookie, String token, String lastPulledTime) {
        return "";
    }

    public static String callWebServiceModulesScormScoreList(String cookie, String token, String lastPulledTime) {
        return "";
    }

    public static String callWebServiceModulesQuizScoreList(String cookie, String token, String lastPulledTime) {
        return "";
    }

    public static String callWebServicePulseCheckQuestion(String cookie, String token, int lastEntityId) {
        return "";
    }

    public static String callWebServicePulseCheckResponse(String cookie, String token, int lastEntityId) {
        return "";
    }

    public static String callWebServicesGetWebForm(String cookie, String token, Integer nid) {
        return "";
    }

    public static String callWebServiceDownloadCertificate(String cookie, String token, String mid, String completedDate) {
        return "";
    }

    public static String callWebServicesHTMLSession(String cookie, String token, String mdid) {
        return "";
    }

    public static String callWebServiceInstantAlerts(String cookie, String token) {
        return "";
    }

    public static String callWebServicesFAQSession(String cookie, String token, String unused) {
        return "";
    }

    public static String callWebServicesFAQFiles(String cookie, String token, String fileName) {
        return "";
    }
}
