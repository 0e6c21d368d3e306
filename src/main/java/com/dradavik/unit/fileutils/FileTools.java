/*
 * Checks whether a stream decodes as an image.
 */
package com.dradavik.unit.fileutils;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * 文件工具
 */
public class FileTools {
    /**
     * 判断流是否为可读取的图片，读完后关闭流
     */
    public static boolean isImage(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            // ImageIO.read gives null when no reader recognises the data, so unknown formats give
            // false.
            return ImageIO.read(in) != null;
        }
    }
}
