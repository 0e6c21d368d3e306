/*
 * Binds DocumentChildProcess queries to MyBatis on top of the MyMapper base, adding one single-row
 * lookup.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentChildProcess;

import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentChildProcessMapper extends MyMapper<DocumentChildProcess> {
    /**
     * Single-row result: MyBatis returns null when nothing matches and throws when more than one
     * row comes back.
     */
    public Map<String, String> getDocumentChildProcessPrcs(@Param(value = "orgId") String orgId, @Param(value = "processId") String processId);

}
