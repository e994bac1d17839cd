/*
 * Title-case display labels for a menu, held as interface fields; Java makes these implicitly
 * public, static and final, so callers read them as DrawerConstant.HOME with no instance.
 */
package garmevo.infogeonlib.Constant;

@SuppressWarnings("unused")
public interface DrawerConstant {

    String HOME = "Home";
    String MODULE = "Module";
    /**
     * The name says reports but the text is "Forms", so any code that matches this label must
     * match that text.
     */
    String REPORTS = "Forms";
    String DRAFT = "Drafts";
    String DOCUMENT = "Document";
    String QUICK_PULSE = "Pulse Check";
    String ACCOUNT = "Account";
    String PERIODIC = "Periodic";
    String OUTBOX = "Outbox";
    String USER_LEADERBOARD = "Leaderboard";
    String USER_MGMT = "Users";
    String ON_DEMAND_REPORTS = "On-Demand Reports";
    String ON_DEMAND_REPORTS_SUBMISSION_LIST = "On-Demand Reports Submission";
    String CODE_SEARCH = "Codes";
    String PERIODIC_REPORT = "Periodic Reports";
    String DOC_MANAGER = "Download Manager";
    String LOGOUT = "Logout";
    /**
     * Unlike its neighbours, this is a lowercase underscore key rather than display text.
     */
    String UNINQUE_DEVICE_ID = "unique_device_id";
    String MY_ACCOUNTS = "Accounts";
    String ACCOUNT_FORM = "Account Form";
    String CHANNEL = "Channels";
    String ON_DEMAND = "On Demand";
    String CONVERSE = "FAQs(Beta)";

    String LEADS_MGMT = "Leads";
    String LEAD = "Lead";
}
