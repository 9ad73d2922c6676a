package jp.co.norvazo.cal.w770riiiver.model;

/**
 * Bonded device
 */
public class BondedDevice {

    /** bonded device name*/
    public String name;

    /** bonded device address*/
    public String address;

}
