package com.valbelia.bluetooth.pkt.FunDo;

import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.Endian;

import java.util.Random;

/**
 * A packet of the FunDo protocol. Its bytes:
 * <pre>
 * 0xFD                     magic
 * cmd                      1 byte
 * key                      1 byte
 * flags                    bit0 random id follows, bit1 reserved, bit2 needs a response,
 *                          bit3 timestamp follows, bit4-7 value type
 * random id                2 bytes, little endian, if bit0
 * timestamp                8 bytes (ms), little endian, if bit3
 * value length             2 bytes, little endian
 * value
 * </pre>
 * Whether a packet is a response is not sent: each packet type tells it from the key
 * (whetherResponse), unless the maker of the packet says so. A response carries the random id of
 * its request.
 */
public class FunDoPkt extends Pkt {
    public static final int MAGIC = 0xFD;

    private static final Random RANDOM = new Random();

    protected int cmd;
    private final int key;
    private final int valueType;
    private final boolean hasRandomId;
    private final boolean reserved;
    protected boolean needResponse;
    private final Integer randomId;
    private final byte[] value;
    protected boolean isRsp;
    private final Long timestamp;

    public FunDoPkt(byte[] data) {
        cmd = data[1] & 0xFF;
        key = data[2] & 0xFF;
        int flags = data[3] & 0xFF;
        hasRandomId = (flags & 0x01) != 0;
        reserved = (flags & 0x02) != 0;
        needResponse = (flags & 0x04) != 0;
        valueType = flags >> 4;
        int pos = 4;
        if (hasRandomId) {
            randomId = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
            pos += 2;
        } else {
            randomId = null;
        }
        if ((flags & 0x08) != 0) {
            timestamp = Endian.Little.getUint32(data, pos) | Endian.Little.getUint32(data, pos + 4) << 32;
            pos += 8;
        } else {
            timestamp = null;
        }
        int length = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
        value = new byte[length];
        System.arraycopy(data, pos + 2, value, 0, length);
        adjust(null);
    }

    protected FunDoPkt(int key, int valueType, boolean hasRandomId,
                       boolean reserved, boolean needResponse, Integer randomId,
                       byte[] value, Boolean isRsp, Long timestamp) {
        this.key = key;
        this.valueType = valueType;
        this.hasRandomId = hasRandomId;
        this.reserved = reserved;
        this.needResponse = needResponse;
        this.randomId = !hasRandomId ? null : randomId != null ? randomId : RANDOM.nextInt(0x10000);
        this.value = value != null ? value : new byte[0];
        this.timestamp = timestamp;
        adjust(isRsp);
    }

    /**
     * Makes the packet of the type its cmd names, from the bytes of the link.
     */
    public static FunDoPkt parse(byte[] data) {
        switch (data[1] & 0xFF) {
            case EcgPkt.CMD:
                return new EcgPkt(data);
            case ImageCameraPkt.CMD:
                return new ImageCameraPkt(data);
            case WeatherPkt.CMD:
                return new WeatherPkt(data);
            case WatchFacePkt.CMD:
                return new WatchFacePkt(data);
            default:
                return new FunDoPkt(data);
        }
    }

    /**
     * Whether a packet of this key is a response, when nobody said. Types with responses override it.
     */
    protected boolean whetherResponse() {
        return false;
    }

    /**
     * For a request key: {request key, response key}; null when the key expects no response.
     */
    protected int[] reqRspKeyArray() {
        return null;
    }

    /**
     * Settles the direction: the given one, or else the one the key tells. A response needs no
     * response.
     */
    protected void adjust(Boolean isRsp) {
        this.isRsp = isRsp != null ? isRsp : whetherResponse();
        if (this.isRsp) {
            needResponse = false;
        }
    }

    /**
     * Whether this packet answers the request: same cmd, the response key of the request's pair,
     * and the request's random id.
     */
    public boolean isResponseOf(FunDoPkt request) {
        int[] pair = request.reqRspKeyArray();
        return isRsp && cmd == request.cmd && pair != null && pair[1] == key
                && (request.randomId == null || request.randomId.equals(randomId));
    }

    public int getCmd() {
        return cmd;
    }

    public int getKey() {
        return key;
    }

    public Integer getRandomId() {
        return randomId;
    }

    public byte[] getValue() {
        return value;
    }

    public boolean isRsp() {
        return isRsp;
    }

    public boolean isNeedResponse() {
        return needResponse;
    }

    @Override
    public byte[] toBytes() {
        int length = 6 + (hasRandomId ? 2 : 0) + (timestamp != null ? 8 : 0) + value.length;
        byte[] data = new byte[length];
        data[0] = (byte) MAGIC;
        data[1] = (byte) cmd;
        data[2] = (byte) key;
        data[3] = (byte) ((hasRandomId ? 0x01 : 0) | (reserved ? 0x02 : 0) | (needResponse ? 0x04 : 0)
                | (timestamp != null ? 0x08 : 0) | valueType << 4);
        int pos = 4;
        if (hasRandomId) {
            data[pos] = (byte) (int) randomId;
            data[pos + 1] = (byte) (randomId >> 8);
            pos += 2;
        }
        if (timestamp != null) {
            Endian.Little.putUint32(data, pos, timestamp);
            Endian.Little.putUint32(data, pos + 4, timestamp >>> 32);
            pos += 8;
        }
        data[pos] = (byte) value.length;
        data[pos + 1] = (byte) (value.length >> 8);
        System.arraycopy(value, 0, data, pos + 2, value.length);
        return data;
    }

    public static class Builder {
        private int cmd;
        private int key;
        private int valueType;
        private boolean hasRandomId;
        private boolean needResponse;
        private Integer randomId;
        private byte[] value;
        private Boolean isRsp;
        private Long timestamp;

        public Builder setCmd(int cmd) {
            this.cmd = cmd;
            return this;
        }

        public Builder setKey(int key) {
            this.key = key;
            return this;
        }

        public Builder setValueType(int valueType) {
            this.valueType = valueType;
            return this;
        }

        /**
         * Gives the packet a random id: this one, or a new one when null.
         */
        public Builder setRandomId(Integer randomId) {
            this.hasRandomId = true;
            this.randomId = randomId;
            return this;
        }

        public Builder setNeedResponse(boolean needResponse) {
            this.needResponse = needResponse;
            return this;
        }

        public Builder setValue(byte[] value) {
            this.value = value;
            return this;
        }

        public Builder setRsp(Boolean isRsp) {
            this.isRsp = isRsp;
            return this;
        }

        public Builder setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public FunDoPkt build() {
            FunDoPkt pkt;
            switch (cmd) {
                case EcgPkt.CMD:
                    pkt = new EcgPkt(key, valueType, hasRandomId, false, needResponse, randomId, value, isRsp, timestamp);
                    break;
                case ImageCameraPkt.CMD:
                    pkt = new ImageCameraPkt(key, valueType, hasRandomId, false, needResponse, randomId, value, isRsp, timestamp);
                    break;
                case WeatherPkt.CMD:
                    pkt = new WeatherPkt(key, valueType, hasRandomId, false, needResponse, randomId, value, isRsp, timestamp);
                    break;
                case WatchFacePkt.CMD:
                    pkt = new WatchFacePkt(key, valueType, hasRandomId, false, needResponse, randomId, value, isRsp, timestamp);
                    break;
                default:
                    pkt = new FunDoPkt(key, valueType, hasRandomId, false, needResponse, randomId, value, isRsp, timestamp);
                    break;
            }
            pkt.cmd = cmd;
            return pkt;
        }
    }
}
