// Stand-in for Google Analytics' HitBuilders: builds a hit as a plain map of parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ExceptionBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public ExceptionBuilder setDescription(String description) {
            params.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            params.put("fatal", String.valueOf(fatal));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
