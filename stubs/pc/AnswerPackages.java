// Teacher-PC stand-in plugin: the answer packages for "40" and the printed "41".
// GET /download?name=NAME serves stubs/pc/packages/NAME zipped (questions.json and any resource files);
// the console line "push NAME" sends "40" with packages/NAME/message.json and a new version;
// every "41" a student sends is printed as the answer.
// The console line "file PATH TITLE COURSE" sends a single file (a picture, a PDF or a video) as a
// "40" class type 5 package, with a new classUuid and version each time, served from /download like the others.
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AnswerPackages implements TeacherPc.Plugin {

    private TeacherPc pc;
    /** classUuid of each "file" push → the file it sends. */
    private final Map<String, File> sentFiles = new ConcurrentHashMap<>();
    /** course_name → course_id. */
    private final Map<String, String> courses = new ConcurrentHashMap<>();

    private File dir() {
        return new File(pc.opt("packages", "stubs/pc/packages"));
    }

    @Override
    public void start(TeacherPc pc) {
        this.pc = pc;
        pc.http.createContext("/download", ex -> {
            String name = new File(TeacherPc.query(ex.getRequestURI().getRawQuery()).getOrDefault("name", "")).getName();
            File[] files = sentFiles.containsKey(name) ? new File[]{sentFiles.get(name)} : new File(dir(), name).listFiles();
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
        if (line.startsWith("file ")) {
            sendFile(line.substring(5).trim().split("\\s+", 3));
            return true;
        }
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

    /** {PATH, TITLE, COURSE}: file type 2 pdf, 5 picture, 6 video, as the records browser opens them. */
    private void sendFile(String[] args) {
        String ext = args[0].substring(args[0].lastIndexOf('.') + 1).toLowerCase();
        int type = ext.equals("pdf") ? 2 : ext.matches("png|jpe?g|gif|bmp") ? 5 : ext.matches("mp4|3gp|mkv|webm") ? 6 : 0;
        File file = new File(args[0]);
        if (args.length < 3 || type == 0 || !file.isFile()) {
            TeacherPc.log("file PATH TITLE COURSE, PATH a picture, a PDF or a video, e.g. file stubs/pc/files/pages.pdf 讲义 数学");
            return;
        }
        String uuid = "file-" + System.nanoTime();
        sentFiles.put(uuid, file);
        pc.broadcast("40", "{\"version\":\"" + System.currentTimeMillis() + "\",\"classUuid\":\"" + uuid + "\",\"classTitle\":\""
                + args[1] + "\",\"classType\":5,\"fileType\":" + type + ",\"course_id\":\"" + courseId(args[2])
                + "\",\"course_name\":\"" + args[2] + "\",\"packageName\":\"" + uuid + "\"}");
    }

    /** The course_id the packages give this course, else a new one, kept for the course's later files. */
    private synchronized String courseId(String course) {
        File[] packages = dir().listFiles();
        for (File d : packages == null ? new File[0] : packages) {
            try {
                String m = new String(Files.readAllBytes(new File(d, "message.json").toPath()), StandardCharsets.UTF_8);
                Matcher id = Pattern.compile("\"course_id\"\\s*:\\s*\"(\\d+)\"").matcher(m);
                Matcher name = Pattern.compile("\"course_name\"\\s*:\\s*\"([^\"]*)\"").matcher(m);
                if (id.find() && name.find()) {
                    courses.putIfAbsent(name.group(1), id.group(1));
                }
            } catch (IOException ignored) {
            }
        }
        int next = courses.values().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1;
        return courses.computeIfAbsent(course, c -> String.valueOf(next));
    }
}
