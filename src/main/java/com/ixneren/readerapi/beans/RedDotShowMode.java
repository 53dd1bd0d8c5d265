/*
 * Lists how a red dot badge is shown, each mode carrying an int code from 0 to 2.
 */
package com.ixneren.readerapi.beans;

public enum RedDotShowMode {

    /**
     * 无红点
     */
    Mode_No(0),

    /**
     * 一次性
     */
    Mode_Once(1),

    /**
     * 一直显示
     */
    Mode_Repeat(2),
    ;

    RedDotShowMode(int val) {
        this.val = val;
    }

    private final int val;

}
