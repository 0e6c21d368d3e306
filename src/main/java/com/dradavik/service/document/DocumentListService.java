/*
 * Reads, inserts and updates document list records by forwarding straight to the mapper. Each
 * method returns the mapper's result, which is a row count for insert and update.
 */
package com.dradavik.service.document;

import com.dradavik.bean.document.DocumentList;
import com.dradavik.mapper.document.DocumentListMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class DocumentListService {
    @Autowired
    private DocumentListMapper documentListMapper;

    public DocumentList selectOne(DocumentList documentList) {
        return documentListMapper.selectOne(documentList);
    }

    public int insertDocumentList(DocumentList documentList) {
        return documentListMapper.insert(documentList);
    }

    /**
     * Selective update in the tk.mybatis style: only the non-null fields of documentList are
     * written, and only to rows matching example. Returns the number of affected rows.
     */
    public int updateDocumentList(DocumentList documentList, Example example) {
        return documentListMapper.updateByExampleSelective(documentList, example);
    }
}
