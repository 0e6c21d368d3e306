/*
 * Pass-through service returning the single Unit that matches the non-null fields of the given
 * example.
 */
package com.dradavik.service.account;

import com.dradavik.bean.account.Unit;
import com.dradavik.mapper.account.UnitMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UnitService {
    @Autowired
    private UnitMapper unitMapper;

    public Unit selectOne(Unit unit) {
        return unitMapper.selectOne(unit);
    }
}
