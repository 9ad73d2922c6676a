/*
 * An immutable, serializable value holding an applet id, a cancel flag, an offset date-time and a
 * version string, built through the Lombok builder on the package-private constructor.
 */
package com.obdanex.sdk.ersdk.core;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import org.threeten.bp.OffsetDateTime;

@ToString
public class ERMyAppletMetadata implements Serializable {

    @Getter
    private final String appletId;

    @Getter
    private final boolean cancel;

    @Getter
    private final OffsetDateTime date;

    @Getter
    private final String version;

    @Builder
    ERMyAppletMetadata(String appletId, boolean cancel, OffsetDateTime date, String version) {
        this.appletId = appletId;
        this.cancel = cancel;
        this.date = date;
        this.version = version;
    }
}
