/*
 * Fetches one document process step definition through the mapper's selectOne, passing the probe
 * bean through and returning the result unchanged.
 */
package com.dradavik.service.document;

import com.dradavik.bean.document.DocumentProcess;
import com.dradavik.mapper.document.DocumentProcessMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DocumentProcessService {
    @Autowired
    private DocumentProcessMapper documentProcessMapper;

    public DocumentProcess selectOne(DocumentProcess documentProcess) {
        return documentProcessMapper.selectOne(documentProcess);
    }
}
