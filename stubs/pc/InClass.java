// Teacher-PC stand-in plugin for the in-class jobs:
// - screen frames: the app sends its screen (the "52" demonstration, and the group screen) as JPEG
//   frames over UDP to the "UDPPort" (--lport, 9529); each datagram is frame number (int), chunk
//   index and chunk count (shorts), big-endian, then the bytes. Whole frames are counted, printed
//   now and then, and the newest is kept as <dir>/screen.jpg.
// - "57" rush answer: after the console sends 57 {"Cmd":1,"Args":[{"Key":"Num","Value":"N"}]}, the
//   first N students who answer get 57 {"Cmd":2} (success), the later ones 57 {"Cmd":3}.
// - "81" group screen, when started as a group PC (--type 1): 81 {"Cmd":"3"} is answered with where
//   to send frames (Cmd "1") and who presents (Cmd "2"); 81 {"Cmd":"2","Data":{Kid,Name,IsStart}}
//   starts or ends a student's presentation (one at a time) and tells every student.
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InClass implements TeacherPc.Plugin {

    private TeacherPc pc;
    private int rushPlaces;
    private int rushWinners;
    private String presenterKid = "";
    private String presenterName = "";

    @Override
    public void start(TeacherPc pc) {
        this.pc = pc;
        TeacherPc.thread("screen frames", this::receiveFrames);
    }

    @Override
    public boolean onConsole(String line) {
        Matcher m = Pattern.compile("^57\\s.*\"Cmd\"\\s*:\\s*1\\b.*\"Num\"\\s*,\\s*\"Value\"\\s*:\\s*\"(\\d+)\".*").matcher(line);
        if (m.matches()) {
            rushPlaces = Integer.parseInt(m.group(1));
            rushWinners = 0;
        }
        return false;
    }

    @Override
    public boolean onPacket(TeacherPc.Session s, String cmd, String body) {
        try {
            if ("57".equals(cmd) && body.matches("(?s).*\"Cmd\"\\s*:\\s*1\\b.*")) {
                boolean won = rushWinners < rushPlaces;
                if (won) {
                    rushWinners++;
                }
                s.send("57", "{\"Cmd\":" + (won ? 2 : 3) + "}");
                return true;
            }
            if ("81".equals(cmd) && pc.optInt("type", 0) == 1) {
                String c = field(body, "Cmd");
                if ("3".equals(c)) {
                    s.send("81", "{\"Cmd\":\"1\",\"Data\":{\"IP\":\"" + s.socket.getLocalAddress().getHostAddress()
                            + "\",\"UDPPort\":" + pc.optInt("lport", 9529) + ",\"ScreenWidth\":1920,\"ScreenHeight\":1080}}");
                    s.send("81", state());
                } else if ("2".equals(c)) {
                    boolean start = body.matches("(?s).*\"IsStart\"\\s*:\\s*true.*");
                    String kid = field(body, "Kid");
                    if (start && presenterKid.isEmpty()) {
                        presenterKid = kid;
                        presenterName = field(body, "Name");
                    } else if (!start && presenterKid.equals(kid)) {
                        presenterKid = "";
                        presenterName = "";
                    }
                    pc.broadcast("81", state());
                }
                return true;
            }
        } catch (IOException e) {
            TeacherPc.log("send failed: " + e);
        }
        return false;
    }

    private String state() {
        return "{\"Cmd\":\"2\",\"Data\":{\"Kid\":\"" + presenterKid + "\",\"Name\":\"" + presenterName
                + "\",\"IsStart\":" + !presenterKid.isEmpty() + "}}";
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private void receiveFrames() {
        try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress(pc.opt("bind", "0.0.0.0"), pc.optInt("lport", 9529)))) {
            byte[] buf = new byte[65536];
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int current = -1;
            int next = 0;
            int frames = 0;
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                ByteBuffer bb = ByteBuffer.wrap(buf, 0, p.getLength());
                int number = bb.getInt();
                int index = bb.getShort();
                int count = bb.getShort();
                if (number != current || index != next) {
                    frame.reset();
                    current = number;
                    next = 0;
                    if (index != 0) {
                        continue;
                    }
                }
                frame.write(buf, 8, p.getLength() - 8);
                next++;
                if (next == count) {
                    frames++;
                    File dir = new File(pc.opt("dir", "target/pc-uploads"));
                    dir.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.jpg"))) {
                        frame.writeTo(out);
                    }
                    if (frames % 25 == 1) {
                        TeacherPc.log("screen frame " + frames + " from " + p.getAddress().getHostAddress() + ", " + frame.size() + " bytes");
                    }
                    next = 0;
                }
            }
        } catch (IOException e) {
            TeacherPc.log("screen frames stopped: " + e);
        }
    }
}
