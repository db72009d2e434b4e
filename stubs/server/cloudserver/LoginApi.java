// Part of the cloud API stand-in (see CloudServer): the region list, the login chain, user info, the
// latest version and its download. The password arrives AES-encrypted the way the app's AesUtil does it;
// the server encrypts its stored one the same way and compares.
package cloudserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LoginApi {

    /** The key and IV of the app's AesUtil. */
    private static final String AES_KEY = "REPLACE_WITH_KEY";
    private static final String AES_IV = "0000000000000000";

    public static void install(final CloudServer server) {
        server.page("/route.json", call -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> region : list(server.data(), "regions")) {
                Map<String, Object> entry = new LinkedHashMap<>(region);
                entry.put("url", CloudServer.baseUrl(call) + region.get("url"));
                list.add(entry);
            }
            return map("list", list);
        });

        server.route("cloud/member/login_app", call -> {
            Map<String, Object> account = findAccount(server, call.require("username"));
            if (account == null || !encrypt(account.get("password").toString()).equals(call.require("password"))) {
                throw new CloudServer.ApiException(400, "用户名或密码错误");
            }
            String base = CloudServer.baseUrl(call);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("kid", account.get("kid"));
            user.put("mobile", account.get("mobile"));
            user.put("email", account.get("email"));
            user.put("token", server.issueToken(account.get("kid").toString(), "cloud", ""));
            user.put("file", base + "/files/");
            user.put("preview_url", base + "/preview/");
            user.put("file_up", base + "/upload");
            user.put("tod_domain", base);
            return user;
        });

        server.route("cloud/index_relation_list", call -> {
            CloudServer.Session session = server.session(call);
            if (!session.kid.equals(call.require("kid"))) {
                throw new CloudServer.ApiException(403, "无权查看该用户");
            }
            List<Object> relations = new ArrayList<>();
            for (Map<String, Object> relation : list(findAccount(server, session.kid), "relations")) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("user_type", relation.get("user_type"));
                entry.put("user_id", relation.get("user_id"));
                entry.put("school_code", relation.get("school_code"));
                entry.put("school_name", schoolName(server, relation.get("school_code")));
                entry.put("school_token", Integer.toHexString((session.kid + relation.get("school_code")).hashCode()));
                relations.add(entry);
            }
            return map("list", relations);
        });

        server.route("school/identity/login", call -> {
            CloudServer.Session session = server.session(call);
            Map<String, Object> relation = findRelation(server, session.kid, call.require("user_id"), call.require("school_code"));
            if (relation == null) {
                throw new CloudServer.ApiException(403, "该学校下没有此身份");
            }
            return map("school_token", server.issueToken(session.kid, call.param("school_code"), call.param("user_id")));
        });

        server.route("user/login", call -> {
            CloudServer.Session session = schoolSession(server, call);
            return map("kid", session.kid);
        });

        server.route("user/info", call -> {
            CloudServer.Session session = schoolSession(server, call);
            return findRelation(server, session.kid, session.userId, session.schoolCode).get("info");
        });

        server.page("/v1/general/version_last", call -> {
            Map<String, Object> latest = null;
            for (Map<String, Object> version : list(server.data(), "versions")) {
                boolean visible = "1".equals(call.param("beta")) || !Boolean.TRUE.equals(version.get("beta"));
                if (version.get("id").toString().equals(call.require("id")) && visible
                        && (latest == null || number(version) > number(latest))) {
                    latest = version;
                }
            }
            if (latest == null) {
                return null;
            }
            Map<String, Object> result = new LinkedHashMap<>(latest);
            result.remove("file");
            result.put("download", CloudServer.baseUrl(call) + "/download/" + new File(latest.get("file").toString()).getName());
            return result;
        });

        server.page("/download/", call -> {
            for (Map<String, Object> version : list(server.data(), "versions")) {
                File file = new File(server.dataDir(), version.get("file").toString());
                if (file.isFile() && ("/download/" + file.getName()).equals(call.path)) {
                    return Files.readAllBytes(file.toPath());
                }
            }
            throw new CloudServer.ApiException(404, "文件不存在");
        });
    }

    /** A school session that also says which app asks (k12app). */
    private static CloudServer.Session schoolSession(CloudServer server, CloudServer.Call call) throws Exception {
        CloudServer.Session session = server.session(call);
        if ("cloud".equals(session.schoolCode) || call.header("k12app").isEmpty()) {
            throw new CloudServer.ApiException(401, "登录已失效，请重新登录");
        }
        return session;
    }

    static String encrypt(String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    /** The account whose user name, mobile or kid this is. */
    private static Map<String, Object> findAccount(CloudServer server, String name) {
        for (Map<String, Object> account : list(server.data(), "accounts")) {
            if (name.equals(account.get("username")) || name.equals(account.get("mobile")) || name.equals(account.get("kid"))) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, Object> findRelation(CloudServer server, String kid, String userId, String schoolCode) {
        for (Map<String, Object> relation : list(findAccount(server, kid), "relations")) {
            if (userId.equals(relation.get("user_id").toString()) && schoolCode.equals(relation.get("school_code"))) {
                return relation;
            }
        }
        return null;
    }

    private static String schoolName(CloudServer server, Object code) {
        for (Map<String, Object> school : list(server.data(), "schools")) {
            if (school.get("code").equals(code)) {
                return school.get("name").toString();
            }
        }
        return "";
    }

    private static long number(Map<String, Object> version) {
        return ((Number) version.get("number")).longValue();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> owner, String key) {
        return owner == null || owner.get(key) == null ? new ArrayList<>() : (List<Map<String, Object>>) owner.get(key);
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }
}
