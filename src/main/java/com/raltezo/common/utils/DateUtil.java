/*
 * Gives the current time from the system clock as a java.util.Date.
 */
package com.raltezo.common.utils;

import java.util.Date;

public final class DateUtil {

    public static Date nowDate() {
        return new Date();
    }
}
