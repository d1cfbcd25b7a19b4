/*
 * Builds the byte frames the app sends to the connected device. Each public method picks a
 * one-byte command code and an optional payload, and getCmd wraps them as 0x5A, total length,
 * command, payload and a two-byte checksum. The checksum comes from getCrt, run over every frame
 * byte before the checksum. getAnthorCrt runs the same computation over all but the last two bytes
 * of a given array, so it fits any frame laid out the same way. All methods are static and keep no
 * state, so frames can be built in any order.
 */
package com.landero.medicom.connect;

public class DevSendHelper {
    private static final byte cmd_connect = 0x10;//连接设备
    private static final byte cmd_set_dev_id = 0x11;
    private static final byte cmd_set_rtc_time = 0x12;
    private static final byte cmd_set_dev_name = 0x13;
    private static final byte cmd_get_record = 0x14;
    private static final byte cmd_set_finish = 0x2A;
    private static final byte cmd_get_cuff_pressure = 0x50;

    /**
     * Codes 0x20–0x24 are used by setMaxInfo and the day and night schedule setters below.
     */
    private static final byte cmd_set_dev_max = 0x20;
    private static final byte cmd_set_open_day_time = 0x21;
    private static final byte cmd_set_open_day_time_mode = 0x22;
    private static final byte cmd_set_open_night_time = 0x23;
    private static final byte cmd_set_open_night_time_mode = 0x24;

    private static final byte cmd_jiaozheng_real = (byte) 0xB1;//校准实时压力
    private static final byte cmd_jiaozheng_mmHg = (byte) 0xB3;//校准0mmHg 和250mmHg
    private static final byte cmd_jiaozheng_finish = (byte) 0xD5;//校准完成
    private static final byte cmd_jiaozheng_chenggong = (byte) 0xB2;//校准成功
    private static final byte cmd_jiaozheng_xiudaiya = (byte) 0xB0;//校准修带压

    private static final byte cmd_get_record_info = 0x30;
    private static final byte cmd_get_battery_info = 0x31;
    private static final byte cmd_login_finish = 0X3A;

    private static final byte cmd_dev_start = 0x40;
    private static final byte cmd_dev_stop = 0x41;
    private static final byte cmd_dev_close = 0x42;
    private static final byte cmd_dev_close_connect = 0x1A;
    /**
     * Bit that CRC8 receives when the low bit of CRC16 shifts out, joining the two chars into one
     * 16-bit register.
     */
    private static final int LOW_BYTE_TOP_BIT = 0x80;

    /**
     * Keeps only the low 8 bits. Masking a signed byte with it turns (byte)0xFA, which is -6, into
     * 250 before it enters the checksum.
     */
    public static final int MASK_8BIT = 0x000000FF;

   

    /**
     * Same checksum as getCrt, but over data.length-2 bytes, leaving out a trailing two-byte
     * checksum. Comparing indexes 2 and 3 of its result with the array's last two bytes checks a
     * frame built the way getCmd builds one. Indexes 0 and 1 of the returned array stay zero.
     */
    public static byte[] getAnthorCrt(byte[] data) {
        byte[] crc = new byte[4]; 
        // CRC16 and CRC8 act as the high and low byte of one register that starts at 0xFFFF. Being
        // char keeps them unsigned, so /2 is a logical right shift.
        char CRC16 = 0xFF;
        char CRC8 = 0xFF;
        char char_1 = 1;
        char len = (char) (data.length-2);
        for (char i = 0; i < len; i++) {
            CRC8 ^= MASK_8BIT & data[i];
            // Per bit: shift the register right by one, carrying CRC16's low bit into CRC8's top
            // bit. If CRC8's low bit was 1 before the shift, XOR 0xA001 into the register (0xA0
            // into the high byte, 0x01 into the low).
            for (char j = 0; j < 8; j++) {
                char flag = (char) (CRC8 % 2);
                char carry = (char) (CRC16 % 2);
                CRC16 /= 2;
                CRC8 /= 2;
                if (carry == char_1) {
                    CRC8 |= LOW_BYTE_TOP_BIT;
                }
                if (flag == char_1) {
                    CRC16 ^= 0xa0;
                    CRC8 ^= char_1;
                }
            }
        }
        // The high byte goes first in the output, then the low byte.
        crc[crc.length-2] = getByteFromUByte(CRC16 & MASK_8BIT);
        crc[crc.length-1] = getByteFromUByte(CRC8 & MASK_8BIT);
        return crc;
    }

    /**
     * Checksum over every byte of data. getCmd calls it on the frame without its last two bytes
     * and copies indexes 2 and 3 into the frame's tail.
     */
    private static byte[] getCrt(byte[] data) {
        byte[] crc = new byte[4];
        char CRC16 = 0xFF;
        char CRC8 = 0xFF;
        char char_1 = 1;
        char len = (char) data.length;
        for (char i = 0; i < len; i++) {
            CRC8 ^= MASK_8BIT & data[i];
            for (char j = 0; j < 8; j++) {
                char flag = (char) (CRC8 % 2);
                char carry = (char) (CRC16 % 2);
                CRC16 /= 2;
                CRC8 /= 2;
                if (carry == char_1) {
                    CRC8 |= LOW_BYTE_TOP_BIT;
                }
                if (flag == char_1) {
                    CRC16 ^= 0xa0;
                    CRC8 ^= char_1;
                }
            }
        }
        crc[crc.length-2] = getByteFromUByte(CRC16 & MASK_8BIT);
        crc[crc.length-1] = getByteFromUByte(CRC8 & MASK_8BIT);
        return crc;
    }

    public static byte[] setDevNameInfo(String name){
        // A null name sends the three bytes of "dev" as the payload instead.
        if (name == null){
            return getCmd(cmd_set_dev_name,"dev".getBytes());
        }
        byte[] bytes = getCrt(name.getBytes());
        bytes[0] = 0;
        bytes[1] = 0;
        return getCmd(cmd_set_dev_name,bytes);
    }

    public static byte[] setDevIDInfo(String name){
        // A null id sends the single byte of "1" as the payload instead.
        if (name == null){
            return getCmd(cmd_set_dev_id,"1".getBytes());
        }
        byte[] bytes = getCrt(name.getBytes());
        bytes[0] = 0;
        bytes[1] = 0;
        return getCmd(cmd_set_dev_id,bytes);
    }


    /**
     * Sends max as two bytes, high first: 220 gives 0x00 0xDC. Only the low 16 bits survive.
     */
    public static byte[] setMaxInfo(int max) {
        return getCmd(cmd_set_dev_max, new byte[]{
                getByteFromUByte((max>>8)&MASK_8BIT),
                getByteFromUByte((max)&MASK_8BIT),
        });
    }



    /**
     * One payload byte: 1 when isOpen, else 0.
     */
    public static byte[] setOpenDayInfo(boolean isOpen) {
        byte open = 0;
        if (isOpen){
            open = 1;
        }
        return getCmd(cmd_set_open_day_time, new byte[]{
                open,
        });
    }

    /**
     * startTime and endTime are read as hour*100+minute and split by /100 and %100: 830 gives 0x08
     * 0x1E and 2200 gives 0x16 0x00. diff follows as two bytes, high first, so 30 gives 0x00 0x1E.
     */
    public static byte[] setOpenDayTimeInfo(int startTime,int endTime,int diff) {
        return getCmd(cmd_set_open_day_time_mode, new byte[]{
                getByteFromUByte((startTime/100)&MASK_8BIT),(byte) (startTime%100&MASK_8BIT),
                getByteFromUByte((endTime/100)&MASK_8BIT),(byte) (endTime%100&MASK_8BIT),
                getByteFromUByte((diff>>8)&MASK_8BIT),
                getByteFromUByte((diff)&MASK_8BIT),
        });
    }

    public static byte[] setOpenNightInfo(boolean isOpen) {
        byte open = 0;
        if (isOpen){
            open = 1;
        }
        return getCmd(cmd_set_open_night_time, new byte[]{
                open,
        });
    }

    /**
     * Same six-byte layout as setOpenDayTimeInfo, under the night command code.
     */
    public static byte[] setOpenNightTimeInfo(int startTime,int endTime,int diff) {
        return getCmd(cmd_set_open_night_time_mode, new byte[]{
                getByteFromUByte((startTime/100)&MASK_8BIT),(byte) (startTime%100&MASK_8BIT),
                getByteFromUByte((endTime/100)&MASK_8BIT),(byte) (endTime%100&MASK_8BIT),
                getByteFromUByte((diff>>8)&MASK_8BIT),
                getByteFromUByte((diff)&MASK_8BIT),
        });
    }

    /**
     * Five one-byte fields. month is sent plus one, so a zero-based month 0 goes out as 1. Each
     * value keeps only its low 8 bits, so year must already lie in 0–255 to arrive unchanged.
     */
    public static byte[] setRTCTimeInfo(int year,int month,int day,int hour,int min) {
        return getCmd(cmd_set_rtc_time, new byte[]{
                getByteFromUByte(year),
                getByteFromUByte(month+1),
                getByteFromUByte(day),
                getByteFromUByte(hour),
                getByteFromUByte(min),
        });
    }


    /**
     * A command with no payload produces a 5-byte frame: 0x5A, 0x05, the code, and two checksum
     * bytes.
     */
    public static byte[] getCuffPressureInfo() {
        return getCmd(cmd_get_cuff_pressure, null);
    }

    public static byte[] getDevNameInfo() {
        return getCmd(cmd_get_record_info, null);
    }

    /**
     * Same code as setDevIDInfo, but with no payload.
     */
    public static byte[] getDevIDInfo() {
        return getCmd(cmd_set_dev_id, null);
    }

    /**
     * Same five-field time payload as setRTCTimeInfo, month again sent plus one, under the record
     * command.
     */
    public static byte[] getRecord(int year,int month,int day,int hour,int min) {
        return getCmd(cmd_get_record, new byte[]{
                getByteFromUByte(year),
                getByteFromUByte(month+1),
                getByteFromUByte(day),
                getByteFromUByte(hour),
                getByteFromUByte(min),
        });
    }
    /**
     * Record request with a single zero payload byte instead of a time.
     */
    public static byte[] getRecord() {
        return getCmd(cmd_get_record, new byte[]{0});
    }

    public static byte[] getRecordInfo() {
        return getCmd(cmd_get_record_info, null);
    }


    /**
     * bytes goes into the frame as the payload unchanged. A null array gives an empty payload.
     */
    public static byte[] getJiaozhunInfo(byte[] bytes) {
        return getCmd(cmd_jiaozheng_real,bytes);
    }

    public static byte[] getJiaozhunChenggongInfo() {
        return getCmd(cmd_jiaozheng_chenggong,null);
    }

    public static byte[] getJiaozhunXiudaiyaInfo() {
        return getCmd(cmd_jiaozheng_xiudaiya,null);
    }
    public static byte[] getJiaozhunWanchengInfo() {
        return getCmd(cmd_jiaozheng_finish,null);
    }
    /**
     * Both calibration points share code 0xB3 and differ only by payload: one zero byte here, 0xFA
     * (250) in get250mmHgInfo.
     */
    public static byte[] get0mmHgInfo() {
        return getCmd(cmd_jiaozheng_mmHg,new byte[1]);
    }

    public static byte[] get250mmHgInfo() {
        return getCmd(cmd_jiaozheng_mmHg,new byte[]{getByteFromUByte(250)});
    }

    public static byte[] getBatteryInfo() {
        return getCmd(cmd_get_battery_info, null);
    }


    public static byte[] getConnectInfo() {
        return getCmd(cmd_connect, null);
    }

    public static byte[] getStartInfo() {
        return getCmd(cmd_dev_start, null);
    }

    public static byte[] getStopInfo() {
        return getCmd(cmd_dev_stop, null);
    }
    public static byte[] getCloseConnectInfo() {
        return getCmd(cmd_dev_close_connect, null);
    }
    public static byte[] getCloseInfo() {
        return getCmd(cmd_dev_close, null);
    }
    public static byte[] getGetLoggingFinishInfo() {
        return getCmd(cmd_login_finish,null);
    }

    public static byte[] getSetFinishInfo() {
        return getCmd(cmd_set_finish,null);
    }


    /**
     * The frame total is 5 plus the payload length, held in a byte, so a payload may have at most
     * 122 bytes (total 127). A longer one wraps the length negative, and creating the array
     * throws.
     */
    private static byte[] getCmd(byte cmd,byte[] payload){
        byte zhenLength = 0x05;
        if (payload != null){
            zhenLength += payload.length;
        }
        byte[] bytes = new byte[zhenLength];
        // Layout: header 0x5A, frame length, command code, payload from index 3, then two checksum
        // bytes at the end.
        bytes[0] = 0x5A;
        bytes[1] = zhenLength;
        bytes[2] = cmd;
        if (payload != null){
            System.arraycopy(payload,0,bytes,3,payload.length);
        }
        // The checksum covers header, length, code and payload, that is every byte but the two
        // slots it fills.
        byte[] checkedBytes = new byte[bytes.length-2];
        System.arraycopy(bytes,0,checkedBytes,0,bytes.length-2);
        byte[] crt = getCrt(checkedBytes);
        bytes[bytes.length-2] = crt[2];
        bytes[bytes.length-1] = crt[3];
        return bytes;
    }

    /**
     * Maps 0–255 to the same bit pattern as a signed byte: 250 becomes 250-256 = -6, which is
     * 0xFA. Values above 255 or below 0 are cast and keep their low 8 bits.
     */
    private static byte getByteFromUByte(int i){
        if (i > 127){
            return (byte) (i - 256);
        }
        return (byte) i;
    }

}
