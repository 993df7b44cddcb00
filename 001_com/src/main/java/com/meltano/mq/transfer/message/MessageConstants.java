/*
 * Shared keys and limits. Most strings name message properties or parameters, two give values for
 * a file-naming style, two ints tag the kind of message payload, and two longs give buffer size
 * limits.
 */
package com.meltano.mq.transfer.message;

public class MessageConstants {

	public static final String SCHEDULE_ID            		  		= "bigfile_scheduleid";
	public static final String FILE_SIZE        				  	= "bigfile_file_size";
	public static final String FILE_NAME        				  	= "bigfile_file_name";
	public static final String SEGMENT_SIZE        					= "bigfile_segment_size";
	public static final String CONTENT_SIZE        					= "bigfile_content_size";
	public static final String SEGMENT_OFFSET        				= "bigfile_segment_offset";
	public static final String parallel                             = "bigfile_parallel";
	public static final String splited              				= "bigfile_splited";
	public static final String broked              				    = "bigfile_broked";
	/**
	 * Unlike the keys above, encrypt and compress carry no bigfile_ prefix, so they differ from
	 * the pattern when matching property names.
	 */
	public static final String encrypt                              = "isEncrypt";
	public static final String compress                             = "isZip";
	public static final String machine_uuid                         = "bigfile_machine_uuid";
	public static final String sends                         = "bigfile_sends";
	public static final String bussiness_id=                         "bigfile_bussiness_id";
	
	public static final String subscriberName            		  		= "processor_subscriberName";
	public static final String consumerselector            		  		= "processor_consumerselector";
    
	/**
	 * Payload type codes; Segment starts its messageType at type_byte, and 1 marks text.
	 */
	public static final int type_byte = 0;
	public static final int type_text = 1;
	
	/**
	 * 最大缓存块大小16M
	 */
	public static final long BUFFER_16M = 16L * 1024 * 1024 -1;
	/**
	 * Like BUFFER_16M it sits one below a power-of-two size: 32 * 1024 * 1024 - 1 = 33554431, the
	 * last index in a 32 MiB range.
	 */
	public static final long BUFFER_32M = 32L * 1024 * 1024 -1;
	public static final String bigfile_dir_paramname = "bigfile_dir_paramname";
	public static final String clientID = "bigfile.clientID";
	public static final String filenameHandleStyle_param = "filenameHandleStyle_param";
	
	
	/**
	 * The two string values that share the filenameHandleStyle_ prefix with the parameter key
	 * above.
	 */
	public static final String filenameHandleStyle_reserveFilename = "reserveFilename";
	public static final String filenameHandleStyle_renameFilename = "renameFilename";
	
	
	
	
	/**
	 * Kept apart from the bigfile_ keys; its value is the same as its field name.
	 */
	public static final String stateKey_paramName = "stateKey_paramName";
	
}
