/*
 * Builds the two fixed-layout reply payloads that describe the phone. Software info is the service
 * id bytes from Common.getBytesFromInt, a format byte 0x01 and the OS release in 17 bytes.
 * Hardware info is the device model in 20 bytes.
 */
package jp.co.norvazo.cal.w770riiiver.util;

import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class CmdCAIS {

    /**
     * Software Informationの応答
     */
    public static byte[] sic() {
        byte[] service_id = Common.getBytesFromInt(2000000283);

        // Android OS versionを17byteでTrim(固定長17byteにする）
        ByteBuffer versionBbf = ByteBuffer.allocate(17);
        // %.17s cuts the release string to 17 characters; a shorter string leaves trailing zero
        // bytes in the buffer.
        versionBbf.put(String.format(Locale.US, "%.17s", Build.VERSION.RELEASE)
                .getBytes());
        byte[] osVersion = versionBbf.order(ByteOrder.LITTLE_ENDIAN).array();
        // service_id + "ANDROID OSのバージョン"
        ByteBuffer bbfs = ByteBuffer.allocate(service_id.length + 1 + osVersion.length);
        bbfs.put(service_id); // 4byte
        bbfs.put((byte) 0x01); // service data format1(固定)
        bbfs.put(osVersion);
        Logger.v("Software Information Characteristic: "
                + Common.bin2hex(bbfs.array()));
        return bbfs.array();
    }

    /**
     * Hardware Informationの応答
     */
    public static byte[] hic() {
        // 本体機種名を20byteでTrim(固定長20byteにする）
        ByteBuffer hwinfoIOSBbf = ByteBuffer.allocate(20);
        // Same padding as the OS version: the model is cut to 20 characters and unused bytes stay
        // zero.
        hwinfoIOSBbf.put(String.format(Locale.US, "%.20s", Build.MODEL)
                .getBytes());

        byte[] data = hwinfoIOSBbf.order(ByteOrder.LITTLE_ENDIAN).array();
        Logger.v("Hardware Information Characteristic: "
                + Common.bin2hex(data));
        return data;

    }
}
