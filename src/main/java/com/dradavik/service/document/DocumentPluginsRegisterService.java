/*
 * Looks up one document plugin registration by handing the probe bean to the mapper's selectOne.
 * The service adds no caching, validation or defaults of its own.
 */
package com.dradavik.service.document;

import com.dradavik.bean.document.DocumentPluginsRegister;
import com.dradavik.mapper.document.DocumentPluginsRegisterMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DocumentPluginsRegisterService {
    @Autowired
    private DocumentPluginsRegisterMapper documentPluginsRegisterMapper;

    public DocumentPluginsRegister selectOneDocumentPluginsRegister(DocumentPluginsRegister documentPluginsRegister) {
        return documentPluginsRegisterMapper.selectOne(documentPluginsRegister);
    }
}
