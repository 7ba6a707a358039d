package com.MidaTra.Plugin;

/** Width and height of an image, used by the best-fit scaling */
public class ImageSize
{
	public int width;
	public int height;

	/**
	 * Plain mutable fields; nothing checks that width or height is positive.
	 */
	public ImageSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
