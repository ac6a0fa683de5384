/*
 * Names the two money directions, expense as 0 and income as 1; toString returns that number as
 * text.
 */
package com.lanvolin.squirrelaccountbook.model;

public enum InOutType {
    OutPut(0), InPut(1);
    public int value;

    InOutType(int inOut) {
        value = inOut;
    }

    public String toString() {
        return "" + value;
    }


}
