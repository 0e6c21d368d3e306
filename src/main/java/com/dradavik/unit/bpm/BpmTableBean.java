/*
 * Holds the description of one form field as read from a form template: its control type, name,
 * column name, title, a model string and display details such as style, placeholder and default.
 * It is a serializable holder with a getter and setter per property, and the parser and table
 * builders read and fill it.
 */
package com.dradavik.unit.bpm;

import java.io.Serializable;

/**
 * 表单字段描述，由模板解析填写
 */
public class BpmTableBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String name;
    private String fieldName;
    private String title;
    /**
     * In the tests this carries the JSON a control needs, such as its options, its data source and
     * query, its list children or its macro type.
     */
    private String model;
    /**
     * The control type, such as xinput, xselect or xlist, which decides how a field is parsed and
     * rendered.
     */
    private String xType;
    private String event;
    private String style;
    private String dataType;
    private String placeholder;
    /**
     * The tests use this as the text default, or, for barcode and QR fields, as the name of the
     * field whose value is encoded.
     */
    private String defaultvalue;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * The lowercase x after get keeps the bean property name xType under JavaBeans naming.
     */
    public String getxType() {
        return xType;
    }

    public void setxType(String xType) {
        this.xType = xType;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getDefaultvalue() {
        return defaultvalue;
    }

    public void setDefaultvalue(String defaultvalue) {
        this.defaultvalue = defaultvalue;
    }
}
