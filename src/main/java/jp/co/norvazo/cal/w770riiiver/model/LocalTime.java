/*
 * Plain holder for a place's display name, zone id, offset text and coordinates.
 */
package jp.co.norvazo.cal.w770riiiver.model;

public class LocalTime {
    public String displayName;
    public String timeZoneId;
    public String offsetString;
    public double latitude;
    public double longitude;
}
