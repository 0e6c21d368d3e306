/*
 * Works on form data tables named at run time, so it has no entity type and does not extend
 * MyMapper. Every method takes the table name as a string. Rows of a main table are addressed by
 * orgId and runId, and child-table rows also by uniqueId. Methods cover checking, creating and
 * altering a table, reading columns and rows, saving and inserting form data, and child-table
 * inserts, updates, deletes and clears.
 */
package com.dradavik.mapper.document;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DocumentTableMapper {
    /**
     * A table name cannot be a JDBC bind value, so these statements must place tableName into the
     * SQL text, and callers pass the exact name. The String result is null when nothing matches.
     */
    public String tableIsExist(@Param(value = "tableName") String tableName);

    public List<Map<String, Object>> getTableColumn(@Param(value = "tableName") String tableName);

    public List<Map<String, Object>> getTableDatas(@Param(value = "fields") String fields, @Param(value = "tableName") String tableName, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId);

    /**
     * Takes the same arguments as getTableDatas but returns one row: null when none matches, and a
     * MyBatis exception when several do.
     */
    public Map<String, Object> getTableData(@Param(value = "fields") String fields, @Param(value = "tableName") String tableName, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId);

    /**
     * vk arrives as one prepared string, not as key and value lists as in insertFormDataKVList.
     */
    public int saveFormData(@Param(value = "tableName") String tableName, @Param(value = "vk") String vk, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId);

    public int insertFormData(@Param(value = "tableName") String tableName, @Param(value = "runId") String runId, @Param(value = "orgId") String orgId);

    /**
     * Takes no orgId or runId argument, unlike saveFormData and insertFormData.
     */
    public int insertFormDataKVList(@Param(value = "tableName") String tableName, @Param(value = "kList") List<String> kList, @Param(value = "vList") List<String> vList);

    /**
     * Returns void, so the caller learns of a failure only through an exception raised by MyBatis.
     */
    public void alterDocumentTable(@Param(value = "tableName") String tableName, @Param(value = "columuList") String columuList);

    public void createDocumentTable(@Param(value = "tableName") String tableName, @Param(value = "columuList") String columuList);

    /**
     * klist and vlist are single strings here, unlike the List arguments of insertFormDataKVList.
     */
    public int insertChildTable(@Param(value = "tableName") String tableName, @Param(value = "klist") String klist, @Param(value = "vlist") String vlist);

    /**
     * Child-table rows are picked by uniqueId on top of orgId and runId; deleteAllChildTable below
     * drops the uniqueId key.
     */
    public int updateChildTable(@Param(value = "tableName") String tableName, @Param(value = "vk") String vk, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "uniqueId") String uniqueId);

    public int deleteChildTable(@Param(value = "tableName") String tableName, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "uniqueId") String uniqueId);

    public int deleteAllChildTable(@Param(value = "tableName") String tableName, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId);

    public List<Map<String, String>> getChildTable(@Param(value = "fields") String fields, @Param(value = "tableName") String tableName, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId);

    public List<Map<String, String>> getAllFieldsChildTable(@Param(value = "tableName") String tableName, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId);

    public Map<String, String> getOneChildTable(@Param(value = "fields") String fields, @Param(value = "tableName") String tableName, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "uniqueId") String uniqueId);

    public int isExistChildTable(@Param(value = "tableName") String tableName, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "uniqueId") String uniqueId);

    /**
     * Takes a List of uniqueId values bound as uniqueIdList, and an empty list still reaches the
     * statement.
     */
    public int clearChildTableData(@Param(value = "tableName") String tableName, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "uniqueIdList") List<String> uniqueIdList);

    /**
     * whereStr is a single string handed to the statement whole, not a set of bind values.
     */
    public List<Map<String, Object>> getTableDataList(@Param(value = "fields") String fields, @Param(value = "tableName") String tableName, @Param(value = "orgId") String orgId, @Param(value = "whereStr") String whereStr);

    public List<Map<String, Object>> queryDocumentFormData(@Param(value = "orgId") String orgId, @Param(value = "fields") String fields, @Param(value = "tableName") String tableName, @Param(value = "whereStr") String whereStr, @Param(value = "flowId") String flowId, @Param(value = "publicAttach") String publicAttach);

    public List<Map<String, String>> queryDocumentListByFormData(@Param(value = "orgId") String orgId, @Param(value = "tableName") String tableName, @Param(value = "whereStr") String whereStr, @Param(value = "search") String search, @Param(value = "flowId") String flowId, @Param(value = "publicAttach") String publicAttach);

    /**
     * Keyed only by orgId and table name, with no runId.
     */
    public int deleteDocumentTableData(@Param(value = "orgId") String orgId, @Param(value = "tableName") String tableName);
}
