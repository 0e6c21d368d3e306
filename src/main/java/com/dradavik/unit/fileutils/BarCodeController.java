/*
 * Exposes the barcode and QR code image endpoints under two path prefixes each, one for workflow
 * forms and one for documents.
 */
package com.dradavik.unit.fileutils;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 打印表单中条码与二维码图片的地址
 */
@RestController
@RequestMapping("/sys/file")
public class BarCodeController {
    /**
     * Both paths reach the same handler; codeStr is bound from the query parameter of that name
     * and passed on with the response.
     */
    @GetMapping({"/bpm/getBarcodeOne", "/document/getBarcodeOne"})
    public void getBarcodeOne(HttpServletResponse response, String codeStr) {
        BarCodeUtils.getBarCodeOne(response, codeStr);
    }

    @GetMapping({"/bpm/getQrcodeTwo", "/document/getQrcodeTwo"})
    public void getQrcodeTwo(HttpServletResponse response, String codeStr) {
        BarCodeUtils.getQrcodeTwo(response, codeStr);
    }
}
