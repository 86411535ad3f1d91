package app.async;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import com.badlogic.gdx.utils.GdxRuntimeException;

public class AsyncResult<T> {
    private final Future<T> future;

    AsyncResult (Future<T> future) {
        this.future = future;
    }

    /** Blocks until the computation is done. */
    public T get () {
        try {
            return future.get();
        } catch (InterruptedException exception) {
            // An interrupted wait returns null, so null does not prove the task returned null.
            return null;
        } catch (ExecutionException exception) {
            // The task's own exception is unwrapped and rethrown as GdxRuntimeException.
            throw new GdxRuntimeException(exception.getCause());
        }
    }

    /** @return if the computation is done */
    public boolean isDone () {
        return future.isDone();
    }
}
