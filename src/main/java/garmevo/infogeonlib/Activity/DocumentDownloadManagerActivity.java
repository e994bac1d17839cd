/*
 * Builds the list once in onCreate by walking the modules and their documents. It keeps each
 * document whose entity type is doc and whose type is not link, with no running download in either
 * download service and a file or folder present on disk. localCopy maps a document to that path
 * and is used both for this check and for deletion. Deleting removes the copy from disk, drops the
 * bean from the list and refreshes the adapter and the empty text.
 */
package garmevo.infogeonlib.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The drawer's Download Manager: every module document kept on this device, a file under
 * Garmevo/Files or an unzipped HTML5/SCORM package under Garmevo/HTML5, named as the module screen
 * names them, with its module. Delete asks "Delete download?" and removes the copy.
 */
public class DocumentDownloadManagerActivity extends AppCompatActivity {

    /**
     * Adapter backing list; after onCreate it changes only through confirmDelete.
     */
    ArrayList<ModuleDocumentsDataBean> documents = new ArrayList<>();
    /**
     * Module id to module name, filled while walking the modules so each row can show its module.
     */
    HashMap<String, String> moduleNames = new HashMap<>();
    RecyclerView recyclerview;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_list_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Download Manager");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyText = findViewById(android.R.id.empty);
        emptyText.setText("No downloaded documents.");

        GarvezoDatabaseHandler garvezoDatabaseHandler = new GarvezoDatabaseHandler(this);
        for (ModulesDataBean module : garvezoDatabaseHandler.getAllModulesListByChid("")) {
            moduleNames.put(module.getMid(), module.getModule_name());
            for (ModuleDocumentsDataBean doc : garvezoDatabaseHandler.getAllModulesDocumentsListByChid(module.getMid())) {
                // A document still in either service's downloadId map is skipped, even if its path
                // already exists.
                if (doc.getEntity_type().equalsIgnoreCase("doc") && !doc.getDoc_type().equalsIgnoreCase("link")
                        && ProcessFileDownloadService.downloadId.get(doc.getDoc_file()) == null
                        && HTML5TrainingZipDownloadService.downloadId.get(doc.getDoc_file()) == null && localCopy(doc).exists()) {
                    documents.add(doc);
                }
            }
        }
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(5));
        recyclerview.setAdapter(new DownloadListAdapter());
        // The empty text shows only when no document passed the checks.
        emptyText.setVisibility(documents.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The unzipped folder of a package, else the file with the extension its type is stored under. */
    private File localCopy(ModuleDocumentsDataBean doc) {
        // Packages are stored unzipped, as a folder named after doc_file with the _unZipped suffix
        // under HTML5.
        if (doc.getDoc_type().equalsIgnoreCase("html5") || doc.getDoc_type().equalsIgnoreCase("scorm")) {
            return new File(getExternalFilesDir("Garmevo/") + "/HTML5/" + doc.getDoc_file() + "_unZipped/");
        }
        String docType = "";
        // For pdf, mp3 and mp4, the type string itself, in its stored case, becomes the extension.
        // Example: doc_file "x" of type pdf maps to Files/x.pdf.
        if (doc.getDoc_type().equalsIgnoreCase("pdf") || doc.getDoc_type().equalsIgnoreCase("mp3") || doc.getDoc_type().equalsIgnoreCase("mp4")) {
            docType = doc.getDoc_type();
        } else if (doc.getDoc_type().equalsIgnoreCase("word")) {
            docType = "docx";
        } else if (doc.getDoc_type().equalsIgnoreCase("powerpoint") && doc.getFilename().contains(".pptx")) {
            // The .pptx test comes first because a name containing ".pptx" also contains ".ppt". A
            // file "deck.pptx" therefore maps to pptx, not ppt.
            docType = "pptx";
        } else if (doc.getDoc_type().equalsIgnoreCase("powerpoint") && doc.getFilename().contains(".ppt")) {
            docType = "ppt";
        }
        // Any other type leaves the extension empty, so the path ends in a bare dot.
        return new File(getExternalFilesDir("Garmevo/") + "/Files/" + doc.getDoc_file() + "." + docType);
    }

    /**
     * The copy is touched only after Yes; No just dismisses the dialog.
     */
    private void confirmDelete(final ModuleDocumentsDataBean doc) {
        new AlertDialog.Builder(this).setIcon(R.drawable.appicon).setTitle("Delete").setMessage("Delete download? ")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Recomputes the same path the listing checked, then deletes a folder
                        // recursively or a single file.
                        File copy = localCopy(doc);
                        if (copy.isDirectory()) {
                            DecompressZipFile.deleteDirectory(copy);
                        } else {
                            copy.delete();
                        }
                        // Removed from the backing list by equality. The whole adapter is then
                        // refreshed, and the empty text shows when nothing is left.
                        documents.remove(doc);
                        recyclerview.getAdapter().notifyDataSetChanged();
                        emptyText.setVisibility(documents.isEmpty() ? View.VISIBLE : View.GONE);
                        GarvezoUtil.showToast(DocumentDownloadManagerActivity.this, "File deleted.");
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_download_single_layout, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ModuleDocumentsDataBean doc = documents.get(position);
            ((TextView) holder.itemView.findViewById(R.id.docName)).setText(doc.getDoc_name());
            ((TextView) holder.itemView.findViewById(R.id.moduleName)).setText(moduleNames.get(doc.getMid()));
            holder.itemView.findViewById(R.id.deleteText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(doc);
                }
            });
        }

        @Override
        public int getItemCount() {
            return documents.size();
        }
    }
}
