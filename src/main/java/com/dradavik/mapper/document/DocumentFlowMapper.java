/*
 * Declares DocumentFlow list queries scoped by orgId, some narrowed further by account, department
 * and level, plus an existence check keyed by flowId.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentFlow;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentFlowMapper extends MyMapper<DocumentFlow> {
    public List<Map<String, String>> getDocumentFlowList(@Param(value = "orgId") String orgId);

    public List<Map<String, String>> getAllDocumentFlowListByManage(@Param(value = "orgId") String orgId);

    public List<Map<String, String>> getDocumentFlowInByManage(@Param(value = "orgId") String orgId, @Param(value = "accountI") String accountId);

    public int isExist(@Param(value = "flowId") String flowId, @Param(value = "orgId") String orgId);


    /**
     * Unlike the other lists here, rows come back as Object-valued maps, so callers cast each
     * value themselves.
     */
    public List<Map<String, Object>> getCorssDocumentFlowList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId);


    public List<Map<String, Object>> getCorssDocumentFlowList1(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId);

    public List<Map<String, String>> getMyDocumentDispatchFlowList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "deptId") String deptId, @Param(value = "levelId") String levelId);

    public List<Map<String, String>> getMyDocumentReceiptFlowList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "deptId") String deptId, @Param(value = "levelId") String levelId);

    public List<Map<String, String>> getMyAllDocumentFlowList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "deptId") String deptId, @Param(value = "leaveId") String leaveId);
}
