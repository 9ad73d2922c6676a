package jp.co.norvazo.cal.w770riiiver.obdanex;

/**
 * 繰り返しに使用する情報の定義用クラス
 */
public class ActiveRepeatTimer {
    // ActiveRepeatTimer ID
    public String id;

    // 繰り返し間隔
    public int repeatTime;

    // タイマーカウント
    public int countTime;
}
