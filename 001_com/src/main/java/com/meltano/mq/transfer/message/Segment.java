/*
 * A JMS Message that carries one chunk of a file (bytes, offset, segment size, file and schedule
 * identifiers) and wraps either a real Message or a JMSProperties header set. Property and header
 * getters read from the wrapped message when it is set and fall back to the properties otherwise,
 * while several getters and the setters that write anything use the wrapped message only.
 * getPosition derives the chunk's position from offset and segment size through StatesManager, and
 * getStates reads state characters from the properties when they are an MQHugeMessageSchedule.
 */
package com.meltano.mq.transfer.message;

import com.meltano.mq.transfer.MQHugeMessageSchedule;
import com.meltano.mq.transfer.StatesManager;
import com.frameworkset.util.StringUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

import org.frameworkset.mq.HeaderProperty;
import org.frameworkset.mq.JMSProperties;

public class Segment implements Message {
	public boolean isFINISH_FLAG() {
		return FINISH_FLAG;
	}
	public void setFINISH_FLAG(boolean finishFlag) {
		FINISH_FLAG = finishFlag;
	}
	public boolean FINISH_FLAG  = false;
	/**
	 * 原始文件消息
	 */
	private JMSProperties properties;
	/**
	 * 文件的状态变化等消息，例如完成，删除等
	 */
	private Message message;
	public Segment(){
		
	}
	
	
	
	/**
	 * Starts as MessageConstants.type_byte (0); MessageConstants.type_text is 1.
	 */
	private  int messageType = MessageConstants.type_byte;
	private String textcontent;
	private String machineUUID;
	private Date reg_date;
	private String SEND_DESTINCTION;
	
	public String getSEND_DESTINCTION() {
		return SEND_DESTINCTION;
	}
	public void setSEND_DESTINCTION(String sendDestinction) {
		SEND_DESTINCTION = sendDestinction;
	}
	
	/**
	 * The date pattern uses hh, the 12-hour field, with no AM/PM marker, and the closing bracket
	 * before SEND_DESTINCTION leaves that field after the segment fields.
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append("Segment[")
				.append("machineUUID=").append(machineUUID).append(",")
				.append("reg_date=").append(StringUtil.getFormatDate(reg_date,"yyyy-MM-dd hh:mm:ss")).append(",")
				.append("messageType=").append(messageType).append(",")
				.append("message=").append(message).append(",")
				.append("segment_id=").append(segment_id).append(",")
				.append("offset=").append(offset).append(",")
				.append("fileName=").append(fileName).append(",")
				.append("file_path=").append(file_path).append(",")
				.append("segmentSize=").append(segmentSize).append(",")
				.append("scheduleID=").append(scheduleID).append(",")
				.append("splited=").append(splited).append(",")
				.append("broked=").append(broked).append(",")
				.append("parallel=").append(parallel)
				.append("],")
				.append("SEND_DESTINCTION=").append(SEND_DESTINCTION)
				.append("]");
		return ret.toString();
	}

	public Date getReg_date() {
		return reg_date;
	}
	public void setReg_date(Date reg_date) {
		this.reg_date = reg_date;
	}
	public void setMachineUUID(String machineUUID) {
		this.machineUUID = machineUUID;
	}
	public String getTextcontent() {
		return textcontent;
	}
	public void setTextcontent(String textcontent) {
		this.textcontent = textcontent;
	}
	public  int getMessageType() {
		return messageType;
	}
	public  void setMessageType( int messageType) {
		this.messageType = messageType;
	}
	public Message getMessage() {
		return message;
	}
	public void setMessage(Message message) {
		this.message = message;
	}
	public JMSProperties getProperties() {
		return properties;
	}
	public void setProperties(JMSProperties properties) {
		this.properties = properties;
	}
	
	/**
	 * Without properties both flags read false; otherwise the answer comes from JMSProperties,
	 * never from the wrapped message.
	 */
	public boolean isEncrypt() {
		return properties == null?false:properties.isEncrypt();
	}
	
	public boolean isCompress() {
		return properties == null?false:properties.isCompress();
	}
	
	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
	
	/**
	 * Overwritten by every getPosition call, which recomputes the value and never reads this field
	 * back.
	 */
	private long position = -1;
	private boolean parallel = false;
	private boolean splited = false;
	private boolean broked = false;
	
	public boolean isBroked() {
		return broked;
	}
	public void setBroked(boolean broked) {
		this.broked = broked;
	}
	public boolean isSplited() {
		return splited;
	}
	public void setSplited(boolean splited) {
		this.splited = splited;
	}
	public boolean isParallel() {
		return parallel;
	}
	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}
	/**
	 * Recomputed on each call from offset and segmentSize via StatesManager.getPosition. A
	 * negative result is only printed as a stack trace, then still stored and returned, so callers
	 * must check for values below zero themselves.
	 */
	public long getPosition() {
		long segmentsize = getSegmentSize();
		long position = StatesManager.getPosition(offset, segmentsize);
		if(position < 0) {
			Exception exception = new IllegalArgumentException("offset = "+offset +",segmentsize="+segmentsize+", position="+position);
			exception.printStackTrace();
			
		}
		this.position  = position;
		return position;
	}
	public void setPosition(long position) {
		this.position = position;
	}
	
	
	public long getOffset() {
		return offset;
	}
	public void setOffset(long offset) {
		this.offset = offset;
	}
	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getScheduleID() {
		return scheduleID;
	}
	public void setScheduleID(String scheduleID) {
		this.scheduleID = scheduleID;
	}
	public String getDestName() {
		return destName;
	}
	public void setDestName(String destName) {
		this.destName = destName;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public long getSegmentSize() {
		return segmentSize;
	}
	public void setSegmentSize(long segmentSize) {
		this.segmentSize = segmentSize;
	}
	public String getSegment_id() {
		return segment_id;
	}
	public void setSegment_id(String segment_id) {
		this.segment_id = segment_id;
	}
	
	private String segment_id;
	private long  offset;
	private byte[] content;
	private String fileName;
	private String file_path;
	private String scheduleID;
	private String destName;
	private long fileSize;
	private long segmentSize;
	/**
	 * Uses the same seven fields as equals, so equal segments hash alike; each long is folded by
	 * XOR of its high and low 32 bits. Changing any of these fields while a Segment sits in a hash
	 * set or map key makes it unreachable there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(content);
		result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
		result = prime * result + (int) (fileSize ^ (fileSize >>> 32));
		result = prime * result + (int) (offset ^ (offset >>> 32));
		result = prime * result
				+ ((scheduleID == null) ? 0 : scheduleID.hashCode());
		result = prime * result + (int) (segmentSize ^ (segmentSize >>> 32));
		result = prime * result
				+ ((segment_id == null) ? 0 : segment_id.hashCode());
		return result;
	}
	/**
	 * Flags, position, dates, message and properties play no part in equality; content is compared
	 * element by element, and instanceof lets subclasses match a plain Segment.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Segment))
			return false;
		Segment other = (Segment) obj;
		if (!Arrays.equals(content, other.content))
			return false;
		if (fileName == null) {
			if (other.fileName != null)
				return false;
		} else if (!fileName.equals(other.fileName))
			return false;
		if (fileSize != other.fileSize)
			return false;
		if (offset != other.offset)
			return false;
		if (scheduleID == null) {
			if (other.scheduleID != null)
				return false;
		} else if (!scheduleID.equals(other.scheduleID))
			return false;
		if (segmentSize != other.segmentSize)
			return false;
		if (segment_id == null) {
			if (other.segment_id != null)
				return false;
		} else if (!segment_id.equals(other.segment_id))
			return false;
		return true;
	}

	/**
	 * 代理方法
	 */
	public void acknowledge() throws JMSException {
		
		// Needs a wrapped message: with none set this, clearBody and clearProperties throw
		// NullPointerException, unlike the getters that fall back to properties.
		this.message.acknowledge();
	
	}
	public void clearBody() throws JMSException {
		this.message.clearBody();
	
	}
	public void clearProperties() throws JMSException {
		this.message.clearProperties();
	
	}
	public boolean getBooleanProperty(String name) throws JMSException {
		if(message != null )
			return this.message.getBooleanProperty(name);
		else{
			// Falls back to the header map. A name missing from the map gives false, as JMS has it;
			// a null properties ends in NullPointerException, a non-HeaderProperty value in
			// ClassCastException.
			HeaderProperty property = properties.getHeaders().get(name);
			return property != null && property.isVALUE_BOOLEAN();
		}
	}
	public byte getByteProperty(String name) throws JMSException {
		if(message != null )
			return this.message.getByteProperty(name);
		else{
			// The byte, double, float, int, long and short fallbacks read the header with no null
			// check, so a name absent from the map throws NullPointerException instead of giving a
			// default.
			return properties.getHeaders().get(name).getVALUE_byte();
		}
	
	}
	public double getDoubleProperty(String name) throws JMSException {
		if(message != null )
			return message.getDoubleProperty(name);
		else{
			return properties.getHeaders().get(name).getVALUE_double();
		}
		
	}
	public float getFloatProperty(String name) throws JMSException {
		if(message != null )
			return message.getFloatProperty(name);
		else{
			return properties.getHeaders().get(name).getVALUE_float();
		}
		
	}
	public int getIntProperty(String name) throws JMSException {
		if(message != null )
			return message.getIntProperty(name);
		else{
			return properties.getHeaders().get(name).getVALUE_int();
		}
	
	}
	public String getJMSCorrelationID() throws JMSException {
		if(message != null )
			return message.getJMSCorrelationID();
		else
			return properties.getJMSCorrelationID();
	}
	public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
		if(message != null )
			return message.getJMSCorrelationIDAsBytes();
		else
			return properties.getJMSCorrelationID().getBytes();
	}
	/**
	 * Delivery mode, expiration, message ID, priority, redelivered flag and timestamp have no
	 * properties fallback and need a wrapped message.
	 */
	public int getJMSDeliveryMode() throws JMSException {
		return message.getJMSDeliveryMode();
	}
	public Destination getJMSDestination() throws JMSException {
		if(message != null )
			return message.getJMSDestination();
		else
			return properties.getJMSDestination();
	}
	public long getJMSExpiration() throws JMSException {
		return message.getJMSExpiration();
	}
	public String getJMSMessageID() throws JMSException {
		return message.getJMSMessageID();
	}
	public int getJMSPriority() throws JMSException {
		return message.getJMSPriority();
	}
	public boolean getJMSRedelivered() throws JMSException {
		return message.getJMSRedelivered();
	}
	public Destination getJMSReplyTo() throws JMSException {
		if(message != null )
			return message.getJMSReplyTo();
		else
			return properties.getJMSReplyTo();
	}
	public long getJMSTimestamp() throws JMSException {
		return message.getJMSTimestamp();
	}
	public String getJMSType() throws JMSException {
		if(message != null )
			return message.getJMSType();
		else
			return properties.getJMSType();
	}
	public long getLongProperty(String name) throws JMSException {
		if(message != null )
			return message.getLongProperty(name);
		else{
			return properties.getHeaders().get(name).getVALUE_long();
		}
	
	}
	public Object getObjectProperty(String name) throws JMSException {
		if(message != null )
			return message.getObjectProperty(name);
		else{
			HeaderProperty property = properties.getHeaders().get(name);
			// Like the string lookup, a missing name yields null here rather than an exception.
			return property == null ? null : property.getObject();
		}
	
	}
	
	/**
	 * Without a wrapped message it enumerates the header map's keys; when that map is null it
	 * returns null, not an empty enumeration.
	 */
	public Enumeration getPropertyNames() throws JMSException {
		if(message != null)
			return this.message.getPropertyNames();
		else {
			if(this.properties.getHeaders() != null)
			{
				return new ProEnumeration(this.properties.getHeaders().keySet().iterator());
			}
		}
				
		return null;
	
	}
	
	/**
	 * Adapts an Iterator to Enumeration one call for one, so it walks the header keys lazily as
	 * they are requested.
	 */
	public static class ProEnumeration implements Enumeration{
		private Iterator it;
		public ProEnumeration(Iterator it) {
			this.it = it;
		}
		public boolean hasMoreElements() {
			
			return it.hasNext();
		}

		public Object nextElement() {
			
			return it.next();
		}
		
	}
	public short getShortProperty(String name) throws JMSException {
		if(message != null )
			return this.message.getShortProperty(name);
		else{
			return properties.getHeaders().get(name).getVALUE_short();
		}
	
	}
	public String getStringProperty(String name) throws JMSException {
		if(message != null )
			return message.getStringProperty(name);
		else{
			HeaderProperty property = properties.getHeaders().get(name);
			return property == null ? null : property.getVALUE_string();
		}
	

	}
	public boolean propertyExists(String name) throws JMSException {
		if(message != null )
			return message.propertyExists(name);
		else{
			// containsKey counts a name as present even when it maps to null.
			return properties.getHeaders().containsKey(name);
		}
	
	}
	/**
	 * The setters from here through setJMSReplyTo store nothing: neither the wrapped message nor
	 * the properties change.
	 */
	public void setBooleanProperty(String name, boolean value)
			throws JMSException {
		
	}
	public void setByteProperty(String name, byte value) throws JMSException {
		
	}
	public void setDoubleProperty(String name, double value)
			throws JMSException {
		
	}
	public void setFloatProperty(String name, float value) throws JMSException {
		
	}
	public void setIntProperty(String name, int value) throws JMSException {
		
	}
	public void setJMSCorrelationID(String correlationID) throws JMSException {
		
	}
	public void setJMSCorrelationIDAsBytes(byte[] correlationID)
			throws JMSException {
		
	}
	public void setJMSDeliveryMode(int deliveryMode) throws JMSException {
		
	}
	public void setJMSDestination(Destination destination)
			throws JMSException {
		
	}
	public void setJMSExpiration(long expiration) throws JMSException {
		
	}
	public void setJMSMessageID(String messageID) throws JMSException {
		
	}
	public void setJMSPriority(int priority) throws JMSException {
		
	}
	public void setJMSRedelivered(boolean redelivered) throws JMSException {
		
	}
	public void setJMSReplyTo(Destination replyTo) throws JMSException {
		
	}
	/**
	 * From here on the setters write only to the wrapped message, throwing NullPointerException
	 * when none is set; nothing reaches properties, so property-backed getters never see these
	 * values.
	 */
	public void setJMSTimestamp(long timestamp) throws JMSException {
		this.message.setJMSTimestamp(timestamp);
		
	}
	public void setJMSType(String type) throws JMSException {
		this.message.setJMSType(type);
		
	}
	public void setLongProperty(String name, long value) throws JMSException {
		this.message.setLongProperty(name, value);
		
	}
	public void setObjectProperty(String name, Object value)
			throws JMSException {
		this.message.setObjectProperty(name, value);
		
	}
	public void setShortProperty(String name, short value) throws JMSException {
		this.message.setShortProperty(name, value);
		
	}
	public void setStringProperty(String name, String value)
			throws JMSException {
		this.message.setStringProperty(name, value);
		
	}
	
	public String getMachineUUID() {
		return machineUUID;
	}
	/**
	 * Shared sentinel returned when properties are not an MQHugeMessageSchedule, so
	 * getMQHugeMessageSchedule never returns null.
	 */
	public static MQHugeMessageSchedule NULL_TASK = new MQHugeMessageSchedule();
	private MQHugeMessageSchedule task;
	public MQHugeMessageSchedule getMQHugeMessageSchedule() {
		// The schedule is resolved once and cached; replacing properties afterwards keeps the
		// earlier schedule or the sentinel.
		if(task == null) {
			if(this.properties instanceof MQHugeMessageSchedule)
				task = (MQHugeMessageSchedule) this.properties;
			else {
				task = NULL_TASK;
			}
		}
		return task;
	}
	/**
	 * Returns null when properties are not a schedule; otherwise toCharArray gives a fresh array,
	 * so edits to it do not reach the schedule's string.
	 */
	public char[] getStates() {
		this.getMQHugeMessageSchedule();
		if(task != NULL_TASK) {
			return task.getStates().toCharArray();
		}
		return null;
	}
	
}
