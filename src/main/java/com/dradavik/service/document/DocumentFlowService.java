/*
 * Looks up one document flow definition by handing the probe bean to the mapper's selectOne. The
 * result is returned unchanged, with no extra validation.
 */
package com.dradavik.service.document;

import com.dradavik.bean.document.DocumentFlow;
import com.dradavik.mapper.document.DocumentFlowMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DocumentFlowService {
    @Autowired
    private DocumentFlowMapper documentFlowMapper;

    public DocumentFlow selectOneDocumentFlow(DocumentFlow documentFlow) {
        return documentFlowMapper.selectOne(documentFlow);
    }
}
