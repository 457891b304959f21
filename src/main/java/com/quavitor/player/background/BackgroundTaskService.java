/*
 * Runs parcelable tasks on a thread pool inside a started service. startTask packs a task into an
 * intent; onStartCommand counts it as pending, records the start id and submits it, and the run
 * that brings the count to zero stops the service. onDestroy calls shutdownNow, which interrupts
 * running tasks and drops queued ones.
 */
package com.quavitor.player.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundTaskService extends Service {

    private static final String NAMESPACE = BackgroundTaskService.class.getName();
    private static final String TAG = NAMESPACE;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final String EXTRA_TASK = NAMESPACE.concat(".EXTRA_TASK");

    private final ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    private final AtomicInteger pendingTasks = new AtomicInteger();
    private volatile int latestStartId;

    {
        // With an unbounded queue, work waits in the queue once the core threads are busy instead
        // of starting extra threads; 4 processors give 5 core threads.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public static void startTask(Context context, Task task) {
        // Only the task's parceled state reaches the service, so it must rebuild fully from its
        // parcel.
        context.startService(new Intent(context, BackgroundTaskService.class).putExtra(EXTRA_TASK, task));
    }

    @Override
    public void onDestroy() {
        THREAD_POOL_EXECUTOR.shutdownNow();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final Runnable taskRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    intent.<Task>getParcelableExtra(EXTRA_TASK).execute(BackgroundTaskService.this);
                } finally {
                    // Stops the service only once no task is left running or queued, using the
                    // latest start request so a newer start keeps it alive.
                    final int lastId = latestStartId;
                    if (pendingTasks.decrementAndGet() == 0) {
                        stopSelf(lastId);
                    }
                }
            }
        };
        // Counting before submitting ensures the task is counted before it can finish and
        // decrement.
        pendingTasks.incrementAndGet();
        latestStartId = startId;
        THREAD_POOL_EXECUTOR.execute(taskRunnable);

        // If the process is killed the service is not recreated, so unfinished tasks are not
        // rerun.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
