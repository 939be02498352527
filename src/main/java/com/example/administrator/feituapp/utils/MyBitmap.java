/*
 * Turns raw pixel data into ARGB_8888 bitmaps. 3-byte RGB buffers are widened to 4 bytes per pixel
 * with full alpha, and int arrays are copied in directly. convertByteToColor packs RGB bytes into
 * opaque ARGB ints.
 */
package com.example.administrator.feituapp.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class MyBitmap {
	
	/**
	 * 由RGB24数据生成位图
	 * @param bufferRGB24
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap createMyBitmap(byte[] bufferRGB24, int width, int height)
	{
		Bitmap stitchBmp = null;
		// bufferRGB24 must hold at least 3*width*height bytes. Bytes are written in R, G, B, A
		// order, the in-memory layout copyPixelsFromBuffer reads for ARGB_8888; nPosd and nPosc
		// are always equal.
		byte[]  colors = new byte[4*width*height];
		int nLoopY=0,nLoopX=0;
		int nPosd =0,nPosc =0;
		for(nLoopY=0;nLoopY<height;nLoopY++)
		{
			for(nLoopX=0;nLoopX<width;nLoopX++)
			{
				nPosd =  nLoopY*width+nLoopX;
				nPosc =  nLoopY*width+nLoopX;
				colors[nPosc*4+0] =bufferRGB24[nPosd*3+0];
				colors[nPosc*4+1] =bufferRGB24[nPosd*3+1];
				colors[nPosc*4+2] = bufferRGB24[nPosd*3+2];
				colors[nPosc*4+3]=(byte) 0xff;
			}
		}
		stitchBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		stitchBmp.copyPixelsFromBuffer(ByteBuffer.wrap(colors));
		return stitchBmp;
	}
	public static Bitmap createMyBitmap(int[] argb, int width, int height)
	{
		Bitmap stitchBmp = null;
		if(argb==null)
		{
			return null;
		}
		else
		{
			stitchBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			stitchBmp.copyPixelsFromBuffer(IntBuffer.wrap(argb));
			return stitchBmp;
		}
	}
	public static int convertByteToInt(byte data){
        int heightBit = (data >> 4) & 0x0F;
        int lowBit = 0x0F & data;
        // Example: byte -1 (0xFF) gives nibbles 15 and 15, so 15*16+15 = 255; the result is the
        // byte read as unsigned, 0..255.
        return heightBit * 16 + lowBit;
    }

    /**
     * 三个字节一转换为一个argb 颜色值
     * @param rgbData
     * @return
     */
	public static int[] convertByteToColor(byte[] rgbData){
        int len = rgbData.length;
        if (len == 0) {
            return null;
        }

        // Example: 7 bytes give 7/3 = 2 full pixels plus one slot, so 3 ints; the extra slot is
        // opaque black and the leftover byte is not read. An empty array returns null.
        boolean no3Bytes = len % 3 != 0;
        int[] colorData = new int[len/3 + (no3Bytes ? 1 : 0)];
        if (no3Bytes) {
            for (int i = 0; i < colorData.length - 1; i++) {
                int red = convertByteToInt(rgbData[i * 3]);
                int green = convertByteToInt(rgbData[i * 3 + 1]);
                int blue = convertByteToInt(rgbData[i * 3 + 2]);
                colorData[i] = (red << 16) | (green << 8) | blue | 0xFF000000;
            }
            colorData[colorData.length - 1] = 0xFF000000;
        } else {
            for (int i = 0; i < colorData.length; i++) {
                int red = convertByteToInt(rgbData[i * 3]);
                int green = convertByteToInt(rgbData[i * 3 + 1]);
                int blue = convertByteToInt(rgbData[i * 3 + 2]);
                colorData[i] = (red << 16) | (green << 8) | blue | 0xFF000000;
            }
        }
        return colorData;
    }
}
