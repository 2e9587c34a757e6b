/*
 * Callback reporting whether a work succeeded, failed or was cancelled, along with its result.
 */
package com.skt.tcloud.lib.concorrent;

public interface CompleteWorkEventListener<Result> {
    public enum CompleteState {SUCCESS, FAIL, CANCEL}

    ;

    void complete(CompleteState completeState, Result result);
}
