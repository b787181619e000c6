package com.teltavo.chain;

/**
 * Tracks the progress and lock state of a running {@link CommandChain}.  It is reported on by a
 * {@link IChainExecutionObserver}.
 */
public class CommandChainStatus {
    /**
     * Only incrementing is synchronized; reads and the other setters are not, so values read from
     * other threads may be stale.
     */
    private int currentIteration = 0;
    private long cumulativeDuration = 0;
    private int totalWorkSize  = 0;
    private final Object multiThreadLock = new Object();
    
    private boolean locked;
    

    /**
     * Increments the current iteration by one for this chain.  This can be useful to a {@link IChainExecutionObserver}
     * instance observing this chain and reporting on a UI.
     */
	public void incrementCurrentWorkCounter() {
		//Ensure we are not adding/subtracting in parallel
		synchronized (multiThreadLock) {
			currentIteration++;
		}
	}
	
	/**
	 * Returns the current iteration for this chain.  This value can be reported on by an {@link IChainExecutionObserver}.
	 * @return The number of iterations completed so far by this chain.
	 */
	public int getCurrentWorkCount() {
		return currentIteration;
	}
	
	/**
	 * Returns the total number of work units for this chain.
	 * @return the total number of work unit for the chain
	 */
	public int getTotalTaskWorkSize()
	{
		return this.totalWorkSize;
	}
	
	
	/**
	 * Sets the total work units for the chain
	 * @param totalWorkSize The total work size to set.	
	 */
	public void setTotalWorkSize(int totalWorkSize)
	{	
		this.totalWorkSize = totalWorkSize;
	}	
	
	public void updateCumulativeDuration(long cumulativeDuration) {
		this.cumulativeDuration = cumulativeDuration;
	}
	
	public void addCumulativeDuration(long cumulativeDuration) {
		this.cumulativeDuration += cumulativeDuration;
	}
	
	public long getCumulativeDuration() {
		return cumulativeDuration;
	}
	
	/**
	 * Set by the chain at execute start and cleared only by reset; the chain checks it before
	 * structural changes.
	 */
	public void lock() {
		this.locked = true;
	}
	
	public void unlock() {
		this.locked = false;
	}
	
	public boolean isLocked() {
		return this.locked;
	}
}
