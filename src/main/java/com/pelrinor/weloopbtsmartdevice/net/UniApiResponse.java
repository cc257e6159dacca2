package com.pelrinor.weloopbtsmartdevice.net;

/**
 * The server's answer to an upload: whether it was taken, and why not.
 */
public class UniApiResponse {
    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "UniApiResponse{success=" + success + ", message=" + message + "}";
    }
}
