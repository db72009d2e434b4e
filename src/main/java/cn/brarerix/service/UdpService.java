/*
 * Listens for UDP datagrams on port 8082 on a background thread. It parses the first JSON payload
 * seen from each sender IP into a PcInfoModel, keyed by that IP. Results live in a static map and
 * list shared with the rest of the app, and the list is pushed to PcInfoSubject after every
 * received packet. The loop runs while the static listening flag is set and the service has not
 * been destroyed. onDestroy closes the socket to unblock a pending receive, releases the subject
 * and clears the stored entries.
 */
package cn.brarerix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.brarerix.model.PcInfoModel;
import cn.brarerix.utils.PcInfoSubject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpService extends Service {

    /**
     * Static, so the entries outlive any single service instance until clearPcInfo runs. The map
     * de-duplicates by IP, and the list keeps arrival order. Both are changed under the pcInfoMap
     * lock.
     */
    public static Map<String, PcInfoModel> pcInfoMap = new HashMap<>();
    public static List<PcInfoModel> pcInfoList = new ArrayList<>();

    /**
     * volatile so that onDestroy on the main thread sees the socket opened by the listener thread
     * and can close it.
     */
    private volatile DatagramSocket socket = null;
    private volatile boolean destroyed = false;
    private Thread listenThread;
    private int port = 8082;
    /**
     * Static and shared by all instances. Setting it false ends the loop only after the current
     * blocking receive returns.
     */
    private static boolean listening = true;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startListening();
        return super.onStartCommand(intent, flags, startId);
    }

    public static void setListening(boolean l){
        listening = l;
    }

    private void startListening() {
        // Repeated start commands must not spawn a second thread that would try to bind the same
        // port.
        if (listenThread != null && listenThread.isAlive()) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (listening && !destroyed) {
                        // The lock is on the class, so listener threads from different instances
                        // cannot interleave socket setup and receive.
                        synchronized (UdpService.class){
                            if (listening) {
                                if (socket == null) {
                                    // The socket is created lazily on the first pass. The finally
                                    // block closes it and resets it to null when the loop ends.
                                    socket = new DatagramSocket(port);
                                }
                                if (listening && !destroyed) {
                                    // A datagram longer than 1024 bytes is truncated to the buffer
                                    // size.
                                    byte[] buffer = new byte[1024];
                                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                                    // Blocks until a packet arrives. Closing the socket from
                                    // onDestroy makes this throw, which leaves the loop through
                                    // the catch block.
                                    socket.receive(packet);
                                    String ip = packet.getAddress().toString().substring(1);
                                    String revString = new String(packet.getData(), 0, packet.getLength());
                                    if (!TextUtils.isEmpty(revString)){
                                        // Only the first payload from an IP is parsed. Later
                                        // packets from the same IP are not re-read, even if their
                                        // content changes.
                                        if (!pcInfoMap.containsKey(ip)) {
                                            JSONObject jsonObject;
                                            try {
                                                jsonObject = new JSONObject(revString);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // Skips the publish below for this packet and goes
                                                // straight to the next receive.
                                                continue;
                                            }

                                            PcInfoModel infoModel = new PcInfoModel();
                                            // optString gives "" and optInt gives 0 when a key is
                                            // missing, so a partial JSON payload still yields an
                                            // entry.
                                            infoModel.setHostName(jsonObject.optString("HostName"));
                                            infoModel.setPort(jsonObject.optString("Port"));
                                            infoModel.setlPort(jsonObject.optString("LPort"));
                                            infoModel.setIp(ip);
                                            infoModel.setType(jsonObject.optInt("Type"));
                                            infoModel.setGroupNumber(jsonObject.optInt("GroupNumber"));
                                            synchronized (pcInfoMap) {
                                                pcInfoMap.put(ip, infoModel);
                                                pcInfoList.add(infoModel);
                                            }
                                        }
                                    }
                                    // Fires for every received packet, repeats included, and
                                    // passes the shared static list itself.
                                    PcInfoSubject.getInstance().onNext(pcInfoList);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (socket != null){
                        socket.close();
                    }
                    socket = null;
                }
            }
        });
        listenThread = thread;
        thread.start();
    }

    @Override
    public void onDestroy() {
        // Set before the socket is closed, so the loop sees it as soon as receive is interrupted.
        destroyed = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
        PcInfoSubject.release();
        clearPcInfo();
        super.onDestroy();
    }

    /**
     * Static, so callers can empty the shared state without a service instance. It takes the same
     * lock as the listener's insertions.
     */
    public static void clearPcInfo(){
        synchronized (pcInfoMap) {
            if (!pcInfoMap.isEmpty()){
                pcInfoMap.clear();
            }
            pcInfoList.clear();
        }
    }
}
