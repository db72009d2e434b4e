/*
 * Encodes and decodes the 14-byte header that comes before every packet. It holds two bytes of
 * command text, then the body length, package count and package number as 4-byte little-endian
 * ints. Senders build a header and call encode. SocketManager's reader protocol and receive path
 * call parseHeader on raw bytes.
 */
package cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper;

import com.google.common.primitives.Bytes;

import java.io.UnsupportedEncodingException;

public class PacketHeader {

    private String command;
    private int packageCount;
    private int packageLength;
    private int packageNumber;

    /**
     * 2 + 4 + 4 + 4. The command must encode to exactly two UTF-8 bytes, such as "02", or every
     * later field shifts.
     */
    public static final int HEADER_LENGTH = 14;
    /**
     * The constructor takes count, length, number, while the wire order is length, count, number.
     */
    public PacketHeader(String command, int packageCount,int packageLength,int packageNumber) {
        this.command = command;
        this.packageCount = packageCount;
        this.packageLength = packageLength;
        this.packageNumber = packageNumber;
    }
    public String getCommand() {
        return command;
    }
    public int getPackageCount() {
        return packageCount;
    }
    public int getPackageLength() {
        return packageLength;
    }
    public int getPackageNumber() {
        return packageNumber;
    }

    /** 小端序转换 */
    public byte[] intToBytes(int i) {
        // Lowest byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
        byte[] result = new byte[4];
        result[3] = (byte) ((i & 0xFF000000) >> 24);
        result[2] = (byte) ((i & 0x00FF0000) >> 16);
        result[1] = (byte) ((i & 0x0000FF00) >> 8);
        result[0] = (byte) (i & 0x000000FF);
        return result;
    }
    public byte[] encode() throws UnsupportedEncodingException {
        byte []commandByte = command.getBytes("UTF-8");
        byte []lengthByte = intToBytes(packageLength);
        byte []countByte = intToBytes(packageCount);
        byte []numByte = intToBytes(packageNumber);
        return  concatBytes(commandByte,lengthByte,countByte,numByte);
    }

    public static byte[] concatBytes(byte[]... bytes) {
        return Bytes.concat(bytes);
    }


    /**
     * Throws ArrayIndexOutOfBoundsException when given fewer than 14 bytes. The command is decoded
     * with the platform default charset.
     */
    public static PacketHeader parseHeader(byte[] bytes){
        byte[] headerB = new byte[14];
        System.arraycopy(bytes, 0, headerB, 0, headerB.length);

        String commandStr = new String(bytes, 0, 2);
        byte[] bodyLengthB = new byte[4];
        System.arraycopy(bytes, 2, bodyLengthB, 0,bodyLengthB.length);

        byte[] countB = new byte[4];
        System.arraycopy(bytes, 2+bodyLengthB.length, countB, 0,countB.length);

        byte[] numB = new byte[4];
        System.arraycopy(bytes, 2+bodyLengthB.length+countB.length, numB, 0,numB.length);

        int count = bytesToInt(countB);
        int bodyLength = bytesToInt(bodyLengthB);
        int num  = bytesToInt(numB);

        return new PacketHeader(commandStr, count, bodyLength, num);
    }

    public static int bytesToInt(byte[] bytes) {
        // Each byte is masked after shifting so a negative byte does not sign-extend: {0xFF, 0, 0,
        // 0} gives 255, not -1.
        int addr = bytes[0] & 0xFF;
        addr |= ((bytes[1] << 8) & 0xFF00);
        addr |= ((bytes[2] << 16) & 0xFF0000);
        addr |= ((bytes[3] << 24) & 0xFF000000);
        return addr;
    }
}
