/*
 * Converts between JMS messages and Segment objects, each holding one piece of a file transfer.
 * The file name, sizes, offset, schedule id and the broked/splited/parallel flags travel as
 * message properties. fromMessage restores a Segment from a bytes or text message, decrypting the
 * body when the encrypt property is true. It also snapshots every property through
 * getJMSProperties. The JMSReceiveTemplate variant of toMessage replays that snapshot before
 * setting the transfer fields, so a received segment can be sent on with its original properties.
 */
package com.meltano.mq.transfer;

import com.meltano.mq.ReadWriteFile;
import com.meltano.mq.transfer.exception.MessageConversionException;
import com.meltano.mq.transfer.message.MessageConstants;
import com.meltano.mq.transfer.message.Segment;

import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.frameworkset.mq.EncryptDecryptAlgo;
import org.frameworkset.mq.JMSProperties;
import org.frameworkset.mq.JMSReceiveTemplate;
import org.frameworkset.mq.MQUtil;

public class SegmentMessageConverter
{
	/**
	 * Reads the whole body into an array sized from getBodyLength, then decrypts it when the
	 * encrypt property is true.
	 */
	public static byte[] getBytesContent(BytesMessage bm) throws JMSException
	{
		boolean isEncrypt = bm.getBooleanProperty(MessageConstants.encrypt);
		byte[] content = new byte[(int) bm.getBodyLength()];
		bm.readBytes(content);
		if (isEncrypt)
		{
			EncryptDecryptAlgo ed = new EncryptDecryptAlgo();
			content = ed.decrypt(content);
		}
		System.out.println(new String(content));
		return content;
	}

	/**
	 * Decryption turns the text into bytes and the result back into a String, both with the
	 * platform default charset.
	 */
	public static String getTextContent(TextMessage bm) throws JMSException
	{
		boolean isEncrypt = bm.getBooleanProperty(MessageConstants.encrypt);
		String content = bm.getText();
		if (isEncrypt)
		{
			EncryptDecryptAlgo ed = new EncryptDecryptAlgo();
			return new String(ed.decrypt(content.getBytes()));
		}
		return content;
	}

	public static Segment fromMessage(Message message) throws JMSException,
			MessageConversionException
	{
		if (message instanceof BytesMessage)
		{
			BytesMessage bmessage = (BytesMessage) message;
			Segment segment = new Segment();
			segment.setMessageType(MessageConstants.type_byte);
			byte[] content = null;
			try
			{
				// Reading the body is delegated to ReadWriteFile. A JMSException passes through
				// unchanged, while any other failure is wrapped in a JMSException that keeps the
				// cause as its linked exception.
				content = ReadWriteFile.getBytesFromStream(bmessage);
			}
			catch (JMSException e)
			{
				throw e;
				
			}
			catch (Exception e)
			{
				JMSException e_ = new JMSException("转换消息失败", e.getMessage());
				e_.setLinkedException(e);
				throw e_;
			}

			// Decrypting right after the read means the Segment always holds plain bytes.
			boolean isEncrypt = bmessage.getBooleanProperty(MessageConstants.encrypt);
			if (isEncrypt)
			{
				EncryptDecryptAlgo ed = new EncryptDecryptAlgo();
				content = ed.decrypt(content);
			}

			segment.setContent(content);
			segment.setFileName(bmessage
					.getStringProperty(MessageConstants.FILE_NAME));
			segment.setFileSize(bmessage
					.getLongProperty(MessageConstants.FILE_SIZE));
			segment.setOffset(bmessage
					.getLongProperty(MessageConstants.SEGMENT_OFFSET));
			segment.setScheduleID(bmessage
					.getStringProperty(MessageConstants.SCHEDULE_ID));
			segment.setBroked(bmessage.getBooleanProperty(MessageConstants.broked));
			segment.setSplited(bmessage.getBooleanProperty(MessageConstants.splited));
			segment.setParallel(bmessage
					.getBooleanProperty(MessageConstants.parallel));

			// The segment id is the schedule id followed by the offset in decimal. For example,
			// schedule "abc" at offset 2048 gives "abc2048".
			String segment_id = segment.getScheduleID()
					+ segment.getOffset();
			segment.setSegment_id(segment_id);
			segment.setSegmentSize(bmessage
					.getLongProperty(MessageConstants.SEGMENT_SIZE));
			
			// The source BytesMessage stays attached to the segment, and its properties are also
			// copied into a separate JMSProperties snapshot.
			segment.setMessage(bmessage);
			segment.setProperties(getJMSProperties(message));//设置属性
			return segment;
		}
		else if(message instanceof Segment)
		{
			Segment segment = (Segment) message;
			segment.setMessageType(MessageConstants.type_byte);
			segment.setFileName(message.getStringProperty(MessageConstants.FILE_NAME));
			segment.setBroked(message.getBooleanProperty(MessageConstants.broked));
			segment.setSplited(message.getBooleanProperty(MessageConstants.splited));
			segment.setParallel(message.getBooleanProperty(MessageConstants.parallel));
			return segment;
		}
		else
		{
			Segment segment = new Segment();
			segment.setMessage(message);
			// Any message that is neither a BytesMessage nor a Segment is cast to TextMessage
			// here, so other message kinds throw ClassCastException.
			TextMessage textmessage = (TextMessage) message;
			boolean isEncrypt = message.getBooleanProperty(MessageConstants.encrypt);
			String content = textmessage.getText();
			if(isEncrypt) //如果采用的加密算法
			{
				EncryptDecryptAlgo ed = new EncryptDecryptAlgo();
				// The String overload of decrypt is used for text bodies.
				content = ed.decrypt(content);
			}

			segment.setTextcontent(content);
			segment.setFileName(message.getStringProperty(MessageConstants.FILE_NAME));
			segment.setFileSize(message.getLongProperty(MessageConstants.FILE_SIZE));
			segment.setOffset(message.getLongProperty(MessageConstants.SEGMENT_OFFSET));
			segment.setScheduleID(message.getStringProperty(MessageConstants.SCHEDULE_ID));
			segment.setBroked(message.getBooleanProperty(MessageConstants.broked));
			segment.setSplited(message.getBooleanProperty(MessageConstants.splited));
			segment.setParallel(message.getBooleanProperty(MessageConstants.parallel));

			String segment_id = segment.getScheduleID() + segment.getOffset();
			segment.setSegment_id(segment_id);
			segment.setSegmentSize(message.getLongProperty(MessageConstants.SEGMENT_SIZE));
			segment.setMessageType(MessageConstants.type_text);
			segment.setProperties(getJMSProperties(message));//设置属性
			return segment;
		}
	}

	/**
	 * This variant writes the content unencrypted and sets only the schedule id, sizes, file name
	 * and offset. It sets no flags, no machine id and no copied properties.
	 */
	public static Message toMessage(Segment segment, Session session)
			throws JMSException, MessageConversionException
	{
		BytesMessage message = session.createBytesMessage();
		message.setStringProperty(MessageConstants.SCHEDULE_ID, segment.getScheduleID());
		message.setLongProperty(MessageConstants.FILE_SIZE, segment.getFileSize());
		message.setStringProperty(MessageConstants.FILE_NAME, segment.getFileName());
		System.out.println("length:" + segment.getContent().length);
		// CONTENT_SIZE records the byte length of this segment's content, kept as its own property
		// beside SEGMENT_SIZE.
		message.setLongProperty(MessageConstants.CONTENT_SIZE, segment.getContent().length);
		message.setLongProperty(MessageConstants.SEGMENT_SIZE, segment.getSegmentSize());
		message.setLongProperty(MessageConstants.SEGMENT_OFFSET, segment.getOffset());
		message.writeBytes(segment.getContent());
		return message;
	}

	public static Message toMessage(Segment segment, JMSReceiveTemplate requestor)
			throws JMSException, MessageConversionException
	{
		
		BytesMessage message = requestor.createBytesMessage();
		
		// The copied properties go in first, so the explicit setters below replace any property
		// with the same name.
		MQUtil.initMessage(message, segment.getProperties());//采用传送而来的属性
		message.setStringProperty(MessageConstants.SCHEDULE_ID, segment.getScheduleID());
		message.setLongProperty(MessageConstants.FILE_SIZE, segment.getFileSize());
		message.setStringProperty(MessageConstants.FILE_NAME, segment.getFileName());
		// CONTENT_SIZE is the length before encryption, even when encrypted bytes are written
		// below.
		message.setLongProperty(MessageConstants.CONTENT_SIZE, segment.getContent().length);
		message.setLongProperty(MessageConstants.SEGMENT_SIZE, segment.getSegmentSize());
		message.setLongProperty(MessageConstants.SEGMENT_OFFSET, segment.getOffset());
		message.setBooleanProperty(MessageConstants.broked, segment.isBroked());
		message.setBooleanProperty(MessageConstants.splited, segment.isSplited());
		message.setBooleanProperty(MessageConstants.parallel, segment.isParallel());
		message.setStringProperty(MessageConstants.machine_uuid, segment.getMachineUUID());
		if (segment.isEncrypt())
		{
			EncryptDecryptAlgo ed = new EncryptDecryptAlgo();
			byte[] send = ed.encrypt(segment.getContent());

			message.writeBytes(send);
		}
		else
		{
			message.writeBytes(segment.getContent());
		}

		return message;
	}
	
	/**
	 * Collects every property by name through getObjectProperty, then adds each JMS header that is
	 * not null. The correlation id, message id, reply-to and type are stored as strings, while the
	 * destination is stored as the object itself.
	 */
	public static JMSProperties getJMSProperties(Message message) throws JMSException
	{
		Enumeration properties = message.getPropertyNames();
		JMSProperties properties_ = new JMSProperties();
		while(properties.hasMoreElements())
		{
			String name = (String) properties.nextElement();
			Object value = message.getObjectProperty(name);			
			properties_.addProperty(name, value);
		}
		if(message.getJMSCorrelationID() != null)
			properties_.addProperty("JMSCorrelationID", message.getJMSCorrelationID().toString());
		if(message.getJMSDestination() != null)
			properties_.addProperty("JMSDestination", message.getJMSDestination());
		if(message.getJMSMessageID() != null)
			properties_.addProperty("JMSMessageID", message.getJMSMessageID().toString());
		if(message.getJMSReplyTo() != null)
			properties_.addProperty("JMSReplyTo", message.getJMSReplyTo().toString());
		if(message.getJMSType() != null)
			properties_.addProperty("JMSType", message.getJMSType().toString());
		return properties_;
	}
	
	
}
