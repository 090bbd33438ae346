/*
 * Holds one download's state, filled from one text line of semicolon-separated fields, merged with
 * newer replies, and shaped into title and detail text for display.
 */
package gl.inet.service;

import gl.inet.common.Const;

public class DownloadTaskStatus
{
	public int status;
	public String tkid=""; 	//task id
	public String name=""; 	//file name
	public String size=""; 	//file size
	public int percent;		//task percent
	public String time=""; 	//time usage
	public String speed="";	//download speed
	public String description = "";
	
	
	/**
	 * Two formats. With a newline, the first line gives "x;status;name" and the second line the
	 * description. Without one, fields are "tkid;status;percent" plus optional size, speed and
	 * time; "7;4;35;10MB;200KB/s;00:10" gives status 4 and percent 35. Non-numeric status or
	 * percent throws NumberFormatException.
	 */
	public void initWithString(String str)
	{
		if(str.contains("\n"))
		{
			String s[] = str.split("\n");
			String s2[] = s[0].split(";");
			name=s2[2];
			status = Integer.valueOf(s2[1]);
			if(status==12)
			{
				description = Const.INET_XGET_DOWNLOAD_ERROR;
			}
			else if(s.length>1)
			{
				description = s[1];
			}
		}
		else
		{
			description = "";
			String s[] = str.split(";");
			tkid=s[0];
			status = Integer.valueOf(s[1]);
			percent = Integer.valueOf(s[2]);
			if(s.length>3)
			{
				size = s[3]; 
			}
			if(s.length>4)
			{
				speed = s[4];
			}
			if(s.length>5)
			{
				time = s[5];
			}
		}
	}

	/**
	 * Returns -1 when tkid is empty or not a valid integer.
	 */
	public int getTaskId()
	{
		int ret=-1;
		if(!tkid.isEmpty())
		{
			try
			{
				ret=Integer.valueOf(tkid);
			}
			catch (Exception e)
			{
				ret = -1;
			}
		}
		return ret;
	}
	
	public void update(DownloadTaskStatus taskStatus)
	{
		if(name.isEmpty())
		{
			name = taskStatus.name;
		}
		status = taskStatus.status;
		percent = taskStatus.percent;
		// A size of "0" is skipped so a size already known stays.
		if(!taskStatus.size.equalsIgnoreCase("0"))
		{
			size = taskStatus.size;
		}	
		speed = taskStatus.speed;	
		time = taskStatus.time;
		
		description = taskStatus.description;
	}
	
	public boolean isDone()
	{
		return percent==100;
	}
	
	public String title()
	{
			return name;
	}
	
	/**
	 * A description wins; otherwise unfinished downloads show size, speed and time, and finished
	 * ones show only the size.
	 */
	public String detail() 
	{
		String str ="";
		if(!description.isEmpty())
		{
			str = description;
		}
		else if(percent!=100)
		{
			str = size+"  "+speed+"   "+time;
		}
		else
		{
			str = size;
		}
		return str;
	}
	
	@Override
	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append(tkid)
		.append(" ")
		.append(status)
		.append(" ")
		.append(percent)
		.append(" ")
		.append(size)
		.append(" ")
		.append(speed)
		.append(" ")
		.append(time);
		
		return sb.toString();
	}
	
}
