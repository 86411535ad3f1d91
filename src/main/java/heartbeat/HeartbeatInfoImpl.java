/*
 * Tells a caller which heartbeat is due for a given tag: the one for that SDK, the global one,
 * both or neither. The component registration asks the container for a Context and the set of
 * HeartbeatConsumer instances, then builds the instance through create(). Storage is reached
 * through a Lazy provider, so HeartbeatStorage.getInstance() runs on the first get() rather than
 * at construction.
 */
package heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.firebase.inject.Provider;

public class HeartbeatInfoImpl implements HeartbeatInfo {
    private static final ThreadFactory threadFactory = runnable -> HeartbeatInfoImpl.newThread(runnable);
    private Provider<HeartbeatStorage> provider;
    private final Set<HeartbeatConsumer> userAgents;
    private final Executor executor;

    private HeartbeatInfoImpl(
            final Context context,
            final Set<HeartbeatConsumer> userAgents) {
        // The executor has at most one worker and keeps none when idle: the thread ends after 30
        // seconds without work, and queued tasks wait in an unbounded queue.
        this(
                new Lazy( () -> {
                    return HeartbeatInfoImpl.getStorage(context);
                }),
                userAgents,
                new ThreadPoolExecutor(
                        0,
                        1,
                        30,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        threadFactory));
    }

    /**
     * This constructor takes the storage provider and the executor ready-made, so another storage
     * source or executor can be passed in.
     */
    HeartbeatInfoImpl(
            Provider<HeartbeatStorage> provider, Set<HeartbeatConsumer> userAgents, Executor executor) {
        this.provider = provider;
        this.userAgents = userAgents;
        this.executor = executor;
    }

    /**
     * Returns the component definition that creates this heartbeat info.
     */
    public static Component<HeartbeatInfo> component() {
        return Component.builder(HeartbeatInfo.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.setOf(HeartbeatConsumer.class))
                .factory(container -> HeartbeatInfoImpl.create(container))
                .build();
    }

    private static HeartbeatInfo create(ComponentContainer container) {
        return new HeartbeatInfoImpl(container.get(Context.class), container.setOf(HeartbeatConsumer.class));
    }

    private static HeartbeatStorage getStorage(Context context) {
        return HeartbeatStorage.getInstance(context);
    }

    private static Thread newThread(Runnable r) {
        return new Thread(r, "heartbeat-information-executor");
    }

    @Override
    public HeartbeatInfo.HeartbeatType getHeartbeatInfo(String heartbeatTag) {
        long now = System.currentTimeMillis();
        // Both checks always run and share one timestamp, so each is judged at the same instant.
        boolean sdkHeartbeatDue =
                provider.get().shouldSendSdkHeartbeat(heartbeatTag, now);
        boolean globalHeartbeatDue =
                provider.get().shouldSendGlobalHeartbeat(now);
        // Both due gives COMBINED; otherwise the global heartbeat wins over the SDK one, and
        // neither gives NONE.
        if (sdkHeartbeatDue && globalHeartbeatDue) {
            return HeartbeatInfo.HeartbeatType.COMBINED;
        } else if (globalHeartbeatDue) {
            return HeartbeatInfo.HeartbeatType.GLOBAL;
        } else if (sdkHeartbeatDue) {
            return HeartbeatInfo.HeartbeatType.SDK;
        } else {
            return HeartbeatInfo.HeartbeatType.NONE;
        }
    }
}
