/*
 * Plain holder for a video's id, size, title, duration and file path.
 */
package com.elralio.yidongjinrong.chat.domain;

public class VideoEntity {
	public int ID;
	public int size;
	public String title;
	public int duration;
	public String filePath;
}
