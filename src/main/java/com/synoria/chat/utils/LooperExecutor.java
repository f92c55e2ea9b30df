/*
 * Runs tasks in order on one background thread that has its own Android message loop. The caller
 * must call requestStart before execute; until then, and after requestStop, tasks are logged and
 * dropped. requestStart blocks until the new thread has built its Handler, so every later post has
 * a target. A task submitted from the loop's own thread runs at once instead of being queued.
 */
package com.synoria.chat.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Runs tasks one after another on its own looper thread. requestStart starts the thread,
 * requestStop ends it; cancelScheduledTasks drops the tasks that are still waiting.
 */
public class LooperExecutor extends Thread implements Executor {
    private static final String TAG = "LooperExecutor";
    private final Object looperStartedEvent = new Object();
    /**
     * Created on the loop thread in run and reset to null by requestStart, so a non-null value
     * means the loop is ready.
     */
    private Handler handler = null;
    private boolean running = false;
    /**
     * Set from the loop thread; execute and checkOnLooperThread compare the calling thread's id
     * against it.
     */
    private long threadId;

    @Override
    public void run() {
        Looper.prepare();
        // The Handler and thread id are set and the waiter is notified under the same lock, so
        // requestStart sees both once it wakes.
        synchronized (looperStartedEvent) {
            handler = new Handler();
            threadId = Thread.currentThread().getId();
            looperStartedEvent.notify();
        }
        Looper.loop();
    }

    public synchronized void requestStart() {
        if (running) {
            return;
        }
        running = true;
        handler = null;
        // This object is handed to a fresh Thread as a Runnable, so run executes there and this
        // Thread object itself is never started.
        new Thread(this).start();
        synchronized (looperStartedEvent) {
            // A loop, not a single wait, so a spurious wakeup before the Handler exists keeps
            // waiting.
            while (handler == null) {
                try {
                    looperStartedEvent.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Can not start looper thread");
                    running = false;
                }
            }
        }
    }

    public synchronized void requestStop() {
        if (!running) {
            return;
        }
        running = false;
        // The quit is posted rather than done at once, so tasks already queued run first and only
        // later tasks are lost.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quit();
            }
        });
    }

    /** True on the executor's own thread. */
    public boolean checkOnLooperThread() {
        return Thread.currentThread().getId() == threadId;
    }

    /** Drops every task that has not started yet. */
    public synchronized void cancelScheduledTasks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public synchronized void execute(Runnable runnable) {
        if (!running) {
            Log.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }
        // A task from the loop thread itself runs inline, ahead of anything still queued.
        if (Thread.currentThread().getId() == threadId) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
