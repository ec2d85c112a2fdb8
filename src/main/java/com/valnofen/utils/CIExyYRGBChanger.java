/*
 * Turns an 8-bit RGB color into chromaticity x and y, using fixed per-channel weight rows, and
 * computes a luminance Y.
 */
package com.valnofen.utils;

public class CIExyYRGBChanger {
	private static final float[] mCIEX = new float[] { 0.49f, 0.31f, 0.2f};
	private static final float[] mCIEY = new float[] { 0.17697f, 0.812400f,0.01063f };
	private static final float[] mCIEZ = new float[] {0f,0.01f, 0.99f };

	private float x,y,Y,saturation;
	
	public float getCIEx(){
		return x;
	}
	
	public float getCIEy(){
		return y;
	}
	
	public float getCIEY(){
		return Y;
	}
	
	public float getSaturation(){
		return saturation;
	}
	
	public void changeRGBToCIExyY24(int rgb){
		int r,g,b;
		r = (rgb>>16)&0xff;
		g = (rgb>>8)&0xff;
		b = rgb&0xff;
		changeRGBToCIExyY(r, g, b);
	}
	
	public void changeRGBToCIExyY(int r,int g,int b){
		float x,y,z;
		x = r*mCIEX[0] + g*mCIEX[1] + b*mCIEX[2];
		y = r*mCIEY[0] + g*mCIEY[1] + b*mCIEY[2];
		z = r*mCIEZ[0] + g*mCIEZ[1] + b*mCIEZ[2];
		// Black gives a sum of 0, so x and y become NaN.
		float sum = x+y+z;
		this.x = x/sum;
		this.y = y/sum;
	
		// Scaled to the range 0..1: white, with 255 in each channel, gives 255000 / 255000 = 1.
		Y = ((r*299)+(g*587)+(b*114))/255000F;
	}

	
}
