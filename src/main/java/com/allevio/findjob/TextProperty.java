package com.allevio.findjob;

/**
 * 保存文本的属性参数类
 */
public class TextProperty {
	/**
	 * Holds at most 1024 lines; slots past height stay null.
	 */
	private String[] lines = new String[1024]; // 专门处理长文本
	private int height; // height即问题文本行数
	
	/**
	 * 文本折行
	 * @param wordNum 每行显示的汉字数
	 * @param content 文本内容
	 */
	public TextProperty(int wordNum, String content) throws Exception{
		if (content.length() > wordNum){ 
			int index = 0; //用作数组下标
			int start = 0; // 当前行在文本中的起始位置
			// For example, wordNum 10 and 25 characters give lines of 10, 10 and 5, and height 3.
			while (start+wordNum < content.length())
			{
				lines[index]=content.substring(start, start + wordNum);
				start += wordNum;
				index++;
			}
			// 剩余部分作为最后一行
			lines[index]=content.substring(start, content.length());
			height=index+1;
		}
		else{
			lines[0]=content;			
			height=1;
		}

	}
	
	public int getHeight(){
		return height;
	}
	
	
	public String[] getLines(){
		return lines;
	}
	
}
