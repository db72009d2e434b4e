package cn.seldevex.smart.k12cloud.commonmodule.utils;

import java.util.Collection;
import java.util.Iterator;

/**
 * 类描述: 字符拼接工具类
 */
public class StringJoiner {

    private static final String[] SPACES = { "", " ", "  ", "   ", "    ", "     ",
                                                    "      ", "       ", "        ", "         ",
                                                    "          "
    };

    /**
     * Description: join a collection of objects by delimiter
     *
     * @param collection collection of objects
     * @param delimiter  delimiter
     * @return obj1<delimiter>obj2<delimiter>obj3
     */
    public static String join(Collection collection, String delimiter) {
        return join(collection.iterator(), delimiter);
    }

    /**
     * @param iterator  object of collection
     * @param separator separator
     * @return obj1<separator>obj2<separator>obj3
     */
    public static String join(Iterator iterator, String separator) {
        // Empty input gives "", and a single element returns its toString without building a
        // buffer.
        if (!iterator.hasNext()) {
            return "";
        }
        // A null first element throws here, while later nulls are appended as the text "null".
        String first = iterator.next().toString();
        if (!iterator.hasNext()) {
            return first;
        }
        // For example, [a, b, c] with ", " gives "a, b, c".
        StringBuilder buf = new StringBuilder(64).append(first);
        while (iterator.hasNext()) {
            buf.append(separator);
            buf.append(iterator.next());
        }
        return buf.toString();
    }

}
