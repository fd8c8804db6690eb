/*
 * Builds 20-byte command packets for a BLE device. Byte 0 holds a command code, byte 1 is normally
 * zero, byte 2 carries the shared client status byte, and later bytes carry each command's
 * arguments. Every builder starts from one of the three initPack overloads, which lay out this
 * header, and then overwrites bytes 1 or 3 onward as needed. STATUS_CLIENT is static state read
 * when a packet is created, so setStatusClient must run before building packets that should carry
 * a new status. Multi-byte integers are written big-endian.
 */
package io.mega.megablelib;

/**
 * @description 指令生成类
 */
public class CmdMaker {
    /**
     * Zero until setStatusClient is called; copied into byte 2 of every packet built afterwards.
     */
    public static byte STATUS_CLIENT;//状态

    /**
     * Like the other builders without arguments, this returns the bare header, with bytes 3..19
     * left zero.
     */
    public static byte[] buildStartCmd() {
        return initPack((byte) 0x24);
    }

    /***
     * 初始化数据包结构
     ***/
    public static byte[] initPack(byte cmd) {
        // Java zero-fills new arrays, so every byte a builder does not write stays 0x00 as
        // padding.
        byte[] pack = new byte[20];
        pack[0] = cmd;
        pack[1] = 0x00;
        pack[2] = STATUS_CLIENT;
        return pack;
    }

    /***
     * 构建auth指令
     * @param snCmd sn码
     * @param pairCode 配对码
     **/
    public static byte[] buildAuthCmd(String snCmd, String pairCode) {
        byte[] pack = initPack((byte) 0xB0);
        // Bytes 3..14 take the first 12 decoded SN bytes, and bytes 15..19 take five pair-code
        // bytes, filling the packet to its last index. The decoded SN must hold at least 12 bytes,
        // or arraycopy throws.
        System.arraycopy(UtilsData.hexStringToBytes(snCmd), 0, pack, 3, 12);
        System.arraycopy(UtilsCrypt.buildPairCode(pairCode), 0, pack, 15, 5);
        return pack;
    }

    /***
     * 构建auth加密指令
     * @param snCmd sn码
     * @param pairCode 配对码
     **/
    public static byte[] buildCryptAuthCmd(String snCmd, String pairCode) {
        byte[] pack = initPack((byte) 0xB0);
        System.arraycopy(UtilsData.hexStringToBytes(snCmd), 0, pack, 3, 12);
        // Same layout as buildAuthCmd; only the five pair-code bytes come from
        // UtilsCrypt.buildPairCodeFromList.
        System.arraycopy(UtilsCrypt.buildPairCodeFromList(pairCode), 0, pack, 15, 5);
        return pack;
    }

    public static byte[] buildReadCmd() {
        return initPack((byte) 0x72);
    }

    public static byte[] buildClearCmd() {
        final byte[] pack = initPack((byte) 0xeb);
        // Command 0xeb is shared by the clear, reset and sync-monitor packets, and byte 3 tells
        // them apart: 0xfb here, 0xf1 for reset, 0xef for sync-monitor.
        pack[3] = (byte) 0xfb;
        return pack;
    }

    public static byte[] buildPingCmd() {
        return initPack((byte) 0x82);
    }

    public static byte[] buildCheckCmd() {
        return initPack((byte) 0x74);
    }

    public static byte[] buildVersionCmd() {
        return initPack((byte) 0xd8);
    }

    public static byte[] buildStatusCmd() {
        return initPack((byte) 0xd2);
    }

    public static byte[] buildQueryCmd() {
        return initPack((byte) 0x78);
    }

    public static byte[] buildInfoCmd() {
        return initPack((byte) 0x70);
    }

    /***
     * 设置客户端状态字节
     **/
    public static void setStatusClient(byte statusFlag) {
        // Affects only packets built after this call; arrays returned earlier keep the status byte
        // they were built with.
        STATUS_CLIENT = statusFlag;
    }

    public static byte[] buildStopCmd() {
        return initPack((byte) 0x9f);
    }

    /***
     * 0xf3 空指令
     **/
    public static byte[] buildSyncCmd() {
        return initPack((byte) 0xf3);
    }

    /***
     * 0xd3 指令，第3字节为1
     **/
    public static byte[] buildEnableCmd() {
        byte[] pack = initPack((byte) 0xd3);
        pack[3] = 0x01;
        return pack;
    }

    public static byte[] buildResetCmd() {
        byte[] pack = initPack((byte) 0xeb);
        pack[3] = (byte) 0xf1;
        return pack;
    }

    public static byte[] buildFlagCmd(boolean isFlag) {
        byte[] pack = initPack((byte) 0xf0);
        // Inverted mapping: true writes 0x00 and false writes 0x01.
        pack[3] = (byte) (isFlag ? 0x00 : 0x01);
        return pack;
    }

    public static byte[] buildSwitchCmd(boolean isSwitch) {
        byte[] pack = initPack((byte) 0xed);
        // Unlike most builders, this also overwrites byte 1, so the flag appears twice: true gives
        // 0 in bytes 1 and 3, false gives 1 in both.
        pack[1] = (byte) (isSwitch ? 0x00 : 0x01);
        pack[3] = (byte) (isSwitch ? 0x00 : 0x01);
        return pack;
    }

    public static byte[] buildCalibrateCmd() {
        return initPack((byte) 0xf6);
    }

    public static byte[] buildRebootCmd() {
        return initPack((byte) 0xf7);
    }

    public static byte[] buildFactoryResetCmd() {
        return initPack((byte) 0xf8);
    }


    /***
     * 构建时间同步数据指令
     **/
    public static byte[] buildTimeSyncCmd() {
        byte[] pack = initPack((byte) 0xe0);
        // Seconds since the Unix epoch, of which only the low 32 bits are sent, big-endian, in
        // bytes 3..6. The int mask 0xff000000 sign-extends when widened to long, but the byte cast
        // keeps only bits 24..31, so the result is still the top byte. For example, 0x65A1B2C3
        // seconds gives bytes 65 A1 B2 C3.
        long second = System.currentTimeMillis() / 1000;
        pack[3] = (byte) ((second & 0xff000000) >> 24);//最高位
        pack[4] = (byte) ((second & 0x00ff0000) >> 16);//第3位
        pack[5] = (byte) ((second & 0x0000ff00) >> 8);//第2位
        pack[6] = (byte) (second & 0x000000ff);//最低位
        return pack;
    }

    public static byte[] buildToggleCmd(boolean isToggle) {
        byte[] pack = initPack((byte) 0xdc);
        pack[3] = (byte) (isToggle ? 1 : 0);
        return pack;
    }


    public static byte[] buildPayloadCmd(byte data) {
        // The two-argument initPack places data in byte 3.
        return initPack((byte) 0x11, data);
    }


    /***
     * 初始化数据包结构1位
     ***/
    public static byte[] initPack(byte cmd, byte data) {
        byte[] pack = new byte[20];
        pack[0] = cmd;
        pack[1] = 0x00;
        pack[2] = STATUS_CLIENT;
        // Same header as initPack(byte) plus one argument byte; all other bytes stay zero.
        pack[3] = data;
        return pack;
    }

    public static byte[] buildEnableV2HrvCmd(boolean isFlag) {
        return initPack((byte) 0xCD, (byte) (isFlag ? 0x01 : 0x00));
    }

    public static byte[] buildEnsureV2PeriodMonitorCmd(boolean isFlag) {
        return initPack((byte) 0xCE, (byte) (isFlag ? 0x01 : 0x00));
    }

    public static byte[] buildPairCmd(byte v1, byte v2) {
        // v1 and v2 land in bytes 3 and 4.
        return initPack((byte) 0x20, new byte[]{v1, v2});
    }

    /***
     * 初始化数据包结构，数据从第3字节起写入
     ***/
    public static byte[] initPack(byte cmd, byte[] data) {
        byte[] pack = new byte[20];
        pack[0] = cmd;
        pack[1] = 0x00;
        pack[2] = STATUS_CLIENT;

        // The payload starts at index 3, so at most 17 bytes fit; a longer array makes arraycopy
        // throw. An empty array leaves the packet as a bare header.
        System.arraycopy(data, 0, pack, 3, data.length);
        return pack;
    }

    public static byte[] buildModeCmd(boolean isMotion) {
        byte[] pack = initPack((byte) 0xd0);
        // The motion flag is written to both byte 1 and byte 3.
        pack[1] = (byte) (isMotion ? 0x01 : 0x00);
        pack[3] = (byte) (isMotion ? 0x01 : 0x00);
        return pack;
    }

    public static byte[] buildSelfTestCmd() {
        return initPack((byte) 0xe2);
    }

    public static byte[] buildDiagnoseCmd() {
        return initPack((byte) 0xb2);
    }

    public static byte[] buildTestCurrentIdleCmd(boolean isTimed) {
        return initPack((byte) 0x79, (byte) (isTimed ? 0x01 : 0x00));
    }

    public static byte[] buildTestPdCmd(boolean isTimed) {
        return initPack((byte) 0x76, (byte) (isTimed ? 0x01 : 0x00));
    }

    /***
     * keepTime 按大端写入第4至7字节
     **/
    public static byte[] buildTimedCmd(boolean open, int keepTime) {
        byte[] pack = initPack((byte) 0xd7);
        // Byte 3 is the ASCII 'S' (0x53) when open and 0 otherwise. keepTime is written whatever
        // open is; for example, 300 gives bytes 4..7 = 00 00 01 2C.
        pack[3] = (byte) (open ? 'S' : 0);//标示码

        pack[4] = (byte) ((keepTime & 0xFF000000) >> 24);
        pack[5] = (byte) ((keepTime & 0x00FF0000) >> 16);
        pack[6] = (byte) ((keepTime & 0x0000FF00) >> 8);
        pack[7] = (byte) (keepTime & 0x000000FF);
        return pack;
    }

    public static byte[] buildFindMeCmd() {
        return initPack((byte) 0xb1);
    }

    /**
     * Same layout as buildTimedCmd under a different command code, as are the pulse, ECG-BP and
     * daily mode builders below.
     */
    public static byte[] buildV2ModeSportCmd(boolean open, int keepTime) {
        byte[] pack = initPack((byte) 0xd5);
        pack[3] = (byte) (open ? 'S' : 0);//标示码
        pack[4] = (byte) ((keepTime & 0xFF000000) >> 24);
        pack[5] = (byte) ((keepTime & 0x00FF0000) >> 16);
        pack[6] = (byte) ((keepTime & 0x0000FF00) >> 8);
        pack[7] = (byte) (keepTime & 0x000000FF);
        return pack;
    }

    public static byte[] buildTestOutDeviceForPnCurrentCmd(byte v1, byte v2) {
        return initPack((byte) 0x10, new byte[]{v1, v2});
    }

    /***
     * open 为真时才写入 state、keepTime 和 interval
     **/
    public static byte[] buildDoubleTimedCmd(boolean open, boolean state, int keepTime, int interval) {
        // Byte 3 holds the open flag. When open is false, bytes 4..12 stay zero whatever the other
        // arguments are. When it is true, an interval of 60 gives bytes 9..12 = 00 00 00 3C.
        byte[] pack = initPack((byte) 0xd9, (byte) (open ? 0x01 : 0x00));
        if (open) {
            pack[4] = (byte) (state ? 0x01 : 0x00);//状态
            pack[5] = (byte) ((keepTime & 0xFF000000) >> 24);
            pack[6] = (byte) ((keepTime & 0x00FF0000) >> 16);
            pack[7] = (byte) ((keepTime & 0x0000FF00) >> 8);
            pack[8] = (byte) (keepTime & 0x000000FF);
            pack[9] = (byte) ((interval & 0xFF000000) >> 24);
            pack[10] = (byte) ((interval & 0x00FF0000) >> 16);
            pack[11] = (byte) ((interval & 0x0000FF00) >> 8);
            pack[12] = (byte) (interval & 0x000000FF);
        }
        return pack;
    }

    public static byte[] buildEnableEcgCmd(boolean m) {
        byte[] pack = initPack((byte) 0xd4);
        pack[3] = (byte) (m ? 0x01 : 0x00);
        return pack;
    }

    /***
     * 构建随机MacToken指令
     **/
    public static byte[] buildRandomAuthCmd() {
        final byte[] pack = initPack((byte) 0xb0);
        String mactoken = UtilsData.getRandomString(12);
        // The first 12 bytes of the token's encoding fill bytes 3..14, so the encoded token must
        // be at least 12 bytes long.
        System.arraycopy(mactoken.getBytes(), 0, pack, 3, 12);
        // Digest bytes 11..15 fill packet bytes 15..19, so md5ToBytes must return at least 16
        // bytes.
        System.arraycopy(UtilsData.md5ToBytes(mactoken), 11, pack, 15, 5);
        return pack;
    }

    public static byte[] buildV2ModePulseCmd(boolean isToggle, int keepTime) {
        byte[] pack = initPack((byte) 0xdb);
        pack[3] = (byte) (isToggle ? 'S' : 0);//标示码
        pack[4] = (byte) ((keepTime & 0xFF000000) >> 24);
        pack[5] = (byte) ((keepTime & 0x00FF0000) >> 16);
        pack[6] = (byte) ((keepTime & 0x0000FF00) >> 8);
        pack[7] = (byte) (keepTime & 0x000000FF);
        return pack;
    }

    public static byte[] buildV2ModeSpoMonitorCmd(boolean isToggle, int keepTime) {
        byte[] data = CmdMaker.initPack((byte) 0xd0);
        // Unlike the other mode builders, byte 1 is overwritten with the command code 0xd0 itself.
        data[1] = (byte) 0xd0;
        data[3] = (byte) (isToggle ? 'S' : 0x00);//标示码
        data[4] = (byte) ((keepTime & 0xFF000000) >> 24);
        data[5] = (byte) ((keepTime & 0x00FF0000) >> 16);
        data[6] = (byte) ((keepTime & 0x0000FF00) >> 8);
        data[7] = (byte) (keepTime & 0x000000FF);
        return data;
    }

    public static byte[] buildSyncMonitorDataCmd(boolean isFlag) {
        byte[] pack = initPack((byte) 0xeb);
        // Byte 1 carries the flag, and byte 3 holds the 0xef selector shared with the other 0xeb
        // packets.
        pack[1] = (byte) (isFlag ? 0x01 : 0x00);
        pack[3] = (byte) 0xef;
        return pack;
    }

    public static byte[] buildClearReportDataCmd() {
        return initPack((byte) 0xb8);
    }

    public static byte[] buildFiveByteCmd(byte cmd, byte v1, byte v2, byte v3, byte v4) {
        // Shares command 0x73 with buildTwoByteCmd; this variant fills bytes 3..7, and the other
        // fills only 3..4.
        byte[] pack = initPack((byte) 0x73);
        pack[3] = (byte) cmd;
        pack[4] = (byte) v1;
        pack[5] = (byte) v2;
        pack[6] = (byte) v3;
        pack[7] = (byte) v4;
        return pack;
    }

    public static byte[] buildUserInfoCmd(byte cmd, byte v1, byte v2, byte v3, byte v4) {
        byte[] pack = initPack((byte) 0xe3);
        pack[3] = (byte) cmd;
        pack[4] = (byte) v1;
        pack[5] = (byte) v2;
        pack[6] = (byte) v3;
        pack[7] = (byte) v4;
        return pack;
    }

    public static byte[] buildEnsureBindCmd(boolean m) {
        byte[] pack = initPack((byte) 0xb0);
        // The ASCII 'Y' or 'N' in byte 3 is sent under the same 0xb0 code as the auth packets.
        pack[3] = (byte) (m ? 'Y' : 'N');
        return pack;
    }

    public static byte[] buildOneByteCmd(byte option) {
        byte[] pack = initPack((byte) 0x75);
        pack[3] = (byte) option;
        return pack;
    }

    public static byte[] buildTwoByteCmd(byte cmd, byte v1) {
        byte[] pack = initPack((byte) 0x73);
        pack[3] = (byte) cmd;
        pack[4] = (byte) v1;
        return pack;
    }

    public static byte[] buildTestAd8232Cmd(byte cmd, byte v1) {
        byte[] pack = initPack((byte) 0x77);
        pack[3] = (byte) cmd;
        pack[4] = (byte) v1;
        return pack;
    }

    public static byte[] buildIntCmd(int isMotion) {
        // The int is narrowed to its low 8 bits; for example, 258 becomes 0x02.
        final byte[] pack = initPack((byte) 0xa0, (byte) isMotion);
        return pack;
    }

    /***
     * 参数未被使用，只发送空数据
     **/
    public static byte[] buildTestOverFlagCmd(int numOfSamples, boolean realtime) {
        final byte[] pack = initPack((byte) 0xa0, new byte[]{});
        return pack;
    }

    public static byte[] buildEnableFastOldCmd(boolean isServer) {
        return initPack((byte) 0x80, (byte) (isServer ? 0x01 : 0x00));
    }

    public static byte[] buildTestLargeSmallCurrentCmd(int isMotion) {
        // Narrowed like buildIntCmd, so only values 0..255 survive intact.
        return initPack((byte) 0x81, (byte) isMotion);
    }

    public static byte[] buildThreeByteCmd(boolean cmd, byte v1, byte v2) {
        // The boolean becomes 1 or 0 in byte 3, followed by v1 and v2 in bytes 4 and 5.
        return initPack((byte) 0x12, new byte[]{(byte) (cmd ? 0x01 : 0x00), v1, v2});
    }

    /***
     * 设置sn码指令
     **/
    public static byte[] buildSnCmd(String cmd) {
        byte[] data = CmdMaker.initPack((byte) 0xb3);
        final byte[] _data = UtilsBle.reverseSnToBytes(cmd);//sn
        // When the conversion returns null, the packet is still returned with a zero payload.
        // Otherwise six bytes go to 3..8, so the result must hold at least six.
        if (_data != null) System.arraycopy(_data, 0, data, 3, 6);
        return data;
    }

    public static byte[] buildTestOutDeviceForStandbyCurrentCmd(boolean m, byte flag) {
        return initPack((byte) 0x13, new byte[]{});
    }

    public static byte[] buildByteCmd(byte code) {
        return initPack((byte) 0x21, code);
    }

    public static byte[] buildV2ModeEcgBpCmd(boolean isToggle, int keepTime) {
        byte[] pack = initPack((byte) 0xd4);
        pack[3] = (byte) (isToggle ? 'S' : 0);//标示码
        pack[4] = (byte) ((keepTime & 0xFF000000) >> 24);
        pack[5] = (byte) ((keepTime & 0x00FF0000) >> 16);
        pack[6] = (byte) ((keepTime & 0x0000FF00) >> 8);
        pack[7] = (byte) (keepTime & 0x000000FF);
        return pack;
    }

    public static byte[] buildTestInDeviceForLedCmd(boolean cmd, byte v1, byte v2) {
        return initPack((byte) 0x22, new byte[]{(byte) (cmd ? 0x01 : 0x00), v1, v2});
    }

    public static byte[] buildTestInDeviceForStandbyCurrentCmd(boolean m, byte flag) {
        return initPack((byte) 0x23, new byte[]{});
    }

    public static byte[] buildV2ModeDailyCmd(boolean isToggle, int keepTime) {
        byte[] pack = initPack((byte) 0xd6);
        pack[3] = (byte) (isToggle ? 'S' : 0);//标示码
        pack[4] = (byte) ((keepTime & 0xFF000000) >> 24);
        pack[5] = (byte) ((keepTime & 0x00FF0000) >> 16);
        pack[6] = (byte) ((keepTime & 0x0000FF00) >> 8);
        pack[7] = (byte) (keepTime & 0x000000FF);
        return pack;
    }
}
