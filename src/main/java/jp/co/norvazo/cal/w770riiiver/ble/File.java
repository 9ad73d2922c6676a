/*
 * Reads one downloaded file fully into memory when it is opened and keeps the stream until close.
 * setType appends a one-byte XOR checksum. After that, the getters divide the bytes into blocks of
 * fileBlockSize and blocks into 20-byte chunks. Because setType changes the length, it must run
 * before any block or chunk count is taken, and setFileBlockSize likewise changes every count.
 */
package jp.co.norvazo.cal.w770riiiver.ble;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.co.norvazo.cal.w770riiiver.util.Logger;

/**
 * A downloaded file in the files folder: the firmware image sent over SUOTA, split into blocks of
 * the patch length and chunks of one 20-byte write each, and the world time DB zip.
 * The image starts with the SUOTA image header; its version text ("v_2.0.0.600", NUL padded) is at
 * bytes 12..27.
 */
public class File {

    private static final String FIRM_FILE_NAME = "w770.img";
    private static final String WTDB_FILE_NAME = "WorldTimeDB.zip";

    private static final int VERSION_OFFSET = 12;
    private static final int VERSION_LENGTH = 16;
    // one ATT write (MTU 23 - 3)
    private static final int CHUNK_SIZE = 20;

    private InputStream inputStream;
    private byte[] bytes;
    /**
     * Bytes per block; 240 gives (240 + 19) / 20 = 12 chunks per block.
     */
    private int fileBlockSize = 240;

    private File(InputStream inputStream) throws IOException {
        this.inputStream = inputStream;
        // The buffer is sized from available() once, and the loop reads until it is full or the
        // stream ends. The stream is not closed here; close() does that.
        this.bytes = new byte[inputStream.available()];
        int read = 0;
        while (read < bytes.length) {
            int n = inputStream.read(bytes, read, bytes.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
    }

    /**
     * Any read error other than a missing file is rethrown as FileNotFoundException, so callers
     * handle a single exception type.
     */
    public static File getByFileName(Context context, String fileName) throws FileNotFoundException {
        try {
            return new File(new FileInputStream(new java.io.File(context.getFilesDir(), fileName)));
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    public static String getDownloadFirmFilePath(Context context) {
        return new java.io.File(context.getFilesDir(), FIRM_FILE_NAME).getPath();
    }

    public static String getDownloadWtdbFilePath(Context context) {
        return new java.io.File(context.getFilesDir(), WTDB_FILE_NAME).getPath();
    }

    /**
     * SUOTA type: the image is followed by its CRC, the XOR of every byte.
     */
    public void setType() {
        // Each byte is XORed into crc; bytes 0x01, 0x02, 0x04 give 0x07, which becomes the new
        // last byte. Each call appends one more byte, so it is called once per opened file.
        byte crc = 0;
        for (byte b : bytes) {
            crc ^= b;
        }
        bytes = Arrays.copyOf(bytes, bytes.length + 1);
        bytes[bytes.length - 1] = crc;
    }

    public void setFileBlockSize(int fileBlockSize) {
        this.fileBlockSize = fileBlockSize;
    }

    public int getFileBlockSize() {
        return fileBlockSize;
    }

    public int getNumberOfBytes() {
        return bytes.length;
    }

    public int getNumberOfBlocks() {
        // Rounds up: 1001 bytes in 240-byte blocks gives (1001 + 239) / 240 = 5 blocks, the last
        // holding 41 bytes.
        return (bytes.length + fileBlockSize - 1) / fileBlockSize;
    }

    public int getChunksPerBlockCount() {
        return (fileBlockSize + CHUNK_SIZE - 1) / CHUNK_SIZE;
    }

    /**
     * Counts by building every block's chunks, so each call copies the whole image once.
     */
    public int getTotalChunkCount() {
        int count = 0;
        for (int i = 0; i < getNumberOfBlocks(); i++) {
            count += getBlock(i).length;
        }
        return count;
    }

    /**
     * The chunks of one block; the last block and its last chunk may be shorter.
     */
    public byte[][] getBlock(int index) {
        int start = index * fileBlockSize;
        int end = Math.min(start + fileBlockSize, bytes.length);
        // For the 41-byte last block of a 1001-byte image (start 960), count is (41 + 19) / 20 =
        // 3. The chunks hold 20, 20 and 1 bytes, and no chunk crosses the block end.
        int count = (end - start + CHUNK_SIZE - 1) / CHUNK_SIZE;
        byte[][] block = new byte[count][];
        for (int i = 0; i < count; i++) {
            int from = start + i * CHUNK_SIZE;
            block[i] = Arrays.copyOfRange(bytes, from, Math.min(from + CHUNK_SIZE, end));
        }
        return block;
    }

    public String getFileVersion() {
        // An image shorter than 28 bytes has no full version field and gives no version text.
        if (bytes.length < VERSION_OFFSET + VERSION_LENGTH) {
            return "";
        }
        String version = new String(bytes, VERSION_OFFSET, VERSION_LENGTH, StandardCharsets.US_ASCII);
        // Cuts the text at the first NUL of its padding, then trims spaces.
        int end = version.indexOf('\0');
        return (end < 0 ? version : version.substring(0, end)).trim();
    }

    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
            // Nulled so that a second close does nothing.
            inputStream = null;
        }
    }
}
