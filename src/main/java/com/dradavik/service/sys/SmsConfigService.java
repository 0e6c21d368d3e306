/*
 * Looks up one SMS configuration record by passing the probe bean to the mapper's selectOne and
 * returning the result unchanged.
 */
package com.dradavik.service.sys;

import com.dradavik.bean.sys.SmsConfig;
import com.dradavik.mapper.sys.SmsConfigMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmsConfigService {
    @Autowired
    private SmsConfigMapper smsConfigMapper;

    public SmsConfig selectOne(SmsConfig smsConfig) {
        return smsConfigMapper.selectOne(smsConfig);
    }
}
