/*
 * Fetches one run's row from a named form data table, selecting the requested fields filtered by
 * organization and run id. The call passes straight through to the mapper.
 */
package com.dradavik.service.bpm;

import com.dradavik.mapper.bpm.BpmTableMapper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmTableService {
    @Autowired
    private BpmTableMapper bpmTableMapper;

    /** 获取表单数据表 B_ 中一次流程的数据 */
    public Map<String, Object> getTableData(String fields, String tableName, String orgId, String runId) {
        return bpmTableMapper.getTableData(fields, tableName, orgId, runId);
    }
}
