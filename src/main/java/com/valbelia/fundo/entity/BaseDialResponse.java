package com.valbelia.fundo.entity;

/**
 * The dial market server's answer: a code, a message and the data asked for.
 */
public class BaseDialResponse<T> {
    private int code;
    private String msg;
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseDialResponse{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
