package com.teltavo.command;

import com.teltavo.command.multithread.MultiThreadExecutionCommandType;
import com.teltavo.event.IEventObservable;

/**
 * Command module interface
 */
public interface ICommand<P> extends IEventObservable<P> {

    /**
     * Return values of execute: true lets the chain carry on, false asks it to stop.
     */
    boolean SUCCESS_CONTINUE = true;
    boolean FAILURE_STOP = false;

    /**
     * @return The name of this {@link ICommand} object
     */
    public String getName();

    /**
     * Tells a multi-threaded chain how this command may be scheduled.
     */
    public MultiThreadExecutionCommandType getCommandType();

    /**
     * @return The purpose message that this {@link ICommand} object displays to show purpose of module
     */
    public String getPurposeMessage();

    
    /**
     * May be null when the command has no parameters.
     */
    public ICommandParameters getParameters();

    /**
     * Executes this {@link ICommand} object using any surrounding information provided by the
     * {@link ICommandContext}
     * 
     * @param context
     *            The {@link ICommandContext} object
     */
    public boolean execute(ICommandContext<P> context);

    /**
     * Determines whether this {@link ICommand} has the information needed to run.
     * SHOULD NOT PERFORM LONG RUNNING OPERATIONS, EVEN WHEN ON A NEW THREAD!!
     * 
     * @param context
     *            The {@link ICommandContext} object
     */
    public void validate(ICommandContext<P> context);

    /**
     * Given the interruption, clean up resources, close database connections,
     * and make sure to properly handle things when this part of the chain is no
     * longer going to be run.
     */
    public void cancel();

    /**
     * @return whether the command has been cancelled
     */
    public boolean isCancelled();
}
