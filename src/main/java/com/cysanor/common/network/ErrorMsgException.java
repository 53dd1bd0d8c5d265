package com.cysanor.common.network;

/**
 * 带有可展示给用户的错误信息的异常
 */
public class ErrorMsgException extends Exception {

    /**
     * BaseTask passes this message to onError as the error text.
     */
    public ErrorMsgException(String msg) {
        super(msg);
    }
}
