package com.allevio.findjob;

/**
 * 保存文本的属性参数类
 */
public class TextProperty {
	/**
	 * Holds at most 1024 lines; slots past heigt stay null.
	 */
	private String[] context = new String[1024]; // 专门处理长文本
	private int heigt; // heigt即问题文本行数
	
	/**
	 * 文本折行
	 * @param wordNum 每行显示的汉字数
	 * @param content 文本内容
	 */
	public TextProperty(int wordNum, String content) throws Exception{
		if (content.length() > wordNum){ 
			int index = 0; //用作数组下标
			int start = 0; // 当前行在文本中的起始位置
			// For example, wordNum 10 and 25 characters give lines of 10, 10 and 5, and heigt 3.
			while (start+wordNum < content.length())
			{
				context[index]=content.substring(start, start + wordNum);
				start += wordNum;
				index++;
			}
			// 剩余部分作为最后一行
			context[index]=content.substring(start, content.length());
			heigt=index+1;
		}
		else{
			context[0]=content;			
			heigt=1;
		}

	}
	
	public int getHeigt(){
		return heigt;
	}
	
	
	public String[] getContext(){
		return context;
	}
	
}
