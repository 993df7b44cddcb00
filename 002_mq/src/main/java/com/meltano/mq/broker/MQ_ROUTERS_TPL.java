/*
 * Serializable bean for one routing-rule template row of the mq_rules_tpl table. Its fields carry
 * the same names as the table's columns, and MQ_ROUTERS_TPLService both builds lists of this class
 * from queries and reads its getters when binding insert and update parameters. Every field is
 * private with a plain getter and setter and no checks, so int fields stay 0 and String fields
 * null until set.
 */
package com.meltano.mq.broker;

import java.io.Serializable;

public class MQ_ROUTERS_TPL implements Serializable {
	/**
	 * Primary key, taken in MQ_ROUTERS_TPLService from the mq_rules_tpl key generator.
	 */
	private int RULE_TPL_ID;
    private String RULES;
    private String RULES_NAME;
    private int MODIFIABLE;
    private String TPL_AUTH;	
    private String TPL_DESC;
    private String RUTE_IMAGE;
    private String IMPORTCLASS;	
    /**
     * The template list queries do not select ORDERBY or TPL_TYPE, so beans built from them keep 0
     * in both fields.
     */
    private int ORDERBY;
    /**
     * addNode stores the fixed value 1 in this column rather than reading this field.
     */
    private int TPL_TYPE;	
    	
    public int getTPL_TYPE() {
		return TPL_TYPE;
	}

	public void setTPL_TYPE(int tpl_type) {
		this.TPL_TYPE = tpl_type;
	}

	public String getIMPORTCLASS() {
		return IMPORTCLASS;
	}

	public void setIMPORTCLASS(String importclass) {
		this.IMPORTCLASS = importclass;
	}

	public int getORDERBY() {
		return ORDERBY;
	}

	public void setORDERBY(int orderby) {
		this.ORDERBY = orderby;
	}

	public String getTPL_DESC() {
		return TPL_DESC;
	}

	public void setTPL_DESC(String tpl_desc) {
		this.TPL_DESC = tpl_desc;
	}
    public MQ_ROUTERS_TPL() {
    }

    public int getRULE_TPL_ID() {
        return RULE_TPL_ID;
    }

    public void setRULE_TPL_ID(int rule_tpl_id) {
        this.RULE_TPL_ID = rule_tpl_id;
    }

    public String getRULES() {
        return RULES;
    }

    public void setRULES(String rules) {
        this.RULES = rules;
    }

    public String getRULES_NAME() {
        return RULES_NAME;
    }

    public void setRULES_NAME(String rules_name) {
        this.RULES_NAME = rules_name;
    }

    public int getMODIFIABLE() {
        return MODIFIABLE;
    }

    public void setMODIFIABLE(int modifiable) {
        this.MODIFIABLE = modifiable;
    }

	public String getTPL_AUTH() {
		return TPL_AUTH;
	}

	public void setTPL_AUTH(String tpl_auth) {
		this.TPL_AUTH = tpl_auth;
	}

	public String getRUTE_IMAGE() {
		return RUTE_IMAGE;
	}

	public void setRUTE_IMAGE(String rute_image) {
		this.RUTE_IMAGE = rute_image;
	}
}
