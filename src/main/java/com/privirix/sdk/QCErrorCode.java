package com.privirix.sdk;

/**
 * Error codes sent with events; they travel as their ordinal, so SUCCESS stays first (0).
 */
public enum QCErrorCode {
    SUCCESS,
    SYSTEM_ERROR,
    /**
     * Ordinal 2. New codes go after it, since reordering changes the numbers sent.
     */
    CanelOperation
}
