/*
 * Four execution-mode constants; declaration order fixes their ordinals and compareTo order.
 */
package com.teltavo.command.multithread;

public enum MultiThreadExecutionCommandType{
    PRE_SEQUENTIAL,
    SEQUENTIAL,
    PARALLEL,
    POST_SEQUENTIAL;
}
