/*
 * Serializable record of an applet's store information: owner, like and download counts, public
 * flag, store status and release. It exposes only getters, and identity rests on id alone, so
 * records that differ only in counts or status count as the same applet in sets and maps.
 */
package com.obdanex.sdk.ersdk;

import com.google.common.base.Objects;

import java.io.Serializable;

public class ERAppletInfoMetadata implements Serializable {
    private String id;
    private String ownerId;
    private int likeNum;
    private int downloadNum;
    private boolean publicStatus;
    private String storeStatus;
    private String release;

    /**
     * Only id is compared: two instances with the same id but different counts are equal, and two
     * null ids are equal through Objects.equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ERAppletInfoMetadata that = (ERAppletInfoMetadata) o;
        return Objects.equal(id, that.id);
    }

    public int getDownloadNum() {
        return downloadNum;
    }

    public String getId() {
        return id;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getRelease() {
        return release;
    }

    public String getStoreStatus() {
        return storeStatus;
    }

    /**
     * Built from id alone to stay consistent with equals; every instance with a null id gets the
     * same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    public boolean isPublicStatus() {
        return publicStatus;
    }

    @Override
    public String toString() {
        return "ERAppletInfoMetadata(" +
                "id=" + getId() + ", " +
                "ownerId=" + getOwnerId() + ", " +
                "likeNum=" + getLikeNum() + ", " +
                "downloadNum=" + getDownloadNum() + ", " +
                "publicStatus=" + isPublicStatus() + ", " +
                "storeStatus=" + getStoreStatus() + ", " +
                "release=" + getRelease() + ")";
    }
}
