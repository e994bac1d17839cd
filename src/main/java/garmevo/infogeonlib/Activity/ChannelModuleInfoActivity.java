/*
 * Fills a header screen for a channel, a module or a module document, chosen by the "type" int
 * extra, with the "chid" extra used as the lookup id in each case. onCreate binds the views and
 * then calls one of three setters. Each setter reads rows from GarvezoDatabaseHandler, fills the
 * name, the description, a count or type label and an image, then sizes the image to a 16:9 box
 * from the screen width. The toolbar up arrow and the system back button both go through
 * onBackPressed, so both play the same slide animation.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ChannelModuleInfoActivity extends AppCompatActivity {
    CardView cardSearchTop;
    EditText inputSearch;
    ImageView search_icon, pin_icon, channelImae;
    RecyclerViewEmptySupport recyclerview;
    AppBarLayout appBar;
    LinearLayout modulesCountLinear, moduleChatLinear;

    private String chid;
    ImageView im_back;
    GarvezoDatabaseHandler garvezoDatabaseHandler;
    CustomFontTextView channelName, channleDesc, modCount, modCountText, chatName;
    List<ContentListDataBean> channels = new ArrayList<>();
    /**
     * onCreate overwrites this with -1 when the extra is missing; -1, or any value other than 0 to
     * 3, matches no branch, so the views stay as inflated.
     */
    int type = 0;
    /**
     * Only the module and document setters fill this; until then it is null.
     */
    ArrayList<ModulesDataBean> modulesList;

    CoordinatorLayout overView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_module_info_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        overView = findViewById(R.id.overview);
        garvezoDatabaseHandler = new GarvezoDatabaseHandler(ChannelModuleInfoActivity.this);
        // getSupportActionBar returns this toolbar only because setSupportActionBar ran first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        type = getIntent().getIntExtra("type", -1);
        channelName = findViewById(R.id.channelName);
        channleDesc = findViewById(R.id.channelDesc);
        channelImae = findViewById(R.id.channelImage);
        modCount = findViewById(R.id.modulesCount);
        modCountText = findViewById(R.id.modulesCountText);
        modulesCountLinear = findViewById(R.id.modulesCountLinear);
        moduleChatLinear = findViewById(R.id.moduleChatLinear);
        chatName = findViewById(R.id.moduleChat);
        chid = getIntent().getStringExtra("chid");

        // Type 0 is a channel, types 1 and 3 are a module (3 also hides the count row and shows
        // the chat name), and type 2 is a document.
        if (type == 0) {
            setTopChannelView();
        } else if (type == 1 || type == 3) {
            setTpoModuleView();
        } else if (type == 2) {
            setTpoModuleDocumentsView();
        }

    }

    private void setTopChannelView() {
        try {
            // Only the first returned row is shown; an empty list leaves every view as inflated.
            channels = garvezoDatabaseHandler.getAllChannelList(chid, "");
            if (channels.size() > 0) {
                modCountText.setText("Number of modules :");
                channelName.setText(channels.get(0).getChannel_name());
                channleDesc.setText(channels.get(0).getChannel_desc());
                // The map is keyed by channel id; a missing key shows "0" rather than blank text.
                LinkedHashMap<String, String> channelsModulesCount = garvezoDatabaseHandler.getChannelsModulesCount();
                if(channelsModulesCount.get(chid)!=null)
                    modCount.setText(channelsModulesCount.get(chid));
                else
                    modCount.setText("0");
                // An empty image string falls back to the default drawable; a null string would
                // throw here, and the outer catch would skip the image and its sizing.
                if (!channels.get(0).getChannel_image().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(ChannelModuleInfoActivity.this, true);
                    imageLoader.DisplayContentTopImage(channels.get(0).getChannel_image(), channelImae, 200, null);
                } else
                    channelImae.setImageResource(R.drawable.channels_default_image);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                // 16:9 image height for the screen width
                double inHeight = (double) width / 1.77777778;

                // A failure while resizing is ignored, so the texts already set still show.
                try {
                    channelImae.requestLayout();
                    // For a 1080 px wide screen the height is 1080 / 1.77777778 ≈ 607.4999, which
                    // the cast truncates to 607 px.
                    channelImae.getLayoutParams().width = width;
                    channelImae.getLayoutParams().height = (int) inHeight;
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks up one module by using chid as its module id; type 1 shows its document count, and
     * type 3 hides the count row.
     */
    private void setTpoModuleView() {
        try {
            modulesList = garvezoDatabaseHandler.getAllModulesListByMid(chid);

            if (modulesList.size() > 0) {
                if(type!=3){
                LinkedHashMap<String, String> modulesDocumentsCount = garvezoDatabaseHandler.getModulesDocumentsCount();
                modCountText.setText("Number of documents :");
                if (modulesDocumentsCount.get(chid) != null)
                    modCount.setText(modulesDocumentsCount.get(chid));
                else
                    modCount.setText("0");
            } else {
                    modulesCountLinear.setVisibility(View.GONE);
                    modCountText.setVisibility(View.GONE);
                    modCount.setVisibility(View.GONE);
                }
                channelName.setText(modulesList.get(0).getModule_name());

                // An empty description hides the view so that no blank gap is left under the name.
                if(modulesList.get(0).getModule_desc().equals(""))
                    channleDesc.setVisibility(View.GONE);
                else
                    channleDesc.setVisibility(View.VISIBLE);

                channleDesc.setText(modulesList.get(0).getModule_desc());

                if (!modulesList.get(0).getModule_image().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(ChannelModuleInfoActivity.this, true);
                    imageLoader.DisplayContentTopImage(modulesList.get(0).getModule_image(), channelImae, 200, null);
                } else
                    channelImae.setImageResource(R.drawable.channels_default_image);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                double inHeight = (double) width / 1.77777778;

                try {
                    channelImae.requestLayout();
                    // Only the height is forced here; the width keeps whatever the layout gives
                    // it.
                    channelImae.getLayoutParams().height = (int) inHeight;

                    // This sits inside the inner try, so a failure on the line above also leaves
                    // the chat row hidden.
                    if(type==3){
                        moduleChatLinear.setVisibility(View.VISIBLE);
                        chatName.setText(modulesList.get(0).getChatName());
                    }

                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Treats chid as a document id, then loads that document's parent module by its mid, only to
     * get the image.
     */
    private void setTpoModuleDocumentsView() {
        try {
            ArrayList<ModuleDocumentsDataBean> allModulesDocumentsInfoByMdid = garvezoDatabaseHandler.getAllModulesDocumentsInfoByMdid(chid);
            if (allModulesDocumentsInfoByMdid.size() > 0)
                modulesList = garvezoDatabaseHandler.getAllModulesListByMid(allModulesDocumentsInfoByMdid.get(0).getMid());
            // With no document row, modulesList is still null here, so size() throws and the outer
            // catch leaves the screen unfilled.
            if (modulesList.size() > 0) {
                // A section shows "Section"; otherwise the document type is upper-cased, e.g.
                // "pdf" shows "PDF", and an empty type shows "Quiz".
                if (allModulesDocumentsInfoByMdid.get(0).getEntity_type().equals("section")) {
                    modCountText.setText("Type");
                    modCount.setText("Section");
                } else {
                    modCountText.setText("Type");
                    modCount.setText(allModulesDocumentsInfoByMdid.get(0).getDoc_type().toUpperCase());
                    if (allModulesDocumentsInfoByMdid.get(0).getDoc_type().equals(""))
                        modCount.setText("Quiz");
                }

                channelName.setText(allModulesDocumentsInfoByMdid.get(0).getDoc_name());
                if(allModulesDocumentsInfoByMdid.get(0).getDoc_desc().equals(""))
                    channleDesc.setVisibility(View.GONE);
                else
                    channleDesc.setVisibility(View.VISIBLE);

                channleDesc.setText(allModulesDocumentsInfoByMdid.get(0).getDoc_desc());


                // The image comes from the parent module, not from the document.
                if (!modulesList.get(0).getModule_image().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(ChannelModuleInfoActivity.this, true);
                    imageLoader.DisplayContentTopImage(modulesList.get(0).getModule_image(), channelImae, 200, null);
                } else
                    channelImae.setImageResource(R.drawable.channels_default_image);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                double inHeight = (double) width / 1.77777778;

                try {
                    channelImae.requestLayout();
                    channelImae.getLayoutParams().height = (int) inHeight;
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow is routed through onBackPressed so that it gets the same exit
            // animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called after super.onBackPressed, which starts finishing, so this animation
        // replaces the default transition.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }
}
