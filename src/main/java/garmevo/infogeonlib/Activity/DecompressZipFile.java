/*
 * Extracts a zip archive at _zipFile into the folder _location, removing whitespace and
 * parentheses from each entry path and creating folders as it goes. Each extraction method reads
 * the archive with ZipInputStream. Each output path goes through _target, which rejects entries
 * that resolve outside the folder, and each file's data is written by _extract. unzip, unpackZip
 * and unzipNew catch their own errors and delete the archive on failure; unzip and unzipNew also
 * delete it after success. deleteDirectory removes a folder tree, and listf searches one for an
 * index.html file, leaving its path in the static haveIndex.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DecompressZipFile {

    /**
     * Incremented once for each file written by unzipNew.
     */
    private int per=0;
    private String _zipFile;
    private String _location;
    private Context contxt;
    private static String LOG_TAG = DecompressZipFile.class.getSimpleName();
    public String status;
    private static Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Static, so the last index.html path found by listf is visible to every caller; a later
     * search that finds nothing leaves it unchanged.
     */
    public static String haveIndex = "";
    TextView progressBarText;
    ProgressBar progressPercentage;
    ImageView trainPlay,trainDelete;
    TextView downloadCount;
    ImageView downloadImg;


    /**
     * Creates an extractor without views and does not create the target folder. Entry names are
     * appended to _location as plain text, so _location needs a trailing separator for entries to
     * land inside it.
     */
    public DecompressZipFile(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;
    }

    /**
     * Keeps the views and status for the caller and creates the target folder at once;
     * _dirChecker("") resolves to _location itself.
     */
    public DecompressZipFile(String zipFile, String location, Context context,
                             ImageView trainPlay, ImageView trainDelete, TextView downloadCount,
                             String status, ProgressBar progressPercentage, TextView progressBarText, ImageView downloadImg) {
        _zipFile = zipFile;
        _location = location;
        this.contxt = context;
        this.trainPlay = trainPlay;
        this.trainDelete = trainDelete;
        this.downloadImg = downloadImg;
        this.downloadCount = downloadCount;
        this.status = status;
        this.progressPercentage = progressPercentage;
        this.progressBarText = progressBarText;
        _dirChecker("");
    }

    /**
     * Extracts in two passes over the archive. The first pass creates the parent folder of every
     * entry and the second writes each file, so no file is written before its folder exists. On
     * any error the archive is deleted, and the dialog is still dismissed after the finally block.
     */
    public void unzip(final ProgressDialog pd) {
        ZipInputStream zin = null;
        try {
            FileInputStream fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            String entryName, zipEntryName;
            int lastIndex = 0;

            byte[] buffer = new byte[1024];

            // first pass: create the folders
            while ((ze = zin.getNextEntry()) != null) {
                zipEntryName = ze.getName();
                Log.v("Decompress", "Unzipping dir " + ze.getName());

                // For an entry such as "My Docs/a (1).txt", the folder part "My Docs" becomes
                // "MyDocs"; a name with no slash needs no folder.
                if (zipEntryName != null && zipEntryName.length() > 0) {
                    if((lastIndex = zipEntryName.lastIndexOf("/")) != -1){
                        String lastFolder = zipEntryName.substring(0, lastIndex);
                        System.out.println("Final folder>>" + lastFolder);
                        _dirChecker(lastFolder.replaceAll("\\s+", "").replaceAll("\\(","").replaceAll("\\)",""));
                    }
                }
                zin.closeEntry();
            }
            zin.close();

            // second pass: extract the files
            fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);

            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());
                entryName = ze.getName();
                // The same cleaning as in the first pass is applied to the full name, so "My
                // Docs/a (1).txt" is written as MyDocs/a1.txt inside the folder made earlier.
                entryName = entryName.replaceAll("\\s+", "").replaceAll("\\(","").replaceAll("\\)","");
                if (ze.isDirectory()) {
                    _dirChecker(entryName);
                } else {
                    _extract(zin, _target(entryName), buffer);
                    zin.closeEntry();

                }

            }
            zin.close();

            // The archive is deleted once everything is written, so a second call on the same
            // instance finds no file to read.
            File file = new File(_zipFile);
            if (file.exists()) {
                file.delete();
            }

            if(pd!=null) {
                pd.dismiss();
            }
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);

            File file = new File(_zipFile);
            if (file.exists()) {
                file.delete();
            }

        } finally {
            _close(zin);
        }
        if(pd!=null) {
            pd.dismiss();
        }
    }

    /**
     * Extracts in one pass through a buffered stream. Only the first entry's parent folder is
     * created up front, so every other file needs its folder to appear earlier in the archive as a
     * directory entry. Unlike unzip, this method deletes the archive only when extraction fails.
     */
    public void unpackZip(final ProgressDialog pd) {
        FileInputStream is;
        ZipInputStream zis = null;
        try {
            String filename;
            is = new FileInputStream(_zipFile);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int lastIndex = 0;

            // the first entry gives the root folder, and is extracted as well when it is a file
            if ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();
                if (filename != null && filename.length() > 0) {
                    if ((lastIndex = filename.lastIndexOf("/")) != -1) {
                        String lastFolder = filename.substring(0, lastIndex);
                        System.out.println("Final folder>>" + lastFolder);
                        _dirChecker(lastFolder.replaceAll("\\s+", "").replaceAll("\\(", "").replaceAll("\\)", ""));
                    }
                    // The first entry has already been read from the stream, so if it is a file it
                    // must be written here or the loop below would skip it.
                    if (!ze.isDirectory()) {
                        _extract(zis, _target(filename.replaceAll("\\s+", "").replaceAll("\\(", "").replaceAll("\\)", "")), buffer);
                    }
                }
            }

            while ((ze = zis.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());
                filename = ze.getName();
                filename = filename.replaceAll("\\s+", "").replaceAll("\\(","").replaceAll("\\)","");

                if(ze.isDirectory()){
                    _dirChecker(filename);
                } else {
                    _extract(zis, _target(filename), buffer);
                    zis.closeEntry();
                }
            }

            zis.close();

            if (pd != null) {
                pd.dismiss();
            }

        }catch(Exception e){
            e.printStackTrace();
            if (pd != null) {
                pd.dismiss();
            }

            File file = new File(_zipFile);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            _close(zis);
        }
    }


    /**
     * Runs the same two passes as unzip after first opening the archive as a ZipFile. It counts
     * written files in per, and it deletes the archive both after success and after a caught
     * error.
     */
    public void unzipNew(final ProgressDialog pd) throws  ZipException, IOException {
        ZipInputStream zin = null;
        try {
            // opening as ZipFile fails early on a broken archive
            java.util.zip.ZipFile zf = new java.util.zip.ZipFile(_zipFile);
            zf.close();
            FileInputStream fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            String entryName, zipEntryName;
            int lastIndex = 0;

            byte[] buffer = new byte[1024];

            while ((ze = zin.getNextEntry()) != null) {
                zipEntryName = ze.getName();
                Log.v("Decompress", "Unzipping dir " + ze.getName());

                if (zipEntryName != null && zipEntryName.length() > 0) {
                    if((lastIndex = zipEntryName.lastIndexOf("/")) != -1){
                        String lastFolder = zipEntryName.substring(0, lastIndex);
                        System.out.println("Final folder>>" + lastFolder);
                        _dirChecker(lastFolder.replaceAll("\\s+", "").replaceAll("\\(","").replaceAll("\\)",""));
                    }
                }
                zin.closeEntry();
            }
            zin.close();

            fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);

            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());
                entryName = ze.getName();
                entryName = entryName.replaceAll("\\s+", "").replaceAll("\\(","").replaceAll("\\)","");
                if (ze.isDirectory()) {
                    _dirChecker(entryName);
                } else {
                    per++;
                    _extract(zin, _target(entryName), buffer);
                    zin.closeEntry();
                }
            }
            zin.close();

            File file = new File(_zipFile);
            if (file.exists()) {
                file.delete();
            }

        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);

            File file = new File(_zipFile);
            if (file.exists()) {
                file.delete();
            }

        } finally {
            _close(zin);
        }
    }

    /**
     * Resolves an entry name against _location and refuses any name that would land outside it.
     * base is the parent of _location+"x": for "/data/out/" that is "/data/out", while for
     * "/data/out" it is "/data". With "/data/out/", the name "../a.txt" resolves to "/data/a.txt",
     * which is neither equal to the base nor starts with "/data/out/", so an IOException is
     * thrown.
     */
    private File _target(String name) throws IOException {
        File out = new File(_location + name);
        File parent = new File(_location + "x").getParentFile();
        String base = (parent != null ? parent : new File(".")).getCanonicalPath();
        String path = out.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/outer" from passing as inside
        // "/data/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside the target folder: " + name);
        }
        return out;
    }

    /**
     * Creates the folder for a cleaned name, with any missing parents. A name that escapes
     * _location is only logged and skipped, so extraction continues.
     */
    private void _dirChecker(String dir) {
        File f;
        try {
            f = _target(dir);
        } catch (IOException e) {
            Log.e("Decompress", "dirChecker", e);
            return;
        }
        if (!f.exists()) {
            f.mkdirs();
            System.out.println("Directory>>>>" + f.getPath());
        }
    }

    /**
     * Writes the stream's current entry to target, closing the file even when a read or write fails.
     */
    private void _extract(ZipInputStream zin, File target, byte[] buffer) throws IOException {
        FileOutputStream fout = new FileOutputStream(target);
        try {
            int length;
            while ((length = zin.read(buffer)) != -1) {
                fout.write(buffer, 0, length);
            }
        } finally {
            fout.close();
        }
    }

    /**
     * Closes the archive stream, if it was opened; a failure to close is ignored.
     */
    private void _close(ZipInputStream zin) {
        if (zin != null) {
            try {
                zin.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Spins the bar about its own centre between the given angles over 2.5 seconds and holds it at
     * the final angle.
     */
    private void rotateProgressBar(final ProgressBar pb, final float fromDegrees, final float toDegrees) {
        RotateAnimation rotateAnimation1 = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation1.setDuration(2500);
        rotateAnimation1.setFillAfter(true);
        pb.startAnimation(rotateAnimation1);
    }

    /**
     * Deletes the folder's contents depth first, then the folder itself. Only the last delete
     * decides the result, so it is false when any child remained or the path did not exist.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }

                }
            }
        }
        return (path.delete());
    }

    /**
     * Walks the tree under directoryName and stores in haveIndex the absolute path of each file
     * whose name ends with index.html; when there are several matches, the last one visited wins.
     * A missing folder makes listFiles return null, and the resulting exception is caught and
     * logged.
     */
    public void listf(String directoryName) {
        try {
            File directory = new File(directoryName);
            File[] fList = directory.listFiles();
            for (File file : fList) {
                if (file.isFile()) {
                    if(file.getName().endsWith("index.html")) {
                        System.out.println("<><><<<><>OOOOO???" + file.getAbsolutePath());
                        haveIndex = file.getAbsolutePath();
                    }
                } else if (file.isDirectory()) {
                    listf(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
