// Teacher-PC stand-in plugin: the answer packages for "40" and the printed "41".
// GET /download?name=NAME serves stubs/pc/packages/NAME zipped (questions.json and any resource files);
// the console line "push NAME" sends "40" with packages/NAME/message.json and a new version;
// every "41" a student sends is printed as the answer.
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AnswerPackages implements TeacherPc.Plugin {

    private TeacherPc pc;

    private File dir() {
        return new File(pc.opt("packages", "stubs/pc/packages"));
    }

    @Override
    public void start(TeacherPc pc) {
        this.pc = pc;
        pc.http.createContext("/download", ex -> {
            String name = new File(TeacherPc.query(ex.getRequestURI().getRawQuery()).getOrDefault("name", "")).getName();
            File[] files = new File(dir(), name).listFiles();
            if (name.isEmpty() || files == null) {
                TeacherPc.log("download " + name + ": no such package");
                TeacherPc.reply(ex, 404, "{\"state\":404}");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody(); ZipOutputStream zip = new ZipOutputStream(out)) {
                for (File f : files) {
                    if (f.isFile() && !f.getName().equals("message.json")) {
                        zip.putNextEntry(new ZipEntry(f.getName()));
                        Files.copy(f.toPath(), zip);
                        zip.closeEntry();
                    }
                }
            }
            TeacherPc.log("download " + name);
        });
    }

    @Override
    public boolean onPacket(TeacherPc.Session s, String cmd, String body) {
        if (cmd.equals("41")) {
            TeacherPc.log("== 41 answer from " + s.name() + ": " + body);
        }
        return false;
    }

    @Override
    public boolean onConsole(String line) {
        if (!line.startsWith("push")) {
            return false;
        }
        String name = line.substring(4).trim();
        try {
            String message = new String(Files.readAllBytes(new File(new File(dir(), name), "message.json").toPath()),
                    StandardCharsets.UTF_8).trim();
            pc.broadcast("40", "{\"version\":\"" + System.currentTimeMillis() + "\"," + message.substring(1));
        } catch (IOException e) {
            String[] names = dir().list();
            TeacherPc.log("push NAME, NAME one of " + (names == null ? "[]" : String.join(" ", names)));
        }
        return true;
    }
}
