/*
 * Checks that BpmPluginsUnit and DocumentPluginsUnit take a name of the form class.method, find
 * the Spring bean of that class, and call the method with the account, list, run step and
 * parameters. Each unit returns the method's boolean result. The plugins record their arguments in
 * call, which the tests compare by identity and order.
 */
package com.dradavik.bpm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradavik.bean.account.Account;
import com.dradavik.bean.bpm.BpmList;
import com.dradavik.bean.bpm.BpmRunProcess;
import com.dradavik.bean.document.DocumentList;
import com.dradavik.bean.document.DocumentRunProcess;
import com.dradavik.document.DocumentTestPlugin;
import com.dradavik.unit.bpm.BpmPluginsUnit;
import com.dradavik.unit.document.DocumentPluginsUnit;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class PluginsUnitTest {
    /**
     * The autowired bean is the instance the unit calls, so its call field shows what was passed.
     */
    @Autowired
    BpmTestPlugin bpmTestPlugin;
    final Account account = new Account();
    final Map<String, Object> params = Map.of("k", "v");

    @Test
    void bpmPluginsUnitRunsThePluginBeansNamedMethod() throws Exception {
        BpmList bpmList = new BpmList();
        BpmRunProcess bpmRunProcess = new BpmRunProcess();
        // afterToDo returns false, so executePlugins must pass that false through.
        assertFalse(new BpmPluginsUnit().executePlugins(BpmTestPlugin.class.getName() + ".afterToDo", account, bpmList, bpmRunProcess, params));
        assertArrayEquals(new Object[]{"after", account, bpmList, bpmRunProcess, params}, bpmTestPlugin.call);
    }

    @Test
    void documentPluginsUnitRunsThePluginBeansNamedMethod() throws Exception {
        DocumentList documentList = new DocumentList();
        DocumentRunProcess documentRunProcess = new DocumentRunProcess();
        assertTrue(new DocumentPluginsUnit().executePlugins(DocumentTestPlugin.class.getName() + ".beforeToDo", account, documentList, documentRunProcess, params));
        assertArrayEquals(new Object[]{"before", account, documentList, documentRunProcess, params}, DocumentTestPlugin.call);
    }

    @Test
    void namesThatAreNoBeanOrNoMethodFail() throws Exception {
        // These classes load but are not beans, so the lookup fails before any method is called.
        assertThrows(NoSuchBeanDefinitionException.class, () -> new BpmPluginsUnit().executePlugins("com.dradavik.unit.bpm.BpmTemplateUnit.getBpmElement", account, null, null, params));
        assertThrows(NoSuchBeanDefinitionException.class, () -> new DocumentPluginsUnit().executePlugins("com.dradavik.unit.document.DocumentTemplateUnit.getDocumentElement", account, null, null, params));
        // A real bean without the named method gives NoSuchMethodException, and an unknown class
        // gives ClassNotFoundException.
        assertThrows(NoSuchMethodException.class, () -> new BpmPluginsUnit().executePlugins(BpmTestPlugin.class.getName() + ".nope", account, null, null, params));
        assertThrows(ClassNotFoundException.class, () -> new DocumentPluginsUnit().executePlugins("no.Such.run", account, null, null, params));
        // call is static on DocumentTestPlugin, so it is cleared here to keep a record left by
        // another test from passing the check below.
        DocumentTestPlugin.call = null;
        // An empty name must invoke nothing and throw nothing.
        new DocumentPluginsUnit().executePlugins("", account, null, null, params);
        assertNull(DocumentTestPlugin.call);
    }
}
