/*
 * Runs one command's execute on a shared thread pool through a FutureTask and keeps running and
 * done flags so each runner starts at most once. Call run, then poll isDone or block in getResult;
 * cancel is allowed only while running.
 */
package com.teltavo.command;

import com.google.common.base.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class CommandRunner<P> {

    /**
     * A cached pool shared by all runners, which creates threads on demand and reuses idle ones.
     */
    private static final ExecutorService SERVICE = Executors.newCachedThreadPool();

    private final FutureTask<Boolean> task;
    private boolean running;
    private boolean done;

    public CommandRunner(final ICommand<P> command, final ICommandContext<P> context) {
        task = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return command.execute(context);
            }
        });
    }

    public void cancel(boolean interrupt) {
        // Fails with IllegalStateException unless run was called and the task is not already
        // cancelled; the interrupt flag decides whether a thread already executing the command is
        // interrupted.
        Preconditions.checkState(running);
        Preconditions.checkState(!task.isCancelled());
        task.cancel(interrupt);
        running = false;
    }

    public void run() {
        Preconditions.checkState(!running);
        // done becomes true only through isDone, so these checks refuse a second start once
        // completion has been observed.
        Preconditions.checkState(!done);
        Preconditions.checkState(!task.isCancelled());
        running = true;
        SERVICE.execute(task);
    }

    public boolean isDone() {
        // A cancelled task also counts as done, so this clears running after cancel too.
        if (task.isDone()) {
            done = true;
            running = false;
        }
        return task.isDone();
    }

    /**
     * Waits for the command and returns its result; an exception thrown by the command comes out
     * as the cause of an ExecutionException.
     */
    public boolean getResult() throws InterruptedException, ExecutionException {
        // On a cancelled task this throws CancellationException instead of returning.
        return task.get();
    }

}
