/*
 * Fetches one BPM process record. selectOne hands the probe bean straight to the mapper and
 * returns the mapper's result unchanged, with no caching or checks added here.
 */
package com.dradavik.service.bpm;

import com.dradavik.bean.bpm.BpmProcess;
import com.dradavik.mapper.bpm.BpmProcessMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmProcessService {
    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    public BpmProcess selectOne(BpmProcess bpmProcess) {
        return bpmProcessMapper.selectOne(bpmProcess);
    }
}
