/*
 * Looks up one configured database source record through the mapper's selectOne, passing the probe
 * bean through and returning the result unchanged.
 */
package com.dradavik.service.sys;

import com.dradavik.bean.sys.SysDbSource;
import com.dradavik.mapper.sys.SysDbSourceMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysDbSourceService {
    @Autowired
    private SysDbSourceMapper sysDbSourceMapper;

    public SysDbSource selectOne(SysDbSource sysDbSource) {
        return sysDbSourceMapper.selectOne(sysDbSource);
    }
}
