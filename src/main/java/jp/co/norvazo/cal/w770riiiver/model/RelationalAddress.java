/*
 * Plain holder for addresses A, B and C, a paired flag for each, and a pairing position.
 */
package jp.co.norvazo.cal.w770riiiver.model;

public class RelationalAddress {
    public String addressA;
    public String addressB;
    public String addressC;
    public int isPairedAddressA;
    public int isPairedAddressB;
    public int isPairedAddressC;
    public int pairingPosition;
}
