// Build tool: rewrites the support-library references of the AARs that still use them
// (AHBottomNavigation) to androidx, in place, with Google's jetifier.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) throws Exception {
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.startsWith("ahbottomnavigation") && name.endsWith(".aar"));
        if (aars == null) return;
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        for (File aar : aars) {
            File out = new File(aar.getPath() + ".jetified");
            processor.transform2(Collections.singleton(new FileMapping(aar, out)), false, false);
            // nothing is written when the archive holds no support-library reference any more
            if (out.exists() && !out.renameTo(aar)) throw new IllegalStateException("cannot replace " + aar);
        }
    }
}
