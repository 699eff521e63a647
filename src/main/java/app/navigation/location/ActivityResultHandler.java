/*
 * Base for handlers that hold their context weakly and react to activity results, which subclasses
 * receive through onActivityResult.
 */
package app.navigation.location;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public abstract class ActivityResultHandler {

    public WeakReference<Context> contextRef;

    public ActivityResultHandler(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Returns null if the field was cleared or the context has been garbage collected.
     */
    public Context getContext() {
        if (contextRef != null) {
            return contextRef.get();
        } else {
            return null;
        }
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
