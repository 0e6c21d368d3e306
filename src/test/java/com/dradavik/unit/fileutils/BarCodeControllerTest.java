/*
 * Fetches code images from the server started on a random port, decodes them with ZXing and checks
 * that the text comes back unchanged, for both the document and the bpm paths of the barcode and
 * QR code endpoints. image() checks that the response is PNG before reading its bytes. decode()
 * puts the image on a white page before handing it to MultiFormatReader. A blank or missing
 * codeStr is expected to give a response with no body.
 */
package com.dradavik.unit.fileutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Color;
import java.awt.Graphics2D;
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
    private TestRestTemplate restTemplate;

    /** Loads the PNG image at the path for the text. */
    private BufferedImage image(String path, String codeStr) throws Exception {
        // codeStr goes in as a URI variable, so the template encodes spaces, slashes, Chinese text
        // and "&". Otherwise "收文 2024-3 &a=1" would be cut at "&" into a second query parameter.
        ResponseEntity<byte[]> response = restTemplate.getForEntity(path + "?codeStr={codeStr}", byte[].class, codeStr);
        // ImageIO.read returns null for bytes it cannot read, so the content type is checked first
        // to fail with a clear message.
        assertEquals(MediaType.IMAGE_PNG, response.getHeaders().getContentType());
        return ImageIO.read(new ByteArrayInputStream(response.getBody()));
    }

    /** Reads the image back as a scanner does on a printed form: the image with a white margin around it. */
    private String decode(String path, String codeStr) throws Exception {
        BufferedImage image = image(path, codeStr);
        // The page is 20 px wider and taller and the image is drawn at (10, 10), so a code drawn
        // right up to its image edge gets a 10 px light border on every side.
        BufferedImage page = new BufferedImage(image.getWidth() + 20, image.getHeight() + 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = page.createGraphics();
        graphics.setColor(Color.WHITE);
        // A new TYPE_INT_RGB image starts all black, so the page is filled white before the code
        // is drawn on it.
        graphics.fillRect(0, 0, page.getWidth(), page.getHeight());
        graphics.drawImage(image, 10, 10, null);
        BufferedImageLuminanceSource source = new BufferedImageLuminanceSource(page);
        // MultiFormatReader tries every format it knows, so the same decode reads both the
        // one-dimensional barcode and the QR code. If it finds no code, it throws and the test
        // fails.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    void barcodeOneDecodesBackToItsText() throws Exception {
        assertEquals("DOC-2026-0042", decode("/sys/file/document/getBarcodeOne", "DOC-2026-0042"));
        assertEquals("FW 2026/17", decode("/sys/file/bpm/getBarcodeOne", "FW 2026/17"));
    }

    @Test
    void qrcodeTwoDecodesBackToItsText() throws Exception {
        // A QR code must carry the Chinese text and the "&" through unchanged, unlike the barcode
        // tests, which use only ASCII.
        assertEquals("收文 2024-3 &a=1", decode("/sys/file/bpm/getQrcodeTwo", "收文 2024-3 &a=1"));
        assertEquals("https://oa.example/doc?id=17", decode("/sys/file/document/getQrcodeTwo", "https://oa.example/doc?id=17"));
    }

    @Test
    void aBlankCodeStrWritesNoImage() {
        // A codeStr of a single space counts as blank, and the next line sends no codeStr at all.
        // Either way the body must be empty. The status is not checked.
        assertNull(restTemplate.getForEntity("/sys/file/bpm/getBarcodeOne?codeStr= ", byte[].class).getBody());
        assertNull(restTemplate.getForEntity("/sys/file/document/getQrcodeTwo", byte[].class).getBody());
    }
}
