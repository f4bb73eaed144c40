package com.draledex.transfer.util;

import com.draledex.transfer.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 *  <pre>
 *  설정되어 있는 property 파일을 읽어 static 형태로 제공해주는 클래스 이다.
 *  file_transfer.xml 의 값들을 읽어 들인다.
 *  </pre> 
 */
public class Property 
{
	
	private static Properties props = null;
	private static String propertyXmlPath = null;
    private static Element transferRoot = null;
    private static String home = null;
    
	static
	{
		home = System.getProperty("EZPDF_CMS_HOME");
		if(home == null){
			home = "D:/EDV_HOME"; 
		}
		propertyXmlPath = home + "/conf/file_transfer.xml";
		readXmlProperty();
	}
	
	/**
	 *  <pre>determines the storage location</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return 저장공간에 대한 설정정보.
	 */
	public static Element getStorageConfig()
	{
		Logger.debug(Logger.StartupLog, "Property.getStorageConfig  from : " + propertyXmlPath);
		SAXBuilder _builder = new SAXBuilder();
		Document doc = null; 
    	try{
    		File xmlFile = new File(propertyXmlPath);  
        	doc = _builder.build(xmlFile);        
        	Element root = doc.getRootElement();
    		return root.getChild("file-transfer").getChild("storage").getChild("space") ;    		
    	}catch(IOException ex){
    		Logger.error(Logger.StartupLog, "fail to load config from : "+ propertyXmlPath,  ex);
    	}catch(JDOMException ex){
    		Logger.error(Logger.StartupLog, "fail to load config from : "+ propertyXmlPath,  ex);
    	}
    	return null;
	}
	
	private static void readXmlProperty()
	{
		Logger.debug(Logger.StartupLog, "Property.readXmlProperty  from : " + propertyXmlPath);
		SAXBuilder _builder = new SAXBuilder();
		Document doc = null; 
    	try{
    		File xmlFile = new File(propertyXmlPath);  
        	doc = _builder.build(xmlFile);        
        	Element root = doc.getRootElement();
        	transferRoot = root.getChild("file-transfer");
    	}catch(IOException ex){
    		Logger.error(Logger.StartupLog, "fail to load config from : "+ propertyXmlPath,  ex);
    	}catch(JDOMException ex){
    		Logger.error(Logger.StartupLog, "fail to load config from : "+ propertyXmlPath,  ex);
    	}
	}
	
	/**
	 *  <pre>How many bytes of data to be transmitted once</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return file size.
	 */	
	public static int getFileSize()
	{
		try{
			String size = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./storage/file/file-size-per-packet"))).getText();
			return Integer.parseInt(size);		
		}catch(Exception e)
		{
			return 2048;
		}
	}
	
	/**
	 *  <pre>Service name of RMI method</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return rmi sevice name.
	 */	
	public static String getRmiServiceName()
	{
		try{
			String name = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./method/rmi/service-name"))).getText();
			return name;		
		}catch(Exception e)
		{
			return "UDV_FILE_TRANSFER_SERVICE";
		}
	}
		
	/**
	 *  <pre>Number of socket ports</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return soket port number.
	 */	
	public static int getSocketPort()
	{
		try{
			Logger.info(Logger.StartupLog, "getSocketPort");
			String port = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./method/socket/port"))).getText();
			Logger.info(Logger.StartupLog, "port : "+ port);
			return Integer.parseInt(port);		
		}catch(Exception e)
		{
			Logger.error(Logger.StartupLog, "can't load port", e);
			return 7001;
		}
	}
	
	/**
	 *  <pre>Maximum number of threads for thread pool</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return number of max threaeds.
	 */	
	public static int getMaxThreads()
	{
		try{
			String size = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./thread-pool/MAX_THREADS"))).getText();
			return Integer.parseInt(size);		
		}catch(Exception e)
		{
			return 200;
		}
	}
	
	/**
	 *  <pre>Minimum number of threads for thread pool</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return number of min threaeds.
	 */	
	public static int getMaxThreadsMin()
	{
		try{
			String size = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./thread-pool/MAX_THREADS_MIN"))).getText();
			return Integer.parseInt(size);		
		}catch(Exception e)
		{
			return 10;
		}
	}
	
	/**
	 *  <pre>maximum number of idle threads for thead pool</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return number of idle (maximum) threaeds.
	 */	
	public static int getMaxSpareThreads()
	{
		try{
			String size = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./thread-pool/MAX_SPARE_THREADS"))).getText();
			return Integer.parseInt(size);		
		}catch(Exception e)
		{
			return 50;
		}
	}
	
	/**
	 *  <pre>minimum number of idle threads for thead pool</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return number of idle (minimum) threaeds.
	 */	
	public static int getMinSpareThreads()
	{
		try{
			String size = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./thread-pool/MIN_SPARE_THREADS"))).getText();
			return Integer.parseInt(size);		
		}catch(Exception e)
		{
			return 4;
		}
	}
	
	/**
	 *  <pre>timeout while waiting for work in the thread pool</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return work wait timeout
	 */		
	public static int getWorkWaitTimeout()
	{
		try{
			String size = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./thread-pool/WORK_WAIT_TIMEOUT"))).getText();
			return Integer.parseInt(size);		
		}catch(Exception e)
		{
			return 60000;
		}
	}
	
	/**
	 *  <pre>Maximum number of files that can be stored at each directory</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return  Maximum number of files per a directory.
	 */	
	public static int getFileSizePerDirectory()
	{
		try{
			String size = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./storage/file-count-per-directory"))).getText();
			return Integer.parseInt(size);		
		}catch(Exception e)
		{
			return 512;
		}
	}
	
	/**
	 *  <pre>maximum number of attemps of deletion </pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return number of max delete file count.
	 */	
	public static int getDeleteTryCount()
	{
		try{
			String count = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./delete/try-count"))).getText();
			return Integer.parseInt(count);		
		}catch(Exception e)
		{
			return 10;
		}
	}
	
	/**
	 *  <pre>maximum number of retry sending file</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return max retry count.
	 */	
	public static int getSendTryCount()	{
		try{
			String count = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./method/send-try-count"))).getText();
			return Integer.parseInt(count);		
		}catch(Exception e)
		{
			return 10;
		}
	}
	
	/**
	 *  <pre>byte size of data writen to the file at one time write</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return write byte size.
	 */	
	public static int getWriteByteSize()
	{
		try{
			String count = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./method/stream/write-byte-size"))).getText();
			return Integer.parseInt(count);		
		}catch(Exception e)
		{
			return 8192;
		}
	}
	
	/**
	 *  <pre>byte size which will be requested at one time</pre> 
	 *
	 *  @param void  입력값이 없음.
	 *  @return requestByteSize.
	 */	
	public static int getRequestByteSize()
	{
		try{
			String count = ((Element) (XmlUtil.selectSingleNode(transferRoot, "./method/stream/request-byte-size"))).getText();
			return Integer.parseInt(count);		
		}catch(Exception e)
		{
			return 8192;
		}
	}
	
	/**
	 *  <pre>whether ecrypt the file or not</pre>
	 *
	 *  @param void  입력값이 없음.
	 *  @return boolean of encrypt.
	 */	
	public static boolean isEncrypting()
	{
		try{
			Element cryptElement =  (Element) (XmlUtil.selectSingleNode(transferRoot, "./encrypt"));
			String value = cryptElement.getAttribute("use").getValue();
			return Boolean.valueOf(value).booleanValue();
		}catch(Exception e)
		{
			return true;
		}
	}
}
