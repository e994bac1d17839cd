package garmevo.infogeonlib.ImageDownload;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps as JPEG files in app-private external storage.
 */
public class StoreImageInDevice {

    /** Writes dir/fileName exactly (no extension is added), creating dir when needed. */
    public void saveExternalPrivateStorage(File dir, String fileName, Bitmap bitmap) throws IOException {
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
