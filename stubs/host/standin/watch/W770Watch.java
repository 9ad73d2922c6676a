package standin.watch;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * STAND-IN for the W770 watch, a Bluetooth LE device that isn't here: a plain peripheral built on
 * Robolectric's Bluetooth shadows, so that the app's own BLE code runs unchanged in the tests and
 * the start. It is bonded and named "W770", offers the MTSS service (control point and
 * responder) and Device Information, and after cpc13 restarts as update firmware with the SUOTA
 * service at the update address. It answers each MTSS command with the payloads that
 * util.CmdMTSS lays out, keeps what the phone writes, and lets a caller press its button, turn
 * its crown and change its mode. Like a phone's Bluetooth stack it answers later, on the main
 * looper, never inside the app's call: every callback Robolectric's shadows fire at once is
 * relayed through a Handler on the main looper.
 */
public final class W770Watch {
    public static final UUID MTSS_SERVICE = UUID.fromString("5077d6aa-55ed-11e5-885d-feff819cdc9f");
    public static final UUID MTSS_CONTROL_POINT = UUID.fromString("ecb3eb02-a8a1-4071-9eba-98c22a8f71bf");
    public static final UUID MTSS_RESPONDER = UUID.fromString("5112b120-5b8c-4a85-93a6-85e6ca14c92d");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    public static final UUID SUOTA_SERVICE = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID SUOTA_MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID SUOTA_GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SUOTA_MEM_INFO = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    public static final UUID SUOTA_PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SUOTA_PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SUOTA_SERV_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    /** Time from the reboot signal to the restart into the new firmware. */
    public static final long REBOOT_MS = 1_000L;

    /** Keep-alive request (C01D) period while connected. */
    public static final long KEEP_ALIVE_MS = 60_000L;

    // What the watch shows and measures; a test or the start may change these.
    public String modelNumber = "W770";
    public String softwareRevision = "2.1.0.0";
    public int lightLevel = 5;
    public int battery = 7;
    public int watchMode = 0;
    public int crownStatus = 0;
    /**
     * The light the watch has recorded: for each day, its 24 hourly levels (0-15). It comes worn
     * for the last week, its level doubled in the daylight hours 6-17 and dark at night, until now.
     */
    public final Map<LocalDate, int[]> lightLog = new HashMap<>();
    /** Names of the three pairing slots; this phone sits in slot {@link #pairingPosition}. */
    public final String[] slotNames = {"", "", ""};
    public int pairingPosition = 1;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String address;
    private final BluetoothDevice device;
    private BluetoothDevice otaDevice;
    private boolean updateFirmware;

    private final BluetoothGattService mtss = new BluetoothGattService(MTSS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic controlPoint = characteristic(mtss, MTSS_CONTROL_POINT,
            BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final BluetoothGattCharacteristic responder = characteristic(mtss, MTSS_RESPONDER,
            BluetoothGattCharacteristic.PROPERTY_INDICATE);
    private final BluetoothGattService dis = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic model = characteristic(dis, MODEL_NUMBER, BluetoothGattCharacteristic.PROPERTY_READ);
    private final BluetoothGattCharacteristic revision = characteristic(dis, SOFTWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ);
    private final BluetoothGattService suota = new BluetoothGattService(SUOTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic servStatus;

    private BluetoothGatt gatt;
    private BluetoothGatt pending;
    private BluetoothGattCallback app;
    private boolean inRange = true;
    private boolean connected;
    private boolean indicating;
    private boolean inSequence;
    private boolean addressSent;

    private final List<byte[]> writes = new ArrayList<>();
    private final Map<Integer, byte[]> alarms = new HashMap<>();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private byte[] firmware;
    private int patchLength;
    private int blockReceived;

    private final Runnable keepAlive = new Runnable() {
        @Override
        public void run() {
            if (connected && !updateFirmware) {
                indicate(0x1D);
                main.postDelayed(this, KEEP_ALIVE_MS);
            }
        }
    };

    /** A watch at the given address (upper-case, colon-separated); {@link #install} bonds it. */
    public W770Watch(Context context, String address) {
        this.context = context.getApplicationContext();
        this.address = address;
        this.device = adapter().getRemoteDevice(address);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        characteristic(suota, SUOTA_MEM_DEV, write | BluetoothGattCharacteristic.PROPERTY_READ);
        characteristic(suota, SUOTA_GPIO_MAP, write);
        characteristic(suota, SUOTA_MEM_INFO, BluetoothGattCharacteristic.PROPERTY_READ);
        characteristic(suota, SUOTA_PATCH_LEN, write);
        characteristic(suota, SUOTA_PATCH_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        servStatus = characteristic(suota, SUOTA_SERV_STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        LocalDateTime now = LocalDateTime.now();
        for (int days = 7; days >= 0; days--) {
            int[] hours = new int[24];
            for (int hour = 6; hour < 18 && now.minusDays(days).withHour(hour).isBefore(now); hour++) {
                hours[hour] = Math.min(15, 2 * lightLevel);
            }
            lightLog.put(now.toLocalDate().minusDays(days), hours);
        }
    }

    /** Names the watch, bonds it with the phone, advertises it and lets the phone connect to it. */
    public W770Watch install() {
        prepare(device);
        advertise(device, MTSS_SERVICE);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter().getBondedDevices());
        bonded.add(device);
        shadowOf(adapter()).setBondedDevices(bonded);
        return this;
    }

    /** The phone's Bluetooth switched on: the adapter is enabled and STATE_ON broadcast. */
    public static void switchBluetoothOn(Context context) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    /**
     * Runs the main looper, its clock following the wall clock, until the condition holds or the
     * timeout passes; the app's own timers run on threads of their own in real time.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        return connected;
    }

    /** True once the phone has enabled indications on the responder. */
    public boolean isIndicating() {
        return indicating;
    }

    /** Every value the phone wrote to the control point, in order. */
    public List<byte[]> writes() {
        return new ArrayList<>(writes);
    }

    /** The last control-point value whose first byte is the command, or null. */
    public byte[] lastWrite(int command) {
        for (int i = writes.size() - 1; i >= 0; i--) {
            if ((writes.get(i)[0] & 0xFF) == command) {
                return writes.get(i);
            }
        }
        return null;
    }

    /** The stored alarm as the watch reports it (C010). */
    public byte[] alarm(int alarmId) {
        byte[] setting = alarms.get(alarmId);
        if (setting == null) {
            setting = new byte[]{(byte) alarmId, 0, 0, 0, 0, 0};
        }
        return concat(new byte[]{0x10}, setting);
    }

    /** An alarm set on the watch itself: on/off, AM/PM, 12-hour hour, minute, day bits (bit 0 Sunday). */
    public void setAlarm(int alarmId, int onOff, int ampm, int hour, int minute, int dayBits) {
        alarms.put(alarmId, new byte[]{(byte) alarmId, (byte) onOff, (byte) ampm, (byte) hour, (byte) minute, (byte) dayBits});
    }

    /** The firmware image received over SUOTA and checked against its CRC, or null. */
    public byte[] receivedImage() {
        return firmware;
    }

    /** The button: a smartphone-search request (C00C). */
    public void pressButton() {
        indicate(0x0C);
    }

    /** The crown: 0 pushed in, 1 and 2 pulled out (C00A). */
    public void turnCrown(int status) {
        crownStatus = status;
        indicate(0x0A, watchMode, crownStatus);
    }

    /** The mode dial (C00A). */
    public void changeMode(int mode) {
        watchMode = mode;
        indicate(0x0A, watchMode, crownStatus);
    }

    /** The link drops and the watch stays out of reach until {@link #comeIntoRange}. */
    public void goOutOfRange() {
        inRange = false;
        // The link is dropped on the next turn of the main looper; on a real BLE link the phone
        // notices the loss only after the connection supervision timeout.
        main.post(() -> {
            if (connected) {
                shadowOf(gatt).notifyDisconnection(gatt.getDevice().getAddress());
            }
        });
    }

    /** The watch is back: a connection the phone still waits for (autoConnect) comes up. */
    public void comeIntoRange() {
        inRange = true;
        BluetoothGatt waiting = pending;
        pending = null;
        if (waiting != null && !shadowOf(waiting).isClosed()) {
            onNewGatt(waiting);
        }
    }

    /** Sends an indication on the MTSS responder, later on the main looper. */
    public void indicate(int... value) {
        byte[] data = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            data[i] = (byte) value[i];
        }
        indicate(responder, data);
    }

    private void indicate(BluetoothGattCharacteristic characteristic, byte[] data) {
        main.post(() -> {
            if (connected && (indicating || characteristic == servStatus)) {
                characteristic.setValue(data);
                app.onCharacteristicChanged(gatt, characteristic, data);
            }
        });
    }

    // ---------------------------------------------------------------- the link

    private void prepare(BluetoothDevice target) {
        shadowOf(target).setName("W770");
        shadowOf(target).setGattConnectionInterceptor(this::onNewGatt);
    }

    /** Called by the shadow inside connectGatt: the connection itself comes later. */
    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        if (!(shadow.getGattCallback() instanceof Relay)) {
            shadow.setGattCallback(new Relay(shadow.getGattCallback()));
        }
        boolean ota = newGatt.getDevice() == otaDevice;
        if (ota != updateFirmware || !inRange) {
            pending = newGatt; // nothing answers at this address now
            return;
        }
        shadow.addDiscoverableService(mtss);
        shadow.allowCharacteristicNotification(responder);
        if (ota) {
            shadow.addDiscoverableService(suota);
            shadow.allowCharacteristicNotification(servStatus);
        }
        shadow.addDiscoverableService(dis);
        main.post(() -> {
            if (connected) {
                return;
            }
            gatt = newGatt;
            app = ((Relay) shadow.getGattCallback()).app;
            connected = true;
            indicating = false;
            inSequence = false;
            model.setValue(modelNumber);
            revision.setValue(softwareRevision);
            shadowOf(context.getSystemService(BluetoothManager.class))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, newGatt.getDevice());
            shadow.notifyConnection(newGatt.getDevice().getAddress());
        });
    }

    /** Hands the shadow's immediate callbacks to the app later, and lets the watch react. */
    private final class Relay extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                connected = false;
                indicating = false;
                main.removeCallbacks(keepAlive);
            }
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            main.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            main.post(() -> app.onCharacteristicWrite(g, c, status));
            main.post(() -> onWrite(c.getUuid(), value));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            byte[] value = d.getValue().clone();
            main.post(() -> app.onDescriptorWrite(g, d, status));
            main.post(() -> onCccd(d.getCharacteristic(), value));
        }
    }

    private void onCccd(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic != responder) {
            return;
        }
        indicating = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        if (!indicating) {
            return;
        }
        if (updateFirmware) {
            indicate(0x06, battery);
            return;
        }
        if (!addressSent) {
            // First link after pairing: the relational address, then the sequence.
            addressSent = true;
            indicate(responder, relationalAddress());
        }
        inSequence = true;
        indicate(0x00);
    }

    // ---------------------------------------------------------------- commands

    private void onWrite(UUID uuid, byte[] value) {
        if (!connected) {
            return;
        }
        if (!uuid.equals(MTSS_CONTROL_POINT)) {
            onSuota(uuid, value);
            return;
        }
        writes.add(value);
        switch (value[0] & 0xFF) {
            case 0x00: // disconnect request: the watch drops the link and keeps away
                goOutOfRange();
                break;
            case 0x02: // time
            case 0xFF: // time not sent
                if (inSequence) {
                    indicate(0xD2, 0, 0, 1);
                }
                break;
            case 0x07: // battery
                indicate(0x06, battery);
                break;
            case 0x08: // continuous use and link loss: the last step of the sequence
                endSequence();
                break;
            case 0x0A: // hands: a move (action 0) reports its end
                if (value.length > 2 && value[2] == 0) {
                    indicate(0x0D);
                }
                break;
            case 0x0D: // home offset, as last set by cpc0C for time id 0
                byte[] zone = lastZone();
                indicate(0x0F, zone[1], zone[2], zone[3], zone[4]);
                break;
            case 0x0E: // alarm query
                indicate(responder, alarm(value[1] & 0xFF));
                break;
            case 0x0F: // alarm set
                alarms.put(value[1] & 0xFF, Arrays.copyOfRange(value, 1, 7));
                break;
            case 0x10: // light level, then battery
                indicate(0x07, lightLevel);
                indicate(0x06, battery);
                break;
            case 0x11: // state
                indicate(0x0A, watchMode, crownStatus);
                break;
            case 0x12: // name of a pairing slot
                if (value.length < 2 || value[1] < 0 || value[1] > 2) {
                    break;
                }
                for (byte[] piece : namePieces(0x11 + value[1], slotNames[value[1]])) {
                    indicate(responder, piece);
                }
                break;
            case 0x13: // update firmware
                indicate(0x15);
                main.post(this::restartAsUpdateFirmware);
                break;
            case 0x15: // the phone's name, in pieces ending with the one that holds the rest
                if ((value[1] & 0xFF) <= value.length - 2) {
                    slotNames[pairingPosition - 1] = phoneName();
                }
                break;
            case 0x21: // no name filtering: the sequence ends without names
                endSequence();
                break;
            default: // 0x09, 0x0C, 0x14, 0x20, 0x26 are kept only
                break;
        }
    }

    /**
     * The light reports, the weekly (C00B) and today's hourly (C014), then sequence complete
     * (C016), connection interval changed (C017), then a keep-alive a minute.
     */
    private void endSequence() {
        if (inSequence) {
            inSequence = false;
            LocalDate today = LocalDate.now();
            int[] week = new int[9];
            week[0] = 0x0B;
            week[1] = dayPoint(today);
            for (int days = 1; days <= 7; days++) { // Monday to Sunday: the seven days before today
                LocalDate day = today.minusDays(days);
                week[1 + day.getDayOfWeek().getValue()] = dayPoint(day);
            }
            indicate(week);
            int[] hours = lightLog.getOrDefault(today, new int[24]);
            int[] daily = new int[13];
            daily[0] = 0x14;
            for (int hour = 0; hour < 24; hour += 2) { // two hours a byte, the even hour low
                daily[1 + hour / 2] = (hours[hour] & 0x0F) | (hours[hour + 1] & 0x0F) << 4;
            }
            indicate(daily);
            indicate(0x16);
            indicate(0x17);
            main.postDelayed(keepAlive, KEEP_ALIVE_MS);
        }
    }

    /** A day's point: the sum of its hourly levels, as one byte holds it. */
    private int dayPoint(LocalDate day) {
        int sum = 0;
        for (int level : lightLog.getOrDefault(day, new int[24])) {
            sum += level;
        }
        return Math.min(255, sum);
    }

    private byte[] lastZone() {
        for (int i = writes.size() - 1; i >= 0; i--) {
            byte[] w = writes.get(i);
            if (w[0] == 0x0C && w[1] == 0) {
                return w;
            }
        }
        return new byte[]{0x0C, 0, 0, 0, 0};
    }

    private byte[] relationalAddress() {
        byte[] data = new byte[20];
        data[0] = 0x0E;
        data[1] = (byte) (pairingPosition | 0x10);
        byte[] own = bytes(address);
        System.arraycopy(own, 0, data, 2, 6);
        return data;
    }

    /** C011-C013 framing, also cpc15's: reversed UTF-8, [id, bytes left, up to 18 bytes]. */
    private static List<byte[]> namePieces(int id, String name) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        List<byte[]> pieces = new ArrayList<>();
        int p = 0;
        do {
            int length = Math.min(18, reversed.length - p);
            pieces.add(concat(new byte[]{(byte) id, (byte) (reversed.length - p)},
                    Arrays.copyOfRange(reversed, p, p + length)));
            p += length;
        } while (p < reversed.length);
        return pieces;
    }

    /** Joins the last run of cpc15 pieces back into the name. */
    private String phoneName() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int first = writes.size() - 1;
        while (first > 0 && writes.get(first - 1)[0] == 0x15
                && (writes.get(first - 1)[1] & 0xFF) > writes.get(first - 1).length - 2) {
            first--;
        }
        for (int i = first; i < writes.size(); i++) {
            out.write(writes.get(i), 2, writes.get(i).length - 2);
        }
        byte[] reversed = out.toByteArray();
        byte[] bytes = new byte[reversed.length];
        for (int i = 0; i < reversed.length; i++) {
            bytes[i] = reversed[reversed.length - 1 - i];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- firmware update (SUOTA)

    private void restartAsUpdateFirmware() {
        if (connected) {
            shadowOf(gatt).notifyDisconnection(address);
        }
        byte[] ota = bytes(address);
        ota[0] |= 0x07;
        StringBuilder sb = new StringBuilder();
        for (byte b : ota) {
            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xFF));
        }
        otaDevice = adapter().getRemoteDevice(sb.toString());
        prepare(otaDevice);
        updateFirmware = true;
        advertise(otaDevice, SUOTA_SERVICE);
    }

    /** Reboots into the new firmware at the usual address. */
    private void reboot() {
        if (connected) {
            shadowOf(gatt).notifyDisconnection(gatt.getDevice().getAddress());
        }
        updateFirmware = false;
        if (firmware != null && firmware.length >= 28) { // image header: version text at bytes 12..27
            String version = new String(firmware, 12, 16, StandardCharsets.US_ASCII);
            softwareRevision = version.indexOf(0) >= 0 ? version.substring(0, version.indexOf(0)) : version;
        }
        main.post(this::comeIntoRange);
    }

    private void onSuota(UUID uuid, byte[] value) {
        if (uuid.equals(SUOTA_MEM_DEV)) {
            int signal = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (signal == 0xFD000000) { // the write is answered first; the reboot comes later
                main.postDelayed(this::reboot, REBOOT_MS);
            } else if (signal == 0xFE000000) { // end of image: its last byte makes the XOR of all 0
                byte crc = 0;
                for (byte b : image.toByteArray()) {
                    crc ^= b;
                }
                firmware = crc == 0 && image.size() > 0 ? Arrays.copyOf(image.toByteArray(), image.size() - 1) : null;
                indicate(servStatus, new byte[]{(byte) (firmware != null ? 0x02 : 0x04)}); // 0x04 = CRC mismatch
            } else { // memory device set: ready for the image
                image.reset();
                firmware = null;
                indicate(servStatus, new byte[]{0x10});
            }
        } else if (uuid.equals(SUOTA_PATCH_LEN)) {
            patchLength = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
            blockReceived = 0;
        } else if (uuid.equals(SUOTA_PATCH_DATA)) {
            image.write(value, 0, value.length);
            blockReceived += value.length;
            if (blockReceived >= patchLength) {
                blockReceived = 0;
                indicate(servStatus, new byte[]{0x02});
            }
        }
    }

    /** Advertises name and service like the watch: found by scans already running or started later. */
    private void advertise(BluetoothDevice target, UUID service) {
        byte[] uuid = new byte[16];
        ByteBuffer.wrap(uuid).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        byte[] name = "W770".getBytes(StandardCharsets.US_ASCII);
        byte[] record = concat(new byte[]{17, 0x07}, uuid);
        record = concat(record, concat(new byte[]{(byte) (name.length + 1), 0x09}, name));
        // The RSSI is always -50 and the timestamp is the moment of this call, so every scan sees
        // the same signal strength however far away the watch is said to be; a real advertiser's
        // RSSI is measured by the phone and varies from packet to packet.
        ScanResult result = new ScanResult(target, ScanRecord.parseFromBytes(record), -50, System.nanoTime());
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner == null) { // Bluetooth is off: heard once it is on
            main.postDelayed(() -> advertise(target, service), 500);
            return;
        }
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        shadow.addScanResult(result);
        // Scans that are running now get this result once, and scans started later find it through
        // addScanResult; a real peripheral goes on advertising at an interval, so a running scan
        // would hear it again and again, but here it is heard only when install or
        // restartAsUpdateFirmware calls advertise.
        for (ShadowBluetoothLeScanner.ScanParams scan : shadow.getActiveScans()) {
            boolean match = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                match |= filter.matches(result);
            }
            if (match && scan.scanCallback() != null) {
                main.post(() -> scan.scanCallback().onScanResult(1, result));
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private BluetoothAdapter adapter() {
        return context.getSystemService(BluetoothManager.class).getAdapter();
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_NOTIFY)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    private static byte[] bytes(String address) {
        String[] parts = address.split(":");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
