package cn.brarerix.utils;

import android.text.TextUtils;

import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ServerConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Holds the newest screen frame and sends it over UDP: the shared instance to the classroom PC
 * (ServerConfig's ip and UDP port), others to the address they are made with. A frame older than
 * the one being sent is dropped. Each frame goes as datagrams of at most CHUNK bytes, each with an
 * 8-byte header: frame number (int), chunk index and chunk count (shorts), big-endian.
 */
public class ScreenFrameBuffer {

    static final int CHUNK = 60000;
    private static ScreenFrameBuffer instance;

    private final String host;
    private final int port;
    private byte[] pending;
    private boolean sending;
    private int frameNumber;

    public static synchronized ScreenFrameBuffer getInstance() {
        if (instance == null) {
            instance = new ScreenFrameBuffer(null, 0);
        }
        return instance;
    }

    public ScreenFrameBuffer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public synchronized void addFrame(byte[] frame) {
        pending = frame;
        if (!sending) {
            sending = true;
            new Thread(this::sendLoop, "screen-frame-sender").start();
        }
    }

    /**
     * Drops the frame not yet sent.
     */
    public synchronized void clear() {
        pending = null;
    }

    private synchronized byte[] takeFrame() {
        byte[] frame = pending;
        pending = null;
        if (frame == null) {
            sending = false;
        }
        return frame;
    }

    private void sendLoop() {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] frame;
            while ((frame = takeFrame()) != null) {
                String ip = host != null ? host : ServerConfig.getInstance().getIp();
                int udpPort = host != null ? port : parsePort(ServerConfig.getInstance().getUdpPort());
                if (TextUtils.isEmpty(ip) || udpPort <= 0) {
                    continue;
                }
                send(socket, InetAddress.getByName(ip), udpPort, frame);
            }
        } catch (Exception e) {
            Logger.logInfo("screen frame send failed: " + e);
            synchronized (this) {
                sending = false;
            }
        }
    }

    private void send(DatagramSocket socket, InetAddress address, int udpPort, byte[] frame) throws Exception {
        int count = (frame.length + CHUNK - 1) / CHUNK;
        frameNumber++;
        for (int i = 0; i < count; i++) {
            int length = Math.min(CHUNK, frame.length - i * CHUNK);
            ByteBuffer packet = ByteBuffer.allocate(8 + length);
            packet.putInt(frameNumber).putShort((short) i).putShort((short) count).put(frame, i * CHUNK, length);
            socket.send(new DatagramPacket(packet.array(), packet.capacity(), address, udpPort));
        }
    }

    private static int parsePort(String port) {
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
