package app.core;

import android.content.ContextWrapper;

/**
 * A context wrapper created without a base context.
 *
 */
public class BaseContext extends ContextWrapper {

    /**
     * Tag for the logger
     */
    public static final String TAG = BaseContext.class.getSimpleName();

    /**
     * Base stays null, so delegated Context calls fail until attachBaseContext supplies one.
     */
    protected BaseContext() {
        // Call to the super constructor to create a ContextWrapper with a null Context passed in
        super(null);
    }
}
