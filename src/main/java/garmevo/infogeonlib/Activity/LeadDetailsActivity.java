/*
 * Shows one lead loaded from the local database through the "leadId" intent extra, and lets the
 * user log mail, call, SMS, meeting, note and deal-stage actions against it. setLeadInformation
 * fills the fields and views that the click handlers and the pin button read later, so it must run
 * before them. Every logged action goes through leadActionsDataInsert, which stores the action
 * locally, queues a JSON copy as a pending row and rebuilds the timeline from the database.
 * onResume always redraws the timeline and reloads the lead only after the edit screen was opened;
 * going back starts ConnectionPushDataToSever as a service.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LeadDetailsActivity extends AppCompatActivity {
    RelativeLayout reminderLayout,recommendedRl;
    ImageView back_button,callAction,mailAction,meetingAction,messageAction,accountsIV;
    TextView nameTv,emailTv, moreTv,accountImageText,tvExpectedDate,dueDays,productName,programName,stageName,assignedText,notestv,lastActionText;
    private SharedPreferences sharedPreferences;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    /**
     * Every lead config row; onCreate copies the names of the rows with config type 3 into
     * dealStageArr.
     */
    ArrayList<LeadConfigBean> leadConfig;
    /**
     * Maps a config id to its name and turns the lead's product, program and stage ids into
     * display text.
     */
    HashMap<Integer,String> leadConfigHash = new HashMap<>();
    /**
     * Ids of the deal stages that count as closed, checked both for the "Deal Closed" label and
     * for stamping a close time.
     */
    ArrayList<Integer> leadClosureStages = new ArrayList<>();
    /**
     * Reverse map from config name to id, used to turn a stage name picked in the popup back into
     * its id.
     */
    HashMap<String,Integer> leadConfigHashValues = new HashMap<>();
    String leadName,leadEmail,leadMobile,leadId,leadEdc;
    LinearLayout timelineLL;
    /**
     * Stage names in config order; an index here fixes the radio button id in the stage popup.
     */
    ArrayList<String> dealStageArr = new ArrayList<>();
    /**
     * Stays "" until setLeadInformation loads a lead, and the pin, reminder and action handlers
     * all key on it.
     */
    private String lead_guid = "",uid="";
    /**
     * Reset to the shown stage each time a popup opens, and overwritten by the stage radio
     * listener.
     */
    String  selectedStageName = "";
    ViewListAdapter adapter;
    ArrayList<LeadActionBean> arrayList;
    RelativeLayout dealStageRL;
    /**
     * lastActionDate "0" means no logged action was found; a leadClosedDate that is null or
     * shorter than 8 characters is treated as not yet closed.
     */
    private String lastActionDate = "0",leadClosedDate="";
    /**
     * Set when the edit screen is opened so that onResume reloads the lead on return.
     */
    private boolean moreClikced = false;
    /**
     * The due-days label's original colors, kept so that each load can undo the red overdue color.
     */
    private ColorStateList dueDaysColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_details);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        reminderLayout = (RelativeLayout)findViewById(R.id.reminderLayout);
        recommendedRl = (RelativeLayout)findViewById(R.id.recommendedRl);
        back_button = (ImageView) findViewById(R.id.back_button);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        // The stored uid is compared with the lead's creator to decide whether to show "Myself".
        sharedPreferences = getSharedPreferences("garvezo", 0);
        uid = sharedPreferences.getString("uid", "");
        leadConfig = garvezoDatabaseHandler.getAllLeadsConfigData();
        // Only config rows of type 3 are deal stages; their order here is the order of the popup's
        // radio buttons.
        for(int i=0;i<leadConfig.size();i++){
            if(leadConfig.get(i).getLead_config_type()==3){
                dealStageArr.add(leadConfig.get(i).getLead_config_name());
            }
        }
        leadClosureStages = garvezoDatabaseHandler.getAllLeadsClosureStages();
        leadConfigHash = garvezoDatabaseHandler.getAllLeadsConfigIDDataByHash();
        leadConfigHashValues = garvezoDatabaseHandler.getAllLeadsConfigDataByHash();
        nameTv = (TextView)findViewById(R.id.nameTv);
        emailTv = (TextView)findViewById(R.id.emailTv);
        moreTv = (TextView)findViewById(R.id.moreTv);
        accountImageText = (TextView)findViewById(R.id.accountImageText);
        tvExpectedDate = (TextView)findViewById(R.id.tvExpectedDate);
        dueDays = (TextView)findViewById(R.id.dueDays);
        // Read before any setTextColor call so that the layout's own colors are what gets
        // restored.
        dueDaysColors = dueDays.getTextColors();
        productName = (TextView)findViewById(R.id.productName);
        programName = (TextView)findViewById(R.id.programName);
        stageName = (TextView)findViewById(R.id.stageName);
        notestv = (TextView)findViewById(R.id.notestv);
        mailAction = (ImageView)findViewById(R.id.mailAction);
        callAction = (ImageView)findViewById(R.id.callAction);
        meetingAction = (ImageView)findViewById(R.id.meetingAction);
        messageAction = (ImageView)findViewById(R.id.messageAction);
        timelineLL = (LinearLayout)findViewById(R.id.timelineLL);
        dealStageRL = (RelativeLayout)findViewById(R.id.dealStageRL);
        accountsIV = (ImageView)findViewById(R.id.accountsIV);
        lastActionText = (TextView)findViewById(R.id.lastActionText);
        assignedText = (TextView)findViewById(R.id.assignedText);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reminderIntent = new Intent(LeadDetailsActivity.this, SetReminderActivity.class);
                reminderIntent.putExtra("lead_guid",lead_guid);
                reminderIntent.putExtra("lead_name",leadName);
                startActivity(reminderIntent);
            }
        });

        recommendedRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recommendations are searched by the product name text, so nothing opens while
                // that label is blank.
                if(!productName.getText().toString().trim().equals("")){
                    Intent searchActivity = new Intent(LeadDetailsActivity.this,LeadRecomContentActivity.class);
                    searchActivity.putExtra("search_data",productName.getText().toString().trim());
                    startActivity(searchActivity);
                }else{
                    GarvezoUtil.showToast(LeadDetailsActivity.this,"Please update the lead product information.");
                }
            }
        });

        // With no extra this is null, setLeadInformation does nothing and lead_guid stays "".
        leadId = getIntent().getStringExtra("leadId");

        // Must come before the pin lookup below because it sets lead_guid.
        setLeadInformation(leadId);

        // Lead pins (type "4") are keyed by the lead's guid, as the Home tab reads them.
        final ImageView pin_icon = (ImageView) findViewById(R.id.pin_button);
        pin_icon.setImageResource(garvezoDatabaseHandler.getContentPinInfo("4").get(lead_guid) != null ? R.drawable.ic_pin_blue_icon : R.drawable.ic_unpin_grey_icon);
        pin_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pin state is read from the database on each click, so the toggle follows
                // what is stored rather than the icon.
                if (garvezoDatabaseHandler.getContentPinInfo("4").get(lead_guid) != null) {
                    garvezoDatabaseHandler.deleteMyPinsData(lead_guid, "4");
                    pin_icon.setImageResource(R.drawable.ic_unpin_grey_icon);
                } else {
                    garvezoDatabaseHandler.insertMyPinsData(lead_guid, "4");
                    pin_icon.setImageResource(R.drawable.ic_pin_blue_icon);
                }
            }
        });

        mailAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(leadEmail != null && !leadEmail.isEmpty()){
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setData(Uri.parse("mailto:"));
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] { leadEmail });
                    startActivity(Intent.createChooser(i, "Send email to " + leadEmail));
                    String actionDesc = "You mailed "+leadName+" for lead enquiry.";
                    // The action is logged as soon as the chooser is started, whether or not a
                    // mail is sent; action type 1 later picks the mail icon in the timeline.
                    leadActionsDataInsert("mail",actionDesc,1,"0",lead_guid,"");
                }
            }
        });

        callAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(leadMobile != null && !leadMobile.isEmpty()){
                    // ACTION_DIAL only opens the dialer with the number filled in, so the user
                    // still places the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + leadMobile));
                    startActivity(callIntent);
                    String actionDesc = "You called "+leadName+" for lead enquiry.";
                    leadActionsDataInsert("call",actionDesc,2,"0",lead_guid,"");
                }
            }
        });

        messageAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(leadMobile != null && !leadMobile.isEmpty()){
                    Uri sms_uri = Uri.parse("smsto:"+leadMobile);
                    Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
                    startActivity(sms_intent);
                    String actionDesc = "You messaged "+leadName+" for lead enquiry.";
                    leadActionsDataInsert("sms",actionDesc,3,"0",lead_guid,"");
                }
            }
        });
        meetingAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Meetings and notes share one popup; closing it logs the typed text as type 4
                // "meeting" here, or type 7 "notes" from the notes label.
                showPopupWindowForNotes(4,"meeting");
            }
        });

        dealStageRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("stages click");
                showPopupWindowForStages();
            }
        });

        notestv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindowForNotes(7,"notes");
            }
        });
    }

    /**
     * Fills every header view from the stored lead and sets lead_guid, the name and the contact
     * fields that other handlers read. It is called again from onResume after an edit, so each
     * view is set or reset on every pass.
     */
    private void setLeadInformation(final String leadId){
        if(leadId!=null){
            try{
                // All of the loading is inside one try, so an exception stops at that point,
                // leaves later views as they were and only prints the stack trace.
                final LeadsBean leadsBean = garvezoDatabaseHandler.getLeadBasedOnId(leadId);
                leadClosedDate = leadsBean.getLeadClosed();
                lead_guid = leadsBean.getLead_guid();
                leadName = leadsBean.getLeadName();
                leadEmail = leadsBean.getLeadEmail();
                leadMobile = leadsBean.getLeadMobile();
                leadEdc = leadsBean.getLeadEdc();
                if(leadsBean.getLeadCreatedBy().equals(uid)){
                    assignedText.setText("Myself");
                }else{
                    assignedText.setText(leadsBean.getLeadManager());
                }

                // A result of "0" means the lead has no logged actions, so the lead's own updated
                // time is shown as the last activity.
                lastActionDate = garvezoDatabaseHandler.getLAstLeadsActionsDate(lead_guid);

                if(lastActionDate.equals("0")){
                    lastActionDate = leadsBean.getLead_updated();
                }
                lastActionText.setText(GarvezoUtil.getTimeDifferenceInDays(lastActionDate));
                long expectedDateVal = 0;
                System.out.println("due date>>>"+leadEdc);
                // leadEdc holds epoch seconds as text, so "86400" becomes 86400000 ms. The text
                // "null" skips both branches and leaves the label unchanged, while "" or "0" shows
                // "NA"; in all three cases expectedDateVal stays 0.
                if(!leadEdc.equals("null")){
                    if(!leadEdc.equals("") && !leadEdc.equals("0")){
                        expectedDateVal = Long.parseLong(leadEdc)*1000;
                        Date expectedDateN = new Date(expectedDateVal);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");
                        tvExpectedDate.setText(sdf.format(expectedDateN));
                    }else{
                        tvExpectedDate.setText("NA");
                    }
                }


                // Splits on runs of whitespace so that repeated spaces between words do not
                // produce empty parts for the initials.
                String[] splitName = leadName.trim().split("\\s+");

                nameTv.setText(leadName);
                String emailMobile = "";
                // Builds "email, mobile" when both are set, or shows whichever one is set, or ""
                // when neither is.
                if(leadEmail.equals("")){
                    if(!leadMobile.equals("")){
                        emailMobile = leadMobile;
                    }
                }else{
                    emailMobile = emailMobile+leadEmail;
                    if(!leadMobile.equals("")){
                        emailMobile=emailMobile+", "+leadMobile;
                    }
                }
                emailTv.setText(emailMobile);
                // Initials: one word gives a leading space plus its first letter ("anna" → " A"),
                // and two or more words give the first letters of the first two ("Anna Maria Lee"
                // → "AM"). The trim check is needed because "" splits into one empty part.
                if(splitName.length>0){
                    if(!leadName.trim().equals("")){
                        if(splitName.length == 1){
                            accountImageText.setText(" "+splitName[0].toUpperCase().subSequence(0,1));
                        }else{
                            accountImageText.setText(""+splitName[0].toUpperCase().subSequence(0,1)+splitName[1].toUpperCase().subSequence(0,1));
                        }
                    }
                }

                // Ids missing from the config map blank the label, which also makes the
                // recommended-content button refuse to open.
                if(leadConfigHash.get(leadsBean.getLeadProduct())!=null){
                    productName.setText(leadConfigHash.get(leadsBean.getLeadProduct()));
                }else{
                    productName.setText("");
                }
                if(leadConfigHash.get(leadsBean.getLeadProgram())!=null){
                    programName.setText(leadConfigHash.get(leadsBean.getLeadProgram()));
                }else{
                    programName.setText("");
                }

                if(leadConfigHash.get(leadsBean.getLeadDealStage())!=null){
                    stageName.setText(leadConfigHash.get(leadsBean.getLeadDealStage()));
                }else{
                    stageName.setText("");
                }

                // Restores the original color first, since an earlier pass may have turned the
                // label red.
                dueDays.setTextColor(dueDaysColors);
                // A closed stage overrides any due-date countdown.
                if(leadClosureStages.contains(leadsBean.getLeadDealStage())){
                    dueDays.setText("Deal Closed");
                }else{
                    if(expectedDateVal!=0){
                        // Integer division truncates toward zero before the +1. A date 36 h ahead
                        // gives 1+1=2, "2 Days"; 5 h ahead gives 0+1=1, "Today"; 5 h past also
                        // gives 0+1=1, "Today"; 30 h past gives -1+1=0, "Overdue".
                        long dueCount = (expectedDateVal - System.currentTimeMillis()) / (60 * 60 * 24 * 1000) + 1;
                        System.out.println("duecount>>>"+dueCount);
                        if(dueCount<1){
                            dueDays.setText("Overdue");
                            dueDays.setTextColor(Color.RED);
                        }else if(dueCount == 1){
                            dueDays.setText("Today");
                        }else{
                            dueDays.setText(dueCount+" Days");
                        }
                    }else{
                        dueDays.setText("NA");
                    }
                }

                // The listener is replaced on each load and captures this load's bean and id.
                moreTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tells onResume to reload the lead when the edit screen returns.
                        moreClikced = true;
                        Intent addNewLead = new Intent(LeadDetailsActivity.this, AddNewLead.class);
                        addNewLead.putExtra("lead_guid",leadsBean.getLead_guid());
                        addNewLead.putExtra("lead_id",leadId);
                        startActivity(addNewLead);
                    }
                });

                // The accounts icon is only shown as a link for assign type 1 with an account
                // guid; otherwise both of its drawables are set to the transparent circle.
                if(leadsBean.getLead_assign_type() == 1 && leadsBean.getLead_account() != null){
                    accountsIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_accounts));
                    accountsIV.setBackground(getResources().getDrawable(R.drawable.filled_blue_circle));
                    accountsIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent accountDet = new Intent(LeadDetailsActivity.this, AccountDetailsActivityParallaxView.class);
                            accountDet.putExtra("guid",leadsBean.getLead_account());
                            startActivity(accountDet);
                        }
                    });
                }else{
                    accountsIV.setImageDrawable(getResources().getDrawable(R.drawable.circle_transparent));
                    accountsIV.setBackground(getResources().getDrawable(R.drawable.circle_transparent));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a full-screen focusable popup with a text box; closing it is also the save step, which
     * hands the trimmed text to checkAndInsertDealNotes.
     */
    private void showPopupWindowForNotes(final int action_type, final String type_value) {
        try {
            selectedStageName = stageName.getText().toString();

            View popupView = LayoutInflater.from(LeadDetailsActivity.this).inflate(R.layout.custom_lead_note_layout, null);
            TextView closeView = (TextView) popupView.findViewById(R.id.noteClose);
            final EditText noteTextView = (EditText) popupView.findViewById(R.id.noteText);
            final PopupWindow popupMessage = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupMessage.setBackgroundDrawable(new BitmapDrawable());
            popupMessage.setContentView(popupView);
            // Anchored to the activity's mainFrame view and centered on it.
            popupMessage.showAtLocation((View) findViewById(R.id.mainFrame), Gravity.CENTER, 20, 20);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    checkAndInsertDealNotes(noteTextView.getText().toString().trim(),action_type,type_value);
                    popupMessage.dismiss();
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logs the note only when the trimmed text is not empty; the action value is "0" and no close
     * time is sent.
     */
    private void checkAndInsertDealNotes(String text, int action_type, String type_value){
        try{
            if(!text.isEmpty()){
                leadActionsDataInsert(type_value,text,action_type,"0",lead_guid,"");
            }
        }catch(Exception e){

        }
    }

    /**
     * Builds one radio button per deal stage, preselects the stage now shown, and commits
     * whichever name is selected when the popup is closed.
     */
    private void showPopupWindowForStages() {
        try {
            selectedStageName = stageName.getText().toString();

            View popupView = LayoutInflater.from(LeadDetailsActivity.this).inflate(R.layout.custom_lead_stage_layout, null);
            TextView closeView = (TextView) popupView.findViewById(R.id.stageClose);
            final RadioGroup radioGroup = (RadioGroup)popupView.findViewById(R.id.radiogroup);
            // Button ids are twice the 1-based index (the first stage gets 2, the second 4 and so
            // on); the change listener rebuilds the same ids to find each button.
            for (int i = 1; i <= dealStageArr.size(); i++) {
                AppCompatRadioButton radioButton = new AppCompatRadioButton(this);
                radioButton.setId((i * 2));
                RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                radioParams.setMargins(10, 25, 10, 10);
                radioButton.setLayoutParams(radioParams);
                radioButton.setText(dealStageArr.get(i - 1));
                // The match is on the display text; the current stage is checked and tinted dark
                // green before the listener is attached, so no change callback fires for it.
                if(dealStageArr.get(i - 1).equals(stageName.getText().toString())){
                    radioButton.setSupportButtonTintList(ContextCompat.getColorStateList(this, R.color.darkgreen));
                    radioButton.setChecked(true);
                }else{
                    radioButton.setSupportButtonTintList(ContextCompat.getColorStateList(this, R.color.pGray));
                }

            radioGroup.addView(radioButton);
            }

            // On each selection, every button is retinted so that only the checked one is green,
            // and its text becomes selectedStageName.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId != -1) {
                        for (int i = 1; i <= dealStageArr.size(); i++) {
                            int buttonVal = (i * 2);
                            AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.findViewById(buttonVal);
                            if (buttonVal == checkedId) {
                                radioButton.setSupportButtonTintList(ContextCompat.getColorStateList(LeadDetailsActivity.this, R.color.darkgreen));
                            } else {
                                radioButton.setSupportButtonTintList(ContextCompat.getColorStateList(LeadDetailsActivity.this, R.color.pGray));
                            }
                        }
                        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                        selectedStageName = radioButton.getText().toString();
                    }
                }
            });

            final PopupWindow popupMessage = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupMessage.setBackgroundDrawable(new BitmapDrawable());
            popupMessage.setContentView(popupView);
            popupMessage.showAtLocation((View) findViewById(R.id.mainFrame), Gravity.CENTER, 20, 20);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Closing always commits, and checkAndInsertDealStage ignores a name equal to
                    // the one shown.
                    checkAndInsertDealStage(selectedStageName);
                    popupMessage.dismiss();
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies a stage chosen in the popup when it differs from the shown one: updates the label,
     * logs a type 6 action, and for a known stage writes the new stage id to the lead row.
     */
    private void checkAndInsertDealStage(String stageDesc){
        try{
            if(!stageDesc.equals(stageName.getText().toString())){
                stageName.setText(stageDesc);
                String actionDesc = "You changed lead stage to "+stageDesc;
                String leadCloseVal="0";
                // A close time is stamped only for a known stage whose id is in the closure list,
                // and only while the lead has no close time. It is then stored in leadClosedDate,
                // so later stage changes send "0".
                if(leadConfigHashValues.get(stageDesc)!=null && (leadClosedDate == null || leadClosedDate.length() < 8)){
                    if(leadClosedDate== null || leadClosedDate.length() < 8){
                        if(leadClosureStages.contains(leadConfigHashValues.get(stageDesc))){
                            leadCloseVal = GarvezoUtil.getUnixTime();
                            leadClosedDate = leadCloseVal;
                        }
                    }
                }
                System.out.println("lead closed date>>>"+leadCloseVal);
                // A stage name missing from the config map is still logged, with value "0", but
                // the lead row is not updated.
                if(leadConfigHashValues.get(stageDesc)!=null){
                    leadActionsDataInsert("stage",actionDesc,6,String.valueOf(leadConfigHashValues.get(stageDesc)),lead_guid,leadCloseVal);
                    garvezoDatabaseHandler.updateLeadStageInfo(String.valueOf(leadConfigHashValues.get(stageDesc)),leadCloseVal,lead_guid);
                }else{
                    leadActionsDataInsert("stage",actionDesc,6,"0",lead_guid,leadCloseVal);
                }
            }
        }catch(Exception e){
        }
    }


    /**
     * Builds one action with a creation time in epoch seconds, stores it, queues it for upload,
     * then redraws the timeline. The local insert comes before the redraw so that the new entry
     * shows up in it.
     */
    private void leadActionsDataInsert(String action, String desc, int action_type,String action_value,String guid,String lead_closed){
        try{
            LeadActionBean leadActionBean = new LeadActionBean();
            leadActionBean.setLead_action_name(action);
            leadActionBean.setLead_action_desc(desc);
            leadActionBean.setLead_action_type(action_type);
            leadActionBean.setLead_action_value(action_value);
            leadActionBean.setLead_action_guid(guid);
            leadActionBean.setLead_action_created(String.valueOf(System.currentTimeMillis() / 1000L));
            ArrayList<LeadActionBean> leadActionBeanArr = new ArrayList<>();
            leadActionBeanArr.add(leadActionBean);
            // The handler takes a list, so the single action is wrapped in one.
            long actionRes = garvezoDatabaseHandler.insertLeadActionData(leadActionBeanArr);
            System.out.println("action insert>>>"+actionRes);
            setUpLeadActionDataToSendServer(leadActionBean,lead_closed);
            setUpActionListItemsForLead();
        }catch(Exception e){
        }
    }

    /**
     * Serializes the action and the close value to JSON and saves it as a pending row with upload
     * status "0", ready to be picked up for sending. The lead name is stored with it, and id and
     * guid are fixed at 1 and "0".
     */
    private void setUpLeadActionDataToSendServer(LeadActionBean lab,String lead_closed){
        try {
            JSONObject json = new JSONObject();
            json.put("lead_guid", lead_guid);
            json.put("lead_act_name", lab.getLead_action_name());
            json.put("lead_act_desc", lab.getLead_action_desc());
            json.put("lead_act_type", lab.getLead_action_type());
            json.put("lead_act_value", lab.getLead_action_value());
            json.put("lead_act_created", lab.getLead_action_created());
            json.put("lead_closed", lead_closed);
            System.out.println("action pending ARRAY>>>" + json.toString());
            AccountPendingBean leadPendingBean = new AccountPendingBean();
            leadPendingBean.setAcc_name(leadName);
            leadPendingBean.setJson(json.toString());
            leadPendingBean.setId(1);
            leadPendingBean.setTime(GarvezoUtil.getUnixTime());
            leadPendingBean.setUpload_status("0");
            leadPendingBean.setGuid("0");
            long leadPendingRes = garvezoDatabaseHandler.insertLeadPendingData(leadPendingBean);
            System.out.println("action pending insert>>>" + leadPendingRes);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops every timeline row and inflates one row per stored action, in the order the database
     * returns them. Each getView call gets a null convertView, so every row is inflated fresh.
     */
    private void setUpActionListItemsForLead(){
        try{
            timelineLL.removeAllViews();
            arrayList = garvezoDatabaseHandler.getAllLeadsActionsData(lead_guid);
            adapter = new ViewListAdapter(this,
                    R.layout.timeline_layout, arrayList);
            for(int i=0;i<arrayList.size();i++){
                View view = adapter.getView(i, null, null);
                timelineLL.addView(view);
            }
        }catch(Exception e){
        }
    }

    /**
     * Array adapter used only to build timeline rows by hand. filteredData is the list it was
     * given, and items is a separate copy of it.
     */
    public class ViewListAdapter extends ArrayAdapter<LeadActionBean> {

        Context context;
        int resourceId;
        private List<LeadActionBean> items = new ArrayList<>();
        private List<LeadActionBean> filteredData;

        public ViewListAdapter(Context context, int resourceId, List<LeadActionBean> items) {
            super(context, resourceId, items);
            this.items.addAll(items);
            this.filteredData = items;
            this.context = context;
            this.resourceId = resourceId;
        }

        /**
         * Reads from filteredData, the same list the rows are built from.
         */
        public LeadActionBean getSelectedItem(int position)
        {
            return filteredData.get(position);
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if(convertView == null){
                // Inflating goes through the context cast to Activity, so the adapter must be
                // created with an Activity.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(R.layout.timeline_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.eventDate.setText(GarvezoUtil.getDateAndTime(filteredData.get(position).getLead_action_created()));
            holder.eventMessage.setText(filteredData.get(position).getLead_action_desc());
            // Types 1 to 9 each pick a timeline icon: 1 mail, 2 call, 3 SMS, 4 meeting, 5
            // reminder, 6 stage, 7 note, 8 product, 9 program. Any other type keeps the layout's
            // own image.
            if(filteredData.get(position).getLead_action_type() == 1){
                holder.eventImage.setImageResource(R.drawable.ic_mail_timeline);
            }else if(filteredData.get(position).getLead_action_type() == 2){
                holder.eventImage.setImageResource(R.drawable.ic_call_timeline);
            }else if(filteredData.get(position).getLead_action_type() == 3){
                holder.eventImage.setImageResource(R.drawable.ic_message_timeline);
            }else if(filteredData.get(position).getLead_action_type() == 4){
                holder.eventImage.setImageResource(R.drawable.ic_meeting_timeline);
            }else if(filteredData.get(position).getLead_action_type() == 5){
                holder.eventImage.setImageResource(R.drawable.ic_reminder_timeline);
            }else if(filteredData.get(position).getLead_action_type() == 6){
                holder.eventImage.setImageResource(R.drawable.ic_deal_stage_timeline);
            }else if(filteredData.get(position).getLead_action_type() == 7){
                holder.eventImage.setImageResource(R.drawable.ic_note_timeline);
            }else if(filteredData.get(position).getLead_action_type() == 8){
                holder.eventImage.setImageResource(R.drawable.ic_product_timeline);
            }else if(filteredData.get(position).getLead_action_type() == 9){
                holder.eventImage.setImageResource(R.drawable.ic_program_timeline);
            }

            return convertView;

        }

        /**
         * Caches the row's three child views and is kept as the row's tag, so a reused row skips
         * the lookups.
         */
        private class ViewHolder {

            TextView eventMessage;
            TextView eventDate;
            ImageView eventImage;

            ViewHolder(View v) {
                eventDate = (TextView) v.findViewById(R.id.eventDate);
                eventMessage = (TextView) v.findViewById(R.id.eventMessage);
                eventImage = (ImageView) v.findViewById(R.id.actionImage);
            }
        }
    }

    /**
     * Also runs right after onCreate, so this is where the timeline is first drawn; it is redrawn
     * on every return to catch actions added on other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the lead only after the edit screen was opened, and clears the flag first so the
        // reload happens once.
        if(moreClikced){
            moreClikced = false;
            setLeadInformation(leadId);
        }
        setUpActionListItemsForLead();
    }

    /**
     * After the normal back handling, starts ConnectionPushDataToSever as a service.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent istartServer = new Intent(LeadDetailsActivity.this,
                ConnectionPushDataToSever.class);
        startService(istartServer);
    }
}
