/*
 * Renders byte content as a QR code and writes it as one PNG temp file for each requested edge
 * length. encode picks either a plain symbol or one with a centred icon. Both are drawn once at
 * 1536x1536 with the highest error-correction level, and that master image is then rescaled to
 * each size. The icon path measures the module size from the top row of the first finder pattern.
 * It then blanks a centred square about a third of the modules wide and draws a square-cropped
 * copy of the icon inside rounded frames.
 */
package net.quavenor.common.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class QRCodeUtil {

    /**
     * 功能描述: 获取文件后缀
     */
    public static String getFilenameByTempfile(File tmpFile) {
        String filename = tmpFile.getName();
        // Returns the text after the first dot, e.g. "QRCODE_123.500x500.png" gives "500x500.png";
        // a name with no dot gives indexOf -1, so the whole name comes back.
        return filename.substring(filename.indexOf(".") + 1);
    }

    /**
     * 功能描述: 创建普通二维码
     *
     * @param message 内容
     * @param sizeList 输出文件的宽高
     * @return
     * @throws IOException
     * @throws WriterException
     */
    public static File[] encode(byte[] message, int[] sizeList) throws IOException, WriterException {
        // A null icon makes the overload below take the plain-symbol branch.
        return encode(message, sizeList, null);
    }

    /**
     * 功能描述: 创建带图标的二维码
     *
     * @param message 内容
     * @param sizeList 输出文件的宽高
     * @param icon 图标
     * @return
     * @throws IOException
     * @throws WriterException
     */
    public static File[] encode(byte[] message, int[] sizeList, Image icon) throws IOException, WriterException {
        BufferedImage bi = null;
        if (icon != null) {
            bi = encodeIconQRCode(message, icon);
        } else {
            bi = encodeSimpleQRCode(message);
        }
        // An empty sizeList still encodes the master image but returns an empty array; each file
        // is left on disk for the caller.
        File[] files = new File[sizeList.length];
        for (int i = 0; i < sizeList.length; i++) {
            int size = sizeList[i];
            // createTempFile puts generated characters between the prefix and this suffix, so each
            // name ends in its size, e.g. ".500x500.png".
            files[i] = File.createTempFile("QRCODE_", new StringBuilder(".").append(size).append("x").append(size).append(".png").toString());
            BufferedImage finalBI = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            // The 1536-pixel master is smoothly rescaled into an RGB image with no alpha, e.g.
            // shrunk by about a third for size 500.
            finalBI.getGraphics().drawImage(bi.getScaledInstance(size, size, Image.SCALE_SMOOTH), 0, 0, null);
            ImageIO.write(finalBI, "png", files[i]);
        }
        return files;
    }

    /**
     * 功能描述: 输出普通二维码
     *
     * @param message 内容
     * @return
     * @throws IOException
     * @throws WriterException
     */
    private static BufferedImage encodeSimpleQRCode(byte[] message) throws IOException, WriterException {
        Hashtable hints = new Hashtable();

        // 编码内容,编码类型,宽高,设置参数
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // ISO-8859-1 maps each byte to exactly one char, so the raw byte values reach the encoder
        // unchanged; level H is the highest recovery level QR offers.
        BitMatrix byteMatrix = new MultiFormatWriter().encode(new String(message, "iso-8859-1"), BarcodeFormat.QR_CODE, 1536, 1536, hints);
        return MatrixToImageWriter.toBufferedImage(byteMatrix);
    }

    /**
     * 功能描述: 输出带图标的二维码
     *
     * @param message 内容
     * @param icon 图标
     * @return
     * @throws IOException
     * @throws WriterException
     */
    private static BufferedImage encodeIconQRCode(byte[] message, Image icon) throws IOException, WriterException {
        Hashtable hints = new Hashtable();

        // 编码内容,编码类型,宽高,设置参数
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix byteMatrix = new MultiFormatWriter().encode(new String(message, "iso-8859-1"), BarcodeFormat.QR_CODE, 1536, 1536, hints);

        // 获取二维码实际大小
        int padding = byteMatrix.getTopLeftOnBit()[1];
        // Pixel span of the dark area, one less than its true width because both corners are
        // inclusive.
        int matrixSize = byteMatrix.getBottomRightOnBit()[1] - padding;
        // BitArray.toString writes X for set and . for clear bits, with a space every 8 bits, so
        // the spaces are stripped before the run is measured.
        String bits = byteMatrix.getRow(padding, null).toString();
        int xIndex = bits.indexOf("X");
        bits = bits.substring(xIndex, bits.indexOf(".", xIndex)).replaceAll(" ", "");
        // 开始添加logo
        int bitSize = bits.length() / 7;
        // Number of modules per side, rounded up to absorb the one-pixel shortfall, e.g. ceil(1149
        // / 46.0) = 25.
        int rowSize = (int) Math.ceil((double) matrixSize / bitSize);
        // 根据图标获取插入logo的位置
        int iconBitSize = rowSize / 3;
        // The icon width is made to match the parity of the row so it sits centred on whole
        // modules, e.g. 25 / 3 = 8 and 25 - 8 = 17 is odd, so 9.
        if ((rowSize - iconBitSize) % 2 != 0) {
            iconBitSize++;
        }
        // With 25 modules, 9 for the icon and 46 px each: the offset is 8 * 46 plus the margin,
        // and iconSize is 414.
        int iconPadding = (rowSize - iconBitSize) / 2 * bitSize + padding;
        int iconSize = iconBitSize * bitSize;

        BufferedImage bi = MatrixToImageWriter.toBufferedImage(byteMatrix);
        Graphics2D g = bi.createGraphics();
        // 开始作画
        g.setColor(Color.WHITE);
        // Blanks the modules under the icon; decoding then relies on level H recovery.
        g.fillRect(iconPadding, iconPadding, iconSize, iconSize);
        // 边框宽
        int frameWidth = iconSize / 20;
        // 边框笔锋
        g.setStroke(new BasicStroke(iconSize / 100.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
        // 边框色
        g.setColor(Color.WHITE);
        // 小圆框圆角大小(带入公式可以获得不同的识读效果)
        int smallFrameArc = iconSize / 10;
        // 大圆框左上角坐标
        int bigFrameOffset = iconPadding + frameWidth / 2;
        // 大圆框宽
        int bigFrameSize = iconSize - frameWidth;
        // 小圆框左上角坐标
        int smallFrameOffset = iconPadding + frameWidth / 2 + iconSize / 100;
        // 小圆框宽
        int smallFrameSize = iconSize - frameWidth - iconSize / 50;
        // 大圆框圆角大小(带入公式可以获得不同的识读效果)
        int bigFrameArc = iconSize / 10;
        // 非正方形图标裁剪为居中的正方形
        int iconWidth = icon.getWidth(null);
        int iconHeight = icon.getHeight(null);
        // 基本信息计算
        int iconBase = iconWidth > iconHeight ? iconHeight : iconWidth;
        int iconBaseX = iconWidth > iconHeight ? (iconWidth - iconHeight) / 2 : 0;
        // Centre-crop offsets, e.g. a 300x200 icon gives base 200, x offset 50 and y offset 0.
        int iconBaseY = iconWidth > iconHeight ? 0 : (iconHeight - iconWidth) / 2;
        // 进行填充
        BufferedImage iconBuffImage = new BufferedImage(iconBase, iconBase, BufferedImage.TYPE_INT_RGB);
        // The cast requires the icon to be a BufferedImage; any other Image type throws
        // ClassCastException.
        BufferedImage srcBufferedImage = (BufferedImage) icon;
        for (int i = 0; i < iconBase; i++) {
            for (int j = 0; j < iconBase; j++) {
                iconBuffImage.setRGB(j, i, srcBufferedImage.getRGB(j + iconBaseX, i + iconBaseY));
            }
        }

        // 绘制logo
        g.drawImage(iconBuffImage.getScaledInstance(smallFrameSize, smallFrameSize, Image.SCALE_SMOOTH), smallFrameOffset, smallFrameOffset, null);
        // 绘制logo小圆框
        for (int i = smallFrameArc; i >= 0; i--) {
            g.drawRoundRect(smallFrameOffset, smallFrameOffset, smallFrameSize, smallFrameSize, i, i);
        }
        g.setColor(Color.BLACK);
        // 绘制logo大圆框
        g.drawRoundRect(bigFrameOffset, bigFrameOffset, bigFrameSize, bigFrameSize, bigFrameArc, bigFrameArc);
        return bi;
    }

    public static void main(String[] args) throws IOException, WriterException {
        // getBytes uses the platform default charset; prints the path of the single 500x500 file.
        System.out.println(QRCodeUtil.encode("http://qrcode.example:50/pay2.jsp".getBytes(), new int[]{500})[0]);
    }
}
