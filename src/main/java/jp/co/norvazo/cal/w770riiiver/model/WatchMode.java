/*
 * Plain holder for a watch mode value and a crown status value.
 */
package jp.co.norvazo.cal.w770riiiver.model;

public class WatchMode {
    public int watchMode;
    public int crownStatus;
}
