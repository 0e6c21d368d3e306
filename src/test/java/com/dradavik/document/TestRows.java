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
    public static <T> T insert(Mapper<T> mapper, Class<T> type, String orgId, Object... propertyValues) {
        // BeanWrapperImpl(Class) creates the bean through the type's no-argument constructor, so
        // every fixture type needs one.
        BeanWrapper beanWrapper = new BeanWrapperImpl(type);
        // orgId is set before the pairs, so an "orgId" pair in propertyValues overrides it.
        beanWrapper.setPropertyValue("orgId", orgId);
        // The pairs must alternate property name (a String) and value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < propertyValues.length; i += 2) {
            beanWrapper.setPropertyValue((String) propertyValues[i], propertyValues[i + 1]);
        }
        T bean = type.cast(beanWrapper.getWrappedInstance());
        mapper.insert(bean);
        return bean;
    }

    /** A document_list row. */
    public static DocumentList insertDocumentList(Mapper<DocumentList> documentListMapper, String orgId, String runId, String flowId, String flowTitle, String createUser, String createTime, Object... morePropertyValues) {
        // The fixed pairs come first, so a pair in morePropertyValues with the same name is set
        // later and overrides them.
        return insert(documentListMapper, DocumentList.class, orgId, Stream.concat(Stream.of("runId", runId, "flowId", flowId, "flowTitle", flowTitle,
                "createUser", createUser, "createTime", createTime), Stream.of(morePropertyValues)).toArray());
    }

    /** A document_run_process row. */
    public static DocumentRunProcess insertDocumentRunProcess(Mapper<DocumentRunProcess> documentRunProcessMapper, String orgId, String runId, String accountId, String status, Object... morePropertyValues) {
        return insert(documentRunProcessMapper, DocumentRunProcess.class, orgId, Stream.concat(Stream.of("runId", runId, "accountId", accountId, "status", status),
                Stream.of(morePropertyValues)).toArray());
    }

    /** Asserts the sorted values of one column of the rows. */
    public static void assertColumnValues(List<? extends Map<String, ?>> rows, String key, String... values) {
        // The values must be listed in sorted String order, e.g. "10" before "9".
        assertEquals(List.of(values), columnValues(rows, key));
    }

    /** The sorted values of one column of the rows. */
    public static List<String> columnValues(List<? extends Map<String, ?>> rows, String key) {
        // String.valueOf turns a missing key or a null value into "null", which then sorts like
        // any other string.
        return rows.stream().map(row -> String.valueOf(row.get(key))).sorted().collect(Collectors.toList());
    }
}
