/*
 * Stand-in for the desktop client's message box (com.ralvotra.rcp.common.MsgBox), which can't be had:
 * alert prints the message on standard error.
 */
package com.ralvotra.rcp.common;

public class MsgBox {

    public static void alert(Object message) {
        System.err.println( message );
    }
}
