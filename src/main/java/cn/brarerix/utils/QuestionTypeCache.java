/*
 * Keeps question type lists in a process-wide in-memory map keyed by subject, reached through
 * static methods, with no expiry.
 */
package cn.brarerix.utils;

import cn.brarerix.model.QuestionTypeModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 题型数据缓存
 */

public class QuestionTypeCache {

    private static Map<String, List<QuestionTypeModel>> questionTypeMap = new HashMap<>();

    /**
     * Replaces any list already stored for the subject.
     */
    public static void put(String subject, List<QuestionTypeModel> typeModels) {
        questionTypeMap.put(subject, typeModels);
    }

    public static List<QuestionTypeModel> get(String subject) {
        return questionTypeMap.get(subject);
    }

    /**
     * Drops the entry whose key equals subject, using the key set's iterator. A null subject
     * matches nothing.
     */
    public static void remove(String subject) {
        try {
            Set<String> keys = questionTypeMap.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key.equals(subject))
                    iter.remove();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
