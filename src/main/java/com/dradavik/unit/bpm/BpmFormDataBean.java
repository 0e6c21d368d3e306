/*
 * Carries, in one serializable object, the workflow record, its process definition, the current
 * run step, the flow, the form HTML with its script and style text, and all run steps as maps.
 * Setters store references as given and getters return them unchanged, so callers fill only the
 * fields they need and the rest stay null.
 */
package com.dradavik.unit.bpm;

import com.dradavik.bean.bpm.BpmFlow;
import com.dradavik.bean.bpm.BpmList;
import com.dradavik.bean.bpm.BpmProcess;
import com.dradavik.bean.bpm.BpmRunProcess;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 工作流保存返回数据结构体
 */
public class BpmFormDataBean implements Serializable {

    /**
     * Fixed serialization version; changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    private BpmList bpmList;
    private BpmProcess bpmProcess;
    private BpmRunProcess bpmRunProcess;
    /**
     * Form markup kept as raw text; jsScript and styleScript are separate strings alongside it.
     */
    private String bpmFormHtml;
    private BpmFlow bpmFlow;
    private String jsScript;
    private String styleScript;

    /**
     * Holds run steps as generic key-value maps, unlike the single typed bpmRunProcess field.
     */
    private List<Map<String, Object>> allBpmRunProcess;

    /**
     * 获取工作流中
     *
     * @return bpmList
     */
    public BpmList getBpmList() {
        return bpmList;
    }

    public void setBpmList(BpmList bpmList) {
        this.bpmList = bpmList;
    }

    public BpmProcess getBpmProcess() {
        return bpmProcess;
    }

    public void setBpmProcess(BpmProcess bpmProcess) {
        this.bpmProcess = bpmProcess;
    }

    public BpmRunProcess getBpmRunProcess() {
        return bpmRunProcess;
    }

    public void setBpmRunProcess(BpmRunProcess bpmRunProcess) {
        this.bpmRunProcess = bpmRunProcess;
    }

    public String getBpmFormHtml() {
        return bpmFormHtml;
    }

    public void setBpmFormHtml(String bpmFormHtml) {
        this.bpmFormHtml = bpmFormHtml;
    }

    public List<Map<String, Object>> getAllBpmRunProcess() {
        // Returns the stored list itself, so changes the caller makes show up in this bean.
        return allBpmRunProcess;
    }

    public void setAllBpmRunProcess(List<Map<String, Object>> allBpmRunProcess) {
        // Stores the caller's list reference without copying it.
        this.allBpmRunProcess = allBpmRunProcess;
    }

    public BpmFlow getBpmFlow() {
        return bpmFlow;
    }

    public void setBpmFlow(BpmFlow bpmFlow) {
        this.bpmFlow = bpmFlow;
    }

    public String getJsScript() {
        return jsScript;
    }

    public void setJsScript(String jsScript) {
        this.jsScript = jsScript;
    }

    public String getStyleScript() {
        return styleScript;
    }

    public void setStyleScript(String styleScript) {
        this.styleScript = styleScript;
    }
}
