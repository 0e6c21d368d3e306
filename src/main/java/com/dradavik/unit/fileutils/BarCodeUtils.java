/*
 * Renders a text string as a barcode image and streams it straight into an HTTP response as a PNG.
 * getBarCodeOne draws a Code 39 bar code with barcode4j, and getQrcodeTwo draws a 300x300 QR code
 * with ZXing. Both methods first reset the response and set an inline Content-Disposition that
 * carries the text, and only then write the image. Blank or null text writes nothing, and any
 * exception is rethrown wrapped in a RuntimeException.
 */
package com.dradavik.unit.fileutils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.code39.Code39Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.tools.UnitConv;

public class BarCodeUtils
{
	/**
	 * 生成一维码
	 *
	 * @param response response
	 * @param codeStr  codeStr
	 */
	public static void getBarCodeOne(HttpServletResponse response, String codeStr)
	{
		if (StringUtils.isNotBlank(codeStr))
		{
			Code39Bean bean = new Code39Bean();
			final int dpi = 100;
			// The module width is one pixel at 100 dpi, converted to millimetres: 1/100 inch =
			// 0.254 mm. The inter-character gap is set to that same single module.
			double moduleWidth = UnitConv.in2mm(1.0f / dpi);
			bean.setModuleWidth(moduleWidth);
			bean.setIntercharGapWidth(moduleWidth);
			// barcode4j takes this height in millimetres. Wide bars are three modules wide, no
			// quiet zone is drawn, and the human-readable text is printed under the bars.
			bean.setBarHeight(10);
			bean.setWideFactor(3);
			bean.doQuietZone(false);
			bean.setMsgPosition(HumanReadablePlacement.HRP_BOTTOM);
			String format = "image/png";
			try
			{
				// reset() clears any status, headers and buffered body, so the image is the only
				// content sent. It runs before getOutputStream is taken.
				response.reset();
				// The text's UTF-8 bytes are reread as ISO-8859-1, so a header written as Latin-1
				// carries the raw UTF-8 bytes of non-ASCII text.
				response.addHeader("Content-Disposition", "inline;filename=" + new String(codeStr.getBytes("utf-8"), "ISO8859-1"));
				OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
				response.setContentType("image/png");
				// Renders a 1-bit binary image at the same 100 dpi with no antialiasing and no
				// rotation. canvas.finish() encodes it as PNG onto the buffered response stream.
				BitmapCanvasProvider canvas = new BitmapCanvasProvider(toClient, format, dpi, BufferedImage.TYPE_BYTE_BINARY, false, 0);
				bean.generateBarcode(canvas, codeStr);
				canvas.finish();
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 二维码生成方法2
	 *
	 * @param response response
	 * @param codeStr  codeStr
	 */
	public static void getQrcodeTwo(HttpServletResponse response, String codeStr)
	{
		if (StringUtils.isNotBlank(codeStr))
		{
			try
			{
				// 条形码的宽度
				int width = 300;
				// 条形码的高度
				int height = 300;
				// 图片类型
				String format = "png";
				Map<EncodeHintType, String> map = new HashMap<EncodeHintType, String>();
				// The UTF-8 character set lets non-ASCII text be encoded. MARGIN sets a quiet zone
				// of 2 modules around the symbol.
				map.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				map.put(EncodeHintType.MARGIN, "2");
				response.reset();
				response.addHeader("Content-Disposition", "inline;filename=" + new String(codeStr.getBytes("utf-8"), "ISO8859-1"));
				OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
				response.setContentType("image/png");
				BitMatrix bitMatrix = new MultiFormatWriter().encode(codeStr, BarcodeFormat.QR_CODE, width, height, map);
				// The matrix is scaled to 300x300 pixels and written as PNG to the buffered
				// response stream.
				MatrixToImageWriter.writeToStream(bitMatrix, format, toClient);
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}
}
