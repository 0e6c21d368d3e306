/*
 * Stand-in for the maker's common library (org.core136.common), which no registry serves:
 * writes HTML as a Word document in Word's own HTML format (the ProgId Word.Document and the
 * Office namespaces), which Word opens as a .doc file.
 */
package org.core136.common.utils;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WordUtils {
    public static void writeStringToOutputStreamAsWord(String html, OutputStream out) throws Exception {
        Document doc = Jsoup.parse(html);
        doc.select("html").attr("xmlns:o", "urn:schemas-microsoft-com:office:office")
                .attr("xmlns:w", "urn:schemas-microsoft-com:office:word")
                .attr("xmlns", "http://www.w3.org/TR/REC-html40");
        doc.head().prepend("<meta charset=\"utf-8\"><meta name=\"ProgId\" content=\"Word.Document\">"
                + "<xml><w:WordDocument><w:View>Print</w:View></w:WordDocument></xml>");
        out.write(doc.outerHtml().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
