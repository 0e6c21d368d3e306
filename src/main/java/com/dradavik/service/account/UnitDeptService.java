/*
 * Thin service over UnitDeptMapper that finds a department and its parent within one organisation.
 */
package com.dradavik.service.account;

import com.dradavik.bean.account.UnitDept;
import com.dradavik.mapper.account.UnitDeptMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UnitDeptService {
    @Autowired
    private UnitDeptMapper unitDeptMapper;

    public UnitDept selectOneUnitDept(UnitDept unitDept) {
        return unitDeptMapper.selectOne(unitDept);
    }

    /** 获取上级部门 */
    public UnitDept getPartentUnitDept(String orgId, String deptId) {
        UnitDept unitDept = new UnitDept();
        unitDept.setOrgId(orgId);
        unitDept.setDeptId(deptId);
        unitDept = unitDeptMapper.selectOne(unitDept);
        UnitDept parentUnitDept = new UnitDept();
        parentUnitDept.setOrgId(orgId);
        // The parent is the department whose deptId equals this one's orgLeaveId. For example,
        // department D2 with orgLeaveId D1 returns row D1 of the same orgId.
        parentUnitDept.setDeptId(unitDept.getOrgLeaveId());
        return unitDeptMapper.selectOne(parentUnitDept);
    }
}
