/*
 * A Spring step-plugin bean that records the phase and arguments of its latest call in a static
 * field and lets every call proceed.
 */
package com.dradavik.document;

import com.dradavik.bean.account.Account;
import com.dradavik.bean.document.DocumentList;
import com.dradavik.bean.document.DocumentRunProcess;
import com.dradavik.unit.document.DocumentTaskPlugin;

import java.util.Map;

import org.springframework.stereotype.Component;

/** A document step plugin bean as a user writes one; it records its last call. */
@Component
public class DocumentTestPlugin implements DocumentTaskPlugin {
    /**
     * Static so a test can read it without the bean; each call replaces it with the phase name
     * followed by the four arguments.
     */
    public static Object[] call;

    public boolean beforeToDo(Account account, DocumentList documentList, DocumentRunProcess documentRunProcess, Map<String, Object> paramMap) {
        call = new Object[]{"before", account, documentList, documentRunProcess, paramMap};
        // Returning true from both hooks lets the step go ahead.
        return true;
    }

    public boolean afterToDo(Account account, DocumentList documentList, DocumentRunProcess documentRunProcess, Map<String, Object> paramMap) {
        call = new Object[]{"after", account, documentList, documentRunProcess, paramMap};
        return true;
    }
}
