/*
 * Looks up a single BPM form record by passing the given bean as the query to the mapper's
 * selectOne and returning its result unchanged.
 */
package com.dradavik.service.bpm;

import com.dradavik.bean.bpm.BpmForm;
import com.dradavik.mapper.bpm.BpmFormMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmFormService {
    @Autowired
    private BpmFormMapper bpmFormMapper;

    public BpmForm selectOneBpmForm(BpmForm bpmForm) {
        return bpmFormMapper.selectOne(bpmForm);
    }
}
