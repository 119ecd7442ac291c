/*
 * Holds two shared int constants, BLUETOOTH as 111 and STARTSERVER as 112.
 */
package com.zendatra.shop.myprinter.utils;

public class ResultCode {
    public static final int BLUETOOTH = 111;
    public static final int STARTSERVER = 112;
}
