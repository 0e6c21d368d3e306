package com.dradavik.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dradavik.bean.document.*;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import tk.mybatis.mapper.common.Mapper;

/** Test fixtures: rows inserted through a mapper's generic insert, and the values of a result column. */
public final class TestRows {
    public static String newId() {
        return UUID.randomUUID().toString();
    }

    /** Inserts a bean of the type in the org with the property/value pairs set, and returns it. */
    public static <T> T insert(Mapper<T> mapper, Class<T> type, String org, Object... kv) {
        BeanWrapper w = new BeanWrapperImpl(type);
        w.setPropertyValue("orgId", org);
        for (int i = 0; i < kv.length; i += 2) {
            w.setPropertyValue((String) kv[i], kv[i + 1]);
        }
        T bean = type.cast(w.getWrappedInstance());
        mapper.insert(bean);
        return bean;
    }

    /** A document_list row. */
    public static DocumentList insertDocumentList(Mapper<DocumentList> m, String org, String runId, String flowId, String title, String user, String time, Object... more) {
        return insert(m, DocumentList.class, org, Stream.concat(Stream.of("runId", runId, "flowId", flowId, "flowTitle", title,
                "createUser", user, "createTime", time), Stream.of(more)).toArray());
    }

    /** A document_run_process row. */
    public static DocumentRunProcess insertDocumentRunProcess(Mapper<DocumentRunProcess> m, String org, String runId, String account, String status, Object... more) {
        return insert(m, DocumentRunProcess.class, org, Stream.concat(Stream.of("runId", runId, "accountId", account, "status", status),
                Stream.of(more)).toArray());
    }

    /** Asserts the sorted values of one column of the rows. */
    public static void assertColumnValues(List<? extends Map<String, ?>> rows, String key, String... values) {
        assertEquals(List.of(values), columnValues(rows, key));
    }

    /** The sorted values of one column of the rows. */
    public static List<String> columnValues(List<? extends Map<String, ?>> rows, String key) {
        return rows.stream().map(r -> String.valueOf(r.get(key))).sorted().collect(Collectors.toList());
    }
}
