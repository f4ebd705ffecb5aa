// Stand-in for the GifView library's listener (com.ant.liao), which no registry serves.
package com.ant.liao;

/**
 * Told of each frame shown (numbered from 1) and of the end of each pass through the frames.
 */
public interface GifListener {

	public void frameCount(int frame);

	public void gifEnd(int totalFrames);
}
