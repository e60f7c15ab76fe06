package app.hint;

/**
 * The activity's hint manager. Declared in Java so that Kotlin callers may read it as the property
 * manager as well as call getManager().
 */
public interface HintManagerSource {
    /**
     * Kotlin sees this unannotated return as a platform type, so nullness is not checked.
     */
    HintManager getManager();
}
