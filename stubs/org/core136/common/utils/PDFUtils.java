/*
 * Stand-in for the maker's common library (org.core136.common), which no registry serves:
 * writes HTML as a PDF through openhtmltopdf.
 */
package org.core136.common.utils;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.OutputStream;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

public class PDFUtils {
    public static void writeStringToOutputStreamAsPDF(String html, OutputStream out) throws Exception {
        PdfRendererBuilder builder = new PdfRendererBuilder();
        builder.withW3cDocument(new W3CDom().fromJsoup(Jsoup.parse(html)), "/");
        builder.toStream(out);
        builder.run();
        out.flush();
    }
}
