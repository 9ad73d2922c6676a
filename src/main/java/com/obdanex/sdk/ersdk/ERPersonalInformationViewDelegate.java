package com.obdanex.sdk.ersdk;

/**
 * ERPersonalInformationViewDelegate インターフェース(notify)
 */
public interface ERPersonalInformationViewDelegate
{
    /**
     * 画面を閉じる処理
     *
     * @param applet 個人情報に関する情報を含むアプレットオブジェクト
     */
    void closeView(ERApplet applet);

    /**
     * 個人情報許可処理
     *
     * @param applet 個人情報に関する情報を含むアプレットオブジェクト
     */
    void personalInfoAllowed(ERApplet applet);
}
