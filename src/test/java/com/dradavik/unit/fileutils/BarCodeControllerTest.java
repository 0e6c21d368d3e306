package com.dradavik.unit.fileutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/** The bar and QR code images that printed forms load, over HTTP. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BarCodeControllerTest {
    @Autowired
    private TestRestTemplate rest;

    /** Loads the PNG image at the path for the text. */
    private BufferedImage image(String path, String codeStr) throws Exception {
        ResponseEntity<byte[]> response = rest.getForEntity(path + "?codeStr={codeStr}", byte[].class, codeStr);
        assertEquals(MediaType.IMAGE_PNG, response.getHeaders().getContentType());
        return ImageIO.read(new ByteArrayInputStream(response.getBody()));
    }

    private String decode(String path, String codeStr) throws Exception {
        BufferedImageLuminanceSource source = new BufferedImageLuminanceSource(image(path, codeStr));
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    void barcodeOneIsAPng() throws Exception {
        for (String path : new String[] {"/sys/file/bpm/getBarcodeOne", "/sys/file/document/getBarcodeOne"}) {
            BufferedImage barcode = image(path, "FW-2024-0017");
            assertTrue(barcode.getWidth() > 4 * barcode.getHeight());
        }
    }

    @Test
    void qrcodeTwoDecodesBackToItsText() throws Exception {
        assertEquals("收文 2024-3 &a=1", decode("/sys/file/bpm/getQrcodeTwo", "收文 2024-3 &a=1"));
        assertEquals("https://oa.example/doc?id=17", decode("/sys/file/document/getQrcodeTwo", "https://oa.example/doc?id=17"));
    }

    @Test
    void aBlankCodeStrWritesNoImage() {
        assertNull(rest.getForEntity("/sys/file/bpm/getBarcodeOne?codeStr= ", byte[].class).getBody());
        assertNull(rest.getForEntity("/sys/file/document/getQrcodeTwo", byte[].class).getBody());
    }
}
