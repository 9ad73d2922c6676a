/*
 * Converts java.util.Date values to UTC OffsetDateTime and formats offset date-times as ISO-8601
 * strings, optionally shifted to the device's zone.
 */
package com.obdanex.sdk.ersdk.util;

import java.util.Date;

import org.threeten.bp.Instant;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Enum with no constants, used only as a static holder that cannot be instantiated.
 */
public enum DateTimeUtils {
    ;

    public static final DateTimeFormatter DefaultDateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    public static final ZoneId ZoneIdUTC = ZoneId.of("UTC");

    public static OffsetDateTime offsetDateTimeUTC(Date date) {
        // Epoch milliseconds are kept exactly, and the result always carries the zero offset.
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneIdUTC);
    }

    public static String toStringISO(OffsetDateTime offsetDateTime) {
        return offsetDateTime.format(DefaultDateTimeFormatter);
    }

    public static String toStringISOWithSystemDefaultZone(OffsetDateTime offsetDateTime) {
        // Keeps the same instant but renders it with the system zone's offset, e.g. 12:00Z in a
        // +09:00 zone becomes 21:00+09:00; ISO_OFFSET_DATE_TIME leaves out the zone id.
        return offsetDateTime.atZoneSameInstant(ZoneId.systemDefault()).format(DefaultDateTimeFormatter);
    }
}
