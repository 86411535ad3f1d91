/*
 * Base for checked exceptions that skip stack capture and share a test-run flag and an empty trace
 * array.
 */
package app.exception;

public abstract class BaseException extends Exception {


    protected static final boolean isTestRun;
    protected static final StackTraceElement[] EMPTY_STACK_TRACE;


    static {
        // True only when that Surefire property is set.
        isTestRun = System.getProperty("surefire.test.class.path") != null;
        EMPTY_STACK_TRACE = new StackTraceElement[0];
    }


    BaseException() {
    }

    @Override
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }
}
