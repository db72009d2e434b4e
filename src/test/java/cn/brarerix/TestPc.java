package cn.brarerix;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.os.Looper;

import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.PacketHeader;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SendMsgBean;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserInfoModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's PC as the tests play it: a socket on 127.0.0.1 that keeps every packet the student sends. */
class TestPc implements AutoCloseable {
    final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    final LinkedBlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    final AtomicInteger accepted = new AtomicInteger();
    volatile Socket student;

    TestPc() throws IOException {
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    student = s;
                    accepted.incrementAndGet();
                    new Thread(() -> read(s)).start();
                }
            } catch (IOException ignored) {
            }
        }).start();
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] head = new byte[PacketHeader.HEADER_LENGTH];
                in.readFully(head);
                PacketHeader h = PacketHeader.parseHeader(head);
                byte[] body = new byte[h.getPackageLength()];
                in.readFully(body);
                received.add(new String[]{h.getCommand(), new String(body, StandardCharsets.UTF_8)});
            }
        } catch (IOException ignored) {
        }
    }

    int port() {
        return server.getLocalPort();
    }

    void send(String cmd, String body) throws IOException, InterruptedException {
        // the app may see its socket connected before accept() here has returned
        long end = System.currentTimeMillis() + 10000;
        while (student == null) {
            if (System.currentTimeMillis() > end) fail("the student never connected");
            Thread.sleep(5);
        }
        student.getOutputStream().write(new SendMsgBean(cmd, body).parse());
    }

    /** The body of the next packet with this command the student sends. */
    String next(String cmd) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String[] p = received.poll(20, TimeUnit.MILLISECONDS);
            if (p != null && p[0].equals(cmd)) {
                return p[1];
            }
        }
        fail("the student sent no " + cmd);
        return null;
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the app's cloud HTTP client has no call left and the main looper has run their callbacks. */
    static void settleHttp() throws Exception {
        Field field = OkHttpRequest.class.getDeclaredField("client");
        field.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) field.get(null)).dispatcher();
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    static void loginStudent(Context context) {
        UserAccountModel user = new UserAccountModel();
        user.setKid("kid-7");
        user.setUserInfoModel(new Gson().fromJson(
                "{\"name\":\"张三\",\"grade_name\":\"三年级\",\"class_name\":\"2班\",\"class_id\":1}", UserInfoModel.class));
        UserAccountManager.getInstance().saveLoginUser(context, user);
    }

    @Override
    public void close() throws Exception {
        settleHttp();
        SocketManager.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
        if (student != null) student.close();
    }
}
