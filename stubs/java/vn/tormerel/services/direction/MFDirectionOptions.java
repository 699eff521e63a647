// Stand-in for the map maker's directions service (vn.tormerel.services), which can't be had:
// own code written from the library's callers, not the maker's implementation.
package vn.tormerel.services.direction;

import android.content.Context;

/**
 * Settings of the directions client. The access key is kept and passed on; nothing checks it.
 */
public class MFDirectionOptions {

    private final Context context;
    private final String accessKey;

    MFDirectionOptions(Context context, String accessKey) {
        this.context = context;
        this.accessKey = accessKey;
    }

    public static class Builder {
        private final Context context;
        private String accessKey;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder accessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public MFDirectionOptions build() {
            return new MFDirectionOptions(context, accessKey);
        }
    }
}
