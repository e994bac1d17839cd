package garmevo.infogeonlib.ImageDownload;

import android.content.Context;
import android.widget.ImageView;

import garmevo.infogeonlib.Util.GarvezoUtil;

import java.io.File;

/**
 * Shows a chat image stored under getExternalFilesDir("Garmevo")/ChatImages.
 */
public class ImageLocalLoader {

    private final Context context;

    public ImageLocalLoader(Context context) {
        this.context = context;
    }

    /** relativeName is "<firebaseId>/<file>"; the file is decoded at no less than size x size. */
    public void DisplayImage(String relativeName, ImageView imageView, int size) {
        File file = new File(new File(context.getExternalFilesDir("Garmevo"), "ChatImages"), relativeName);
        imageView.setImageBitmap(GarvezoUtil.decodeBitmapPath(file.getPath(), size, size));
    }
}
