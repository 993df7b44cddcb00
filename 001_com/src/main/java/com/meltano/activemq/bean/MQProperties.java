package com.meltano.activemq.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Row of mq_properties: one header of a big-file task, as bboss HeaderProperty inserts it. PRO_TYPE
 * ("string", "boolean", "int", "long", ..., "Object", "byte") tells which value column is set.
 */
public class MQProperties implements Serializable {
	private int TASK_ID;
	private int PRO_ID;
	private String PRO_NAME;
	private String PRO_TYPE;
	private String STRING_VALUE;
	private boolean VALUE_BOOLEAN;
	private BigDecimal VALUE_NUMBER;
	private byte[] VALUE_OBJECT;
	private byte VALUE_BYTE;

	public int getTASK_ID() {
		return TASK_ID;
	}
	public void setTASK_ID(int task_id) {
		TASK_ID = task_id;
	}
	public int getPRO_ID() {
		return PRO_ID;
	}
	public void setPRO_ID(int pro_id) {
		PRO_ID = pro_id;
	}
	public String getPRO_NAME() {
		return PRO_NAME;
	}
	public void setPRO_NAME(String pro_name) {
		PRO_NAME = pro_name;
	}
	public String getPRO_TYPE() {
		return PRO_TYPE;
	}
	public void setPRO_TYPE(String pro_type) {
		PRO_TYPE = pro_type;
	}
	public String getSTRING_VALUE() {
		return STRING_VALUE;
	}
	public void setSTRING_VALUE(String string_value) {
		STRING_VALUE = string_value;
	}
	public boolean isVALUE_BOOLEAN() {
		return VALUE_BOOLEAN;
	}
	public void setVALUE_BOOLEAN(boolean value_boolean) {
		VALUE_BOOLEAN = value_boolean;
	}
	public BigDecimal getVALUE_NUMBER() {
		return VALUE_NUMBER;
	}
	public void setVALUE_NUMBER(BigDecimal value_number) {
		VALUE_NUMBER = value_number;
	}
	/** The serialized object of an "Object" header. */
	public byte[] getVALUE_OBJECT() {
		return VALUE_OBJECT;
	}
	public void setVALUE_OBJECT(byte[] value_object) {
		VALUE_OBJECT = value_object;
	}
	public byte getVALUE_BYTE() {
		return VALUE_BYTE;
	}
	public void setVALUE_BYTE(byte value_byte) {
		VALUE_BYTE = value_byte;
	}
}
