/*
 * Inserts and looks up attachment records. getAttachById passes the probe bean to the mapper's
 * selectOne and returns the result unchanged.
 */
package com.dradavik.service.file;

import com.dradavik.bean.file.Attach;
import com.dradavik.mapper.file.AttachMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachService {
    @Autowired
    private AttachMapper attachMapper;

    public int insert(Attach attach) {
        return attachMapper.insert(attach);
    }

    /** 按附件ID获取附件 */
    public Attach getAttachById(Attach attach) {
        return attachMapper.selectOne(attach);
    }
}
