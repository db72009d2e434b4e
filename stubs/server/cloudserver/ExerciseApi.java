// Stand-in for the cloud's online-practice endpoints (exercise_new/*, question/public/question_details,
// weike_new/*, attachment/add_batch), its file server (/upload, /files/<key>, the document viewer page),
// the practice web host's exercise list (/tos/, links in the app's k12tos:// scheme) and their data:
// exercises, question stems and micro-lessons in exercise-data.json, files under files/.
// What a student sets (answers, self-marking, corrections) is kept in memory per student and exercise,
// and my_answers answers from it. exercise_new/info's status (1 not begun, 2 open, 3 over) comes from the
// exercise's start_time/end_time and the time now.
package cloudserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static cloudserver.LoginApi.list;
import static cloudserver.LoginApi.map;

public class ExerciseApi {
    /** my_answers status: to answer, waiting for the teacher (voice), done, correctable, to self-mark. */
    static final int TO_ANSWER = 3, WAITING = 1, DONE = 5, CORRECTABLE = 4, SELF_MARK = 8;

    private final Map<String, Object> data;
    private final File filesDir;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** "student/exercise" → what the student has set. */
    private final Map<String, Map<String, Object>> records = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    ExerciseApi(File dataDir) throws IOException {
        data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(new File(dataDir, "exercise-data.json").toPath()), StandardCharsets.UTF_8));
        filesDir = new File(dataDir, "files");
    }

    public static void install(final CloudServer server) throws IOException {
        final ExerciseApi api = new ExerciseApi(server.dataDir());
        server.route("exercise_new/info", call -> {
            server.session(call);
            Map<String, Object> exercise = new LinkedHashMap<>(api.exercise(call.require("exercise_id")));
            exercise.remove("question");
            long now = System.currentTimeMillis() / 1000;
            exercise.put("status", now < ((Number) exercise.get("start_time")).longValue() ? 1
                    : now > ((Number) exercise.get("end_time")).longValue() ? 3 : 2);
            exercise.put("status_student", api.record(server, call).get("status"));
            exercise.put("question_num", api.items(exercise.get("id").toString()).size());
            return exercise;
        });
        server.route("exercise_new/my_answers", call -> api.myAnswers(server, call));
        server.route("exercise_new/set_answer", call -> {
            Map<String, Object> record = api.record(server, call);
            Map<String, Object> exercise = api.exercise(call.require("exercise_id"));
            Map<String, Object> answers = api.answers(record);
            // answer_data is sent with objective answers or a voice answer; a photo-only answer sends none
            boolean objective = ((Number) exercise.get("exist_objective")).intValue() == 1;
            String data = objective ? call.require("answer_data") : call.param("answer_data");
            for (Object o : (List<?>) Json.parse(data.isEmpty() ? "[]" : data)) {
                Map<?, ?> answer = (Map<?, ?>) o;
                answers.put(String.valueOf(((Number) answer.get("question_item_id")).intValue()), answer);
            }
            record.put("size", Integer.parseInt(call.param("size").isEmpty() ? "0" : call.param("size")));
            record.put("answer_pic", call.param("answer_pic"));
            int type = ((Number) exercise.get("type")).intValue();
            boolean subject = ((Number) exercise.get("exist_subject")).intValue() == 1;
            record.put("status", type == 3 ? WAITING : subject ? SELF_MARK : api.anyWrong(server, call) ? CORRECTABLE : DONE);
            return map("status", record.get("status"));
        });
        server.route("exercise_new/marking_myself", call -> {
            Map<String, Object> record = api.record(server, call);
            Map<String, Object> marks = new LinkedHashMap<>();
            for (Object o : (List<?>) Json.parse(call.require("error_data"))) {
                Map<?, ?> mark = (Map<?, ?>) o;
                marks.put(mark.get("number").toString(), mark);
            }
            record.put("marks", marks);
            record.put("status", api.anyWrong(server, call) ? CORRECTABLE : DONE);
            return map("status", record.get("status"));
        });
        server.route("exercise_new/correct", call -> {
            Map<String, Object> record = api.record(server, call);
            record.put("correct", new ArrayList<>(Arrays.asList(call.require("answer_pic").split(","))));
            record.put("status", DONE);
            return map("status", DONE);
        });
        server.route("attachment/add_batch", call -> {
            server.session(call);
            Object attachment = call.params.get("attachment");
            Object parsed = attachment instanceof String ? Json.parse((String) attachment) : attachment;
            return map("count", list((Map<String, Object>) parsed, "attachment").size());
        });
        server.route("question/public/question_details", call -> {
            List<Object> result = new ArrayList<>();
            Map<String, Object> stems = (Map<String, Object>) api.data.get("questions");
            for (String uuid : call.require("uuids").split(",")) {
                if (stems.containsKey(uuid)) {
                    Map<String, Object> stem = new LinkedHashMap<>((Map<String, Object>) stems.get(uuid));
                    stem.put("uuid", uuid);
                    result.add(stem);
                }
            }
            return map("list", result);
        });
        server.route("weike_new/list_question", call -> {
            List<Object> result = new ArrayList<>();
            for (Map<String, Object> weike : list(api.data, "weike")) {
                if (weike.get("question_uuid").equals(call.require("uuid"))) {
                    result.add(atServer(weike, call));
                }
            }
            return map("list", result);
        });
        server.route("weike_new/details", call -> atServer(api.weike(call.require("uuid")), call));
        server.route("weike_new/del", call -> {
            Map<String, Object> weike = api.weike(call.require("uuid"));
            if (((Number) weike.get("power")).intValue() != 1) {
                throw new CloudServer.ApiException(403, "无权删除该微课");
            }
            list(api.data, "weike").remove(weike);
            return map("uuid", weike.get("uuid"));
        });
        CloudServer.Api upload = call -> {
            String name = call.param("name");
            byte[] body = call.body;
            String type = call.header("content-type");
            if (type.startsWith("multipart/form-data")) {
                String[] part = multipartFile(body, type.substring(type.indexOf("boundary=") + 9));
                name = part[0];
                body = part[1].getBytes(StandardCharsets.ISO_8859_1);
            }
            String key = "upload/" + UUID.randomUUID().toString().replace("-", "") + extension(name);
            api.uploads.put(key, body);
            return map("url", key);
        };
        server.page("/upload", upload);
        server.route("upload", upload);
        server.page("/tos/", call -> {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>在线练习</title></head><body>");
            for (Map<String, Object> exercise : list(api.data, "exercises")) {
                html.append("<p><a href=\"k12tos://exercise?exercise_id=").append(exercise.get("id")).append("\">")
                        .append(exercise.get("course_name")).append(" · ").append(exercise.get("content")).append("</a></p>");
            }
            return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        });
        server.page("/files/", call -> {
            String key = call.path.substring("/files/".length()).replaceAll("^/+", "");
            if (key.equals("viewer")) {
                return api.viewerPage(call);
            }
            if (api.uploads.containsKey(key)) {
                return api.uploads.get(key);
            }
            File file = new File(api.filesDir, key);
            if (key.contains("..") || !file.isFile()) {
                throw new CloudServer.ApiException(404, "文件不存在");
            }
            return Files.readAllBytes(file.toPath());
        });
    }

    /** The document preview: its title, the picture or an embedded copy, and a download link. */
    private byte[] viewerPage(CloudServer.Call call) throws CloudServer.ApiException {
        String key = call.require("key");
        String title = key;
        for (Map<String, Object> exercise : list(data, "exercises")) {
            for (Map<String, Object> resource : list(exercise, "resource")) {
                if (key.equals(resource.get("file_key")) && call.param("id").equals(resource.get("sha1"))) {
                    title = resource.get("title").toString();
                }
            }
        }
        String src = CloudServer.baseUrl(call) + "/files/" + key;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3><embed src=\"" + src + "\" width=\"100%\" height=\"600\">"
                + "<p><a href=\"" + src + "?dl=1\">下载</a></p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private Map<String, Object> exercise(String id) throws CloudServer.ApiException {
        for (Map<String, Object> exercise : list(data, "exercises")) {
            if (exercise.get("id").equals(id)) {
                return exercise;
            }
        }
        throw new CloudServer.ApiException(404, "练习不存在");
    }

    /** A lesson whose file_url names "{base}" (a page or a snippet this server serves) with this server's address. */
    private static Map<String, Object> atServer(Map<String, Object> weike, CloudServer.Call call) {
        Map<String, Object> copy = new LinkedHashMap<>(weike);
        copy.put("file_url", weike.get("file_url").toString().replace("{base}", CloudServer.baseUrl(call)));
        return copy;
    }

    private Map<String, Object> weike(String uuid) throws CloudServer.ApiException {
        for (Map<String, Object> weike : list(data, "weike")) {
            if (weike.get("uuid").equals(uuid)) {
                return weike;
            }
        }
        throw new CloudServer.ApiException(404, "微课不存在");
    }

    private List<Map<String, Object>> items(String exerciseId) throws CloudServer.ApiException {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> question : list(exercise(exerciseId), "question")) {
            items.addAll(list(question, "details"));
        }
        return items;
    }

    private Map<String, Object> record(CloudServer server, CloudServer.Call call) throws CloudServer.ApiException {
        String key = server.session(call).userId + "/" + exercise(call.require("exercise_id")).get("id");
        return records.computeIfAbsent(key, k -> {
            Map<String, Object> record = new ConcurrentHashMap<>();
            record.put("status", TO_ANSWER);
            record.put("size", 0);
            return record;
        });
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> answers(Map<String, Object> record) {
        return (Map<String, Object>) record.computeIfAbsent("answers", k -> new ConcurrentHashMap<String, Object>());
    }

    /** The questions with the student's answers, the marks and the totals. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> myAnswers(CloudServer server, CloudServer.Call call) throws CloudServer.ApiException {
        Map<String, Object> record = record(server, call);
        Map<String, Object> exercise = exercise(call.require("exercise_id"));
        Map<String, Object> answers = answers(record);
        Map<String, Object> marks = record.containsKey("marks") ? (Map<String, Object>) record.get("marks") : new LinkedHashMap<>();
        int right = 0, wrong = 0, objective = 0;
        double studentScore = 0, total = 0;
        List<Object> questions = new ArrayList<>();
        for (Map<String, Object> question : list(exercise, "question")) {
            int typeId = ((Number) question.get("type_id")).intValue();
            List<Object> details = new ArrayList<>();
            for (Map<String, Object> item : list(question, "details")) {
                Map<String, Object> detail = new LinkedHashMap<>(item);
                Map<?, ?> answer = (Map<?, ?>) answers.get(item.get("question_item_id").toString());
                String mine = answer == null || answer.get("answer") == null ? "" : answer.get("answer").toString();
                double score = Double.parseDouble(item.get("score").toString());
                double myScore = 0;
                String isRight = "0";
                boolean objectiveItem = typeId == 1 || typeId == 2;
                Map<?, ?> mark = objectiveItem ? null : (Map<?, ?>) marks.get(item.get("number").toString());
                if (objectiveItem) {
                    objective++;
                    if (!mine.isEmpty()) {
                        boolean ok = mine.equals(item.get("answer"));
                        isRight = ok ? "3" : "1";
                        myScore = ok ? score : 0;
                        if (ok) right++; else wrong++;
                    }
                } else if (mark != null) {
                    // marked with 对/半对/错 (color 3/2/1) or with a typed score
                    int color = ((Number) mark.get("color")).intValue();
                    String given = mark.get("score") == null ? "" : mark.get("score").toString();
                    myScore = !given.isEmpty() ? Double.parseDouble(given) : color == 3 ? score : color == 2 ? score / 2 : 0;
                    isRight = color != 0 ? String.valueOf(color) : myScore >= score ? "3" : myScore > 0 ? "2" : "1";
                }
                studentScore += myScore;
                total += score;
                detail.put("my_answer", mine);
                detail.put("is_right", isRight);
                detail.put("my_score", objectiveItem || mark != null ? number(myScore) : "");
                detail.put("voice_key", answer == null || answer.get("voice_key") == null ? "" : answer.get("voice_key"));
                detail.put("voice_size", answer == null || answer.get("voice_size") == null ? "0" : String.valueOf(((Number) answer.get("voice_size")).intValue()));
                detail.put("if_evaluate", "");
                detail.put("child", new ArrayList<>());
                details.add(detail);
            }
            questions.add(map("type_id", typeId));
            ((Map<String, Object>) questions.get(questions.size() - 1)).put("details", details);
        }
        List<Object> pictures = new ArrayList<>();
        String pics = record.containsKey("answer_pic") ? record.get("answer_pic").toString() : "";
        for (String pic : pics.isEmpty() ? new String[0] : pics.split(",")) {
            Map<String, Object> picture = map("original", pic);
            picture.put("postil", "");
            pictures.add(picture);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", record.get("status"));
        result.put("size", record.get("size"));
        result.put("question_count", objective + countSubjective(exercise));
        result.put("right_count", right);
        result.put("err_count", wrong);
        result.put("is_score", total > 0 ? 1 : 0);
        result.put("percentage", String.valueOf(objective == 0 ? 0 : right * 100 / objective));
        result.put("student_score", number(studentScore));
        result.put("score", number(total));
        result.put("correct", record.containsKey("correct") ? record.get("correct") : new ArrayList<>());
        result.put("subject", map("answer", pictures));
        result.put("question", questions);
        return result;
    }

    /** Whether an answered choice is wrong or a self-marked item is not fully right: then it can be corrected. */
    private boolean anyWrong(CloudServer server, CloudServer.Call call) throws CloudServer.ApiException {
        for (Object question : (List<?>) myAnswers(server, call).get("question")) {
            for (Object detail : (List<?>) ((Map<?, ?>) question).get("details")) {
                String isRight = ((Map<?, ?>) detail).get("is_right").toString();
                if (isRight.equals("1") || isRight.equals("2")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int countSubjective(Map<String, Object> exercise) {
        int count = 0;
        for (Map<String, Object> question : list(exercise, "question")) {
            int typeId = ((Number) question.get("type_id")).intValue();
            if (typeId != 1 && typeId != 2) {
                count += list(question, "details").size();
            }
        }
        return count;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** The first file part of a multipart body: {file name, content as ISO-8859-1 text}. */
    static String[] multipartFile(byte[] body, String boundary) throws CloudServer.ApiException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int nameAt = part.indexOf("filename=\"");
            int headerEnd = part.indexOf("\r\n\r\n");
            if (nameAt >= 0 && headerEnd > nameAt) {
                String name = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
                return new String[]{name, part.substring(headerEnd + 4, part.length() - 2)};
            }
        }
        throw new CloudServer.ApiException(400, "缺少文件");
    }
}
