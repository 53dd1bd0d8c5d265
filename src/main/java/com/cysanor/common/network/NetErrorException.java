package com.cysanor.common.network;

/**
 * 网络错误（无网络、连接失败、服务器应答异常）
 */
public class NetErrorException extends ErrorMsgException {

    /**
     * BaseTask catches it like any ErrorMsgException, and the message reaches onError.
     */
    public NetErrorException(String msg) {
        super(msg);
    }
}
