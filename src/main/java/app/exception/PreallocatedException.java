package app.exception;

/** Shared preallocated instance with an empty stack trace; a new instance is created on each call
 * when running under tests.
 */
public final class PreallocatedException extends BaseException {
    private static final PreallocatedException instance = new PreallocatedException();

    static {
        // The constructor captures no trace, so the shared instance is given an explicit empty one
        // once.
        instance.setStackTrace(BaseException.EMPTY_STACK_TRACE);
    }


    private PreallocatedException() {
    }

    public static PreallocatedException getInstance() {
        // Under tests each call returns a fresh instance rather than the shared one.
        if (BaseException.isTestRun) {
            return new PreallocatedException();
        }
        return instance;
    }
}
