/*
 * Forwards raw form-data table operations to the mapper and addresses tables by name rather than
 * by entity type. It can read a run's fields, save or insert a run's main row, and insert
 * key/value lists. It can also insert, update, check, clear or list child-table rows keyed by
 * organization, run and unique id. Values such as vk, klist and vlist pass through exactly as
 * given, so their format is set by the callers and the mapper, not here.
 */
package com.dradavik.service.document;

import com.dradavik.mapper.document.DocumentTableMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DocumentTableService {
    @Autowired
    private DocumentTableMapper documentTableMapper;

    public Map<String, Object> getTableData(String fields, String tableName, String orgId, String runId) {
        return documentTableMapper.getTableData(fields, tableName, orgId, runId);
    }

    public int saveFormData(String tableName, String vk, String orgId, String runId) {
        return documentTableMapper.saveFormData(tableName, vk, orgId, runId);
    }

    /**
     * Takes runId before orgId, the reverse of the orgId, runId order used by the other methods,
     * so callers must pass the arguments in this order.
     */
    public int insertFormData(String tableName, String runId, String orgId) {
        return documentTableMapper.insertFormData(tableName, runId, orgId);
    }

    public int insertFormDataKVList(String tableName, List<String> kList, List<String> vList) {
        return documentTableMapper.insertFormDataKVList(tableName, kList, vList);
    }

    public int insertChildTable(String tableName, String klist, String vlist) {
        return documentTableMapper.insertChildTable(tableName, klist, vlist);
    }

    /**
     * Takes uniqueId in addition to the orgId and runId used by the main-table methods.
     */
    public int updateChildTable(String tableName, String vk, String orgId, String runId, String uniqueId) {
        return documentTableMapper.updateChildTable(tableName, vk, orgId, runId, uniqueId);
    }

    public int isExistChildTable(String tableName, String orgId, String runId, String uniqueId) {
        return documentTableMapper.isExistChildTable(tableName, orgId, runId, uniqueId);
    }

    public int clearChildTableData(String tableName, String orgId, String runId, List<String> uniqueIdList) {
        return documentTableMapper.clearChildTableData(tableName, orgId, runId, uniqueIdList);
    }

    public List<Map<String, String>> getAllFieldsChildTable(String tableName, String orgId, String runId) {
        return documentTableMapper.getAllFieldsChildTable(tableName, orgId, runId);
    }
}
