/*
 * Plain holder with public fields: an int status, an int hit and three LLIValue lists.
 */
package jp.co.norvazo.cal.w770riiiver.webapi;

import java.util.List;

import jp.co.norvazo.cal.w770riiiver.model.LLIValue;

public class GetDataResult {
    public int status;
    public int hit;
    public List<LLIValue> lliValues;
    public List<LLIValue> lliValuesDay;
    public List<LLIValue> lliValuesHour;
}
