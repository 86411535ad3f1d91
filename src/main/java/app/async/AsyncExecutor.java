package app.async;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.async.AsyncTask;

public class AsyncExecutor implements Disposable {
    private final ExecutorService executor;

    /** Constructor for an {@link AsyncExecutor} that allows to specify the maximum number of threads used by this
     * {@code AsyncExecutor}. */
    public AsyncExecutor (int maxConcurrent, final String name) {
        ThreadFactory threads = new ThreadFactory () {
            @Override
            public Thread newThread (Runnable r) {
                // Every thread of this executor gets the same name.
                Thread thread = new Thread(r, name);
                // Daemon threads do not keep the JVM alive if dispose is never called.
                thread.setDaemon(true);
                return thread;
            }
        };

        // At most maxConcurrent tasks run at once. Further tasks wait in the pool's unbounded
        // queue.
        executor = Executors.newFixedThreadPool(maxConcurrent, threads);
    }

    /** Releases any resources associated with this AsyncExecutor. Currently running {@link AsyncTask}s are not interrupted! */
    @Override
    public void dispose () {
        executor.shutdown();
        try {
            // Blocks with no practical limit until queued and running tasks finish.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new GdxRuntimeException("Couldn't shutdown loading thread", e);
        }
    }

    /** Submits the given {@link AsyncTask} for execution.
     *  
     * @param task the task to submit
     * @return an {@link AsyncResult}
     * @throws GdxRuntimeException when the {@link AsyncExecutor} has been disposed. */
    public <T> AsyncResult<T> submit (final AsyncTask<T> task) {
        // Callers get GdxRuntimeException here instead of the executor's own rejection.
        if (executor.isShutdown()) throw new GdxRuntimeException("Cannot run tasks on an executor that has been shutdown (disposed)");
        return new AsyncResult<T>(executor.submit(new Callable<T> () {
            @Override
            public T call () {
                return task.call();
            }
        }));
    }
}
