package garmevo.infogeonlib.ImageDownload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /** Copies everything from is to os; neither stream is closed. */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }
}
