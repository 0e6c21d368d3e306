/*
 * Reads running BPM process records through the mapper, either as a list matching the probe bean
 * or as a single row. Both methods forward the bean unchanged and add no filtering of their own.
 */
package com.dradavik.service.bpm;

import com.dradavik.bean.bpm.BpmRunProcess;
import com.dradavik.mapper.bpm.BpmRunProcessMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmRunProcessService {
    @Autowired
    private BpmRunProcessMapper bpmRunProcessMapper;

    public List<BpmRunProcess> getBpmRunProcessList(BpmRunProcess bpmRunProcess) {
        return bpmRunProcessMapper.select(bpmRunProcess);
    }

    public BpmRunProcess selectOne(BpmRunProcess bpmRunProcess) {
        return bpmRunProcessMapper.selectOne(bpmRunProcess);
    }
}
