/*
 * A checked upload failure that carries an error code next to its message.
 */
package com.dradavik.unit.fileutils;

/**
 * 文件上传异常，带错误代码
 */
public class UploadException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String code;

    public UploadException(String code, String message) {
        super(message);
        this.code = code;
    }
}
